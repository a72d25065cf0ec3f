/*
 * Stores and reads one row per failed recording entry through the content provider at ERROR_URI,
 * each row tagged with the uuid of the device it came from. replaceForUuid writes rows from
 * MediaInfo2 objects, and readItem reads a cursor row back into a RecordingItem wrapping a
 * MediaInfo2. The same MediaInfo2 fields are used as column slots both ways: name is the id,
 * author the title, subtitle the channel, url the start time, rating the duration, count the
 * reason id and note the reason message. Every query closes its cursor before returning.
 */
package app.recording;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.tvsideview.common.recording.db.RecDataContentProvider;
import com.draratro.tvsideview.common.scalar.MediaInfo2;
import com.draratro.tvsideview.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordingDb {

    public static final String TABLE_NAME = "a";

    /**
     * データベースのカラム名.
     */
    public static final String COL_ID = "id";
    public static final String COL_TITLE = "title";
    public static final String COL_CHANNEL_NAME = "channelname";
    public static final String COL_START_TIME = "starttime";
    public static final String COL_DURATION = "duration";
    public static final String COL_REASON_ID = "reasonid";
    public static final String COL_REASON_MSG = "reasonmsg";
    public static final String COL_UUID = "uuid";

    public final Context context;

    public static final Uri CONTENT_URI = RecDataContentProvider.ERROR_URI;

    /**
     * readItem looks up every column by name, so a cursor passed to it must come from a query that
     * includes all of these columns.
     */
    public static final String[] PROJECTION = new String[]{COL_ID, COL_TITLE, COL_CHANNEL_NAME, COL_START_TIME, COL_DURATION, COL_REASON_ID, COL_REASON_MSG, COL_UUID};

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト.
     */
    public RecordingDb(Context context) {
        this.context = context;
    }

    /**
     * 全データを削除する.
     */
    public void deleteAll() {
        ContentResolver contentResolver = context.getContentResolver();
        // A null selection matches every row, so this clears the table for all uuids.
        contentResolver.delete(CONTENT_URI, null, null);
    }

    /**
     * UUIDをもとにデータを削除する
     *
     * @param uuid UUID.
     */
    public void deleteByUuid(String uuid) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(CONTENT_URI, COL_UUID + " = ?", new String[]{uuid});
    }

    /**
     * ContentProviderのクエリー結果を取得する。
     *
     * @param cursor CursorObject.
     * @return 取得したクエリー結果から取得したRecordingItem.
     */
    public final RecordingItem readItem(Cursor cursor) {
        // An empty or null title is replaced with the untitled string resource, so the resulting
        // item always has a non-empty author.
        String title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
        RecordingItem item = new RecordingItem(
                new MediaInfo2.Builder()
                        .setName(cursor.getString(cursor.getColumnIndex(COL_ID)))
                        .setAuthor(TextUtils.isEmpty(title) ? context.getString(CommonStringIds.GenreStringIds.untitled) : title)
                        .setSubtitle(cursor.getString(cursor.getColumnIndex(COL_CHANNEL_NAME)))
                        .setUrl(cursor.getString(cursor.getColumnIndex(COL_START_TIME)))
                        .setRating(cursor.getInt(cursor.getColumnIndex(COL_DURATION)))
                        .setCount(cursor.getInt(cursor.getColumnIndex(COL_REASON_ID)))
                        .setNote(cursor.getString(cursor.getColumnIndex(COL_REASON_MSG))).build());

        // The uuid is not part of MediaInfo2, so it is set on the wrapper after construction; the
        // name keeps the uuid prefix that replaceForUuid wrote into the id.
        item.setUuid(cursor.getString(cursor.getColumnIndex(COL_UUID)));
        return item;
    }

    /**
     * 連携録画一覧を取得する.
     *
     * @param uuid     uuid
     * @param reasonId id
     * @return 連携録画一覧データ.
     */
    public RecordingItem findByUuidAndId(String uuid, int reasonId) {

        ContentResolver contentResolver = context.getContentResolver();
        // The reason id is bound as text, e.g. reasonId 5 is matched as "5".
        Cursor cursor = contentResolver.query(
                CONTENT_URI,
                PROJECTION,
                COL_UUID + " = ? AND " + COL_REASON_ID + " = ?",
                new String[]{uuid, String.valueOf(reasonId)},
                null);

        RecordingItem recordingItem = null;

        // Only the first matching row is read; with no match the method returns null.
        if (cursor.moveToNext()) {
            recordingItem = readItem(cursor);
        }

        cursor.close();
        return recordingItem;
    }

    /**
     * 全データを取得する.
     *
     * @return データ
     */
    public ArrayList<RecordingItem> getAll() {
        ContentResolver contentResolver = context.getContentResolver();

        ArrayList<RecordingItem> list = new ArrayList<>();
        // Rows come back ordered by the start time column, largest value first.
        Cursor cursor = contentResolver.query(CONTENT_URI, PROJECTION, null, null, COL_START_TIME + " " + "DESC");
        while (cursor.moveToNext()) {
            list.add(readItem(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * UUIDをキーに連携録画一覧を取得する.
     *
     * @param uuid uuid
     * @return 連携録画一覧データ.
     */
    public ArrayList<RecordingItem> getAllByUuid(String uuid) {
        ContentResolver contentResolver = context.getContentResolver();

        ArrayList<RecordingItem> list = new ArrayList<RecordingItem>();

        Cursor cursor = contentResolver.query(
                CONTENT_URI,
                PROJECTION,
                COL_UUID + " = ?",
                new String[]{uuid},
                COL_START_TIME + " " + "DESC");
        while (cursor.moveToNext()) {
            list.add(readItem(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 理由メッセージを取得する。
     */
    public String getReasonMsg(String uuid, String id) {
        String result = null;
        ContentResolver contentResolver = context.getContentResolver();
        // COL_ID holds the stored form uuid plus item name, so id must include that prefix to
        // match; with no match the result stays null.
        Cursor cursor = contentResolver.query(CONTENT_URI, PROJECTION, COL_UUID + " = ? AND " + COL_ID + " = ?", new String[]{uuid, id}, null);
        if (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex(COL_REASON_MSG));
        }
        cursor.close();
        return result;
    }

    /**
     * 引数のuuidをもとにデータを入替える
     *
     * @param uuid  uuid
     * @param items .
     */
    public void replaceForUuid(String uuid, List<MediaInfo2> items) {
        items.size();

        // Removing the uuid's old rows first makes the table hold exactly the rows built from
        // items for that uuid; with an empty list only the delete runs and the uuid is left with
        // no rows.
        deleteByUuid(uuid); // もともとの同じuuidのデータを削除

        ContentResolver contentResolver = context.getContentResolver();
        List<ContentValues> valueList = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {

            ContentValues values = new ContentValues();
            // The stored id is the uuid followed by the item name, e.g. uuid "U1" and name "7"
            // give "U17", which keeps ids from different devices apart.
            values.put(COL_ID, uuid + items.get(i).name);
            // The title goes through StringUtil.toJapaneseDisplayText before it is stored; the
            // untransformed author is not kept in this table.
            values.put(COL_TITLE, StringUtil.toJapaneseDisplayText(items.get(i).author));
            values.put(COL_CHANNEL_NAME, items.get(i).subtitle);
            values.put(COL_START_TIME, items.get(i).url);
            values.put(COL_DURATION, items.get(i).rating);
            values.put(COL_REASON_ID, items.get(i).count);
            values.put(COL_REASON_MSG, items.get(i).note);
            values.put(COL_UUID, uuid);

            valueList.add(values);
        }
        // bulkInsert is skipped when there is nothing to write.
        if (valueList.size() > 0) {
            contentResolver.bulkInsert(CONTENT_URI, valueList.toArray(new ContentValues[0]));
        }
    }
}
