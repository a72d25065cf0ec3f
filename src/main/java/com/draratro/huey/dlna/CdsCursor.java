/*
 * Serves UPnP ContentDirectory browse and search results as a Cursor backed by a per-server SQLite
 * cache. The constructor splits the content URI into a server UDN and an object id, and checks the
 * cachemgr table through checkCache. When rows are missing it starts a BgBrowse thread that pulls
 * pages from the server through DlnaApi, and it waits until the first page has been handled. Reads
 * go through two 200-row SQLite cursors, current and previous, which onMove swaps or reloads in
 * UID order. One background thread per option-free URI is shared through the static sBgBrowseMap
 * with reference counts, sPauseBgBrowse holds that thread back while checkCache or initCursor run,
 * and a per-UDN mutex object serializes database work between them.
 */
package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

// The Cursor class for CDS.
/* package */class CdsCursor extends AbstractCursor {
    /**
     * Opens or creates one SQLite file per media server, named by the UDN plus ".db". It owns the
     * schema of the five cache tables that every query in the outer class relies on. Because the
     * file name starts with the UDN, cacheControl can find these files in the database directory
     * by their "uuid:" prefix and ".db" suffix, and delete whole caches per server.
     */
    public static class CdsDatabaseHelper extends SQLiteOpenHelper {
        private String mUdn;

        /**
         * The UDN becomes the file name, so cursors for the same server share one database file
         * while different servers stay apart. Raising DATABASE_VERSION makes SQLiteOpenHelper call
         * onUpgrade, which rebuilds the tables.
         */
        public CdsDatabaseHelper(Context context, String udn) {
            // The version number must be changed when the structure of database is changed.
            super(context, udn + ".db", null, DATABASE_VERSION);
            mUdn = udn;
        }

        /**
         * Builds all tables, triggers and indexes in one attempt. An SQLiteException from any
         * statement logs the attempt number and starts the whole sequence again from the first
         * statement after a RETRY_IDLE_TIME (100 ms) sleep. After RETRY_COUNT (5) failed attempts
         * the method returns with whatever had been created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            for (int i = 0; i < RETRY_COUNT; i++) {
                try {
                    // The children table holds the direct children of browsed containers. The
                    // autoincrement UID gives the order rows were inserted, and loadCursorWindow
                    // pages through rows sorted by UID, so that order is the order clients see.
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_CHILDREN] +
                               "(" + escapeColumnName(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                               escapeColumnName(DlnaCdsStore.ID) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.RESPONSE_ORDER) + " INTEGER, " +
                               escapeColumnName(DlnaCdsStore.PARENT_ID) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.RESTRICTED) + " INTEGER, " +
                               escapeColumnName(DlnaCdsStore.TITLE) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.CLASS) + " TEXT" + ");");
                    // The metadata table has the same columns as children, but holds an object's
                    // own metadata, so getDBCount and loadCursorWindow look it up by ID instead of
                    // PARENT_ID.
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_METADATA] +
                               "(" + escapeColumnName(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                               escapeColumnName(DlnaCdsStore.ID) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.RESPONSE_ORDER) + " INTEGER, " +
                               escapeColumnName(DlnaCdsStore.PARENT_ID) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.RESTRICTED) + " INTEGER, " +
                               escapeColumnName(DlnaCdsStore.TITLE) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.CLASS) + " TEXT" + ");");

                    // The duplicate table keeps free-form name/value pairs per object and parent.
                    // It is emptied for a parent through the cache_cleanup_duplicate trigger when
                    // that parent's cachemgr record is deleted.
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_DUPLICATE] +
                               "(" + escapeColumnName(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                               escapeColumnName(DlnaCdsStore.ID) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.PARENT_ID) + " TEXT, " +
                               "name TEXT, value TEXT);");
                    // cachemgr holds one record per cached query. Because ID is UNIQUE,
                    // checkCache's update-then-insert keeps a single record per ID. PROJECTION,
                    // SORT_ORDER, SELECTION (an MD5 hash) and HOST decide whether cached rows may
                    // be reused. UPDATE_ID is compared with the server's system update ID.
                    // CACHED_ITEMS and TOTAL_MATCHES give the counts, and DATE, in seconds, drives
                    // expiry in checkCacheDbName.
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_CACHEMGR] + "(" +
                               escapeColumnName(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                               "ID TEXT UNIQUE, PROJECTION TEXT, SORT_ORDER TEXT, SELECTION TEXT, " +
                               "UPDATE_ID INTEGER, CACHED_ITEMS INTEGER, TOTAL_MATCHES INTEGER, " +
                               "DATE TIME, HOST TEXT);");
                    // Search results have the children columns plus SEARCH_CONTAINER_ID, which
                    // ties each row to the container that was searched. getDBCount,
                    // loadCursorWindow and deleteRowFromTable filter on that column.
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_SEARCH] +
                               "(" + escapeColumnName(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                               escapeColumnName(DlnaCdsStore.ID) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.RESPONSE_ORDER) + " INTEGER, " +
                               escapeColumnName(DlnaCdsStore.PARENT_ID) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.RESTRICTED) + " INTEGER, " +
                               escapeColumnName(DlnaCdsStore.TITLE) + " TEXT, " +
                               escapeColumnName(DlnaCdsStore.CLASS) + " TEXT, " +
                                escapeColumnName(SEARCH_CONTAINER_ID) + " TEXT" + ");");

                    // Deleting a cachemgr record, such as by the expiry purge in checkCacheDbName,
                    // also deletes the children rows whose PARENT_ID equals the record's ID. This
                    // way the rows and the record that describes them go away together.
                    db.execSQL("CREATE TRIGGER cache_cleanup_children  " +
                               "DELETE ON " + TABLE_NAME[TABLE_CACHEMGR] + " " +
                               "BEGIN " +
                               "DELETE FROM " + TABLE_NAME[TABLE_CHILDREN] + " " +
                               "WHERE " + escapeColumnName(DlnaCdsStore.PARENT_ID) + " = old.ID; " +
                               "END;");
                    // Metadata rows are matched on their own ID column, not PARENT_ID, because a
                    // metadata row describes the object itself.
                    db.execSQL("CREATE TRIGGER cache_cleanup_metadata  " +
                               "DELETE ON " + TABLE_NAME[TABLE_CACHEMGR] + " " +
                               "BEGIN " +
                               "DELETE FROM " + TABLE_NAME[TABLE_METADATA] + " " +
                               "WHERE " + escapeColumnName(DlnaCdsStore.ID) + " = old.ID; " +
                               "END;");
                    db.execSQL("CREATE TRIGGER cache_cleanup_duplicate " +
                               "DELETE ON " + TABLE_NAME[TABLE_CACHEMGR] + " " +
                               "BEGIN " +
                               "DELETE FROM " + TABLE_NAME[TABLE_DUPLICATE] + " " +
                               "WHERE " + escapeColumnName(DlnaCdsStore.PARENT_ID) + " = old.ID; " +
                               "END;");
                    // Both indexes cover the column that getDBCount and loadCursorWindow put in
                    // their WHERE clause for the children and search tables.
                    db.execSQL("CREATE INDEX children_index_parentid ON " + TABLE_NAME[TABLE_CHILDREN] +
                               " (" + escapeColumnName(DlnaCdsStore.PARENT_ID) + ");");
                    db.execSQL("CREATE INDEX search_index_searchcontainerid ON " + TABLE_NAME[TABLE_SEARCH] +
                               " (" + escapeColumnName(SEARCH_CONTAINER_ID) + ");");
                    // Leaves the retry loop once every statement has succeeded, so the sleep below
                    // runs only after a failed attempt.
                    break;
                } catch (SQLiteException e) {
                    Log.w(TAG, "onCreate: retry(" + i + "): " + e.toString());
                }
                try {
                    Thread.sleep(RETRY_IDLE_TIME);
                } catch (InterruptedException ie) {
                }
            }
        }

        /**
         * Does not migrate any data: every table is dropped and rebuilt by onCreate, so all cached
         * server content is lost and will be browsed again on demand.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_CHILDREN]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_METADATA]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_DUPLICATE]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_CACHEMGR]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_SEARCH]);
            onCreate(db);
        }
    }

    /**
     * Worker thread that takes BrowseRequest pages off syncBrowseRequestList, issues one server
     * Browse or Search per page under the per-UDN mutex, and queues follow-up pages until the
     * reported total is reached. Cursors opened on the same option-free URI attach to a running
     * instance through sBgBrowseMap. mRefCount counts those users, and the constructor counts the
     * creating cursor.
     */
    public class BgBrowse extends Thread {
        /**
         * Changed only inside synchronized(this) in addRefCount and removeRefCount. volatile makes
         * the latest count visible to other threads.
         */
        private volatile int mRefCount = 0;
        /**
         * Set by terminateBgBrowse on the cursor's thread. volatile makes run() see it at its next
         * check, which happens before each request and after each successful page.
         */
        private volatile boolean mAbortRequest = false;
        /**
         * Read by getExtras as "BrowseStatus". It is "INITIATED" until run() starts, then
         * "RUNNING", and finally "FINISHED", "ABORTED" or an error text set in run().
         */
        private String mBrowseStatus = "INITIATED";
        /**
         * 0 means success, -1 an internal failure or abort, and any other value the server or API
         * result code of the failed request. getExtras reports it as "BrowseError".
         */
        private int mLastError = 0;
        /**
         * Public copy of the latest total, so that a cursor that later attaches to this thread in
         * the CdsCursor constructor can seed its own mTotalMatches from it.
         */
        public int mCachedTotalMatches = 0;

        public BgBrowse() {
            addRefCount();
        }

        // Substitute the selection arguments for the '?' tokens of the selection.
        private String expandSelectionArguments(String selection, String[] selectionArgs) {
            // Builds the single criteria string the server search call takes, by pasting each
            // argument in place of the next '?'. Splitting with a limit of args+1 keeps any
            // further '?' inside the last part. Example: "a = ? AND b = ?" with {"1","2"} splits
            // into "a = ", " AND b = " and "", and yields "a = 1 AND b = 2". Values are inserted
            // without quoting. With no arguments the selection is returned as is, or "" when null.
            // After an exception, the text built so far is returned.
            if (selection == null || selectionArgs == null || selectionArgs.length == 0) {
                return (selection == null) ? "" : selection;
            }
            StringBuilder expanded = new StringBuilder();
            try {
                String[] parts = selection.split("\\?", selectionArgs.length + 1);
                for (int i = 0; i < parts.length; i++) {
                    expanded.append(parts[i]);
                    if (i < selectionArgs.length) {
                        expanded.append(selectionArgs[i]);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "expandSelectionArguments: " + e);
            }
            return expanded.toString();
        }

        /**
         * Called under the sBgBrowseMap lock by the CdsCursor constructor when it attaches, so a
         * thread cannot drop out of the map between lookup and increment.
         */
        public void addRefCount() {
            synchronized (this) {
                ++mRefCount;
            }
        }

        public String getBrowseStatus() {
            return mBrowseStatus;
        }

        /**
         * Returns the count after the decrement. Callers treat zero or less as the last user
         * having gone.
         */
        public int removeRefCount() {
            synchronized (this) {
                return --mRefCount;
            }
        }

        /**
         * Loops until the request queue is empty, an abort is seen, or a request fails. After the
         * first successful page it opens mBrowseWaiting, which releases the constructor. Each
         * later page that added rows sends a content change notification on mNoOptionUri.
         */
        @Override
        public void run() {
            int retryCount = 0;
            boolean firstRequest = true;
            BrowseResult result = null;
            int getCount = 0;
            int totalGetCount = 0;
            // The children table is browsed with flag 1 and the metadata table with flag 0; the
            // search table uses mDlna.search instead.
            boolean isBrowseRequest = (mTableId == TABLE_CHILDREN);
            String filter = mFilter;
            // The selection arguments are substituted textually here, because the server calls
            // take one criteria string rather than bound parameters.
            String selection = expandSelectionArguments(mSelection, mSelectionArgs);
            String sortOrder = (mSortOrder != null) ? mSortOrder : "";
            setBrowseStatus("RUNNING");
            mLastError = 0;

            for (;;) {
                long lockTime = 0;
                // An empty queue means no further page was requested, which ends the thread
                // normally.
                if (syncBrowseRequestList.size() <= 0) {
                    break;
                }
                if (mAbortRequest) {
                    mLastError = -1;
                    setBrowseStatus("ABORTED");
                    break;
                }
                if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
                    lockTime = System.currentTimeMillis();
                }
                // Requests are served first in, first out.
                BrowseRequest req = syncBrowseRequestList.remove(0);
                int startingIndex = req.getStartingIndex();
                int requestedCount = req.getRequestedCount();

                // checkCache and initCursor raise sPauseBgBrowse around their own database work,
                // so this thread waits in 100 ms steps before taking the mutex. An interrupt from
                // terminateBgBrowse ends the wait early.
                while (sPauseBgBrowse > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        break;
                    }
                    Log.d(TAG, "BgThread: waiting initCursor: sPauseBgBrowse(" + sPauseBgBrowse+ ")");
                }

                // The per-UDN mutex object serializes this transaction with checkCache,
                // dumpCachedDatabase and other threads for the same server. Each path releases it
                // exactly once: the two failure branches release it before breaking out of the for
                // loop, and the normal path releases it after the block.
                synchronized (HueyMutexObject.getMutexObject(mUdn)) {
                    DbAccessCallback dbaCallback = new DbAccessCallback();
                    long browseDb = mDlna.getWritableDatabase(mUdn, dbaCallback);
                    // Valid browseDb is non-zero
                    if (browseDb == 0) {
                        // A zero handle means the database could not be opened, so the browse ends
                        // with a zero total and the status "SEVER_NOT_FOUND".
                        mLastError = -1; // Internal error
                        setBrowseStatus("SEVER_NOT_FOUND");
                        mTotalMatches = 0;
                        mCachedTotalMatches = mTotalMatches;
                        HueyMutexObject.releaseMutexObject(mUdn);
                        break;
                    }
                    // A nonzero return from beginTransaction is treated as a failure. The already
                    // opened handle is closed before leaving.
                    if (mDlna.beginTransaction(browseDb) != 0) {
                        Log.e(TAG, "BeginTransacition: Failed(database is locked?)");
                        mLastError = -1; // Internal error
                        setBrowseStatus("ERROR: Database is locked");
                        mTotalMatches = 0;
                        mCachedTotalMatches = mTotalMatches;
                        mDlna.closeDatabase(browseDb);
                        HueyMutexObject.releaseMutexObject(mUdn);
                        break;
                    }
                    // Exceptions from the server call are only logged. The finally clause makes
                    // sure the transaction is ended before the handle is closed below.
                    try {
                        long startTime = 0;
                        if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
                            startTime = System.currentTimeMillis();
                        }
                        if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
                            Log.d(TAG, "Browse() start=" + startingIndex + " count=" + requestedCount);
                        }
                        if (mTableId == TABLE_SEARCH) {
                            result = mDlna.search(browseDb, mUdn, mId, selection, filter,
                                            startingIndex, requestedCount, sortOrder);
                        } else {
                            result = mDlna.browse(browseDb, mUdn, mId, isBrowseRequest? 1: 0,
                                            filter, startingIndex, requestedCount, sortOrder);
                        }
                        if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
                            Log.d(TAG, "Browse: elapsedTime= " + (System.currentTimeMillis() - startTime));
                        }
                        if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
                            Log.d(TAG, "Browse() ret=" + ((result == null) ? null : result.getResult()));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "BgBrowse: " + e);
                    } finally {
                        mDlna.endTransaction(browseDb);
                    }
                    mDlna.closeDatabase(browseDb);
                }
                HueyMutexObject.releaseMutexObject(mUdn);
                if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
                    Log.d(TAG, "Browse: lockTime= " + (System.currentTimeMillis() - lockTime));
                }
                boolean dbStoreResult = true;
                // The page counts as successful only with a non-null result and result code 0.
                // Anything else goes to the error handling at the end of the loop.
                if ((result == null) || (result.getResult() != 0)) {
                    dbStoreResult = false;
                }
                if (dbStoreResult) {
                    // Browse success
                    getCount = result.getNumberReturned();
                    // The next index moves past the items just returned. For example, 8 items
                    // returned from index 0 give index 8.
                    totalGetCount += getCount;
                    startingIndex += getCount;
                    mTotalMatches = result.getTotalMatches();
                    // A server total of 0 means the total is unknown, so the count fetched so far
                    // stands in for it. For example, after pages of 8 and 16 items the total reads
                    // 24.
                    if (mTotalMatches == 0)
                        mTotalMatches = startingIndex;
                    // The count is published for cursors that attach later.
                    mCachedTotalMatches = mTotalMatches;
                    // Add more Browse request if needed.
                    if (totalGetCount < mTotalMatches) {
                        // A follow-up page is queued only when the head of the queue does not
                        // already start at the new index, which keeps the same page from being
                        // queued twice.
                        if ((syncBrowseRequestList.size() <= 0) ||
                            (syncBrowseRequestList.get(0).getStartingIndex() != startingIndex)) {
                            if (mAutoBgBrowse == true) {
                                // Add next request
                                if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
                                    Log.d(TAG, "add next request=" + startingIndex);
                                }
                                req = new BrowseRequest(startingIndex, requestedCount);
                                syncBrowseRequestList.add(req);
                            }
                        } else {
                            if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
                                Log.d(TAG, "next request=" + syncBrowseRequestList.get(0).getStartingIndex());
                            }
                        }
                    }
                    // The first success opens mBrowseWaiting so the constructor's block() returns
                    // and initCursor can read the first page. Later pages notify content observers
                    // instead, so they can requery.
                    if (firstRequest) {
                        firstRequest = false;
                        // Notify other threads that we got first element.
                        mBrowseWaiting.open();
                    } else {
                        if (getCount > 0) {
                            if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
                                Log.d(TAG, "notifyChange: " + mNoOptionUri.toString());
                            }
                            mContentProvider.getContext().getContentResolver().notifyChange(mNoOptionUri, null);
                        }
                    }

                    // A page with no items stops the loop even if the total has not been reached,
                    // so an empty server reply cannot make the thread request the same index
                    // forever.
                    if (getCount == 0) {
                        Log.d(TAG, "No contents");
                        mLastError = 0;
                        break;
                    }

                    if (mAbortRequest) {
                        mLastError = -1;
                        setBrowseStatus("ABORTED");
                        break;
                    }

                    // Continues while items remain, or while the server gives no total but still
                    // returns items. mBgControl.block() waits here while the cursor is deactivated
                    // or paused through respond. The read-ahead page asks for twice
                    // mRequestedCount, capped at MAXIMUM_REQUEST_COUNT: 8 doubled gives 16.
                    if ((totalGetCount < mTotalMatches) || (result.getTotalMatches() == 0 && getCount != 0)) {
                        // Pause given time if next DB insertion is needed.
                        mBgControl.block();

                        // Read ahead
                        int reqCount = mRequestedCount<< 1;
                        if (reqCount > MAXIMUM_REQUEST_COUNT)
                            reqCount = MAXIMUM_REQUEST_COUNT;
                        req = new BrowseRequest(startingIndex, reqCount);
                        syncBrowseRequestList.add(req);
                        Thread.yield();
                    }
                    // After the first page the thread drops to minimum priority, so the client's
                    // own reads are preferred.
                    setPriority(Thread.MIN_PRIORITY);
                    // The timeout retry budget starts fresh after every successful page.
                    retryCount = 0;
                    continue;
                }

                // A failure at or past the known total is treated as the normal end of the list,
                // not as an error.
                if ((mTotalMatches > 0) && (startingIndex >= mTotalMatches)) {
                    // Last Browse()
                    mLastError = 0; 
                    break;
                }

                // Load error code.
                Integer errCode =
                    new Integer((result == null)? mDlna.getLastError(null): result.getResult());

                // The error code comes from the result, or from the API's last error when there is
                // no result. Connect timeouts (2104) and HTTP 504 requeue the same request. The
                // post-increment test lets retryCount go 0→1 up to 5→6, so there are six retries
                // before the error is reported.
                if ((errCode == MINT_HTTP_CONNECT_TIMEDOUT) || (errCode == HTTP_504_GATEWAY_TIME_OUT)) {
                    // Don't retry infinitely if the server goes away.
                    if (retryCount++ <= RETRY_COUNT) {
                        Log.e(TAG, "Browse: retry(" + retryCount + ")");
                        syncBrowseRequestList.add(req);
                        continue;
                    }
                }

                // Request error or Internal error
                Log.e(TAG, "Browse Failed: " + mNoOptionUri.toString() + " (" + errCode + ")");
                // Any other error, or a timeout beyond the retry budget, ends the thread with the
                // code in mLastError and in the status text.
                mLastError = errCode;
                setBrowseStatus("ERROR: Browse result code: " + errCode);
                break;
            }

            // Remove from Background browse thread list.
            synchronized (sBgBrowseMap) {
                // The thread gives up one reference when it ends. The map entry is removed only
                // when no cursor still holds one, so a later cursor for the URI starts a fresh
                // browse.
                if (removeRefCount() <= 0) {
                    sBgBrowseMap.remove(mNoOptionUri);
                }
            }

            // "ABORTED" and error statuses set earlier are kept; only an error-free run is marked
            // "FINISHED".
            if (mLastError == 0) {
                setBrowseStatus("FINISHED");
            }

            // If no page ever succeeded, mBrowseWaiting is opened here anyway, so the constructor
            // blocked on it returns instead of waiting forever.
            if (firstRequest) {
                // This Browse Request is failed.
                // Notify other threads that we finish this trial.
                mBrowseWaiting.open();
            }
        }

        /**
         * Also called from outside the thread: the constructor sets "SEVER_NOT_FOUND" on it.
         */
        public void setBrowseStatus(String statusString) {
            mBrowseStatus = statusString;
        }
    }

    /**
     * One page request: the index of the first item to fetch and how many items to ask the server
     * for. The values do not change after construction.
     */
    public class BrowseRequest {
        private int mStartingIndex;
        private int mRequestedCount;

        public BrowseRequest(int startingIndex, int requestedCount) {
            mStartingIndex = startingIndex;
            mRequestedCount = requestedCount;
        }

        public int getRequestedCount() {
            return mRequestedCount;
        }

        public int getStartingIndex() {
            return mStartingIndex;
        }
    }

    private static final String TAG = "Huey";
    /**
     * Bundle key read by respond() with a "MetaDataURI" command; a non-negative value moves the
     * cursor to that row before the metadata is built.
     */
    public static final String EXTRAS_CURSOR_POSITION = "cursorPosition";
    private static final String UTF_8_ENCODING = "UTF-8";
    /**
     * Indexed by the TABLE_* constants below and by mTableId, so the order of names must match
     * those values.
     */
    private static final String[] TABLE_NAME = { "children", "metadata", "duplicate", "cachemgr", "search" };
    private static final int TABLE_CHILDREN = 0;
    private static final int TABLE_METADATA = 1;
    private static final int TABLE_DUPLICATE= 2;
    private static final int TABLE_CACHEMGR = 3;
    private static final int TABLE_SEARCH   = 4;

    /**
     * Changing this value makes CdsDatabaseHelper call onUpgrade, which discards all cached data.
     */
    private static final int DATABASE_VERSION = 11;
    private static final int HTTP_504_GATEWAY_TIME_OUT = 504;
    /**
     * Size of the first page requested in invokeBrowse. Read-ahead pages double it, up to
     * MAXIMUM_REQUEST_COUNT.
     */
    private static final int INITIAL_REQUEST_COUNT = 8;
    private static final int MAXIMUM_REQUEST_COUNT = 16;
    /**
     * Shared by every retry loop in the class, each waiting RETRY_IDLE_TIME between attempts.
     */
    private static final int RETRY_COUNT = 5;
    private static final int RETRY_IDLE_TIME = 100; // msec
    private static final long DAYS_IN_MILLISEC = 1000 * 60 * 60 * 24;

    /**
     * Cursor windows hold WINDOW_SIZE (200) rows and start on multiples of HALF_WINDOW_SIZE (100);
     * see loadCursorWindow.
     */
    private static final int HALF_WINDOW_SIZE = 100;
    private static final int WINDOW_SIZE = (2 * HALF_WINDOW_SIZE);
    private final int DEBUG_LEVEL_NONE = 0;
    private final int DEBUG_LEVEL_TIME = 0x01;
    private final int DEBUG_LEVEL_VERBOSE = 0x02;
    /**
     * Bit flags: DEBUG_LEVEL_TIME adds timing logs and DEBUG_LEVEL_VERBOSE adds request logs. The
     * NONE value turns both off.
     */
    private int debugLevel = DEBUG_LEVEL_NONE;

    /**
     * Slot indices into mCursorWindow and mStartPosition.
     */
    private static final int CW_PREV = 0;
    private static final int CW_CURR = 1;
    /**
     * Start position of an empty window slot. updateCursorWindow skips slots with this value.
     */
    private static final int START_POSITION_INVALID = -1;
    /**
     * Modes for cacheControl, decided file by file in checkCacheDbName.
     */
    private static final int CACHE_CONTROL_CLEAR_EXPIRED = 0;
    private static final int CACHE_CONTROL_CLEAR_ALL = 1;
    private static final int CACHE_CONTROL_CLEAR_OTHERS = 2;
    private static final int CACHE_CONTROL_CLEAR_UDN = 3;
    /**
     * Column name in the search table that records which container a search result belongs to.
     */
    private static final String SEARCH_CONTAINER_ID = "__search_container_id__";

    /**
     * Holds SQLiteCursor.setLoadStyle(int, int) when the platform provides it, found once by
     * reflection at class load. When the method is absent this stays null and loadCursorWindow
     * skips the call.
     */
    static private Method sSetLoadStyle;
    static {
        try {
            Class<?>[] mParameterTypes = new Class<?>[2];
            mParameterTypes[0] = int.class;
            mParameterTypes[1] = int.class;
            sSetLoadStyle = SQLiteCursor.class.
                    getMethod("setLoadStyle", mParameterTypes);
        } catch (NoSuchMethodException e) {
            sSetLoadStyle = null;
        }
    }

    private DlnaApi mDlna = DlnaApi.getInstance();
    private SQLiteDatabase mDB;
    private CdsDatabaseHelper mDbHelper;
    /**
     * Two SQLite cursors over the cache, at CW_PREV and CW_CURR, each covering WINDOW_SIZE rows
     * from the matching mStartPosition entry. Keeping the previous window lets scrolling back and
     * forth across a window boundary swap slots instead of querying again.
     */
    private Cursor[] mCursorWindow = { null, null };
    private int[] mStartPosition = { START_POSITION_INVALID, START_POSITION_INVALID };
    /**
     * Shared between the cursor's thread, which adds the first request, and BgBrowse, which takes
     * requests and appends follow-ups. The synchronized wrapper makes each single call atomic.
     */
    private List<BrowseRequest> syncBrowseRequestList = Collections.synchronizedList(new ArrayList<BrowseRequest>());
    /**
     * Starts open so the background thread runs. deactivate and the pause command close it, which
     * stops BgBrowse at its next block(). requery and the resume command open it again.
     */
    private ConditionVariable mBgControl = new ConditionVariable(true);
    /**
     * Starts closed. The constructor blocks on it after invokeBrowse, and BgBrowse opens it after
     * the first page or when it ends without one.
     */
    private ConditionVariable mBrowseWaiting = new ConditionVariable(false);
    private DlnaCds mContentProvider; // The content provider which created this.
    /**
     * The three counts below are computed lazily; -1 means not yet computed, and requery resets
     * them to -1.
     */
    private int mDbCount = -1;
    private int mDbColumnCount = -1;
    private int mDbBackendColumnCount = -1;
    /**
     * Track how far fillWindow has filled the target window, so a repeated fill with the same
     * start and column count continues after the last row.
     */
    private int mWindowValidRow = -1;
    private int mWindowValidColumns = -1;
    private int mRequestedCount = INITIAL_REQUEST_COUNT;
    private boolean mAutoBgBrowse = false;
    /**
     * Set by the pause command, so requery does not undo an explicit pause by opening mBgControl.
     */
    private boolean mPausedByRespond = false;
    private BgBrowse mBgBrowse = null;

    private Uri mUri;
    /**
     * The URI without query options. It keys sBgBrowseMap and is the notification target, so
     * cursors whose URIs differ only in options share one background browse.
     */
    private Uri mNoOptionUri; // Used at BgBrowse.
    private String[] mProjection; // Used when cache key is generated.
    private String mSelection; // Used in each request.
    private String[] mSelectionArgs; // Used when cache key is created.
    private String mSortOrder; // Used when cache key is created.

    private int mTotalMatches = -1;
    private String mUdn;
    private int mTableId;
    private String mId;
    /**
     * Stays null when no projection is given, which is passed to the server call as the filter.
     */
    private String mFilter; // Built from the requested projection.

    /**
     * The window handed out by getWindow, which fills it from the current cursor window.
     */
    public CursorWindow mWindow = new CursorWindow(true);
    private static final int NOTIFY_UPDATE_PERIOD = 2000;
    private static final int MINT_HTTP_CONNECT_TIMEDOUT = 2104;

    private static final long DEFAULT_CDS_CACHE_EXPIRE_TIME = 3 * DAYS_IN_MILLISEC;
    /**
     * Static, so setCdsCacheExpireDates changes expiry for every cursor. The default is 3 days.
     */
    private static long sCdsCacheExpireTime = DEFAULT_CDS_CACHE_EXPIRE_TIME;
    /**
     * At most one running browse thread per option-free URI. Lookups and changes are made under
     * the map's own monitor.
     */
    private static final HashMap<Uri, BgBrowse> sBgBrowseMap = new HashMap<>();
    private static volatile int sPauseBgBrowse = 0;

    /**
     * synchronized so concurrent increments and decrements are not lost. Callers pair +1 and -1 in
     * try/finally so the count returns to zero.
     */
    private static synchronized void changePauseBgBrowse(int delta) {
        sPauseBgBrowse += delta;
    }

    /**
     * Limits used in metadataUri: values longer than 1024 bytes after XML encoding are dropped,
     * and the properties listed for the 256 limit are truncated to 256 UTF-8 bytes.
     */
    private static final int MAXIMUM_ELEMENT_VALUE_LENGTH = 1024;
    private static final int MAXIMUM_PROPERTY_256_LENGTH = 256;
    /**
     * Properties that get the 256-byte limit in addition to the title and class, compared
     * case-insensitively by isProperty256Limitation.
     */
    private static String[] RECOMMENDED_PROPERTY_NAMES = {
        DlnaCdsStore.CREATOR, DlnaCdsStore.ALBUM, DlnaCdsStore.GENRE, DlnaCdsStore.DATE,
        DlnaCdsStore.DURATION, DlnaCdsStore.RESOLUTION, "res@size", "@childCount",
        "upnp:channelName", "upnp:channelNr"
    };

    /**
     * Separator between an element name and a numeric suffix in column names; basename strips that
     * suffix again when tags are written.
     */
    public static final String DUP_SEPARATOR = "-";

    /**
     * Works out the table, UDN, object id and server filter from the arguments, then chooses one
     * of three paths. It may only read the cache, it may attach to or start a background browse,
     * or, when the server is unknown, it returns a cursor over whatever is cached and notifies
     * observers. When a browse is started, it blocks until the first page has been handled.
     */
    public CdsCursor(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                     DlnaCds contentProvider) {
        mContentProvider = contentProvider;
        mUri = uri;
        // Rebuilt from scheme, authority and path only, so any query options are left out of this
        // key.
        mNoOptionUri = Uri.parse(uri.getScheme() + "://" + uri.getEncodedAuthority() + uri.getEncodedPath());
        // The encoded path starts with '/', so segment 0 is empty, segment 1 is the UDN and
        // segment 2, when present, is the object id. For example, "/uuid%3Aabc/0" gives "",
        // "uuid:abc" and "0".
        String[] pathSegments = parseUri(uri.getEncodedPath());
        mUdn = pathSegments[1];
        if (pathSegments.length > 2) {
            mId = pathSegments[2];
        } else {
            mId = null;
        }
        // The host lookup also checks that the UDN belongs to a known media server; a UDN that is
        // not found makes construction fail.
        String hostName = getHostFromUdn(mUdn);
        if (hostName == null) {
            throw new IllegalArgumentException("UDN not found: " + uri);
        }
        // Each name is escaped for use as an SQL column, while the raw names are joined with
        // commas as the server filter. For example, {"dc:title","res@size"} becomes "dc_col_title"
        // and "res_atm_size", with the filter "dc:title,res@size". A null projection selects "*".
        if (projection != null) {
            mProjection = new String[projection.length];
            mFilter = new String("");
            int length = projection.length;
            for (int i = 0; i < length; i++) {
                mProjection[i] = new String(escapeColumnName(projection[i]));
                mFilter = mFilter + new String(projection[i]);
                if (i != length - 1) {
                    mFilter = mFilter + new String(",");
                }
            }
        } else {
            mProjection = new String[] { "*" };
        }
        if (selection != null) {
            mSelection = selection;
        }
        if (selectionArgs != null) {
            mSelectionArgs = new String[selectionArgs.length];
            for (int i = 0; i < selectionArgs.length; i++) {
                mSelectionArgs[i] = new String(selectionArgs[i]);
            }
        }
        if (sortOrder != null) {
            mSortOrder = new String(sortOrder);
        }
        mDbHelper = new CdsDatabaseHelper(contentProvider.getContext(), mUdn);
        // The URI type picks the cache table; any type other than metadata and search uses the
        // children table.
        if (contentProvider.getType(uri) == DlnaCdsStore.TYPE_METADATA) {
            mTableId = TABLE_METADATA;
        } else if (contentProvider.getType(uri) == DlnaCdsStore.TYPE_SEARCH) {
            mTableId = TABLE_SEARCH;
        } else {
            mTableId = TABLE_CHILDREN;
        }

        // Use the cached records only, or attach to a running background browse.
        BgBrowse runningBrowse;
        // Lookup and reference increment happen under the map lock, so a thread that is finishing
        // cannot be picked up after it has removed itself.
        synchronized (sBgBrowseMap) {
            runningBrowse = sBgBrowseMap.get(mNoOptionUri);
            if (runningBrowse != null) {
                runningBrowse.addRefCount();
            }
        }
        // Without the browse and system-update-id options only cached rows are shown. With a
        // running browse for this URI, the cursor attaches to it and takes its latest total
        // instead of starting another.
        if ((!DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_BROWSE)
             && !DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_SYSTEM_UPDATE_ID))
            || runningBrowse != null) {
            mBgBrowse = runningBrowse;
            if (mBgBrowse != null) {
                mTotalMatches = mBgBrowse.mCachedTotalMatches;
            }
            // The helper is closed before initCursor opens the database again for reading.
            mDbHelper.close();
            initCursor();
            return;
        }
        // An unknown server still yields a cursor over cached rows, and observers are notified so
        // they can read the error status.
        if (mDlna.isExistServer(mUdn) == 0) {
            Log.e(TAG, "Not found: " + mUdn);
            mDbHelper.close();
            initCursor();
            if (mBgBrowse != null) {
                mBgBrowse.setBrowseStatus("SEVER_NOT_FOUND");
            }
            mContentProvider.getContext().getContentResolver().notifyChange(mNoOptionUri, null);
            return;
        }
        // Returns the number of rows already cached for this exact query, and sets mTotalMatches
        // from the cache record when that record can be reused.
        int cachedItems = checkCache(mProjection, mSelection, mSelectionArgs, mSortOrder, hostName);
        boolean browseNeeded = true;
        // With OPTION_BROWSE, browsing is skipped when the children are fully cached, for example
        // 40 cached of a total of 40, or when any metadata row is cached. Without that option
        // nothing is browsed, even though checkCache has already refreshed the record.
        if (DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_BROWSE)) {
            if (mTableId == TABLE_CHILDREN && mTotalMatches > 0 && cachedItems == mTotalMatches) {
                browseNeeded = false;
            } else if (mTableId == TABLE_METADATA && cachedItems > 0) {
                browseNeeded = false;
            }
        } else {
            browseNeeded = false;
        }
        mDbHelper.close();
        // Expiry runs on every construction that reaches this point, purging old cachemgr records
        // in this server's and other servers' database files.
        cacheControl(CACHE_CONTROL_CLEAR_EXPIRED, mUdn);
        // Browsing starts at the number of cached items, so only missing rows are fetched;
        // checkCache leaves this at 0 after clearing stale rows. The constructor then waits on
        // mBrowseWaiting until the first page has been handled.
        if (browseNeeded) {
            invokeBrowse(cachedItems);
            // Wait until the first result arrives.
            mBrowseWaiting.block();
        }
        initCursor();
    }

    /**
     * Order matters: the background thread is released (and possibly joined) before the cursor
     * windows and the database they read from are closed.
     */
    @Override
    public final void close() {
        Log.v(TAG, "close");
        super.close();
        terminateBgBrowse();
        for (int i = 0; i < mCursorWindow.length; i++) {
            releaseCursorWindow(i);
        }
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
        mDbHelper.close();
    }

    @Override
    public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        mCursorWindow[CW_CURR].copyStringToBuffer(columnIndex - mStartPosition[CW_CURR], buffer);
    }

    /**
     * Closing mBgControl pauses the background thread at its next block() until requery opens it
     * again.
     */
    @Override
    public final void deactivate() {
        super.deactivate();
        mBgControl.close();
        for (int i = 0; i < mCursorWindow.length; i++) {
            if (mCursorWindow[i] != null) {
                mCursorWindow[i].deactivate();
            }
        }
    }

    /**
     * Copies the current window's rows into the given window, storing every value as a string or
     * null. If the window already starts at this window's start and has the same column count,
     * filling continues after mWindowValidRow; otherwise the window is cleared. The position
     * argument is only range-checked, and filling always starts at the current window's start.
     */
    @Override
    public void fillWindow(int position, CursorWindow window) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        // fillWindow moves the inner cursor row by row, so its position is saved here and restored
        // at the end for the client's next read.
        int windowSavedReadPosition = mCursorWindow[CW_CURR].getPosition();
        window.acquireReference();
        try {
            int pos = mStartPosition[CW_CURR];
            int numColumns = getColumnCount();
            if ((window.getStartPosition() == pos) && (mWindowValidColumns == numColumns)) {
                // pos is valid already
                pos = mWindowValidRow + 1;
            } else {
                window.clear();
                window.setStartPosition(pos);
            }
            window.setNumColumns(numColumns);
            mWindowValidColumns = numColumns;
            // Filling stops at the end of the 200-row window, at the end of the inner cursor, or
            // when no further row can be allocated. A row whose value does not fit is freed, and
            // filling goes on with the next row.
            while (pos < mStartPosition[CW_CURR] + WINDOW_SIZE &&
                   mCursorWindow[CW_CURR].moveToPosition(pos - mStartPosition[CW_CURR]) &&
                   window.allocRow()) {
                for (int i = 0; i < numColumns; i++) {
                    String str = mCursorWindow[CW_CURR].getString(i);
                    if (str != null) {
                        if (!window.putString(str, pos, i)) {
                            window.freeLastRow();
                            break;
                        }
                    } else {
                        if (!window.putNull(pos, i)) {
                            window.freeLastRow();
                            break;
                        }
                    }
                }
                pos++;
            }
            // Records the last filled row, so a later call with the same start can continue from
            // there.
            mWindowValidRow = pos - 1;
        } catch (Exception e) {
            // Errors are logged and ignored; SQLiteException can be thrown here.
            Log.e(TAG, "fillWindow: " + position + ": " + e);
        } finally {
            window.releaseReference();
        }
        mCursorWindow[CW_CURR].moveToPosition(windowSavedReadPosition);
    }

    @Override
    public final byte[] getBlob(int columnIndex) {
        return mCursorWindow[CW_CURR].getBlob(columnIndex);
    }

    /**
     * Computed once, then served from mDbColumnCount until requery resets it.
     */
    @Override
    public final int getColumnCount() {
        if (mDbColumnCount == -1) {
            mDbColumnCount = getDbColumnCount();
        }
        return mDbColumnCount;
    }

    /**
     * Public column names are first mapped through DlnaCdsStore.COLUMNAME_MAP and then escaped to
     * the stored form. For example, "res@size" is looked up as "res_atm_size". The result is -1
     * when the column is absent.
     */
    @Override
    public final int getColumnIndex(String columnName) {
        String rewrittenColumnName =
            DlnaCdsStore.COLUMNAME_MAP.get(columnName);
        if (rewrittenColumnName == null) {
            rewrittenColumnName = columnName;
        }
        int idx = mCursorWindow[CW_CURR].
            getColumnIndex(escapeColumnName(rewrittenColumnName));
        if (idx >= 0) {
            return idx;
        }
        return -1;
    }

    /**
     * Same lookup as getColumnIndex, but a missing column throws IllegalArgumentException with the
     * name the caller gave.
     */
    @Override
    public final int getColumnIndexOrThrow(String columnName) {
        String rewrittenColumnName =
            DlnaCdsStore.COLUMNAME_MAP.get(columnName);
        if (rewrittenColumnName == null) {
            rewrittenColumnName = columnName;
        }
        int idx = mCursorWindow[CW_CURR].
            getColumnIndex(escapeColumnName(rewrittenColumnName));
        if (idx < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return idx;
    }

    /**
     * Returns the unescaped name, such as "dc:title" for the stored "dc_col_title". An index at or
     * past the backend column count yields null.
     */
    @Override
    public final String getColumnName(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return unescapeColumnName(mCursorWindow[CW_CURR].getColumnName(columnIndex));
        } else {
            Log.e(TAG, "getColumnName: out of index: + columnIndex");
            return null;
        }
    }

    /**
     * Builds a new array, so the inner cursor's names are not changed.
     */
    @Override
    public final String[] getColumnNames() {
        String[] columnNames = mCursorWindow[CW_CURR].getColumnNames();
        List<String> columnNamesCopy = new ArrayList<String>();
        for (String columnName : columnNames) {
            columnNamesCopy.add(unescapeColumnName(columnName));
        }
        return columnNamesCopy.toArray(new String[0]);
    }

    /**
     * Computed once from the cache with getDBCount; requery resets it so newly stored rows are
     * counted.
     */
    @Override
    public final int getCount() {
        if (mDbCount == -1) {
            mDbCount = getDBCount();
        }
        return mDbCount;
    }

    /**
     * When the inner cursor is before its first row it is moved to the first row first. Either
     * way, the count returned is the inner cursor's column count.
     */
    public final int getDbColumnCount() {
        int count = 0;
        if (mCursorWindow[CW_CURR].getPosition() < 0) {
            if (!mCursorWindow[CW_CURR].moveToFirst()) {
                return getBackendColumnCount();
            }
        }
        // Our cursor doesn't care about the data conversion, use the pass-thru value.
        return getBackendColumnCount() + count;
    }

    /**
     * Indexes inside the backend columns read directly; others are parsed from getString. The
     * other numeric getters below follow the same rule.
     */
    @Override
    public final double getDouble(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].getDouble(columnIndex);
        } else {
            return Double.valueOf(getString(columnIndex)).doubleValue();
        }
    }

    /**
     * Reports the API's last error as "ErrorNo", except that error 701 reads as 0 when the
     * background browse has succeeded. "TotalMatches" is the local row count for filtered cursors,
     * -1 while such a browse is still running, and otherwise the server total. Without a
     * background thread the status reads "FINISHED" with error 0.
     */
    @Override
    public final Bundle getExtras() {
        int retcode;
        Bundle extras = new Bundle();
        retcode = mDlna.getLastError(null);
        if (retcode == 701) {
            // Do not signal this error if the BgBrowse operation was successful
            if (mBgBrowse != null && mBgBrowse.mLastError == 0
                && (mBgBrowse.getBrowseStatus().equalsIgnoreCase("OK")
                    || mBgBrowse.getBrowseStatus().equalsIgnoreCase("FINISHED"))) {
                retcode = 0;
            }
        }
        extras.putInt("ErrorNo", retcode);
        extras.putString("ErrorMsg", new String(mDlna.getLastErrorMsg(mUdn)));
        if (mSelection != null) {
            if (mBgBrowse != null && "RUNNING".equals(mBgBrowse.getBrowseStatus())) {
                extras.putInt("TotalMatches", -1); // Unknown yet
            } else {
                extras.putInt("TotalMatches", mDbCount);
            }
        } else {
            extras.putInt("TotalMatches", mTotalMatches);
        }

        extras.putString("BrowseStatus",
                mBgBrowse != null ? mBgBrowse.getBrowseStatus() : "FINISHED");
        extras.putInt("BrowseError", mBgBrowse != null ? mBgBrowse.mLastError : 0);
        return extras;
    }

    @Override
    public final float getFloat(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].getFloat(columnIndex);
        } else {
            return Float.valueOf(getString(columnIndex)).floatValue();
        }
    }

    @Override
    public final int getInt(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].getInt(columnIndex);
        } else {
            return Integer.valueOf(getString(columnIndex)).intValue();
        }
    }

    @Override
    public final long getLong(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].getLong(columnIndex);
        } else {
            return Long.valueOf(getString(columnIndex)).longValue();
        }
    }

    @Override
    public final short getShort(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].getShort(columnIndex);
        } else {
            return Short.valueOf(getString(columnIndex)).shortValue();
        }
    }

    /**
     * A negative index gives an empty string and an index past the backend columns gives null;
     * isNull relies on that null.
     */
    @Override
    public final String getString(int columnIndex) {
        if (columnIndex >= 0) {
            if (columnIndex < getBackendColumnCount()) {
                return mCursorWindow[CW_CURR].getString(columnIndex);
            }
            return null;
        }
        return new String("");
    }

    @Override
    public final boolean getWantsAllOnMoveCalls() {
        return mCursorWindow[CW_CURR].getWantsAllOnMoveCalls();
    }

    @Override
    public final boolean isNull(int columnIndex) {
        if (columnIndex < getBackendColumnCount()) {
            return mCursorWindow[CW_CURR].isNull(columnIndex);
        }
        return (getString(columnIndex) != null) ? false : true;
    }

    /**
     * Makes sure a window containing newPosition is loaded, then moves the inner cursor relative
     * to that window's start. For example, position 250 loads the window starting at 100, and the
     * inner cursor moves to row 150.
     */
    @Override
    public final boolean onMove(int oldPosition, int newPosition) {
        boolean rc = false;
        long startTime = 0;

        if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
            startTime = System.currentTimeMillis();
        }
        updateCursorWindow(newPosition);
        try {
            rc = mCursorWindow[CW_CURR].moveToPosition(newPosition - mStartPosition[CW_CURR]);
        } catch (Exception e) {
            Log.e(TAG, "moveToPositon(" + newPosition + ") ERROR: " + e.toString());
        }
        if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
            Log.d(TAG, "onMove: moveToPositionTime= " + (System.currentTimeMillis() - startTime));
        }
        return rc;
    }

    /**
     * Resumes the background thread unless an explicit pause is active. It drops the cached counts
     * and marks both window slots empty, so the next move reloads a window that includes newly
     * stored rows.
     */
    @Override
    public final boolean requery() {
        if (mPausedByRespond == false) {
            mBgControl.open();
        }
        mDbCount = -1;
        mDbColumnCount = -1;
        mDbBackendColumnCount = -1;
        for (int i = 0; i < mStartPosition.length; i++) {
            mStartPosition[i] = -1;
        }
        // Resets the base class position before super.requery(), so the base class starts again
        // before the first row.
        mPos = -1;
        super.requery();
        return true;
    }

    /**
     * Commands are checked in a fixed order and the first key found wins. "SetBgThreadStatus"
     * takes 0 to pause and 1 to resume. Keys not handled here go to the inner cursor, and then to
     * the base class when that returns Bundle.EMPTY.
     */
    @Override
    public final Bundle respond(Bundle extras) {
        int cmd = extras.getInt("SetBgThreadStatus", -1);
        if (cmd != -1) {
            return setBackgroundThreadStatus(cmd);
        } else if (extras.containsKey("GetBgThreadStatus")) {
            return getBackgroundThreadStatus();
        }
        // Cache control
        if (extras.containsKey("ClearCacheAll")) {
            return cacheControl(CACHE_CONTROL_CLEAR_ALL, null);
        }
        if (extras.containsKey("ClearCacheOthers")) {
            return cacheControl(CACHE_CONTROL_CLEAR_OTHERS, null);
        }
        if (extras.containsKey("ClearCacheUDN")) {
            return cacheControl(CACHE_CONTROL_CLEAR_UDN, extras.getString("ClearCacheUDN"));
        }
        if (extras.containsKey("ClearCacheExpired")) {
            return cacheControl(CACHE_CONTROL_CLEAR_EXPIRED, null);
        }
        // MetaDataURI
        if (extras.containsKey("MetaDataURI")) {
            // The metadata is built from the current row, so an optional position moves there
            // first.
            int position = extras.getInt(EXTRAS_CURSOR_POSITION, -1);
            if (position >= 0) {
                moveToPosition(position);
            }
            return metadataUri(extras.getStringArray("MetaDataURI"));
        }

        String udnString = extras.getString("DumpCachedDatabase");
        if (udnString != null) {
            return dumpCachedDatabase(udnString);
        }
        // The cursor is closed here, so the caller must not use it afterwards.
        if (extras.containsKey("CloseCursor")) {
            this.close();
            return Bundle.EMPTY;
        }
        Bundle ret = mCursorWindow[CW_CURR].respond(extras);
        if (ret == Bundle.EMPTY) {
            // Not a command that we understand, so pass it to the base implementation
            ret = super.respond(extras);
        }
        return ret;
    }

    @Override
    public final void setNotificationUri(ContentResolver resolver, Uri uri) {
        super.setNotificationUri(resolver, uri);
    }

    /**
     * A CursorWindow given from outside is ignored.
     */
    public void setWindow(CursorWindow window) {
    }

    /**
     * The update API is not supported: each of these methods reports no updates or failure and
     * changes nothing.
     */
    @Deprecated
    public final boolean commitUpdates() { return false; }

    @Deprecated
    public final boolean commitUpdates(Map<? extends Long,? extends Map<String,Object>> values) {
        return false;
    }

    @Deprecated
    public final boolean deleteRow() { return false; }

    @Deprecated
    public void abortUpdates() { }

    @Deprecated
    public final boolean supportsUpdates() { return false; }

    @Deprecated
    public final boolean hasUpdates() { return false; }

    @Deprecated
    public final boolean updateBlob(int column, byte[] value) {
        return false;
    }

    @Deprecated
    public final boolean updateDouble(int column, double value) {
        return false;
    }

    @Deprecated
    public final boolean updateFloat(int column, float value) {
        return false;
    }

    @Deprecated
    public final boolean updateInt(int column, int value) {
        return false;
    }

    @Deprecated
    public final boolean updateLong(int column, long value) {
        return false;
    }

    @Deprecated
    public final boolean updateShort(int column, short value) {
        return false;
    }

    @Deprecated
    public final boolean updateString(int column, String value) {
        return false;
    }

    @Deprecated
    public final boolean updateToNull(int column) {
        return false;
    }

    /**
     * Strips a DUP_SEPARATOR suffix that starts with a digit 1-9, so repeated elements are written
     * under one tag name. For example, "dc:creator-2" gives "dc:creator". Names without "-", and
     * names whose "-" is not followed by 1-9, are returned unchanged.
     */
    private static String basename(String name) {
        if (name.indexOf(DUP_SEPARATOR) < 0) {
            return name;
        }
        return name.split(DUP_SEPARATOR + "[1-9]")[0];
    }

    /**
     * Writes two lowercase hex digits per byte, so a 16-byte MD5 digest becomes 32 characters.
     */
    private static String byteArrayToString(byte[] a) {
        final StringBuffer sb = new StringBuffer();
        final int len = a.length;
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02x", a[i]));
        }
        return sb.toString();
    }

    /**
     * Lists the database directory, found as the parent of a dummy database path. It deletes each
     * "uuid:*.db" file for which checkCacheDbName returns true, passing the name without its ".db"
     * suffix. Expiry mode never deletes files; it purges records inside them. The returned bundle
     * is always empty.
     */
    private Bundle cacheControl(int type, String udn) {
        File dbPath = mContentProvider.getContext().getDatabasePath("_").getParentFile();
        String[] dbNames = dbPath.list();
        for (int i = 0; i < dbNames.length; i++) {
            if (dbNames[i].startsWith("uuid:") && dbNames[i].endsWith(".db")) {
                if (checkCacheDbName(type, dbNames[i].substring(0, dbNames[i].length() - 3), udn, dbPath)) {
                    File file = new File(dbPath, dbNames[i]);
                    if (!file.delete()) {
                        Log.e(TAG, "cacheControl: remove failed: " + file.toString());
                    }
                }
            }
        }
        return Bundle.EMPTY;
    }

    /**
     * Looks up this query's cachemgr record. If it matches, no clear was requested and the update
     * ID matches (when checked), it returns CACHED_ITEMS and sets mTotalMatches. Otherwise it
     * writes a fresh record with zero counts, deletes this object's cached rows and returns 0.
     * Note that the third parameter receives the selection arguments, which are folded into the
     * selection hash.
     */
    private int checkCache(String[] projection, String selection, String[] sortBy, String sortOrder,
                           String hostName) {
        int totalMatches = 0;
        boolean checkUpdateId = DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_SYSTEM_UPDATE_ID);
        boolean clearCache = DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_CLEAR_CACHE);
        String projectionStr = serializeStringArray(projection);
        // Holds BgBrowse back for the whole check. The finally below lowers the counter again on
        // every exit, including the early return.
        changePauseBgBrowse(1);
        try {
            synchronized (HueyMutexObject.getMutexObject(mUdn)) {
                SQLiteDatabase db = null;
                int retryCount = 0;
                // Up to six attempts to open the database for writing, 100 ms apart. After the
                // last failed attempt, 0 cached items is reported.
                for (;;) {
                    try {
                        db = mDbHelper.getWritableDatabase();
                        // Sets the database's SQL statement cache size to 0 through reflection;
                        // failures are ignored.
                        setSqlCacheSize(db, 0);
                        retryCount = RETRY_COUNT;
                    } catch (SQLiteException e) {
                        Log.w(TAG, "checkCache: retry(" + retryCount + "): " + e.toString());
                        if (db != null) {
                            db.close();
                            db = null;
                        }
                        try {
                            Thread.sleep(RETRY_IDLE_TIME);
                        } catch (InterruptedException ie) {
                        }
                    }
                    if (db != null || retryCount++ >= RETRY_COUNT) {
                        break;
                    }
                }
                if (db == null) {
                    return 0;
                }
                db.beginTransaction();
                try {
                    int updateId = -1;
                    // The server's update ID is fetched only with OPTION_SYSTEM_UPDATE_ID.
                    // Otherwise -1 is stored and the comparison below is skipped.
                    if (checkUpdateId) {
                        updateId = mDlna.getSystemUpdateID(mUdn);
                    }
                    // Metadata and search records use "<id>.metadata" and "<id>.search" as their
                    // ID, so the three kinds of record for one object do not collide under the
                    // UNIQUE ID.
                    String id = mId;
                    if (mTableId == TABLE_METADATA) {
                        id = mId + ".metadata";
                    } else if (mTableId == TABLE_SEARCH) {
                        id = mId + ".search";
                    }
                    final String table = TABLE_NAME[TABLE_CACHEMGR];
                    final String[] columns = { "UPDATE_ID", "CACHED_ITEMS", "TOTAL_MATCHES" };
                    // Metadata and search records must also match the selection hash; children
                    // records ignore the selection.
                    final String c = "ID == ? AND PROJECTION == ? AND SORT_ORDER == ? AND HOST == ?"
                                      + ((mTableId == TABLE_METADATA || mTableId == TABLE_SEARCH) ? " AND SELECTION == ?" : "");
                    final String[] whereArgs = (mTableId == TABLE_METADATA || mTableId == TABLE_SEARCH)
                        ? new String[] {
                            id, projectionStr, (sortOrder == null ? "" : sortOrder), hostName,
                            getSelectionHash(selection, sortBy)
                        }
                        : new String[] {
                            id, projectionStr, (sortOrder == null ? "" : sortOrder), hostName
                        };
                    Cursor cursor = db.query(table, columns, c, whereArgs, null, null, null);
                    if (cursor.moveToFirst()) {
                        Log.v(TAG, "checkCache: UPDATE_ID: " + cursor.getInt(0) + ", " +updateId);
                        // With OPTION_CLEAR_CACHE, or when the stored UPDATE_ID differs from the
                        // server's, a matching record still counts as missing.
                        if (!clearCache &&
                            (!checkUpdateId || (cursor.getInt(0) == updateId))) {
                            totalMatches = cursor.getInt(1);
                            mTotalMatches = cursor.getInt(2); // Save total count.
                        }
                    }
                    cursor.close();
                    // Also reached when the record exists but CACHED_ITEMS is 0, so its rows are
                    // cleared and the record is rewritten.
                    if (totalMatches == 0) {
                        // Record not found, or wrong update id.
                        // Create new record. [with update id]
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("ID", id);
                        initialValues.put("PROJECTION", projectionStr);
                        initialValues.put("SORT_ORDER", (sortOrder == null ? "" : sortOrder));
                        initialValues.put("SELECTION", getSelectionHash(selection, sortBy));
                        initialValues.put("UPDATE_ID", updateId);
                        initialValues.put("CACHED_ITEMS", 0);
                        initialValues.put("TOTAL_MATCHES", 0);
                        initialValues.put("DATE",
                                          System.currentTimeMillis() / 1000);
                        initialValues.put("HOST", hostName);
                        // Updates the record with this ID, or inserts one when none exists.
                        // Together with the UNIQUE ID this keeps one record per object and kind.
                        if (db.update(table,
                                      initialValues, "ID=?", new String[]{id}) == 0) {
                            db.insert(table, "", initialValues);
                        }
                        deleteRowFromTable(db); // Delete existent records of this object.
                    }
                    // Set only when every step succeeded. After an exception the transaction ends
                    // without it, so the changes are rolled back.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                db.close();
            }
            HueyMutexObject.releaseMutexObject(mUdn);
        } finally {
            changePauseBgBrowse(-1);
        }
        Log.v(TAG, "checkCache: " + totalMatches);
        return totalMatches;
    }

    /**
     * Decides for one database file whether cacheControl should delete it. CLEAR_UDN matches the
     * given UDN exactly. CLEAR_OTHERS falls through to CLEAR_ALL except for this cursor's own UDN,
     * compared case-insensitively. CLEAR_EXPIRED deletes old records inside the file and always
     * answers false.
     */
    private boolean checkCacheDbName(int type, String dbName, String udn, File dbPath) {
        switch (type) {
        case CACHE_CONTROL_CLEAR_UDN:
            return dbName.equals(udn);
        case CACHE_CONTROL_CLEAR_OTHERS:
            if (dbName.equalsIgnoreCase(mUdn)) {
                return false;
            }
            // through
        case CACHE_CONTROL_CLEAR_ALL:
            return true;
        // Expiry is off when the expire time is zero or less. This cursor's own file is skipped
        // unless the object id is "0".
        case CACHE_CONTROL_CLEAR_EXPIRED:
            // Expired records are removed from the database, the file itself is kept.
            if (sCdsCacheExpireTime <= 0 ||
                (dbName.equals(mUdn) && !"0".equals(mId))) {
                return false;
            }
            // Deletes records whose DATE, in seconds, is older than now minus the expire time,
            // keeping the record with the current object id. The triggers then remove the matching
            // rows. With the 3-day default the cutoff is (now - 259200000) / 1000 seconds.
            // String.valueOf turns a null id into "null".
            File file = new File(dbPath, dbName + ".db");
            SQLiteDatabase db = null;
            int retryCount = 0;
            for (;;) {
                try {
                    db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                    db.execSQL("delete from "+ TABLE_NAME[TABLE_CACHEMGR] +
                               " where ID != ?" +
                               " AND DATE < " + (System.currentTimeMillis() - sCdsCacheExpireTime) / 1000,
                               new Object[] { String.valueOf(mId) });
                    retryCount = RETRY_COUNT;
                } catch (SQLiteException e) {
                    Log.w(TAG, "checkCacheDbName: retry(" + retryCount + "): " + e.toString());
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                    try {
                        Thread.sleep(RETRY_IDLE_TIME);
                    } catch (InterruptedException ie) {
                    }
                } finally {
                    // Closes the handle after a successful delete. The reference stays non-null so
                    // the check below leaves the loop; a failed attempt has already closed and
                    // cleared it.
                    if (db != null) {
                        db.close();
                    }
                }
                if (db != null || retryCount++ >= RETRY_COUNT) {
                    break;
                }
            }
            return false;
        default:
            return false;
        }
    }

    /*
     * Note:
     * checkQueue doesn't make sure the Browse result is stored in the database, but
     * it only checks whether the Browse query is enqueued or not.
     */
    private boolean checkQueue(int startingIndex) {
        // Reports whether any queued request covers startingIndex, using the inclusive range start
        // to start+count-1. For example, a request (16, 8) covers 16 through 23.
        boolean rc = false;
        for (int i = 0; i < syncBrowseRequestList.size(); i++) {
            int si = syncBrowseRequestList.get(i).getStartingIndex();
            int ei = syncBrowseRequestList.get(i).getRequestedCount() + si - 1;
            if (si <= startingIndex && startingIndex <= ei) {
                rc = true;
                break;
            }
        }
        return rc;
    }

    private void deleteRowFromTable(SQLiteDatabase db) {
        // The key column depends on the table: PARENT_ID for children, SEARCH_CONTAINER_ID for
        // search and ID for metadata. In each case the rows removed are those for mId.
        final String c = escapeColumnName((mTableId == TABLE_CHILDREN) ?
                                          DlnaCdsStore.PARENT_ID :
                                          ((mTableId == TABLE_SEARCH ) ? SEARCH_CONTAINER_ID : DlnaCdsStore.ID)) +
                          " == ?";
        db.delete(TABLE_NAME[mTableId], c, new String[] { mId });
    }

    /**
     * Copies this server's cache file to a sibling file named UDN + udnString + ".db", while
     * holding the per-UDN mutex so no transaction runs during the copy. Both canonical paths must
     * lie inside the database directory, so a suffix that climbs out with "../" is refused. IO
     * errors are logged, and the returned bundle is empty in every case.
     */
    private Bundle dumpCachedDatabase(String udnString) {
        if (udnString == null) {
            return Bundle.EMPTY;
        }
        File dbPath = mContentProvider.getContext().getDatabasePath("_").getParentFile();
        String inFilepath = dbPath + "/" + mUdn + ".db";
        String outFilepath = dbPath + "/" + mUdn + udnString + ".db";
        synchronized (HueyMutexObject.getMutexObject(mUdn)) {
            try {
                if (!isInsideDirectory(dbPath, new File(inFilepath))
                    || !isInsideDirectory(dbPath, new File(outFilepath))) {
                    Log.w(TAG, "dumpCachedDatabase: invalid database name: " + udnString);
                    return Bundle.EMPTY;
                }
                final FileChannel     fcin  = new FileInputStream(inFilepath).getChannel();
                final FileChannel     fcout;
                try {
                    fcout = new FileOutputStream(outFilepath).getChannel();
                } catch (IOException e) {
                    fcin.close();
                    throw e;
                }
                try {
                    long size = fcin.size();
                    long position = 0;
                    // transferTo may move fewer bytes than asked, so the loop goes on from the new
                    // position until the whole size is copied.
                    while (position < size)
                        position += fcin.transferTo(position, size - position, fcout);
                } finally {
                    fcin.close();
                    fcout.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "IOException on dumpCachedDatabase" + e.toString());
            }
        }
        return Bundle.EMPTY;
    }

    /**
     * Compares canonical paths, which resolve ".." and links. A separator is appended to the base,
     * so "/x/db2/f" is not taken as inside "/x/db".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Read from the current cursor window once and cached; requery resets it.
     */
    private final int getBackendColumnCount() {
        if (mDbBackendColumnCount == -1) {
            mDbBackendColumnCount = mCursorWindow[CW_CURR].getColumnCount();
        }
        return mDbBackendColumnCount;
    }

    /**
     * Waits at most 1 ms on mBgControl: 1 means the background thread may run, 0 means it is
     * paused.
     */
    private Bundle getBackgroundThreadStatus() {
        Bundle ret = new Bundle();
        ret.putInt("GetBgThreadStatus", mBgControl.block(1) ? 1 : 0);
        return ret;
    }

    /**
     * Counts the rows this cursor shows with the same WHERE clause that loadCursorWindow uses. mId
     * is bound first, when non-empty, followed by the selection arguments. The search table
     * ignores the local selection, since the server has already applied it. The query is tried up
     * to six times, and 0 is returned when it never succeeds.
     */
    private int getDBCount() {
        int retryCount = 0;
        int ii = 1, idx;
        String[] selectionArgs = null;
        if (mTableId != TABLE_SEARCH && mSelectionArgs != null) {
            ii = mSelectionArgs.length + 1;
        }
        // Construct the substituting selection arguments
        selectionArgs = new String[ii];
        idx = 0;
        if (mId != null && mId.length() > 0) {
            selectionArgs[idx++] = mId;
        }
        if (mTableId != TABLE_SEARCH && mSelectionArgs != null) {
            for (String arg : mSelectionArgs) {
                selectionArgs[idx++] = arg;
            }
        }
        Cursor c = null;
        for (;;) {
            try {
                StringBuffer whereClauseBuf = new StringBuffer();
                // Children are filtered by parent only when an id is present; without one all
                // cached children are counted.
                if (mTableId == TABLE_CHILDREN) {
                    if (mId != null && mId.length() > 0)
                        whereClauseBuf.append(escapeColumnName(DlnaCdsStore.PARENT_ID) + " == ?");
                } else if (mTableId == TABLE_SEARCH ) {
                    whereClauseBuf.append(escapeColumnName(SEARCH_CONTAINER_ID) + " == ?");
                } else {
                    whereClauseBuf.append(escapeColumnName(DlnaCdsStore.ID) + " == ?");
                }
                // The client's selection is ANDed in with its column names escaped to the stored
                // form.
                if (mTableId != TABLE_SEARCH && mSelection != null) {
                    if (whereClauseBuf.length() > 0)
                        whereClauseBuf.append(" AND ");
                    whereClauseBuf.append("(" + escapeSelectionColumns(mSelection) + ")");
                }
                c = mDB.query(TABLE_NAME[mTableId], new String[]{"COUNT(*)"},
                   whereClauseBuf.toString(), (idx == 0) ? null: selectionArgs,
                   null, null, null);
                retryCount = RETRY_COUNT;
            } catch (SQLiteException e) {
                Log.d(TAG, "getDBCount: retry(" + retryCount + "): " + e.toString());
                try {
                    Thread.sleep(RETRY_IDLE_TIME);
                } catch (InterruptedException ie) {
                }
            }
            if (c != null || retryCount++ >= RETRY_COUNT) {
                break;
            }
        }
        if (c == null) {
            Log.w(TAG, "getDBCount: SQLiteDatabase.query(" + TABLE_NAME[mTableId] + "): failed, timeout");
            return 0;
        }
        c.moveToFirst();
        int rc = c.getInt(0);
        c.close();
        return rc;
    }

    /*
     * Returns the element part of a column name: the text before '@'.
     */
    private static String getElementName(String name) {
        // Returns the element part of a column name. For example, "res@size" gives "res", "@id"
        // gives "" (an attribute of the item itself), and "dc:title" is returned unchanged.
        int m = name.indexOf('@');
        if (m == -1) {
            return name;
        } else if (m == 0) {
            return "";
        }
        return name.substring(0, m);
    }

    /**
     * Queries the UPnP control point provider for media server devices and returns the HOST of the
     * first row whose UDN is contained in the given string. It returns null when nothing matches,
     * when the query yields nothing, or on an exception.
     */
    private String getHostFromUdn(String udn) {
        if (udn == null) {
            Log.e(TAG, "getHostFromUdn: Error: null udn");
            return null;
        }
        ContentResolver resolver = mContentProvider.getContext().getContentResolver();
        final String[] projection = new String[] {
            UpnpServiceCp.UDN, UpnpServiceCp.HOST
        };
        final String selection =
            UpnpServiceCp.DEVICE_TYPE + " like '%:?:%'";
        String[] selArgs = { UpnpServiceCp.MEDIA_SERVER };
        Cursor c = resolver.query(UpnpServiceCp.CONTENT_URI, projection,
                                  selection, selArgs, null);
        if (c == null || !c.moveToFirst()) {
            Log.e(TAG, "getHostFromUdn: " + udn + ": Not found");
            if (c != null) {
                c.close();
            }
            return null;
        }
        try {
            int udnColumn = c.getColumnIndex(UpnpServiceCp.UDN);
            int hostColumn = c.getColumnIndex(UpnpServiceCp.HOST);
            do {
                String currentUdn = c.getString(udnColumn);
                // The target udn string may carry more than the device UDN,
                // so check target.contains(current).
                if (currentUdn != null && udn.contains(currentUdn)) {
                    return c.getString(hostColumn);
                }
            } while (c.moveToNext());
        } catch(Exception e) {
            Log.e(TAG, "getHostFromUdn: " + e.toString());
        } finally {
            c.close();
        }
        Log.e(TAG, "getHostFromUdn: " + udn + ": Not found");
        return null;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 hex characters. A null message, or any failure,
     * gives "".
     */
    private static String getMd5(String message) {
        if (message != null) {
            try {
                final MessageDigest  messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                return byteArrayToString(messageDigest.digest(message.getBytes(UTF_8_ENCODING)));
            } catch (Throwable t) {}
        }
        return "";
    }

    /**
     * Appends ",<arg>" for each argument before hashing. For example, "a=?" with {"1"} hashes
     * "a=?,1". This way the same selection with different arguments gets different cache keys.
     */
    private static String getSelectionHash(String selection, String[] sortBy) {
        if (sortBy != null) {
            for (String str : sortBy) {
                selection += "," + str;
            }
        }
        return getMd5(selection);
    }

    /**
     * Measures the value as it will be written: after character-reference escaping everything is
     * ASCII. For example, "é" becomes "&#233;", which is 6 bytes.
     */
    private int getXmlEncodeByteLength(String string) {
        try {
            string = protectSpecialCharacters(string);
            return string != null ? string.getBytes(UTF_8_ENCODING).length : 0;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, UTF_8_ENCODING + " is not supporetd:", e);
        }
        return 0;
    }

    /**
     * Opens the database for reading, with up to six attempts, counts the rows and loads the
     * window at position 0. sPauseBgBrowse is raised meanwhile, so the background thread does not
     * start a transaction in between.
     */
    private void initCursor() {
        long startTime = 0;
        if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
            startTime = System.currentTimeMillis();
        }
        changePauseBgBrowse(1);
        try {
            int retryCount = 0;
            for (;;) {
                try {
                    mDB = mDbHelper.getReadableDatabase();
                    setSqlCacheSize(mDB, 0);
                } catch (SQLiteException e) {
                    Log.w(TAG, "initCursor: retry(" + retryCount + "): " + e.toString());
                    if (mDB != null) {
                        mDB.close();
                        mDB = null;
                    }
                    try {
                        Thread.sleep(RETRY_IDLE_TIME);
                    } catch (InterruptedException ie) {
                    }
                }
                if (mDB != null || retryCount++ >= RETRY_COUNT) {
                    break;
                }
            }
            mDbCount = getDBCount();
            updateCursorWindow(0); // Create a new cursor window.
        } finally {
            changePauseBgBrowse(-1);
        }
        if ((debugLevel & DEBUG_LEVEL_TIME) > 0) {
            Log.d(TAG, "initCursor: elapsedTime= " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * The thread is registered in sBgBrowseMap before it starts, so cursors created in the
     * meantime attach to it instead of starting another. The first page asks for mRequestedCount
     * items for lists, and for one item for metadata.
     */
    private void invokeBrowse(int startingIndex) {
        mBgBrowse = new BgBrowse();
        synchronized (sBgBrowseMap) {
            sBgBrowseMap.put(mNoOptionUri, mBgBrowse);
        }
        BrowseRequest req = new BrowseRequest(startingIndex,
                (mTableId != TABLE_METADATA) ? mRequestedCount : 1);

        syncBrowseRequestList.add(req);

        // Start Background Browse thread
        mBgBrowse.start();
    }

    /**
     * Name comparison is case-insensitive, so "DC:Title" gets the same limit as the title column.
     */
    private boolean isProperty256Limitation(String name) {
        if (name.equalsIgnoreCase(DlnaCdsStore.TITLE)) {
            return true;
        }
        if (name.equalsIgnoreCase(DlnaCdsStore.CLASS)) {
            return true;
        }
        for (String recommended: RECOMMENDED_PROPERTY_NAMES) {
            if (recommended.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Load a new current window around the given position; the old current window becomes the previous one.
     */
    private void loadCursorWindow(int position) {
        // The old current window becomes the previous one, and the old previous window is closed.
        // The new start is rounded down to a multiple of 100, then moved back by 100 and clamped
        // at 0. For example, position 250 gives rows 100 to 299, and position 50 gives rows 0 to
        // 199. This way a move of up to 100 rows back usually stays inside the window.
        releaseCursorWindow(CW_PREV);
        moveCursorWindow(CW_CURR, CW_PREV); // 0 <= 1
        mStartPosition[CW_CURR] = position / HALF_WINDOW_SIZE * HALF_WINDOW_SIZE - HALF_WINDOW_SIZE;
        if (mStartPosition[CW_CURR] < 0) {
            mStartPosition[CW_CURR] = 0;
        }

        int retryCount = 0;
        int ii = 1, idx;
        String[] selectionArgs = null;
        if (mTableId != TABLE_SEARCH && mSelectionArgs != null) {
            ii = mSelectionArgs.length + 1;
        }
        // Construct the substituting selection arguments
        selectionArgs = new String[ii];
        idx = 0;
        if (mId != null && mId.length() > 0) {
            selectionArgs[idx++] = mId;
        }
        if (mTableId != TABLE_SEARCH && mSelectionArgs != null) {
            for (String arg : mSelectionArgs) {
                selectionArgs[idx++] = arg;
            }
        }
        for (;;) {
            try {
                StringBuffer whereClauseBuf = new StringBuffer();
                if (mTableId == TABLE_CHILDREN) {
                    if (mId != null && mId.length() > 0)
                        whereClauseBuf.append(escapeColumnName(DlnaCdsStore.PARENT_ID) + " == ?");
                } else if (mTableId == TABLE_SEARCH ) {
                    whereClauseBuf.append(escapeColumnName(SEARCH_CONTAINER_ID) + " == ?");
                } else {
                    whereClauseBuf.append(escapeColumnName(DlnaCdsStore.ID) + " == ?");
                }
                if (mTableId != TABLE_SEARCH && mSelection != null) {
                    if (whereClauseBuf.length() > 0)
                        whereClauseBuf.append(" AND ");
                    whereClauseBuf.append("(" + escapeSelectionColumns(mSelection) + ")");
                }
                // Rows are read in UID order with LIMIT "start,200", so window rows line up with
                // cursor positions as counted by getDBCount.
                mCursorWindow[CW_CURR] = mDB.query(TABLE_NAME[mTableId],
                                          new String[]{"*"}, whereClauseBuf.toString(),
                                          (idx == 0) ? null: selectionArgs,
                                          null, // no interest in grouping
                                          null, // no filtering by groups
                                          escapeColumnName(DlnaCdsStore.UID), // sorted by uid
                                          String.valueOf(mStartPosition[CW_CURR]) + "," + String.valueOf(WINDOW_SIZE) // limit
                                          );
                // Where available, setLoadStyle is asked to load all 200 rows at once.
                if (sSetLoadStyle != null) {
                    try {
                        sSetLoadStyle.invoke(mCursorWindow[CW_CURR], WINDOW_SIZE, WINDOW_SIZE);
                    } catch (Exception e) {
                        Log.e(TAG, "loadCursorWindow(" + position + "): setLoadStyle failed: " + e.toString());
                    }
                 }
            } catch (SQLiteException e) {
                Log.d(TAG, "loadCursorWindow: retry(" + retryCount + "): "
                        + e.toString());
                try {
                    Thread.sleep(RETRY_IDLE_TIME);
                } catch (InterruptedException ie) {
                }
            }
            if (mCursorWindow[CW_CURR] != null || retryCount++ >= RETRY_COUNT) {
                break;
            }
        }
        // If every attempt fails, the current slot stays null.
        if (mCursorWindow[CW_CURR] == null) {
            Log.w(TAG, "loadCursorWindow: SQLiteDatabase.query(" + TABLE_NAME[mTableId] + "): failed, timeout");
            return;
        }
        mCursorWindow[CW_CURR].moveToPosition(position - mStartPosition[CW_CURR]);
    }

    /*
     * Rearrange the column list so that the attribute columns are located
     * immediately following the element they belong to.
     */
    private String[] mergeAttributesAndSortColumns(String[] list) {
        // Groups the column names into blocks, one per element in order of first appearance, each
        // holding that element's attributes. The first pass matches element name "", so item
        // attributes such as "@id" come first. That lets metadataUri set them on item before any
        // child tag. For example, {"dc:title","res","upnp:class","res@size","@id"} gives "@id",
        // "dc:title", "res", "res@size", "upnp:class".
        String last = "";
        int blockTail = 0;
        int length = list.length;
        String[] newList = new String[length];
        String[] tmp = new String[length];
        System.arraycopy(list, 0, tmp, 0, length);
        for (;;) {
            int remaining = length - blockTail;
            if (remaining <= 0) {
                break;
            }
            // Find elements that belong to the last element.
            for (int i = 0; i < remaining; i++) {
                if (tmp[i] != null && last != null &&
                    last.equalsIgnoreCase(getElementName(tmp[i]))) {
                    newList[blockTail++] = tmp[i];
                    tmp[i] = null;
                }
            }
            // Compact the rest and find a new element.
            last = null;
            // Compacts the remaining names to the front of tmp and takes the first one's element
            // as the next block.
            for (int i = 0; i < remaining; i++) {
                if (tmp[i] != null) {
                    if (last == null) {
                        last = getElementName(tmp[i]);
                    }
                } else {
                    for (int ii = i + 1; ii < remaining; ii++) {
                        if (tmp[ii] != null) {
                            if (last == null) {
                                last = getElementName(tmp[ii]);
                            }
                            tmp[i] = tmp[ii];
                            tmp[ii] = null;
                            break;
                        }
                    }
                }
            }
        }
        // Move the first element/attribute in each block to the top of the block.
        return moveElementTopOfBlocks(newList);
    }

    private Bundle metadataUri(String[] bgmUris) {
        Bundle result = new Bundle();

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);

            // <DIDL-Lite ...>
            serializer.startTag("", "DIDL-Lite");
            serializer.attribute("", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
            serializer.attribute("", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
            serializer.attribute("", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
            serializer.attribute("", "xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/");
            serializer.attribute("", "xmlns:arib", "urn:schemas-arib-or-jp:elements-1-0/");
            serializer.attribute("", "xmlns:av", "urn:schemas-sony-com:av");

            serializer.startTag("", "item");

            // Generate the DIDL-Lite metadata of the current row.
            String current = null;  // The element whose tag is open.
            // An element's text is held back until the element is closed, so attributes arriving
            // after it can still be added.
            String text = null;     // The text of the open element.
            boolean isSlideShowRequired = false;
            boolean isResoruce = false;
            String[] columnNames = mergeAttributesAndSortColumns(getColumnNames());
            for (String name : columnNames) {
                if (name.equalsIgnoreCase(DlnaCdsStore.UID) ||
                    name.equalsIgnoreCase("_num_")) {
                    continue;
                }
                String value = getString(getColumnIndex(name));
                if (value == null) {
                    continue;
                }
                // Listed properties are cut to 256 UTF-8 bytes, and any value whose escaped form
                // exceeds 1024 bytes is dropped.
                if (isProperty256Limitation(name) &&
                    value.length() > MAXIMUM_PROPERTY_256_LENGTH) {
                    value = truncateUTF8(value, MAXIMUM_PROPERTY_256_LENGTH);
                    Log.w(TAG, "DLNA [7.3.17.3], [7.3.17.4] truncate this property: "
                               + name + " : " + value);
                }
                if (getXmlEncodeByteLength(value) > MAXIMUM_ELEMENT_VALUE_LENGTH) {
                    Log.w(TAG, "DLNA [7.3.17.1] Ignore this property: " + name + " : " + value);
                    continue;
                } else if (name.equalsIgnoreCase(DlnaCdsStore.RESTRICTED)) {
                    // A longer restricted value is reduced to "1" or "0" by its integer value. For
                    // example, "10" becomes "1".
                    if (value.length() > 1) {
                        if (Integer.valueOf(value).intValue() != 0) {
                            value = "1";
                        } else {
                            value = "0";
                        }
                        Log.w(TAG, "DLNA [7.3.17.2] truncate this property: "
                                   + name + " : " + value);
                    }
                } else if (name.equalsIgnoreCase("upnp:channelNr") &&
                           value.length() > 11) {
                    Log.w(TAG, "DLNA [7.3.17.2] Ignore this property: " + name + " : " + value);
                    continue;
                }
                // The res element is written when its first attribute is found.
                if (!isResoruce) {
                    // The plain "res" column is skipped when first seen. When its first "res@"
                    // attribute arrives, the open element is closed and res is opened with the res
                    // column's value as pending text, so its attributes attach to it.
                    if (name.equalsIgnoreCase("res")) {
                        isResoruce = true;
                        continue;
                    }
                } else {
                    if (name.startsWith("res@")) {
                        if (current != null) {
                            if (text != null) {
                                serializer.text(text);
                            }
                            serializer.endTag("", basename(current));
                        }
                        serializer.startTag("", "res");
                        current = "res";
                        text = getString(getColumnIndex("res"));
                        isResoruce = false;
                    }
                }
                int m = name.indexOf('@');
                String[] nameList; // [element,attribute]
                if (m >= 0) {
                    // "element@attribute" splits into its two parts. An empty element part means
                    // an attribute of item itself.
                    nameList = name.split("@");
                    if (nameList[0].length() == 0) {
                        nameList[0] = "item";
                        serializer.attribute("", nameList[1], value);
                        continue;
                    }
                    // An attribute of a new element first closes the open element, writing its
                    // pending text. Tags are written through basename, so "dc:creator-2" opens
                    // "dc:creator".
                    if (current == null) {
                        current = nameList[0];
                        serializer.startTag("", basename(current));
                    } else if (!current.equalsIgnoreCase(nameList[0])) {
                        if (text != null) {
                            serializer.text(text);
                            text = null;
                        }
                        serializer.endTag("", basename(current));
                        current = nameList[0];
                        serializer.startTag("", basename(current));
                    }
                    serializer.attribute("", nameList[1], value);
                } else {
                    if (current != null) {
                        if (text != null) {
                            serializer.text(text);
                        }
                        serializer.endTag("", basename(current));
                    }
                    serializer.startTag("", basename(name));
                    // An image item class makes the slide show element and the background music
                    // entries follow the row's elements.
                    if (name.equalsIgnoreCase(DlnaCdsStore.CLASS) &&
                        value.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)) {
                        isSlideShowRequired = true;
                    }
                    text = value;
                    current = name;
                }
            }
            if (current != null) {
                if (text != null) {
                    serializer.text(text);
                }
                serializer.endTag("", basename(current));
            }
            if (isSlideShowRequired) {
                serializer.startTag("", "av:slideShow");
                serializer.text("1");
                serializer.endTag("", "av:slideShow");

                if (bgmUris != null && bgmUris.length >= 2) {
                    int bgmUrisLength = bgmUris.length;
                    // The entries come in (URI, protocolInfo) pairs, and an unpaired last entry is
                    // ignored. For example, 5 entries give 2 bgmURI elements.
                    bgmUrisLength = (bgmUrisLength / 2) * 2;  // Clear remainder bit
                    for (int i = 0; i < bgmUrisLength; i += 2) {
                        serializer.startTag("", "av:bgmURI");
                        serializer.attribute("", "av:protocolInfo", bgmUris[i + 1]); // Second element is the protocolInfo
                        serializer.text(bgmUris[i]);                                 // First element is the URI
                        serializer.endTag("", "av:bgmURI");
                    }
                }
            }
            serializer.endTag("", "item");

            serializer.endTag("", "DIDL-Lite");
            serializer.endDocument();
        } catch (Exception e) {
            return result;
        }

        result.putString("MetaDataURI", writer.toString());
        return result;
    }

    /**
     * Moves a window to the other slot without closing it; the source slot is left empty with an
     * invalid start.
     */
    private void moveCursorWindow(int from, int to) {
        mCursorWindow[to] = mCursorWindow[from];
        mStartPosition[to] = mStartPosition[from];

        mCursorWindow[from] = null;
        mStartPosition[from] = START_POSITION_INVALID;
    }

    // Move the element in a block of element/attributes to the top of its block.
    private String[] moveElementTopOfBlocks(String[] list) {
        // Within each block from mergeAttributesAndSortColumns, puts the element itself ahead of
        // its attributes. For example, {"res@size","res"} becomes {"res","res@size"}, because
        // "point" marks the block's first slot and the element is written there.
        String[] newList = new String[list.length];
        String last = "";
        String current = "";
        int point = -1; // Point to the element top of the block of attrubutes.
        int ii = 0;

        for (int i = 0; i < list.length; i++) {
            current = getElementName(list[i]);
            if (last.equalsIgnoreCase(current)) {
                if (list[i].indexOf('@') == -1) {
                    // Move the element to the top of the block in newList[].
                    newList[point] = list[i];
                } else {
                    // Move the attributes of that block to newList[].
                    newList[ii++] = list[i];
                }
            } else {
                ii++;
                if (list[i].indexOf('@') == -1) {
                    newList[i] = list[i];
                } else {
                    newList[ii++] = list[i];
                }
                point = i;
                last = current;
            }
        }
        return newList;
    }

    // Pairs of escape sequence and original character, the reverse of escapeColumnName().
    private static final String sReverseConversionTable[] = {
        "atm_",      "@", "col_",      ":", "min_",      "-",
        "dot_",      ".", "aps_",      "'", "dqu_",      "\"",
    };

    /**
     * Replaces characters that SQLite column names cannot take with letter escapes. For example,
     * "dc:title" gives "dc_col_title" and "res@size" gives "res_atm_size". The escapes contain
     * only letters and '_', so no later replace changes an earlier one. A null name gives "".
     * unescapeColumnName reverses this with sReverseConversionTable.
     */
    private static String escapeColumnName(String columnName) {
        if (columnName == null) {
            Log.w(TAG, "nc(null)");
            return "";
        }
        // Replace characters that can't be used in a column name with alphabetic escapes.
        return new String(columnName).
                    replace("\'", "_aps_").
                    replace("\"", "_dqu_").
                    replace("@",  "_atm_").
                    replace(":",  "_col_").
                    replace(".",  "_dot_").
                    replace("-",  "_min_");
    }

    // Escape the column names in a selection, leaving quoted strings as they are.
    private static String escapeSelectionColumns(String selection) {
        // Splits on single spaces. A token starting with a quote begins a literal that is copied
        // unchanged until a token ends with the same quote; every other token is escaped as a
        // column name. For example, "dc:title = 'a b-c'" gives "dc_col_title = 'a b-c' ", with a
        // trailing space.
        if (selection == null) {
            return "";
        }
        String[] stringList = selection.split(" ");
        StringBuffer sbuf = new StringBuffer();
        boolean noEscape = false;
        char char_eos = '\0';
        for (String str : stringList) {
            char currentChar = str.charAt(0);
            if (currentChar == '\'' || currentChar == '"') {
                noEscape = true;
                char_eos = currentChar;
            }
            sbuf.append(noEscape ? str : escapeColumnName(str));
            sbuf.append(" ");
            if (noEscape && str.charAt(str.length() - 1) == char_eos) {
                noEscape = false;
            }
        }
        return sbuf.toString();
    }

    // Split the encoded path "/<udn>[/<id>[/...]]" and decode each segment.
    private static String[] parseUri(String stringUri) {
        // Splitting "/udn/id" gives "", "udn" and "id". Only 2 to 4 parts are accepted, that is
        // the UDN plus up to two segments; a trailing '/' adds no empty part. Each part is
        // URL-decoded, so "%3A" becomes ':' and '+' becomes a space.
        if (!stringUri.startsWith("/")) {
            throw new IllegalArgumentException();
        }
        String[] uri = stringUri.split("/");
        if (   uri.length != 2
            && uri.length != 3
            && uri.length != 4
           ) {
            throw new IllegalArgumentException();
        }
        for (int i = 0;i < uri.length;i ++) {
            uri[i] = URLDecoder.decode(uri[i]);
        }
        return uri;
    }

    /**
     * Replaces '<', '&', '>' and every character outside 0x20 to 0x7e with a decimal character
     * reference. For example, "A&B" becomes "A&#38;B". Quotes are left as they are, and the same
     * string is returned when nothing needed replacing.
     */
    private static String protectSpecialCharacters(String string) {
        if (string == null) {
            return null;
        }
        boolean xmlEncodeNeeded = false;
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char currentChar = string.charAt(i);
            if ((currentChar == '<' || currentChar == '&' || currentChar == '>') ||
                (currentChar > 0x007e) || (currentChar < 0x0020)) {
                // Convert to decimal character entity reference
                sbuf.append("&#" + (int)currentChar + ";");
                xmlEncodeNeeded = true;
            } else {
                sbuf.append(currentChar);
            }
        }
        return xmlEncodeNeeded ? sbuf.toString() : string;
    }

    /**
     * An empty slot only has its start reset, so closing a slot twice is harmless.
     */
    private void releaseCursorWindow(int index) {
        if (mCursorWindow[index] != null) {
            mCursorWindow[index].close();
            mCursorWindow[index] = null;
        }
        mStartPosition[index] = START_POSITION_INVALID;
    }

    /**
     * Scans from one '_' to the next. An '_' followed by a table escape such as "atm_" is replaced
     * by its character and the scan resumes after the escape. Any other '_' is kept. For example,
     * "res_atm_size" gives "res@size" and "my_col" stays "my_col".
     */
    private static String unescapeColumnName(String columnName) {
        if (columnName == null) {
            Log.w(TAG, "rnc(null)");
            return "";
        }
        StringBuilder ret = new StringBuilder();
        int nextPos;
        int len = columnName.length();
        for (int i = 0; i < len; i = nextPos + 1) { // Forward searching
            nextPos = columnName.indexOf('_', i);
            if (nextPos < 0) {
                ret.append(columnName.subSequence(i, len));
                break;
            }
            if (nextPos > i) {
                ret.append(columnName.subSequence(i, nextPos));
            }
            boolean escapeFound = false;
            for (int ii = 0; ii < sReverseConversionTable.length; ii += 2) {
                if (columnName.startsWith(sReverseConversionTable[ii], nextPos + 1)) {
                    nextPos = nextPos + sReverseConversionTable[ii].length();
                    ret.append(sReverseConversionTable[ii + 1]);
                    escapeFound = true;
                    break;
                }
            }
            if (!escapeFound) {
                ret.append('_');
            }
        }
        return ret.toString();
    }


    /**
     * Joins with commas without escaping. For example, {"a","b"} gives "a,b", and null gives "".
     * checkCache stores this form of the escaped projection as the PROJECTION key.
     */
    private static String serializeStringArray(String[] stringList) {
        if (stringList == null) {
            return "";
        }
        String ret = "";
        int ii = 0;
        for (String str : stringList) {
            ret += ((ii++ == 0) ? "" : ",") + str;
        }
        return ret;
    }

    /**
     * 0 pauses and 1 resumes the background thread; any other value changes nothing. In every case
     * the current state is returned as with GetBgThreadStatus.
     */
    private Bundle setBackgroundThreadStatus(int status) {
        switch (status) {
        case 0: // PAUSE
            mPausedByRespond = true;
            mBgControl.close();
            break;
        case 1: // RESUME
            mPausedByRespond = false;
            mBgControl.open();
            break;
        }
        return getBackgroundThreadStatus();
    }

    /**
     * Set cds cache expire dates, expired cache will be cleared if specified
     * @param dates CDS cache expire dates, 0 or less disables the expiry
     */
    public static void setCdsCacheExpireDates(int dates) {
        // The day count is multiplied by a long constant, so the product is computed in long
        // arithmetic. For example, 7 days gives 604800000 ms. Zero or a negative value turns
        // expiry off.
        if (dates <= 0) {
            sCdsCacheExpireTime = 0;
        } else {
            sCdsCacheExpireTime = dates * DAYS_IN_MILLISEC;
        }
    }

    /**
     * Sets the private field through reflection; a platform without that field leaves the database
     * unchanged, since every exception is ignored.
     */
    private void setSqlCacheSize(SQLiteDatabase mDb, int size) {
        try {
            Field mField = SQLiteDatabase.class.getDeclaredField("mMaxSqlCacheSize");
            mField.setAccessible(true);
            mField.set(mDb, size);
        } catch (Exception e) {}
    }

    /**
     * Exchanges both the cursors and their start positions, so the old current window becomes the
     * previous one; nothing is closed.
     */
    private void swapCursor(int from, int to) {
        Cursor tmpCursor = mCursorWindow[to];
        mCursorWindow[to] = mCursorWindow[from];
        mCursorWindow[from] = tmpCursor;

        int tmpStartPosition = mStartPosition[to];
        mStartPosition[to] = mStartPosition[from];
        mStartPosition[from] = tmpStartPosition;
    }

    /**
     * Gives up this cursor's reference. The last user sets the abort flag, opens mBgControl and
     * interrupts the thread, so a paused or sleeping thread wakes up and sees the abort. Only with
     * OPTION_WAIT_THREAD_TERMINATION does it then wait for the thread to end. The map entry is
     * removed either way.
     */
    private void terminateBgBrowse() {
        if (mBgBrowse == null) {
            return;
        }

        if (mBgBrowse.removeRefCount() <= 0) {
            mBgBrowse.mAbortRequest = true;
            setBackgroundThreadStatus(1);
            mBgBrowse.interrupt();

            if (DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_WAIT_THREAD_TERMINATION)) {
                try {
                    mBgBrowse.join();
                } catch (InterruptedException ex) {
                }
            }
            synchronized (sBgBrowseMap) {
                sBgBrowseMap.remove(mNoOptionUri);
            }
        }
        mBgBrowse = null;
    }

    private static String truncateUTF8(String string, int truncSize) {
        // Truncate the string so that its UTF-8 encoded length doesn't exceed truncSize bytes.
        int currentBytes = 0;
        // Adds 1, 2 or 3 bytes per char by its UTF-8 width and cuts before the first char that
        // would exceed truncSize. For example, with a limit of 256 and only 3-byte chars, 85 chars
        // make 255 bytes, the 86th would make 258, and 85 chars are kept.
        char currentChar = '\0';
        for (int i = 0; i < string.length(); i++) {
            currentChar = string.charAt(i);
            if (currentChar >= 0x0000 && currentChar <= 0x007f) {
                // 7bit
                currentBytes += 1;
            } else if (currentChar >= 0x0080 && currentChar <= 0x07ff) {
                // 11bit
                currentBytes += 2;
            } else if (currentChar >= 0x0800 && currentChar <= 0xffff) {
                // 16bit
                currentBytes += 3;
            } else if (currentChar >= 0x00010000 && currentChar <= 0x001fffff) {
                // 21bit
                currentBytes += 4;
            } else if (currentChar >= 0x00200000 && currentChar <= 0x03ffffff) {
                // 26bit
                currentBytes += 5;
            } else {
                // 31bit
                currentBytes += 6;
            }
            if (currentBytes > truncSize) {
                return string.substring(0, i);
            }
        }
        return string;
    }

    /**
     * Does nothing when the current window covers the position, and swaps slots when the previous
     * window does. Otherwise it loads a new window. For example, with the current window at 100 to
     * 299 and the previous one at 0 to 199, a move to 50 only swaps.
     */
    private void updateCursorWindow(int position) {
        if (mStartPosition[CW_CURR] != START_POSITION_INVALID) {
            if (mStartPosition[CW_CURR] <= position && position < mStartPosition[CW_CURR] + WINDOW_SIZE) {
                // position is contained in the current window
                return;
            }
        }
        if (mStartPosition[CW_PREV] != START_POSITION_INVALID) {
            if (mStartPosition[CW_PREV] <= position && position < mStartPosition[CW_PREV] + WINDOW_SIZE) {
                // position is contained in the previous window
                swapCursor(CW_PREV, CW_CURR); // 0 <=> 1
                return;
            }
        }
        loadCursorWindow(position);
    }

    /**
     * Fills mWindow starting at the current window's start. A repeat call with an unchanged start
     * and column count only appends rows not yet copied.
     */
    @Override
    public CursorWindow getWindow() {
        // Fill the shared window with the rows of the current cursor window.
        fillWindow(mStartPosition[CW_CURR], mWindow);
        return mWindow;
    }
}
