/*
 * Registers downloaded files with the Android MediaStore or with the protected media store. The
 * route is chosen first by the DownloadInfo store type and then by the item's UPnP class. register
 * sends cleartext items to audio, video or image handlers and local protected items to a
 * video-only handler. Each handler builds ContentValues from the item metadata and its selected
 * res entry, looks for a row with the same data path, and updates that row or inserts a new one.
 * Two path prefixes set through the setters pick the internal or external table, so they must be
 * set before register runs. Audio genres and video thumbnails are registered after the main row,
 * and their failures do not change the returned URI.
 */
package jp.co.prirolix.dlna.dn;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import jp.co.prirolix.dlna.ContentAudioItem;
import jp.co.prirolix.dlna.ContentImageItem;
import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.DcDate;
import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.FourthField;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.dlna.dn.api.DownloadInfo;
import jp.co.prirolix.dlna.dn.api.StoreType;
import jp.co.prirolix.media.pms.api.ProtectedMediaStore;
import jp.co.prirolix.util.Log;
import jp.co.prirolix.util.MediaDecodeParameter;
import jp.co.prirolix.util.MediaEncodeParameter;
import jp.co.prirolix.util.PvpImageConverterImpl;

/**
 * MediaStoreへの登録
 */
public class MediaStoreRegisterer {

    /**
     * ログ出力用TAG
     */
    private static final String TAG = "MediaStoreRegisterer";
    /**
     * コンテキスト
     */
    private Context context;
    /**
     * 外部Storageのパス
     */
    private String mExStoragePath;
    /**
     * USE_INTERNAL_MSのパス<br>
     * このパス配下のファイルは、InternalのMediaStoreに登録する
     */
    private String mUseInternalMsPath;
    /**
     * ジャンルを取得するためのProjection
     */
    private static final String[] GENRE_LOOKUP_PROJECTION = {
        Genres._ID,
        Genres.NAME,
    };
    /**
     * デフォルト値
     */
    private static final String DEFAULT_VALUE = "<unknown>";
    /**
     * THUMBNAILデフォルトクオリティ
     */
    private static final int THUMBNAIL_DEFAULT_QUALITY = 95;
    /**
     * THUMBNAILデフォルト
     */
    private static final int THUMBNAIL_DEFAULT_BYTE_POSITION = 450000;
    /**
     * バージョン情報0のインデックス
     */
    private static final int AML_EX_VAL_0_INDEX = 0;
    /**
     * バージョン情報1のインデックス
     */
    private static final int AML_EX_VAL_1_INDEX = 1;
    /**
     * バージョン情報2のインデックス
     */
    private static final int AML_EX_VAL_2_INDEX = 2;
    /**
     * デフォルトインデックス
     */
    private static final int DEFAULT_INDEX = 0;
    
    /**
     * ユーティリティ
     */
    private DnFileUtils mFileUtils; 

    /**
     * コンストラクタ
     * 
     * @param context 少なくともAndroidのContentResolverを取得できるコンテキストを指定する
     * @param utils {@link DnFileUtils}
     */
    public MediaStoreRegisterer(final Context context, final DnFileUtils utils) {
        // The context is only used for getContentResolver, so any context that can supply a
        // resolver works; each register method fetches the resolver again rather than caching it.
        this.context = context;
        // The file utility deletes a video thumbnail whose registration failed and creates the
        // output file for the protected thumbnail conversion.
        this.mFileUtils = utils;
    }

    /**
     * MediaStore(保護MediaStoreを含む)へ登録をするAPI。<br>
     * StoreTypeがSD_VIDEO、CPRMの場合は登録せず、nullを返す。
     *
     * @param info  ファイルと表面物体の情報を含む"DownloadInfo"
     * @param downloadFiles "DownloadInfo"によってラップされるファイルのリスト
     * @return MediaStore(とその中の各メディアサービス)へ登録したあと、作成したUri
     */
    public Uri register(final DownloadInfo info, final List<DownloadFile> downloadFiles) {
        final ContentItem item = info.getContentItem();
        final StoreType storeType = info.getStoreType();

        Uri uri;
        // SD_VIDEO and CPRM return null without writing anything, so callers must handle a null
        // URI even when no exception is thrown; any other unlisted store type throws.
        switch (storeType) {
        case CLEARTEXT:
            // Cleartext items are routed by UPnP class to audio, video or image registration
            // against the standard MediaStore tables.
            uri = registerCleartextItem(item, downloadFiles);
            break;
        case LOCAL_ENCRYPT:
        case LOCAL_CLEARTEXT:
            // Both local protected types share one path; info is passed on so that the crypto_type
            // column can still tell them apart.
            uri = registerProtectedItem(item, downloadFiles, info);
            break;
        case SD_VIDEO:
            // 未実装
            uri = null;
            break;
        case CPRM:
            // 未実装
            uri = null;
            break;
        default:
            Log.d(TAG, "Unsupported StoreType: " + storeType);
            throw new IllegalArgumentException("Unsupported StoreType: " + storeType);
        }

        return uri;
    }

    /**
     * USE_INTERNAL_MSについて
     *
     * @param path  USE_INTERNAL_MSのパス
     */
    public void setUseInternalMsPath(final String path) {
        // Setting null turns the internal-table redirect off, because isUseInternalMs returns
        // false whenever this prefix is null.
        Log.d(TAG, "USE_INTERNAL_MS:" + path);
        this.mUseInternalMsPath = path;
    }

