/*
 * Stages trend items in a temp_trends table, publishes them into the trends table, reads both
 * back, and stores season reminders, all through one shared instance. Callers stage items with
 * saveTempTrendsItems, which replaces the staged rows of one content handler. They then call
 * publishTrendsTable, which in one database transaction swaps that handler's published rows for
 * the staged rows that pass time and provider filters, then notifies observers of the trends URI.
 * Readers turn published rows back into Program-backed Trend objects, and staged rows back into
 * item objects. Reminder methods insert, update, query and delete rows keyed by season id through
 * the context's content resolver. Some paths use the resolver stored by setContentResolver, which
 * must be set first; others open the provider's current SQLite database directly.
 */
package com.draratro.sel.espresso.io;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.model.RecordingReminder;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.model.TrendsSeasonContributors;
import com.draratro.sel.espresso.model.TrendsSeasonItems;
import com.draratro.sel.espresso.model.TrendsSnsDetail;
import com.draratro.sel.espresso.model.TrendsVodDetail;
import com.draratro.sel.espresso.model.TrendsVodLinks;
import com.draratro.sel.espresso.tvsprovider.EspressoProvider;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.sel.espresso.util.GenreThumbnailUriCreator;
import com.draratro.util.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import app.support.EpgPrefs;

/**
 * Singleton helper for the trends, temp trends and reminder tables.
 */
public class ProcessorDbHelper {
	private static final String LOGTAG = "ProcessorDbHelper";
	/**
	 * 900,000 ms; when the source is JP, this widens how far in the future a most.viewed row may
	 * start and still be published.
	 */
	private static final int FIFTEEN_MINUTES = 15 * 60 * 1000;

	// deferred singleton support
	public static class LazyHolder {
		/**
		 * Created when LazyHolder is first touched, which is the first getInstance call; JVM class
		 * initialisation runs this once, so concurrent first callers still share one instance.
		 */
		public static final ProcessorDbHelper sINSTANCE = new ProcessorDbHelper();

		private LazyHolder() {
		}
	}

	/**
	 * Returns the single shared helper; setContentResolver must be called on it before staging
	 * inserts, temp reads or publishing, which all use mResolver.
	 */
	public static ProcessorDbHelper getInstance() {
		return LazyHolder.sINSTANCE;
	}

	/**
	 * Resolver for the bulk insert, the temp-trends query and the change notification after
	 * publishing; it is null until setContentResolver runs.
	 */
	private ContentResolver mResolver;
	/**
	 * Private, so LazyHolder holds the only instance.
	 */
	private ProcessorDbHelper() {
	};

	public void setContentResolver(ContentResolver resolver) {
		mResolver = resolver;
	}

	public void publishContents(String handlerId, String[] aromanDisplayConfigSvcArray, Context context) {
		// The handler id is mapped through ContentFactory to its raw id before publishing, the
		// same mapping countTempTrendsItems and countTrendsItems apply; the publishTrendsTable
		// overloads take the raw id as given.
		String rawHandlerId = ContentFactory.getContent(handlerId).getContentHandlerId();
		publishTrendsTable(rawHandlerId, aromanDisplayConfigSvcArray, context);
	}

