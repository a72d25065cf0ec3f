/*
 * Exposes EspressoDatabase tables through a content provider whose URI paths are the table names
 * under one authority. query, update, delete and bulkInsert resolve the path with getTableToAffect
 * and treat its "Empty" sentinel as an unknown URI. insert and getType switch on the matcher code
 * themselves and throw for unknown paths. Insert, update, delete and a committed bulkInsert notify
 * observers, and query registers its cursor for those notifications. The helper lives in a static
 * field set by onCreate, and applyBatch runs a list of operations through these methods inside one
 * transaction.
 */
package com.draratro.sel.espresso.tvsprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.draratro.sel.espresso.external.SelectionBuilder;

import java.util.ArrayList;
import java.util.Objects;

public class EspressoProvider extends ContentProvider {

	private static final String TAG = EspressoProvider.class.getSimpleName();

	/**
	 * Static, so getCurrentDatabase can hand it out without a provider reference; it is null until
	 * onCreate runs, and each onCreate replaces it.
	 */
	private static EspressoDatabase mOpenHelper;

	/**
	 * Initialized before the codes below are declared, which works only because they are
	 * compile-time constants; a code given a non-constant initializer would still read 0 inside
	 * buildUriMatcher.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();
	private static final int TEMP_TRENDS = 800;
	private static final int TRENDS = 500;
	private static final int SNS_POPULARITY = 600;
	private static final int TV_USER_INTERESTS = 400;
	private static final int TEMP_TRENDS_LEFT_OUTER_JOIN_TRENDS = 1000;
	private static final int IR_DEVICES = 700;
	private static final int USAGE_LOG = 1100;
	private static final int FRIENDS_INTERESTS = 900;
	private static final int GENRE = 1200;
	private static final int RERUN = 1300;
        private static final int REMINDER = 1400;
        
	/**
	 * Paths must match exactly: "trends" yields 500, while "trends/5" or an unregistered path
	 * yields NO_MATCH (-1). Only temptrends_in_trends_table is a path that is not a table name.
	 */
	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = "com.draratro.sel.tvsideview.tvsprovider";

