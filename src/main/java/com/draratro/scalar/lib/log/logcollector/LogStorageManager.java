/*
 * Keeps log entries in one database table per device type, each log stored as a single row keyed
 * by its timestamp and a per-timestamp ID, together with a type code, an encoded key, a JSON value
 * and an upload flag. store assigns the next ID for the timestamp, evicts the oldest row once the
 * cached count reaches the maximum, and inserts the new row. The getForUploadUntil methods read
 * pending rows in time order and rebuild LogData through get and contentToLog, deleting rows that
 * cannot be rebuilt. The row count and pending count are cached in dbSize and toUploadSize, where
 * -1 means unknown and forces a query. Database work runs while holding the accessor's monitor,
 * between a connect and a close, and each public method first retries table creation until it
 * succeeds.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.logcollector.LogCollector.LogResult;
import com.draratro.scalar.lib.log.logcollector.LogData.LogType;
import com.draratro.scalar.lib.log.util.LogStringUtil;
import com.draratro.scalar.lib.log.util.ShowDebugLog;
import com.draratro.scalar.lib.log.util.Validate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/* Manage storage of logs */
public class LogStorageManager {
    /**
     * Single-character codes for the type column: logToContent writes them and contentToLog maps
     * them back to LogType.
     */
    private static final char VALUE_ACTIONLOG = 'a';
    private static final char VALUE_SETTINGLOG = 's';
    private static final char VALUE_ERRORLOG = 'e';
    /**
     * Upload flag values: new rows get 0, and the pending queries select rows whose flag is 0.
     */
    private static final int VALUE_UPLOAD_NOT_YET = 0;
    private static final int VALUE_UPLOAD_ALREADY = 1;

    /**
     * Prefix of the table name; the constructor appends '_' and the device type, so device type 3
     * gives Log_3.
     */
    private static final String TABLE_LOG_PARTIAL = "Log";

    /**
     * Key under which each log's JSON value is set; it is encoded into the key column on write and
     * decoded back on read.
     */
    private static final String LOG_KEY = "logdata";

    private static final String COLUMN_TIMEID = "timeID";
    private static final String COLUMN_LOGTIME = "time";
    private static final String COLUMN_LOGTYPE = "logType";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_UPLOAD = "upload";

    /**
     * Column definitions used both when creating the table and when clear reinitializes it.
     */
    private static final String STRUCTURE_TABLE_LOG =
            COLUMN_TIMEID + " INTEGER, " +
            COLUMN_LOGTIME + " INTEGER, " +
            COLUMN_LOGTYPE + " CHAR, " +
            COLUMN_KEY + " TEXT, " +
            COLUMN_VALUE + " TEXT, " +
            COLUMN_UPLOAD + " INTEGER";

    private final DatabaseAccessor database;
    private final String logTable;
    /**
     * Maximum number of logs kept; store evicts one log before inserting once dbSize reaches this
     * value.
     */
    private final int dbMaxSize;

    private boolean isInitialized;
    /**
     * Cached number of stored logs, counted as distinct (time, timeID) pairs; -1 means unknown,
     * and a query refreshes it before use.
     */
    private int dbSize;
    /**
     * Cached number of logs not yet uploaded; -1 means unknown. store adjusts it, while delete,
     * deleteFromOpenDB and clear reset it to unknown.
     */
    private int toUploadSize;

    /**
     * A failed table creation here is only logged, leaving isInitialized false so that the next
     * public call retries it; both counts start as unknown.
     */
    LogStorageManager(final int deviceType, final DatabaseAccessor database, final int maxSize) {
        Validate.notNull(database, "Database cannot be null");
        Validate.positive(deviceType, "cannot be negative or zero");
        Validate.positive(maxSize, "maxSize cannot be negative");

        this.database = database;
        logTable = TABLE_LOG_PARTIAL + '_' + deviceType;
        isInitialized = false;

        initializeDB();

        dbMaxSize = maxSize;
        dbSize = -1;
        toUploadSize = -1;
    }

