/*
 * Builds a comma-separated list of the language codes selected in the cached EPG language mapping
 * and wraps it in a one-entry parameter map.
 */
package obveto;

import android.content.Context;

import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.txp.data.epg.db.EpgChannelPreLangCache;
import com.draratro.txp.data.language.LangChannelMapping;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>EPG language helper.</p>
 *
 */
public class SerialHelper {

    /**
     * Returns null when the list is null or empty, for example when no language is selected.
     * Otherwise it returns a map holding only the "serial_abtak" key.
     */
    public static HashMap<String, String> buildSerialParams(final Context context) {
        String serial = buildLanguageList(context);
        if (serial != null && serial.length() != 0) {
            final HashMap<String, String> sp = new HashMap<String, String>();
            sp.put("serial_abtak", serial);
            return sp;
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null context. Otherwise it walks getSortedLangs in order and keeps only
     * selected languages with a non-null code. For example, selected codes "en" and "fr" give
     * "en,fr", and no selection gives "".
     */
    public static String buildLanguageList(final Context context) {
        if (context == null) {
            return null;
        }
        final EpgChannelPreLangCache epgChannelPreLangCache = new EpgChannelPreLangCache(context);
        final LangChannelMapping lcMapping = epgChannelPreLangCache.loadToMapping(context.getContentResolver(), null);
        StringBuilder strBuilder = new StringBuilder();
        boolean append = false;

        final ArrayList<Language> sortedLangs = lcMapping.getSortedLangs();
        for (Language lang : sortedLangs) {
            if (!lang.isSelected() || lang.getCode() == null) {
                continue;
            }

            // The flag puts a comma only between kept codes, so there is none before the first or
            // after the last.
            if (append) {
                strBuilder.append(",");
            }
            strBuilder.append(lang.getCode());
            append = true;
        }

        return strBuilder.toString();
    }
}
