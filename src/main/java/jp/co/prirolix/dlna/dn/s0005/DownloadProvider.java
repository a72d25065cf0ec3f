/*
 * Exposes the download job and task tables to other components as a ContentProvider. URI_MATCHER
 * maps four path shapes under one authority to integer codes. getTableAndWhere turns a code into a
 * table name and combines any id taken from the path with the caller's selection. query, update
 * and delete then pass the result to the DownloadStateManager obtained in onCreate. Those three
 * methods share one static out-parameter object, and each holds its lock from filling it until the
 * manager call returns, so one call's table and where are not replaced by another's while in use.
 * insert always throws, and any unmatched URI throws UnsupportedOperationException.
 */
package jp.co.prirolix.dlna.dn.s0005;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.prirolix.dlna.dn.DownloadStateManager;
import jp.co.prirolix.util.Log;

/**
 * DownloadProvider
 */
public class DownloadProvider extends ContentProvider {

    /**
     * ログ出力用タグ
     */
    private static final String TAG = "DownloadProvider";

    /**
     * getType returns a dir type for a whole table and an item type for a single row addressed by
     * id.
     */
    private static final String DOWNLOAD_JOB_LIST_TYPE = "vnd.jp.co.alpha.cursor.dir/job";
    private static final String DOWNLOAD_JOB_TYPE = "vnd.jp.co.alpha.cursor.item/job";
    private static final String DOWNLOAD_TASK_LIST_TYPE = "vnd.jp.co.alpha.cursor.dir/task";
    private static final String DOWNLOAD_TASK_TYPE = "vnd.jp.co.alpha.cursor.item/task";

    /**
     * Codes returned by URI_MATCHER; they select both the table and whether an id condition is
     * added.
     */
    private static final int DOWNLOAD_JOB = 0;
    private static final int DOWNLOAD_JOB_ID = 1;
    private static final int DOWNLOAD_TASK = 2;
    private static final int DOWNLOAD_TASK_ID = 3;