    /**
     * isInitialized is set only when connect, create and close all run without a
     * LogDatabaseException.
     */
    private void initializeDB() {
        try {
            synchronized (database) {
                database.connectToDatabase();
                database.createTableIfNotExists(logTable, STRUCTURE_TABLE_LOG);
                database.closeConnection();
            }

            isInitialized = true;
        } catch (LogDatabaseException e) {
            ShowDebugLog.logStackTrace(e);
        }
    }

    /**
     * Rebuilds LogData from rs by grouping consecutive rows with equal time and timeID, so rs must
     * be ordered by those columns. Its connection must still be open, because logs that cannot be
     * rebuilt are deleted through deleteFromOpenDB. Returns null rather than an empty list when rs
     * reports after-last before moving to the first row.
     */
    private List<LogData> get(final LogDatabaseResultSet rs) {
        List<LogData> dataArray = null;

        if (!rs.isAfterLast()) {
            dataArray = new ArrayList<LogData>();

            LogContent curContent = null;
            List<LogContent> contentList = null;
            // The (0, 0) sentinel works because IDs written by logToContent start at 1, so the
            // first such row always opens a new group.
            long curTime = 0;
            int curTimeID = 0;

            rs.moveToFirst();

            while (!rs.isAfterLast()) {
                long logTime = rs.getLong(COLUMN_LOGTIME);
                int timeID = rs.getInt(COLUMN_TIMEID);

                if ((logTime != curTime) || (timeID != curTimeID)) {
                    // A new log starts
                    if (contentList != null) {
                        // Closes the previous group before starting the next one; a group that is
                        // empty or holds more than one row fails contentToLog and is deleted.
                        LogData data = contentToLog(contentList);
                        if (data != null) {
                            dataArray.add(data);
                        } else {
                            // Remove the stored log that cannot be restored
                            deleteFromOpenDB(curTime, curTimeID);
                        }
                    }
                    curTime = logTime;
                    curTimeID = timeID;

                    contentList = new ArrayList<LogContent>();
                }

                curContent = rs.getContent();
                if ((contentList != null) && (curContent != null)) {
                    contentList.add(curContent);
                }

                rs.next();
            }

            // Flushes the final group, which the loop never closes; an empty last group is dropped
            // without being deleted.
            if ((contentList != null) && (contentList.size() != 0)) {
                LogData data = contentToLog(contentList);
                if (data != null) {
                    dataArray.add(data);
                } else {
                    // Remove the stored log that cannot be restored
                    deleteFromOpenDB(curTime, curTimeID);
                }
            }
        }

        return dataArray;
    }

    /**
     * Builds the row for log and gives it a timeID one larger than the largest already stored for
     * the same time: existing IDs 1 and 2 at time 5000 give 3, and none gives 1. The ID is set on
     * log before encoding, even if encoding later fails. Returns null when log or its payload is
     * null or when either encoding fails, which store reports as UNKNOWN.
     */
    private LogContent logToContent(final LogData log) throws LogDatabaseException {
        LogContent content = null;

        if ((log != null) && (log.getLog() != null)) {
            long logTime = log.getLogTime();

            // Next ID after the last one used for the same time
            int lastTimeID;
            synchronized (database) {
                database.connectToDatabase();
                LogDatabaseResultSet rs = database.query("SELECT * FROM " + logTable + " WHERE time=" + logTime + " ORDER BY " + COLUMN_TIMEID);
                // Rows are sorted by timeID ascending, so the last row holds the largest ID in use
                // for this time.
                rs.moveToLast();
                lastTimeID = !rs.isAfterLast() ? rs.getInt(COLUMN_TIMEID) : 0;
                rs.close();
                database.closeConnection();
            }
            int timeID = lastTimeID + 1;
            log.setTimeId(timeID);
            content = new LogContent();
            content.addField(COLUMN_TIMEID, String.valueOf(timeID));
            content.addField(COLUMN_LOGTIME, String.valueOf(logTime));
            // The type column holds the code of the log's type; contentToLog maps it back.
            LogType type = log.getType();
            // Setting maps to 's' and Error to 'e'; any other type, Action included, is stored as
            // 'a'.
            content.addField(COLUMN_LOGTYPE, String.valueOf((type == LogType.Setting) ? VALUE_SETTINGLOG
                    : (type == LogType.Error) ? VALUE_ERRORLOG : VALUE_ACTIONLOG));

            String logKeyStr = LogStringUtil.stringToAscii2byte(LOG_KEY);
            if (logKeyStr != null) {
                content.addField(COLUMN_KEY, logKeyStr);
            } else {
                return null;
            }

            String data = LogStringUtil.stringToAscii4byte(log.getLog().toString());
            if (data != null) {
                content.addField(COLUMN_VALUE, data);
            } else {
                return null;
            }

            // Every new row starts as not uploaded.
            content.addField(COLUMN_UPLOAD, String.valueOf(VALUE_UPLOAD_NOT_YET));
        }

        return content;
    }

