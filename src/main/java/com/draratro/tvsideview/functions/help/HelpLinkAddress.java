/*
 * Maps each help situation in the app to a support-site page. String constants hold complete page
 * addresses, and static getters return them: most return a fixed page, a few pick one from a
 * caller-supplied enum through a switch, and one picks by the device's default language.
 * getExpireUrl appends a short query taken from ExpireHelpLinkURLType, and buildRedirectUrl
 * assembles a redirect address from a RedirectFrom code and a device record. The outer class keeps
 * no mutable state, and its methods read only their arguments, the constants and, for the language
 * check, the default Locale.
 */
package com.draratro.tvsideview.functions.help;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.util.TVSURLConfigurator;

import java.util.Locale;

public class HelpLinkAddress {

    /**
     * Every constant is a full page address that begins with the same text as BASE_URL; getters
     * return them as they stand, and several getters below share one constant.
     */
    public static final String FAQ62_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq62.html";

    public static final String ACCOUNT_INFO_URL = "https://www.vendor.example/support/software/videotvsideview/account/info.html";

    public static final String FAQ68_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq68.html";

    public static final String FAQ63_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq63.html";

    public static final String BASE_URL = "https://www.vendor.example/support/software/videotvsideview/";

    public static final String DEVICE_URL = "https://www.vendor.example/support/software/videotvsideview/device.html";

    public static final String FAQ01_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq01.html";

    public static final String FAQ_INDEX_URL = "https://www.vendor.example/support/software/videotvsideview/faq/";

    /**
     * Holds the same text as FAQ01_URL; getFaq01ForLocale returns it for every language other than
     * "ja".
     */
    public static final String FAQ01_DEFAULT_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq01.html";

    public static final String FAQ01_IP_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq01_ip.html";

    public static final String TIPS_URL = "https://www.vendor.example/support/software/videotvsideview/faq/tips.html";

    public static final String FAQ25_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq25.html";

    public static final String FAQ38_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq38.html";

    /**
     * Constants of this form repeat one anchor name as both the query and the fragment; the other
     * anchored FAQ25, FAQ32 and FAQ38 constants follow the same pattern.
     */
    public static final String FAQ38_SAMENET_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq38.html?e_samenet#e_samenet";

    public static final String FAQ38_REGIST_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq38.html?e_regist#e_regist";

    public static final String FAQ25_CONNECT_TAG_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq25.html?e_connectag#e_connectag";

    public static final String FAQ25_CONNECT_NW_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq25.html?e_connectnw#e_connectnw";

    public static final String FAQ24_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq24.html";

    public static final String FAQ32_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq32.html";

    public static final String FAQ32_SAMENET_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq32.html?e_samenet#e_samenet";

    public static final String FAQ32_REGIST_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq32.html?e_regist#e_regist";

    public static final String FAQ32_REGISTSVR_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq32.html?e_registsvr#e_registsvr";

    public static final String FAQ32_REGIST_NEW_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq32.html?e_regist_new#e_regist_new";

    public static final String FAQ32_REGISTSVR_NEW_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq32.html?e_registsvr_new#e_registsvr_new";

    public static final String FAQ40_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq40.html";

    public static final String FAQ23_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq23.html";

    public static final String FAQ31_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq31.html";

    /**
     * Holds the same text as FAQ24_URL and is what getRecorderFaqUrl returns.
     */
    public static final String FAQ24_ALT_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq24.html";

    /**
     * Unlike the other constants it ends with an #android fragment; getPlayerErrorHelpUrl,
     * getAvCoreErrorHelpUrl and getErrorCodeDlfUrl all return it.
     */
    public static final String ERROR_CODE_DLF_URL = "https://www.vendor.example/support/software/videotvsideview/faq/errorcode_dlf.html#android";

    public static final String FAQ55_URL = "https://www.vendor.example/support/software/videotvsideview/faq/faq55.html";

    public static String getDeviceUrl() {
        return DEVICE_URL;
    }

