/*
 * Stores and loads download tasks in the SQLite table "download_task" and maps each row to a
 * DownloadInfo and back. Writes go through createContentValues. Reads use either the full
 * projection, which rebuilds a ContentItem from the stored metadata through createItem, or the
 * shorter proj_item_omitted, which leaves the item null; convert and convertFirstRow then turn
 * cursor rows into objects. All instances share one static connection, set by the first
 * constructor. Set setExternalStoragePath before calling getReservedSize or the storage-filtered
 * lookups, because both build SQL from that path.
 */
package jp.co.prirolix.dlna.dn.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.dlna.ContentAudioItem;
import jp.co.prirolix.dlna.ContentImageItem;
import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.dn.api.DownloadInfo;
import jp.co.prirolix.dlna.dn.api.StoreType;
import jp.co.prirolix.util.Log;

public class DownloadInfoDao {

	/**
	 * Log tag used by every log call in this class.
	 */
	private static final String TAG = "DownloadManager";

	/**
	 * Static, so every instance uses the connection made from the first Context passed in; later
	 * constructors leave it as it is.
	 */
	private static DownloadDbConnection dbConnection;

	/**
	 * Full column list, also used by index throughout the class: [0] "_id", [4] "status", [5]
	 * "dirpath", [6] "jobId", [7] "totalSize", [8] "downloadedSize", [9] "lastmod". Reordering it
	 * changes the meaning of every query and every write.
	 */
	private static final String[] projection = {
		"_id", "contentType", "udn", "metadata", "status", "dirpath", "jobId",
		"totalSize", "downloadedSize", "lastmod", "failedCount", "contentUri", "mimeType",
		"containerId", "itemId", "arib", "visibility", "title", "filepath",
		"chapTimeCount", "chapTime", "chapInfo", "bufsize", "waittime",
		"storeType", "enableResume", "interruptReason", "enableSeek", "aribObjectType" };

	/**
	 * Columns read when no ContentItem is needed. It leaves out contentType, udn, metadata, the
	 * container, item, title and chapter columns, "arib" and "aribObjectType". Its indices differ
	 * from projection: [1] is "status" and [3] is "jobId".
	 */
	private static final String[] proj_item_omitted = {
		"_id", "status", "dirpath", "jobId",
		"totalSize", "downloadedSize", "lastmod", "failedCount", "contentUri",
		"mimeType", "visibility", "filepath",
		"bufsize", "waittime",
		"storeType", "enableResume", "interruptReason", "enableSeek" };

	/**
	 * Only the row id, enough for counting rows or collecting ids.
	 */
	private static final String[] proj_id = { "_id" };

	/**
	 * Prefix of the external storage path, pasted into LIKE patterns in getReservedSize and
	 * getQueryOnTargetStorageDisable.
	 */
	private String mExStoragePath;

	public DownloadInfoDao(Context context) {
		// The connection is created only on the first construction.
		if ( dbConnection == null ) dbConnection = DownloadDbConnection.getInstance(context);
	}

	public void setExternalStoragePath(String storagePath) {
		mExStoragePath = storagePath;
	}

	/**
	 * Deletes exactly the row with this id and throws IllegalArgumentException when no row
	 * matched.
	 */
	public void deleteById(long downloadId) {
		String selection = projection[0] + "=" + downloadId;
		int deletedCount = dbConnection.getWritableDatabase().delete(getTableName(), selection, null);

		if ( deletedCount == 0 ) {
			throw new IllegalArgumentException("downloadId: " + downloadId + " is not found.");
		}
	}

	/**
	 * Removes every task of the job; throws only when the job has no rows at all.
	 */
	public void deleteByJobId(long jobId) {
		String selection = projection[6] + "=" + jobId;
		int deletedCount = dbConnection.getWritableDatabase().delete( getTableName(),  selection, null );

		if ( deletedCount == 0 ) {
			throw new IllegalArgumentException("jobId: " + jobId + " is not found.");
		}
	}

