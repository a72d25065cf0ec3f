/*
 * Reads video entries from the platform media store and turns each row into a VideoData.
 * queryVideos builds a selection, optionally restricted to the external storage path, and adds
 * exclusions for ISMV files and certain MIME types. It sorts newest first, can apply a row limit,
 * and maps each row through readVideoData. groupByDirectory buckets the results by folder, putting
 * camera videos under the DCIM path. findDocumentFile locates a video inside a granted document
 * tree, and clearBookmark resets one row's bookmark.
 */
package video.mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.functions.mydevice.model.FolderType;
import com.draratro.tvsideview.functions.mydevice.model.VideoData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.storage2.ExternalStorageResolver;

public class MediaStoreVideos {

    /**
     * Covers every column readVideoData reads; readVideoData tolerates a missing title or size
     * column but not a missing other column.
     */
    public static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.BOOKMARK,
            MediaStore.Video.Media.DATE_TAKEN,
    };

    /**
     * Each entry adds its own NOT LIKE condition on the file path.
     */
    public static final String[] ISMV_EXTENSIONS = {"ismv", "ISMV"};

    // MIME types left out of the video query results.
    public static final String[] EXCLUDED_MIME_TYPES = {"video/vnd.sony.mnv"};

    /**
     * Passing this to queryVideos leaves the LIMIT off the sort clause.
     */
    public static final int NO_LIMIT = -1;

    /**
     * Adds " AND " only when the builder already holds text. Starting empty, the result is "_data
     * NOT LIKE '%.ismv' AND _data NOT LIKE '%.ISMV' AND mime_type NOT LIKE '<type>'", where "%%"
     * in the format string yields a literal "%".
     */
    public static void appendExclusions(StringBuilder stringBuilder) {
        for (String ext : ISMV_EXTENSIONS) {
            if (stringBuilder.length() != 0) {
                stringBuilder.append(" AND ");
            }
            stringBuilder.append(MediaStore.Video.Media.DATA).append(String.format(" NOT LIKE '%%.%s'", ext));
        }
        for (String mimeType: EXCLUDED_MIME_TYPES) {
            if (stringBuilder.length() != 0) {
                stringBuilder.append(" AND ");
            }
            stringBuilder.append(MediaStore.Video.Media.MIME_TYPE).append(String.format(" NOT LIKE '%s'", mimeType));
        }
    }

    /**
     * Camera-folder videos are keyed by the DCIM path whatever their own directory is; every other
     * video is keyed by its directory path. An empty input gives an empty map, and key order is
     * not defined.
     */
    public static Map<String, List<VideoData>> groupByDirectory(List<VideoData> videos) {
        Map<String, List<VideoData>> groupedVideos = new HashMap<>();
        String key;
        for (VideoData video : videos) {
            if (video.getDirType() == FolderType.CAMERA) {
                key = ExternalStorageResolver.requireInstance().getDcimPath();
            } else {
                key = video.getDirectoryPath();
            }

            addToGroup(groupedVideos, video, key);
        }

        return groupedVideos;

    }

    /**
     * getColumnIndex returns -1 for an absent column, so title falls back to "" and size to 0. The
     * other columns are looked up without that check and must be present in the cursor.
     */
    public static VideoData readVideoData(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));

        String title = "";
        int titleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        if (titleIndex != -1) {
            title = cursor.getString(titleIndex);
        }

        long size = 0;
        int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        if (sizeIndex != -1) {
            size = cursor.getLong(sizeIndex);
        }

        long durationMs = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
        long dateChanged = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
        // True for any non-null bookmark value.
        boolean hasBookmark = !cursor.isNull(cursor.getColumnIndex(MediaStore.Video.Media.BOOKMARK));
        long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));

        return new VideoData(id, title, durationMs, size, path, mimeType, dateAdded, dateChanged, hasBookmark, dateTaken);
    }

    /**
     * Walks down from the tree root one path segment at a time; for example, "Movies/a.mp4"
     * becomes root.findFile("Movies").findFile("a.mp4"). The result is null as soon as any segment
     * is not found.
     */
    public static DocumentFile findDocumentFile(Context context, Uri directory, VideoData video) {
        String[] parts = video.getPathWithoutRoot().split(File.separator);
        DocumentFile result = DocumentFile.fromTreeUri(context, directory);

        for (String part : parts) {
            if (result == null) {
                return null;
            }

            result = result.findFile(part);
        }

        return result;
    }

    public static List<VideoData> queryVideos(Context context, int limit) {
        String[] selectionArgs = null;
        StringBuilder selection = new StringBuilder();

        // Outside TV mode, keeps only paths that begin with the external storage path; the bound
        // argument is that path followed by the "%" wildcard. In TV mode, selectionArgs stays null
        // and the selection holds only the exclusions.
        if (!AndroidCompatUtil.isTvFeatureEnabled(context)) {
            selection.append(MediaStore.Video.Media.DATA).append(" LIKE ?");
            selectionArgs = new String[] { ExternalStorageResolver.requireInstance().getExternalStoragePath() + "%" };
        }

        appendExclusions(selection);

        String order = MediaStore.Video.Media.DATE_ADDED + " DESC";

        // The limit rides on the sort string; for example, 20 gives "date_added DESC LIMIT 20".
        if (limit != NO_LIMIT) {
            order += " LIMIT " + limit;
        }

        Cursor cursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();

            cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    VIDEO_PROJECTION,
                    selection.toString(),
                    selectionArgs,
                    order
            );

            List<VideoData> result = new ArrayList<>();

            // A null cursor or one with no rows yields an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(readVideoData(cursor));
                } while (cursor.moveToNext());
            }

            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void clearBookmark(Context context, VideoData videoData) {
        // The row id is put into the selection text itself, so no selection arguments are passed.
        String selection = "_id=" + videoData.getId();
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.BOOKMARK, 0);

        resolver.update(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values,
                selection,
                null
        );
    }

    /**
     * Creates the list the first time a key is seen, then appends to it for later videos with the
     * same key.
     */
    public static void addToGroup(Map<String, List<VideoData>> groupedVideos, VideoData video, String key) {
        if (groupedVideos.containsKey(key)) {
            groupedVideos.get(key).add(video);
        } else {
            List<VideoData> value = new ArrayList<>();
            value.add(video);

            groupedVideos.put(key, value);
        }
    }

}
