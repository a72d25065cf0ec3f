/*
 * Lets the user pick genres from an XML resource map, where map values are display names and keys
 * are what gets stored. onActivityCreated reads the saved preference string, loads the map,
 * restores one checked flag per name, and binds GenresAdapter to the names. saveGenres turns the
 * checked rows back into their keys, joins them with ';', and writes the result to the same
 * preference. The checked array, genreNames and the list rows share one index order.
 */
package com.draratro.tvsideview.functions.watchnow.settings.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.util.ResourceUtils;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GenresFragment extends SherlockFragment {
    public static final String TAG = GenresFragment.class.getSimpleName();
    private Context context;
    private List<String> genreNames;
    Map<String, String> genreMap;
    private String savedGenres;

    private ListView genreList;

    private SharedPreferences preferences;
    /**
     * Parallel to genreNames: checked[i] belongs to the name at index i.
     */
    boolean[] checked;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        context = getActivity();
        super.onActivityCreated(savedInstanceState);

        preferences = AppConfig.sSharedPreferences;
        // Defaults to an empty string, so a first run restores nothing as checked.
        savedGenres = preferences.getString(AppConfig.SHARED_PREFERENCE_GENRES, "");

        loadGenreMap(context);
        // The array must be sized before restoreCheckedState, which writes to it by index.
        checked = new boolean[genreNames.size()];
        restoreCheckedState();

        genreList = (ListView) getView().findViewById(R.id.genre_list);

        GenresAdapter adapter = new GenresAdapter(this,
                context, // context
                R.layout.wn_settings_genres_row, // resource
                R.id.wn_settings_genres_row_text, // id of TextView to populate
                genreNames);
        genreList.setAdapter(adapter);

    }

    private void loadGenreMap(Context context) {
        // Load Genre Map
        genreMap = ResourceUtils.getHashMapResource(context, R.xml.genremap);
        // genreNames follows the map's value order, and the list shows it in that order, so
        // positions in checked, genreNames and the ListView line up.
        genreNames = new ArrayList<String>(genreMap.values());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        setActionBarTitle(R.string.espresso_genres);

        return ((Activity) context).getLayoutInflater().inflate(R.layout.genres, null);
    }

    private void setActionBarTitle(final int titleId) {
        if (getActivity() instanceof SherlockFragmentActivity)
            ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle(titleId);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void restoreCheckedState() {
        if (genreMap != null && genreNames != null) {
            int i = 0;
            for (String genre : genreNames) {
                checked[i] = false;
                if (savedGenres != null) {
                    String key = findKeyByValue(genreMap, genre);
                    // Looks for the key anywhere in the stored ';'-joined string; for example,
                    // stored "a;b" checks the genres whose keys are "a" and "b".
                    if (savedGenres.contains(key)) {
                        checked[i] = true;
                    }
                }
                i++;
            }
        }
    }

    @SuppressLint("NewApi")
    protected void saveGenres() {
        SharedPreferences preferences = AppConfig.sSharedPreferences;

        String genres = "";

        int size = genreList.getCount();
        for (int i = 0; i < size; i++) {
            if (checked[i]) {
                // A separator goes only before the second and later keys; for example, checked
                // keys a and c give "a;c", and no checks give "".
                if (genres.trim().length() > 0) {
                    genres += ";" + findKeyByValue(genreMap, genreList.getItemAtPosition(i).toString());
                } else {
                    genres += findKeyByValue(genreMap, genreList.getItemAtPosition(i).toString());
                }
            }
        }
        // On API 9 and above, apply writes in the background; on older versions, commit writes
        // before returning.
        if (Build.VERSION.SDK_INT >= 9) {
            preferences.edit().putString(AppConfig.SHARED_PREFERENCE_GENRES, genres).apply();
        } else {
            preferences.edit().putString(AppConfig.SHARED_PREFERENCE_GENRES, genres).commit();
        }
    }

    // Returns the first key mapped to the given value, or null if there is none.
    public static <T, E> T findKeyByValue(Map<T, String> map, String value) {
        // value must not be null, because it is the receiver of equals; the scan runs over the
        // whole map in its iteration order.
        for (Map.Entry<T, String> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
