/*
 * Holds the column names, selection strings, projections and SQL aggregate expressions used to
 * query recording title rows through the recording content provider's URIs. Each selection
 * constant ends in "=?", so callers bind values as selection arguments rather than putting them
 * into the SQL. PROJECTION requests every plain column name declared here. The aggregate strings,
 * GENRE_PROJECTION and the genre URI helpers serve grouped queries, such as counting titles per
 * genre.
 */
package app.recording;

import android.net.Uri;

import com.draratro.tvsideview.common.recording.db.RecDataContentProvider;

public class RecordingColumns {

    public static final String SCALAR_ID = "scalar_id";
    /**
     * Needs exactly one selection argument: the scalar id to match.
     */
    public static final String SCALAR_ID_SELECTION = SCALAR_ID + "=?";

    public static final String ID = "_id";
    public static final String ID_SELECTION = ID + "=?";
    public static final String TITLE_QUERY = "titlequery";
    public static final String CREATOR_ID = "creator_id";
    public static final String FILE_URI = "fileuri";
    public static final String FILE_SIZE = "filesize";
    public static final String CHANNEL_NAME = "channelname";
    public static final String ALREADY_PLAYED = "alreadyplayed";
    public static final String START_TIME = "starttime";
    public static final String DURATION = "duration";
    public static final String TITLE = "title";
    public static final String LONG_DESCRIPTION = "long_description";
    public static final String DESCRIPTION = "description";
    public static final String GENRE_TYPE = "genre_type";
    public static final String GENRE_ID = "genre_id";
    public static final String BROADCASTING_TYPE = "broadcasting_type";
    public static final String CHANNEL_ID = "channel_id";
    public static final String XSRS_TITLE_ID = "xsrs_title_id";
    public static final String XSRS_TITLE_ID_SELECTION = XSRS_TITLE_ID + "=?";
    public static final String PROTECTION = "protection";
    public static final String RECORDING_FLAG = "recording_flag";
    public static final String MOVE = "move";
    public static final String TRANSFER_ID = "transfer_id";
    public static final String UUID = "uuid";

    public static final String TRANSFERRED_CHAPTER_TIME = "transferred_chapter_time";
    public static final String TRANSFERRED_BY_SONY = "transferred_by_sony";
    public static final String TRANSFERRED_DATE = "transferred_date";
    public static final String TRANSFER_IS_HD = "transfer_is_hd";
    public static final String TRANSFER_FILE_NAME = "transfer_file_name";
    public static final String TRANSFERRED_MIME_TYPE = "transferred_mime_type";
    public static final String TRANSFER_STORAGE_INDEX = "transfer_storage_index";
    /**
     * Needs two selection arguments, in order: the storage index first, then the transfer id.
     */
    public static final String TRANSFER_KEY_SELECTION = TRANSFER_STORAGE_INDEX + "=? AND " + TRANSFER_ID + "=?";
    public static final String DESTINATION = "destination";
    public static final String DEVICE_TYPE = "device_type";
    public static final String HEVC_FLAG = "hevc_flag";
    public static final String MARKING_ID = "marking_id";

    public static final String DETAIL_RECORD_START_DATE = "detail_record_start_date";
    public static final String EDIT_COUNT = "edit_count";
    public static final String TITLE_NAME_GROUP = "title_name_group";
    public static final String TITLE_GROUP = "title_group";

    /**
     * Lists every plain column constant above; a new column constant is not fetched by queries
     * that use this projection unless it is also added here.
     */
    public static final String[] PROJECTION = {
            ID,
            SCALAR_ID,
            FILE_URI,
            FILE_SIZE,
            XSRS_TITLE_ID,
            CHANNEL_ID,
            BROADCASTING_TYPE,
            GENRE_ID,
            GENRE_TYPE,
            TRANSFER_ID,
            DESCRIPTION,
            LONG_DESCRIPTION,
            TITLE,
            TITLE_NAME_GROUP,
            TITLE_GROUP,
            CHANNEL_NAME,
            START_TIME,
            DURATION,
            PROTECTION,
            ALREADY_PLAYED,
            MOVE,
            CREATOR_ID,
            RECORDING_FLAG,
            TITLE_QUERY,
            UUID,
            DESTINATION,
            DETAIL_RECORD_START_DATE,
            EDIT_COUNT,
            DEVICE_TYPE,
            TRANSFER_IS_HD,
            TRANSFER_STORAGE_INDEX,
            TRANSFERRED_DATE,
            TRANSFERRED_BY_SONY,
            TRANSFER_FILE_NAME,
            TRANSFERRED_MIME_TYPE,
            TRANSFERRED_CHAPTER_TIME,
            HEVC_FLAG,
            MARKING_ID

    };
    /**
     * Title master URI; getRecordingUri returns the genre map URI instead, so the two are not
     * interchangeable.
     */
    public static final Uri CONTENT_URI = RecDataContentProvider.REC_TITLE_MASTER_URI;

    /**
     * These strings are SQL expressions, meant as projection entries in grouped queries rather
     * than as column names.
     */
    public static final String COUNT_TITLE_GROUP = "COUNT(" + TITLE_GROUP + ")";
    /**
     * Compares against the text '1'. For example, rows with alreadyplayed values '1', '2' and '1'
     * sum to 2 here and to 1 in PLAYED_TWICE_SUM.
     */
    public static final String PLAYED_ONCE_SUM = "SUM(CASE WHEN " + ALREADY_PLAYED + "='1' THEN 1 ELSE 0 END)";
    public static final String PLAYED_TWICE_SUM = "SUM(CASE WHEN " + ALREADY_PLAYED + "='2' THEN 1 ELSE 0 END)";
    public static final String MAX_START_TIME = "MAX(" + START_TIME + ")";
    public static final String MIN_START_TIME = "MIN(" + START_TIME + ")";
    public static final String COUNT_TITLE = "COUNT(" + TITLE + ")";

    /**
     * The leading ")" and the unclosed "(" balance only when this text sits inside parentheses
     * wrapped around a selection. For example, "(" + "x=1" + this + ")" yields "(x=1)GROUP BY
     * (rec_genre_type)".
     */
    public static final String GROUP_BY_GENRE_CLAUSE = ")GROUP BY (rec_genre_type";

    /**
     * Used with the grouping clause above, this gives one row per genre type, holding that genre's
     * title count.
     */
    public static final String[] GENRE_PROJECTION = {
            "rec_genre_type",
            COUNT_TITLE,
    };

    public static Uri getRecordingUri() {
        return RecDataContentProvider.REC_TITLE_MASTER_GENRE_MAP_URI;
    }

    /**
     * Adds the genre as a query parameter on the genre map URI. For example, genreType 3 appends
     * "rec_genre_type=3".
     */
    public static Uri getGenreUri(int genreType) {
        Uri.Builder builder = RecDataContentProvider.REC_TITLE_MASTER_GENRE_MAP_URI.buildUpon();
        builder.appendQueryParameter("rec_genre_type", String.valueOf(genreType));
        return builder.build();
    }
}
