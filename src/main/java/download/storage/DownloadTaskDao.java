/*
 * Stores, finds, updates and deletes download task rows in the shared DownloadDatabase. A
 * DownloadRequest is turned into ContentValues from its parsed DIDL metadata and inserted with
 * status Pending. Later calls select rows by _id or by status. cursorToProgress turns each
 * selected row into a ProgressData. markActiveAsFailed moves every Running or Pending row to
 * UnknownError in one update.
 */
package download.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.download2.DownloadRequest;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import upnp.didl.DidlItem;
import upnp.didl.ItemResource;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao {

    /**
     * Static, so all DAO instances share the helper set by the first constructor call.
     */
    public static DownloadDatabase database;

    public static final String TAG = DownloadTaskDao.class.getSimpleName();

    /**
     * Only the first construction fetches the helper. Later constructions keep it and ignore their
     * Context.
     */
    public DownloadTaskDao(Context context) {
        if (database == null) {
            database = DownloadDatabase.getInstance(context);
        }
    }

    /**
     * The row id returned is the task's _id, which the id-keyed methods below take as taskId.
     * SQLiteDatabase.insert returns -1 when the insert fails.
     */
    public long insertTask(final DownloadRequest request) {

        final ContentValues values = buildContentValues(request);
        final SQLiteDatabase db = database.getWritableDatabase();
        return db.insert(DownloadTaskColumns.TABLE_NAME, null, values);
    }

    /**
     * Returns null when the metadata does not parse to an item, when there is no resource at the
     * chosen index, or when the resource lacks protocol info, content features, a DTCP host, a
     * DTCP port or a content format. Otherwise it returns one value for every column except _id
     * and transferred_file_name.
     */
    public final ContentValues buildContentValues(final DownloadRequest request) {
        final BrowseMetadataInfo metadataInfo = BrowseMetadataInfo.fromRawMetadata(request.getMetadata());

        DidlItem item = null;
        if(metadataInfo != null) {
            item = metadataInfo.getInfo();
        }

        if (item == null) {
            return null;
        }

        final int targetIndex = request.isHdTransfer() ? metadataInfo.getPrimaryIndex() : metadataInfo.getSecondaryIndex();
        ItemResource res = null;

        try {
            // An HD transfer takes the primary resource index and any other transfer takes the
            // secondary one. An index past the end of the list is caught below, which leaves res
            // null.
            res = item.getResources().get(request.isHdTransfer() ? metadataInfo.getPrimaryIndex() : metadataInfo.getSecondaryIndex());
        } catch (final IndexOutOfBoundsException e) {
            // no resource at that index; handled as missing below
        }

        if (res == null) {
            return null;
        }

        if (res.getProtocolInfo() == null) {
            return null;
        }
        if (res.getProtocolInfo().getContentFeatures() == null) {
            return null;
        }
        final String dtcpHost = res.getProtocolInfo().getContentFeatures().getDtcp1Host();
        final String dtcpPort = res.getProtocolInfo().getContentFeatures().getDtcp1Port();
        final String dtcpMimeType = res.getProtocolInfo().getContentFeatures().getContentFormat();
        // TextUtils.isEmpty counts both null and "" as empty, so either case rejects the request.
        if (TextUtils.isEmpty(dtcpHost) ||
                TextUtils.isEmpty(dtcpPort) ||
                TextUtils.isEmpty(dtcpMimeType)) {
            return null;
        }

        // A port string that is not a decimal int throws NumberFormatException out of this method
        // rather than returning null.
        final int port = Integer.parseInt(dtcpPort);
        final String itemId = item.getId();
        final String channelName = item.getChannelName();
        final ContentValues values = new ContentValues();

        final String programUniqueId = request.getUdn();
        values.put(DownloadTaskColumns.COLUMN_UDN, programUniqueId);
        values.put(DownloadTaskColumns.COLUMN_ITEM_ID, itemId);
        // New rows start as Pending, which makes them visible to getActiveTasks and
        // markActiveAsFailed.
        values.put(DownloadTaskColumns.COLUMN_STATUS, ProgressData.DownloadStatus.Pending.name());
        values.put(DownloadTaskColumns.COLUMN_TITLE, request.getTitle());
        values.put(DownloadTaskColumns.COLUMN_RECORDING_DATE, request.getRecordingDate());
        values.put(DownloadTaskColumns.COLUMN_DURATION, res.getDurationText());
        values.put(DownloadTaskColumns.COLUMN_CHANNEL_NAME, channelName);
        values.put(DownloadTaskColumns.COLUMN_DEVICE_NAME, request.getDeviceName());
        // An explicit 0 replaces the column default of -1.
        values.put(DownloadTaskColumns.COLUMN_DOWNLOADED_SIZE, 0);

        long totalSize = 0;
        // For an SD stream the total is the tick count from parseDurationTicks on the duration
        // text; otherwise it is the resource size in bytes.
        if (metadataInfo.isSdStream(request.isHdTransfer())) {
            totalSize = BrowseMetadataInfo.parseDurationTicks(res.getDurationText());
        } else {
            totalSize = res.getSize();
        }
        values.put(DownloadTaskColumns.COLUMN_TOTAL_SIZE, totalSize);
        values.put(DownloadTaskColumns.COLUMN_METADATA, request.getMetadata());
        values.put(DownloadTaskColumns.COLUMN_SUMMARY, request.getSummary());
        values.put(DownloadTaskColumns.COLUMN_DETAIL_INFO, request.getDetailInfo());
        values.put(DownloadTaskColumns.COLUMN_SRC_ID, request.getSrcId());
        values.put(DownloadTaskColumns.COLUMN_CHANNEL_ID, request.getChannelId());
        // Gets the same request recording date that is written to recording_date above.
        values.put(DownloadTaskColumns.COLUMN_RECORD_START_DATE, request.getRecordingDate());
        values.put(DownloadTaskColumns.COLUMN_EDIT_COUNT, request.getEditCount());
        values.put(DownloadTaskColumns.COLUMN_DEVICE_TYPE, request.getDeviceType());
        values.put(DownloadTaskColumns.COLUMN_IS_HD_TRANSFER, request.isHdTransfer() ? 1 : 0);
        values.put(DownloadTaskColumns.COLUMN_TARGET_URI, request.getTargetUri());
        values.put(DownloadTaskColumns.COLUMN_STORAGE_PATH, request.getStoragePath());
        values.put(DownloadTaskColumns.COLUMN_TRANSFERRED_MIME_TYPE, dtcpMimeType);
        values.put(DownloadTaskColumns.COLUMN_GENRE, request.getGenre());
        values.put(DownloadTaskColumns.COLUMN_DTCP1_HOST_PARAM, dtcpHost);
        // Stored as the parsed int, so the INTEGER column never holds the raw text.
        values.put(DownloadTaskColumns.COLUMN_DTCP1_PORT_PARAM, port);
        values.put(DownloadTaskColumns.COLUMN_CHAPTER_TIME, request.getChapterTime());

        return values;
    }

    /**
     * Looks up each column by name with getColumnIndex, so the cursor must be positioned on a row
     * and must contain every ALL_COLUMNS name. The status text goes through
     * DownloadStatus.valueOf, which throws on a name that is not a constant. The cursor is neither
     * moved nor closed here.
     */
    public final ProgressData cursorToProgress(final Cursor c) {
        final ProgressData progress = new ProgressData();
        progress.setTimestamp(c.getLong(c.getColumnIndex(DownloadTaskColumns.COLUMN_ID)));
        progress.setProgramId(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_UDN)));
        progress.setFilePath(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_ITEM_ID)));
        progress.setStatus(ProgressData.DownloadStatus.valueOf(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_STATUS))));
        progress.setTitle(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_TITLE)));
        progress.setOutputPath(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_RECORDING_DATE)));
        progress.setDuration(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_DURATION)));
        progress.setImageUrl(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_CHANNEL_NAME)));
        progress.setDescription(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_DEVICE_NAME)));
        progress.setFileSize(c.getLong(c.getColumnIndex(DownloadTaskColumns.COLUMN_DOWNLOADED_SIZE)));
        progress.setDownloadedSize(c.getLong(c.getColumnIndex(DownloadTaskColumns.COLUMN_TOTAL_SIZE)));
        progress.setStatusMessage(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_METADATA)));
        progress.setThumbnailPath(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_SUMMARY)));
        progress.setChannelName(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_DETAIL_INFO)));
        progress.setProgress(c.getInt(c.getColumnIndex(DownloadTaskColumns.COLUMN_SRC_ID)));
        progress.setTransferId(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_CHANNEL_ID)));
        progress.setRemotePath(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_RECORD_START_DATE)));
        progress.setErrorCode(c.getInt(c.getColumnIndex(DownloadTaskColumns.COLUMN_EDIT_COUNT)));
        progress.setServerUrl(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_DEVICE_TYPE)));
        progress.setCompleted(c.getInt(c.getColumnIndex(DownloadTaskColumns.COLUMN_IS_HD_TRANSFER)) == 1);
        progress.setCategory(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_TARGET_URI)));
        progress.setSubtitle(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_STORAGE_PATH)));
        progress.setChannelId(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_TRANSFERRED_FILE_NAME)));
        progress.setGenre(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_TRANSFERRED_MIME_TYPE)));
        progress.setEpisodeTitle(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_GENRE)));
        progress.setSummary(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_DTCP1_HOST_PARAM)));
        progress.setRetryCount(c.getInt(c.getColumnIndex(DownloadTaskColumns.COLUMN_DTCP1_PORT_PARAM)));
        progress.setNote(c.getString(c.getColumnIndex(DownloadTaskColumns.COLUMN_CHAPTER_TIME)));
        return progress;
    }

    /**
     * Deletes every row whose status matches exactly and returns how many rows were removed, which
     * is 0 when none match.
     */
    public int deleteByStatus(final String status) {

        final ArrayList<String> tasks = new ArrayList<String>();

        final SQLiteDatabase db = database.getWritableDatabase();
        final int rowCount = db.delete(DownloadTaskColumns.TABLE_NAME,
                DownloadTaskColumns.COLUMN_STATUS + " = ?",
                new String[] {
                    status
                });
        return rowCount;
    }

    /**
     * Returns 1 when the row existed and 0 otherwise, since _id is unique.
     */
    public int deleteById(final long taskId) {

        final ArrayList<String> tasks = new ArrayList<String>();

        final SQLiteDatabase db = database.getWritableDatabase();
        final int rowCount = db.delete(DownloadTaskColumns.TABLE_NAME,
                DownloadTaskColumns.COLUMN_ID + " = ?",
                new String[] {
                    String.valueOf(taskId)
                });
        return rowCount;
    }

    /**
     * Returns the row converted by cursorToProgress, or null when no row has this id. The finally
     * block closes the cursor even though the return happens inside the loop.
     */
    public ProgressData getById(final long id) {

        final SQLiteDatabase db = database.getWritableDatabase();
        final Cursor c = db.query(DownloadTaskColumns.TABLE_NAME,
                DownloadTaskColumns.ALL_COLUMNS,
                DownloadTaskColumns.COLUMN_ID + " = ?",
                new String[] {
                    String.valueOf(id)
                }, null, null, null);

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    return cursorToProgress(c);
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    /**
     * Never returns null. It returns an empty list when no row has this status, and rows come in
     * the order SQLite returns them since no ordering is given.
     */
    public List<ProgressData> getByStatus(final String status) {

        final List<ProgressData> progressDatas = new ArrayList<ProgressData>();

        final SQLiteDatabase db = database.getWritableDatabase();
        final Cursor c = db.query(DownloadTaskColumns.TABLE_NAME,
                DownloadTaskColumns.ALL_COLUMNS,
                DownloadTaskColumns.COLUMN_STATUS + " = ?",
                new String[] {
                    status
                }, null, null, null);

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    final ProgressData progress = cursorToProgress(c);
                    progressDatas.add(progress);
                }
            } finally {
                c.close();
            }
        }

        return progressDatas;
    }

    /**
     * Collects rows whose status is Running or Pending, the same set that markActiveAsFailed
     * rewrites.
     */
    public List<ProgressData> getActiveTasks() {

        final List<ProgressData> progressDatas = new ArrayList<ProgressData>();

        final SQLiteDatabase db = database.getWritableDatabase();
        final Cursor c = db.query(DownloadTaskColumns.TABLE_NAME,
                DownloadTaskColumns.ALL_COLUMNS,
                DownloadTaskColumns.COLUMN_STATUS + " = ?" + " OR " + DownloadTaskColumns.COLUMN_STATUS + " = ?",
                new String[] {
                    ProgressData.DownloadStatus.Running.name(), ProgressData.DownloadStatus.Pending.name()
                }, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                final ProgressData progress = cursorToProgress(c);
                progressDatas.add(progress);
            }
            c.close();
        }

        return progressDatas;
    }

    /**
     * Sets every Running or Pending row to UnknownError in one statement and returns the row
     * count. For example, two Running rows and one Pending row give 3.
     */
    public int markActiveAsFailed() {
        final ContentValues values = new ContentValues();
        values.put(DownloadTaskColumns.COLUMN_STATUS, ProgressData.DownloadStatus.UnknownError.name());
        final int rowCount = database.getWritableDatabase().update(
            DownloadTaskColumns.TABLE_NAME, values,
            DownloadTaskColumns.COLUMN_STATUS + " = ?" + " OR " + DownloadTaskColumns.COLUMN_STATUS + " = ?",
            new String[] {
                ProgressData.DownloadStatus.Running.name(), ProgressData.DownloadStatus.Pending.name()
            });

        return rowCount;
    }

    /**
     * Returns the number of rows changed, which is 0 when no task has this id.
     */
    public int updateDownloadedSize(final long taskId, final long size) {
        final ContentValues values = new ContentValues();
        values.put(DownloadTaskColumns.COLUMN_DOWNLOADED_SIZE, size);
        final int updates = database.getWritableDatabase().update(
            DownloadTaskColumns.TABLE_NAME, values,
            DownloadTaskColumns.COLUMN_ID + " = ?",
            new String[]{String.valueOf(taskId)});

        return updates;
    }

    /**
     * The value should be a DownloadStatus name, because cursorToProgress reads it back with
     * valueOf.
     */
    public int updateStatus(final long taskId, final String status) {
        final ContentValues values = new ContentValues();
        values.put(DownloadTaskColumns.COLUMN_STATUS, status);
        final int updates = database.getWritableDatabase().update(
            DownloadTaskColumns.TABLE_NAME, values,
            DownloadTaskColumns.COLUMN_ID + " = ?",
            new String[]{String.valueOf(taskId)});

        return updates;
    }

    /**
     * Returns 0 when no task has this id; otherwise it sets the one column that buildContentValues
     * leaves unset.
     */
    public int updateTransferredFileName(final long taskId, final String name) {
        final ContentValues values = new ContentValues();
        values.put(DownloadTaskColumns.COLUMN_TRANSFERRED_FILE_NAME, name);
        final int updates = database.getWritableDatabase().update(
            DownloadTaskColumns.TABLE_NAME, values,
            DownloadTaskColumns.COLUMN_ID + " = ?",
            new String[]{String.valueOf(taskId)});
        return updates;
    }
}
