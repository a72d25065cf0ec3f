/*
 * Stores Top Picks API responses (the tab list, per-tab service lists, promotion and ad) as JSON
 * strings in one private SharedPreferences file and decodes them back. Each loader returns null
 * for a null context, a missing or empty string, or a decode error. Saving the tab list also
 * records an expiry time and the request language, country and paired devices.
 * isTabListCacheExpired compares the clock with that expiry, and the stored language with the
 * current one. Saving a tab's services keeps a mapping from each NEW_SEASON_IDS entry to the tab
 * index that lists it, which loadTabIndexForService reads back. setForceRefreshTabList rewrites
 * the expiry so that the next check reports expired.
 */
package com.draratro.sel.espresso.io.service.csx;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.metafrontclient.DradaTecClientException;
import com.draratro.csx.metafrontclient.util.JSON;
import com.draratro.sel.espresso.io.contentFactory.dux.TopPicksTabContent;
import com.draratro.tvsideview.common.backoffice.promotion.PromotionRoot;
import com.draratro.tvsideview.common.backoffice.toppicksad.TopPicksAd;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.PairedDeviceJson;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;

import dial.devices.DialDeviceInfo;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Top picks Dradatec タブ用APIレスポンスのキャッシュ
 */
public class TopPicksTabListCache {

	private static final String TAG = "TopPicksTabListCache";

	private static final String PREF_NAME = "toppicks_tab_list";

	/**
	 * Holds the expiry time in epoch milliseconds (save time plus CACHE_PERIOD), not the time of
	 * saving.
	 */
	private static final String KEY_TIMESTAMP = "timestamp";

	private static final String KEY_REQUEST_COUNTRY = "request_country_type";
	private static final String KEY_REQUEST_LANGUAGE = "request_language_type";
	private static final String KEY_REQUEST_DEVICES = "request_paired_devices";

	private static final String KEY_RESPONSE_PROMOTION_JSON_CACHE = "response_promotion_json_cache";
	/**
	 * Suffixed with a tab ID, so each tab's service list has its own key.
	 */
	private static final String KEY_RESPONSE_TAB_SERVICES_CACHE_PREFIX = "response_tab_services_cache_";
	private static final String KEY_RESPONSE_TAB_LIST_CACHE = "response_tab_list_cache";
	private static final String KEY_RESPONSE_AD_JSON_CACHE = "response_ad_json_cache";

	/**
	 * Suffixed with a service ID; the stored int is a tab index, and -1 means no tab.
	 */
	private static final String KEY_TAB_INDEX_FOR_SERVICE_PREFIX = "tab_index_for_";

	/**
	 * Eight hours: a tab list saved at time T counts as fresh until T + 28,800,000 ms.
	 */
	private static final long CACHE_PERIOD = DateUtils.HOUR_IN_MILLIS * 8;

	/**
	 * 指定したServiceIDが示しているタブのタブインデックスを返す。
	 * @param serviceId サービスID
	 * @return キャッシュ上のタブインデックス。-1の場合はキャッシュにサービスIDが存在しない。
	 */
	public static int loadTabIndexForService(Context context, final String serviceId) {
		SharedPreferences pref = getSharedPreferences(context);
		return loadTabIndexForService(pref, serviceId);
	}

	/**
	 * サービスIDが示しているタブのタブインデックスをキャッシュに保存
	 * @param serviceId サービスID
	 * @param tabIndex キャッシュに保存するタブインデックス
	 */
	public static void saveTabIndexForService(Context context, final String serviceId, final int tabIndex) {
		saveTabIndexForService(getSharedPreferences(context).edit(), serviceId, tabIndex);
	}

	/**
	 * 内部向け。指定したServiceIDが示しているタブのタブインデックスを返す。
	 * @param serviceId サービスID
	 * @return キャッシュ上のタブインデックス。-1の場合はキャッシュにサービスIDが存在しない。
	 */
	private static int loadTabIndexForService(SharedPreferences pref, final String serviceId) {
		// Returns -1 both when no mapping was ever saved and when saveTabServicesToCache has reset
		// it.
		return pref.getInt(KEY_TAB_INDEX_FOR_SERVICE_PREFIX + serviceId, -1);
	}