    /**
     * Rebuilds one LogData from the rows of one (time, timeID) group, which must contain exactly
     * one row. Any other count, a key or value that does not decode, or a value that is not a JSON
     * object returns null, so get deletes the row. An unknown type code throws
     * IllegalStateException instead.
     */
    private LogData contentToLog(final List<LogContent> contentList) {
        if (contentList.size() != 1) {
            return null;
        }

        LogContent content = contentList.get(0);

        LogType type;
        char c = content.getValue(COLUMN_LOGTYPE).charAt(0);
        if (c == VALUE_ACTIONLOG) {
            type = LogType.Action;
        } else if (c == VALUE_SETTINGLOG) {
            type = LogType.Setting;
        } else if (c == VALUE_ERRORLOG) {
            type = LogType.Error;
        } else {
            throw new IllegalStateException("Illegal " + COLUMN_LOGTYPE + ": " + c);
        }

        LogData log = new LogData(type);
        log.setLogTime(Long.parseLong(content.getValue(COLUMN_LOGTIME)));
        log.setTimeId(Integer.parseInt(content.getValue(COLUMN_TIMEID)));

        // restore the log data from the stored fields
        LogContent saved = contentList.get(0);
        String logKeyStr = LogStringUtil.asciiToString2byte(saved.getValue(COLUMN_KEY));
        String logValueStr = LogStringUtil.asciiToString4byte(saved.getValue(COLUMN_VALUE));

        if ((logKeyStr != null) && (logValueStr != null)) {
            try {
                log.set(logKeyStr, new JSONObject(logValueStr));
            } catch (JSONException e) {
                ShowDebugLog.i("LOG", "Stored data is NOT a JSONObject");
                return null;
            }
        } else {
            return null;
        }

        return log;
    }

    /**
     * Gets a number of current logs
     * 
     * @return - int - Current number of logs
     */
    public int getSize() {
        // -1 means the table is not ready or the query failed; store treats that as an unknown
        // count.
        int currentSize = -1;
        String query = "";

        if (initializeIfNotReady()) {
            try {
                // Grouping by (time, timeID) counts logs rather than rows.
                query = "SELECT * FROM " + logTable + " GROUP BY " + COLUMN_LOGTIME + ", " + COLUMN_TIMEID;

                synchronized (database) {
                    database.connectToDatabase();
                    LogDatabaseResultSet rs = database.query(query);
                    int count = rs.getCount();
                    rs.close();
                    database.closeConnection();
                    currentSize = count;
                }
            } catch (LogDatabaseException e) {
                ShowDebugLog.logStackTrace(e);
            }
        }

        return currentSize;
    }

