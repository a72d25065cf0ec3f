/*
 * Serves the pms_task and media_idc tables through a content provider that supports queries and
 * type lookups for both tables, deletes only for pms_task, and rejects insert and update. Each
 * request matches its URI against four patterns, one for a whole table and one for a single row by
 * numeric id. getTableAndWhere then turns the match into a table name and a where clause that
 * joins the row id with any caller selection. It returns these through one shared static object,
 * so callers read it only while holding that object's lock, inside a database transaction.
 */
package jp.co.prirolix.media.pms.s0005;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.prirolix.media.pms.PmsTaskDB;
import jp.co.prirolix.util.Log;

public class PmsTaskProvider extends ContentProvider {
    private static final String TAG = "PmsTaskProv";

    private static final String PMS_TASK_LIST_TYPE = "vnd.jp.co.alpha.cursor.dir/task";
    private static final String PMS_TASK_TYPE = "vnd.jp.co.alpha.cursor.item/task";

    private static final String PMS_MEDIA_IDC_LIST_TYPE = "vnd.jp.co.alpha.cursor.dir/media_idc";
    private static final String PMS_MEDIA_IDC_TYPE = "vnd.jp.co.alpha.cursor.item/media_idc";

    private static final int PMS_TASK = 0;
    private static final int PMS_TASK_ID = 1;

    private static final int PMS_MEDIA_IDC = 2;
    private static final int PMS_MEDIA_IDC_ID = 3;

    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("jp.co.prirolix.media.pms.s0005.pmstaskprovider", "task", PMS_TASK);
        URI_MATCHER.addURI("jp.co.prirolix.media.pms.s0005.pmstaskprovider", "task/#", PMS_TASK_ID);

        URI_MATCHER.addURI("jp.co.prirolix.media.pms.s0005.pmstaskprovider", "media_idc", PMS_MEDIA_IDC);
        URI_MATCHER.addURI("jp.co.prirolix.media.pms.s0005.pmstaskprovider", "media_idc/#", PMS_MEDIA_IDC_ID);
    }

    /**
     * Set in onCreate; every other method assumes onCreate has already run.
     */
    private PmsTaskDB mPmsDb;

    /**
     * Out-parameter that carries getTableAndWhere's two results back to the caller.
     */
    static final class GetTableAndWhereOutParameter {
        String table;
        String where;
    }

    /**
     * For the id codes, path segment 0 is "task" or "media_idc" and segment 1 is the digits
     * matched by "#". Example: task/42 with clause "state=1" gives table "pms_task" and where "_id
     * = 42 AND (state=1)". The parentheses keep an OR inside the clause from widening past the id
     * filter.
     */
    private void getTableAndWhere(Uri uri, int type, String clause,
            GetTableAndWhereOutParameter out) {
        String t = null;
        String w = null;

        switch (type) {
        case PMS_TASK:
            Log.d(TAG, "for PMS_TASK");
            t = "pms_task";
            break;
        case PMS_TASK_ID:
            Log.d(TAG, "for PMS_TASK_ID");
            t = "pms_task";
            w = "_id" + " = " + uri.getPathSegments().get(1);
            break;
        case PMS_MEDIA_IDC:
            Log.d(TAG, "for PMS_MEDIA_IDC");
            t = "media_idc";
            break;
        case PMS_MEDIA_IDC_ID:
            Log.d(TAG, "for PMS_MEDIA_IDC_ID");
            t = "media_idc";
            w = "_id" + " = " + uri.getPathSegments().get(1);
            break;
        default:
            throw new UnsupportedOperationException(uri + " is invalid.");
        }

        // A null or empty clause leaves w unchanged, so a whole-table URI with no selection ends
        // with a null where, which places no filter.
        if (!TextUtils.isEmpty(clause)) {
            if (!TextUtils.isEmpty(w)) {
                w = w + " AND (" + clause + ")";
            } else {
                w = clause;
            }
        }

        out.table = t;
        out.where = w;
    }

    /**
     * Single instance shared by all threads. Callers hold its monitor from the call to
     * getTableAndWhere until both fields are read, so another request cannot overwrite them in
     * between.
     */
    static final GetTableAndWhereOutParameter sGetTableAndWhereParam;

    static {
        sGetTableAndWhereParam = new GetTableAndWhereOutParameter();
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        Log.d(TAG, "delete(" + uri + ")" + " is called.");
        int table = URI_MATCHER.match(uri);
        // Deletion is allowed only on task URIs; media_idc URIs throw here before any transaction
        // starts.
        switch (table) {
        case PMS_TASK:
        case PMS_TASK_ID:
            break;
        default:
            throw new UnsupportedOperationException(uri + " is invalid.");
        }

        int n = 0;
        mPmsDb.beginTransaction();
        try {
            synchronized (sGetTableAndWhereParam) {
                getTableAndWhere(uri, table, where, sGetTableAndWhereParam);
                n = mPmsDb.delete(sGetTableAndWhereParam.table, sGetTableAndWhereParam.where, selectionArgs);
            }
            // Reached only if the delete returned without throwing; n is the number of rows
            // removed.
            mPmsDb.setTransactionSuccessful();
        } finally {
            mPmsDb.endTransaction();
        }

        // Observers are told only when at least one row was actually deleted.
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType(" + uri + ")" + " is called.");
        int table = URI_MATCHER.match(uri);
        String type = null;
        // Table URIs map to the dir MIME types and single-id URIs to the item types.
        switch (table) {
        case PMS_TASK:
            Log.d(TAG, "for PMS_TASK");
            type = PMS_TASK_LIST_TYPE;
            break;
        case PMS_TASK_ID:
            Log.d(TAG, "for PMS_TASK_ID");
            type = PMS_TASK_TYPE;
            break;
        case PMS_MEDIA_IDC:
            Log.d(TAG, "for PMS_MEDIA_IDC");
            type = PMS_MEDIA_IDC_LIST_TYPE;
            break;
        case PMS_MEDIA_IDC_ID:
            Log.d(TAG, "for PMS_MEDIA_IDC_ID");
            type = PMS_MEDIA_IDC_TYPE;
            break;
        default:
            throw new UnsupportedOperationException(uri + " is invalid.");
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert is not supported.");
    }

    @Override
    public boolean onCreate() {
        mPmsDb = PmsTaskDB.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.d(TAG, "query()" + " is called.");

        // The match code is not checked here, so an unknown URI reaches the default branch of
        // getTableAndWhere and throws UnsupportedOperationException.
        int table = URI_MATCHER.match(uri);
        Cursor c = null;

        mPmsDb.beginTransaction();
        try {
            synchronized (sGetTableAndWhereParam) {
                getTableAndWhere(uri, table, selection, sGetTableAndWhereParam);
                c = mPmsDb.query(sGetTableAndWhereParam.table, projection, sGetTableAndWhereParam.where,
                        selectionArgs, sortOrder);
                // Registers the request URI on the cursor so that notifyChange from delete reaches
                // this cursor's observers.
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } finally {
            mPmsDb.endTransaction();
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported.");
    }

}
