/*
 * Resolves a request to an asset bundled with the app for mock responses. The asset name is the
 * HTTP verb followed by the URL path with every slash replaced by a dash, and it is opened through
 * the app context's AssetManager.
 */
package com.draratro.tvsideview.common.csx.dradatec2;

import android.content.res.AssetManager;

import com.draratro.tvsideview.common.util.NullChecks;
import com.draratro.txp.csx.CsxConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class MockAssetLoader {

    public static InputStream openMockAsset(String method, String urlStr) throws IOException {
        String filePath = buildMockAssetName(method, urlStr);
        AssetManager manager = CsxConfig.getAppContext().getResources().getAssets();
        return manager.open(filePath);
    }

    public static String buildMockAssetName(String method, String urlStr) {
        NullChecks.requireNonNull(urlStr);
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("urlStr : " + urlStr);
        }
        // Example: GET with a URL whose path is /v2/rest/a/b.json gives "GET-v2-rest-a-b.json";
        // getPath drops the query, so URLs that differ only in their query share one asset.
        return new StringBuilder().append(method).append(url.getPath().replace("/", "-")).toString();
    }

    public static final String TAG = "f";
}