    /**
     * Calculate logs stored from startTime to endtime.
     * 
     * @param startTime
     *            - long - The beginning time
     * @param endTime
     *            - long - The end of the range
     * @return - int - The number of logs requested
     */
    public int getSize(final long startTime, final long endTime) {
        // Both bounds are inclusive, so (100, 200) counts logs at 100 and at 200. Invalid ranges,
        // including any endTime of 0, give 0 only once the table is ready; otherwise -1 is
        // returned.
        int currentSize = -1;
        String query;

        if (initializeIfNotReady()) {
            if ((startTime < 0) || (endTime <= 0) || (endTime < startTime)) {
                return 0;
            }

            try {
                query = "SELECT " + COLUMN_LOGTIME + " FROM " + logTable + " "
                        + "WHERE " + COLUMN_LOGTIME + ">=" + startTime + " AND "
                        + COLUMN_LOGTIME + "<=" + endTime + " GROUP BY " + COLUMN_LOGTIME + ", " + COLUMN_TIMEID;

                synchronized (database) {
                    database.connectToDatabase();
                    LogDatabaseResultSet rs = database.query(query);
                    int count = rs.getCount();
                    rs.close();
                    database.closeConnection();
                    currentSize = count;
                }
            } catch (LogDatabaseException e) {
                ShowDebugLog.logStackTrace(e);
            }
        }

        return currentSize;
    }

