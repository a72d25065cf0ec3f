/*
 * Creates and versions the local SQLite file behind the content provider. On first open, onCreate
 * builds temp_trends, trends and reminder. When the stored schema version is lower than
 * DATABASE_VERSION, onUpgrade drops eight cached tables, removes the download-time preference keys
 * and calls onCreate again. Tables that onUpgrade does not drop, such as reminder, keep their rows
 * across upgrades, because every CREATE uses if not exists. Tables lists the names that the
 * provider maps URIs to.
 */
package com.draratro.sel.espresso.tvsprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.draratro.sel.espresso.common.AppConfig;

import java.util.Map;

public class EspressoDatabase extends SQLiteOpenHelper {
	@SuppressWarnings("unused")
	private static final String LOGTAG = EspressoDatabase.class.getSimpleName();
	
	 /**
	  * File name passed to SQLiteOpenHelper; the file lives in the app's private database
	  * directory and is opened only on the first getReadableDatabase or getWritableDatabase call.
	  */
	 private static final String DATABASE_NAME = "espresso.db";
	
	// carries the database schema version. Increment every time you modify the database schema
	private static final int DATABASE_VERSION = 62;

	
	/**
	 * Table names shared with EspressoProvider, which uses each one as a URI path; only
	 * temp_trends, trends and reminder are created in onCreate.
	 */
	public interface Tables{
		String TEMP_TRENDS			= "temp_trends";
		String TRENDS 				= "trends";
		String SNS_POPULARITY		= "sns_popularity";
		String TV_USER_INTERESTS    = "tv_user_interests";
		String TV_CHANNELS			= "tv_channels";
		String IR_DEVICES			= "ir_devices";
		String FRIENDS_INTERESTS 	= "friends_interests";
		String USAGE_LOG 			= "usage_log";
		String GENRE = "genre";
		String RERUN = "rerun";
                String REMINDER = "reminder";
	}
	
	
	public EspressoDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Staging table for trend assets. UNIQUE(_id) ON CONFLICT REPLACE makes an insert that
		// supplies an existing _id replace that row instead of failing. The JSON payloads are
		// stored as Blob here but as Text in trends.
		db.execSQL("CREATE TABLE " + " if not exists " + Tables.TEMP_TRENDS + " (" 
				+ BaseColumns._ID 
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"

				//Trends Asset Item: 1-17
				+ "trends_asset_id" 				+ " Text,"					// [1]
				+ "trends_asset_title" 				+ " Text,"					// [2]
				+ "trends_content_handler" 			+ " Text,"					// [3]
				+ "trends_asset_ranking"			+ " Text,"					// [4]
				+ "trends_preferred_img_uri"		+ " Text,"					// [5]
				+ "trends_asset_uri"				+ " Text,"					// [6]
				+ "trends_alt_img_uri" 				+ " Text,"					// [7]
				+ "trends_starttime"	 			+ " Integer,"				// [8]
				+ "trends_endtime"					+ " Integer,"				// [9]
				+ "trends_duration" 				+ " Text,"					// [10]
				+ "trends_asset_categoryL1" 		+ " Text,"					// [11]
				+ "trends_asset_categoryL2" 		+ " Text,"					// [12]
				+ "trends_sns_detail_json"			+ " Blob,"					// [13]
				+ "trends_vod_detail_json"			+ " Blob,"					// [14]
				+ "trends_vod_links_json"			+ " Blob,"					// [15]
				+ "trends_season_contributors"		+ " Blob,"					// [16]
				+ "trends_season_items_json"		+ " Blob,"					// [17]

				//VOD items
				+ "trends_asset_provider"			+ " Text,"				// [18]
				+ "trends_description"				+ " Text,"				// [19]
				+ "trends_release_date"				+ " Text,"				// [20]
				+ "trends_group"					+ " Text,"				// [21]

				//TVS items - replay items
				+ "trends_channel_unique_id"			+ " Text,"				// [22]
				+ "trends_channel_name"				+ " Text,"				// [23]

				//higher level items
				+ "trends_work"						+ " Text,"				// [24]
				+ "trends_genre_id"					+ " Text,"				// [25]
                +"trends_genre_name"         + " Text,"

				+ "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)");
		
		
		
