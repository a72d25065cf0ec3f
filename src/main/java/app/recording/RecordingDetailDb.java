/*
 * Keeps the recording reservation table behind TIMER_URI in step with each device, identified by
 * uuid, and reads its rows back as RecordingItem objects. The insert methods first delete every
 * row of the given uuid and then bulk insert the new set, storing the id as uuid plus the
 * reservation id; readRecording strips the uuid again when reading. Title, type, uri, channel,
 * start time, duration, repetition, recording status, overlap status and quality travel in
 * MediaInfo2 fields, while the remaining columns map onto RecordingItem setters. Flags are stored
 * as the strings "true" and "false", which the omakase queries match on. updateDeviceTypes
 * rewrites device type and id of older rows in one provider batch.
 */
package app.recording;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.tvsideview.common.recording.db.RecDataContentProvider;
import com.draratro.tvsideview.common.scalar.MediaInfo2;
import com.draratro.tvsideview.common.util.StringUtil;

import app.genre.GuideCache;
import app.tv.command.RecordScheduleListResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordingDetailDb {

    public static final String TABLE_NAME = "e";

    /**
     * データベースのカラム名.
     */
    public static final String COL_ID = "id";
    public static final String COL_TITLE = "title";
    public static final String COL_ORIGINAL_TITLE = "originaltitle";
    public static final String COL_TYPE = "type";
    public static final String COL_URI = "uri";
    public static final String COL_CHANNEL_NAME = "channelname";
    public static final String COL_START_TIME = "starttime";
    public static final String COL_DURATION = "duration";
    public static final String COL_REPETATION = "repetation";
    public static final String COL_RECORDING_STATUS = "recordingstatus";
    public static final String COL_OVERLAP_STATUS = "overlapstatus";
    public static final String COL_QUALITY = "quality";
    public static final String COL_UUID = "uuid";
    public static final String COL_DEVICE_TYPE = "devicetype";
    public static final String COL_DVR_ID = "dvrid";                   // 機器のシリアル番号
    public static final String COL_ITEM_ID = "itemid";                 // DMSのコンテンツID
    public static final String COL_EVENT_ID = "eventid";               // 番組ID
    public static final String COL_CATEGORY = "category";              // カテゴリ
    public static final String COL_SERVICE_ID = "serviceid";           // サービスID
    public static final String COL_DESTINATION = "destination";        // 録画先
    public static final String COL_PORTABLE_TARGET = "portabletarget"; // ポータブル録画モード
    public static final String COL_PORTABLE_TRANSFER = "portablettransfer"; // ポータブル転送モード
    public static final String COL_OVERWRITE = "overwrite";            // 上書き
    public static final String COL_AUTO_REMOVE = "autoremove";         // 視聴済み番組を削除ON/OFF
    public static final String COL_MARKING_ID = "markingid";            // マーキングID
    public static final String COL_OMAKASE = "omakase";                // おまかせ録画フラグ
    public static final String COL_UNDELETABLE = "undeletable";        // 削除不可フラグ

    public final Context context;

    public static final Uri CONTENT_URI = RecDataContentProvider.TIMER_URI;
    /**
     * readRecording looks up all of these columns by name, so queries whose cursor is read by it
     * must project every one of them.
     */
    public static final String[] PROJECTION = new String[]{COL_ID,COL_TITLE, COL_ORIGINAL_TITLE, COL_TYPE, COL_URI, COL_CHANNEL_NAME, COL_START_TIME, COL_DURATION, COL_REPETATION, COL_RECORDING_STATUS, COL_OVERLAP_STATUS, COL_QUALITY, COL_UUID, COL_DEVICE_TYPE, COL_DVR_ID, COL_ITEM_ID, COL_EVENT_ID, COL_CATEGORY, COL_SERVICE_ID, COL_DESTINATION, COL_PORTABLE_TARGET, COL_PORTABLE_TRANSFER, COL_OVERWRITE, COL_AUTO_REMOVE, COL_MARKING_ID, COL_OMAKASE, COL_UNDELETABLE};
    public static final String SELECT_BY_ID = COL_ID + "=?";
    /**
     * Earliest start time first; queryRecordings uses this for every list it returns.
     */
    public static final String ORDER_BY_START_TIME = COL_START_TIME + " " + "ASC";

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト.
     */
    public RecordingDetailDb(Context context) {
        this.context = context;
    }

    /**
     * 全データを削除する.
     */
    public void deleteAll() {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(CONTENT_URI, null, null);
    }
    /**
     * UUIDをもとにデータを削除する
     *
     * @param uuid UUID.
     */
    public void deleteByUuid(String uuid) {
        ContentResolver contentResolver = context.getContentResolver();
        // Used by both insert methods before writing, so a refresh for one device never touches
        // rows of another uuid.
        contentResolver.delete(CONTENT_URI, COL_UUID + " = ?", new String[]{uuid});
    }

    /**
     * ContentProviderのクエリー結果を取得する。
     *
     * @param c cursor.
     * @param type タイトルのカラムの名前
     * @return 取得したクエリー結果から取得したRecordingItem.
     */
    public final RecordingItem readRecording(Cursor c, String type) {
        // type names the column used as title: COL_ORIGINAL_TITLE gives the text as received,
        // COL_TITLE the display-converted text written by the insert methods; an empty value in
        // that column falls back to the untitled string resource.
        String title = c.getString(c.getColumnIndex(type));
        String id = (c.getString(c.getColumnIndex(COL_ID)));
        int deviceType = c.getInt(c.getColumnIndex(COL_DEVICE_TYPE));
        // String.replaceAll reads the uuid as a regular expression and removes every match, e.g.
        // stored id "U142" with uuid "U1" becomes "42", the reservation id as the device sent it.
        id = id.replaceAll(c.getString(c.getColumnIndex(COL_UUID)), "");
        // The MediaInfo2 fields act as slots here: description holds the type, category the uri,
        // subtitle the channel, url the start time, rating the duration, genre the repetition,
        // thumbnail the recording status, iconUrl the overlap status and tag the quality.
        RecordingItem obj = new RecordingItem(
                new MediaInfo2.Builder()
                        .setName(id) // 番組予約ID
                        .setAuthor(TextUtils.isEmpty(title) ? context.getString(CommonStringIds.GenreStringIds.untitled) : title)
                        .setDescription(c.getString(c.getColumnIndex(COL_TYPE)))
                        .setCategory(c.getString(c.getColumnIndex(COL_URI)))
                        .setSubtitle(c.getString(c.getColumnIndex(COL_CHANNEL_NAME)))
                        .setUrl(c.getString(c.getColumnIndex(COL_START_TIME)))
                        .setRating(c.getInt(c.getColumnIndex(COL_DURATION)))
                        .setGenre(c.getString(c.getColumnIndex(COL_REPETATION)))
                        .setThumbnail(c.getString(c.getColumnIndex(COL_RECORDING_STATUS)))
                        .setIconUrl(c.getString(c.getColumnIndex(COL_OVERLAP_STATUS)))
                        .setTag(c.getString(c.getColumnIndex(COL_QUALITY))).build());

        obj.setUuid(c.getString(c.getColumnIndex(COL_UUID)));
        obj.setDeviceType(deviceType);
        obj.setDvrId(c.getString(c.getColumnIndex(COL_DVR_ID)));
        obj.setItemId(c.getString(c.getColumnIndex(COL_ITEM_ID)));
        obj.setEventId(c.getString(c.getColumnIndex(COL_EVENT_ID)));
        obj.setCategory(c.getInt(c.getColumnIndex(COL_CATEGORY)));
        obj.setServiceId(c.getInt(c.getColumnIndex(COL_SERVICE_ID)));
        obj.setDestination(c.getString(c.getColumnIndex(COL_DESTINATION)));
        obj.setPortableTarget(c.getString(c.getColumnIndex(COL_PORTABLE_TARGET)));
        obj.setPortableTransfer(c.getString(c.getColumnIndex(COL_PORTABLE_TRANSFER)));
        obj.setOverwrite(c.getString(c.getColumnIndex(COL_OVERWRITE)));
        obj.setAutoRemove(c.getString(c.getColumnIndex(COL_AUTO_REMOVE)));
        obj.setMarkingId(c.getString(c.getColumnIndex(COL_MARKING_ID)));
        // Boolean.valueOf(String) is true only for the text "true" ignoring case; null or any
        // other text gives false, so rows without these columns read as not omakase and deletable.
        obj.setOmakase(Boolean.valueOf(c.getString(c.getColumnIndex(COL_OMAKASE))));
        obj.setUndeletable(Boolean.valueOf(c.getString(c.getColumnIndex(COL_UNDELETABLE))));

        return obj;
    }

    /**
     * Cursor をもとに RecordingItem を返す.
     *
     * @param c cursor.
     * @return a RecordingItem object
     */
    public final RecordingItem readRecordingByOriginalTitle(Cursor c) {
        // Used by findByUuidAndId, so a single lookup shows the title as received rather than the
        // converted one.
        return readRecording(c, COL_ORIGINAL_TITLE);
    }

    /**
     * Cursor をもとに RecordingItem を返す.
     *
     * @param c cursor.
     * @return a RecordingItem object
     */
    public final RecordingItem readRecordingByTitle(Cursor c) {
        // Used by queryRecordings, so every list shows the display-converted title.
        return readRecording(c, COL_TITLE);
    }

    /**
     * idに対応する番組を削除する.
     *
     * @param uuid uuid.
     * @param id   番組ID.
     */
    public void deleteByIdAndUuid(String uuid, String id) {
        // The first delete matches on id alone, so it removes rows with that id under any uuid; id
        // must be the stored form, uuid plus reservation id.
        ContentResolver cr = context.getContentResolver();
        // idが一致する番組を削除
        cr.delete(CONTENT_URI, COL_ID + "=?", new String[]{id});
        // uuidとidとで対応する番組を削除
        cr.delete(CONTENT_URI, COL_UUID + " = ?" + " AND " + COL_ID + "=?", new String[]{uuid, id});
    }

    /**
     * おまかせ録画番組のみ取得する.
     *
     * @return 番組データ.
     */
    public ArrayList<RecordingItem> getOmakaseRecordings() {
        // Matches the text "true" written by String.valueOf in insertRecordings.
        return queryRecordings(COL_OMAKASE + " = ?", new String[]{String.valueOf(true)});
    }

    /**
     * uuidとidに対応する番組を取得する.
     *
     * @param uuid uuid
     * @param id id
     * @return 番組データ.
     */
    public RecordingItem findByUuidAndId(String uuid, String id) {

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                CONTENT_URI,
                PROJECTION,
                COL_UUID + " = ? AND " + COL_ID + " = ?",
                new String[]{uuid, id},
                null);

        RecordingItem recordingItem = null;

        // Only the first match is read; with no match the result is null.
        if (cursor.moveToNext()) {
            recordingItem = readRecordingByOriginalTitle(cursor);
        }

        cursor.close();
        return recordingItem;
    }

    /**
     * Shared by every list query: where and whereArgs go straight to the provider, and null for
     * both returns every row.
     */
    public final ArrayList<RecordingItem> queryRecordings(String where, String[] whereArgs) {
        ContentResolver contentResolver = context.getContentResolver();

        ArrayList<RecordingItem> list = new ArrayList<>();

        // 番組をstarttimeの古い順に並べて取得する.
        Cursor cursor = contentResolver.query(CONTENT_URI, PROJECTION, where, whereArgs, ORDER_BY_START_TIME);
        cursor.getCount();
        while (cursor.moveToNext()) {
            list.add(readRecordingByTitle(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 全データを取得する.
     *
     * @return データ
     */
    public ArrayList<RecordingItem> getAll() {
        return queryRecordings(null, null);
    }

    /**
     * おまかせ録画番組以外の番組を取得する
     *
     * @return 番組データ.
     */
    public ArrayList<RecordingItem> getNonOmakaseRecordings() {
        // Rows written by insertFromItems always have omakase "false", so they are all returned
        // here.
        return queryRecordings(COL_OMAKASE + " = ?", new String[]{String.valueOf(false)});
    }

    /**
     * UUIDに対応するおまかせ録画番組以外の番組を取得する
     *
     * @param uuid uuid
     * @return 番組データ.
     */
    public ArrayList<RecordingItem> getNonOmakaseRecordingsByUuid(String uuid) {
        // Same filter as getNonOmakaseRecordings, limited to one device.
        return queryRecordings(COL_OMAKASE + " = ? AND " + COL_UUID + " = ?", new String[]{String.valueOf(false), uuid});
    }

    /**
     * DeviceTypeの更新
     */
    public void updateDeviceTypes(List<String> uuidList) {
        // Builds one batch for all uuids: for each uuid, an update moving device type 1 to 2, then
        // an id update for each type-1 row whose id contains its dvr id.
        ContentResolver contentResolver = context.getContentResolver();

        // idの修正
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (String uuid : uuidList) {
            // devicetypeを1から2に変更
            operations.add(ContentProviderOperation.newUpdate(CONTENT_URI)
                    .withSelection(COL_UUID + " = ? AND " + COL_DEVICE_TYPE + " = ?", new String[]{uuid, String.valueOf(1)})
                    .withValue(COL_DEVICE_TYPE, 2)
                    .build());

            // The batch has not been applied yet, so this query still finds the rows with device
            // type 1 that the first operation will change.
            Cursor cursor = contentResolver.query(CONTENT_URI, PROJECTION, COL_UUID + " = ?" + " AND " + COL_DEVICE_TYPE + " = ?", new String[]{uuid, String.valueOf(1)}, ORDER_BY_START_TIME);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(COL_ID));
                String dvrId = cursor.getString(cursor.getColumnIndex(COL_DVR_ID));

                // Rows missing either value cannot be rewritten and keep their id.
                if (id == null || dvrId == null) {
                    continue;
                }

                // Every occurrence of the dvr id is removed, e.g. id "SER9-42" with dvr id "SER9"
                // gives "-42", and the row is then rewritten as uuid plus that, "U1-42" for uuid
                // "U1".
                String fixed = id.replaceAll(dvrId, "");

                // An id that does not contain the dvr id is left unchanged and gets no operation.
                if (!id.equals(fixed)) {
                    operations.add(ContentProviderOperation.newUpdate(CONTENT_URI)
                            .withSelection(COL_UUID + " = ?" + " AND " + COL_ID + " = ?", new String[]{uuid, id})
                            .withValue(COL_ID, uuid + fixed)
                            .build());
                }
            }
            cursor.close();
        }

        // applyBatch runs only when there is at least one operation; a RemoteException or
        // OperationApplicationException is caught and the method returns normally.
        if (operations.size() > 0) {
            try {
                contentResolver.applyBatch("com.draratro.tvsideview.recording.db", operations);
            } catch (RemoteException | OperationApplicationException e) {
            }
        }
    }

    /**
     * 番組予約テーブルへ登録する
     *
     * @param uuid  uuid
     * @param items dvr予約一覧データ
     */
    public void insertFromItems(String uuid, List<MediaInfo2> items) {
        items.size();

        // Clearing the uuid first makes the table hold exactly the rows built from items for that
        // device; an empty list leaves it with none.
        deleteByUuid(uuid); // もともとの同じuuidのデータを削除

        ContentResolver contentResolver = context.getContentResolver();
        List<ContentValues> valueList = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {

            ContentValues values = new ContentValues();

            // Stored id is uuid plus item name, e.g. "U1" and "42" give "U142", which
            // readRecording turns back into "42".
            values.put(COL_ID, uuid + items.get(i).name);
            // The display-converted title and the title as received are both stored, so readers
            // can choose either column.
            String title = StringUtil.toJapaneseDisplayText(items.get(i).author);
            values.put(COL_TITLE, title);
            values.put(COL_ORIGINAL_TITLE, items.get(i).author);
            values.put(COL_TYPE, items.get(i).description);
            values.put(COL_URI, items.get(i).category);
            values.put(COL_CHANNEL_NAME, items.get(i).subtitle);
            values.put(COL_START_TIME, items.get(i).url);
            values.put(COL_DURATION, items.get(i).rating);
            values.put(COL_REPETATION, items.get(i).genre);
            values.put(COL_RECORDING_STATUS, items.get(i).thumbnail);
            values.put(COL_OVERLAP_STATUS, items.get(i).iconUrl);
            values.put(COL_QUALITY, items.get(i).tag);
            // The event id column is written only when summary has text, so empty summaries leave
            // it unset in the new row.
            if (!TextUtils.isEmpty(items.get(i).summary)) {
                values.put(COL_EVENT_ID, items.get(i).summary);
            }
            values.put(COL_UUID, uuid);
            // Items written here are always stored as not omakase and deletable, so
            // getNonOmakaseRecordings includes them.
            values.put(COL_OMAKASE, String.valueOf(false));
            values.put(COL_UNDELETABLE, String.valueOf(false));
            // Device type 0 marks rows from this method; insertRecordings writes 2 and
            // updateDeviceTypes changes 1 to 2.
            values.put(COL_DEVICE_TYPE, 0);

            values.toString();
            valueList.add(values);
        }
        // bulkInsert is skipped when items is empty.
        if (valueList.size() > 0) {
            contentResolver.bulkInsert(CONTENT_URI, valueList.toArray(new ContentValues[0]));
        }
    }

    /**
     * 番組予約テーブルへ登録する
     *
     * @param uuid  uuid
     * @param items dvr予約一覧データ
     */
    public void insertRecordings(String uuid, List<RecordScheduleListResponse.ScheduleItem> items) {
        items.size();

        // Clearing the uuid first makes the table hold exactly this schedule for the device.
        deleteByUuid(uuid); // もともとの同じuuidのデータを削除

        ContentResolver contentResolver = context.getContentResolver();
        List<ContentValues> valueList = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {

            ContentValues values = new ContentValues();

            // Same id scheme as insertFromItems: uuid followed by the schedule item's id.
            values.put(COL_ID, uuid + items.get(i).id);
            values.put(COL_TITLE, StringUtil.toJapaneseDisplayText(items.get(i).title));
            values.put(COL_ORIGINAL_TITLE, items.get(i).title);
            // Every row from a schedule gets the recording type, never the reminder type.
            values.put(COL_TYPE, RecordingItem.VALUE_RECORDING);

            // A channel name that is empty or the literal text "null" is replaced by
            // GuideCache.getNameByText with channel number and channel id; a null or empty lookup
            // result is stored as "".
            String channelName;
            //channelname が取れない場合は channelnumber と channelId から取得する
            if(TextUtils.isEmpty(items.get(i).channelName) || items.get(i).channelName.equals("null")) {
                channelName = GuideCache.getNameByText(items.get(i).channelNumber, items.get(i).channelId);
                if(channelName == null || channelName.isEmpty()) {
                    channelName = "";
                }
            } else {
                channelName = items.get(i).channelName;
            }

            values.put(COL_CHANNEL_NAME, channelName);
            // The channel id goes into the service id column, which readRecording reads back as an
            // int.
            values.put(COL_SERVICE_ID, items.get(i).getChannelId());
            values.put(COL_EVENT_ID, items.get(i).getProgramId());
            values.put(COL_START_TIME, items.get(i).startDateTime);
            values.put(COL_DURATION, items.get(i).duration);
            // A condition id equal to the text "null" leaves the repetition column unset.
            if(!items.get(i).conditionId.equals("null"))
                values.put(COL_REPETATION, items.get(i).conditionId);
            // The boolean recording flag becomes VALUE_RECORDING or VALUE_NOT_RECORDING, the
            // strings getRecordingStatus returns.
            String recordingStatus = items.get(i).recording ? RecordingItem.VALUE_RECORDING : RecordingItem.VALUE_NOT_RECORDING;
            values.put(COL_RECORDING_STATUS, recordingStatus);
            String overlapStatus = items.get(i).isRecordable() ? RecordingItem.VALUE_OVERLAPPED : RecordingItem.VALUE_NOT_OVERLAPPED;
            values.put(COL_OVERLAP_STATUS, overlapStatus);
            values.put(COL_QUALITY, items.get(i).qualityMode);
            values.put(COL_DESTINATION, items.get(i).destinationId);
            values.put(COL_PORTABLE_TARGET, items.get(i).targetFile);
            values.put(COL_PORTABLE_TRANSFER, items.get(i).transferPath);
            values.put(COL_OVERWRITE, items.get(i).overwriteMode);
            values.put(COL_AUTO_REMOVE, items.get(i).autoRemoveFlag);
            values.put(COL_MARKING_ID, items.get(i).markingId);
            values.put(COL_UUID, uuid);
            // Both flags are stored as "true" or "false" text, the form the omakase queries and
            // readRecording expect.
            values.put(COL_OMAKASE, String.valueOf(items.get(i).isRecordingMode()));
            values.put(COL_UNDELETABLE, String.valueOf(items.get(i).isEncrypted()));
            // Device type 2 marks rows written from a schedule list.
            values.put(COL_DEVICE_TYPE, 2);
            // The channel number is stored in the category column, which readRecording reads as an
            // int.
            values.put(COL_CATEGORY, items.get(i).channelNumber);

            values.toString();
            valueList.add(values);
        }
        // bulkInsert is skipped when the schedule is empty.
        if (valueList.size() > 0) {
            contentResolver.bulkInsert(CONTENT_URI, valueList.toArray(new ContentValues[0]));
        }
    }
}
