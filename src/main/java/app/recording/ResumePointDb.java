/*
 * Keeps a resume point per DMS uuid and title id in the provider table behind
 * XSRS_RESUME_POINT_URI and limits that table to about MAX_ROWS rows. saveResumePoint acquires a
 * ContentProviderClient and first tries updateRecord; only when no row was updated does it call
 * trimExcess and then insertRecord, and it releases the client in a finally block. Each save
 * stamps the row with the current time in milliseconds, so findOldestId picks the least recently
 * saved row for trimming. getResumePoint reads through the ContentResolver and returns -1 when no
 * row exists.
 */
package app.recording;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.draratro.tvsideview.common.recording.db.RecDataContentProvider;

import java.sql.Date;

public class ResumePointDb {

    public static final String TABLE_NAME = "c";

    /**
     * データベースのカラム名.
     */
    public static final String COL_ID = "id";
    public static final String COL_DMS_UUID = "dms_uuid";
    public static final String COL_TITLE_ID = "title_id";
    public static final String COL_RESUME_POINT = "resume_point";
    public static final String COL_TIME = "time";

    // テーブルの行数の最大値.
    public static final int MAX_ROWS = 300;

    public final Context context;
    public static final Uri CONTENT_URI = RecDataContentProvider.XSRS_RESUME_POINT_URI;
    public static final String[] PROJECTION = new String[]{COL_ID, COL_DMS_UUID, COL_TITLE_ID, COL_RESUME_POINT, COL_TIME};

    public ResumePointDb(Context context) {
        this.context = context;
    }

    /**
     * DBのテーブルに一定以上の行数が登録されていたら適度な数削除する.
     * 登録されている行が一定以下の場合は何もしない.
     *
     * @param cp ContentProviderClient.
     */
    public final void trimExcess(ContentProviderClient cp) {
        // 現在のテーブルの行数を取得する.
        final String[] projection = new String[]{"count(*)"};
        // If the count query throws a RemoteException, rowCounts stays 0 and no rows are deleted.
        int rowCounts = 0;
        try {
            Cursor cursor = cp.query(CONTENT_URI, projection, null, null, null);
            cursor.moveToFirst();
            rowCounts = cursor.getInt(0);
            cursor.close();
        } catch (RemoteException e) {
        }

        // The loop runs times + 1 times: with 300 rows it deletes one and the insert that follows
        // brings the table back to 300; with 302 rows it deletes three, leaving 299.
        int times = rowCounts - MAX_ROWS;
        for (; times >= 0; --times) {
            // 削除可能な最も古いデータを見つけてテーブルから除去（余分なデータを削除する為複数回実行される）
            deleteById(cp, findOldestId(cp));
        }
    }

    /**
     * 指定idの行を削除する.
     *
     * @param cp ContentProviderClient.
     * @param id 削除するid.
     */
    public final void deleteById(ContentProviderClient cp, int id) {
        // Matches the numeric id as text, e.g. id 17 is bound as "17".
        final String selection = COL_ID + " = ? ";
        final String[] selectionArgs = {Integer.toString(id)};
        try {
            cp.delete(CONTENT_URI, selection, selectionArgs);
        } catch (RemoteException e) {
        }
    }

    /**
     * テーブルから最も古いデータを見つからなければ-1を返す.
     *
     * @param cp ContentProviderClient.
     * @return テーブルに有ればデータのIDを返し、無ければ-1.
     */
    public final int findOldestId(ContentProviderClient cp) {
        final String[] projection = new String[]{COL_ID};
        Cursor cursor;
        try {
            // "limit 1" is appended to the sort order so the provider returns only the row with
            // the smallest time value.
            cursor = cp.query(
                    CONTENT_URI,
                    projection,
                    null,
                    null,
                    COL_TIME + " ASC limit 1");
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            cursor.close();
            // Returns -1 only when the query throws a RemoteException.
            return id;
        } catch (RemoteException e) {
        }

        // 上手く見つからなければ-1を返す.
        return -1;
    }