	/**
	 * Replaces the staged rows of one content handler with the given entries. Returns 1 for a null
	 * list, 12 when the bulk insert reports no rows or throws a full-disk, lock or array-store
	 * error, and 0 otherwise. The delete and the insert are separate calls, so a failed insert
	 * leaves that handler with no staged rows.
	 */
	public int saveTempTrendsItems(List<Processor.tempTrendsItem> entries, String contentHandlerUri, Context context) {
	    Objects.toString((entries == null ? "null" : entries.size()));
		if (entries == null) {
			return 1;
		}

		String whereClause = null;
		String[] args = null;
		String contentHandler = contentHandlerUri;

		// delete temp trends of the same content handler
		if (contentHandler != null) {
			// The delete uses the handler argument, not each entry's own trends_content_handler,
			// so a null argument clears every staged row and entries under other handlers are
			// added beside their old rows.
			whereClause = "trends_content_handler=?";
			args = new String[] { contentHandler };
		}

		// insert each temp item
		try {
			// Deletes through the given context's resolver, while the insert below goes through
			// mResolver.
			context.getContentResolver().delete(EspressoProviderContract.TempTrends.CONTENT_URI, whereClause, args);

			final List<ContentValues> contentValuesEntries = new ArrayList<>();

			for (Processor.tempTrendsItem thisItem : entries) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("trends_asset_title", thisItem.trends_asset_title);
				contentValues.put("trends_asset_uri", thisItem.trends_asset_uri);
				contentValues.put("trends_asset_id", thisItem.trends_asset_id);
				contentValues.put("trends_content_handler", thisItem.trends_content_handler);
				contentValues.put("trends_asset_ranking", thisItem.trends_asset_ranking);

				// The genre thumbnail URI is always computed and written back into the item, so
				// the caller's objects change. It also becomes the preferred image when none was
				// supplied; an item with an empty preferred URI ends up with both image columns
				// holding the same genre URI.
				thisItem.trends_alt_img_uri = GenreThumbnailUriCreator.createUriFromGenre(thisItem.trends_categoryL1, thisItem.trends_categoryL2, thisItem.trends_asset_id);
				if (TextUtils.isEmpty(thisItem.trends_preferred_img_uri)) {
					// use img representing the genre if we don't have an image
					thisItem.trends_preferred_img_uri = thisItem.trends_alt_img_uri;
				}
				contentValues.put("trends_preferred_img_uri", thisItem.trends_preferred_img_uri);
				contentValues.put("trends_alt_img_uri", thisItem.trends_alt_img_uri);
				contentValues.put("trends_starttime", thisItem.trends_starttime);
				contentValues.put("trends_endtime", thisItem.trends_endtime);
				contentValues.put("trends_duration", thisItem.trends_duration);
				contentValues.put("trends_asset_provider", thisItem.trends_asset_provider);
				contentValues.put("trends_description", thisItem.trends_description);
				contentValues.put("trends_release_date", thisItem.trends_release_date);
				contentValues.put("trends_group", thisItem.trends_group);
				contentValues.put("trends_channel_unique_id", thisItem.trends_channel_unique_id);
				contentValues.put("trends_channel_name", thisItem.trends_channel_name);
				contentValues.put("trends_asset_categoryL1", thisItem.trends_categoryL1);
				contentValues.put("trends_asset_categoryL2", thisItem.trends_categoryL2);

				// The five structured fields are stored in serialized form, and the readers
				// rebuild them with the matching deserialize call; a null field throws a
				// NullPointerException here, which is not caught.
				contentValues.put("trends_sns_detail_json", thisItem.trends_sns_detail_json.serialize());
				contentValues.put("trends_vod_detail_json", thisItem.trends_vod_detail_json.serialize());
				contentValues.put("trends_vod_links_json", thisItem.trends_vod_links_json.serialize());
				contentValues.put("trends_season_contributors", thisItem.trends_season_contributors_json.serialize());
				contentValues.put("trends_season_items_json", thisItem.trends_season_items_json.serialize());
				contentValues.put("trends_work", thisItem.trends_work);
				contentValues.put("trends_genre_id", thisItem.trends_genre_id);
				contentValues.put("trends_genre_name", thisItem.trends_genre_name);

				contentValuesEntries.add(contentValues);
			}

			// All rows go in one bulk insert; an empty list inserts 0 rows, which is reported as
			// 12 even though the old rows were already deleted.
			int result = mResolver.bulkInsert(EspressoProviderContract.TempTrends.CONTENT_URI, contentValuesEntries.toArray(new ContentValues[0]));
			if (result <= 0) {
				return 12;
			}

		} catch (SQLiteFullException e) {
			return 12;
		} catch (SQLiteDatabaseLockedException e) {
			return 12;
		} catch (ArrayStoreException e) {
			return 12;
		}

