package com.draratro.csx.quiver.dataloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import standin.csx.ActionLogServiceStandIn;

/**
 * The data loader job: the signed metadata list of a resource is fetched from
 * {@code <base>/<domain>/<resource>/metadata_list.json}, checked against the server's certificate,
 * and the file it names is downloaded and handed back with its metadata.
 * The server is the action log service stand-in on loopback, which serves such a resource.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    private final ActionLogServiceStandIn mService = new ActionLogServiceStandIn("key", 1);
    private DataLoader mLoader;

    @Before
    public void setUp() throws Exception {
        mService.start();
    }

    @After
    public void tearDown() {
        if (mLoader != null && !mLoader.isTerminated()) {
            mLoader.terminate();
        }
        mService.stop();
    }

    @Test
    public void downloadReturnsVerifiedDataAndMetadata() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mLoader = DataLoaderPool.getInstance().dataLoader("dl-test");
        mLoader.initialize(context);
        mLoader.setConfig(mLoader.currentConfig()
                .setAppId("dl-test")
                .setDownloadDirPath(new File(context.getFilesDir(), "dl-test").getAbsolutePath()));

        DataLoaderRequest request = new DataLoaderRequest(new URL(mService.configBaseUrl()), "actionlog",
                "config", new URL(mService.certificateUrl()));
        DataLoaderResult result = mLoader.download(request).get(60, TimeUnit.SECONDS);

        JSONObject metadata = result.getMetadata();
        assertTrue(metadata.getString("url").endsWith("/files/config.json"));
        JSONObject data = result.getDataAsJson();
        assertEquals(true, data.getBoolean("active"));
        assertEquals("tvs", data.getJSONObject("actionTypeToLogGroup").getString("1"));
        assertTrue(result.getDownloadedFile().isFile());
    }
}
