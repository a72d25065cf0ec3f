/*
 * Keeps the genre-color assignment as one JSON string in a private SharedPreferences file, mapping
 * each ProgramCategoryType to an EpgColor through Jackson. loadColors returns an empty map when
 * nothing is stored or the text fails to parse, which the fragment treats as a cue to use its
 * defaults. saveColors writes synchronously and reports whether the write succeeded.
 */
package epg.color;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.draratro.tvsideview.functions.epg.setting.EpgColor;
import com.draratro.txp.data.epg.ProgramCategoryType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EpgColorPrefs {

    public static final String TAG = "a";

    public static final String PREFS_NAME = "epg_color_prefs";

    public static final String KEY_SETTING_INFO = "epg_color_setting_info";

    public final SharedPreferences prefs;

    public ObjectMapper mapper = new ObjectMapper();

    public EpgColorPrefs(Context context) {
        // The application context is used, so this object holds no reference to the activity
        // passed in.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void clear() {
        // Removes every key in epg_color_prefs, not only the color setting.
        prefs.edit().clear().commit();
    }

    public Map<ProgramCategoryType, EpgColor> loadColors() {
        String jsonStr = prefs.getString(KEY_SETTING_INFO, null);
        Map<ProgramCategoryType, EpgColor> loaded = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return new HashMap<ProgramCategoryType, EpgColor>();
        }
        try {
            // Jackson reads both enum keys and enum values by their names. A parse failure leaves
            // loaded null, which becomes an empty map below.
            loaded = mapper.readValue(jsonStr, new TypeReference<Map<ProgramCategoryType, EpgColor>>() {
            });
        } catch (IOException e) {
            e.getStackTrace().toString();
        }
        return loaded == null ? new HashMap<ProgramCategoryType, EpgColor>() : loaded;
    }

    public boolean saveColors(Map<ProgramCategoryType, EpgColor> colors) {
        if (colors == null) {
            return false;
        }

        String jsonStr;
        try {
            jsonStr = mapper.writeValueAsString(colors);
        } catch (JsonProcessingException e) {
            e.getStackTrace().toString();
            return false;
        }
        // commit blocks until the write is done and returns whether it succeeded. The JSON
        // replaces any previous value.
        return prefs.edit().putString(KEY_SETTING_INFO, jsonStr).commit();
    }
}
