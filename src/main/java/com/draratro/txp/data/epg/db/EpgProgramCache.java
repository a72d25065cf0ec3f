package com.draratro.txp.data.epg.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.program.EpgProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache data related for EpgProgram
 */
public class EpgProgramCache {

	// メンバ変数
	private final Context mContext;
	private static final String TAG = "EpgProgramCache";

	static final Uri TABLE_URI = EpgContentProvider.EPG_PROGRAMS_CONTENT_URI;
	static final String COLUMN_PROGRAM_ID = "program_id";
	static final String COLUMN_OLD_PROGRAM_ID = "old_program_id";
	static final String COLUMN_CHANNEL_ID = "channel_id";
	static final String COLUMN_CHANNEL_SIGNAL = "channel_signal";
	static final String COLUMN_PROGRAM_TITILE = "program_title";
	static final String COLUMN_PROGRAM_SUBTITILE = "program_subtitle";
	static final String COLUMN_PROGRAM_LISTING = "program_listing";
	static final String COLUMN_PROGRAM_STARTTIME = "program_starttime";
	static final String COLUMN_PROGRAM_ENDTIME = "program_endtime";
	static final String COLUMN_PROGRAM_DURATION = "program_duration";
	static final String COLUMN_PROGRAM_CATEGORY_ID = "program_category_id";
	static final String COLUMN_PROGRAM_SUBCATEGORY_ID = "program_subcategory_id";
	static final String COLUMN_PROGRAM_POPULARITY = "program_popularity";
	static final String COLUMN_PROGRAM_IMAGE_URL = "program_image_url";
	static final String COLUMN_PROGRAM_RATINGS = "program_ratings";
	static final String COLUMN_CHANNEL_BROADCASTING_TYPE = "channel_broadcasting_type";

	/**
	 * Projection used by every query. createEpgProgram looks up each column by name, so any column
	 * it reads must stay in this array.
	 */
	static final String[] COLUMNS = new String[] { COLUMN_PROGRAM_ID, COLUMN_OLD_PROGRAM_ID, COLUMN_CHANNEL_ID,
			COLUMN_CHANNEL_SIGNAL, COLUMN_PROGRAM_TITILE, COLUMN_PROGRAM_SUBTITILE, COLUMN_PROGRAM_LISTING,
			COLUMN_PROGRAM_STARTTIME, COLUMN_PROGRAM_ENDTIME, COLUMN_PROGRAM_DURATION, COLUMN_PROGRAM_CATEGORY_ID,
			COLUMN_PROGRAM_SUBCATEGORY_ID, COLUMN_PROGRAM_POPULARITY, COLUMN_PROGRAM_IMAGE_URL, COLUMN_PROGRAM_RATINGS,
			COLUMN_CHANNEL_BROADCASTING_TYPE, };

	/**
	 * Constructor of EpgProgramCache.
	 * 
	 * @param context
	 *            The context.
	 */
	public EpgProgramCache(Context context) {
		mContext = context;
	}

	/**
	 * Read one epg program.
	 * 
	 * @param cursor
	 *            Cursor.
	 * @return epg program object.
	 */
	private EpgProgram createEpgProgram(Cursor cursor) {

		// Any row that fails with NumberFormatException or IllegalStateException comes back as
		// null. List queries drop such rows, and the single-row query returns null.
		try {

			String channelId = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_ID));
			EpgChannel epgChannel = new EpgChannel(channelId);

