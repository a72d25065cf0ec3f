/*
 * Builds an immutable view of one DLNA device from the cursor's current row. It reads the friendly
 * name and UDN columns and picks one icon URL from a serialized icon list. The constructor throws
 * if either required column is absent. The icon column is optional, and iconUrl stays null when it
 * is missing, holds a null blob or decodes to an empty list. To choose the icon, readIconUrl
 * decodes the blob into an IconList and asks pickBestIconIndex for the highest-scoring entry.
 */
package app.dlna2;

import android.database.Cursor;

import com.draratro.huey.dlna.IconList;
import com.draratro.huey.dlna.UpnpServiceCp;

public class DlnaDevice {
    /**
     * Pixel bands for the size score: a width or height from 32 to 47 adds 75, from 48 to 63 adds
     * 100, and anything else adds nothing.
     */
    public static final int SIZE_SMALL = 32;
    public static final int SIZE_MEDIUM = 48;
    public static final int SIZE_LARGE = 64;
    /**
     * Image types that earn the format bonus, compared ignoring case.
     */
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_PNG = "image/png";
    public final String friendlyName;
    public final String iconUrl;
    public final String udn;

    /**
     * Columns are looked up by name, so their order in the cursor does not matter.
     */
    public DlnaDevice(Cursor cursor) {
        int friendlyNameIndex = cursor.getColumnIndex(UpnpServiceCp.FRIENDLY_NAME);
        if (friendlyNameIndex >= 0) {
            friendlyName = cursor.getString(friendlyNameIndex);
        } else {
            throw new IllegalArgumentException("cursor has no friendly name.");
        }

        int udnIndex = cursor.getColumnIndex(UpnpServiceCp.UDN);
        if (udnIndex >= 0) {
            udn = cursor.getString(udnIndex);
        } else {
            throw new IllegalArgumentException("cursor has no UDN.");
        }

        // Runs after the required columns are read, and a missing icon is not an error here.
        iconUrl = readIconUrl(cursor);
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUdn() {
        return udn;
    }

    public final String readIconUrl(Cursor cursor) {
        String url = null;
        int iconListIndex = cursor.getColumnIndex(UpnpServiceCp.ICONLIST);
        if (iconListIndex >= 0) {
            byte[] data = cursor.getBlob(iconListIndex);
            if (data != null) {
                IconList iconList;
                iconList = IconList.blob2IconList(data);
                // An empty list leaves url null instead of reading index 0.
                if (iconList.getCount() > 0) {
                    int bestIndex = pickBestIconIndex(iconList);
                    url = iconList.getUrl(bestIndex);
                }
            }
        }
        return url;
    }

    // Scores each icon by squareness, size, image format and colour depth; returns the highest-scoring index.
    public final int pickBestIconIndex(IconList icons) {
        // maxScore starts at 0 and only a strictly higher score replaces the leader, so ties keep
        // the earlier icon and an all-zero list returns index 0.
        int maxScore = 0;
        int bestIndex = 0;
        int count = icons.getCount();

        for (int i = 0; i < count; ++i) {
            int score = 0;
            int width = icons.getWidth(i);
            int height = icons.getHeight(i);

            if (height > 0) {
                // Integer percent of width over height, where only exactly 100 counts as square:
                // 48x48 gives 100, but 50x48 gives 104. A zero height skips this check, which
                // avoids dividing by zero.
                int aspectRatio = (width * 100) / height;
                if (aspectRatio == 100) {
                    score += 100;
                }
            }

            if (width >= SIZE_SMALL && width < SIZE_MEDIUM) {
                score += 75;
            } else if (width >= SIZE_MEDIUM && width < SIZE_LARGE) {
                score += 100;
            }

            if (height >= SIZE_SMALL && height < SIZE_MEDIUM) {
                score += 75;
            } else if (height >= SIZE_MEDIUM && height < SIZE_LARGE) {
                score += 100;
            }

            String mime = icons.getMimetype(i);
            if (mime.equalsIgnoreCase(MIME_JPEG) || mime.equalsIgnoreCase(MIME_PNG)) {
                score += 100;
            }

            // Colour depth adds its raw value, so a 48x48 PNG at depth 24 scores
            // 100+100+100+100+24 = 424, and a 32x32 JPEG at depth 24 scores 100+75+75+100+24 =
            // 374.
            score += icons.getDepth(i);

            if (score > maxScore) {
                maxScore = score;
                bestIndex = i;
            }
        }
        return bestIndex;
    }


}
