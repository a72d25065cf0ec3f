/*
 * String keys for configuration entries, plus a helper that parses a URL string into an android
 * Uri and rebuilds it through buildUpon().build(), which returns a Uri rather than the raw string.
 */
package com.draratro.sel.espresso.io.service.csx;

import android.net.Uri;

public class ConfigUtils {
  /**
   * The key strings are fixed lower-case or snake_case literals, and a constant's value can differ
   * in spelling from its identifier.
   */
  public static final String ONAIR_STRING = "onair";
  public static final String MOSTVIEWED_STRING = "mostviewed";
  public static final String CRITERIA_STRING = "criteria";
  public static final String KEYWORD_STRING = "keyword";
  public static final String LOGIC_STRING = "logic";
  public static final String SPECIAL_CATEGORY_STRING = "special_category";
  public static final String CATEGORIES_STRING = "categories";
  public static final String PRIME_TIME_STRING = "prime_time";
  public static final String PRIME_TIME_START_STRING = "prime_time_start";
  /**
   * Only the key string is held here; the _INT suffix is part of the identifier, and this class
   * never reads or converts a value.
   */
  public static final String PRIME_TIME_DURATION_INT = "prime_time_duration";
  public static final String WEBSITE_URL = "website_url";
  public static final String IS_SUBTITLE_PREFERRRED = "is_subtitle_preferred";
  public static final String ANDROID = "android";
  public static final String CATEGORY_PHONE_TITLE_STRING = "category_phone_title";
  public static final String CATEGORY_TABLET_TITLE_STRING = "category_tablet_title";

  // =============================================================================
  // Public Methods
  // =============================================================================
  public static Uri getUrl(String url) { return Uri.parse(url).buildUpon().build();}

}