	/**
	 * Every row, each with its ContentItem rebuilt; an empty table gives an empty list.
	 */
	public List<DownloadInfo> findAll() {
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), projection, null, null, null, null, null, null );

		List<DownloadInfo> mpList = convert( cursor );
		cursor.close();

		return mpList;
	}

	/**
	 * dirPath itself and rows in its subdirectories match, through bound arguments; a sibling whose
	 * name merely begins with dirPath does not.
	 */
	public List<DownloadInfo> findByDirpathAndStatusWithoutContentItem( String dirPath, int status ) {
		// Status is pasted in as an integer literal, while both path patterns are bound arguments;
		// rows are built without a ContentItem.
		String selection = "(" + proj_item_omitted[2] + " = ? OR " + proj_item_omitted[2] + " LIKE ?" + ") AND (" + proj_item_omitted[1] + " = " + status + ")";
		String[] selectionArgs = { dirPath, dirPath + "/%" };

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), proj_item_omitted, selection, selectionArgs, null, null, null, null );

		List<DownloadInfo> mpList = convert( cursor, false );
		cursor.close();

		return mpList;
	}

	/**
	 * Returns null when the id is absent, unlike getStatus, which throws.
	 */
	public DownloadInfo findById( long downloadId ) {
		String selection = projection[0] + "=" + downloadId;
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), projection, selection, null, null, null, null, null );

		DownloadInfo downloadInfo = convertFirstRow( cursor );
		cursor.close();

		return downloadInfo;
	}

	/**
	 * Same lookup as findById, but with the short projection, so the returned object's ContentItem
	 * is null.
	 */
	public DownloadInfo findByIdWithoutContentItem( long downloadId ) {
		String selection = proj_item_omitted[0] + "=" + downloadId;
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), proj_item_omitted, selection, null, null, null, null, null );

		DownloadInfo downloadInfo = convertFirstRow( cursor, false );
		cursor.close();

		return downloadInfo;
	}

	public List<DownloadInfo> findByJobId( long jobId ) {
		String selection = projection[6] + "=" + jobId;
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), projection, selection, null, null, null, null, null );

		List<DownloadInfo> mpList = convert( cursor );
		cursor.close();

		return mpList;
	}

	/**
	 * Returns the lowest-id row of the job with this status, or null when none matches. When
	 * isAribADisable is false, rows whose filepath starts with the external storage path are left
	 * out.
	 */
	public DownloadInfo findByJobIdAndStatus( long jobId, int status, boolean isAribADisable ) {
		String selection = projection[6] + "=" + jobId + " AND " + projection[4] + "=" + status;

		String storageSelection = getFileSelection(isAribADisable);
		if ( storageSelection != null ) {
			// storageSelection is null when isAribADisable is true, and then no storage filter is
			// added.
			selection = selection + " AND " + storageSelection;
		}
		Log.v(TAG, "where: " + selection);

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		// Ordering by "_id ASC" with limit "1" picks the oldest inserted row that matches.
		Cursor cursor = db.query( getTableName(), projection, selection, null, null, null, "_id ASC", "1" );

		DownloadInfo downloadInfo = convertFirstRow( cursor );
		cursor.close();

		return downloadInfo;
	}

	public List<DownloadInfo> findByJobIdAndStatusWithoutContentItem( long jobId, int status ) {
		// Both conditions are ANDed, so the argument order of status and jobId does not matter to
		// the query.
		String selection = proj_item_omitted[1] + "=" + status + " and " + proj_item_omitted[3] + "=" + jobId;
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), proj_item_omitted, selection, null, null, null, null, null );

		List<DownloadInfo> mpList = convert( cursor, false );
		cursor.close();

		return mpList;
	}

	public List<DownloadInfo> findByJobIdWithoutContentItem( long jobId ) {
		String selection = proj_item_omitted[3] + "=" + jobId;
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), proj_item_omitted, selection, null, null, null, null, null );

		List<DownloadInfo> mpList = convert( cursor, false );
		cursor.close();

		return mpList;
	}

	public List<DownloadInfo> findIncompleteTaskByJobId( long jobId ) {
		// Status below 200 counts as incomplete here and in every other "Incomplete" method of
		// this class.
		String selection = projection[6] + "=" + jobId + " AND " + projection[4] + "<200";

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), projection, selection, null, null, null, null, null );

		List<DownloadInfo> mpList = convert( cursor );
		cursor.close();

		return mpList;
	}

	public List<DownloadInfo> findByStatus( int status ) {
		String selection = projection[4] + "=" + status;
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), projection, selection, null, null, null, null, null );

		List<DownloadInfo> mpList = convert( cursor );
		cursor.close();

		return mpList;
	}

	/**
	 * Oldest matching row of the job by _id, with its item, or null when none matches.
	 */
	public DownloadInfo findEarliestByStatusAndJobId( int status, long jobId ) {
		String selection = projection[4] + "=" + status + " and " + projection[6] + "=" + jobId;
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), projection, selection, null, null, null, "_id ASC", "1" );

		DownloadInfo downloadInfo = convertFirstRow( cursor );
		cursor.close();

		return downloadInfo;
	}

	/**
	 * Like findByJobIdAndStatus, but across all jobs: the oldest row with this status, optionally
	 * excluding files on the external storage.
	 */
	public DownloadInfo findEarliestByStatus( int status, boolean isAribADisable ) {
		String selection = projection[4] + "=" + status;
		String storageSelection = getFileSelection(isAribADisable);
		if ( storageSelection != null ) selection = selection + " AND " + storageSelection;

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), projection, selection, null, null, null, "_id ASC", "1" );

		DownloadInfo downloadInfo = convertFirstRow( cursor );
		cursor.close();

		return downloadInfo;
	}

	/**
	 * Counts only _id rows through cursor.getCount, without building any DownloadInfo objects.
	 */
	public int getIncompleteTaskCountByJobId( long jobId ) {
		String selection = projection[6] + "=" + jobId + " and " + projection[4] + " < 200";

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), proj_id, selection, null, null, null, null, null );

		int cnt = cursor.getCount();
		cursor.close();

		return cnt;
	}

	/**
	 * Counts rows of the job whose status is anything other than 202.
	 */
	public int getNotCancelledTaskCountByJobId( long jobId ) {
		String selection = projection[6] + "=" + jobId + " AND NOT " + projection[4] + " = 202";

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), proj_id, selection, null, null, null, null, null );

		int cnt = cursor.getCount();
		cursor.close();

		return cnt;
	}

	/**
	 * Bytes still to download for incomplete tasks with a known size on the same storage as
	 * dirPath. Example: totals 100 and 50 with 30 and 0 downloaded give 150 - 30 = 120.
	 */
	public long getReservedSize( String dirPath ) {
		long totalSize = 0;
		long downloadedSize = 0;

		// tasks on the external storage, or all others when dirPath is not on it
		String dirColumn = dirPath.startsWith(mExStoragePath) ? projection[5] : projection[5] + " NOT";

		// The condition "0 < totalSize" skips tasks whose total is not yet known, so they add
		// nothing to either sum.
		String selection = "(" + dirColumn + " LIKE '" + mExStoragePath + "%'" + ") "
							+ "AND (" + projection[4] + " < 200) AND (0 < " + projection[7] + ")";

		String[] totalSumColumn = {"SUM(" + projection[7] + ")"};
		String[] downloadedSumColumn = {"SUM(" + projection[8] + ")"};

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		// Two separate aggregate queries with the same selection, one per sum.
		Cursor totalSizeCursor = db.query(getTableName(), totalSumColumn, selection, null, null, null, null);
		Cursor dowonloadedCursor = db.query(getTableName(), downloadedSumColumn, selection, null, null, null, null);

		// The totals are read only when both cursors have a first row; otherwise the result is 0.
		if ( totalSizeCursor.moveToFirst() && dowonloadedCursor.moveToFirst() ) {
			totalSize = totalSizeCursor.getLong(totalSizeCursor.getColumnIndex(totalSumColumn[0]));
			downloadedSize = dowonloadedCursor.getLong(dowonloadedCursor.getColumnIndex(downloadedSumColumn[0]));
		}

		totalSizeCursor.close();
		dowonloadedCursor.close();

		return (totalSize - downloadedSize);
	}

	/**
	 * Reads a single column; throws IllegalArgumentException, with no message, when the id is not
	 * found.
	 */
	public int getStatus( long downloadId ) {
		String selection = proj_item_omitted[0] + "=" + downloadId;
		String[] projectionWithStatusOnly = {"status"};

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query(getTableName(), projectionWithStatusOnly, selection, null, null, null, null, null);

		if ( cursor.moveToFirst() ) {
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			cursor.close();

			return status;
		}

		cursor.close();
		throw new IllegalArgumentException();
	}

	/**
	 * Ids of tasks in the job that have exactly this status and lastmod value.
	 */
	public List<Long> getTaskIdByJobIdAndStatusAndLastmod( long jobId, int status, long lastMod ) {
		String selection = projection[6] + "=" + jobId + " AND "
							+ projection[4] + " = " + status + " AND "
							+ projection[9] + " = " + lastMod;

		return getTaskIdBySelection(selection);
	}

	/**
	 * Ids of every task with this status, across all jobs.
	 */
	public List<Long> getTaskIdByStatus( int status ) {
		String selection = projection[4] + " = " + status;

		return getTaskIdBySelection(selection);
	}

	/**
	 * Ids across all jobs that match both the status and the exact lastmod value.
	 */
	public List<Long> getTaskIdByStatusAndLastmod( int status, long lastMod ) {
		String selection = projection[4] + " = " + status + " AND "
							+ projection[9] + " = " + lastMod;

		return getTaskIdBySelection(selection);
	}

	/**
	 * Counts the job's rows with status 195 through a raw query; the SQL is logged at debug level.
	 */
	public int getWaitForCancelTaskCountByJobId( long jobId ) {
		String raw_query =
				"SELECT " + projection[4] + " FROM " + getTableName() + " WHERE ("
					+ projection[6] + "=" + jobId + ") AND (" + projection[4] + "=195)"
				;

		Log.d( TAG, "sql: " + raw_query );

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.rawQuery( raw_query, null );

		int cnt = cursor.getCount();
		cursor.close();

		return cnt;
	}

	/**
	 * Counts the job's rows with status 196.
	 */
	public int getInterruptedTaskCountByJobId( long jobId ) {
		String raw_query =
			"SELECT " + projection[4] + " FROM " + getTableName() + " WHERE ("
				+ projection[6] + "=" + jobId + ") AND (" + projection[4] + "=196)"
			;

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.rawQuery( raw_query, null );
		int cnt = cursor.getCount();
		cursor.close();

		return cnt;
	}

	/**
	 * Counts the job's rows with any status among 190, 191 and 192.
	 */
	public int getRunnableTaskCountByJobId(long jobId) {
		String raw_query =
			"SELECT " + projection[4] + " FROM " + getTableName() + " WHERE ("
				+ projection[6] + "=" + jobId + ") AND ("
				+ projection[4] + " IN(190, 191, 192))"
			;

		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.rawQuery( raw_query, null );
		int cnt = cursor.getCount();
		cursor.close();

		return cnt;
	}

	/**
	 * insertOrThrow raises SQLException on failure, so the generated row id is written back into
	 * the object only when the insert succeeds.
	 */
	public void insert( DownloadInfo downloadInfo ) {
		ContentValues values = createContentValues( downloadInfo );

		SQLiteDatabase db = dbConnection.getWritableDatabase();
		long downloadId = db.insertOrThrow(getTableName(), null, values);
		downloadInfo.setDownloadId(downloadId);
	}

	/**
	 * Rewrites the row under the object's download id. Columns that createContentValues leaves out
	 * (negative sizes, lastmod or failedCount, a null contentUri, a non-positive interruptReason,
	 * or item columns when the item is null) keep their stored values.
	 */
	public void update( DownloadInfo downloadInfo ) {
		ContentValues values = createContentValues(downloadInfo);

		String selection = projection[0] + "=" + downloadInfo.getDownloadId();
		SQLiteDatabase db = dbConnection.getWritableDatabase();
		int updatedCount = db.update(getTableName(), values, selection, null);

		if ( updatedCount == 0 ) {
			throw new IllegalArgumentException("downloadId: " + downloadInfo.getDownloadId() + " is not found.");
		}
	}

	/**
	 * Sets status and lastmod on incomplete tasks under dirPath, except those with status 193; the
	 * path matches as in findByDirpathAndStatusWithoutContentItem. Returns the number of rows
	 * changed.
	 */
	public int updateIncompleteTaskStatusAndLastmodByDirpath( String dirPath, int status, long lastMod ) {
		String where = projection[4] + "<200" + " AND NOT " + projection[4] + "=193" + " AND (" + projection[5]
						+ " = ? OR " + projection[5] + " LIKE ?)";
		String[] whereArgs = { dirPath, dirPath + "/%" };
		ContentValues values = new ContentValues();
		values.put( projection[4], status );
		values.put( projection[9], lastMod );

		SQLiteDatabase db = dbConnection.getWritableDatabase();
		int updatedCount = db.update( getTableName(), values, where, whereArgs );

		Log.d(TAG, updatedCount + "records updated.");
		return updatedCount;
	}

	/**
	 * Same update as the dirpath variant, limited to one job.
	 */
	public int updateIncompleteTaskStatusAndLastmodByJobId( long jobId, int status, long lastMod ) {
		String where = projection[4] + "<200" + " AND NOT " + projection[4] + "=193" + " AND " + projection[6]
						+ "=" + jobId;
		ContentValues values = new ContentValues();
		values.put( projection[4], status );
		values.put( projection[9], lastMod );

		SQLiteDatabase db = dbConnection.getWritableDatabase();
		int updatedCount = db.update( getTableName(), values, where, null );

		Log.d( TAG, updatedCount + "records updated." );
		return updatedCount;
	}

	/**
	 * Sets failedCount on the job's incomplete rows other than status 193; the number of changed
	 * rows is not returned.
	 */
	public void updateIncompleteTaskFailedCountByJobId( long jobId, int failedCount ) {
		String where = projection[4] + "<200" + " AND NOT "
						+ projection[4] + "=193" + " AND " + projection[6]
						+ "=" + jobId;

		ContentValues values = new ContentValues();
		values.put(projection[10], failedCount);

		SQLiteDatabase db = dbConnection.getWritableDatabase();
		db.update(getTableName(), values, where, null);
	}

	/**
	 * Stores the flag as 1 or 0 on the job's incomplete rows other than status 193.
	 */
	public void updateIncoompleteTaskEnableSeekByJobId(long jobId, boolean seekable) {
		String where = projection[4] + "<200" + " AND NOT "
						+ projection[4] + "=193" + " AND " + projection[6]
						+ "=" + jobId;

		ContentValues values = new ContentValues();
		values.put( projection[27], (seekable) ? 1 : 0 );

		SQLiteDatabase db = dbConnection.getWritableDatabase();
		db.update( getTableName(), values, where, null );
	}

	/**
	 * Unlike the per-job updates, this one also changes rows with status 193, since it filters
	 * only on status below 200.
	 */
	public int updateAllIncompleteTaskStatusAndLastmod( int status, long lastMod ) {
		ContentValues values = new ContentValues();
		values.put( projection[4], status );
		values.put( projection[9], lastMod );

		String where = projection[4] + "<200";
		SQLiteDatabase db = dbConnection.getWritableDatabase();
		int updatedCount = db.update( getTableName(), values, where, null );

		Log.d( TAG, updatedCount + "records updated." );
		return updatedCount;
	}

	/**
	 * A negative argument leaves that size column unchanged. Throws IllegalArgumentException when
	 * the id is not found.
	 */
	public void updateSize( long downloadId, long downloadedSize, long totalSize ) {
		ContentValues values = new ContentValues();
		if ( 0 <= downloadedSize ) values.put(projection[8], downloadedSize);
		if ( 0 <= totalSize ) values.put(projection[7], totalSize);

		String selection = projection[0] + "=" + downloadId;
		SQLiteDatabase db = dbConnection.getWritableDatabase();
		int updatedCount = db.update(getTableName(), values, selection, null);

		if ( updatedCount == 0 ) {
			throw new IllegalArgumentException( "downloadId: " + downloadId + " is not found." );
		}
	}

	/**
	 * Moves every row with oldStatus to newStatus in all jobs, without reporting how many rows
	 * changed.
	 */
	public void updateStatus( int oldStatus, int newStatus ) {
		String where = projection[4] + "=" + oldStatus;
		ContentValues values = new ContentValues();
		values.put( projection[4], newStatus );

		SQLiteDatabase db = dbConnection.getWritableDatabase();
		db.update( getTableName(), values, where, null );
	}

	private List<DownloadInfo> convert( Cursor cursor ) {
		return convert( cursor, true );
	}

	/**
	 * withItem chooses the row builder, and it must match the projection the cursor was queried
	 * with, because each builder reads columns by name.
	 */
	private List<DownloadInfo> convert( Cursor cursor, boolean withItem ) {
		List<DownloadInfo> mpList = new ArrayList<DownloadInfo>();
		if ( cursor.moveToFirst() ) {
			do {
				DownloadInfo info = ( withItem ) ? createDto(cursor) : createDtoWithoutContentItem(cursor);
				mpList.add(info);

			} while ( cursor.moveToNext() );
		}

		return mpList;
	}

	private DownloadInfo convertFirstRow( Cursor cursor ) {
		return convertFirstRow(cursor, true);
	}

	/**
	 * Returns null for an empty cursor; only the first row is read.
	 */
	private DownloadInfo convertFirstRow( Cursor cursor, boolean withItem ) {
		if ( !cursor.moveToFirst() ) return null;

		return ( withItem ) ? createDto(cursor) : createDtoWithoutContentItem(cursor);
	}

	/**
	 * Collects "_id" from each row in cursor order.
	 */
	private List<Long> convertToIdList( Cursor cursor ) {
		List<Long> mpList = new ArrayList<Long>();
		if ( cursor.moveToFirst() ) {
			do {
				mpList.add( cursor.getLong( cursor.getColumnIndex(projection[0]) ) );
			} while ( cursor.moveToNext() );
		}

		return mpList;
	}

	/**
	 * Builds the column values for insert and update from one DownloadInfo.
	 */
	private ContentValues createContentValues( DownloadInfo downloadInfo ) {
		ContentValues values = new ContentValues();
		// rating stays 0 when the item has no rating value or the value cannot be parsed.
		int rating = 0;
		ContentItem item = downloadInfo.getContentItem();

		// Item-derived columns, including dirpath, are written only when an item is present.
		if ( item != null ) {
			values.put(projection[1], item.getUpnpClassTypes());
			// The item's toString form goes into "metadata" and is passed back to the item
			// constructors by createItem when the row is read.
			values.put(projection[3], item.toString());

			values.put(projection[2], item.getUdn());
			values.put(projection[5], downloadInfo.getDirPath());
			values.put(projection[13], item.getParentId());
			values.put(projection[14], item.getId());
			values.put(projection[15], hasAribObjectType(item) ? 1 : 0);
			values.put(projection[17], item.getTitle());

			try {
				String ratingString = item.getValue( "upnp:rating", 0 );
				// Integer.decode accepts decimal text such as "5", and also hex and octal forms;
				// any failure is logged and the rating stays 0.
				if ( ratingString != null ) rating = Integer.decode( ratingString );
			} catch (Exception e) {
				Log.d( TAG, "getting upnp:rating failed.", e );
			}
			// "rating" is not in either projection, so this class writes it but never reads it
			// back.
			values.put( "rating", rating );

			// 4: video item
			if ( item.getUpnpClassTypes() == 4 ) {
				// The cast depends on class type 4 being a ContentVideoItem, the same pairing
				// createItem uses when reading.
				ContentVideoItem videoItem = (ContentVideoItem) item;
				String type = videoItem.getAribObjectType();

				if ( type != null ) values.put( projection[28], type );
			}
		}

		if ( 0 <= downloadInfo.getDownloadedSize() ) {
			values.put( projection[8], downloadInfo.getDownloadedSize() );
		}

		if ( 0 <= downloadInfo.getFailedCount() ) {
			values.put( projection[10], downloadInfo.getFailedCount() );
		}

		// jobId and status are written every time; the size, count and lastmod columns only when
		// they are not negative.
		values.put( projection[6], downloadInfo.getJobId() );

		if ( 0 <= downloadInfo.getLastModified() ) {
			values.put( projection[9], downloadInfo.getLastModified() );
		}

		values.put( projection[4], downloadInfo.getDownloadStatus() );

		if ( 0 <= downloadInfo.getTotalSize() ) {
			values.put(projection[7], downloadInfo.getTotalSize());
		}

		if ( downloadInfo.getContentUri() != null ) {
			values.put( projection[11], downloadInfo.getContentUri().toString() );
		}

		values.put( projection[12], downloadInfo.getMimeType() );
		values.put( projection[16], downloadInfo.isVisibility() ? 1 : 0 );
		values.put( projection[18], downloadInfo.getFilepath() );
		values.put( projection[19], downloadInfo.getChapTimeCount() );
		values.put( projection[20], downloadInfo.getChapTime() );
		values.put( projection[21], downloadInfo.getChapInfo() );
		values.put( projection[22], downloadInfo.getTransferBufsize() );
		values.put( projection[23], downloadInfo.getTransferWaitTime() );
		// Stored by enum name so that createDto can restore it with StoreType.valueOf.
		values.put( projection[24], downloadInfo.getStoreType().name() );
		values.put( projection[25], downloadInfo.isResumeEnabled() ? 1 : 0 );
		// Only a positive reason is stored; createDto turns a NULL column into -1.
		if ( downloadInfo.getInterruptReason() > 0 ) {

			values.put( projection[26], downloadInfo.getInterruptReason() );
		}

		values.put( projection[27], downloadInfo.isSeekEnabled() ? 1 : 0 );

		return values;
	}

	/**
	 * Reads every column of the full projection; the cursor must come from a query that used
	 * projection.
	 */
	private DownloadInfo createDto( Cursor cursor ) {
		String contentUri = null;
		Uri uri = null;

		long downloadId = cursor.getLong(cursor.getColumnIndex(projection[0]));
		int contentClassTypes = cursor.getInt(cursor.getColumnIndex(projection[1]));
		String udn = cursor.getString(cursor.getColumnIndex(projection[2]));
		String xml = cursor.getString(cursor.getColumnIndex(projection[3]));
		int status = cursor.getInt(cursor.getColumnIndex(projection[4]));
		String dirPath = cursor.getString(cursor.getColumnIndex(projection[5]));
		long jobId = cursor.getLong(cursor.getColumnIndex(projection[6]));
		long totalSize = cursor.getLong(cursor.getColumnIndex(projection[7]));
		long downloadedSize = cursor.getLong(cursor.getColumnIndex(projection[8]));
		long lastMod = cursor.getLong(cursor.getColumnIndex(projection[9]));
		int failedCount = cursor.getInt(cursor.getColumnIndex(projection[10]));
		contentUri = cursor.getString(cursor.getColumnIndex(projection[11]));
		String filepath = cursor.getString(cursor.getColumnIndex(projection[18]));
		int visibility = cursor.getInt(cursor.getColumnIndex(projection[16]));
		String mimeType = cursor.getString(cursor.getColumnIndex(projection[12]));
		int chapTimeCount = cursor.getInt(cursor.getColumnIndex(projection[19]));
		String chapTime = cursor.getString(cursor.getColumnIndex(projection[20]));
		String chapInfo = cursor.getString(cursor.getColumnIndex(projection[21]));
		int transferBufsize = cursor.getInt(cursor.getColumnIndex(projection[22]));
		int transferWaitTime = cursor.getInt(cursor.getColumnIndex(projection[23]));
		// StoreType.valueOf throws IllegalArgumentException when the stored name is not an enum
		// constant.
		StoreType storeType = StoreType.valueOf(cursor.getString(cursor.getColumnIndex(projection[24])));
		boolean resumeEnabled = cursor.getInt(cursor.getColumnIndex(projection[25])) != 0;
		int interruptReason = -1;
		int idx;
		// A NULL interruptReason is kept as -1 rather than read as 0.
		if ( !cursor.isNull( idx = cursor.getColumnIndex(projection[26]) ) ) {
			interruptReason = cursor.getInt( idx );
		}

		boolean enableSeek = cursor.getInt( cursor.getColumnIndex( projection[27] ) ) != 0;

		// item is null for an unsupported class type; constructor failures come out as
		// RuntimeException.
		ContentItem item = createItem( contentClassTypes, udn, xml );
		if ( contentUri != null ) uri = Uri.parse( contentUri );

		DownloadInfo downloadInfo = new DownloadInfo(
			item, dirPath, jobId, downloadId, totalSize, downloadedSize,
			status, lastMod, failedCount, uri, filepath,
			(visibility == 0) ? false : true, mimeType,
			transferBufsize, transferWaitTime, storeType, resumeEnabled, interruptReason, enableSeek
		);

		downloadInfo.setChapTimeCount(chapTimeCount);
		downloadInfo.setChapTime(chapTime);
		downloadInfo.setChapInfo(chapInfo);

		return downloadInfo;
	}

	/**
	 * Same as createDto but reads proj_item_omitted by name and passes a null item; chapter fields
	 * are left as DownloadInfo sets them.
	 */
	private DownloadInfo createDtoWithoutContentItem( Cursor cursor ) {
		Uri uri = null;

		long downloadId = cursor.getLong( cursor.getColumnIndex( proj_item_omitted[0] ) );
		int status = cursor.getInt( cursor.getColumnIndex( proj_item_omitted[1] ) );
		String dirPath = cursor.getString(cursor.getColumnIndex(proj_item_omitted[2]));
		long jobId = cursor.getLong( cursor.getColumnIndex( proj_item_omitted[3] ) );
		long totalSize = cursor.getLong( cursor.getColumnIndex( proj_item_omitted[4] ) );
		long downloadedSize = cursor.getLong( cursor.getColumnIndex( proj_item_omitted[5] ) );
		long lastMod = cursor.getLong( cursor.getColumnIndex( proj_item_omitted[6] ) );
		int failedCount = cursor.getInt( cursor.getColumnIndex( proj_item_omitted[7] ) );
		String contentUri = cursor.getString(cursor.getColumnIndex(proj_item_omitted[8]));
		String filepath = cursor.getString( cursor.getColumnIndex( proj_item_omitted[11] ) );
		int visibility = cursor.getInt( cursor.getColumnIndex( proj_item_omitted[10] ) );
		String mimeType = cursor.getString( cursor.getColumnIndex( proj_item_omitted[9] ) );
		int transferBufsize = cursor.getInt( cursor.getColumnIndex( proj_item_omitted[12] ) );
		int transferWaitTime = cursor.getInt( cursor.getColumnIndex( proj_item_omitted[13] ) );
		StoreType storeType = StoreType .valueOf( cursor.getString( cursor.getColumnIndex( proj_item_omitted[14] ) ) );
		boolean resumeEnabled = cursor.getInt( cursor.getColumnIndex( proj_item_omitted[15] ) ) != 0;

		int interruptReason = -1;
		int idx;
		if ( !cursor.isNull( idx = cursor.getColumnIndex(proj_item_omitted[16]) ) ) {
			interruptReason = cursor.getInt( idx );
		}

		boolean enableSeek = cursor.getInt(cursor.getColumnIndex(proj_item_omitted[17])) != 0;

		if ( contentUri != null ) uri = Uri.parse( contentUri );

		DownloadInfo downloadInfo = new DownloadInfo(
			null, dirPath, jobId, downloadId,
			totalSize, downloadedSize,
			status, lastMod, failedCount, uri,
			filepath, (visibility == 0) ? false : true,
			mimeType, transferBufsize, transferWaitTime,
			storeType, resumeEnabled, interruptReason, enableSeek
		);

		return downloadInfo;
	}

	/**
	 * Maps class type 4 to video, 3 to audio and 5 to image, and returns null with a debug log for
	 * any other value. Constructor exceptions are wrapped in RuntimeException.
	 */
	private ContentItem createItem( int ctype, String udn, String xml ) {
		ContentItem item = null;
		try {
			switch ( ctype ) {

				// video item
				case 4:
					item = new ContentVideoItem( udn, xml );
					break;

				// audio item
				case 3:
					item = new ContentAudioItem( udn, xml );
					break;

				// image item
				case 5:
					item = new ContentImageItem( udn, xml );
					break;

				default:
					Log.d( TAG, "Unsupported ContentClassType: " + ctype );
					break;
			}

		} catch ( Exception e ) {
			throw new RuntimeException( "createItem failed", e );
		}

		return item;
	}

	/**
	 * Returns null when isAribADisable is true, meaning no storage filter; otherwise returns a
	 * clause that excludes external storage files.
	 */
	private String getFileSelection( boolean isAribADisable ) {
		String sel = null;
		if ( !isAribADisable ) {
			sel = getQueryOnTargetStorageDisable(mExStoragePath);
		}
		return sel;
	}

	private String getQueryOnTargetStorageDisable( String storagePath ) {
		// For a storagePath of "/ext" this gives "filepath NOT LIKE '/ext%'", which keeps only
		// rows whose file path does not start with that prefix.
		return projection[18] + " NOT LIKE '" + storagePath + "%'";
	}

	private String getTableName() {
		return "download_task";
	}

	/**
	 * Shared by the getTaskId methods: runs the selection over _id only and returns the ids in
	 * cursor order.
	 */
	private List<Long> getTaskIdBySelection( String selection ) {
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor cursor = db.query( getTableName(), proj_id, selection, null, null, null, null, null );

		List<Long> idList = convertToIdList(cursor);
		cursor.close();

		return idList;
	}

	/**
	 * True only for a video item (class type 4) that has a non-null ARIB object type; it is stored
	 * as 1 or 0 in "arib".
	 */
	private boolean hasAribObjectType( ContentItem item ) {
		boolean aribType = false;

		// 4: video item
		if (item.getUpnpClassTypes() == 4) {
			ContentVideoItem videoItem = (ContentVideoItem) item;
			aribType = videoItem.getAribObjectType() != null;
		}
		return aribType;
	}
}