	/**
	 * 内部向け。サービスIDが示しているタブのタブインデックスをキャッシュに保存
	 * @param serviceId サービスID
	 * @param tabIndex キャッシュに保存するタブインデックス
	 */
	private static void saveTabIndexForService(SharedPreferences.Editor editor, final String serviceId, final int tabIndex) {
		String.format("saveTabIndexForService: tabIndex = %s: %s", tabIndex, serviceId);
		// apply() writes to disk asynchronously, so each mapping change is queued as soon as it is
		// made.
		editor.putInt(KEY_TAB_INDEX_FOR_SERVICE_PREFIX + serviceId, tabIndex).apply();
	}

	/**
	 * TOPのPromotionキャッシュを削除する
	 */
	public static void clearPromotionCache(Context context) {
		getSharedPreferences(context).edit().remove(KEY_RESPONSE_PROMOTION_JSON_CACHE).apply();
	}

	private static long getCurrentTime() {
		// getTimeInMillis is epoch milliseconds, so the UTC zone does not change the value
		// compared against KEY_TIMESTAMP.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		return cal.getTimeInMillis();
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * TabListキャッシュが期限切れになっている (また無い場合も含む) かどうかを返す。
	 *
	 * @return 期限切れの場合はtrue
	 */
	public static boolean isTabListCacheExpired(Context context) {
		SharedPreferences pref = getSharedPreferences(context);

		// With no stored expiry, the default Long.MIN_VALUE makes this true, and so does the 0
		// written by setForceRefreshTabList.
		boolean timeout = getCurrentTime() > pref.getLong(KEY_TIMESTAMP, Long.MIN_VALUE);
		if (timeout) {
			// タブリストキャッシュが無効になったら、すべてのタブをアップデートするようフラグを立てる。
			for (int index = 0; index < 15; index++) {
				// Runs only on timeout, not on a language change, and flags TopPicksTabContent
				// instances 0 to 14.
				TopPicksTabContent.getInstance(index).setTabListUpdated();
			}
		}

		String lang = pref.getString(KEY_REQUEST_LANGUAGE, null);
		// A language that was never saved reads as null, which never equals the current language,
		// so an empty cache reports expired.
		boolean sameLanguage = DradaTecUtils.currentLanguage().toString().equals(lang);

		return timeout || !sameLanguage;
	}

	public static PromotionRoot loadPromotionCache(Context context) {
		if (context == null) {
			return null;
		}
		// The same pattern is used in every loader: a null context, an absent or empty string and
		// a DradaTecClientException all give null, so callers cannot tell a missing cache from an
		// unreadable one.
		String json = getSharedPreferences(context).getString(KEY_RESPONSE_PROMOTION_JSON_CACHE, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			try {
				return JSON.decode(json, PromotionRoot.class);
			} catch (DradaTecClientException e) {
				return null;
			}
		}
	}

	public static ResultArray<Service> loadTabListCache(Context context) {
		if (context == null) {
			return null;
		}
		String json = getSharedPreferences(context).getString(KEY_RESPONSE_TAB_LIST_CACHE, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			try {
				return JSON.decode(json, ResultArray.class);
			} catch (DradaTecClientException e) {
				return null;
			}
		}
	}

	/**
	 * 指定したタブのService一覧APIレスポンスのキャッシュを取得する。
	 */
	public static ResultArray<Service> loadTabServicesCache(Context context, final String serviceId) {
		if (context == null) {
			return null;
		}
		// Keyed by the same ID that saveTabServicesToCache receives as tabId.
		String json = getSharedPreferences(context).getString(KEY_RESPONSE_TAB_SERVICES_CACHE_PREFIX + serviceId, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			try {
				return JSON.decode(json, ResultArray.class);
			} catch (DradaTecClientException e) {
				return null;
			}
		}
	}

	public static TopPicksAd loadTopPicksAdCache(Context context) {
		if (context == null) {
			return null;
		}
		String json = getSharedPreferences(context).getString(KEY_RESPONSE_AD_JSON_CACHE, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			try {
				return JSON.decode(json, TopPicksAd.class);
			} catch (DradaTecClientException e) {
				return null;
			}
		}
	}

	/**
	 * Promotionの応答をキャッシュに保存する
	 * @param root 応答
	 */
	public static void savePromotionToCache(Context context, PromotionRoot root) {
		// Null inputs are ignored, and any exception is swallowed, which leaves the previous
		// promotion cache in place.
		if (context != null && root != null) {
			try {
				String json = JSON.encode(root);
				// commit() writes synchronously, so the value is on disk when this returns.
				getSharedPreferences(context).edit().putString(KEY_RESPONSE_PROMOTION_JSON_CACHE, json).commit();
			} catch (Exception e) {
				// NOP
			}
		}
	}

	public static void saveTabListToCache(Context context, List<DialDeviceInfo> deviceList, ResultArray<Service> list) {

		// A null list writes nothing, so the old expiry and table stay in effect.
		if (context != null && list != null) {
			final String lang = DradaTecUtils.currentLanguage().toString();
			// Example: if it is saved at 1,000,000 ms, the stored expiry is 1,000,000 + 28,800,000
			// = 29,800,000 ms.
			final long time = getCurrentTime() + CACHE_PERIOD;
			try {
				CountryType c = DradaTecUtils.currentCountry();
				// When there is no current country, null is stored under KEY_REQUEST_COUNTRY.
				final String country = c == null ? null : c.toString();
				final String paired = PairedDeviceJson.buildPairedDevicesJson(deviceList);
				final String table = JSON.encode(list);
				// All five values go into one commit, so the expiry and request parameters always
				// describe the stored table; if a DradaTecException is raised before this point,
				// nothing is written.
				getSharedPreferences(context).edit()
						.putLong(KEY_TIMESTAMP, time)
						.putString(KEY_REQUEST_LANGUAGE, lang)
						.putString(KEY_REQUEST_COUNTRY, country)
						.putString(KEY_REQUEST_DEVICES, paired)
						.putString(KEY_RESPONSE_TAB_LIST_CACHE, table)
						.commit();
			} catch (DradaTecException e) {
				/* JSONへ変換できなかったのでキャッシュする意味なし */
			}
		}
	}

	public static void saveTabServicesToCache(Context context, final String tabId, ResultArray<Service> services, int tabIndex) {
		String.format("saveTabServicesToCache called [%s] = %s", tabIndex, tabId);
		if (context != null && services != null) {
			final String table = JSON.encode(services);
			SharedPreferences pref = getSharedPreferences(context);
			SharedPreferences.Editor editor = pref.edit();
			// The New Season mappings are changed only when the services list was committed
			// successfully.
			if (editor.putString(KEY_RESPONSE_TAB_SERVICES_CACHE_PREFIX + tabId, table).commit()) {
				// 保存に成功したら、NewSeasonのサービスに対応するタブインデックスを更新する。
				for (String newSeasonId : TopPicksTabList.NEW_SEASON_IDS) {
					boolean found = false;
					for (Service service : services.items) {
						if (newSeasonId.equals(service.id)) {
							found = true;
							break;
						}
					}
					// Example with tabIndex 3: an ID listed here is mapped to 3. An ID that is not
					// listed but is mapped to 3 is reset to -1. An ID that is not listed and is
					// mapped to 5 is left alone, so another tab's mapping survives.
					if (found) {
						String.format("saveTabServicesToCache: save tabIndex = %s: %s", tabIndex, newSeasonId);
						saveTabIndexForService(editor, newSeasonId, tabIndex);
					} else if (loadTabIndexForService(pref, newSeasonId) == tabIndex) {
						// 無いのに、このタブのインデックスを指しているので、このタブと連結を解除する。
						String.format("saveTabServicesToCache: delete tabIndex = %s: %s", tabIndex, newSeasonId);
						saveTabIndexForService(editor, newSeasonId, -1);
					}
				}
			}
		}
	}

	/**
	 * Ad広告をキャッシュに保存する
	 * @param ad 応答
	 */
	public static void saveTopPicksAdToCache(Context context, TopPicksAd ad) {
		if (context != null && ad != null) {
			try {
				String json = JSON.encode(ad);
				getSharedPreferences(context).edit().putString(KEY_RESPONSE_AD_JSON_CACHE, json).commit();
			} catch (Exception e) {
				// NOP
			}
		}
	}

	/**
	 * TabListを次回の使用時に必ずポーリングさせる
	 * @return 成功したらtrue
	 */
	public static boolean setForceRefreshTabList(Context context) {
		// 0 is below any current time, so isTabListCacheExpired returns true until the next
		// saveTabListToCache; the cached data itself is kept.
		return getSharedPreferences(context).edit().putLong(KEY_TIMESTAMP, 0).commit();
	}

}
