/*
 * Turns url into a URL. If url is not absolute, it retries with url joined to the base uri by
 * exactly one slash, and returns null if that fails too.
 */
package app.soap;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {
    public static final String LOG_TAG = "l";

    public static URL toUrl(String url, String uri) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            StringBuilder builder = new StringBuilder();
            builder.append(uri);
            if (url != null && url.startsWith("/")) {
                builder.append(url);
            } else {
                builder.append("/");
                builder.append(url);
            }
            try {
                return new URL(builder.toString());
            } catch (MalformedURLException e2) {
                return null;
            }
        }
    }
}
