/*
 * Builds the content URIs for the external and internal video volumes of a protected media
 * provider. It maps them to a storage index, with 1 for internal and 0 for external.
 */
package app.download;

import android.net.Uri;

public class ProtectedMediaUris {

    public static final Uri EXTERNAL_URI;
    public static final Uri INTERNAL_URI;

    public static final Uri[] ALL_URIS;

    static {
        EXTERNAL_URI = buildMediaUri("external");
        INTERNAL_URI = buildMediaUri("internal");

        ALL_URIS = new Uri[] {
                EXTERNAL_URI,
                INTERNAL_URI,
        };
    }

    public static Uri buildMediaUri(String voluemName) {
        if (voluemName == null) {
            throw new IllegalArgumentException();
        }

        return Uri.parse("content://jp.co.prirolix.media.pms.s0005.protectedmediaprovider/" + voluemName + "/video/media");
    }

    /**
     * Any URI other than INTERNAL_URI maps to 0, including null or an unrelated URI.
     * fromStorageIndex turns every index except 1 back into EXTERNAL_URI.
     */
    public static int toStorageIndex(Uri uri) {
        return (INTERNAL_URI.equals(uri)) ? 1 : 0;
    }

    public static Uri fromStorageIndex(int index) {
        return (index == 1) ? INTERNAL_URI : EXTERNAL_URI;
    }

    public static boolean isInternal(int index) {
        return index == 1;
    }
}