    public static String getFaq01Url() {
        return FAQ01_URL;
 }

    public static String getFaq23Url() {
        return FAQ23_URL;
    }

    /**
     * A null type yields the bare FAQ40 page. Otherwise the enum's suffix is appended with no
     * separator, because each suffix already starts with ?. Example: FROM_EXPIRE_DIALOG gives
     * FAQ40_URL followed by ?notify.
     */
    public static String getExpireUrl(ExpireHelpLinkURLType type) {
        if (type == null) {
            return FAQ40_URL;
        }
        return FAQ40_URL + type.getValue();
    }

    public static String getFaq63Url() {
        return FAQ63_URL;
    }

    /**
     * Each constant carries a query suffix for FAQ40_URL. The suffix begins with ? because
     * getExpireUrl concatenates it directly, which only produces a well-formed address while
     * FAQ40_URL has no query of its own.
     */
    public static enum ExpireHelpLinkURLType {
        FROM_DEVICE_REGISTER("?regist"),
        FROM_DEVICE_SETTING("?setting"),
        FROM_DEVICE_INFO("?info"),
        FROM_EXPIRE_DIALOG("?notify"),
        ;

        private final String mValue;

        ExpireHelpLinkURLType(String value){
            mValue = value;
        }

        public String getValue(){
            return mValue;
        }

        /**
         * Builds a new array on each call, in declaration order, so a caller may change it without
         * affecting other callers.
         */
        public static ExpireHelpLinkURLType[] getAll(){
            ExpireHelpLinkURLType []types = {
                    FROM_DEVICE_REGISTER,
                    FROM_DEVICE_SETTING,
                    FROM_DEVICE_INFO,
                    FROM_EXPIRE_DIALOG
            };
            return types;
        }
    }

    /**
     * Reads the language through getLanguageCode on every call. "ja" selects FAQ01_IP_URL; any
     * other code keeps FAQ01_DEFAULT_URL. Example: a phone set to Japanese gets the faq01_ip page,
     * and one set to English gets faq01.
     */
    public static String getFaq01ForLocale() {

        String url = FAQ01_DEFAULT_URL;
        String language = HelpLinkAddress.getLanguageCode();
        boolean use_ip = false;

        if (("ja").equals(language)) {
            use_ip = true;
        }

        if (use_ip) {
            url = FAQ01_IP_URL;
        }

        return url;
    }

    public static String getFaq24Url() {
        return FAQ24_URL;
    }

    public static String getFaq31Url() {
        return FAQ31_URL;
    }

    public static String getFaq55Url() {
        return FAQ55_URL;
    }

    public static String getFaq68Url() {
        return FAQ68_URL;
    }
    /** Help for the phone permission request: the FAQ index. */
    public static String getPermissionHelpLink() {
        return FAQ_INDEX_URL;
    }

    public static String getFaq62Url() {
        return FAQ62_URL;
    }
    public static String getRecorderFaqUrl() {
        return FAQ24_ALT_URL;
    }

    /** Help for the transfer refused on a rooted device: the same page as EROOR_ROOT_DEVICE. */
    public static String getTransferRootHelpUrl() {
        return FAQ55_URL;
    }

    /** Help for a transferred title that cannot be played: the FAQ index. */
    public static String getMovePlayerHelpUrl() {
        return FAQ_INDEX_URL;
    }

    /** Help for a recording that cannot be played away from home: the FAQ index. */
    public static String getRemotePlayHelpUrl() {
        return FAQ_INDEX_URL;
    }

    /** Help for a recording that cannot be played at home: the FAQ index. */
    public static String getHomePlayHelpUrl() {
        return FAQ_INDEX_URL;
    }

    /** Help for a player start refused on this phone (rooted, USB debugging): the same page as the rooted-device help. */
    public static String getDeweyErrorHelpUrl() {
        return FAQ55_URL;
    }

