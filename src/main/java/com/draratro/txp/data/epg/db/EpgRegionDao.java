/*
 * Gives access to a region table held behind a content provider, reached through the stored
 * context's content resolver. clear removes every row, and hasRegion reports whether any row is
 * present, so callers can call hasRegion after clear to see whether region data must be fetched
 * again.
 */
package com.draratro.txp.data.epg.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Cache data related for EPG region
 */
public class EpgRegionDao {
	
	private final Context mContext;
	private static final String TAG = "EpgRegionDao";

	static final Uri TABLE_URI = EpgContentProvider.EPG_REGION_CONTENT_URI;
	static final String COLUMN_REGION_COUNTRY_CODE = "region_country_code";
	static final String COLUMN_REGION_REQ_ZIPCODE = "region_req_zipcode";
	static final String COLUMN_REGION_ZIPCODE_TYPE = "region_zipcode_type";
	static final String COLUMN_REGION_REQ_REGION = "region_req_region";
	static final String COLUMN_REGION_REQ_PROVIDER = "region_req_provider";
	static final String COLUMN_REGION_IS_CHANNEL_SYNC_SUPPORTED = "region_is_channel_sync_supported";
	static final String COLUMN_REGION_LANGUAGE = "region_language";

	/**
	 * Projection passed to the query in hasRegion; the cursor's values are never read there, only
	 * whether a row exists.
	 */
	private static final String[] COLUMNS = new String[] { 
		COLUMN_REGION_COUNTRY_CODE,
		COLUMN_REGION_REQ_ZIPCODE,
		COLUMN_REGION_ZIPCODE_TYPE,
		COLUMN_REGION_REQ_REGION,
		COLUMN_REGION_REQ_PROVIDER,
		COLUMN_REGION_IS_CHANNEL_SYNC_SUPPORTED,
		COLUMN_REGION_LANGUAGE, };
	
	public EpgRegionDao(Context context) {

		mContext = context;
	}

	/**
	 * Clear all data.
	 */
	public void clear() {
		ContentResolver contentResolver = mContext.getContentResolver();
		// A null selection with null arguments matches every row, so the whole region table is
		// emptied.
		contentResolver.delete(TABLE_URI, null, null);
	}

	public synchronized boolean hasRegion() {
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(TABLE_URI, COLUMNS, null, null, null);
		try {
			// True only when the query yields at least one row; the finally block still closes the
			// cursor after the result is computed.
			return cursor.moveToNext();
		} finally {
			cursor.close();
		}
	}

}