    /**
     * 外部Storageのパス。<br>
     * 再設定可能
     *
     * @param path  外部StorageのPATH
     */
    public void setExternalStoragePath(final String path) {
        // Must be non-null before any protected video is registered or any audio genre check runs,
        // because isInExternalStorage calls String.startsWith with this value, and startsWith
        // throws NullPointerException on null.
        mExStoragePath = path;
    }

    /**
     * 暗号なしコンテントの登録をするメソッド
     *
     * @param item  作成したファイルの持つ{@link ContentItem}
     * @param downloadFiles ファイルのリスト
     * @return  MediaStoreへ登録したあと、作成したUri
     */
    private Uri registerCleartextItem(final ContentItem item, final List<DownloadFile> downloadFiles) {
        // The class number picks the handler and the item is cast to the matching subtype, so the
        // number and the runtime type of the item have to agree or the cast throws
        // ClassCastException.
        final int contentClassType = item.getUpnpClassTypes();
        Uri result;
        switch (contentClassType) {
        case 3: // Audio
            result = registerAudioItem((ContentAudioItem) item, downloadFiles);
            break;
        case 4: // Video
            result = registerVideoItem((ContentVideoItem) item, downloadFiles);
            break;
        case 5: // Image
            result = registerImageItem((ContentImageItem) item, downloadFiles);
            break;
        default:
            Log.d(TAG, "Unsupported ContentClassType: " + contentClassType);
            throw new IllegalArgumentException("Unsupported ContentClassType: "
                    + contentClassType);
        }
        return result;
    }

    /**
     * PMSへアクセスする際用のPATH変換
     * @param pathString PATH
     * @return プロテクトエリアをアクセスするためのPATH
     */
    private String getAfsAccessPath(final String pathString) {
        StringBuffer path = new StringBuffer();
        path.append("afs://").append(pathString);
        return path.toString();
    }

    /**
     * ALBUMのファイルgetter
     * 
     * @param downloadFiles ファイルリスト
     * @return ALBUMのファイル
     */
    private DownloadFile getAlbumArtFile(final List<DownloadFile> downloadFiles) {
        // File type 2 is taken as the album art entry; returns null when the list holds none.
        return getDownloadFile(downloadFiles, 2);
    }

    /**
     * 保護ストレージのStoreTypeに対応するcrypto_typeの値
     * 
     * @param storeType StoreType
     * @return crypto_typeの値
     */
    private int getCryptoTypeForPms(final StoreType storeType) {
        // Maps the two protected store types to the crypto_type column: LOCAL_ENCRYPT gives 1 and
        // LOCAL_CLEARTEXT gives 2. Any other type throws, so this is only reachable safely from
        // the protected path.
        switch (storeType) {
        case LOCAL_ENCRYPT:
            return 1;
        case LOCAL_CLEARTEXT:
            return 2;
        default:
            Log.d(TAG, "Unsupported storeType: " + storeType);
            throw new IllegalArgumentException("Unsupported storeType: " + storeType);
        }
    }

    /**
     * ファイルgetter
     * @param downloadFiles ファイルリスト
     * @param fileType ファイルのタイプ
     * @return 各タイプのファイル
     */
    private DownloadFile getDownloadFile(final List<DownloadFile> downloadFiles,
            final int fileType) {
        DownloadFile downloadFile = null;
        // Linear scan that returns the first entry whose type matches; later entries of the same
        // type are ignored, and an empty list or no match yields null.
        for (int i = 0; i < downloadFiles.size(); i++) {
            downloadFile = downloadFiles.get(i);
            if (downloadFile.getFileType() == fileType) {
                return downloadFile;
            }
        }
        return null;
    }

    /**
     * mainファイルgetter
     * 
     * @param downloadFiles ファイルリスト
     * @return mainファイル
     */
    private DownloadFile getMainFile(final List<DownloadFile> downloadFiles) {
        // File type 0 is taken as the main media file; every register path dereferences the result
        // without a null check, so the list must contain one.
        return getDownloadFile(downloadFiles, 0);
    }

    /**
     * Thumbnailファイルgetter
     * 
     * @param downloadFiles ファイルリスト
     * @return Thumbnailファイル
     */
    private DownloadFile getThumbnailFile(final List<DownloadFile> downloadFiles) {
        // File type 1 is taken as the thumbnail; registerVideoItem falls back to it only when
        // there is no type 2 file.
        return getDownloadFile(downloadFiles, 1);
    }

    /**
     * AudioItem登録
     * 
     * @param item AudioItem
     * @param downloadFiles ファイルのリスト
     * @return Audioコンテントの登録後に作成されたuri
     */
    private Uri registerAudioItem(final ContentAudioItem item, final List<DownloadFile> downloadFiles) {
        Uri audioMediaUri = null;
        DownloadFile downloadFile = getMainFile(downloadFiles);

        // Audioコンテントの登録
        audioMediaUri = registerAudioMedia(item, downloadFile);
        // A failed insert stops here, so no genre is linked to a row that does not exist.
        if (audioMediaUri == null) {
            return null;
        }
        // genre指定があり外部Storageの場合、AUDIO_GENRE_ID,AUDIO_GENRE_MEMBERに登録
        String audioGenre = item.getGenre(0);
        // Only the first genre is linked, and only when the file lies under the external storage
        // prefix, even though the audio row itself may have gone to the internal table through the
        // USE_INTERNAL_MS rule.
        if ((audioGenre != null) && isInExternalStorage(downloadFile.getFilepath())) {
            try {
                // The genre row is looked up or created first. Its URI then becomes the parent for
                // the members insert, which links it to the audio id parsed from the new audio
                // URI.
                Uri audioGenreUri = registerAudioGenres(audioGenre, downloadFile);
                registerAudioGenresMembers(ContentUris.parseId(audioMediaUri), audioGenreUri);
            } catch (Exception e) {
                // genreの登録に失敗しても継続する
                Log.d(TAG, "registerAudioGenres() failed.");
            }
        }
        return audioMediaUri;
    }

