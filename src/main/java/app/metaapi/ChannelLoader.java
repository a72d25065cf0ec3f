/*
 * Loads the channel list for a zip code. When mock responses are enabled in CsxConfig it decodes a
 * bundled JSON asset; otherwise it builds a URL from the shared host and fetches it over HTTP
 * through JsonFetcher.
 */
package app.metaapi;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.metafrontclient.util.JSON;
import com.draratro.txp.csx.CsxConfig;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ChannelLoader {
    public static final String ZIPCODE_KEY = "zipcode";
    public static final String CHANNEL_KEY = "channel";
    public static final String TAG = "X0.c";

    public final String buildChannelUrl(String zipcode) {
        // The zip code is percent-encoded by Uri.encode, so a space or '&' cannot break the query;
        // for example "123 45" becomes "123%2045".
        return "https://" + ApiHost.HOST + "/api/v1/" + CHANNEL_KEY + "?zipcode=" + Uri.encode(zipcode);
    }

    public ResultArray<Channel> fetchChannels(String zipcode) {
        if (CsxConfig.isEnableMockResponse()) {
            try (InputStream is = CsxConfig.getAppContext().getResources().getAssets()
                        .open("GET-v1-playable-content.json")) {
                return JSON.decode(is, ResultArray.class);
            } catch (IOException e) {
                // A missing or unreadable asset yields null, the same result the network path
                // gives when it fails.
                return null;
            }
        } else {
            return new JsonFetcher().fetch(buildChannelUrl(zipcode));
        }
    }
}