    /** Help for a player error code: the error code page. */
    public static String getPlayerErrorHelpUrl() {
        return ERROR_CODE_DLF_URL;
    }

    /** Help for an error code of the native player: the error code page. */
    public static String getAvCoreErrorHelpUrl() {
        return ERROR_CODE_DLF_URL;
    }

    /** Help for buying the player plug-in: the FAQ index. */
    public static String getPlayerPluginHelpUrl() {
        return FAQ_INDEX_URL;
    }

    /** Help for a stream that cannot be watched: the FAQ index. */
    public static String getWatchStreamHelpUrl() {
        return FAQ_INDEX_URL;
    }

    /**
     * Five error kinds map to an FAQ32 page or anchor, and EROOR_ROOT_DEVICE maps to FAQ55.
     * Switching on a null type throws NullPointerException before any case is tested. Every
     * current constant has a case, so the return after the switch is reached only by a constant
     * added later without one.
     */
    public static String getRemoteRegisterHelpUrl(RecorderRemoteRegisterHelpUrlType type) {
        switch(type) {
            case CANNOT_CONNECT:
                return FAQ32_SAMENET_URL;
            case ERROR_REGIST_REMOTE_WATCH:
                return FAQ32_REGIST_URL;
            case ERROR_REGIST_REMOTE_WATCH_NOT_FOUND:
                return FAQ32_REGISTSVR_URL;
            case EROOR_ROOT_DEVICE:
                return FAQ55_URL;
            case ERROR_REGIST_REMOTE_FUNCTION:
                return FAQ32_REGIST_NEW_URL;
            case ERROR_REGIST_REMOTE_FUNCTION_NOT_FOUND:
                return FAQ32_REGISTSVR_NEW_URL;
        }
        return FAQ32_URL;
    }

    /**
     * GENERAL has no case, so it falls through to the final return and gets the plain FAQ25 page.
     * UNREGISTERED and CONNECTION_ERROR_WITH_RECORDER also land on FAQ25, but with an anchor,
     * while the other two cases use FAQ38. A null type throws NullPointerException at the switch.
     */
    public static String getTimerRecHelpUrl(RecorderTimerRecHelpUrlType type) {
        switch(type) {
            case SETTING:
                return FAQ38_URL;
            case CANNOT_CONNECT:
                return FAQ38_SAMENET_URL;
            case ERROR_REGIST_REMOTE_REC:
                return FAQ38_REGIST_URL;
            case UNREGISTERED:
                return FAQ25_CONNECT_TAG_URL;
            case CONNECTION_ERROR_WITH_RECORDER:
                return FAQ25_CONNECT_NW_URL;
        }
        return FAQ25_URL;
    }

    public static String getErrorCodeDlfUrl() {
        return ERROR_CODE_DLF_URL;
    }

    public static String getAccountInfoUrl() {
        return ACCOUNT_INFO_URL;
    }

    public static String getSiteRootUrl () {
        return BASE_URL;
    }

    /**
     * Returns the language part of the default Locale, read fresh on each call rather than cached.
     */
    public static String getLanguageCode () {

        return Locale.getDefault().getLanguage();

    }
    public static String getTipsUrl () {
        return TIPS_URL;
    }

    public static String getFaqIndexUrl () {
        return FAQ_INDEX_URL;
    }

    /**
     * Redirect元情報
     * */
    public enum RedirectFrom {
        /**
         * Each code becomes the two characters after "g" in the redirect case parameter; for
         * example, REGISTERED_DEVICE_RA_REGISTRATION_FAILED contributes "01".
         */
        NEW_DEVICE_RA_REGISTRATION_FAILED("00"),
        REGISTERED_DEVICE_RA_REGISTRATION_FAILED("01"),
        CONNECTION_SEQUENCE_FAILED("02");

        private final String value;