		// Same asset columns as temp_trends minus the two category columns, so the bracketed
		// positions after [10] differ between the two tables; the unnumbered trends_genre_name is
		// the last data column in both.
		db.execSQL("CREATE TABLE if not exists " + Tables.TRENDS + " (" 

				+ BaseColumns._ID 
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"

				//Trends Asset Item: 1-15
				+ "trends_asset_id" 				+ " Text,"					// [1]
				+ "trends_asset_title" 				+ " Text,"					// [2]
				+ "trends_content_handler" 			+ " Text,"					// [3]
				+ "trends_asset_ranking"			+ " Text,"					// [4]
				+ "trends_preferred_img_uri"		+ " Text,"					// [5]
				+ "trends_asset_uri"				+ " Text,"					// [6]
				+ "trends_alt_img_uri" 				+ " Text,"					// [7]
				+ "trends_starttime"	 			+ " Integer,"				// [8]
				+ "trends_endtime"					+ " Integer,"				// [9]
				+ "trends_duration" 				+ " Text,"					// [10]
				+ "trends_sns_detail_json"			+ " Text,"					// [11]
				+ "trends_vod_detail_json"			+ " Text,"					// [12]
				+ "trends_vod_links_json"			+ " Text,"					// [13]
				+ "trends_season_contributors"		+ " Text,"					// [14]
				+ "trends_season_items_json"		+ " Text,"					// [15]		

				//VOD items
				+ "trends_asset_provider"			+ " Text,"					// [16]
				+ "trends_description"				+ " Text,"					// [17]
				+ "trends_release_date"				+ " Text,"					// [18]
				+ "trends_group"					+ " Text,"					// [19]
                                
				//TVS items - replay items
				+ "trends_channel_unique_id"			+ " Text,"					// [20]
				+ "trends_channel_name"				+ " Text,"					// [21]
                                
				//higher level items
				+ "trends_work"						+ " Text,"					// [22]
				+ "trends_genre_id"					+ " Text,"					// [23]
				+"trends_genre_name"         + " Text,"    
				+ "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)");

		
		// Five NOT NULL columns: an insert that omits any of them fails, which makes
		// EspressoProvider.insert throw and bulkInsert roll back its whole batch.
		db.execSQL("CREATE TABLE  if not exists " + Tables.REMINDER + " (" 

				+ BaseColumns._ID 
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"

				+ "reminder_season_id" 				+ " Text Not Null,"			// [1]
				
				+ "first_airing_get_time"       + " Integer Not Null," 		            	// [2]
				+ "notification_flag_first" 	+ " Integer Not Null,"		// [3]
				+ "notification_flag_previous_day"	+ " Integer Not Null,"	// [4]
				+ "notification_id"         + " Integer Not Null,"		// [5]
				+ "new_season_info_clear_flag"   + " Text,"			// [6]

				+ "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)");

                }
	
	/**
	 * Ignores oldVersion and newVersion, so every upgrade drops the same tables whatever the
	 * version step; ir_devices, usage_log and reminder are not dropped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE if exists " + Tables.FRIENDS_INTERESTS);
		db.execSQL("DROP TABLE if exists " + Tables.TEMP_TRENDS);
		db.execSQL("DROP TABLE if exists " + Tables.TRENDS);
		db.execSQL("DROP TABLE if exists " + Tables.SNS_POPULARITY);
		db.execSQL("DROP TABLE if exists " + Tables.GENRE);
		db.execSQL("DROP TABLE if exists " + Tables.RERUN);
		db.execSQL("DROP TABLE if exists " + Tables.TV_USER_INTERESTS);
		db.execSQL("DROP TABLE if exists " + Tables.TV_CHANNELS);
		
		// Runs before onCreate; removing the keys ending in _last_downloaded resets those
		// preferences together with the dropped tables.
		clearLastDownloaded();
		
		// Recreates only temp_trends, trends and reminder; the other tables dropped above are not
		// created again here.
		onCreate(db);
	}
	
	/**
	 * Does nothing while AppConfig.sSharedPreferences is still null. Keys are matched by suffix:
	 * trends_last_downloaded is removed, but last_downloaded_trends is kept. Each removal calls
	 * apply, which updates memory at once and writes to disk in the background.
	 */
	private void clearLastDownloaded(){
		SharedPreferences sharedPrefs = AppConfig.sSharedPreferences;
		
		if(sharedPrefs != null){
			SharedPreferences.Editor editor = sharedPrefs.edit();
			Map<String, ?> tempMap = sharedPrefs.getAll();
			for(String key : tempMap.keySet()){
				if(key.endsWith("_last_downloaded"))
					editor.remove(key).apply();
			}
		}
	}
}
