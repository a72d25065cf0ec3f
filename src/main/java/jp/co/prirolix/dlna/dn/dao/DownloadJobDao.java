/*
 * Reads and writes rows of the download_job table through a connection fetched once from
 * DownloadDbConnection and kept in a static field that every instance shares. Each query builds
 * its selection by concatenating the numeric id or status into the SQL text and passes the fixed
 * column projection. The resulting cursor goes to convert or convertFirstRow, which turn rows into
 * DownloadJob objects through createDto and return a list or the first row (null when there is
 * none). Writes go through createContentValues, which leaves out negative counters and ids. insert
 * writes the generated row id back into the job, while update and deleteById throw
 * IllegalArgumentException when no row matched.
 */
package jp.co.prirolix.dlna.dn.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.dlna.dn.api.DownloadJob;

/**
 * ダウンロードジョブエンティティにアクセスするためのDAOクラス。
 */
public class DownloadJobDao {

    /**
     * ダウンロードジョブテーブルの列の並び順。
     */
    private static final String[] projection = new String[] { "_id", //
            "dnType", //
            "status", //
            "lastmod", //
            "syncId", //
            "syncSessionId", //
            "successCount", //
            "errorCount", //
            "totalCount" };

    /**
     * DBコネクションオブジェクト。
     */
    private static DownloadDbConnection dbConnection;

    /**
     * The connection is fetched only on the first construction; later instances reuse it whatever
     * Context they are given.
     */
    public DownloadJobDao(Context context) {
        if (dbConnection == null) {
            dbConnection = DownloadDbConnection.getInstance(context);
        }
    }

    /**
     * 指定されたジョブIDに該当するジョブをデータベースから削除する。
     * 
     * @param jobId
     * @exception jobIdに対応するデータが存在しない場合はIllegalArgumentExceptionをスローする。
     */
    public void deleteById(long jobId) {
        String whereClause = "_id=" + jobId;
        int count = dbConnection.getWritableDatabase()
                .delete(getTableName(), whereClause, null);

        // delete returns the number of rows removed, so zero means no job has this id.
        if (count == 0) {
            throw new IllegalArgumentException("jobId: " + jobId + " is not found.");
        }
    }

    /**
     * ダウンロードジョブを全件取得する。
     * 
     * @return すべてのジョブエンティティを含むリストオブジェクト。
     */
    public List<DownloadJob> findAll() {
        // With no selection, order or limit, every row comes back in whatever order SQLite returns
        // them.
        Cursor c = dbConnection.getReadableDatabase()
                .query(getTableName(), projection, null, null, null, null, null, null);

        List<DownloadJob> results = convert(c);
        // convert has already copied every row into objects, so the cursor can be closed before
        // the list is returned.
        c.close();
        return results;
    }

    /**
     * 指定されたジョブIDに該当するジョブを取得する。
     * 
     * @return idと一致するジョブエンティティ。該当データが存在しない場合はnull
     */
    public DownloadJob findById(long jobId) {
        String selection = "_id=" + jobId;
        Cursor c = dbConnection.getReadableDatabase()
                .query(getTableName(), projection, selection, null, null, null, null, null);

        // Only the first row is read; null comes back when no job has this id.
        DownloadJob result = convertFirstRow(c);
        c.close();

        return result;
    }

    /**
     * 指定されたステータスに一致するジョブを全件取得する。
     * 
     * @return ジョブエンティティを含むリストオブジェクト。
     */
    public List<DownloadJob> findByStatus(int status) {
        String selection = "status=" + status;
        Cursor c = dbConnection.getReadableDatabase()
                .query(getTableName(), projection, selection, null, null, null, null, null);

        // An empty result gives an empty list, never null.
        List<DownloadJob> results = convert(c);
        c.close();
        return results;
    }

    /**
     * 指定されたステータスに一致するジョブのうち、IDの値が一番若いものを取得する。
     * 
     * @return ジョブエンティティ。該当データが存在しない場合はnull
     */
    public DownloadJob findEarliestByStatus(int status) {
        String selection = "status=" + status;
        // Ascending _id with a limit of one picks the lowest id; with jobs 5, 3 and 9 at this
        // status, job 3 is returned.
        String orderBy = "_id ASC";
        String limit = "1";
        Cursor c = dbConnection.getReadableDatabase()
                .query(getTableName(), projection, selection, null, null, null, orderBy, limit);

        DownloadJob result = convertFirstRow(c);
        c.close();

        return result;
    }

    /**
     * ステータスが引数に一致し、紐づくタスクが存在してそのすべてのステータスが200以上であるジョブのうち、
     * IDの値が一番若いものを取得する。
     * 
     * @return ジョブエンティティ。該当データが存在しない場合はnull
     */
    public DownloadJob findEarliestIsolateByStatus(int status) {

        // jobIdでGROUP BYし、タスクのステータスの最小値が200以上のジョブに絞り込む。
        String selection = "status=" + status
                + " AND "
                + "_id"
                + " IN"
                + " ( SELECT "
                + "jobId"
                + " FROM "
                + "download_task"
                + " GROUP BY "
                + "jobId"
                + " HAVING "
                + "200"
                + " <= "
                + "MIN("
                + "status"
                + ") )";

        // The subquery keeps a job only if the smallest status among its tasks is 200 or more. Job
        // 7 with tasks at 200 and 404 has a minimum of 200 and qualifies; job 8 with tasks at 100
        // and 200 has a minimum of 100 and is excluded. A job with no tasks forms no group, so it
        // is excluded too.
        String orderBy = "_id ASC";
        String limit = "1";
        Cursor c = dbConnection.getReadableDatabase()
                .query(getTableName(), projection, selection, null, null, null, orderBy, limit);

        DownloadJob result = convertFirstRow(c);
        c.close();

        return result;
    }

