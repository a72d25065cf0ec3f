package jp.co.prirolix.media.pms.api;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import jp.co.prirolix.util.Log;

/**
 * an interface to the protected media store.
 *
 * @see android.provider.MediaStore
 *
 */
public class ProtectedMediaStore {
    /**
     * The authority used to identify the media provider
     */
    public static final String AUTHORITY = "jp.co.prirolix.media.pms.s0005.protectedmediaprovider";

    // content://jp.co.prirolix.media.pms.s0005.protectedmediaprovider/
    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    /**
     * Log tag for the thumbnail decoding failures logged in Thumbnails.getThumbnail.
     */
    private static final String TAG = "ProtectedMediaStore";

    /**
     * Pms内部でのみ使用するパラメータです。
     *
     */
    public static final class QueryOptionParameter {
        /**
         * 重複排他のカラムを指定する為のキーです。
         *
         */
        public static final String KEY_DISTINCT = "distinct";

        /**
         * Limitを指定する為のキーです。
         *
         */
        public static final String KEY_LIMIT = "limit";
    }

    // Cannot be instantiated
    private ProtectedMediaStore() {
    }

    /**
     * Container for ProtectedMediaStore video
     */
    public static final class Video {
        /**
         * Video only groups column names, URIs and static helpers, so it is never instantiated.
         */
        private Video() {
        }

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = VideoColumns.DISPLAY_NAME;

        /**
         * Perform a simple query.
         *
         * @param cr {@link android.content.ContentResolver} instance to be used
         * @param uri The URI to query, e.g. {@link Media#INTERNAL_CONTENT_URI} or
         *            {@link Media#EXTERNAL_CONTENT_URI}.
         * @param projection The columns to return
         * @return A Cursor over all elements requested in projection, sorted by display name.
         *
         * @see android.content.ContentResolver#query(android.net.Uri, String[], String, String[], String)
         */
        public static final Cursor query(ContentResolver cr, Uri uri, String[] projection) {
            // A null resolver fails here with IllegalArgumentException rather than a
            // NullPointerException inside the query. Neither uri nor projection is checked.
            if (cr == null) {
                throw new IllegalArgumentException("cr == null");
            }

            // DISPLAY_NAME is the MediaStore "_display_name" column, the same as
            // Video.DEFAULT_SORT_ORDER. Media.DEFAULT_SORT_ORDER is "title", so the two defaults
            // sort differently. With null selection and arguments, every row the provider returns
            // for uri is included.
            return cr.query(uri, projection, null, null, VideoColumns.DISPLAY_NAME);
        }

        /**
         * Base column definitions for ProtectedMediaStore.Video
         */
        public interface MediaColumns extends MediaStore.MediaColumns {
            /**
             * フォルダー直下からのパスです。
             *
             * <p>
             * データベースカラム名:filepath
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String FILEPATH = "filepath";

            /**
             * グローバルに一意なコンテンツ識別ID。<br>
             * OS内でコンテンツを識別する場合はこのIDを使用すること。
             *
             * <p>
             * データベースカラム名:file_id
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String FILE_ID = "file_id";

            /**
             * UPnPのオブジェクトID<br>
             * UpnpServerへのブックマーク送信時のキーとして使用する。
             *
             * <p>
             * データベースカラム名:object_id
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String OBJECT_ID = "object_id";

            /**
             * AML情報（DM-NET以外）
             *
             * <p>
             * データベースカラム名:aml_ex_val_0
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String AML_EX_VAL_0 = "aml_ex_val_0";
            /**
             * AML情報（DM-NET以外）
             *
             * <p>
             * データベースカラム名:aml_ex_val_1
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String AML_EX_VAL_1 = "aml_ex_val_1";
            /**
             * AML情報（DM-NET以外）
             *
             * <p>
             * データベースカラム名:aml_ex_val_2
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String AML_EX_VAL_2 = "aml_ex_val_2";

            /**
             * コンテンツのロックフラグ
             *
             * <p>
             * データベースカラム名:lock
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:yes
             * </p>
             *
             * <ul>
             * <li>0(false): unlock</li>
             * <li>1(true): lock</li>
             * </ul>
             */
            public static final String LOCK = "lock";

            /**
             * コンテンツがサムネイルからサーバーに再生されたかどうかを判定するフラグ
             *
             * <p>
             * データベースカラム名:played
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:yes
             * </p>
             *
             * <ul>
             * <li>0(false): not played</li>
             * <li>1(true): played</li>
             * </ul>
             */
            public static final String PLAYED = "played";

