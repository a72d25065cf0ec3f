/*
 * Builds one merged top picks configuration by downloading a base JSON document and, when that
 * document names a special-category configuration URL, a second document whose per-country entries
 * are merged in. get() runs the whole chain and returns the result directly: it downloads the
 * text, createTopPicksConfig parses it, and createTotalConfiguration calls
 * getSpecialCategoryConfiguration once and getCountryConfig for each country. The result maps each
 * country code to its entry, plus the two default prime-time keys. It is null when the download is
 * empty, the text fails to parse or there is no countries array.
 */
package com.draratro.sel.espresso.io.service.csx;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.util.HttpTextDownloader;

import org.json.JSONException;

public class TopPicksConfigDownloader {

	private static final String BASE_URI = "http://cds.provider.example/TVCompanion/toppicks/dynamic/20161013/conf.json";
	private static final String TAG = TopPicksConfigDownloader.class.getSimpleName();

	/**
	 * Passed to every HttpTextDownloader made here, for both the base and the special-category
	 * document.
	 */
	final Context mContext;


	public TopPicksConfigDownloader(Context context) {
		mContext = context;
	}

	/**
	 * download() is called on the caller's thread and its text is used as returned, so an empty or
	 * null download gives null.
	 */
	public JSONObjectExt get() {
		HttpTextDownloader shttpClient;
		shttpClient = new HttpTextDownloader(mContext, BASE_URI);
		String result = shttpClient.download();
		return createTopPicksConfig(result);
	}

	private JSONObjectExt createTopPicksConfig(String string) {
		JSONObjectExt jsonObject = null;


		if (!TextUtils.isEmpty(string)) {
			try {
				jsonObject = new JSONObjectExt(string);

			} catch (JSONException e) {
				DevLog.stackTrace(e);
				// jsonObject is still null at this point, so a parse failure returns null.
				return jsonObject;
			}
			// The URL may be empty; createTotalConfiguration then skips the second download and
			// keeps each country entry as it is.
			String specialCategoryUrl = jsonObject.getString("special_category_conf_url");


			jsonObject = createTotalConfiguration(jsonObject, specialCategoryUrl);
		}
		return jsonObject;
	}

	private JSONObjectExt createTotalConfiguration(JSONObjectExt raw, String specialCategoryConfigUrl) {
		JSONObjectExt object = null;

		JSONObjectExt specialCategoryObj = null;
		if (!TextUtils.isEmpty(specialCategoryConfigUrl)) {
			DevLog.d(TAG, "specialCategoryConfigUrl " + specialCategoryConfigUrl);
			specialCategoryObj = getSpecialCategoryConfiguration(specialCategoryConfigUrl);

		}

		// The output object is only created when the countries array exists, so without it the
		// whole result is null. For example, countries [{"country_code":"gb",…}] becomes
		// {"gb":{…},"default_prime_time_start":…,"default_prime_time_duration":…}.
		JSONArrayExt mOriginalArray = raw.getJSONArray("countries");


		if (mOriginalArray != null) {
			object = new JSONObjectExt();


			for (int i = 0; i < mOriginalArray.length(); i++) {
				JSONObjectExt object2 = mOriginalArray.getJSONObject(i);

				object.put(object2.getString("country_code"), getCountryConfig(object2, specialCategoryObj));

			}
			// raw.get throws for a missing key, so a missing start value also stops the duration
			// from being copied; the country entries are kept either way.
			try {
				object.put("default_prime_time_start", raw.get("default_prime_time_start"));
				object.put("default_prime_time_duration", raw.get("default_prime_time_duration"));
			} catch (JSONException e) {
				DevLog.stacktrace(TAG, e);
			}

		}
		return object;
	}

	private JSONObjectExt getSpecialCategoryConfiguration(String raw) {
		JSONObjectExt object = null;
		if (TextUtils.isEmpty(raw)) {
			return object;
		}

		// A null from ConfigUtils.getUrl skips the download, so the special part is left out
		// instead of being fetched from a bad address.
		if (ConfigUtils.getUrl(raw) == null) {
			return object;
		}
		HttpTextDownloader shttpClient = new HttpTextDownloader(mContext, ConfigUtils.getUrl(raw).toString());
		try {

			String result = shttpClient.download();
			if (TextUtils.isEmpty(result)) {
				return object;
			}

			// Empty text returns null above, and text that fails to parse is logged and also gives
			// null.
			object = new JSONObjectExt(result);
		} catch (JSONException e) {
			DevLog.stackTrace(e);
		}

		return object;
	}

	/**
	 * Returns the base country entry unchanged when there is no special document or it has no
	 * entry for this country code. Otherwise it copies seven display fields from the base
	 * special_category into the special entry. Base values win for those keys, and any other keys
	 * of the special entry are kept.
	 */
	private JSONObjectExt getCountryConfig(JSONObjectExt rawObj, JSONObjectExt configObj) {
		JSONObjectExt countryObject = null;
		if (configObj != null) {
			countryObject = configObj.getJSONObject("countries").getJSONObject(rawObj.getString("country_code"));
		}

		if (countryObject == null) {
			return rawObj;
		}
		countryObject.put("available", rawObj.getJSONObject("special_category").getBoolean("available"));
		countryObject.put("category_phone_title", rawObj.getJSONObject("special_category").getString("category_phone_title"));
		countryObject.put("category_tablet_title", rawObj.getJSONObject("special_category").getString("category_tablet_title"));
		countryObject.put("website_description", rawObj.getJSONObject("special_category").getString("website_description"));
		countryObject.put("website_title", rawObj.getJSONObject("special_category").getString("website_title"));
		countryObject.put("website_url", rawObj.getJSONObject("special_category").getString("website_url"));
		countryObject.put("is_subtitle_preferred", rawObj.getJSONObject("special_category").getBoolean("is_subtitle_preferred"));
		// rawObj is changed in place, so the merged special_category replaces the base one in the
		// returned entry.
		rawObj.put("special_category", countryObject);

		return rawObj;
	}
}
