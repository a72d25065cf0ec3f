/*
 * Sends a request for the user's GetGlue stream, with category set to all, through the "getglue"
 * service from Sns, using the same lazily created singleton as the other GetGlue wrappers.
 */
package com.draratro.sel.espresso.io.sns.getglue;

import android.net.Uri;

import com.draratro.sns.Service;
import com.draratro.sns.Sns;

public class GetGlueUserStream {
    private final String LOGTAG = "GetGlueUserStream";
    private final String BASE_URI = "http://api.getglue.com/v2/user/stream";

    GetGlueUserStream() {
    }

    /** Step 1. Singleton **/
    private static class LazyHolder {
        public static final GetGlueUserStream sINSTANCE = new GetGlueUserStream();
    }
    public static GetGlueUserStream getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /** Step 2. Construct Url **/
    private Uri getUrl() {
        Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
        builder.appendQueryParameter("category", "all");
        return builder.build();
    }

    /** Step 3. Request via sns service **/
    public void request() {
        // The reply string is discarded, so this call returns neither data nor any sign of
        // failure.
        this.service().request(getUrl().toString());
    }

    Service service() {
        return Sns.getInstance().service("getglue");
    }
}
