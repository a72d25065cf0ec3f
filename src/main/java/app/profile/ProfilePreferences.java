/*
 * Reads and writes the user's profile (sex, birth value, favorite genre list) in the shared
 * default preferences, and builds the option lists and spinner adapter used to pick those values.
 * The genre list is stored as one JSON array string: parseJsonList and toJsonString convert in
 * each direction, and getFavoriteGenres falls back to defaultGenres while nothing is saved. The
 * spinner adapter and the option builders share the same not-set string resource, so the adapter
 * can find that label's position in a list built with isBoldLabel true.
 */
package app.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.PreferenceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfilePreferences {
    public static final SharedPreferences prefs = PreferenceHolder.getDefaultPreferences();

    public static final String legacyKey = "a";

    public static final String sexKey = "profile_sex";
    public static final String birthKey = "profile_birth";
    public static final String genresKey = "profile_favorite_genres";

    /**
     * Builds the list from a JSON array string; null input yields an empty list, and a string that
     * isn't a JSON array fails in the constructor, so it also yields an empty list after the stack
     * trace is printed.
     */
    public static List<String> parseJsonList(String s) {
        ArrayList<String> list = new ArrayList<>();
        if (s != null) {
            try {
                JSONArray array = new JSONArray(s);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * A null list serializes to "[]"; otherwise order is kept, e.g. [drama, anime] becomes a
     * two-element JSON array in that order.
     */
    public static String toJsonString(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i));
            }
        }
        return array.toString();
    }

    /**
     * Returned as-is while no genres are stored; Arrays.asList gives a fixed-size list, so callers
     * must not add to or remove from it.
     */
    public final static List<String> defaultGenres = Arrays.asList(
            "service://tv?type=timer-ranking&genre=drama",
            "service://tv?type=timer-ranking&genre=entertainment",
            "service://tv?type=timer-ranking&genre=anime"
    );

    public static List<String> getFavoriteGenres() {
        String s = prefs.getString(genresKey, null);
        // Only a missing key falls back to the defaults; a saved "[]" returns an empty list, so
        // clearing every genre is kept rather than replaced.
        if (s == null) {
            return defaultGenres;
        }
        return parseJsonList(s);
    }

    public static String getBirth() { return prefs.getString(birthKey, null); }
    public static String getSex() { return prefs.getString(sexKey, null); }
    public static boolean isProfileComplete() {
        // TextUtils.isEmpty treats null and "" alike, so both values must be stored and non-empty.
        return !TextUtils.isEmpty(getSex()) && !TextUtils.isEmpty(getBirth());
    }

    /**
     * apply() commits to disk asynchronously, but the getters see the new value at once through
     * the same SharedPreferences instance.
     */
    public static void setBirth(String value) { prefs.edit().putString(birthKey, value).apply(); }
    public static void setFavoriteGenres(List<String> genres) {
        prefs.edit().putString(genresKey, toJsonString(genres)).apply();
    }
    public static void setSex(String sex) { prefs.edit().putString(sexKey, sex).apply(); }


    public static class ProfileSpinnerAdapter extends ArrayAdapter<String> {

        public String defaultLabel;

        public ProfileSpinnerAdapter(Context context, ArrayList<String> options) {
            super(context, R.layout.profile_preferences_layout1, options);
            defaultLabel = context.getString(R.string.profile_not_set);
        }

        /**
         * getPosition returns -1 when the label isn't in the list, e.g. a sex list built with
         * isBoldLabel false.
         */
        public int getDefaultPosition() {
            return getPosition(defaultLabel);
        }
    }

    /**
     * Lists every year from 1900 through the current year, then the no-answer entry last; with
     * isBoldLabel the not-set label is placed right after "1979", so that list has two extra
     * entries beyond the year count.
     */
    public static ArrayList<String> buildBirthYearOptions(Context c, boolean isBoldLabel) {

        ArrayList<String> options = new ArrayList<>();

        for(int i = 1900; i <= Calendar.getInstance().get(Calendar.YEAR); ++i) {
            options.add(Integer.toString(i));
            if(i == 1979 && isBoldLabel) {
                options.add(c.getString(R.string.profile_not_set));
            }
        }
        options.add(c.getString(R.string.profile_option_no_answer));

        return options;
    }

    public static ArrayList<String> buildSexOptions(Context c, boolean isBoldLabel) {

        ArrayList<String> options = new ArrayList<>();
        // The not-set entry, when present, comes first, ahead of male, female and no-answer.
        if(isBoldLabel) {
            options.add(c.getString(R.string.profile_not_set));
        }
        options.add(c.getString(R.string.profile_option_male));
        options.add(c.getString(R.string.profile_option_female));
        options.add(c.getString(R.string.profile_option_no_answer));
        return options;
    }
}
