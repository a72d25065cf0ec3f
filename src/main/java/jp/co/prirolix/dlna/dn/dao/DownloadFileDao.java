/*
 * Reads and writes download_file rows as DownloadFile objects through the shared
 * DownloadDbConnection. Writers turn an entity into ContentValues, and readers turn each cursor
 * row back into an entity, with the StoreType and OutputFormatType enums stored by name. Most
 * queries are limited to one taskId. Bulk status updates match statuses below 200, some also
 * sparing status 193, and one reaches download_task by jobId. The external storage path set
 * beforehand affects only findEarliestByTaskIdAndStatus.
 */
package jp.co.prirolix.dlna.dn.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.dlna.dn.DownloadFile;
import jp.co.prirolix.dlna.dn.OutputFormatType;
import jp.co.prirolix.dlna.dn.api.StoreType;

public class DownloadFileDao {

    /**
     * Shared by every instance and set by the first constructor call; contexts passed later are
     * ignored.
     */
    private static DownloadDbConnection dbConnection;

    /**
     * Lists every column createDto reads; getColumnIndex would return -1 for any column removed
     * from this list.
     */
    private static final String[] projection = { DownloadFileColumns._ID,
            DownloadFileColumns.COLUMN_TASK_ID, DownloadFileColumns.COLUMN_URI,
            DownloadFileColumns.COLUMN_FILEPATH, DownloadFileColumns.COLUMN_STATUS,
            DownloadFileColumns.COLUMN_TOTAL_SIZE, DownloadFileColumns.COLUMN_DOWNLOADED_SIZE,
            DownloadFileColumns.COLUMN_FILE_TYPE, DownloadFileColumns.COLUMN_INDEX,
            DownloadFileColumns.COLUMN_MIME_TYPE, DownloadFileColumns.COLUMN_STORE_TYPE,
            DownloadFileColumns.COLUMN_COPY_COUNT, DownloadFileColumns.COLUMN_FORMAT_TYPE,
            DownloadFileColumns.COLUMN_FILE_ID};

    // getIncompleteFileCountByTaskIdメソッド用
    private static final String[] proj_id = { DownloadFileColumns._ID };

    /**
     * Path prefix of external storage; read only when findEarliestByTaskIdAndStatus is called with
     * isNotExSdCard false.
     */
    private String mExStoragePath;

    /**
     * Reuses the connection the class already holds; getInstance would return the same helper
     * anyway.
     */
    public DownloadFileDao(Context context) {
        if (dbConnection == null) {
            dbConnection = DownloadDbConnection.getInstance(context);
        }
    }

    public void setExternalStoragePath(String exStoragePath) {
        mExStoragePath = exStoragePath;
    }

    public void deleteByTaskId(long taskId) {
        String where = DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId;
        SQLiteDatabase db = dbConnection.getWritableDatabase();

        int count = db.delete(getTableName(), where, null);

        // An unknown taskId, or one whose files were already deleted, throws
        // IllegalArgumentException after the delete attempt.
        if (count == 0) {
            throw new IllegalArgumentException("taskId: " + taskId + " is not found.");
        }
    }

    /**
     * Returns an empty list, never null, when the task has no files; with no ORDER BY, rows come
     * in SQLite's default order.
     */
    public List<DownloadFile> findByTaskId(long taskId) {
        String where = DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId;
        SQLiteDatabase db = dbConnection.getReadableDatabase();

        Cursor cursor = db.query(getTableName(), projection, where, null, null, null, null, null);

        List<DownloadFile> files = convert(cursor);
        cursor.close();

        return files;
    }