        RedirectFrom(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static RedirectFrom[] getAll(){
            RedirectFrom[] from = {NEW_DEVICE_RA_REGISTRATION_FAILED, REGISTERED_DEVICE_RA_REGISTRATION_FAILED, CONNECTION_SEQUENCE_FAILED};
            return from;
        }
    }

    /**
     * Redirect用のURLの構築をする。
     *
     * @param record Redirect先のヘルプサイトを開きたいデバイス情報
     * @param redirectFrom Redirect元情報
     * @return Redirect先のURL
     */
    public static String buildRedirectUrl (@NonNull DeviceRecord record, @NonNull RedirectFrom redirectFrom) {

        String mobileRouterDigit;

        // The final empty segment makes the path end in a slash after rd/001, and the case query
        // parameter is added after that path.
        Uri.Builder builder = new Uri.Builder()
                .scheme("https").authority("www.vendor.example")
                .appendPath("support").appendPath("software").appendPath("videotvsideview")
                .appendPath("rd")
                .appendPath("001")
                .appendPath("");

        // case = "g" + redirect source + ("1" for BDR 1.5G or later, else "0") + "00da"
        StringBuilder caseSb = new StringBuilder();
        caseSb.append("g").append(redirectFrom.getValue());

        // record must not be null: its device type is read without a check, and it decides the
        // one-digit flag.
        if (DeviceType.isBDR15GorLater(record.getDeviceType())) {
            mobileRouterDigit = "1";
        } else {
            mobileRouterDigit = "0";
        }

        caseSb.append(mobileRouterDigit);

        // Worked example: CONNECTION_SEQUENCE_FAILED with a device for which isBDR15GorLater is
        // true gives g + 02 + 1 + 00da = g02100da. NEW_DEVICE_RA_REGISTRATION_FAILED with any
        // other device gives g00000da.
        builder.appendQueryParameter("case", String.valueOf(caseSb.append("00da")));

        // Uri.Builder encodes the path and query when the address is built, and toString returns
        // that encoded form.
        return builder.build().toString();
    }

    /**
     * Help link targets for remote registration errors
     * */
    public static enum RecorderRemoteRegisterHelpUrlType {
        CANNOT_CONNECT,
        ERROR_REGIST_REMOTE_WATCH,
        ERROR_REGIST_REMOTE_WATCH_NOT_FOUND,
        EROOR_ROOT_DEVICE,
        ERROR_REGIST_REMOTE_FUNCTION,
        ERROR_REGIST_REMOTE_FUNCTION_NOT_FOUND;

        public static RecorderRemoteRegisterHelpUrlType[] getAll() {
            RecorderRemoteRegisterHelpUrlType[] values =
                    new RecorderRemoteRegisterHelpUrlType[] { CANNOT_CONNECT,
                            ERROR_REGIST_REMOTE_WATCH,
                            ERROR_REGIST_REMOTE_WATCH_NOT_FOUND,
                            EROOR_ROOT_DEVICE,
                            ERROR_REGIST_REMOTE_FUNCTION,
                            ERROR_REGIST_REMOTE_FUNCTION_NOT_FOUND };
            return values;
        }
    }

    /**
     * Help link targets for recorder timer recording
     * */

    public static enum RecorderTimerRecHelpUrlType {
        /**
         * GENERAL is the only constant that getTimerRecHelpUrl handles through its fallback return
         * instead of a case.
         */
        GENERAL,
        SETTING,
        CANNOT_CONNECT,
        ERROR_REGIST_REMOTE_REC,
        UNREGISTERED,
        CONNECTION_ERROR_WITH_RECORDER;

        public static RecorderTimerRecHelpUrlType[] getAll() {
            // Returns a new array on each call, in declaration order.
            RecorderTimerRecHelpUrlType[] values =
                    new RecorderTimerRecHelpUrlType[] { GENERAL, SETTING, CANNOT_CONNECT, ERROR_REGIST_REMOTE_REC, UNREGISTERED, CONNECTION_ERROR_WITH_RECORDER };
            return values;
        }
    }
}