    /**
     * 指定されたジョブIDに該当するジョブのステータスを返す。
     * 
     * @param jobId
     * @return ジョブと紐付くステータス
     */
    public int getStatus(long jobId) {
        String selection = "_id=" + jobId;
        // This local array hides the static projection, so only the status column is read.
        String[] projection = new String[] { "status" };

        Cursor c = dbConnection.getReadableDatabase() // 読み取り可能なDBを取得
                .query(getTableName(), projection, selection, null, null, null, null, null);
        // No first row means no job with this id; the cursor is closed before the exception leaves
        // the method.
        if (!c.moveToFirst()) {
            c.close();
            throw new IllegalArgumentException();
        }

        int ret = c.getInt(c.getColumnIndex("status"));
        c.close();

        return ret;
    }

    /**
     * 新しいジョブを登録する。
     * 
     * @param job
     */
    public void insert(DownloadJob job) {
        ContentValues values = createContentValues(job);
        // insertOrThrow throws SQLException on failure instead of returning -1, so the id handed
        // to setJobId is the new row's id.
        long id = dbConnection.getWritableDatabase().insertOrThrow(getTableName(), null, values);

        // IDを設定する
        job.setJobId(id);
    }

    /**
     * ジョブを更新する。
     * 
     * @param job
     */
    public void update(DownloadJob job) {
        ContentValues values = createContentValues(job);
        // The values from createContentValues never include _id, so an update cannot change the
        // job's id.
        String whereClause = ("_id=" + job.getJobId());

        int count = dbConnection.getWritableDatabase()
                .update(getTableName(), values, whereClause, null);

        if (count == 0) {
            throw new IllegalArgumentException("jobId: " + job.getJobId() + " is not found.");
        }
    }

    /**
     * 指定された状態の全ジョブを別の状態に更新する。
     * 
     * @param beforeStatus
     * @param afterStatus
     */
    public void updateStatus(int beforeStatus, int afterStatus) {
        // The count from update is not checked, so when no job has beforeStatus nothing changes
        // and nothing is thrown.
        String whereClause = "status=" + beforeStatus;
        ContentValues values = new ContentValues();
        values.put("status", afterStatus);
        dbConnection.getWritableDatabase()
                .update(getTableName(), values, whereClause, null);
    }

    /**
     * カーソルオブジェクトをジョブエンティティに変換する。
     * 
     * @param c
     * @return ジョブエンティティを含むリストオブジェクト。
     */
    private List<DownloadJob> convert(Cursor c) {
        List<DownloadJob> results = new ArrayList<DownloadJob>();
        // moveToFirst is false on an empty cursor, which leaves the list empty; a do-while is used
        // because moveToFirst has already placed the cursor on the first row.
        if (c.moveToFirst()) {
            do {
                results.add(createDto(c));
            } while (c.moveToNext());
        }

        return results;
    }

    /**
     * カーソルオブジェクト1行目をジョブエンティティに変換する。
     * 
     * @param c
     * @return ジョブエンティティ。1行もない場合はnull
     */
    private DownloadJob convertFirstRow(Cursor c) {
        if (!c.moveToFirst()) {
            // 1行もなければ作らない
            return null;
        }
        return createDto(c);
    }

    /**
     * ジョブエンティティからContentValuesを生成する。
     * 
     * @param job
     * @return ContentValuesオブジェクト。
     */
    private ContentValues createContentValues(DownloadJob job) {
        ContentValues values = new ContentValues();
        // dnType, status and syncId are always written.
        values.put("dnType", job.getDownloadType());
        values.put("status", job.getStatus());
        // A negative value here and in the checks below leaves that column out. On insert the
        // table supplies its own value; on update the stored value is kept. For example, an
        // errorCount of -1 leaves errorCount untouched.
        if (0 <= job.getLastModified()) {
            values.put("lastmod", job.getLastModified());
        }
        values.put("syncId", job.getSyncId());
        if (0 <= job.getSyncSessionId()) {
            values.put("syncSessionId", job.getSyncSessionId());
        }

        if (0 <= job.getSuccessCount()) {
            values.put("successCount", job.getSuccessCount());
        }

        if (0 <= job.getErrorCount()) {
            values.put("errorCount", job.getErrorCount());
        }

        if (0 <= job.getTotalCount()) {
            values.put("totalCount", job.getTotalCount());
        }

        return values;
    }

    /**
     * カーソルオブジェクトの現在行をジョブエンティティに変換する。
     * 
     * @param c
     * @return ジョブエンティティ
     */
    private DownloadJob createDto(Cursor c) {
        // Columns are looked up by name, so the cursor must contain all nine columns of the
        // projection.
        long id = c.getLong(c.getColumnIndex("_id"));
        int downloadType = c.getInt(c.getColumnIndex("dnType"));
        int status = c.getInt(c.getColumnIndex("status"));
        long lastModified = c.getLong(c.getColumnIndex("lastmod"));
        String syncId = c.getString(c.getColumnIndex("syncId"));
        int syncSessionId = c.getInt(c.getColumnIndex("syncSessionId"));
        int successCount = c.getInt(c.getColumnIndex("successCount"));
        int errorCount = c.getInt(c.getColumnIndex("errorCount"));
        int totalCount = c.getInt(c.getColumnIndex("totalCount"));

        // The constructor takes status before downloadType and the counters in the order total,
        // error, success, which differs from the column order.
        DownloadJob job = new DownloadJob(id, status, downloadType, totalCount, errorCount,
                successCount, lastModified, syncId, syncSessionId);

        return job;
    }

    /**
     * テーブル名を返す。
     * 
     * @return テーブル名
     */
    private String getTableName() {
        // Every query, insert, update and delete in this class targets this one table.
        return "download_job";
    }

}
