/*
 * Builds a row model for one recorded title from a cursor row. It copies plain columns from the
 * row and resolves the device name and content info through the application's managers. The genre
 * comes from a separate content-provider query keyed by the row's _id and is mapped from the
 * recording genre tab to an EPG genre. From that genre and the title it builds a thumbnail URI.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.database.Cursor;

import app.recording.RecGenreColumns;
import app.recording3.RecordedContentWrapper;

import com.draratro.sel.espresso.util.GenreThumbnailUriCreator;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.functions.epg.setting.EpgGenreType;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.txp.data.epg.ProgramCategory;
import com.draratro.txp.data.epg.ProgramCategoryType;

public class RecordedTitleItem {
    public String title;
    public String displayTitle;
    public String channelName;
    public RecordedContentWrapper recordedContent;
    public String creatorId;
    public int alreadyPlayed;
    public int protection;
    public int recordingFlag;
    public String deviceName;
    public String deviceUuid;
    public String genreThumbnailUri;
    public EpgGenreType genreType;
    public RecContentInfo recContentInfo;

    /**
     * The cursor must be on a valid row with the columns read below. title and genreType are
     * assigned before buildThumbnailUri because the URI is built from both. deviceName is null
     * when the uuid has no device record.
     */
    public RecordedTitleItem(Context context, Cursor cursor) {
        recordedContent = createContentInfo(context, cursor);
        title = cursor.getString(cursor.getColumnIndex("title"));
        displayTitle = RecordedTitleUtil.formatCursorStartTime(context, cursor);
        channelName = cursor.getString(cursor.getColumnIndex("channelname"));
        DeviceRecord record = findDeviceRecord(context, cursor.getString(cursor.getColumnIndex("uuid")));
        if(record != null) {
            deviceName = record.getClientAliasName();
        } else {
            deviceName = null;
        }
        deviceUuid = cursor.getString(cursor.getColumnIndex("uuid"));
        creatorId = cursor.getString(cursor.getColumnIndex("creator_id"));
        // The row's _id serves twice: as the content id in createContentInfo and as the title
        // master id for the genre lookup.
        int genre = queryGenreType(context, cursor.getInt(cursor.getColumnIndex("_id")));
        genreType = toGenreType(genre);
        genreThumbnailUri = buildThumbnailUri(genreType, title);
        recordingFlag = cursor.getInt(cursor.getColumnIndex("recording_flag"));
        alreadyPlayed = cursor.getInt(cursor.getColumnIndex("alreadyplayed"));
        protection = cursor.getInt(cursor.getColumnIndex("protection"));
    }

    public String getTitle() {
        return title;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public int getAlreadyPlayed() {
        return alreadyPlayed;
    }

    public int getProtection() {
        return protection;
    }

    public int getRecordingFlag() {
        return recordingFlag;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getChannelName() {
        return channelName;
    }

    public RecordedContentWrapper getRecordedContent() {
        return recordedContent;
    }

    public String getGenreThumbnailUri() {
        return genreThumbnailUri;
    }

    public EpgGenreType getGenreType() {
        return genreType;
    }

    /**
     * Reads rec_genre_type from the first genre row for the given title id. The cursor is closed
     * in finally, even on the early return, and NON_GENRE's type is returned when no cursor or no
     * row comes back.
     */
    public final int queryGenreType(final Context context, int titledId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    RecGenreColumns.CONTENT_URI, // URI
                    new String[] {"rec_genre_type"}, // Projection
                    "rec_title_master_id=?", // Selection
                    new String[] {String.valueOf(titledId)}, // Arguments
                    null // Order
                    );

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return GenreTab.NON_GENRE.getType();
    }

    /**
     * Maps the EPG genre to a program category and asks GenreThumbnailUriCreator for a URI built
     * from it and the content string. News and Topics map to News_Info and Topics_Documentary.
     * Anime keeps its category and then reaches the break shared with Other, which keeps the
     * default Other category. Any value without a case, such as None, returns null, so an unknown
     * genre has no thumbnail URI.
     */
    public final String buildThumbnailUri(EpgGenreType genreType, String content) {

        ProgramCategoryType pctype = ProgramCategoryType.Other;
        switch(genreType) {
        case Movie:
            pctype = ProgramCategoryType.Movie;
            break;
        case TV_Series:
            pctype = ProgramCategoryType.TV_Series;
            break;
        case Sports:
            pctype = ProgramCategoryType.Sports;
            break;
        case News:
            pctype = ProgramCategoryType.News_Info;
            break;
        case Entertainment:
            pctype = ProgramCategoryType.Entertainment;
            break;
        case Music:
            pctype = ProgramCategoryType.Music;
            break;
        case Kids:
            pctype = ProgramCategoryType.Kids;
            break;
        case Topics:
            pctype = ProgramCategoryType.Topics_Documentary;
            break;
        case Anime:
            pctype = ProgramCategoryType.Anime;
        case Other:
            break;
        default:
            return null;
        }
        return GenreThumbnailUriCreator.createUriFromGenre(ProgramCategory.getProgramCategoryId(pctype), null, content);
    }

    /**
     * Looks up content info by device uuid and record id through the feature manager. The result
     * is null when nothing is found, so recordedContent can be null.
     */
    public final RecordedContentWrapper createContentInfo(Context context, Cursor cursor) {
        final TvSideView app = (TvSideView) context.getApplicationContext();
        final String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        final int recId = cursor.getInt(cursor.getColumnIndex("_id"));
        final RecContentInfo recContentInfo = app.getFeatureManager().findContentInfo(uuid, recId);
        if (recContentInfo == null) {
            return null;
        } else {
            return new RecordedContentWrapper(recContentInfo);
        }
    }

    /**
     * An IllegalArgumentException from the record lookup, for example for a uuid the manager
     * rejects, is treated the same as no record and gives null.
     */
    public final DeviceRecord findDeviceRecord(Context context, String uuid) {
        final TvSideView app = (TvSideView) context.getApplicationContext();
        RemoteClientManager manager = app.getRemoteClientManager();
        DeviceRecord record = null;
        try {
            record = manager.getRecord(uuid);
        } catch (IllegalArgumentException e) {
            record = null;
        }
        return record;
    }

    /**
     * Collapses ARIB and WW genre tabs into EPG genres. For example, WW_COMEDY and ARIB_DRAMA both
     * give TV_Series, and ARIB_HOBBY gives Other. NON_GENRE and any tab without a case give None.
     */
    public final EpgGenreType toGenreType(int genre) {
        GenreTab genreTab = GenreTab.valueOf(genre);

        switch(genreTab) {
        case NON_GENRE:
            return EpgGenreType.None;
        case ARIB_ANIMA:
            return EpgGenreType.Anime;
        case ARIB_MOVIE:
        case WW_MOVIE:
            return EpgGenreType.Movie;
        case ARIB_DRAMA:
        case WW_COMEDY:
        case WW_DRAMA:
            return EpgGenreType.TV_Series;
        case ARIB_VARIETY:
        case ARIB_INFORMATION:
        case ARIB_THEATER:
        case WW_ENTERTAINMENT:
        case WW_ARTS:
        case WW_INFOTAINMENT:
            return EpgGenreType.Entertainment;
        case ARIB_SPORTS:
        case WW_SPORTS:
        case WW_SPORT:
            return EpgGenreType.Sports;
        case ARIB_MUSIC:
        case WW_MUSIC:
            return EpgGenreType.Music;
        case WW_CHILDREN:
        case WW_CHILDRENS:
            return EpgGenreType.Kids;
        case ARIB_NEWS:
        case WW_NEWS:
        case WW_NEWS_AND_FACTUAL:
            return EpgGenreType.News;
        case ARIB_DOCUMENTARY:
        case WW_SOCIAL:
        case WW_CURRENT_AFFAIRS:
        case WW_DOCUMENTARY:
            return EpgGenreType.Topics;
        case ARIB_HOBBY:
        case ARIB_WELFARE:
        case ARIB_OTHER:
        case WW_EDUCATION:
        case WW_LIFESTYLE:
        case WW_SPECIAL:
            return EpgGenreType.Other;
        default:
            return EpgGenreType.None;
        }
    }
}
