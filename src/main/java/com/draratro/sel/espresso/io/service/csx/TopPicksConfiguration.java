/*
 * Keeps the merged top picks configuration in a process-wide singleton and answers per-country
 * feature questions from it. An update has two steps: download() fetches through
 * TopPicksConfigDownloader and save() stores the JSON text in private shared preferences, setting
 * mDataSetChanged. load() then parses the stored text into mRawJSONConfig, which the queries read.
 * The update methods differ in thread and in when load runs. totallySynchronousUpdate does both
 * steps on the caller's thread. synchronousUpdate downloads on a pool thread, then loads and
 * notifies the listener in onPostExecute. asynchronousUpdate loads right away only when nothing
 * usable is loaded, and applyUpdate loads later if a save happened. Queries built on
 * getCountryObject treat a missing configuration or country as a feature that is off.
 */
package com.draratro.sel.espresso.io.service.csx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draratro.sel.espresso.io.contentFactory.dux.TopPicksTabContent;
import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.tvsideview.common.epg.c.b;
import com.draratro.tvsideview.common.util.k;
import com.draratro.txp.csx.dradatec.Categories;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TopPicksConfiguration {

	/**
	 * Created eagerly, and the constructor is private, so getInstance always returns this one
	 * object.
	 */
	private static final TopPicksConfiguration sINSTANCE = new TopPicksConfiguration();
	public static final String DUX_SHARED_PREFERENCES = "dux";
	private final String TAG = TopPicksConfiguration.class.getSimpleName();


	private final String TOP_PICK_CONF_PREF = "toppicksconfig";

	/**
	 * Written by load(), which may run on a pool thread, and read by the queries on other threads.
	 * volatile makes a newly assigned reference visible to them. An empty store or a parse failure
	 * leaves the previous value in place.
	 */
	volatile JSONObjectExt mRawJSONConfig = null;
	/**
	 * Set by save() when new text is stored, and cleared by applyUpdate() before it reloads.
	 */
	private volatile boolean mDataSetChanged = false;



	public static TopPicksConfiguration getInstance() {
		return sINSTANCE;
	}

	private TopPicksConfiguration() {

	}

	public interface ConfigurationListener {
		public void onConfigurationUpdated();
	}

	public boolean valid() {
		return mRawJSONConfig !=null;
	}

	/**
	 * The top-level keys of the merged configuration are country codes, so this returns that
	 * country's entry, or null.
	 */
	public JSONObjectExt getCountryObject(final String countryCode) {
		if (!valid()) {
			k.b(TAG, "toppicks configuration is invalid");
			return null;
		}
		return mRawJSONConfig.getJSONObject(countryCode);
	}

	/**
	 * Returns true only when the country code is non-empty and has an entry in the loaded
	 * configuration.
	 */
	public boolean isTopPicksAvailable(Context context) {
		if (context == null) {
			return false;
		}
		String countryCode = b.a();

		if (TextUtils.isEmpty(countryCode)) {
			return false;
		}

		JSONObjectExt countryObj = getCountryObject(countryCode);
		if (countryObj != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isMostViewEnabled(final String countryCode) {
		JSONObjectExt countryObj = getCountryObject(countryCode);
		return (countryObj != null && countryObj.getJSONObject("onair") != null);
	}

	public boolean isPopularEnabled(final String countryCode) {
		JSONObjectExt countryObj = getCountryObject(countryCode);
		return (countryObj != null && countryObj.getJSONObject("popular") != null);
	}

	public boolean isPrimeTimeEnabled(final String countryCode) {
		PrimeTimeConfiguration primeTime = getPrimeTimeConfiguration(countryCode);
		return primeTime == null ? false : primeTime.isEnabled();
	}

	/**
	 * True only when the onair section's logic is exactly "mostviewed"; the comparison is
	 * case-sensitive.
	 */
	public boolean isMostviewUsed(final String countryCode) {
		JSONObjectExt countryObj = getCountryObject(countryCode);

		if (countryObj != null) {
			JSONObjectExt onAirObject = countryObj.getJSONObject("onair");

			if (onAirObject != null) {
				String key = onAirObject.getString("logic");
				return "mostviewed".equals(key);
			}
		}
		return false;
	}

	public boolean isPopularUsedForPrimeTime(final String countryCode) {
		boolean result = false;
		JSONObjectExt country = getCountryObject(countryCode);
		if (country == null) {
			return result;
		}


		JSONObjectExt object = country.getJSONObject("prime_time");

		if (object != null) {
			result = "popular".equals(object.getString("logic"));
		}

		return result;
	}

	/**
	 * This has the opposite sense to the other checks: a missing configuration, country or
	 * recommended section all count as disabled.
	 */
	public boolean isRecommendedDisabled(final String countryCode) {
		JSONObjectExt countryObj = getCountryObject(countryCode);

		return (countryObj == null || countryObj.getJSONObject("recommended") == null);
	}

	public String getWebsiteUrl(final String countryCode) {
		JSONObjectExt object = getSpecialCategory(countryCode);
		return object == null ? null : object.getString("website_url");
	}


	/**
	 * Returns null when there is no special category; otherwise it returns the phone title or the
	 * tablet title, depending on isPhone.
	 */
	public String getSpecialCategoryTitle(final String countryCode, boolean isPhone) {
		JSONObjectExt object = getSpecialCategory(countryCode);
		return object == null ? null : isPhone ? object.getString("category_phone_title") : object.getString("category_tablet_title");
	}

	public boolean isSubtitlePreferred(final String countryCode) {
		JSONObjectExt object = getSpecialCategory(countryCode);
		return object == null ? false : object.getBoolean("is_subtitle_preferred");
	}

	public boolean isSpecialCategoryAvailable(final String countryCode) {
		if (getSpecialCategory(countryCode) == null) {
			return false;
		}
		return true;
	}

	private JSONObjectExt getSpecialCategory(final String countryCode) {
		JSONObjectExt countryObject = getCountryObject(countryCode);
		return countryObject == null ? null : countryObject.getJSONObject("special_category");
	}

	/**
	 * The map is keyed by each criterion's keyword field, not by its key in criteria. For example,
	 * {"c1":{"keyword":"drama","categories":[{…},{…}]}} gives {"drama":[Categories, Categories]}.
	 * Two criteria with the same keyword leave only the one put last.
	 */
	public HashMap<String, Categories[]> getSpecialCategoryConfig(final String countryCode) {
		HashMap<String, Categories[]> keywords = null;
		JSONObjectExt specialCategory = getSpecialCategory(countryCode);
		if (specialCategory != null) {
			k.b(TAG, "specialCategory" + specialCategory.toString());
			JSONObjectExt criteria = specialCategory.getJSONObject("criteria");
			Iterator<String> keys = criteria.keys();
			if (keys == null) {
				k.b(TAG, "Iterator is null");
			} else {
				// Map each keyword to the categories bound to it
				keywords = new HashMap<String, Categories[]>();

				while (keys.hasNext()) {
					String key = keys.next();
					k.b(TAG, "special category keyword" + key);
					JSONArrayExt categoryIds = criteria.getJSONObject(key).getJSONArray("categories");

					Categories[] categoryArr = new Categories[categoryIds.length()];

					for (int j = 0; j < categoryIds.length(); j++) {
						try {
							// If converting an element fails, its slot stays null and the array
							// keeps its full length.
							categoryArr[j] = new Categories((JSONObject) categoryIds.get(j));
						} catch (JSONException e) {
							k.a(e);
						}
					}

					keywords.put(criteria.getJSONObject(key).getString("keyword"), categoryArr);

				}
			}
		}
		return keywords;
	}

	public boolean isTileAdEnabled(final String countryCode) {
		boolean enabled = false;
		JSONObjectExt country = getCountryObject(countryCode);

		if (country != null) {
			JSONObjectExt object = country.getJSONObject("tile_ad");

			if (object != null) {
				enabled = object.getBoolean("android");
			}
		}
		return enabled;
	}


	/**
	 * Reloads only when save() has stored new text since the last applyUpdate, so repeated calls
	 * do nothing else.
	 */
	public void applyUpdate(Context context) {
		k.b(TAG, "applyUpdate()");
		if (mDataSetChanged) {
			mDataSetChanged = false;
			load(context);
		}
	}

	public void asynchronousUpdate(final Context context) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				download(context);
				// When a usable configuration is already loaded, the newly saved text is not
				// applied here; it waits for applyUpdate or a later load.
				if (mRawJSONConfig == null || isTopPicksAvailable(context) == false) {
					load(context);
				}
				return null;
			}
		};

		task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
	}

	public void synchronousUpdate(final Context context, final ConfigurationListener listener) {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				download(context);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// This runs after the download even if nothing was saved, and then simply re-reads
				// the text stored before.
				load(context);
				if (listener != null) {
					listener.onConfigurationUpdated();
				}
			}
		};

		task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);

	}

	/**
	 * Blocks the caller for the whole download, then loads right away.
	 */
	public void totallySynchronousUpdate(Context context) {
		download(context);
		load(context);
	}

	/**
	 * Built fresh on each call from whatever configuration is loaded now, which may be null.
	 */
	public PrimeTimeConfiguration getPrimeTimeConfiguration(final String countryCode) {
		return new PrimeTimeConfiguration(mRawJSONConfig, countryCode);
	}

	final void download(Context context) {
		k.b(TAG, "downloading new configuration");
		TopPicksConfigDownloader downloader = new TopPicksConfigDownloader(context);
		JSONObjectExt result = downloader.get();
		// save() ignores a null result, so a failed download keeps the previously stored
		// configuration.
		save(context, result);
	}


	public void load(Context context) {

		String rawConfig = (context.getApplicationContext().getSharedPreferences(DUX_SHARED_PREFERENCES, Context.MODE_PRIVATE)).getString(TOP_PICK_CONF_PREF, null);

		if (TextUtils.isEmpty(rawConfig)) {
			// With nothing stored, mRawJSONConfig is left as it is, and each TopPicksTabContent
			// instance for indices 0 to 14 that exists is notified.
			for (int i = 0; i < 15; i++) {
				TopPicksTabContent raw = TopPicksTabContent.getInstance(i);
				if (raw != null) {
					raw.notifyDataSetChanged();
				}
			}
			k.d(TAG, "load : rawConfig is empty. Nothing to load. Returning...");
		} else {
			try {
				mRawJSONConfig = new JSONObjectExt(rawConfig);
			} catch (JSONException e) {
				k.a(e);
			}
		}
	}

	private void save(Context context, JSONObjectExt result) {
		if (result != null) {
			SharedPreferences.Editor edit = (context.getApplicationContext().getSharedPreferences(DUX_SHARED_PREFERENCES, Context.MODE_PRIVATE)).edit();
			edit.putString(TOP_PICK_CONF_PREF, result.toString());
			// apply() writes to disk in the background, but the shared preferences in memory are
			// updated at once, so a following load() reads the new text.
			edit.apply();
			mDataSetChanged = true;
		}
	}

}
