/*
 * Holds shared string keys and request codes for the settings screens; each string's value is its
 * own name in lower case.
 */
package app.settings;

public class SettingsKeys
{
  public static final String REFRESH_CHANNELS_BY_PROVIDER_ARRAY = "refresh_channels_by_provider_array";
  public static final String REFRESH_CHANNELS_BY_PROVIDER_INDEX = "refresh_channels_by_provider_index";
  public static final String REFRESH_CHANNELS_BY_ZIPCODE = "refresh_channels_by_zipcode";
  public static final String REFRESH_CHANNELS_BY_ZIPCODE_EDITTEXT_HINT = "refresh_channels_by_zipcode_edittext_hint";
  public static final String REFRESH_LANGUAGES_MAPPING_EXTRA = "refresh_languages_mapping_extra";
  /**
   * The four request codes are distinct, so a result handler can tell which request a result
   * answers; a new code must not reuse one.
   */
  public static final int REQUEST_CODE_12288 = 12288;
  public static final int REQUEST_CODE_16384 = 16384;
  public static final int REQUEST_CODE_20480 = 20480;
  public static final int REQUEST_CODE_8192 = 8192;
  /**
   * Page tags compared with equals in createFragment and showContent; they must stay distinct, or
   * the earlier branch in createFragment wins.
   */
  public static final String SETTINGS_CONTENT_ABOUT = "settings_content_about";
  public static final String SETTINGS_CONTENT_CHANNEL = "settings_content_channel";
  public static final String SETTINGS_CONTENT_DEBUG = "settings_content_debug";
  public static final String SETTINGS_CONTENT_DEVICE = "settings_content_device";
  public static final String SETTINGS_CONTENT_DEVICE_CHANNEL_SETTINGS = "settings_content_device_channel_settings";
  public static final String SETTINGS_CONTENT_GENERAL = "settings_content_general";
  public static final String SETTINGS_CONTENT_HEADER = "settings_content_header";
  public static final String SETTINGS_CONTENT_HELP = "settings_content_help";
  public static final String SETTINGS_CONTENT_WATCHLIST = "settings_content_watchlist";
  public static final String SETTINGS_CONTENT_WIRELESS_TRANSFER = "settings_content_wireless_transfer";
  /**
   * Argument key under which SettingsFragment passes the chosen page tag to the header fragment.
   */
  public static final String SETTINGS_CURRENT_FRAGMENT_TAG = "settings_current_fragment_tag";
  /**
   * Detail page names; LorraTroLauncher puts SETTINGS_DETAIL_BROADCAST_LINK under
   * SETTINGS_TAG_DETAIL_ACTIVITY as an extra for SettingsDetailedActivity.
   */
  public static final String SETTINGS_DETAIL_BROADCAST_LINK = "settings_detail_broadcast_link";
  public static final String SETTINGS_DETAIL_DEVICE_INFO = "settings_detail_device_info";
  public static final String SETTINGS_DETAIL_EXTINPUT_CAND = "settings_detail_extinput_cand";
  public static final String SETTINGS_DETAIL_IR_REGISTER = "settings_detail_ir_register";
  public static final String SETTINGS_DETAIL_IR_UNREG = "settings_detail_ir_unreg";
  public static final String SETTINGS_DETAIL_LICENSE = "settings_detail_license";
  public static final String SETTINGS_DETAIL_UNREG_DEVICES = "settings_detail_unreg_devices";
  public static final String SETTINGS_DEVICE_UUID = "settings_device_uuid";
  public static final String SETTINGS_TAG_DETAIL_ACTIVITY = "settings_tag_detail_activity";
}
