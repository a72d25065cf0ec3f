package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds http URIs for a media file served from this device, either from a path and MIME type or
 * from a MediaStore row.
 */
public class HueyUriUtil {

    private static final String TAG = "Huey";

    public static final int VIDEO = 1;
    public static final int MUSIC = 2;
    public static final int PHOTO = 3;

    /**
     * Get Uri of MediaData.
     *
     * @param ipAddress
     * @param port
     * @param data : path of the media data file
     * @param mimeType : MimeType of the media data
     * @return Uri for media data file
     */
    public static Uri getLocalUri(final String ipAddress, final int port, final String data, final String mimeType) {
        // All four arguments are required. The port has only a lower bound here, so values above
        // 65535 pass into the string.
        if (ipAddress == null || ipAddress.length() == 0) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }
        if (port <= 0) {
            throw new IllegalArgumentException("port must be > 0");
        }
        if (data == null || data.length() == 0) {
            throw new IllegalArgumentException("data is null or empty string");
        }
        if (mimeType == null || mimeType.length() == 0) {
            throw new IllegalArgumentException("mimeType is null or empty string");
        }

        String uri = "http://" + ipAddress + ":" + port + data + "?!!";
        // Runs exactly once, because tmp is cleared after the first append and that ends the loop.
        for (String tmp = "http-get:"; !tmp.equals("");) {
            uri += tmp + mimeType;
            tmp = "";
        }
        uri += "!!!!!";

        // Uri.encode keeps letters, digits and "_-!.~'()*", and ':', '/' and '?' are allowed here too.
        // The returned Uri therefore keeps its scheme, host, port and path readable.
        return Uri.parse(Uri.encode(uri, ":/?"));
    }

    /**
     * Get Uri of MediaData using media id.
     * This method accesses MediaProvider.
     *
     * @param context
     * @param ipAddress
     * @param port
     * @param mediaType : e.g. HueyUriUtil.VIDEO
     * @param id : the id of media data valid in the MediaProvider
     * @return Uri for media data file.
     */
    public static Uri getLocalUri(final Context context, final String ipAddress, final int port, final int mediaType, final int id) {
        // Looks up the row by id and delegates to the path overload. Returns null for an unknown
        // mediaType or when no row matches.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (ipAddress == null || ipAddress.length() == 0) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }
        if (port <= 0) {
            throw new IllegalArgumentException("port must be > 0");
        }

        Uri uri;
        String column[];

        // The column order _ID, DATA, MIME_TYPE is relied on below, where getString(1) and
        // getString(2) read by position.
        switch (mediaType) {
        case VIDEO:
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            column = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
            break;
        case MUSIC:
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            column = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
            break;
        case PHOTO:
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            column = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
            break;
        default:
            Log.w(TAG, "Unknown mediaType:" + mediaType);
            return null;
        }

        // id is an int, so concatenating it cannot add arbitrary text to the selection.
        String selection = MediaStore.MediaColumns._ID + " = " + id;
        Cursor cursor = context.getContentResolver().query(uri, column, selection, null, null);

        if (cursor.moveToFirst()) {
            String data = cursor.getString(1);
            String mimeType = cursor.getString(2);
            cursor.close();
            // A row with a null or empty DATA or MIME_TYPE makes the delegate throw
            // IllegalArgumentException.
            return getLocalUri(ipAddress, port, data, mimeType);
        }
        else {
            Log.w(TAG, "no content");
            cursor.close();
            return null;
        }
    }

    /**
     * Get Uri of MediaData using file path.
     * This method accesses MediaProvider.
     *
     * @param context
     * @param ipAddress
     * @param port
     * @param mediaType : e.g. HueyUriUtil.VIDEO
     * @param filePath : the file path to the media data
     * @return Uri for media data file.
     */
    public static Uri getLocalUri(final Context context, final String ipAddress, final int port, final int mediaType, final String filePath) {
        // A null path returns null before the other checks, so a null context goes unreported in
        // that case.
        if (filePath == null) {
            return null;
        }
        String selectionArgs[] = { "" };

        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (ipAddress == null || ipAddress.length() == 0) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }
        if (port <= 0) {
            throw new IllegalArgumentException("port must be > 0");
        }

        Uri uri;
        String column[];

        switch (mediaType) {
        case VIDEO:
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            column = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
            break;
        case MUSIC:
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            column = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
            break;
        case PHOTO:
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            column = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
            break;
        default:
            Log.w(TAG, "Unknown mediaType:" + mediaType);
            return null;
        }

        // The path is bound as a selection argument and must equal the stored DATA value exactly.
        // Only the first matching row is used.
        String selection = MediaStore.MediaColumns.DATA + " = ?";
        selectionArgs[0] = filePath;

        Cursor cursor = context.getContentResolver().query(uri, column, selection, selectionArgs, null);

        if (cursor.moveToFirst()) {
            String data = cursor.getString(1);
            String mimeType = cursor.getString(2);
            cursor.close();
            return getLocalUri(ipAddress, port, data, mimeType);
        }
        else {
            Log.w(TAG, "no content");
            cursor.close();
            return null;
        }
    }

}