		matcher.addURI(authority, EspressoDatabase.Tables.TEMP_TRENDS, TEMP_TRENDS);
		matcher.addURI(authority, EspressoDatabase.Tables.TRENDS, TRENDS);
		matcher.addURI(authority, EspressoDatabase.Tables.SNS_POPULARITY, SNS_POPULARITY);
		matcher.addURI(authority, EspressoDatabase.Tables.TV_USER_INTERESTS, TV_USER_INTERESTS);
		matcher.addURI(authority, "temptrends_in_trends_table", TEMP_TRENDS_LEFT_OUTER_JOIN_TRENDS);
		matcher.addURI(authority, EspressoDatabase.Tables.IR_DEVICES, IR_DEVICES);
		matcher.addURI(authority, EspressoDatabase.Tables.USAGE_LOG, USAGE_LOG);
		matcher.addURI(authority, EspressoDatabase.Tables.FRIENDS_INTERESTS, FRIENDS_INTERESTS);
		matcher.addURI(authority, EspressoDatabase.Tables.GENRE, GENRE);
		matcher.addURI(authority, EspressoDatabase.Tables.RERUN, RERUN);
		matcher.addURI(authority, EspressoDatabase.Tables.REMINDER, REMINDER);
		return matcher;
	}

	/**
	 * Returns null if no EspressoProvider has been created in this process yet.
	 */
	public static EspressoDatabase getCurrentDatabase() {
		return mOpenHelper;
	}

	/**
	 * Maps a URI to its table name, or to the string "Empty" when the matcher code has no case
	 * here; callers test with contains("Empty"), which no name in Tables matches.
	 */
	private String getTableToAffect(Uri uri) {
		String tempTable = "Empty";
		switch (sUriMatcher.match(uri)) {
			case TEMP_TRENDS:
				tempTable = EspressoDatabase.Tables.TEMP_TRENDS;
				break;
			case TRENDS:
				tempTable = EspressoDatabase.Tables.TRENDS;
				break;
			case SNS_POPULARITY:
				tempTable = EspressoDatabase.Tables.SNS_POPULARITY;
				break;
			case TV_USER_INTERESTS:
				tempTable = EspressoDatabase.Tables.TV_USER_INTERESTS;
				break;
			case IR_DEVICES:
				tempTable = EspressoDatabase.Tables.IR_DEVICES;
				break;
			case USAGE_LOG:
				tempTable = EspressoDatabase.Tables.USAGE_LOG;
				break;
			case FRIENDS_INTERESTS:
				tempTable = EspressoDatabase.Tables.FRIENDS_INTERESTS;
				break;
			case GENRE:
				tempTable = EspressoDatabase.Tables.GENRE;
				break;
			case RERUN:
				tempTable = EspressoDatabase.Tables.RERUN;
				break;
			case REMINDER:
				tempTable = EspressoDatabase.Tables.REMINDER;
				break;
			default:
				Objects.toString(uri);
		}
		return tempTable;
	}

	/**
	 * Runs every operation in one transaction on the shared database. Each apply calls back into
	 * insert, update or delete, which fetch the same helper's database and so join this
	 * transaction. results is passed in so later operations can use back-references to earlier
	 * results. If any operation throws, setTransactionSuccessful is skipped and endTransaction
	 * rolls back all of them.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int nOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[nOperations];
			for (int i = 0; i < nOperations; i++) {
				results[i] = operations.get(i).apply(this, results, i);
			}
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// An empty array returns 0 before the database is opened and sends no notification.
		if(values.length == 0)
                    return 0;

                String tempTable = getTableToAffect(uri);

                if (tempTable.contains("Empty"))
                    return 0;

                final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                db.beginTransaction();

                int count = 0;
                try {
                    for (ContentValues value : values) {
                        // insert returns -1 instead of throwing when a row violates a constraint.
                        long rowId = db.insert(tempTable, null, value);
                        // For any table except temp_trends and tv_user_interests, one failed row
                        // ends the call. Returning here skips setTransactionSuccessful, so the
                        // finally block rolls back the rows already inserted and no notification
                        // is sent. For example, with three values whose second fails, temp_trends
                        // keeps two rows and returns 2, while trends keeps none and returns 0.
                        if (rowId < 0
                                && !tempTable.contains(EspressoDatabase.Tables.TEMP_TRENDS)
                                && !tempTable.contains(EspressoDatabase.Tables.TV_USER_INTERESTS))
                            return 0;
                        if (rowId < 0)
                            continue;
                        count++;
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Sent after the commit, even when count is 0 because every row for an exempt
                // table failed.
                getContext().getContentResolver().notifyChange(uri, null);

                return count;
            }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Objects.toString(uri);

		// Unknown paths return 0 without touching the database; the selection and its arguments go
		// to SelectionBuilder for the named table.
		final String tempTable = getTableToAffect(uri);
		if (tempTable.contains("Empty")) {
			return 0;
		}

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final SelectionBuilder builder = new SelectionBuilder();
		final int retVal = builder.table(tempTable).where(selection, selectionArgs).delete(db);

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return retVal;
	}

	@Override
	public String getType(Uri uri) {
		// Every known path reports a directory type, and the join path shares the trends type.
		// Unlike the data methods, an unknown URI throws here instead of returning 0 or null.
		switch (sUriMatcher.match(uri)) {
			case TEMP_TRENDS:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.temp_trends";
			case TRENDS:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.trends";
			case TEMP_TRENDS_LEFT_OUTER_JOIN_TRENDS:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.trends";
			case SNS_POPULARITY:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.sns_popularity";
			case TV_USER_INTERESTS:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.tv_user_interests";
			case IR_DEVICES:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.ir_devices";
			case USAGE_LOG:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.usage_log";
			case FRIENDS_INTERESTS:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.friends_interests";
			case GENRE:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.genre";
			case RERUN:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.rerun";
			case REMINDER:
				return "vnd.android.cursor.dir/vnd.com.sony.sel.espresso.tvsprovider.reminder";
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Objects.toString(uri);

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		// Switches on the matcher code directly instead of using getTableToAffect, so paths with
		// no case here, ir_devices among them, throw. insertOrThrow turns a constraint failure
		// into an SQLException for the caller.
		switch (match) {
			case TEMP_TRENDS:{
				db.insertOrThrow(EspressoDatabase.Tables.TEMP_TRENDS, null, values);
				// Notifies the contract's CONTENT_URI for the table rather than the incoming uri.
				// The returned URI is built from the trends_asset_id value, not the new row id,
				// and each case uses its own key column the same way.
				getContext().getContentResolver().notifyChange(EspressoProviderContract.TempTrends.CONTENT_URI.buildUpon().build(), null);
				return EspressoProviderContract.TempTrends.buildStartItemUri(values.getAsString("trends_asset_id"));
			}
			case TRENDS:{
				db.insertOrThrow(EspressoDatabase.Tables.TRENDS, null, values);
				getContext().getContentResolver().notifyChange(EspressoProviderContract.Trends.CONTENT_URI.buildUpon().build(), null);
				return EspressoProviderContract.Trends.buildStartItemUri(values.getAsString("trends_asset_id"));
			}
			case SNS_POPULARITY:{
				db.insertOrThrow(EspressoDatabase.Tables.SNS_POPULARITY, null, values);
				getContext().getContentResolver().notifyChange(EspressoProviderContract.SnsPopularity.CONTENT_URI.buildUpon().build(), null);
				return EspressoProviderContract.SnsPopularity.buildStartItemUri(values.getAsString("sns_popularity_rank"));
			}
			case TV_USER_INTERESTS:{
				db.insertOrThrow(EspressoDatabase.Tables.TV_USER_INTERESTS, null, values);
				getContext().getContentResolver().notifyChange(EspressoProviderContract.TvUserInterests.CONTENT_URI.buildUpon().build(), null);
				return EspressoProviderContract.TvUserInterests.buildStartItemUri(values.getAsString("interest_link_id"));
			}
			case USAGE_LOG:{
				db.insertOrThrow(EspressoDatabase.Tables.USAGE_LOG, null, values);
				getContext().getContentResolver().notifyChange(EspressoProviderContract.UsageLog.CONTENT_URI.buildUpon().build(), null);
				return EspressoProviderContract.UsageLog.buildStartItemUri(values.getAsString("usage_log_id"));
			}
			case FRIENDS_INTERESTS:{
				db.insertOrThrow(EspressoDatabase.Tables.FRIENDS_INTERESTS, null, values);
				getContext().getContentResolver().notifyChange(EspressoProviderContract.FriendsInterests.CONTENT_URI.buildUpon().build(), null);
				return EspressoProviderContract.FriendsInterests.buildStartItemUri(values.getAsString("interest_link_id"));
			}
			case GENRE:{
                                db.insertOrThrow(EspressoDatabase.Tables.GENRE, null, values);
                                getContext().getContentResolver().notifyChange(EspressoProviderContract.Genre.CONTENT_URI.buildUpon().build(), null);
                                return EspressoProviderContract.Genre.buildStartItemUri(values.getAsString("genre_id"));
                        }
			case RERUN:{
                                db.insertOrThrow(EspressoDatabase.Tables.RERUN, null, values);
                                getContext().getContentResolver().notifyChange(EspressoProviderContract.Rerun.CONTENT_URI.buildUpon().build(), null);
                                return EspressoProviderContract.Rerun.buildStartItemUri(values.getAsString("rerun_id"));
                        }
			case REMINDER:{
                                db.insertOrThrow(EspressoDatabase.Tables.REMINDER, null, values);
                                getContext().getContentResolver().notifyChange(EspressoProviderContract.Reminder.CONTENT_URI.buildUpon().build(), null);
                                return EspressoProviderContract.Reminder.buildStartItemUri(values.getAsString("reminder_season_id"));
                        }
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public boolean onCreate() {
		final Context context = getContext();
		// Constructing the helper does not open the file; the first getWritableDatabase call
		// creates or upgrades it.
		mOpenHelper = new EspressoDatabase(context);
		return true;
	}

	@Override
	
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Objects.toString(uri);

		final String tempTable = getTableToAffect(uri);
		if (tempTable.contains("Empty")) {
			return null;
		}
		
		// IR device rows are never returned through query; callers get null, as for an unknown
		// path.
		if(tempTable.contains(EspressoDatabase.Tables.IR_DEVICES)){
			return null;
		}


		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final SelectionBuilder builder = new SelectionBuilder();

		builder.table(tempTable);

		builder.where(selection, selectionArgs);
		Cursor cursor = builder.query(db, projection, null, null, null, null);
		// This registers the cursor for the notifyChange calls that insert, bulkInsert, update and
		// delete send on this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Objects.toString(uri);

		final String tempTable = getTableToAffect(uri);
		if (tempTable.contains("Empty")) {
			return 0;
		}

		// Calls SQLiteDatabase.update directly with the caller's selection; the result is the
		// number of rows changed.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// Like insert and delete, this sends a change notification.
		final int retVal = db.update(tempTable, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return retVal;
	}
}
