package app.dradatec;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A template holds placeholders of the form {text|OPT|OPT...}, where each OPT is URLENC or a pair
 * U+hex_U+hex.
 */
public class TextTemplate {
    public static final String HEX_PATTERN = "([0-9A-Fa-f])+";
    public static final String UNICODE_PREFIX_REGEX = "U\\+";
    public static final String UNICODE_CODE_REGEX = "U\\+([0-9A-Fa-f])+";
    public static final String URL_ENCODE_KEYWORD = "URLENC";
    public static final String UNDERSCORE = "_";
    public static final String UNICODE_PAIR_REGEX = "U\\+([0-9A-Fa-f])+_U\\+([0-9A-Fa-f])+";
    public static final String ENCODE_OPTION_REGEX = "(URLENC|U\\+([0-9A-Fa-f])+_U\\+([0-9A-Fa-f])+)";
    public static final String PLACEHOLDER_REGEX = "\\{text(\\|(URLENC|U\\+([0-9A-Fa-f])+_U\\+([0-9A-Fa-f])+))*\\}";
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile(PLACEHOLDER_REGEX);

    public final String template;

    public TextTemplate(String template) {
        this.template = template;
    }

    /**
     * The "U+" prefix is stripped, then the rest is read as a single code point. For example,
     * "U+0041" becomes "0041", code point 0x41, "A".
     */
    public final String decodeHexCode(String code) {
        return new String(Character.toChars(Integer.parseInt(code.replaceFirst(UNICODE_PREFIX_REGEX, ""), 16)));
    }

    public JSONObject parseJsonObject(String text) throws JSONException {
        String applied = applyEncodings(this.template, text);
        return applied == null ? null : new JSONObject(applied);
    }

    public final byte[] hexToBytes(String hex) {
        // An odd-length hex string drops its last digit. For example, "414" yields one byte, 0x41.
        byte[] bytes = new byte[(hex.length() / 2)];

        for (int i = 0; i < bytes.length; i = i + 1) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i + 1) * 2), 16);
        }

        return bytes;
    }

    // Fills the first {text|...} placeholder found (every occurrence of it) with the text,
    // after applying the placeholder's encodings in the order they are listed.
    public String applyEncodings(String source, String text) {
        if (source == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(source);
        if (matcher == null) {
            return null;
        }
        if (matcher.find()) {
            String placeholder = matcher.group();
            // Splitting "{text|URLENC}" gives ["", "text", "URLENC"]. Index 0 is the empty piece
            // before "{". "text" matches neither option, so it is skipped.
            String[] split = placeholder.split("\\||\\{|\\}", 0);
            for (int i = 1; i < split.length; i = i + 1) {
                if (split[i] != null) {
                    if (split[i].matches(URL_ENCODE_KEYWORD)) {
                        // Each option applies to the already-transformed text, so URLENC before a
                        // pair works on the percent-encoded form.
                        text = Uri.encode(text);
                    } else if (split[i].matches(UNICODE_PAIR_REGEX)) {
                        String[] codes = split[i].split(UNDERSCORE);
                        // Every literal occurrence of the first decoded code is replaced by the
                        // second.
                        text = text.replace(decodeHexCode(codes[0]), decodeHexCode(codes[1]));
                    }
                }
            }
            source = source.replace(placeholder, text);
        }
        return source;
    }
}