            /**
             * 暗号化タイプカラムです。
             *
             * <p>
             * データベースカラム名:crypto_type
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:no
             * </p>
             *
             * <ul>
             * <li>2(CRYPTO_TYPE_LOCAL_NOCIPHER): 本体保存非暗号化コンテンツ</li>
             * <li>1(CRYPTO_TYPE_LOCAL_ENCRYPT): 本体保存暗号化コンテンツ</li>
             * </ul>
             */
            public static final String CRYPTO_TYPE = "crypto_type";

            /**
             * 本体保存暗号化コンテンツに設定する暗号化タイプです。
             */
            public final static int CRYPTO_TYPE_LOCAL_ENCRYPT = 1;
            /**
             * 本体保存非暗号化コンテンツに設定する暗号化タイプです。
             */
            public final static int CRYPTO_TYPE_LOCAL_NOCIPHER = 2;

            /**
             * CPTからUPnP RendaringControlでSetAVTransportURIする際に使用するインスタンスID。
             *
             * <p>
             * データベースカラム名:udn
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String UDN = "udn";

            /**
             * mediaprovider等、Pmsが関係しない所から登録された際のパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:uri
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String URI = "uri";

            /**
             * 他の端末のプロファイルIDを保存するカラム
             *
             * <p>
             * データベースカラム名:profile_id
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String PROFILE_ID = "profile_id";

            /**
             * 他の端末のコンテンツIDを保存するカラム
             *
             * <p>
             * データベースカラム名:other_param
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String OTHER_PARAM = "other_param";

            /**
             * 本文再生・編集による更新処理時に、本文ファイル情報から取得したデータです。
             *
             * <p>
             * データベースカラム名:first_view_date
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String FIRST_VIEW_DATE = "first_view_date";

            /**
             * 本文再生・編集による更新処理時に、本文ファイル情報から取得したデータです。
             *
             * <p>
             * データベースカラム名:recent_view_date
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String RECENT_VIEW_DATE = "recent_view_date";
        }

        /**
         * Contains meta data for all available video.
         */
        public interface VideoColumns extends MediaColumns {
            /**
             * 品番のパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:resolution
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String RESOLUTION = "resolution";

            /**
             * コンテンツ非暗号化された時間。本カラムが無い場合は、このコンテンツはCOPY_FREE という仕様です。
             *
             * <p>
             * データベースカラム名:datetaken
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String DATE_TAKEN = "datetaken";

            /**
             * Lengh of video in milliseconds
             *
             * <p>
             * データベースカラム名:duration
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String DURATION = "duration";

            /**
             * Nominal bitrate of the video.
             *
             * <p>
             * データベースカラム名:bitrate
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String BITRATE = "bitrate";

            /**
             * Longer description of the video
             *
             * <p>
             * データベースカラム名:description
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String DESCRIPTION = "description";

            /**
             * 放送局名のパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:channelName
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String CHANNEL_NAME = "channelName";

            /**
             * Number of occurence counter
             *
             * <p>
             * データベースカラム名:rating
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String RATING = "rating";

            /**
             * rating_nr値のパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:ratingNr
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String RATING_NR = "ratingNr";

            /**
             * 視聴動画のジャンルのパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:genre
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String GENRE = "genre";

            /**
             * 視聴コンテンツのスケジュール開始時間のパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:scheduledStartTime
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String SCHEDULED_START_TIME = "scheduledStartTime";

            /**
             * 視聴コンテンツのスケジュール終了時間のパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:scheduledEndTime
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String SCHEDULED_END_TIME = "scheduledEndTime";

            /**
             * コンテンツのパフォーマンスのパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:artist
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String ARTIST = "artist";

            /**
             * 関連するアルバムのパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:album
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String ALBUM = "album";

            /**
             * 番組表情報のパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:dataProgramInfo
             * </p>
             * <p>
             * type:BLOB
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String DATA_PROGRAM_INFO = "dataProgramInfo";

            /**
             * 番組表情報を見て変化したかをどうか判断するカラムです。
             *
             * <p>
             * データベースカラム名:dataProgramInfoSync
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String DATA_PROGRAM_INFO_SYNC = "dataProgramInfoSync";

            /**
             * TSキャプチャーで撮られた画像保存パスを持つカラムです。
             *
             * <p>
             * データベースカラム名:captionInfo
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String CAPTION_INFO = "captionInfo";

            /**
             * オーサリング制御情報(MTP対応)
             *
             * <p>
             * データベースカラム名:chapTimeCount
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String CHAPTIME_COUNT = "chapTimeCount";

            /**
             * オーサリング制御情報(MTP対応)
             *
             * <p>
             * データベースカラム名:chapTime
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String CHAPTIME = "chapTime";

            /**
             * MTPオブジェクトタイプ(ARIB or MP4)
             *
             * <p>
             * データベースカラム名:aribObjectType
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String ARIB_OBJECT_TYPE = "aribObjectType";

            /**
             * MTP対応
             *
             * <p>
             * データベースカラム名:multiESInfo
             * </p>
             * <p>
             * type:BLOB
             * </p>
             * <p>
             * can be null:no
             * </p>
             */
            public static final String MULTI_ES_INFO = "multiESInfo";

