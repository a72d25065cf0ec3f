/*
 * Stores which of two start-screen features the user picked, in default shared preferences, and
 * shows a single-choice dialog for changing it. FEATURE_KEYS and FEATURE_TITLE_IDS are parallel
 * lists: the key at index i is shown with the string resource at index i, so both must keep the
 * same length and order. Reads fall back to the first key when nothing is saved, and writes accept
 * only listed keys. The open dialog is kept in a field so dismissDialog can close it from outside.
 */
package app.feature;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.settings.general.UserNameDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultFeatureProvider {

    public static final List<String> FEATURE_KEYS;
    public static final List<Integer> FEATURE_TITLE_IDS;
    public static final String PREF_KEY = "com.draratro.tvsideview.functions.DefaultFeatureProvider.default_feature_key";
    public final Context context;
    public final SharedPreferences prefs;
    public AlertDialog dialog;

    static {
        FEATURE_KEYS = Collections.unmodifiableList(Arrays.asList(new String[]{"service:sony.com:tvsideview:toppicks","service:sony.com:tvsideview:improvedepg"}));
    }
    static {
        FEATURE_TITLE_IDS = Collections.unmodifiableList(Arrays.asList(new Integer[]{Integer.valueOf(R.string.IDMR_TEXT_DEFAULT_SCREEN_SETTINGS_VALUE_TOP_PICKS),Integer.valueOf(R.string.IDMR_TEXT_DEFAULT_SCREEN_SETTINGS_VALUE_EPG)}));
    }

    /**
     * A null context is rejected with NullPointerException before any preference lookup.
     */
    public DefaultFeatureProvider(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException();
        }else {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return;
    }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog=null;
    }

    public String getDefaultFeature() {
        return prefs.getString(PREF_KEY, FEATURE_KEYS.get(0));
    }

    public String getDefaultFeatureTitle() {
        // Maps the key to a title by position, e.g. the second key sits at index 1 and gets the
        // EPG title. A stored value outside FEATURE_KEYS gives index -1, and get throws
        // IndexOutOfBoundsException.
        return getFeatureTitles().get(getFeatureKeys().indexOf(this.getDefaultFeature()));
    }

    public List<String> getFeatureKeys() {
        return FEATURE_KEYS;
    }

    public List<Integer> getFeatureTitleIds() {
        return FEATURE_TITLE_IDS;
    }

    public List<String> getFeatureTitles() {
        // Resolves the resources in list order so the titles line up with FEATURE_KEYS by index.
        List<String> titles = new ArrayList<String>(FEATURE_KEYS.size());
        Iterator<Integer> iterator = this.getFeatureTitleIds().iterator();
        while(iterator.hasNext()) {
            titles.add(this.context.getString(iterator.next().intValue()));
        }
        return titles;
    }

    public boolean isEpgEnabled() {
        // Depends only on the saved country code, not on this provider's preferences.
        return CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode());
    }

    public void setDefaultFeature(String featureKey) throws IllegalArgumentException {
        if (!FEATURE_KEYS.contains(featureKey)) {
            throw new IllegalArgumentException();
        }else {
        // commit writes synchronously, so a read right after sees the new key.
        this.prefs.edit().putString(PREF_KEY, featureKey).commit();
    }
    }

    public AlertDialog showFeatureDialog(UserNameDialog.NameChangeListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.IDMR_TEXT_DEFAULT_SCREEN_SETTINGS_MENU);
        // Preselects the saved default; because titles and keys share indices, idx in the click
        // handler maps straight back to a key.
        int selectedIndex=getFeatureKeys().indexOf(getDefaultFeature());
        builder.setSingleChoiceItems(getFeatureTitles().toArray(new String[0]), selectedIndex, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int idx) {
                String key=getFeatureKeys().get(idx);
                // Saves before notifying, so the callback sees the new default.
                setDefaultFeature(key);
                if (callback != null){
                    callback.onNameChanged();
                }
                dlg.dismiss();
                // Clears the field so a later dismissDialog does not act on this closed dialog.
                DefaultFeatureProvider.this.dialog = null;
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int idx) {
                DefaultFeatureProvider.this.dialog = null;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // The local variable shadows the field; this assignment is what lets dismissDialog reach
        // the shown dialog.
        this.dialog=dialog;
        return dialog;
    }
}