    /**
     * Audioコンテントの登録
     * 
     * @param item AudioItem
     * @param downloadFile ファイル
     * @return Audioコンテントの登録後に作成されたuri
     */
    private Uri registerAudioMedia(final ContentAudioItem item, final DownloadFile downloadFile) {
        // The res entry is chosen by the download file's index into the item's res list; an index
        // outside the list throws IndexOutOfBoundsException before anything is written.
        Res res = item.getAllRes().get(downloadFile.getIndex());

        // ContentValues create
        ContentValues values = new ContentValues();
        // A missing album or artist is stored as <unknown>, so both columns always hold a value.
        values.put(Audio.Media.ALBUM, item.getAlbum(0) != null ? item.getAlbum(0) : DEFAULT_VALUE);
        String artist = selectArtist(item);
        values.put(Audio.Media.ARTIST, artist != null ? artist : DEFAULT_VALUE);
        values.put(Audio.Media.DATA, downloadFile.getFilepath());
        // The file's modification time is set to now and the same instant is stored in seconds,
        // e.g. 1234567890123 ms becomes 1234567890, so the row matches the file on disk.
        long dateModified = System.currentTimeMillis();
        File f = new File(downloadFile.getFilepath());
        f.setLastModified(dateModified);
        values.put(Audio.Media.DATE_MODIFIED, (dateModified / 1000));
        // Duration is optional; when it is absent the column is left out rather than set to zero.
        Duration duration = res.getDuration();
        if (duration != null) {
            values.put(Audio.Media.DURATION, duration.getTimeMillis());
        }
        // The row is always flagged as music and never as alarm, notification or ringtone.
        values.put(Audio.Media.IS_ALARM, 0);
        values.put(Audio.Media.IS_MUSIC, 1);
        values.put(Audio.Media.IS_NOTIFICATION, 0);
        values.put(Audio.Media.IS_RINGTONE, 0);
        values.put(Audio.Media.MIME_TYPE, downloadFile.getMimeType());
        // Size is read from the file on disk, so it reflects what was actually written;
        // File.length gives 0 for a missing file.
        values.put(Audio.Media.SIZE, f.length());
        values.put(Audio.Media.TITLE, item.getTitle());
        // Track numbers of zero or below are stored as 0.
        values.put(Audio.Media.TRACK, (item.getOriginalTrackNumber() > 0) ? item.getOriginalTrackNumber() : 0);

        // insert downloaded file to media store
        ContentResolver cResolver = context.getContentResolver();
        Uri cUri;

        // The USE_INTERNAL_MS prefix, not the external storage prefix, picks the table here; with
        // no prefix set, every audio row goes to the external table.
        if (!isUseInternalMs(downloadFile.getFilepath())) {
            cUri = Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            cUri = Audio.Media.INTERNAL_CONTENT_URI;
        }
        // Looks up an existing row with the same data path, so that downloading the same file
        // again updates that row instead of adding a duplicate.
        final Cursor cursor = cResolver.query(cUri, null, MediaStore.MediaColumns.DATA + "=?",
                new String[] { downloadFile.getFilepath() }, null);
        Uri uri = null;
        // Only the first match is used. Its id is put into the values and the row is updated in
        // place, and the returned URI is built from that id whether or not the update changed
        // anything.
        if ((cursor != null) && cursor.moveToFirst()) {
            // UPDATE
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = ContentUris.withAppendedId(cUri, id);
            values.put(Audio.Media._ID, id);
            cResolver.update(uri, values, null, null);
        } else {
            // INSERT
            uri = cResolver.insert(cUri, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        // Null here means the insert failed, and registerAudioItem treats that as a failed
        // registration.
        return uri;
    }

    /**
     * upnp:artistX "role" がPerformerの方を優先に、artistXの採用を決める
     * 
     * @param item AudioItem
     * @return artist
     */
    private String selectArtist(final ContentAudioItem item) {
        String s;
        String artist;
        // Walks the artist values from index 0 until getArtist returns null. The first artist is
        // kept as a fallback, and the first one whose role is Performer replaces it and ends the
        // loop. For artists A with no role and B with role Performer the result is B; with no
        // artists it is null, which the caller turns into <unknown>.
        int index = 0;
        artist = null;
        while ((s = item.getArtist(index)) != null) {
            String role;
            if (index == 0) {
                artist = s;
            }
            try {
                // A role lookup that throws is logged and skipped, so only that artist's role
                // check is lost and the loop goes on to the next index.
                role = item.getValue("upnp:artist@role", index);
                if ((role != null) && (role.equals("Performer"))) {
                    artist = s;
                    break;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            index++;
        }
        return artist;
    }

    /**
     * AudioオブジェクトにGenreをくっつける
     * 
     * @param audioId Audioファイルのid
     * @param uri GenresのUri
     * @return AudioオブジェクトにGenreをくっつけたあとのuri
     */
    private Uri registerAudioGenresMembers(final long audioId, final Uri uri) {
        Uri result;
        // Member rows sit under the genre's own URI, so the audio id is inserted at the genre URI
        // plus the members directory.
        Uri memberUri = Uri.withAppendedPath(uri, Genres.Members.CONTENT_DIRECTORY);
        ContentValues values = new ContentValues();
        values.put(Genres.Members.AUDIO_ID, audioId);
        result = context.getContentResolver().insert(memberUri, values);
        Log.d(TAG, "audio_genres_map: " + result);
        return result;
    }

    /**
     * AudioオブジェクトにGenreをくっつける(すでに同じGenreがあれば、そのUriを、無ければ新しくGenreを作成して
     * そのUriをreturnする)
     * 
     * @param genre genre
     * @param downloadFile ダウンロードファイル
     * @return AudioオブジェクトにGenreをくっつけたあとのuri
     */
    private Uri registerAudioGenres(final String genre, final DownloadFile downloadFile) {
        Uri result = null;
        ContentResolver cResolver = context.getContentResolver();
        Uri cUri;
        // The genre table follows the same USE_INTERNAL_MS rule as the audio row.
        if (!isUseInternalMs(downloadFile.getFilepath())) {
            cUri = Genres.EXTERNAL_CONTENT_URI;
        } else {
            cUri = Genres.INTERNAL_CONTENT_URI;
        }
        Cursor cursor = null;
        try {
            // Genres are matched by exact name. No match, or a null cursor, creates a new genre
            // row; otherwise the id of the first matching row is reused, so the same name is not
            // inserted again.
            cursor = cResolver.query(cUri, GENRE_LOOKUP_PROJECTION, Genres.NAME + "=?",
                    new String[] { genre }, null);
            if ((cursor == null) || (cursor.getCount() == 0)) {
                ContentValues values = new ContentValues();
                values.put(Genres.NAME, genre);
                result = cResolver.insert(cUri, values);
                Log.d(TAG, "genre: " + genre + " registered. -> " + result);
            } else {
                cursor.moveToFirst();
                result = ContentUris.withAppendedId(cUri,
                        cursor.getLong(cursor.getColumnIndex(GENRE_LOOKUP_PROJECTION[0])));
                Log.d(TAG, "genre: " + genre + " already exists. -> " + result);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when reading it or inserting
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * ImageItem登録
     * 
     * @param item ImageItem
     * @param downloadFiles ダウンロードファイル
     * @return ImageMediaUri
     */
    private Uri registerImageItem(final ContentImageItem item, final List<DownloadFile> downloadFiles) {
        // Image items register only their main file; no thumbnail or album art step exists for
        // images.
        return registerImageMedia(item, getMainFile(downloadFiles));
    }

    /**
     * ImageItemのメディアを保存
     * @param item ImageItem
     * @param downloadFile ダウンロードファイル
     * @return ImageMediaUri
     */
    private Uri registerImageMedia(final ContentImageItem item, final DownloadFile downloadFile) {
        // ContentValues create
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATA, downloadFile.getFilepath());
        long dateModified = System.currentTimeMillis();
        File f = new File(downloadFile.getFilepath());
        f.setLastModified(dateModified);
        values.put(Images.Media.DATE_MODIFIED, (dateModified / 1000));
        // Date taken keeps the item date in milliseconds with its own time zone, unlike the
        // protected video path, which drops the zone first.
        Calendar date = item.getDate();
        if (date != null) {
            values.put(Images.Media.DATE_TAKEN, date.getTimeInMillis());
        }
        if (item.getDescription() != null) {
            values.put(Images.Media.DESCRIPTION, item.getDescription());
        }
        // Image rows are always marked as not private.
        values.put(Images.Media.IS_PRIVATE, 0);
        values.put(Images.Media.MIME_TYPE, downloadFile.getMimeType());
        values.put(Images.Media.SIZE, f.length());
        values.put(Images.Media.TITLE, item.getTitle());

        // insert downloaded file to media store
        ContentResolver cResolver = context.getContentResolver();
        Uri cUri;
        // The table follows the USE_INTERNAL_MS prefix, with the external table as the default.
        if (!isUseInternalMs(downloadFile.getFilepath())) {
            cUri = Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            cUri = Images.Media.INTERNAL_CONTENT_URI;
        }
        // Same update-or-insert by data path as the audio path, so a repeated download keeps one
        // row.
        final Cursor cursor = cResolver.query(cUri, null, MediaStore.MediaColumns.DATA + "=?",
                new String[] { downloadFile.getFilepath() }, null);
        Uri uri = null;
        if ((cursor != null) && cursor.moveToFirst()) {
            // UPDATE
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            values.put(Images.Media._ID, id);
            uri = ContentUris.withAppendedId(cUri, id);
            cResolver.update(uri, values, null, null);
        } else {
            // INSERT
            uri = cResolver.insert(cUri, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        return uri;
    }

    /**
     * 保護コンテントの登録
     * 
     * @param item コンテントアイテム
     * @param downloadFiles ダウンロードファイル
     * @param downloadInfo 登録時の情報
     * @return 保護コンテントの登録結果のUri
     */
    private Uri registerProtectedItem(final ContentItem item, final List<DownloadFile> downloadFiles,
            final DownloadInfo downloadInfo) {
        Uri result;
        // Only video items can go to the protected store; audio or image items with a protected
        // store type are rejected here.
        final int contentClassType = item.getUpnpClassTypes();
        switch (contentClassType) {
        case 4: // Video
            result = registerProtectedVideoItem((ContentVideoItem) item, downloadFiles, downloadInfo);
            break;
        default:
            Log.d(TAG, "Unsupported ContentClassType: " + contentClassType);
            throw new IllegalArgumentException("Unsupported ContentClassType: "
                    + contentClassType);
        }

        return result;
    }

    /**
     * 保護コンテントの登録
     * 
     * @param item コンテントアイテム
     * @param downloadFiles ダウンロードファイル
     * @param downloadInfo 登録時の情報
     * @return 保護コンテントの登録結果のUri
     */
    private Uri registerProtectedVideoItem(final ContentVideoItem item
    		, final List<DownloadFile> downloadFiles, final DownloadInfo downloadInfo) {
        Uri videoMediaUri = null;
        // The protected path registers the main file only; no thumbnail step follows it.
        DownloadFile downloadFile = getMainFile(downloadFiles);

        videoMediaUri = registerProtectedVideoMedia(item, downloadFile, downloadInfo);
        if (videoMediaUri == null) {
            return null;
        }
        return videoMediaUri;
    }

    /**
     * 日付からTimeZoneを除外し{@link Calendar}インスタンスを取得する。
     * @param date 日付
     * @return TimeZoneを除外した日付
     */
    private static Calendar omitTimezone(final Calendar date) {
        // Null passes straight through, so callers need only one null check for a missing date.
        if (date == null) {
            return null;
        }
        // DcDate removes the time zone; the millisecond value of the returned Calendar is what
        // callers store.
        return new DcDate(date).omitTimeZone();
    }

    /**
     * プロテクトビデオメディアへの書き込み
     * 
     * @param item ContentVideoItem
     * @param downloadFile ダウンロードファイル
     * @param downloadInfo 登録情報
     * @return プロテクトエリアに登録された場合のURI
     */
    private Uri registerProtectedVideoMedia(final ContentVideoItem item,
            final DownloadFile downloadFile, final DownloadInfo downloadInfo) {
        // The res entry is chosen by index, as in the cleartext paths; an index out of range
        // throws before any write.
        Res res = item.getAllRes().get(downloadFile.getIndex());

        // ContentValues create
        ContentValues values = new ContentValues();
        // 保護領域アクセス用のPATH
        values.put("_data", getAfsAccessPath(downloadFile.getFilepath()));

        // The real file gets the current time, while _data holds the afs form of the path;
        // date_modified is stored in seconds.
        long dateModified = System.currentTimeMillis();
        File f = new File(downloadFile.getFilepath());
        f.setLastModified(dateModified);
        values.put("date_modified", (dateModified / 1000));
        // Date taken is stored in milliseconds after omitTimezone has dropped the zone.
        Calendar date = omitTimezone(item.getDate());
        if (date != null) {
            values.put("datetaken", date.getTimeInMillis()); // msec
        }
        if (item.getDescription() != null) {
            values.put("description", item.getDescription());
        }
        // The title is written to both _display_name and title.
        values.put("_display_name", item.getTitle());

        Duration duration = res.getDuration();
        if (duration != null) {
            values.put("duration", duration.getTimeMillis());
        }
        if (downloadFile.getMimeType() != null) {
            values.put("mime_type", downloadFile.getMimeType());
        }

        // resolution album artist
        try {
            // Album, artist and resolution share one try block, so if the album lookup throws,
            // artist and resolution are skipped too; album and artist are put even when their
            // values are null.
            values.put("album", item.getValue("upnp:album", 0));
            values.put("artist", item.getValue("upnp:artist", 0));
            String resolution = res.getValue("resolution");
            if (resolution != null) {
                values.put("resolution", resolution);
            }
        } catch (Exception e) {
            // null
        }

        // Size comes from the downloaded size in the download record, not from the file on disk as
        // in the cleartext paths.
        values.put("_size", downloadFile.getDownloadedSize());
        values.put("title", item.getTitle());
        values.put("rating", item.getRating());
        // A negative channel number is left out; 0 and above are stored.
        int num = item.getChannelNr();
        if (num >= 0) {
            values.put("channelNr", num);
        }
        values.put("channelName", item.getChannelName());
        // Scheduled start and end times drop their time zone and are stored in whole seconds, e.g.
        // 1234567890999 ms becomes 1234567890.
        Calendar scheduledDate = omitTimezone(item.getScheduledStartTime());
        if (scheduledDate != null) {
            // 秒に変換して登録
            values.put("scheduledStartTime",
                    (scheduledDate.getTimeInMillis() / 1000));
        }
        scheduledDate = omitTimezone(item.getScheduledEndTime());
        if (scheduledDate != null) {
            values.put("scheduledEndTime",
                    (scheduledDate.getTimeInMillis() / 1000));
        }
        values.put("aribObjectType", item.getAribObjectType());
        values.put("longDescription", item.getAribLongDescription());
        // Each ARIB flag is written as 1 or 0 only when its raw value is present, so an absent
        // flag stays unset rather than 0; a throw in any of these checks skips the flags after it.
        try {
            if (item.getValue("arib:dataProgramInfo", 0) != null) {
                values.put("dataProgramInfo",
                        (item.getAribDataProgramInfo() ? 1 : 0));
            }
            if (item.getValue("arib:dataProgramInfo@sync", 0) != null) {
                values.put("dataProgramInfoSync",
                        (item.getAribDataProgramInfoSync() ? 1 : 0));
            }
            if (item.getValue("arib:captionInfo", 0) != null) {
                values.put("captionInfo", (item.getAribCaptionInfo() ? 1 : 0));
            }
            if (item.getValue("arib:multiESInfo", 0) != null) {
                values.put("multiESInfo", (item.getAribMultiESInfo() ? 1 : 0));
            }
        } catch (Exception e) {
            // null
        }

        // crypto_type is derived from the store type, and this call throws for anything except the
        // two local protected types.
        values.put("crypto_type", getCryptoTypeForPms(downloadInfo.getStoreType()));
        final int chapTimeCount = downloadInfo.getChapTimeCount();
        // A negative chapter count is left out, while the chapter time value is put as given.
        if (chapTimeCount >= 0) {
            values.put("chapTimeCount", chapTimeCount);
        }
        values.put("chapTime", downloadInfo.getChapTime());
        // The plain path is kept in filepath next to the afs form in _data.
        values.put("filepath", downloadFile.getFilepath());
        
        // PN
        FourthField fourthField = res.getProtocolInfo().getFourthField();
        // The PN parameter and the other fourth-field parameters come from the res protocol info;
        // without a fourth field both columns stay unset.
        if (fourthField != null) {
            String pnParam = fourthField.getPnParam();
            if (pnParam != null) {
                values.put("profile_id", pnParam);
            }

            // The other parameters are stored in their string form.
            String otherParam = fourthField.getOtherParams().toString();
            if (otherParam != null) {
                values.put("other_param", otherParam);
            }
        }

        // GENRE & MEMORA_MATCHING_ID
        values.put("genre", item.getGenre(0));
        // copy_count
        if (downloadFile.getCopyCount() >= 0) {
            // Copy counts of 0 and above are stored as they are, and -100 is stored as its own
            // marker; any other negative value leaves the column unset.
            Log.d(TAG, "CopyCount:" + downloadFile.getCopyCount());
            values.put("copy_count", downloadFile.getCopyCount());
        } else if (downloadFile.getCopyCount() == -100) {
            Log.d(TAG, "CopyCount:COPY_FREE");
            values.put("copy_count", -100);
        }
        try {
            // pxn:memoraMatchingID
            String memoraMatchingId = item.getValue("pxn:memoraMatchingID", 0);
            // The matching id is stored only when the item carries it; a failing lookup is
            // swallowed and the column is left out.
            if (memoraMatchingId != null) {
                values.put("memora_matching_id", memoraMatchingId);
            }
        } catch (Exception e) {
            // null
        }

        // The reference id is preferred over the item's own id when filling object_id.
        String objectId = item.getRefId();
        values.put("object_id", (objectId != null) ? objectId : item.getId());
        values.put("udn", item.getUdn());
        values.put("file_id", downloadFile.getFileId());

        // uri
        Uri uri = res.getUri();
        // Keeps the URI from its encoded path onward and drops the scheme and authority; for a res
        // URI with path /content/7 and query t=1, the stored value is /content/7?t=1.
        String tmpUri = uri.toString();
        values.put("uri", tmpUri.substring(tmpUri.indexOf(uri.getEncodedPath()),
                tmpUri.length()));

        values.put("upnp_description", item.getLongDescription());

        // bitrate (Byte=>bit)
        try {
            // Converts bytes to bits by multiplying by Byte.SIZE, which is 8, so a res bitrate of
            // 1500000 is stored as 12000000; a null or non-numeric value throws and the column is
            // left out.
            values.put("bitrate",
                    Integer.parseInt(res.getBitrate()) * Byte.SIZE);
        } catch (Exception e) {
            // 数値でない場合は登録しない
        }

        // aml_ex_val
        values.put("aml_ex_val_0", item.getAmlExVal(AML_EX_VAL_0_INDEX));
        values.put("aml_ex_val_1", item.getAmlExVal(AML_EX_VAL_1_INDEX));
        values.put("aml_ex_val_2", item.getAmlExVal(AML_EX_VAL_2_INDEX));

        Uri baseUri;
        ContentResolver cr = context.getContentResolver();

        // Unlike the cleartext paths, the protected table is chosen by the external storage
        // prefix, so mExStoragePath must be set; any path outside it goes to the internal table.
        if (isInExternalStorage(downloadFile.getFilepath())) {
            baseUri = ProtectedMediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            baseUri = ProtectedMediaStore.Video.Media.INTERNAL_CONTENT_URI;
        }

        // The lookup key is the afs form of the path, the same value written to _data, so a
        // repeated download updates the existing protected row.
        final Cursor cursor = cr.query(baseUri, null, "_data=?",
                new String[] { getAfsAccessPath(downloadFile.getFilepath()) }, null);
        Uri uret = null;
        if ((cursor != null) && cursor.moveToFirst()) {
            // UPDATE
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The existing id is put into the values before the row is updated through its own
            // URI.
            values.put(Video.Media._ID, id);
            uret = ContentUris.withAppendedId(baseUri, id);
            cr.update(uret, values, null, null);
        } else {
            // INSERT
            uret = cr.insert(baseUri, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        return uret;
    }

    /**
     * プロテクトビデオサムネイルへの書き込み(PvpImageConverterImplで変換)
     * 
     * @param mediaId videoに登録した際のid
     * @param item ContentVideoItem
     * @param downloadFile ダウンロードファイル
     */
    private void registerProtectedVideoThumbnail(final long mediaId, final ContentVideoItem item,
            final DownloadFile downloadFile) {
        String absPath = null;
        // The converted image is created in the same directory as the downloaded video.
        String sd = new File(downloadFile.getFilepath()).getParent();
        // transcode
        int currentDownloadPosition = THUMBNAIL_DEFAULT_BYTE_POSITION;
        // Decoding starts at byte 450000 when at least that much has been downloaded, and at byte
        // 0 otherwise; a 300000-byte download decodes from 0 and a 500000-byte one from 450000.
        if (currentDownloadPosition <= downloadFile.getDownloadedSize()) {
            currentDownloadPosition = THUMBNAIL_DEFAULT_BYTE_POSITION;
        } else {
            currentDownloadPosition = 0;
        }
        // The 200 by 113 size passed to the encoder matches the width and height written to the
        // thumbnail row below.
        MediaEncodeParameter encPam = new MediaEncodeParameter(THUMBNAIL_DEFAULT_QUALITY,
                3, 1, 200, 113);
        MediaDecodeParameter decPam = new MediaDecodeParameter(2, currentDownloadPosition);
        String outFilePath;
        try {
            // The output is created as a cleartext image/jpeg file named after the item title; a
            // failure here returns before any conversion or database write.
            outFilePath = mFileUtils.createFile(item,
                    1, sd, item.getTitle(), null,
                    "image/jpeg", null, StoreType.CLEARTEXT);
            // The converter reads the source video through its afs path.
            String inFilePath = getAfsAccessPath(downloadFile.getFilepath());
            Log.d(TAG, "inFile: " + inFilePath);
            Log.d(TAG, "outFile: " + outFilePath);
            try {
                // Any Throwable from the conversion deletes the partial output and returns, so no
                // thumbnail row is written for a failed conversion.
                PvpImageConverterImpl.convert(inFilePath, outFilePath, encPam, decPam);
                absPath = outFilePath;
            } catch (Throwable th) {
                // 変換失敗時は出力ファイルを削除
                new File(outFilePath).delete();
                Log.d(TAG, "convert is failed. ", th);
                return;
            }
        } catch (Exception e) {
            // createFile失敗
            Log.d(TAG, "createFile is failed.", e);
            return;
        }

        // ContentValues create
        ContentValues values = new ContentValues();
        // The row links the converted image to the protected video through mediaId; kind is set to
        // 4.
        values.put("_data", absPath);
        values.put("width", 200);
        values.put("height", 113);
        values.put("kind", 4);
        values.put("video_id", mediaId);

        Uri baseUri;
        ContentResolver cr = context.getContentResolver();

        // The thumbnail table follows the same external storage prefix rule as the protected video
        // row.
        if (isInExternalStorage(downloadFile.getFilepath())) {
            baseUri = ProtectedMediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        } else {
            baseUri = ProtectedMediaStore.Video.Thumbnails.INTERNAL_CONTENT_URI;
        }

        // Matched by the converted file's path, so converting to the same path again updates the
        // existing row.
        final Cursor cursor = cr.query(baseUri, null, "_data=?",
                new String[] { absPath }, null);
        Uri uri = null;
        if ((cursor != null) && cursor.moveToFirst()) {
            // UPDATE
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            values.put(Video.Media._ID, id);
            uri = ContentUris.withAppendedId(baseUri, id);
            cr.update(uri, values, null, null);
        } else {
            // INSERT
            uri = cr.insert(baseUri, values);
        }

        if (cursor != null) {
            cursor.close();
        }

        // Only a failed insert can leave the URI null here; the converted image is then deleted so
        // that no unregistered file is left behind.
        if (uri == null) {
            // 登録失敗時は変換ファイルを削除
            new File(absPath).delete();
            Log.d(TAG, "register protected_video_thumbnail failed.");
        }
    }

    /**
     * VideoItem登録
     * 
     * @param item VideoItem
     * @param downloadFiles ダウンロードファイル郡
     * @return VideoItemが登録されたUri
     */
    private Uri registerVideoItem(final ContentVideoItem item, final List<DownloadFile> downloadFiles) {
        Uri videoMediaUri = null;
        // The main file is registered first because its row id becomes the video id of the
        // thumbnail.
        DownloadFile downloadFile = getMainFile(downloadFiles);

        videoMediaUri = registerVideoMedia(item, downloadFile);
        if (videoMediaUri == null) {
            return null;
        }

        // Album art, file type 2, is preferred over the thumbnail, file type 1, as the image
        // attached to the video.
        downloadFile = getAlbumArtFile(downloadFiles);
        if (downloadFile == null) {
            downloadFile = getThumbnailFile(downloadFiles);
        }
        if (downloadFile != null) {
            Res res = null;
            // Only a thumbnail file has a res entry to read its size from; album art gets a null
            // res and is measured by decoding the image.
            if (downloadFile.getFileType() == 1) {
                res = item.getAllRes().get(downloadFile.getIndex());
            }
            try {
                // The id is the last segment of the returned URI, so a URI ending in /42 gives 42.
                long id = Long.parseLong(videoMediaUri.getLastPathSegment());
                // Any exception while registering the thumbnail, such as a malformed resolution or
                // an image that cannot be decoded, deletes that image file, and the video URI is
                // still returned.
                registerVideoThumbnail(id, downloadFile, res);
            } catch (Exception e) {
                // MediaStoreへの登録失敗の為、サムネイルファイルを破棄
                try {
                    mFileUtils.deleteFile(downloadFile);
                } catch (Exception e2) {
                    Log.d(TAG, "DnFileUtils.deleteFile() is failed.", e2);
                }
            }
        }
        return videoMediaUri;
    }

    /**
     * VideoItemのメディアを保存
     * 
     * @param item VideoItem
     * @param downloadFile ダウンロードファイル
     * @return 登録されたmediaStoreのUri
     */
    private Uri registerVideoMedia(final ContentVideoItem item, final DownloadFile downloadFile) {
        // The res entry is picked by index; the first genre, or <unknown>, fills the category
        // column.
        Res res = item.getAllRes().get(downloadFile.getIndex());

        // ContentValues create
        ContentValues values = new ContentValues();
        // category
        values.put(Video.VideoColumns.CATEGORY, item.getGenre(0) != null ? item.getGenre(0)
                : DEFAULT_VALUE);
        // _data
        values.put(Video.VideoColumns.DATA, downloadFile.getFilepath());

        // The file's modification time is set to now and the same instant is stored in seconds.
        long dateModified = System.currentTimeMillis();
        File f = new File(downloadFile.getFilepath());
        f.setLastModified(dateModified);
        // date_modified
        values.put(Video.VideoColumns.DATE_MODIFIED, (dateModified / 1000));

        // date_taken
        Calendar date = item.getDate();
        if (date != null) {
            // msのまま登録
            values.put(Video.VideoColumns.DATE_TAKEN, date.getTimeInMillis());
        }
        // description
        if (item.getDescription() != null) {
            values.put(Video.VideoColumns.DESCRIPTION, item.getDescription());
        }
        // duration
        Duration duration = res.getDuration();
        if (duration != null) {
            values.put(Video.VideoColumns.DURATION, duration.getTimeMillis());
        }
        // Video rows are always marked as not private.
        values.put(Video.VideoColumns.IS_PRIVATE, 0);
        values.put(Video.VideoColumns.MIME_TYPE, downloadFile.getMimeType());

        // resolution
        try {
            // A missing or failing resolution lookup leaves the resolution column unset.
            String resolution = res.getValue("resolution");
            if (resolution != null) {
                values.put(Video.VideoColumns.RESOLUTION, resolution);
            }
        } catch (Exception e) {
            // null
        }

        // Size is read from the file on disk, as in the audio and image paths.
        values.put(Video.VideoColumns.SIZE, f.length());
        values.put(Video.VideoColumns.TITLE, item.getTitle());

        // insert downloaded file to media store
        ContentResolver cResolver = context.getContentResolver();
        Uri cUri;
        // The table follows the USE_INTERNAL_MS prefix, with the external table as the default.
        if (!isUseInternalMs(downloadFile.getFilepath())) {
            cUri = Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            cUri = Video.Media.INTERNAL_CONTENT_URI;
        }
        // Same update-or-insert by data path, so the same video file keeps a single row.
        final Cursor cursor = cResolver.query(cUri, null, MediaStore.MediaColumns.DATA + "=?",
                new String[] { downloadFile.getFilepath() }, null);
        Uri uri;
        if ((cursor != null) && cursor.moveToFirst()) {
            // UPDATE
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            values.put(Video.Media._ID, id);
            uri = ContentUris.withAppendedId(cUri, id);
            cResolver.update(uri, values, null, null);
        } else {
            // INSERT
            uri = cResolver.insert(cUri, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        return uri;
    }

    /**
     * VideoThumbnailへの保存
     * 
     * @param id bindのidフィールド
     * @param downloadFile ダウンロードファイル
     * @param res res
     */
    private void registerVideoThumbnail(final long id, final DownloadFile downloadFile, final Res res) {
        // Width and height start at -1 and keep that value when a thumbnail's res has no
        // resolution.
        Log.d(TAG, "registerVideoThumbnail is called.");
        // ContentValues create
        ContentValues values = new ContentValues();
        // _data
        values.put(MediaStore.MediaColumns.DATA, downloadFile.getFilepath());
        long height = -1;
        long width = -1;
        // width,height取得
        if (res != null) {
            // ThumbnailFileの場合
            String resolution = null;
            try {
                resolution = res.getValue("resolution");
            } catch (Exception e) {
                // null
            }
            // The resolution is split on x and each side is parsed; a value without x, or with
            // non-numeric parts, throws to registerVideoItem, which then deletes the image file.
            if (resolution != null) {
                // e.g. "96x96"
                String[] wh = resolution.split("x");
                width = Long.parseLong(wh[0]);
                height = Long.parseLong(wh[1]);
            }
        } else {
            // AlbumArtの場合
            final Bitmap bitmap = BitmapFactory.decodeFile(downloadFile.getFilepath());
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        values.put(Video.Thumbnails.WIDTH, width);
        values.put(Video.Thumbnails.HEIGHT, height);
        // video_id links the thumbnail to the video row whose id the caller parsed from its URI.
        values.put(Video.Thumbnails.VIDEO_ID, id);

        // insert downloaded file to media store
        ContentResolver cResolver = context.getContentResolver();
        Uri cUri;
        // The thumbnail table follows the same USE_INTERNAL_MS rule as the video row.
        if (!isUseInternalMs(downloadFile.getFilepath())) {
            cUri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
        } else {
            cUri = Video.Thumbnails.INTERNAL_CONTENT_URI;
        }
        // Existing thumbnail rows are matched by the image path, so registering the same image
        // again updates its row.
        final Cursor cursor = cResolver.query(cUri, null, MediaStore.MediaColumns.DATA + "=?",
                new String[] { downloadFile.getFilepath() }, null);
        Uri uri = null;
        if ((cursor != null) && cursor.moveToFirst()) {
            // UPDATE
            long id_temp = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            values.put(Video.Media._ID, id_temp);
            uri = ContentUris.withAppendedId(cUri, id_temp);
            cResolver.update(uri, values, null, null);
        } else {
            // INSERT
            uri = cResolver.insert(cUri, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        // A null URI is not reported to the caller, so the image file is kept even when the insert
        // failed.
        if (uri != null) {
            Log.d(TAG, "registered video_thumbnail: " + uri);
        }
    }

    /**
     * 外部Storageかのチェック
     *
     * @param path  ファイルパス
     * @return  外部Storageの場合はtrue、内部Storageの場合はfalse
     */
    private boolean isInExternalStorage(final String path) {
        // Plain string prefix test on the path; it throws NullPointerException while no external
        // storage path has been set.
        return path.startsWith(mExStoragePath);
    }
    
    /**
     * USE_INTERNAL_MSのチェック
     *
     * @param path  ファイルパス
     * @return  USE_INTERNAL_MSのパス配下の場合はtrue
     */
    private boolean isUseInternalMs(final String path) {
    	// A null prefix gives false for every path, so the external MediaStore tables are the
    	// default.
    	return ((mUseInternalMsPath != null) && path.startsWith(mUseInternalMsPath));
    }
}