            /**
             * コンテンツ非暗号化された時にセットする値です。本カラムが無い場合は、このコンテンツはCOPY_FREE という仕様です。
             */
            public static final int COPY_COUNT_COPY_FREE = -100;

            /**
             * コンテンツのコピー回数
             *
             * <p>
             * データベースカラム名:copy_count
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:yes
             * </p>
             *
             * <ul>
             * <li>0: copy禁止</li>
             * <li>1~: コピー可能回数(int型最大値の指定可)</li>
             * </ul>
             */
            public static final String COPY_COUNT = "copy_count";

            /**
             * 放送チャンネルカラムです。（家内機のみ）
             *
             * <p>
             * データベースカラム名:channelNr
             * </p>
             * <p>
             * type:INTEGER
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String CHANNEL_NR = "channelNr";

            /**
             * コンテンツの元ファイルの紐付けを行う為のキーです。<br>
             * このキーを使い元ファイルと一部ファイル群を紐付けします。
             *
             * <p>
             * データベースカラム名:memora_matching_id
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String MEMORA_MATCHING_ID = "memora_matching_id";

            /**
             * UPnP の description値のパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:upnp_description
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String UPNP_LONG_DESCRIPTION = "upnp_description";

            /**
             * 長文説明情報のパスを持つカラムです。
             *
             * <p>
             * データベースカラム名:longDescription
             * </p>
             * <p>
             * type:TEXT
             * </p>
             * <p>
             * can be null:yes
             * </p>
             */
            public static final String LONG_DESCRIPTION = "longDescription";

            /**
             * ブックマーク情報のカラムです。
             *
             * <p>
             * データベースカラム名:bookmark
             * </p>
             */
            public static final String BOOKMARK = "bookmark";
        }

        /**
         * The video media table.
         */
        public static final class Media implements VideoColumns {

            /**
             * Media only holds constants and getContentUri, so it is never instantiated.
             */
            private Media() {
            }

            /**
             * The MIME type for this table.
             */
            public static final String CONTENT_TYPE = "vnd.jp.co.alpha.cursor.dir/video";

            /**
             * The default sort order for this table.
             */
            public static final String DEFAULT_SORT_ORDER = "title";

            /**
             * The content:// style URI for this table on the internal volume.
             */
            public static final Uri INTERNAL_CONTENT_URI = getContentUri("internal");

            /**
             * The content:// style URI for this table on the external volume.
             */
            public static final Uri EXTERNAL_CONTENT_URI = getContentUri("external");

            /**
             * Get the content:// style URI for the video media table on the
             * given volume.
             *
             * @param volumeName the name of the volume to get the URI for; must not be null
             * @return the URI to the video media table on the given volume
             */
            public static Uri getContentUri(String volumeName) {
                // Null is rejected because string concatenation would otherwise turn it into a
                // literal "null" path segment.
                if (volumeName == null) {
                    throw new IllegalArgumentException();
                }

                return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/video/media");
            }
        }

        /**
         * The video thumbnails table.
         */
        public static class Thumbnails implements BaseColumns {
            /**
             * Thumbnails only holds constants and static helpers, so it is never instantiated.
             */
            private Thumbnails() {
            }

            /**
             * The default sort order for this table
             */
            public static final String DEFAULT_SORT_ORDER = "video_id ASC";

