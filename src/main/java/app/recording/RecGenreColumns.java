/*
 * Names the three columns of the genre map table reached through the provider's GENRE_MAP_URI,
 * plus a projection that lists all three for queries against that URI.
 */
package app.recording;

import android.net.Uri;

import com.draratro.tvsideview.common.recording.db.RecDataContentProvider;

public class RecGenreColumns {
    public static final String COL_GENRE_ID = "rec_genre_id";
    public static final String COL_TITLE_MASTER_ID = "rec_title_master_id";
    public static final String COL_GENRE_TYPE = "rec_genre_type";

    public static final Uri CONTENT_URI = RecDataContentProvider.GENRE_MAP_URI;
    public static final String[] PROJECTION = {COL_GENRE_ID, COL_TITLE_MASTER_ID, COL_GENRE_TYPE};
}