    private static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("jp.co.prirolix.dlna.dn.s0005.downloadprovider", "job", DOWNLOAD_JOB);
        // The # wildcard matches only a numeric segment, so job/12 maps to DOWNLOAD_JOB_ID while
        // job/abc gives NO_MATCH and later an exception.
        URI_MATCHER.addURI("jp.co.prirolix.dlna.dn.s0005.downloadprovider", "job/#",
                DOWNLOAD_JOB_ID);
        URI_MATCHER.addURI("jp.co.prirolix.dlna.dn.s0005.downloadprovider", "task",
                DOWNLOAD_TASK);
        URI_MATCHER.addURI("jp.co.prirolix.dlna.dn.s0005.downloadprovider", "task/#",
                DOWNLOAD_TASK_ID);
    }

    private DownloadStateManager stateMgr;

    /*
     * getTableAndWhere()の戻り値格納用オブジェクト。
     */
    static final class GetTableAndWhereOutParameter {
        /**
         * クエリ対象のデータベーステーブル名。
         */
        String table;
        /**
         * クエリのwhere句。
         */
        String where;
    }

    /*
     * query()やupdate()などでgetTableAndWhere()を呼ぶときに渡すオブジェクト。
     */
    static final GetTableAndWhereOutParameter sGetTableAndWhereParam = new GetTableAndWhereOutParameter();

    /**
     * Fills outParam instead of returning a value; callers must hold the lock on the shared object
     * while using it.
     */
    private void getTableAndWhere(Uri uri, int uriType, String where,
            GetTableAndWhereOutParameter outParam) {
        String defaultWhere = null;

        switch (uriType) {
            case DOWNLOAD_JOB: {
                Log.d(TAG, "for DOWNLOAD_JOB");
                outParam.table = "download_job";
                break;
            }
            case DOWNLOAD_JOB_ID: {
                Log.d(TAG, "for DOWNLOAD_JOB_ID");
                outParam.table = "download_job";
                // For a URI ending in job/12 the path segments are job and 12, so index 1 gives
                // the id and the condition becomes "_id = 12".
                defaultWhere = "_id = " + uri.getPathSegments().get(1);
                break;
            }
            case DOWNLOAD_TASK: {
                Log.d(TAG, "for DOWNLOAD_TASK");
                outParam.table = "download_task";
                break;
            }
            case DOWNLOAD_TASK_ID: {
                Log.d(TAG, "for DOWNLOAD_TASK_ID");
                outParam.table = "download_task";
                defaultWhere = "_id = " + uri.getPathSegments().get(1);
                break;
            }
            default:
                throw new UnsupportedOperationException(uri + " is invalid.");
        }

        // With job/12 and where "status=1" the result is "_id = 12 AND (status=1)"; the
        // parentheses keep an OR in the caller's text from loosening the id condition. A plain job
        // URI passes the where through unchanged. Without a where, job/12 gives "_id = 12" and a
        // plain URI gives null, which matches every row.
        if (!TextUtils.isEmpty(where)) {
            if (!TextUtils.isEmpty(defaultWhere)) {
                outParam.where = defaultWhere + " AND (" + where + ")";
            } else {
                outParam.where = where;
            }
        } else {
            outParam.where = defaultWhere;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#delete(android.net.Uri,
     *      java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        Log.d(TAG, "delete() is called.");
        Log.d(TAG, "selection: " + where);

        int count = 0;
        int uriType = URI_MATCHER.match(uri);
        synchronized (sGetTableAndWhereParam) {
            getTableAndWhere(uri, uriType, where, sGetTableAndWhereParam);
            // selectionArgs are passed unchanged; the id from the path is already literal in the
            // SQL, so the arguments bind only placeholders in the caller's where.
            count = stateMgr.delete(sGetTableAndWhereParam.table, sGetTableAndWhereParam.where,
                    selectionArgs);
        }

        Log.d(TAG, count + "records deleted.");
        return count;
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType() is called.");
        Log.d(TAG, "uri: " + uri);

        // An unmatched URI throws here rather than returning null.
        int uriType = URI_MATCHER.match(uri);
        String type = null;

        switch (uriType) {
            case DOWNLOAD_JOB: {
                Log.d(TAG, "for DOWNLOAD_JOB");
                type = DOWNLOAD_JOB_LIST_TYPE;
                break;
            }
            case DOWNLOAD_JOB_ID: {
                Log.d(TAG, "for DOWNLOAD_JOB_ID");
                type = DOWNLOAD_JOB_TYPE;
                break;
            }
            case DOWNLOAD_TASK: {
                Log.d(TAG, "for DOWNLOAD_TASK");
                type = DOWNLOAD_TASK_LIST_TYPE;
                break;
            }
            case DOWNLOAD_TASK_ID: {
                Log.d(TAG, "for DOWNLOAD_TASK_ID");
                type = DOWNLOAD_TASK_TYPE;
                break;
            }
            default:
                throw new UnsupportedOperationException(uri + " is invalid.");
        }

        return type;
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#insert(android.net.Uri,
     *      android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows cannot be created through this provider.
        throw new UnsupportedOperationException("insert is not supported.");
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // The manager is obtained once here and used by every query, update and delete; returning
        // true reports that the provider loaded.
        stateMgr = DownloadStateManager.getInstance(getContext());
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#query(android.net.Uri,
     *      java.lang.String[], java.lang.String, java.lang.String[],
     *      java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs,
            String sortOrder) {
        Log.d(TAG, "query() is called.");

        int uriType = URI_MATCHER.match(uri);
        Cursor cursor = null;
        synchronized (sGetTableAndWhereParam) {
            getTableAndWhere(uri, uriType, where, sGetTableAndWhereParam);
            cursor = stateMgr.query(sGetTableAndWhereParam.table, projection, sGetTableAndWhereParam.where,
                    selectionArgs, sortOrder);
            // Registers the cursor to watch this URI, so a change notified on it reaches observers
            // of the returned cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#update(android.net.Uri,
     *      android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        Log.d(TAG, "update() is called.");
        Log.d(TAG, "selection: " + where);
        Log.d(TAG, "values: " + values);

        int count = 0;
        int uriType = URI_MATCHER.match(uri);
        synchronized (sGetTableAndWhereParam) {
            getTableAndWhere(uri, uriType, where, sGetTableAndWhereParam);
            // The count returned by the manager is passed back to the caller unchanged.
            count = stateMgr.update(sGetTableAndWhereParam.table, values, sGetTableAndWhereParam.where,
                    selectionArgs);
        }

        Log.d(TAG, count + "records updated.");
        return count;
    }
}