		return 0;
	}

	/**
	 * Runs a raw SELECT on trends with selectionStatement and orderStatement spliced into the SQL
	 * text, so both must be non-empty SQL fragments; only selectionArgs are bound.
	 * getTrendsItemsBySeasonIds, for example, passes "trends.trends_asset_id IN( ?, ? )" with two
	 * ids and "_id DESC". A null cursor yields an empty Trends.
	 */
	public Trends getTrendsItems(String selectionStatement, String[] selectionArgs, String orderStatement) {
		Trends trendsData = new Trends();
		String rawSelectString = "SELECT * FROM trends WHERE " + selectionStatement + " ORDER BY " + orderStatement;

		// Reads the provider's current database directly rather than going through a content
		// resolver.
		SQLiteDatabase database = EspressoProvider.getCurrentDatabase().getReadableDatabase();

		Cursor cursor = database.rawQuery(rawSelectString, selectionArgs);

		if (cursor != null) {
			trendsData = convertCursorToTrends(cursor);
			cursor.close();
		}

		return trendsData;
	}

	/**
	 * Builds one Trend per cursor row, wrapping a Program filled from the row's columns. Columns
	 * are looked up by name, so the cursor must include every column read here. An
	 * IllegalStateException ends the loop, and the trends built so far are returned. The cursor is
	 * not closed here; getTrendsItems closes it.
	 */
	public Trends convertCursorToTrends(Cursor cursor) {
		Trends trendsData = new Trends();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String preferredImgUri = cursor.getString(cursor.getColumnIndex("trends_preferred_img_uri"));
					String altImgUri = cursor.getString(cursor.getColumnIndex("trends_alt_img_uri"));
					String trendId = cursor.getString(cursor.getColumnIndex("trends_asset_id"));
					String trendTitle = cursor.getString(cursor.getColumnIndex("trends_asset_title"));
					String trendSubTitle = cursor.getString(cursor.getColumnIndex("trends_channel_name"));
					Program program = new Program(trendId, trendTitle, null);
					String trendType = cursor.getString(cursor.getColumnIndex("trends_group"));

					program.data().putString("trends_group", trendType);

					boolean isVod = (trendType.contains("service://") || "youtube".equalsIgnoreCase(trendType) || "dynamic.vod".equalsIgnoreCase(trendType));

					program.popularity(cursor.getDouble(cursor.getColumnIndex("trends_asset_ranking")));
					String trendsAssetUri = cursor.getString(cursor.getColumnIndex("trends_asset_uri"));
					// A non-empty asset URI is carried as the number of a Channel with an empty
					// id.
					if (trendsAssetUri != null && trendsAssetUri.length() > 0) program.channel(new Channel("").number(trendsAssetUri));

					if (preferredImgUri != null) program.images().add(new Image(preferredImgUri).uri(preferredImgUri).type("default"));
					program.data().putString("trends_alt_img_uri", altImgUri);
					if (trendSubTitle != null) program.subtitle(trendSubTitle);

					// Non-VOD rows get timing only when both times are positive. A season program
					// records them as first aired; any other program gets one Airing, so start
					// 1000 and end 2000 add Airing(id, program, 1000, 2000). A zero in either
					// column leaves the program without timing.
					if (!isVod) {
						long trendsstarttime = cursor.getLong(cursor.getColumnIndex("trends_starttime"));
						long trendsendtime = cursor.getLong(cursor.getColumnIndex("trends_endtime"));
						long startTime = trendsstarttime;
						long endTime = trendsendtime;

						if (startTime > 0L && endTime > 0L) {
							if (program.isSeason()) {
								program.firstAired(startTime, endTime);
							} else {
								Airing airing = new Airing(program.id(), program, startTime, endTime);
								program.airings().add(airing);
							}
						}
					}

					String contentHandler = cursor.getString(cursor.getColumnIndex("trends_content_handler"));
					program.data().putString("trends_content_handler", contentHandler);
					String genreName = cursor.getString(cursor.getColumnIndex("trends_genre_name"));
					program.data().putString("trends_genre_name", genreName);
					String genreId = cursor.getString(cursor.getColumnIndex("trends_genre_id"));
					// Genres are attached only when the program reports itself as a season; the
					// genre name goes into the data bundle either way.
					if (program.isSeason()) {
						program.addGenre(genreId, genreName);
					}
					
					String assetProvider = cursor.getString(cursor.getColumnIndex("trends_asset_provider"));
					program.data().putString("trends_asset_provider", assetProvider);
					
					String description = cursor.getString(cursor.getColumnIndex("trends_description"));
					// A null description is stored as an empty string, so readers of this key
					// always get a string.
					program.data().putString("trends_description", description == null ? "" : description);

					// The VOD detail blob is applied to every row, VOD or not, when it
					// deserializes to a non-null object; season contributors and items are passed
					// on exactly as deserialized, null included.
					byte blob[] = cursor.getBlob(cursor.getColumnIndex("trends_vod_detail_json"));
					TrendsVodDetail json = TrendsVodDetail.deserialize(blob);
					if ((json != null)) {
						json.loadTo(program);
					}

					blob = cursor.getBlob(cursor.getColumnIndex("trends_season_contributors"));
					program.seasonContributors(TrendsSeasonContributors.deserialize(blob));

					blob = cursor.getBlob(cursor.getColumnIndex("trends_season_items_json"));
					program.seasonItems(TrendsSeasonItems.deserialize(blob));

					if (isVod) {
						String duration = cursor.getString(cursor.getColumnIndex("trends_duration"));
						program.data().putString("trends_duration", duration);

						blob = cursor.getBlob(cursor.getColumnIndex("trends_vod_links_json"));
						TrendsVodLinks linksJson = TrendsVodLinks.deserialize(blob);
						if (linksJson != null) {
							linksJson.loadTo(program);
						}
					} // end if VOD

					String channelUniqueId = cursor.getString(cursor.getColumnIndex("trends_channel_unique_id"));

					// The Trend's id is the channel unique id, not the asset id. The popularity
					// provider and like count are read from the program's data bundle, so they are
					// present only if an earlier step stored them under those keys.
					Trend<Program> trend = new Trend<Program>(program)
						.popularityProvider(program.data().getString("trends_popularity_provider"))
						.likeCount(program.data().getString("trends_facebook_likes_cnt"))
						.popularity(program.popularity())
						.title(program.title())
						.id(channelUniqueId);
						trend.setWork(cursor.getString(cursor.getColumnIndex("trends_work")));
					// The loop continues only while the cursor is open, not past the last row, and
					// moveToNext succeeds, so a cursor closed elsewhere ends the read without a
					// further move.
					trendsData.data().add(trend);
				} while (cursor.isClosed() == false && false == cursor.isAfterLast() && cursor.moveToNext());
			}
		} catch (IllegalStateException e) {
			// the trends collected so far are returned
		}

		return trendsData;
	}

	public void startImageCaching() {
	}

	/**
	 * Get temp trends items which match the given selection.
	 */
	public List<Processor.tempTrendsItem> getTempTrendsItems(String selection, String[] selectionArgs, boolean get) {
	    Objects.toString(mResolver);
		// The result stays empty when the query returns null; the query uses mResolver, so
		// setContentResolver must have been called.
		List<Processor.tempTrendsItem> items = new ArrayList<>();
		// The projection order fixes the indexes read below, from 0 (title) to 25 (genre name), so
		// adding or moving a column means renumbering every getString and getBlob call. When get
		// is true, the first entry becomes "DISTINCT trends_asset_title"; in a SQLite SELECT,
		// DISTINCT drops rows that match in every projected column.
		Cursor cursor = mResolver.query(EspressoProviderContract.TempTrends.CONTENT_URI, new String[] { (get ? "DISTINCT " : "") + "trends_asset_title", "trends_asset_uri",
				"trends_asset_id", "trends_content_handler", "trends_asset_ranking", "trends_preferred_img_uri",
				"trends_alt_img_uri", "trends_starttime", "trends_endtime", "trends_duration",
				"trends_asset_categoryL1", "trends_asset_categoryL2", "trends_asset_provider", "trends_description",
				"trends_release_date", "trends_group", "trends_sns_detail_json", "trends_vod_detail_json",
				"trends_vod_links_json", "trends_season_contributors", "trends_season_items_json", "trends_channel_unique_id",
				"trends_channel_name", "trends_work", "trends_genre_id", "trends_genre_name" }, selection, selectionArgs, null);

		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves it past the last row, so the loop body never
			// runs and an empty list is returned.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Processor.tempTrendsItem tempItem = new Processor.tempTrendsItem();

				tempItem.trends_asset_title = cursor.getString(0);
				tempItem.trends_asset_uri = cursor.getString(1);
				tempItem.trends_asset_id = cursor.getString(2);
				tempItem.trends_content_handler = cursor.getString(3);
				tempItem.trends_asset_ranking = cursor.getString(4);
				tempItem.trends_preferred_img_uri = cursor.getString(5);
				tempItem.trends_alt_img_uri = cursor.getString(6);
				tempItem.trends_starttime = cursor.getLong(7);
				tempItem.trends_endtime = cursor.getLong(8);
				tempItem.trends_duration = cursor.getString(9);
				tempItem.trends_categoryL1 = cursor.getString(10);
				tempItem.trends_categoryL2 = cursor.getString(11);
				tempItem.trends_asset_provider = cursor.getString(12);
				tempItem.trends_description = cursor.getString(13);
				tempItem.trends_release_date = cursor.getString(14);
				tempItem.trends_group = cursor.getString(15);

				// The blobs are turned back into the same types saveTempTrendsItems serialized, so
				// a save followed by a get restores these five fields.
				byte bytes[] = cursor.getBlob(16);
				tempItem.trends_sns_detail_json = TrendsSnsDetail.deserialize(bytes);

				bytes = cursor.getBlob(17);
				tempItem.trends_vod_detail_json = TrendsVodDetail.deserialize(bytes);

				bytes = cursor.getBlob(18);
				tempItem.trends_vod_links_json = TrendsVodLinks.deserialize(bytes);

				bytes = cursor.getBlob(19);
				tempItem.trends_season_contributors_json = TrendsSeasonContributors.deserialize(bytes);

				bytes = cursor.getBlob(20);
				tempItem.trends_season_items_json = TrendsSeasonItems.deserialize(bytes);

				tempItem.trends_channel_unique_id = cursor.getString(21);
				tempItem.trends_channel_name = cursor.getString(22);
				tempItem.trends_work = cursor.getString(23);
				tempItem.trends_genre_id = cursor.getString(24);
				tempItem.trends_genre_name = cursor.getString(25);

				items.add(tempItem);

				cursor.moveToNext();
			}

			cursor.close();
		}

		return items;
	}

	/**
	 * Selects staged rows of one handler and one group. Values are inlined as escaped SQL
	 * literals, so no selection args are passed, and a null handler is matched as the text "null".
	 * A GENRE_TAB provider with a genre query parameter, say Drama, adds trends_genre_name='Drama'
	 * and switches the group to 'genre.tab'. Otherwise the whole endpoint string must equal the
	 * group. DISTINCT is always requested.
	 */
	public List<Processor.tempTrendsItem> getTempTrendsCategoryItems(String contentHandler, String endpoint, FeatureConfiguration.Service.Provider provider) {
		List<String> selection = new ArrayList<String>();
		selection.add(String.format("temp_trends.trends_content_handler=%s", DatabaseUtils.sqlEscapeString(String.valueOf(contentHandler))));

		Uri uri = Uri.parse(endpoint);

		if (uri != null) {
			String genre = uri.getQueryParameter("genre");
			if ((genre != null) && provider.equals(FeatureConfiguration.Service.Provider.GENRE_TAB)) {
				selection.add(String.format("temp_trends.trends_genre_name=%s", DatabaseUtils.sqlEscapeString(genre)));
				// The endpoint variable is reused as the group value in the last clause, so this
				// reassignment is what changes the group match.
				endpoint = "genre.tab";
			}
		}

		selection.add(String.format("temp_trends.trends_group=%s", DatabaseUtils.sqlEscapeString(endpoint)));

		return getTempTrendsItems(Lists.join(" AND ", selection), null, true);
	}

	/**
	 * Delete all temp trends items
	 */
	public void deleteTempTrendsItems() {
		// A null handler leaves the delete without a where clause, so every staged row is removed.
		deleteTempTrendsItems(null);
	}

	/**
	 * Delete temp trends item which match with posted content handler
	 */
	public void deleteTempTrendsItems(String contentHandler) {
		// delete old data for same vsp/content handler(raw) from temp_trends
		// table
		String selection = null;
		String[] selectionArgs = null;

		if (contentHandler != null) {
			selection = "trends_content_handler=?";
			selectionArgs = new String[] { contentHandler };
		}
		// Deletes on the writable database directly, unlike saveTempTrendsItems, which deletes
		// through the context's content resolver.
		EspressoProvider.getCurrentDatabase().getWritableDatabase().delete("temp_trends", selection, selectionArgs);
	}

	/**
	 * Count temp trends items of the given content
	 */
	@SuppressLint("NewApi")
	public int countTempTrendsItems(String contentHandler) {
		SQLiteDatabase database = EspressoProvider.getCurrentDatabase().getReadableDatabase();
		// Maps the handler through ContentFactory to its raw id, as publishContents does, before
		// counting; String.valueOf turns a null raw id into the text "null".
		String handlerRawStr = ContentFactory.getContent(contentHandler).getContentHandlerId();
		String selection = "temp_trends.trends_content_handler=?";
		String[] selectionArgs = new String[] { String.valueOf(handlerRawStr) };
		int count = 0;
		try {
			count = (int) DatabaseUtils.queryNumEntries(database, "temp_trends", selection, selectionArgs);
		} catch (SQLiteDatabaseLockedException e) {
			// A locked database is reported as zero rows rather than as an error.
			count = 0;
		}
		return count;
	}

	/**
	 * Works like countTempTrendsItems but over the published trends table; a locked-database
	 * exception is not caught here and reaches the caller.
	 */
	@SuppressLint("NewApi")
	public int countTrendsItems(String contentHandler) {
		SQLiteDatabase database = EspressoProvider.getCurrentDatabase().getReadableDatabase();
		String handlerRawStr = ContentFactory.getContent(contentHandler).getContentHandlerId();
		String selection = "trends.trends_content_handler=?";
		String[] selectionArgs = new String[] { String.valueOf(handlerRawStr) };
		int count = 0;
		count = (int) DatabaseUtils.queryNumEntries(database, "trends", selection, selectionArgs);

		return count;
	}

	/**
	 * Delete all trends items
	 */
	public int deleteTrendsItems() {
		// Passes null, which deleteTrendsItems(String) turns into a DELETE with no WHERE clause,
		// clearing the whole table.
		return deleteTrendsItems(null);
	}

	/**
	 * Database errors are suppressed; the reminders read so far are returned.
	 */
	public List<RecordingReminder> getAllRecordingReminders(Context context) {
		return getAllRecordingRemindersBySelection(context, null);
	}

	/**
	 * Database errors are suppressed.
	 * 
	 * @return RecordingReminder (if it doesn't exist, returned value is null)
	 */
	public RecordingReminder getRecordingReminderBySeasonId(Context context, String seasonId) {
		RecordingReminder reminder = null;
		if ((null != context) && (null != seasonId)) {
			// Exactly one match is required: zero or several reminders for the season id both give
			// null, as does a null context or id.
			List<RecordingReminder> reminders = getAllRecordingRemindersBySelection(context, "reminder.reminder_season_id=?", seasonId);
			if (reminders.size() == 1) {
				reminder = reminders.get(0);
			}
		}

		return reminder;
	}

	public List<String> getAllSeasonIds(Context context) {
		// A null selection returns the season id of every reminder row.
		return getAllSeasonIdsBySelection(context, null);
	}

	public synchronized int publishTrendsTable(String contentHandler, Context context) {
		// Publishes with no asset provider filter.
		return publishTrendsTable(contentHandler, null, context);
	}

	/**
	 * Publish the temp_trends table to the public trends table with
	 * blocking
	 */
	public synchronized int publishTrendsTable(String contentHandler, String[] assetProviderWhitelist, Context context) {
		long currentTimeInMillis = System.currentTimeMillis();

		// A null or empty handler falls back to "dux.BroadcastContent", one of the three types
		// limited to items airing now.
		if (TextUtils.isEmpty(contentHandler)) {
			contentHandler = "dux.BroadcastContent";
		}

		// The current wall-clock time serves as "now" for every time filter in the move.
		return moveTrendsFromTempTrendsToTrends(context, currentTimeInMillis, assetProviderWhitelist, contentHandler);
	}

	/**
	 * Move trends items from temp trends table to trends table which match with
	 * posted filter
	 */
	private synchronized int moveTrendsFromTempTrendsToTrends(Context context, long timeInMillis, String[] assetProviderWhitelist, String contentType) {
		// Builds one INSERT ... SELECT from temp_trends into trends and runs it after deleting the
		// handler's published rows. Returns 12 if any SQLException occurs, else 0. Both publish
		// overloads and this method synchronize on the instance, so two publishes through this
		// helper never interleave.
		int errorCode = 0;
		String requiredTrendsKeysString = null;
		String quotedContentType = DatabaseUtils.sqlEscapeString(contentType);

		// only these content types are limited to the items airing now
		if (!contentType.equals("tv_show") && !contentType.equals("watchnow") && !contentType.equals("dux.BroadcastContent")) {
			// Any handler other than these three takes all of its staged rows, subject only to the
			// group and provider limits below.
			requiredTrendsKeysString = "trends_content_handler=" + quotedContentType;
		} else {
			// For tv_show, watchnow and dux.BroadcastContent, a row must also be airing at the
			// given time; BETWEEN is inclusive, so time 5000 keeps a row from 4000 to 6000 and
			// drops one ending at 4999. A zero time leaves this clause null, and then no handler
			// match is applied at all.
			if (timeInMillis != 0L) {
				requiredTrendsKeysString = "trends_content_handler=" + quotedContentType + " AND '" + timeInMillis + "' BETWEEN trends_starttime AND trends_endtime";
			}
		}

		SQLiteDatabase database = null;

		String filterString = "";
		if (requiredTrendsKeysString != null) {
			filterString = requiredTrendsKeysString + " AND ";
		}

		boolean fSourceJp = false;
		fSourceJp = EpgPrefs.isSourceJp(context);
		// limit times
		String limitString = "( trends_group != 'most.viewed' OR ( trends_starttime <= '" + String.valueOf(timeInMillis + (fSourceJp ? FIFTEEN_MINUTES : 0)) + "' AND trends_endtime >= '" + String.valueOf(timeInMillis) + "' ))"
				+ " ";
		// Together with the clause above, a most.viewed row must start no later than now plus the
		// optional fifteen minutes and end no earlier than now, and a most.popular row must end no
		// earlier than now; other groups pass both. With now at 1,000,000 and the JP source on, a
		// most.viewed row from 1,600,000 to 2,000,000 passes because its start is within
		// 1,900,000; with the JP source off it is dropped. This assumes the time columns have
		// numeric affinity, so SQLite compares the quoted times as numbers.
		limitString += " AND ( trends_endtime >= '" + String.valueOf(timeInMillis) + "' OR trends_group != 'most.popular') ";
		// restrict to the given asset providers
		String providerFilter = "";
		// With a non-empty whitelist, rows with a null or empty provider always pass and other
		// rows must match an escaped entry; whitelist {"a","b"} adds AND
		// (ifnull(trends_asset_provider,'') = '' OR trends_asset_provider IN ('a','b')). A null or
		// empty whitelist adds nothing.
		if (assetProviderWhitelist != null && assetProviderWhitelist.length > 0) {

			providerFilter += " AND (ifnull(trends_asset_provider,'') = ''";
			if (assetProviderWhitelist.length > 0) {
				providerFilter += " OR trends_asset_provider IN (";
				for (int i = 0; i < assetProviderWhitelist.length; i++) {
					providerFilter += DatabaseUtils.sqlEscapeString(String.valueOf(assetProviderWhitelist[i])) + (i < assetProviderWhitelist.length - 1 ? "," : "");
				}
				providerFilter += ")";
			}
			providerFilter += ")";
		}

		// Both column lists hold the same 24 columns in the same order, and the category columns
		// are not among them; a new staged column is published only if it is added to both lists.
		// The WHERE always contains limitString, so it is never empty.
		String insertStmtString = "INSERT INTO trends (trends_asset_title,trends_asset_uri,trends_asset_id,trends_content_handler,trends_asset_ranking,trends_preferred_img_uri,trends_alt_img_uri,trends_starttime,trends_endtime,trends_duration,trends_sns_detail_json,trends_vod_detail_json,trends_vod_links_json,trends_season_contributors,trends_season_items_json,trends_asset_provider,trends_description,trends_release_date,trends_group,trends_channel_unique_id,trends_channel_name,trends_work,trends_genre_id,trends_genre_name) SELECT trends_asset_title,trends_asset_uri,trends_asset_id,trends_content_handler,trends_asset_ranking,trends_preferred_img_uri,trends_alt_img_uri,trends_starttime,trends_endtime,trends_duration,trends_sns_detail_json,trends_vod_detail_json,trends_vod_links_json,trends_season_contributors,trends_season_items_json,trends_asset_provider,trends_description,trends_release_date,trends_group,trends_channel_unique_id,trends_channel_name,trends_work,trends_genre_id,trends_genre_name FROM temp_trends WHERE "
				+ filterString + limitString + providerFilter;

		try {
			database = EspressoProvider.getCurrentDatabase().getWritableDatabase();

			// Delete and insert share one transaction: if either throws, setTransactionSuccessful
			// is skipped and endTransaction rolls back, so the previously published rows stay in
			// place.
			database.beginTransaction();

			// Delete existing trends entries for the content type we are trying
			// to insert
			database.execSQL("DELETE FROM trends WHERE trends_content_handler=" + quotedContentType);

			database.execSQL(insertStmtString);
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			errorCode = 12;
		} finally {

			try {
				// endTransaction runs only when a transaction is open, which covers
				// getWritableDatabase failing before beginTransaction.
				if (database != null && database.inTransaction()) {
					database.endTransaction();
				}
				// Observers of the trends URI are notified after every attempt, whether it
				// succeeded or failed; this call uses mResolver.
				mResolver.notifyChange(EspressoProviderContract.Trends.CONTENT_URI, null);
			} catch (SQLException e) {
				errorCode = 12;
			}
		}

		return errorCode;
	}

    /**
     * Insert Season ID into reminder database.
     * If first aired has already happened, set current Date/Time to first_airing_get_time column.
     * @param context Context
     * @param seasonId Season ID to insert
     * @param hasFirstAired True if first aired has already happened.
     * @return error code
     */
    public int insertSeasonId(Context context, String seasonId, boolean hasFirstAired) {
        int errorCode = 0;
        // A null season id returns 2 without touching the database; the context is not checked for
        // null.
        if (null == seasonId) {
            errorCode = 2;
        } else {
            ContentValues values = new ContentValues();
            values.put("reminder_season_id", seasonId);
            values.put("notification_id", -1);

            // Set whether already aired or not
            if (hasFirstAired) {
                // If this has previously aired, set current Date/Time
                values.put("first_airing_get_time", Calendar.getInstance().getTimeInMillis());

                // Set 'None' as initial value to the notification flags
                values.put("notification_flag_first", RecordingReminder.NotificationFlag.NONE.getValue());
                // An already-aired season stores the current time and NONE flags; otherwise it
                // stores time 0 and DEFAULT flags, so a zero first_airing_get_time goes with a
                // season not yet aired.
                values.put("notification_flag_previous_day", RecordingReminder.NotificationFlag.NONE.getValue());
            } else {
                // If this has not aired first, set initial value
                values.put("first_airing_get_time", 0);

                // Set same value to the notification flags
                values.put("notification_flag_first", RecordingReminder.NotificationFlag.DEFAULT.getValue());
                values.put("notification_flag_previous_day", RecordingReminder.NotificationFlag.DEFAULT.getValue());
            }

            try {
                // insert recording reminder
                context.getContentResolver().insert(EspressoProviderContract.Reminder.CONTENT_URI, values);
                // Only a SQLiteException maps to 12; the URI returned by insert is not checked, so
                // a null result still yields 0.
                errorCode = 0;
            } catch (SQLiteException e) {
                errorCode = 12;
            }
        }

        return errorCode;
    }

    /**
     * Delete Season ID from reminder database
     * @param context Context
     * @param aSeasonIds Season ID(s) to delete
     * @return error code
     */
    public int deleteSeasonIdBySpecifiedId(Context context, String... aSeasonIds) {
        int errorCode = 0;
        // Null or empty ids return 2.
        if ((null == aSeasonIds)  || (aSeasonIds.length == 0)) {
            errorCode = 2;
        } else {
            List<String> values = new ArrayList<String>();
            for (int i = 0; i < aSeasonIds.length; i++) {
                values.add("?");
            }
            // One placeholder per id, bound to the ids in order; three ids give
            // reminder.reminder_season_id IN(?, ?, ?).
            String selection = "reminder.reminder_season_id IN(" + Lists.join(", ", values) + ")";
            try {
                // Delete reminder
                context.getContentResolver().delete(EspressoProviderContract.Reminder.CONTENT_URI, selection, aSeasonIds);
                errorCode = 0;
            } catch (SQLiteException e) {
                errorCode = 12;
            }
        }

        return errorCode;
    }

    /**
     * Returns the published trends whose asset id is one of the given season ids, keeping one per
     * program id, or null for a null or empty argument.
     */
    public Trends getTrendsItemsBySeasonIds(String... seasonIds) {
        Trends retTrends = null;
        if ((null != seasonIds) && (seasonIds.length != 0)) {
            List<String> values = new ArrayList<String>();
            for (int i = 0; i < seasonIds.length; i++) {
                values.add("?");
            }
            String selection = "trends.trends_asset_id IN( " + Lists.join(", ", values) + " )";

            // Rows come newest first by _id, so the loop below keeps the most recently inserted
            // row for each program id; rows with _id 7 and 3 for the same id keep the one with _id
            // 7.
            Trends trends = getTrendsItems(selection, seasonIds, "_id DESC");

            // keep only the first trend of each content id
            ArrayList<Trend<?>> data = new ArrayList<Trend<?>>();
            ArrayList<String> contentIdList = new ArrayList<String>();
            for (Trend<?> trend : trends.data()) {
                // The key is the Program's id, which convertCursorToTrends set from
                // trends_asset_id, not the Trend's own channel-based id.
                String contentId = trend.data().id();
                if (contentIdList.contains(contentId)) {
                    continue;
                }
                data.add(trend);
                contentIdList.add(contentId);
            }
            retTrends = new Trends(data);
        }
        return retTrends;
    }

	/**
	 * Delete trends items which match with posted filter
	 */
	public int deleteTrendsItems(String filterString) {
		// The filter is raw SQL appended after WHERE, with no escaping or bound args; a null or
		// empty filter deletes every published row. Returns 12 on SQLException, else 0.
		if (!TextUtils.isEmpty(filterString)) {
			filterString = " WHERE " + filterString;
		} else {
			filterString = "";
		}

		SQLiteDatabase database = EspressoProvider.getCurrentDatabase().getWritableDatabase();

		String rawDeleteString = "DELETE from trends" + filterString;

		try {
			database.execSQL(rawDeleteString);
		} catch (SQLException exception) {
			return 12;
		}

		return 0;
	}

    public boolean containsSeasonId(Context context, String id) {
        // True when at least one reminder row carries this season id.
        return getAllSeasonIdsBySelection(context, "reminder.reminder_season_id=?", id).size() > 0;
    }

    /**
     * Reads the six reminder columns into RecordingReminder objects using projection indexes 0 to
     * 5. A SQLiteException stops the read, and the reminders built so far are returned. The
     * finally block closes the cursor when the normal path did not reach its close.
     */
    private List<RecordingReminder> getAllRecordingRemindersBySelection(Context context, String selection, String... selectionArgs) {

        List<RecordingReminder> reminders = new ArrayList<RecordingReminder>();
        Cursor reminderCursor = null;

        try {
            reminderCursor = context.getContentResolver().query(EspressoProviderContract.Reminder.CONTENT_URI, new String[] {
                "reminder_season_id",
                "first_airing_get_time",
                "notification_flag_first",
                "notification_flag_previous_day",
                "notification_id",
                "new_season_info_clear_flag" }, selection, selectionArgs, null);

            if (null != reminderCursor) {
                reminderCursor.moveToFirst();

                while (reminderCursor.isAfterLast() == false) {
                    RecordingReminder reminder = new RecordingReminder(reminderCursor.getString(0));
                    reminder.setFirstAiringGetTime(reminderCursor.getLong(1));
                    reminder.setNotificationFlagFirst(reminderCursor.getInt(2));
                    reminder.setNotificationFlagPreviousDay(reminderCursor.getInt(3));
                    reminder.setNotificationId(reminderCursor.getInt(4));
                    reminder.setClearFlag(reminderCursor.getString(5));
                    reminders.add(reminder);
                    reminderCursor.moveToNext();
                }
                reminderCursor.close();
            }
        } catch (SQLiteException e) {
            // the reminders read so far are returned to the caller
        } finally {
            if (null != reminderCursor && !reminderCursor.isClosed()) {
                reminderCursor.close();
            }
        }

        return reminders;
    }

    /**
     * Uses the same cursor handling as getAllRecordingRemindersBySelection but collects only the
     * season id column.
     */
    private List<String> getAllSeasonIdsBySelection(Context context, String selection, String... selectionArgs) {

        List<String> seasonIds = new ArrayList<String>();
        Cursor reminderCursor = null;

        try {
            reminderCursor = context.getContentResolver().query(EspressoProviderContract.Reminder.CONTENT_URI, new String[] {
                "reminder_season_id" }, selection, selectionArgs, null);

            if (null != reminderCursor) {
                reminderCursor.moveToFirst();

                while (reminderCursor.isAfterLast() == false) {
                    seasonIds.add(reminderCursor.getString(0));
                    reminderCursor.moveToNext();
                }
                reminderCursor.close();
            }
        } catch (SQLiteException e) {
            // nothing needs doing - the ids read so far will be returned
        } finally {
            if (null != reminderCursor && !reminderCursor.isClosed()) {
                reminderCursor.close();
            }
        }

        return seasonIds;
    }

    /**
     * Update the stored recording reminder of the reminder's Season ID
     * @param context Context
     * @param reminder RecordingReminder
     * @return error code
     */
    public int updateRecordingReminder(Context context, RecordingReminder reminder) {
        // Returns 2 for a null context or reminder, 12 on SQLiteException, else 0. The season id
        // is the row key and is not itself updated. The count of updated rows is not checked, so a
        // season id with no row still returns 0.
        int errorCode = 0;
        if ((null == context) || (null == reminder)) {
            errorCode = 2;
        } else {
            try {
                String[] selectionArgs = new String[] { reminder.getSeasonId() };

                ContentValues values = new ContentValues();
                values.put("first_airing_get_time", reminder.getFirstAiringGetTime());
                values.put("notification_flag_first", reminder.getNotificationFlagFirst().getValue());
                values.put("notification_flag_previous_day", reminder.getNotificationFlagPreviousDay().getValue());
                values.put("notification_id", reminder.getNotificationId());
                values.put("new_season_info_clear_flag", reminder.getClearFlag());
                context.getContentResolver().update(EspressoProviderContract.Reminder.CONTENT_URI, values, "reminder_season_id=?", selectionArgs);

            } catch (SQLiteException e) {
                errorCode = 12;
            }
        }

        return errorCode;
    }

}
