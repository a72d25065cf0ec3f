/*
 * Fills placeholders in deep-link parameters before launch: a search keyword goes into string
 * intent extras and web URLs, and an access token goes into an intent's data URL. URL placeholders
 * can carry encodings, such as {text|URLENC}, which are applied to the keyword in the order
 * written. The replace methods change the given param objects in place and do nothing when the
 * param is null.
 */
package app.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.draratro.csx.meta.entity.deeplink.android.AndroidDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.android.Extra;
import com.draratro.csx.meta.entity.deeplink.android.StringExtra;
import com.draratro.csx.meta.entity.deeplink.web.WebDeepLinkParam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkUtils {

	public static final String HEX_DIGITS_REGEX = "([0-9A-Fa-f])+";

	public static final String UNICODE_PREFIX_REGEX = "U\\+";

	public static final String UNICODE_HEX_REGEX = UNICODE_PREFIX_REGEX + HEX_DIGITS_REGEX;

	public static final String URLENC_TOKEN = "URLENC";

	public static final String UNDERSCORE = "_";

	// two code points joined by "_": occurrences of the first are replaced by the second
	public static final String UNICODE_PAIR_REGEX = UNICODE_HEX_REGEX + UNDERSCORE + UNICODE_HEX_REGEX;

	public static final String ENCODING_REGEX = "("
			+ URLENC_TOKEN + "|"
			+ UNICODE_PAIR_REGEX
			+ ")";

	/**
	 * Matches "{text", then zero or more "|encoding" parts, then "}": for example "{text}",
	 * "{text|URLENC}" or "{text|U+0041_U+0042|URLENC}".
	 */
	public static final String TEXT_PLACEHOLDER_REGEX = "\\{text"
			+ "(\\|" + ENCODING_REGEX + ")*" +
			"\\}";

	public static final String TEXT_PLACEHOLDER = "{text}";

	public static final String UUID_PLACEHOLDER = "{UUID}";

	public static final Pattern TEXT_PLACEHOLDER_PATTERN = Pattern.compile(TEXT_PLACEHOLDER_REGEX);

	public static final String UUID_PREFIX = "uuid:";

	public static final String EXTRA_TYPE_STRING = "es";

	public static byte[] hexToBytes(String unicodeHex) {
		int len = unicodeHex.length();
		// Two hex digits make one byte, so an odd-length input drops its last digit; for example
		// "0AFF" gives {0x0A, (byte)0xFF}, and the second byte is stored as -1.
		byte[] data = new byte[len / 2];

		for (int i = 0; i < data.length; i++) {
			data[i] = (byte)Integer.parseInt(unicodeHex.substring(2 * i, 2 * (i + 1)), 16);
		}

		return data;
	}

	/**
	 * Strips "U+", then reads the remaining hex digits as a single code point. For example,
	 * "U+0041" gives "0041", then code point 0x41, then "A".
	 */
	public static String decodeUnicodeHex(String s) {
		String hex = s.replaceFirst(UNICODE_PREFIX_REGEX, "");
		// Too many digits for an int throws NumberFormatException, and a value above 0x10FFFF
		// makes Character.toChars throw IllegalArgumentException.
		return new String(Character.toChars(Integer.parseInt(hex, 16)));
	}

	public static void replaceTextInIntent(AndroidDeepLinkParam param, String searchKeyword) {
		if (param != null) {
			if (param.intent != null) {
				if (param.intent.extras != null) {
					for (Extra extra : param.intent.extras) {
						// Only extras typed "es" are changed, and only the plain "{text}" form is
						// replaced; encoded placeholders inside extras are left as they are.
						if (extra.type.equals(EXTRA_TYPE_STRING)) {
							StringExtra extraString = (StringExtra)extra;
							extraString.value = extraString.value.replace(TEXT_PLACEHOLDER, searchKeyword);
						}
					}
				}
			}
		}
	}

	public static void replaceTextInUrl(WebDeepLinkParam param, String searchKeyword) {
		if (param != null && !TextUtils.isEmpty(param.url)) {
			String tmpUrl = param.url;
			// Plain "{text}" is replaced first, so the pattern pass below normally meets only
			// placeholders that carry encodings.
			tmpUrl = tmpUrl.replace(TEXT_PLACEHOLDER, searchKeyword);
			tmpUrl = replaceTextPlaceholders(tmpUrl, searchKeyword);
			param.url = tmpUrl;
		}
	}

	// Applies the encodings listed in the first {text|...} placeholder to the keyword and puts it in place of that placeholder
	public static String replaceTextPlaceholders(String url, String keyword) {
		String result = null;

		Matcher matcher = TEXT_PLACEHOLDER_PATTERN.matcher(url);

		if (matcher != null) {
			// With no placeholder in the url, the input string is returned unchanged.
			result = url;

			if (matcher.find()) {

				String placeholder = matcher.group();
				String searchKeyword = keyword;

				// Splitting on '|', '{' and '}' turns "{text|URLENC}" into ["", "text", "URLENC"];
				// starting at index 1 visits "text", which matches neither encoding and is
				// skipped.
				String[] tokens = placeholder.split("\\||\\{|\\}", 0);
				for (int i = 1; i < tokens.length; i++) {
					if (tokens[i] != null) {
						if (tokens[i].matches(URLENC_TOKEN)) {
							// Uri.encode percent-escapes the keyword, so "a b" becomes "a%20b";
							// any pair token written after this one works on the escaped text.
							searchKeyword = Uri.encode(searchKeyword);
						} else if (tokens[i].matches(UNICODE_PAIR_REGEX)) {
							String[] values = tokens[i].split(UNDERSCORE);
							// Every literal occurrence of the first decoded code point is
							// replaced by the second.
							searchKeyword = searchKeyword.replace(decodeUnicodeHex(values[0]), decodeUnicodeHex(values[1]));
						}
					}
				}

				// String.replace swaps every identical copy of this placeholder, but a different
				// {text|...} further along is not handled.
				result = result.replace(placeholder, searchKeyword);
			}
		}

		return result;
	}

	public static void replaceUuidInDataUrl(AndroidDeepLinkParam param, String accessToken) {
		if (param != null && param.intent != null && !TextUtils.isEmpty(accessToken)) {
			String url = param.intent.dataUrl;
			if (!TextUtils.isEmpty(url)) {
				// replace removes every "uuid:" in the token, not only a leading one; for example
				// "uuid:abc" becomes "abc" before it fills {UUID}.
				accessToken = accessToken.replace(UUID_PREFIX, "");
				param.intent.dataUrl = url.replace(UUID_PLACEHOLDER, accessToken);
			}
		}
	}
}