    /**
     * Stores the log
     * if the database is full, the oldest log is removed
     * 
     * @param log
     *            - LogData - Data to be stored
     * @return LogResult
     */
    public LogResult store(final LogData log) {
        Validate.notNull(log, "log should not be null");

        if (!initializeIfNotReady()) {
            return LogResult.OPERATION_FAILED;
        }

        boolean overflow = false;

        // The counts are loaded lazily. An unknown row count aborts the store, but an unknown
        // pending count may stay -1, and then the increment below skips it.
        if (dbSize == -1) {
            dbSize = getSize();
            if (dbSize == -1) {
                return LogResult.OPERATION_FAILED;
            }
        }
        if (toUploadSize < 0) {
            toUploadSize = getNotUploadedSize();
        }

        try {
            // At the limit, one log is evicted before the insert. The condition upload<=1 admits
            // both flag values, so the oldest row by time and timeID is removed whether or not it
            // was uploaded. An empty result means nothing can be evicted, and DATABASEFULL is
            // returned without inserting.
            if (dbSize >= dbMaxSize) {
                String query = "SELECT * " + "from " + logTable + " "
                        + "WHERE " + COLUMN_UPLOAD + "<=" + VALUE_UPLOAD_ALREADY + " "
                        + "ORDER BY " + COLUMN_LOGTIME + ", " + COLUMN_TIMEID;

                synchronized (database) {
                    database.connectToDatabase();
                    LogDatabaseResultSet rs = database.query(query);
                    if (rs.getCount() <= 0) {
                        // No stored log can be removed
                        rs.close();
                        database.closeConnection();
                        return LogResult.DATABASEFULL;
                    }

                    rs.moveToFirst();

                    // Delete the oldest log
                    if (!rs.isAfterLast()) {
                        long time = rs.getLong(COLUMN_LOGTIME);
                        int timeID = rs.getInt(COLUMN_TIMEID);
                        // Evicting a pending row also lowers the pending count, so the cache keeps
                        // matching the table.
                        boolean wasPending = (rs.getInt(COLUMN_UPLOAD) == VALUE_UPLOAD_NOT_YET);
                        if (database.delete(logTable, COLUMN_LOGTIME + "=" + time + " AND " + COLUMN_TIMEID + "=" + timeID) > 0) {
                            dbSize--;
                            if (wasPending && (toUploadSize > 0)) {
                                toUploadSize--;
                            }
                        }
                    }
                    rs.close();

                    database.closeConnection();
                }

                // Set even if the delete matched nothing, so a successful insert after any
                // eviction attempt still reports DATABASEFULL.
                overflow = true;
            }

            // Called after the eviction connection is closed, because logToContent opens and
            // closes its own connection.
            LogContent content = logToContent(log);
            if (content == null) {
                return LogResult.UNKNOWN;
            }
            synchronized (database) {
                database.connectToDatabase();
                database.insert(logTable, content);
                database.closeConnection();
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logStackTrace(e);
            return LogResult.OPERATION_FAILED;
        }

        // Eviction has already decremented dbSize, so the count stays at the limit after a
        // full store.
        dbSize++;
        // -1 marks the pending count as unknown, to be filled by a later query, so it is not
        // incremented.
        if (toUploadSize >= 0) {
            toUploadSize++;
        }

        return overflow ? LogResult.DATABASEFULL : LogResult.OK;
    }

    /**
     * Gets all logs not yet uploaded until the timestamp
     * 
     * @param timestamp
     *            - long - until timestamp
     * @return List<LogData>
     */
    public List<LogData> getForUploadUntil(final long timestamp) {
        // The argument check runs before initialization and throws rather than returning null. The
        // result is null when the table is not ready, the query fails or get finds no rows.
        // Reading does not change the upload flag.
        if (timestamp < 0) {
            throw new IllegalArgumentException("timestamp should NOT be negative");
        }

        List<LogData> dataArray = null;

        if (initializeIfNotReady()) {
            try {
                String query = "SELECT * "
                        + "FROM " + logTable + " "
                        + "WHERE " + COLUMN_UPLOAD + "=" + VALUE_UPLOAD_NOT_YET + " "
                        + "AND " + COLUMN_LOGTIME + " <= " + timestamp + " "
                        + "ORDER BY " + COLUMN_LOGTIME + ", " + COLUMN_TIMEID;

                synchronized (database) {
                    database.connectToDatabase();
                    LogDatabaseResultSet rs = database.query(query);
                    dataArray = get(rs);
                    rs.close();
                    database.closeConnection();
                }
            } catch (LogDatabaseException e) {
                ShowDebugLog.logStackTrace(e);
            }
        }

        return dataArray;
    }

    /**
     * Gets logs not yet uploaded until the timestamp
     * 
     * @param timestamp
     *            - long - until timestamp
     * @param number
     *            - int - number of logs to load
     * @return List<LogData>
     */
    public List<LogData> getForUploadUntil(final long timestamp, final int number) {
        if (timestamp < 0) {
            throw new IllegalArgumentException("timestamp should NOT be negative");
        }
        if (number <= 0) {
            throw new IllegalArgumentException("count should NOT be negative");
        }

        List<LogData> dataArray = null;

        // LIMIT counts rows. Each stored log is one row, so at most number logs come back, and
        // fewer when some fail to rebuild and are deleted.
        if (initializeIfNotReady()) {
            try {
                synchronized (database) {
                    database.connectToDatabase();
                    LogDatabaseResultSet rs = database
                            .query("SELECT * FROM " + logTable + " WHERE "
                                    + COLUMN_UPLOAD + "=" + VALUE_UPLOAD_NOT_YET + " "
                                    + "AND " + COLUMN_LOGTIME + " <= " + timestamp + " "
                                    + "ORDER BY " + COLUMN_LOGTIME + ", " + COLUMN_TIMEID + " "
                                    + "LIMIT " + number);
                    dataArray = get(rs);
                    rs.close();
                    database.closeConnection();
                }
            } catch (LogDatabaseException e) {
                ShowDebugLog.logStackTrace(e);
            }
        }

        return dataArray;
    }

    /**
     * Gets number of logs not yet uploaded
     * 
     * @return int
     */
    public int getNotUploadedSize() {
        String query = "";
        int count = -1;

        // A positive cached value is returned without a query; a cached 0 or -1 triggers a query
        // whose result is cached. -1 is returned when the table is not ready or the query fails,
        // and the cache is left unchanged.
        if (initializeIfNotReady()) {
            if (toUploadSize > 0) {
                return toUploadSize;
            }

            try {
                query = "SELECT " + COLUMN_LOGTIME + " " + "from " + logTable + " " + "WHERE " + COLUMN_UPLOAD + "="
                        + VALUE_UPLOAD_NOT_YET + " " + "GROUP BY " + COLUMN_LOGTIME + ", " + COLUMN_TIMEID;

                synchronized (database) {
                    database.connectToDatabase();
                    LogDatabaseResultSet rs = database.query(query);
                    count = rs.getCount();
                    rs.close();
                    database.closeConnection();
                }
                toUploadSize = count;
            } catch (LogDatabaseException e) {
                ShowDebugLog.logStackTrace(e);
            }
        }

        return count;
    }

    /**
     * Deletes the log with the timestamp and time ID passed
     * 
     * @param timestamp
     *            - long - Timestamp of the log
     * @param timeId
     *            - long - ID in the same time stamp
     * @return LogResult - OK or OPERATION_FAILED
     */
    public LogResult delete(final long timestamp, final long timeId) {
        if (timestamp < 0) {
            throw new IllegalArgumentException("Time should NOT be negative");
        }

        if (!initializeIfNotReady()) {
            return LogResult.OPERATION_FAILED;
        }

        if (dbSize == -1) {
            dbSize = getSize();
        }
        // The pending count becomes unknown because the row's flag is not read before deleting. OK
        // is returned even when no row matched; dbSize drops only when a row was deleted and the
        // count is known.
        toUploadSize = -1;

        try {
            int dbCount = 0;
            synchronized (database) {
                database.connectToDatabase();
                dbCount = database.delete(logTable, COLUMN_LOGTIME + "=" + timestamp + " AND " + COLUMN_TIMEID + "=" + timeId);
                database.closeConnection();
            }
            if ((dbCount > 0) && (dbSize != -1)) {
                dbSize--;
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logStackTrace(e);
            return LogResult.OPERATION_FAILED;
        }

        return LogResult.OK;
    }

    /**
     * Delete for garbage collection, on an already open connection
     * 
     * @param time
     *            - long - Timestamp of the log
     * @param timeID
     *            - long - ID in the same time stamp
     * @return LogResult - OK or OPERATION_FAILED
     */
    private LogResult deleteFromOpenDB(final long time, final long timeID) {
        if (time < 0) {
            throw new IllegalArgumentException("Time should NOT be negative");
        }

        // Runs inside get, while the caller holds the monitor and the connection is open, so it
        // neither connects nor closes. It fills an unknown dbSize with the same grouped count
        // getSize uses, then deletes.
        toUploadSize = -1;
        try {
            if (dbSize == -1) {
                LogDatabaseResultSet sizeRs = database.query("SELECT * FROM " + logTable + " GROUP BY " + COLUMN_LOGTIME + ", " + COLUMN_TIMEID);
                dbSize = sizeRs.getCount();
                sizeRs.close();
            }
            int dbCount = 0;
            dbCount = database.delete(logTable, COLUMN_LOGTIME + "=" + time + " AND " + COLUMN_TIMEID + "=" + timeID);
            if (dbCount > 0)
                dbSize--;
        } catch (LogDatabaseException e) {
            ShowDebugLog.logStackTrace(e);
            return LogResult.OPERATION_FAILED;
        }

        return LogResult.OK;
    }

    /**
     * Initializes database of logs
     * 
     * @return LogResult - OK or OPERATION_FAILED
     */
    public LogResult clear() {
        if (!initializeIfNotReady()) {
            return LogResult.OPERATION_FAILED;
        }

        try {
            synchronized (database) {
                database.connectToDatabase();
                database.initializeTable(logTable, STRUCTURE_TABLE_LOG);
                database.closeConnection();
            }
        } catch (LogDatabaseException e) {
            ShowDebugLog.logStackTrace(e);
            return LogResult.OPERATION_FAILED;
        }
        // The counts are reset only after the table is reinitialized without error: the row count
        // becomes 0 and the pending count becomes unknown.
        dbSize = 0;
        toUploadSize = -1;

        return LogResult.OK;
    }

    // If DB accessing successfully,
    // return value is true
    private boolean initializeIfNotReady() {
        if (isInitialized) {
            return true;
        } else {
            // Retries table creation; once it succeeds, later calls return true without touching
            // the database.
            initializeDB();

            return isInitialized;
        }
    }
}