    /**
     * Resume-Pointを取得する.
     *
     * @param dmsUuid   DMS UUID.
     * @param rootObjId タイトルid.
     * @return Resume-Point.
     */
    public int getResumePoint(String dmsUuid, String rootObjId) {
        // Stays -1 when no row matches dmsUuid and rootObjId.
        int resumePoint = -1;
        final ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{COL_RESUME_POINT};
        String where = COL_DMS_UUID + "=? AND " + COL_TITLE_ID + "=?";
        String[] whereArgs = {dmsUuid, rootObjId};
        Cursor cursor = contentResolver.query(CONTENT_URI, projection, where, whereArgs, null);
        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            resumePoint = cursor.getInt(0);
        }
        cursor.close();
        return resumePoint;
    }

    /**
     * Resume-Pointをレコードとして作成する.
     *
     * @param cp        .
     * @param dmsUuid   DMS UUID.
     * @param rootObjId タイトルid.
     */
    public final void insertRecord(ContentProviderClient cp, String dmsUuid, String rootObjId, int resumePoint) {
        final ContentValues values = new ContentValues();
        values.put(COL_DMS_UUID, dmsUuid);
        values.put(COL_TITLE_ID, rootObjId);
        values.put(COL_RESUME_POINT, resumePoint);
        // A java.sql.Date built from the current millis returns the same millis from getTime, so
        // the stored time is System.currentTimeMillis().
        values.put(COL_TIME, (new Date(System.currentTimeMillis())).getTime());

        try {
            cp.insert(CONTENT_URI, values);
        } catch (RemoteException e) {
        }
    }

    /**
     * 指定のdmsUuid及びrootObjIdに対応する項目があれば更新し、なければ新たにレコードを作る.
     *
     * @param dmsUuid     DMS UUID.
     * @param rootObjId   タイトルid.
     * @param resumePoint .
     */
    public void saveResumePoint(String dmsUuid, String rootObjId, int resumePoint) {
        // The same client is passed to update, trim and insert, so all three use one provider
        // connection.
        final ContentProviderClient cp = context.getContentResolver().acquireContentProviderClient(CONTENT_URI);
        try {
            // Trimming happens only before an insert, since an update does not add a row.
            if (!updateRecord(cp, dmsUuid, rootObjId, resumePoint)) {
                trimExcess(cp);
                insertRecord(cp, dmsUuid, rootObjId, resumePoint);
            }
        } finally {
            if(cp != null) {
                cp.release();
            }
        }
    }

    /**
     * 指定のdmsUuid及びrootObjIdに対応する項目を更新する.
     * 対応する項目が無ければ行わない.
     *
     * @param cp          .
     * @param dmsUuid     DMS UUID.
     * @param rootObjId   タイトルid.
     * @param resumePoint .
     * @return 更新した場合はtrue、更新を行わなければfalse.
     */
    public final boolean updateRecord(ContentProviderClient cp, String dmsUuid, String rootObjId, int resumePoint) {
        final ContentValues values = new ContentValues();
        values.put(COL_DMS_UUID, dmsUuid);
        values.put(COL_TITLE_ID, rootObjId);
        values.put(COL_RESUME_POINT, resumePoint);
        // The time is refreshed on every update, so a point saved again moves to the back of the
        // trimming order.
        values.put(COL_TIME, (new Date(System.currentTimeMillis())).getTime());
        final String where = COL_DMS_UUID + "=? AND " + COL_TITLE_ID + "=?";
        final String[] whereArgs = {dmsUuid, rootObjId};
        try {
            final int updated = cp.update(CONTENT_URI, values, where, whereArgs);
            // false is returned both when no row matched and when the update throws a
            // RemoteException; either way saveResumePoint then trims and inserts.
            if (updated > 0) {
                return true;
            }
        } catch (RemoteException e) {
        }
        return false;
    }
}
