package com.draratro.tvsideview.common.csx.dradatec2;

import android.text.TextUtils;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.txp.csx.dradatec.Response.ResultCode;
import com.draratro.txp.util.CsxDateConverter;
import com.draratro.util.Strings;

import app.epg.EpgPreferences;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DradaTecUtils {

    /**
     * Join String elements with comma(',').
     * <br><br>
     * Empty strings are skipped.
     * @param elements List of strings to be joined.
     * @return Joining string. Null is returned if elements is null or empty.
     */
    public static String joinNonEmpty(List<String> elements) {
        if (elements == null) {
            return null;
        }
        String ret = null;

        StringBuilder builder = new StringBuilder();
        for (String element : elements) {
            if (TextUtils.isEmpty(element)) {
                continue;
            }
            builder.append(element);
            builder.append(",");
        }

        // ここまでで "element,element,"という文字列ができてるので、後方のカンマを切り落とす
        int index = builder.length() - 1;
        // e.g. ["a", "", "b"] builds "a,b," (length 4), so index 3 gives "a,b". If every element
        // is empty the builder is empty, index is -1 and null is returned.
        if (index <= 0) {
            // 要素を持っていない
            return ret;
        }
        ret = builder.substring(0, index);

        return ret;
    }

    /**
     * Append service name to broadcastUri
     * @param srcBroadcastUri broadcast uri, with or without a service name
     * @param srvName service name to set
     * @return uri with the given service name, the source uri if it does not match, or null if it is empty
     */
    public static String appendServiceName(String srcBroadcastUri, String srvName) {
        if (TextUtils.isEmpty(srcBroadcastUri)) {
            return null;
        }
        String cacheUri = srcBroadcastUri;
        // With an existing srvName the old value is captured and replaced, otherwise srvName is
        // appended after trip. e.g. "tv:x?trip=1" with "s" gives "tv:x?trip=1&srvName=s". Text
        // outside the match is dropped.
        String[] connectors = cacheUri.contains("&srvName=") ? new String[] {
            "tv:([^\\?]*)\\?trip=([^&]*)&srvName=([^\b]*)", "tv:%s?trip=%s&srvName=%s"
        } : new String[] {
            "tv:([^\\?]*)\\?trip=([^&]*)", "tv:%s?trip=%s&srvName=%s"
        };
        Matcher matcher = Pattern.compile(connectors[0]).matcher(cacheUri);
        String resultUri = "";
        if (matcher.find()) {
            resultUri = String.format(connectors[1], new Object[] {
                matcher.group(1), matcher.group(2), srvName
            });
            return resultUri;
        } else {
            // A URI without the "tv:...?trip=" form is returned unchanged.
            return srcBroadcastUri;
        }
    }

    /**
     * Returns current country type
     * @return current country
     * @throws DradaTecException if the country cannot be determined
     */
    public static CountryType currentCountry() throws DradaTecException {
        return detectCountry();
    }

    /**
     * Returns default country type
     * @return default country
     * @throws DradaTecException if the country cannot be determined
     */
    public static CountryType defaultCountry() throws DradaTecException {
        return detectCountry();
    }

    /**
     * Convert string to {@link CountryType}
     * @param isoForCountry ISO 3166 alpha-3 country code
     * @return country
     * @throws DradaTecException if the code is not a known country
     */
    public static CountryType toCountryType(String isoForCountry) throws DradaTecException {
        try {
            // The code is upper-cased before lookup. A code CountryType does not know becomes
            // ApplicationException.
            return CountryType.fromString(Strings.toUpperCaseEngCheck(isoForCountry));
        } catch (IllegalArgumentException e) {
            throw new DradaTecException(ResultCode.ApplicationException);
        }
    }

    /**
     * detect country of UI
     * @return {@link CountryType}
     * @throws DradaTecException if the country cannot be determined
     */
    public static CountryType detectCountry() throws DradaTecException {
        // code が未設定の場合は、さらに端末の locale country code を取得する
        new EpgPreferences();
        String country = EpgPreferences.getCountry();
        Locale loc;
        if ("other_country_code".equals(country)) {
            loc = Locale.getDefault();
        } else {
            // The stored preference is used as the region code of a locale with no language.
            loc = new Locale("", country);
        }

        try {
            // 3文字大文字で、国を表す(USA等)
            String isoForCountry = loc.getISO3Country();
            return toCountryType(isoForCountry);
        } catch (MissingResourceException e) {
            throw new DradaTecException(ResultCode.ApplicationException);
        }

    }

    /**
     * Returns current language type
     * @return current language
     */
    public static LanguageType currentLanguage() {
        // Three-letter ISO 639 code, e.g. "eng". Unlike the country lookup, nothing here turns a
        // failure into DradaTecException.
        String isoForLanguage = Strings.toLowerCaseEngCheck(Locale.getDefault().getISO3Language());
        return LanguageType.fromString(isoForLanguage);
    }

    /**
     * Returns the start (0:00) of the current day, where times before 4:00 count as the previous day.
     * @return time string
     */
    public static String getDayStartTimeString() {
        Calendar calendar = Calendar.getInstance();
        // Shifting back 4 hours first makes 0:00 to 3:59 count as the previous day. 02:30 on the
        // 5th gives 0:00 on the 4th, while 10:00 on the 5th gives 0:00 on the 5th.
        calendar.add(Calendar.HOUR_OF_DAY, -4);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return CsxDateConverter.toStringTime(calendar.getTime());
    }

}