            /**
             * Column holding the file path that getThumbnail passes to BitmapFactory.decodeFile.
             * It has the same name as the MediaStore "_data" column.
             */
            public static final String DATA = "_data";

            public static final String WIDTH = "width";

            public static final String HEIGHT = "height";

            /**
             * The content:// style URI for this table on the internal volume.
             */
            public static final Uri INTERNAL_CONTENT_URI = getContentUri("internal");

            /**
             * The content:// style URI for this table on the external volume.
             */
            public static final Uri EXTERNAL_CONTENT_URI = getContentUri("external");

            /**
             * Get the content:// style URI for the video thumbnails table on the
             * given volume.
             *
             * @param volumeName the name of the volume to get the URI for
             * @return the URI to the video thumbnails table on the given volume
             */
            public static Uri getContentUri(String volumeName) {
                return Uri.parse(CONTENT_AUTHORITY_SLASH + volumeName + "/video/thumbnails");
            }

            /**
             * Get the content:// style URI for the video thumbnails table on the
             * given storage.
             *
             * @param volumeName the name of the storage to get the URI for
             * @return the URI to the video thumbnails table on the given storage
             */
            public static Uri getStorageContentUri(String volumeName) {
                return Uri
                        .parse(CONTENT_AUTHORITY_SLASH + "storage/" + volumeName + "/video/thumbnails");
            }

            /**
             * The column holding the thumbnail kind.
             */
            public static final String KIND = "kind";

            /**
             * Thumbnail kind: mini.
             */
            public static final int MINI_KIND = 1;

            /**
             * Thumbnail kind: full screen.
             */
            public static final int FULL_SCREEN_KIND = 2;

            /**
             * Thumbnail kind: micro.
             */
            public static final int MICRO_KIND = 3;

            /**
             * Thumbnail kind: other.
             */
            public static final int OTHER_KIND = 4;

            /**
             * Holds the video ID that getThumbnail matches against origId. DEFAULT_SORT_ORDER also
             * sorts on this column.
             */
            public static final String VIDEO_ID = "video_id";

            /**
             * Not supported; always throws {@link UnsupportedOperationException}.
             *
             * @param cr ContentResolver
             * @param origId original video id
             *
             */
            public static void cancelThumbnailRequest(ContentResolver cr, long origId) {
                // Throws on every call, whatever the arguments, so callers cannot cancel a
                // thumbnail request.
                throw new UnsupportedOperationException("cancelThumbnailRequest() is not supported.");
            }

            /**
             * Decodes the stored thumbnail of the specified video from the internal volume.
             *
             * @param cr ContentResolver, must not be null
             * @param origId original video ID
             * @param kind the thumbnail kind
             * @param options decoding options passed to {@link BitmapFactory#decodeFile}, may be null
             * @return A bitmap object, which may be null if it is not found or an error occurred.
             *
             */
            public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind,
                    BitmapFactory.Options options) {
                // Only the resolver is checked. Any origId or kind is accepted, and a pair with no
                // matching row just yields null.
                if (cr == null) {
                    throw new IllegalArgumentException();
                }

                // Stays null unless a row is found and decoding succeeds. Both selection terms are
                // numbers, so no selection arguments are used. For example, origId 42 with
                // MINI_KIND gives "video_id=42 AND kind=1".
                Bitmap bitmap = null;
                // "video_id=%d AND kind=%d"
                String selection = VIDEO_ID + "=" + origId + " AND " + KIND + "=" + kind;
                // Only the file path is fetched, and the bitmap is decoded from that file.
                String columns[] = new String[] {
                    DATA
                };
                // Only the internal volume is searched. No sort order is given, so if several rows
                // match, the provider decides which one comes first.
                Cursor c = cr.query(INTERNAL_CONTENT_URI, columns, selection, null, null);

                if (c != null) {
                    try {
                        // Only the first matching row is used.
                        if (c.moveToFirst()) {
                            String filepath = c.getString(c.getColumnIndex(columns[0]));
                            bitmap = BitmapFactory.decodeFile(filepath, options);
                        }
                    } catch (Throwable t) {
                        Log.v(TAG, "decodeFile() is failed.", t);
                    } finally {
                        // The cursor is closed on every path once it has been obtained.
                        c.close();
                    }
                }

                // Null when the provider returned no cursor, no row matched, or decoding failed or
                // threw.
                return bitmap;
            }
        }
    }
}