			String channelSignal = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL_SIGNAL));
			// customUpdate writes the literal "null" for an empty or missing signal, and it is
			// turned back into null here. Empty and null values therefore both read back as null.
			if ("null".compareTo(channelSignal) == 0) {
				epgChannel.setSignal(null);
			} else {
				epgChannel.setSignal(channelSignal);
			}

			String channelBroadcastingType = cursor
					.getString(cursor.getColumnIndex(COLUMN_CHANNEL_BROADCASTING_TYPE));
			// This is the same "null" sentinel round trip as the signal above.
			if ("null".compareTo(channelBroadcastingType) == 0) {
				epgChannel.setBroadcastingType(null);
			} else {
				epgChannel.setBroadcastingType(channelBroadcastingType);
			}

			String programId = cursor.getString(cursor.getColumnIndex(COLUMN_PROGRAM_ID));
			String oldProgramId = cursor.getString(cursor.getColumnIndex(COLUMN_OLD_PROGRAM_ID));
			String title = cursor.getString(cursor.getColumnIndex(COLUMN_PROGRAM_TITILE));
			String subTitle = cursor.getString(cursor.getColumnIndex(COLUMN_PROGRAM_SUBTITILE));
			String listing = cursor.getString(cursor.getColumnIndex(COLUMN_PROGRAM_LISTING));
			// The stored end time is not read back. The program is rebuilt only from its start
			// time and duration.
			long startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_PROGRAM_STARTTIME));
			long duration = cursor.getLong(cursor.getColumnIndex(COLUMN_PROGRAM_DURATION));
			int categoryId = cursor.getInt(cursor.getColumnIndex(COLUMN_PROGRAM_CATEGORY_ID));
			int subCategoryId = cursor.getInt(cursor.getColumnIndex(COLUMN_PROGRAM_SUBCATEGORY_ID));
			String popularity = cursor.getString(cursor.getColumnIndex(COLUMN_PROGRAM_POPULARITY));
			String imageUrl = cursor.getString(cursor.getColumnIndex(COLUMN_PROGRAM_IMAGE_URL));
			String ratings = cursor.getString(cursor.getColumnIndex(COLUMN_PROGRAM_RATINGS));

			EpgProgram epgProgram = new EpgProgram(programId, oldProgramId, epgChannel, title, subTitle, listing,
					startTime, duration, categoryId, subCategoryId, popularity, imageUrl);

			// Ratings are stored as the JSON string from getRatingsJson and parsed back here.
			epgProgram.setRatingsFromJsonString(ratings);

			return epgProgram;
		} catch (NumberFormatException | IllegalStateException e) {

			return null;
		}
	}

	/**
	 * Extract an epg program to cursor.
	 * 
	 * @param contentResolver
	 *            The content resolver.
	 * @param selection
	 *            The optional WHERE clause to apply when querying. Passing null
	 *            will return all rows.
	 * @param selectionArgs
	 *            You may include ?s in selection, which will be replaced by the
	 *            values from selectionArgs, in order that they appear in the
	 *            selection. The values will be bound as Strings.
	 * @param sortOrder
	 *            How to order the rows, formatted as an SQL ORDER BY clause
	 *            (excluding the ORDER BY itself). Passing null will use the
	 *            default sort order, which may be unordered.
	 * @return EpgProgram.
	 */
	private EpgProgram queryEpgProgram(ContentResolver contentResolver, String selection, String[] selectionArgs,
			String sortOrder) {

		// Only the first row is used. With a null sortOrder, which row comes first among several
		// matches is not fixed.
		Cursor cursor = contentResolver.query(TABLE_URI, COLUMNS, selection, selectionArgs, sortOrder);
		try {
			if (cursor.moveToNext()) {
				return createEpgProgram(cursor);
			}

			return null;
		} finally {
			// The cursor is closed even when row parsing throws.
			cursor.close();
		}
	}

	/**
	 * Extract a list of epg programs to cursor.
	 * 
	 * @param contentResolver
	 *            The content resolver.
	 * @param selection
	 *            The optional WHERE clause to apply when querying. Passing null
	 *            will return all rows.
	 * @param selectionArgs
	 *            You may include ?s in selection, which will be replaced by the
	 *            values from selectionArgs, in order that they appear in the
	 *            selection. The values will be bound as Strings.
	 * @param sortOrder
	 *            How to order the rows, formatted as an SQL ORDER BY clause
	 *            (excluding the ORDER BY itself). Passing null will use the
	 *            default sort order, which may be unordered.
	 * @return List&ltEpgProgram&gt.
	 */
	private List<EpgProgram> queryEpgProgramList(ContentResolver contentResolver, String selection,
			String[] selectionArgs, String sortOrder) {

		List<EpgProgram> programs = new ArrayList<EpgProgram>();
		Cursor cursor = contentResolver.query(TABLE_URI, COLUMNS, selection, selectionArgs, sortOrder);
		try {
			// The result is never null. Rows that fail to parse are skipped, so it can hold fewer
			// entries than the cursor has rows.
			while (cursor.moveToNext()) {
				EpgProgram epgProgram = createEpgProgram(cursor);
				if (epgProgram != null) {
					programs.add(epgProgram);
				}
			}
		} finally {
			cursor.close();
		}
		return programs;
	}

	/**
	 * Clear all data in cache.
	 */
	public void clear() {

		ContentResolver cr = mContext.getContentResolver();
		// A null selection deletes every cached program.
		cr.delete(TABLE_URI, null, null);
	}

	/**
	 * Rows are only inserted, never matched against existing ones. Removing stale rows first
	 * (clear or deleteData) is up to the caller. A null list does nothing.
	 */
	public synchronized void customUpdate(List<EpgProgram> programList) {

		if (programList == null) {
			return;
		}

		programList.size();

		List<ContentValues> values = new ArrayList<ContentValues>();

		for (EpgProgram program : programList) {

			ContentValues value = new ContentValues();
			// The airing id goes into program_id and getProgramId into old_program_id.
			// getEpgProgram therefore looks programs up by airing id.
			value.put(EpgProgramCache.COLUMN_PROGRAM_ID, program.getAiringId());
			value.put(EpgProgramCache.COLUMN_OLD_PROGRAM_ID, program.getProgramId());
			value.put(EpgProgramCache.COLUMN_CHANNEL_ID, program.getChannel().getChannelId());
			// Empty values are stored as the string "null" so that createEpgProgram can tell them
			// apart on read.
			if (TextUtils.isEmpty(program.getChannel().getSignal())) {
				value.put(EpgProgramCache.COLUMN_CHANNEL_SIGNAL, "null");
			} else {
				value.put(EpgProgramCache.COLUMN_CHANNEL_SIGNAL, program.getChannel().getSignal());
			}
			String channelBroadcastingType = program.getChannel().getBroadcastingType();
			if (TextUtils.isEmpty(channelBroadcastingType)) {
				value.put(EpgProgramCache.COLUMN_CHANNEL_BROADCASTING_TYPE, "null");
			} else {
				value.put(EpgProgramCache.COLUMN_CHANNEL_BROADCASTING_TYPE, channelBroadcastingType);
			}
			value.put(EpgProgramCache.COLUMN_PROGRAM_TITILE, program.getTitle());
			value.put(EpgProgramCache.COLUMN_PROGRAM_SUBTITILE, program.getSubTitle());
			value.put(EpgProgramCache.COLUMN_PROGRAM_LISTING, program.getListing());
			value.put(EpgProgramCache.COLUMN_PROGRAM_STARTTIME, program.getStartTime());
			// The end time is in milliseconds and the duration in seconds. For example, start
			// 1000000 with duration 1800 gives end 1000000 + 1800000 = 2800000. The long cast
			// keeps the multiplication in long arithmetic.
			value.put(EpgProgramCache.COLUMN_PROGRAM_ENDTIME, program.getStartTime()
					+ program.getDuration() * (long) 1000);
			value.put(EpgProgramCache.COLUMN_PROGRAM_DURATION, program.getDuration());
			value.put(EpgProgramCache.COLUMN_PROGRAM_CATEGORY_ID, program.getCategoryId());
			value.put(EpgProgramCache.COLUMN_PROGRAM_SUBCATEGORY_ID, program.getSubCategoryId());
			value.put(EpgProgramCache.COLUMN_PROGRAM_POPULARITY, program.getPopularity());
			value.put(EpgProgramCache.COLUMN_PROGRAM_IMAGE_URL, program.getImageUrl());
			value.put(EpgProgramCache.COLUMN_PROGRAM_RATINGS, program.getRatingsJson());

			values.add(value);
		}

		// All rows go to the provider in a single bulkInsert. An empty list sends an empty array.
		mContext.getContentResolver().bulkInsert(EpgProgramCache.TABLE_URI, values.toArray(new ContentValues[0]));
	}

	/**
	 * 特定チャンネルの現在時刻以降に終了する番組を開始時刻順に取得する
	 * 
	 * @param channelId
	 * @param currentTime
	 * @return
	 */
	public synchronized List<EpgProgram> getCurrentEpgProgramListByChannel(String channelId, long currentTime) {

		// A null channel gives null, not an empty list.
		if (channelId == null) {
			return null;
		}

		String currentTimeString = String.valueOf(currentTime);
		if (currentTimeString == null) {
			return null;
		}

		ContentResolver cr = mContext.getContentResolver();
		// An end time after currentTime matches both the program on air now and later ones. They
		// are ordered by start time.
		String selection = COLUMN_CHANNEL_ID + " = ?" + " AND " + COLUMN_PROGRAM_ENDTIME + " > ?";
		String[] selAry = new String[] { channelId, currentTimeString };
		return queryEpgProgramList(cr, selection, selAry, COLUMN_PROGRAM_STARTTIME);
	}

	/**
	 * 現在放送中のEpgProgramを取得する。
	 * 
	 * @param channelId
	 *            チャンネルID
	 * @param currentTime
	 *            現在時刻
	 * @return 放送中のEpgProgram
	 */
	public synchronized EpgProgram getEpgCurrentProgram(String channelId, long currentTime) {

		String currentTimeString = String.valueOf(currentTime);
		if (channelId == null || currentTimeString == null) {
			return null;
		}

		ContentResolver cr = mContext.getContentResolver();
		// Both bounds are strict. A program starting exactly at currentTime, or ending exactly
		// then, is not treated as current.
		String selection = COLUMN_CHANNEL_ID + " == ?" + " AND " + COLUMN_PROGRAM_ENDTIME + " > ?" + " AND "
				+ COLUMN_PROGRAM_STARTTIME + " < ?";
		String[] selAry = new String[] { channelId, currentTimeString, currentTimeString };

		return queryEpgProgram(cr, selection, selAry, null);
	}

	/**
	 * EpgProgramを取得する。
	 * 
	 * @param programId
	 *            番組ID
	 * @return 番組
	 */
	public synchronized EpgProgram getEpgProgram(String programId) {
		ContentResolver cr = mContext.getContentResolver();
		// program_id holds the airing id written by customUpdate.
		String selection = COLUMN_PROGRAM_ID + " == ?";
		String[] selAry = new String[] { programId };
		List<EpgProgram> programs = queryEpgProgramList(cr, selection, selAry, null);

		// queryEpgProgramList never returns null, so only the empty check matters here. With
		// several matches, the first returned row wins.
		if (programs != null && !programs.isEmpty()) {
			return programs.get(0);
		} else {
			return null;
		}
	}

	/**
	 * EpgProgramListByChannelを取得する。
	 * 
	 * @param channelId
	 * @return List<EpgProgram>
	 */
	public synchronized List<EpgProgram> getEpgProgramListByChannel(String channelId) {

		if (channelId == null) {
			return null;
		}

		ContentResolver cr = mContext.getContentResolver();
		String selection = COLUMN_CHANNEL_ID + " = ?";
		String[] selAry = new String[] { channelId };
		List<EpgProgram> programs = queryEpgProgramList(cr, selection, selAry, null);

		return programs;
	}

	/**
	 * epg program list.
	 * 
	 * @return List<EpgProgram>.
	 */
	public synchronized List<EpgProgram> getEpgProgramList() {
		return queryEpgProgramList(mContext.getContentResolver(), null, null, null);
	}

	/**
	 * Get specified epg program list between the start time and the end time.
	 * 
	 * @param startTime
	 *            The start of the time range target to acquire.
	 * @param endTime
	 *            The end of the time range target to acquire.
	 * @return List<EpgProgram>.
	 */
	public synchronized List<EpgProgram> getEpgProgramList(long startTime, long endTime) {

		String strStartTime = String.valueOf(startTime);
		String strEndTime = String.valueOf(endTime);

		if (strStartTime == null || strEndTime == null) {
			return null;
		}

		// 開始時刻がアイルした直後の番組が含まれるようするためにendTimeを指定するCOLUMNはstartTime
		String selection = COLUMN_PROGRAM_ENDTIME + " > ?" + " AND " + COLUMN_PROGRAM_STARTTIME + " < ?";
		String[] selAry = new String[] { strStartTime, strEndTime };
		return queryEpgProgramList(mContext.getContentResolver(), selection, selAry, null);
	}

	/**
	 * 時間指定した上でProgramを取得する。<br>
	 * channelSignalの配列がstationIdの配列と同じ長さならchannelSignalで、そうでなければchannelIdで絞り込む<br>
	 * 
	 * @param startTime
	 *            the start time range to acquire.
	 * @param endTime
	 *            the end time range to acquire.
	 * @return List<EpgProgram> the specified epg program list
	 */
	public synchronized List<EpgProgram> getEpgProgramList(long startTime, long endTime, String[] stationIdArray,
			String[] channelSignalArray) {

		// The signal filter is used only when the signal array matches stationIdArray in length.
		// stationIdArray must be non-null because its length is read.
		if (channelSignalArray != null && channelSignalArray.length == stationIdArray.length) {

			return getEpgProgramList(startTime, endTime, COLUMN_CHANNEL_SIGNAL, channelSignalArray);
		} else {

			// channelSignalを取得できない場合はchannelId指定で絞り込む
			return getEpgProgramList(startTime, endTime, COLUMN_CHANNEL_ID, stationIdArray);
		}
	}

	/**
	 * 指定したカラムの値で絞り込んだ時間指定のprogramを取得する。
	 * 
	 * @param startTime
	 *            the start time range to acquire.
	 * @param endTime
	 *            the end time range to acquire.
	 * @param column
	 *            the column name to filter by
	 * @param sortKeyArray
	 *            the array of values of the column;
	 * @return List<EpgProgram> the specified epg program list
	 */
	private List<EpgProgram> getEpgProgramList(long startTime, long endTime, String column, String[] sortKeyArray) {

		String strStartTime = String.valueOf(startTime);
		String strEndTime = String.valueOf(endTime);

		if (strStartTime == null || strEndTime == null) {
			return null;
		}

		ContentResolver cr = mContext.getContentResolver();

		StringBuffer sb = new StringBuffer();
		// Only the two times are bound as ? arguments. The key values are written into the SQL
		// text as quoted literals.
		sb.append(COLUMN_PROGRAM_ENDTIME + " > ?" + " AND " + COLUMN_PROGRAM_STARTTIME + " < ?");
		sb.append(" AND ");
		sb.append(" ( ");

		String splitter = "";
		for (int i = 0; i < sortKeyArray.length; i++) {

			// クエリ文字列になるので""と''に変化する恐れのある文字列は行がつぶれる可能性があるのできちんとアイスケープをかける
			if (sortKeyArray[i] == null) {
				continue;
			}
			sb.append(splitter);
			// sqlEscapeString quotes the value and doubles embedded single quotes, so a value
			// containing ' cannot break the clause.
			sb.append(column + " = " + DatabaseUtils.sqlEscapeString(sortKeyArray[i]));
			splitter = " OR ";
		}

		if (splitter.isEmpty()) {
			return new ArrayList<EpgProgram>();
		}

		sb.append(" ) ");

		// 開始時刻がアイルした直後の番組が含まれるようするためにendTimeを指定するCOLUMNはstartTime
		String selection = sb.toString();

		String[] selAry = new String[] { strStartTime, strEndTime };
		return queryEpgProgramList(cr, selection, selAry, null);
	}

	/**
	 * 時間指定した上でProgramを削除する。<br>
	 * channelSignalの配列がstationIdの配列と同じ長さならchannelSignalで、そうでなければchannelIdで絞り込む<br>
	 * 
	 * @param startTime
	 *            the start time range to delete.
	 * @param endTime
	 *            the end time range to delete.
	 */
	public void deleteData(long startTime, long endTime, String[] stationIdArray, String[] channelSignalArray) {

		// This uses the same choice between signal and channel id as the matching
		// getEpgProgramList overload.
		if (channelSignalArray != null && channelSignalArray.length == stationIdArray.length) {

			deleteData(startTime, endTime, COLUMN_CHANNEL_SIGNAL, channelSignalArray);
			return;
		}

		deleteData(startTime, endTime, COLUMN_CHANNEL_ID, stationIdArray);
	}

	/**
	 * 指定したカラムの値で絞り込んだ時間指定のprogramを削除する。null の値は無視する。
	 * 
	 * @param startTime
	 *            the start time range to delete.
	 * @param endTime
	 *            the end time range to delete.
	 * @param column
	 *            the column name to filter by
	 * @param keyArray
	 *            the array of values of the column
	 */
	private void deleteData(long startTime, long endTime, String column, String[] keyArray) {

		String strStartTime = String.valueOf(startTime);
		String strEndTime = String.valueOf(endTime);

		if (strStartTime == null || strEndTime == null) {
			return;
		}

		ContentResolver cr = mContext.getContentResolver();

		StringBuffer sb = new StringBuffer();
		// This is the same overlap test as the queries, so it deletes every program touching the
		// window, not only those inside it.
		sb.append(COLUMN_PROGRAM_ENDTIME + " > ?" + " AND " + COLUMN_PROGRAM_STARTTIME + " < ?");
		sb.append(" AND ");
		sb.append(" ( ");

		String splitter = "";
		for (int i = 0; i < keyArray.length; i++) {

			// Null keys are skipped, and the OR separator is only added after a key has actually
			// been written.
			if (keyArray[i] != null) {
				sb.append(splitter);
				sb.append(column);
				sb.append(" = ");
				sb.append(DatabaseUtils.sqlEscapeString(keyArray[i]));
				splitter = " OR ";
			}
		}

		if (splitter.isEmpty()) {
			return;
		}

		String selection = sb.append(" ) ").toString();

		String[] selAry = new String[] { strStartTime, strEndTime };
		cr.delete(TABLE_URI, selection, selAry);
	}

}