    /**
     * Returns the rows with status below 200 themselves, not a count;
     * getIncompleteFileCountByTaskId counts the same rows.
     */
    public List<DownloadFile> findIncompleteFileCountByTaskId(long taskId) {
        String where = "(" + DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId + ") AND ("
                + DownloadFileColumns.COLUMN_STATUS + " < 200)";
        SQLiteDatabase db = dbConnection.getReadableDatabase();

        Cursor cursor = db.query(getTableName(), projection, where, null, null, null, null, null);

        // The try/finally closes the cursor even if createDto throws, for example on an unknown
        // storeType name.
        try {
            return convert(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Picks the matching row with the smallest _id, optionally skipping files under the external
     * storage path, and returns null when nothing matches.
     */
    public DownloadFile findEarliestByTaskIdAndStatus(long taskId, int status, boolean isNotExSdCard) {
        String where = DownloadFileColumns.COLUMN_STATUS + "=" + status + " AND "
                + DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId;
        // Example: status 190, taskId 5, isNotExSdCard false and path /mnt/ext give status=190 AND
        // taskId=5 AND filepath NOT LIKE '/mnt/ext%'; call setExternalStoragePath first for that
        // case.
        String fileQuery = getFileSelection(isNotExSdCard);
        where = fileQuery != null ? where + " AND " + fileQuery : where;
        SQLiteDatabase db = dbConnection.getReadableDatabase();
        // Ordering by _id ascending with limit 1 yields the earliest inserted row, since
        // AUTOINCREMENT ids only grow.
        Cursor cursor = db.query(getTableName(), projection, where, null, null, null, DownloadFileColumns._ID + " ASC", "1");

        DownloadFile file = convertFirstRow(cursor);
        cursor.close();

        return file;
    }

    /**
     * Sums over all the task's files; rows whose downloadedSize was never written hold NULL, and
     * SUM skips them.
     */
    public long getDownloadedSizeByTaskId(long taskId) {
        return getSizeByTaskId(taskId, DownloadFileColumns.COLUMN_DOWNLOADED_SIZE);
    }

    /**
     * Selects only _id because only the row count is used.
     */
    public int getIncompleteFileCountByTaskId(long taskId) {
        String where = "(" + DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId + ") AND ("
                + DownloadFileColumns.COLUMN_STATUS + " < 200)";
        SQLiteDatabase db = dbConnection.getReadableDatabase();

        Cursor cursor = db.query(getTableName(), proj_id, where, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Counts every status other than exactly 200, both below and above it.
     */
    public int getNotSucceededFileCountByTaskId(long taskId) {
        String where = "(" + DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId + ") AND ( NOT "
                + DownloadFileColumns.COLUMN_STATUS + " = 200)";

        SQLiteDatabase db = dbConnection.getReadableDatabase();

        Cursor cursor = db.query(getTableName(), projection, where, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    public int getStatus(long id) {
        String where = DownloadFileColumns._ID + "=" + id;
        String[] columns = { DownloadFileColumns.COLUMN_STATUS };
        SQLiteDatabase db = dbConnection.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), columns, where, null, null, null, null, null);

        // When no row has this id, the cursor is closed first and an IllegalArgumentException with
        // no message is thrown.
        if (cursor.moveToFirst() == false) {
            cursor.close();
            throw new IllegalArgumentException();
        }

        int status = cursor.getInt(cursor.getColumnIndex(DownloadFileColumns.COLUMN_STATUS));
        cursor.close();

        return status;
    }

    /**
     * Negative totals are summed as they are, so sizes 1000 and -1 give 999;
     * getUnknownTotalSizeCountByTaskId reports how many such rows exist.
     */
    public long getTotalSizeByTaskId(long taskId) {
        return getSizeByTaskId(taskId, DownloadFileColumns.COLUMN_TOTAL_SIZE);
    }

    /**
     * Counts the task's files whose total size is negative.
     */
    public int getUnknownTotalSizeCountByTaskId(long taskId) {
        String where = "(" + DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId + ") AND ("
                + DownloadFileColumns.COLUMN_TOTAL_SIZE + " < 0)";
        SQLiteDatabase db = dbConnection.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), projection, where, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    public void insert(DownloadFile entity) {
        ContentValues values = createContentValues(entity);

        SQLiteDatabase db = dbConnection.getWritableDatabase();
        // insertOrThrow raises an SQLException instead of returning -1 when the row cannot be
        // stored, for example when filepath is null against its NOT NULL column.
        long id = db.insertOrThrow(getTableName(), null, values);

        // Writes the generated _id back into the entity so that later update and getStatus calls
        // can address this row.
        entity.setId(id);
    }

    public void update(DownloadFile entity) {
        ContentValues values = createContentValues(entity);

        // Every column is overwritten from the entity except downloadedSize when it is negative;
        // an id with no row throws below.
        String where = DownloadFileColumns._ID + "=" + entity.getId();

        SQLiteDatabase db = dbConnection.getWritableDatabase();
        int count = db.update(getTableName(), values, where, null);

        if (count == 0) {
            throw new IllegalArgumentException("id: " + entity.getId() + " is not found.");
        }
    }

    /**
     * Matches files whose path lies under baseDirPath. It leaves status 193 untouched. SQLite
     * LIKE is case-insensitive for ASCII letters.
     */
    public void updateIncompleteFileStatusByFilepath(String baseDirPath, int status) {
        // Example: /sdcard/dl becomes /sdcard/dl/% and matches /sdcard/dl/a.mp4 and deeper paths
        // but not /sdcard/dl2/x. The pattern is bound as an argument, so quotes need no escaping,
        // while % or _ inside baseDirPath still act as wildcards.
        String[] whereArgs = new String[] { baseDirPath + "/%" };
        String where = DownloadFileColumns.COLUMN_STATUS + "<200"
                + " AND NOT " + DownloadFileColumns.COLUMN_STATUS + "=193"
                + " AND " + DownloadFileColumns.COLUMN_FILEPATH + " LIKE ?";
        ContentValues values = new ContentValues();
        values.put(DownloadFileColumns.COLUMN_STATUS, status);
        dbConnection.getWritableDatabase().update(getTableName(), values, where, whereArgs);
    }

    public void updateAllIncompleteFileStatus(int status) {
        // Unlike the filepath and job variants, this also rewrites rows whose status is 193.
        String where = DownloadFileColumns.COLUMN_STATUS + "<200";
        ContentValues values = new ContentValues();
        values.put(DownloadFileColumns.COLUMN_STATUS, status);
        dbConnection.getWritableDatabase().update(getTableName(), values, where, null);
    }

    public void updateIncompleteFileStatusByJobId(long jobId, int status) {
        // Reaches files through download_task: a file matches when its taskId is the _id of a task
        // with this jobId and its status is below 200 and not 193.
        String where = DownloadFileColumns.COLUMN_STATUS + "<200 AND NOT "
                + DownloadFileColumns.COLUMN_STATUS
                + "=193"
                + " AND " + DownloadFileColumns.COLUMN_TASK_ID
                + " IN (SELECT _id FROM download_task WHERE jobId=" + jobId + ")";
        ContentValues values = new ContentValues();
        values.put(DownloadFileColumns.COLUMN_STATUS, status);
        dbConnection.getWritableDatabase().update(getTableName(), values, where, null);
    }

    public void updateSize(long id, long downloadedSize, long totalSize) {
        String where = DownloadFileColumns._ID + "=" + id;
        ContentValues values = new ContentValues();

        // ダウンロード済みサイズがマイナスの場合は更新しない
        if (downloadedSize >= 0) {
            values.put(DownloadFileColumns.COLUMN_DOWNLOADED_SIZE, downloadedSize);
        }
        // Each size is written only when non-negative, so -1 keeps the stored value; updateSize(7,
        // 500, -1), for example, changes only downloadedSize.
        if (totalSize >= 0) {
            values.put(DownloadFileColumns.COLUMN_TOTAL_SIZE, totalSize);
        }

        SQLiteDatabase db = dbConnection.getWritableDatabase();
        int count = db.update(getTableName(), values, where, null);

        // Throws when no row has this id.
        if (count == 0) {
            throw new IllegalArgumentException("id: " + id + " is not found.");
        }
    }

    /**
     * Applies to every file of every task that currently holds oldStatus.
     */
    public void updateStatus(int oldStatus, int newStatus) {
        String where = DownloadFileColumns.COLUMN_STATUS + "=" + oldStatus;
        ContentValues values = new ContentValues();
        values.put(DownloadFileColumns.COLUMN_STATUS, newStatus);
        dbConnection.getWritableDatabase().update(getTableName(), values, where, null);
    }

    /**
     * Unlike updateIncompleteFileStatusByFilepath, this also rewrites the task's rows whose status
     * is 193.
     */
    public void updateIncompleteFileStatusByTaskId(long taskId, int status) {
        String where = DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId
                + " AND " + DownloadFileColumns.COLUMN_STATUS + "<200";
        ContentValues values = new ContentValues();
        values.put(DownloadFileColumns.COLUMN_STATUS, status);
        dbConnection.getWritableDatabase().update(getTableName(), values, where, null);
    }

    /**
     * Changes only this task's files whose status equals oldStatus exactly.
     */
    public void updateStatusByTaskIdAndStatus(long taskId, int oldStatus,
            int newStatus) {
        String where = DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId
                + " AND " + DownloadFileColumns.COLUMN_STATUS + "=" + oldStatus;
        ContentValues values = new ContentValues();
        values.put(DownloadFileColumns.COLUMN_STATUS, newStatus);
        dbConnection.getWritableDatabase().update(getTableName(), values, where, null);
    }

    /**
     * Walks the cursor from its first row; an empty cursor gives an empty list, and the caller
     * still closes the cursor.
     */
    private List<DownloadFile> convert(Cursor cursor) {
        List<DownloadFile> result = new ArrayList<DownloadFile>();
        if (cursor.moveToFirst()) {
            do {
                result.add(createDto(cursor));
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Returns null for an empty cursor, otherwise the first row; the cursor is left open for the
     * caller.
     */
    private DownloadFile convertFirstRow(Cursor cursor) {
        return cursor.moveToFirst() ? createDto(cursor) : null;
    }

    /**
     * The entity's uri, store type and output format type must be non-null, since each is
     * dereferenced here.
     */
    private ContentValues createContentValues(DownloadFile entity) {
        ContentValues values = new ContentValues();
        values.put(DownloadFileColumns.COLUMN_TASK_ID, entity.getTaskId());
        values.put(DownloadFileColumns.COLUMN_URI, entity.getUri().toString());
        values.put(DownloadFileColumns.COLUMN_FILEPATH, entity.getFilepath());
        values.put(DownloadFileColumns.COLUMN_STATUS, entity.getStatus());
        values.put(DownloadFileColumns.COLUMN_TOTAL_SIZE, entity.getTotalSize());
        // A negative downloadedSize is left out, so an insert stores NULL and an update keeps the
        // previous value.
        if (0L <= entity.getDownloadedSize()) {
            values.put(DownloadFileColumns.COLUMN_DOWNLOADED_SIZE, entity.getDownloadedSize());
        }
        values.put(DownloadFileColumns.COLUMN_FILE_TYPE, entity.getFileType());
        values.put(DownloadFileColumns.COLUMN_INDEX, entity.getIndex());
        values.put(DownloadFileColumns.COLUMN_MIME_TYPE, entity.getMimeType());
        // Enums are stored by name(), which createDto reverses with valueOf, so renaming a
        // constant leaves existing rows unreadable.
        values.put(DownloadFileColumns.COLUMN_STORE_TYPE, entity.getStoreType().name());
        values.put(DownloadFileColumns.COLUMN_COPY_COUNT, entity.getCopyCount());
        values.put(DownloadFileColumns.COLUMN_FORMAT_TYPE, entity.getOutputFormatType().name());
        values.put(DownloadFileColumns.COLUMN_FILE_ID, entity.getFileId());

        return values;
    }

    private DownloadFile createDto(Cursor cursor) {
        // NOTE:カラムのインデックスは個別に取得する
        long id = cursor.getLong(cursor.getColumnIndex(DownloadFileColumns._ID));
        long taskId = cursor.getLong(cursor
                .getColumnIndex(DownloadFileColumns.COLUMN_TASK_ID));
        String uri = cursor.getString(cursor.getColumnIndex(DownloadFileColumns.COLUMN_URI));
        String filepath = cursor.getString(cursor.getColumnIndex(DownloadFileColumns.COLUMN_FILEPATH));
        int status = cursor.getInt(cursor.getColumnIndex(DownloadFileColumns.COLUMN_STATUS));
        long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadFileColumns.COLUMN_TOTAL_SIZE));
        long downloadedSize = cursor.getLong(cursor.getColumnIndex(DownloadFileColumns.COLUMN_DOWNLOADED_SIZE));
        int fileType = cursor.getInt(cursor.getColumnIndex(DownloadFileColumns.COLUMN_FILE_TYPE));
        int index = cursor.getInt(cursor.getColumnIndex(DownloadFileColumns.COLUMN_INDEX));
        String mimeType = cursor.getString(cursor.getColumnIndex(DownloadFileColumns.COLUMN_MIME_TYPE));
        // valueOf throws IllegalArgumentException when the stored name matches no current
        // constant.
        StoreType storeType = StoreType.valueOf(cursor.getString(cursor
                .getColumnIndex(DownloadFileColumns.COLUMN_STORE_TYPE)));
        int copyCount = cursor.getInt(cursor.getColumnIndex(DownloadFileColumns.COLUMN_COPY_COUNT));
        OutputFormatType formatType = OutputFormatType.valueOf(cursor.getString(cursor
                .getColumnIndex(DownloadFileColumns.COLUMN_FORMAT_TYPE)));
        String fileId = cursor.getString(cursor.getColumnIndex(DownloadFileColumns.COLUMN_FILE_ID));

        // Turns the text written by createContentValues through toString() back into a Uri.
        Uri uriObj = Uri.parse(uri);

        return new DownloadFile(id, taskId, uriObj, filepath, status, totalSize, downloadedSize,
                fileType, index, mimeType, storeType, copyCount, formatType, fileId);
    }

    /**
     * Returns null, meaning no extra filter, when isNotExSdCard is true; otherwise returns a
     * clause that excludes files under mExStoragePath.
     */
    private String getFileSelection(boolean isNotExSdCard) {
        String fileQuery = null;
        if (!isNotExSdCard) {
            fileQuery = getQueryOnTargetStorageDisable(mExStoragePath);
        }
        return fileQuery;
    }

    private String getQueryOnTargetStorageDisable(String targetStorage) {
        // SQLリテラル内のシングルクォートをエスケープする
        String escaped = targetStorage == null ? null : targetStorage.replace("'", "''");
        // Example: /mnt/it's gives filepath NOT LIKE '/mnt/it''s%', and with no slash appended it
        // also excludes siblings such as /mnt/it's2.
        return "filepath NOT LIKE '" + escaped + "%'";
    }

    private long getSizeByTaskId(long taskId, String key) {
        String where = DownloadFileColumns.COLUMN_TASK_ID + "=" + taskId;
        SQLiteDatabase db = dbConnection.getReadableDatabase();

        // The aggregate is requested as a computed column, and its value is looked up below by the
        // same expression text, for example SUM(totalSize).
        String[] columns = {"SUM(" + key + ")"};
        Cursor cursor = db.query(getTableName(), columns, where, null, null, null, null);

        long result = 0;

        // An aggregate without GROUP BY returns one row; when the task has no files, that row's
        // SUM is NULL.
        if (cursor.moveToFirst()) {
            result = cursor.getLong(cursor.getColumnIndex(columns[0]));
        }
        cursor.close();

        return result;
    }

    /**
     * Supplies the table name used by every query in this class.
     */
    private String getTableName() {
        return DownloadFileColumns.DB_TABLE;
    }

}
