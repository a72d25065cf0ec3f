/*
 * Lets the user pick the guide entry a channel maps to by hosting a ManualMappingFragment in one
 * container and swapping in a new keyword search on request. onCreate reads the uri, channel
 * number and title from the intent bundle, keeps them in fields and shows the fragment with that
 * same bundle. The search button opens a dialog whose OK button feeds the typed text to
 * startSearch, which builds a new bundle from those fields. System back, the toolbar's home item
 * and the fragment's back listener all end in the base activity's default back handling.
 */
package com.draratro.tvsideview.functions.epg.manualmapping;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.BaseTvSideViewActivity;
import com.draratro.tvsideview.phone.R;

import java.lang.ref.WeakReference;

public class ManualMappingActivity extends BaseTvSideViewActivity implements ManualMappingFragment.BackPressedListener {
    public static final String TAG = "ManualMappingActivity";
    public static final String KEY_SEARCH_TYPE = "manual_mapping_search_type_key";
    public static final String KEY_TITLE = "manual_mapping_title_key";
    public static final String KEY_URI = "manual_mapping_uri_key";
    public static final String KEY_CHANNEL_NUM = "manual_mapping_channel_num_key";
    public static final String KEY_KEYWORD = "manual_mapping_keyword_key";
    public static final String KEY_FRAGMENT_BUNDLE = "manual_mapping_fragment_bundle";
    public static final int SEARCH_TYPE_NONE = 0;
    public static final int SEARCH_TYPE_CHANNEL = 0;
    public static final int SEARCH_TYPE_KEYWORD = 1;
    /**
     * Fragment container in the device_settings_list layout; showSearchFragment looks up and
     * places fragments here.
     */
    public final int containerId = R.id.fragment_frame;
    /**
     * Set once in onCreate from the incoming bundle and copied into every keyword-search bundle,
     * so each new fragment keeps the same channel.
     */
    public String uri;
    public String channelNum;
    public String title;
    /**
     * Replaced by a fresh EditText each time the dialog opens, so getSearchText reads the text of
     * the dialog shown most recently.
     */
    public EditText searchEditText;
    public final View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showSearchDialog();
        }
    };

    @TargetApi(33)
    @Override
    public OnBackInvokedCallback getBackCallback() {
        // Unregisters itself before running the back handling, so one registration handles at most
        // one back gesture.
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                handleBack();
            }
        };
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Holds the activity weakly so an open dialog does not keep it reachable; if the activity has
     * been collected, pressing OK does nothing.
     */
    public static class SearchClickListener implements DialogInterface.OnClickListener {
        public WeakReference<ManualMappingActivity> activityRef;

        public SearchClickListener(ManualMappingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ManualMappingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.startSearch(activity.getSearchText());
        }
    }

    private String getSearchText() {
        return searchEditText.getText().toString();
    }

    private void handleBack() {
        super.onBackPressed();
    }

    /**
     * Builds a bundle marked as a keyword search that carries the channel fields from onCreate;
     * typing "news" gives KEY_SEARCH_TYPE 1 and KEY_KEYWORD "news". An empty entry still starts a
     * search with an empty keyword, because the text is never null.
     */
    private void startSearch(String keyword) {
        if (keyword != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_SEARCH_TYPE, SEARCH_TYPE_KEYWORD);
            bundle.putString(KEY_URI, uri);
            bundle.putString(KEY_TITLE, title);
            bundle.putString(KEY_CHANNEL_NUM, channelNum);
            bundle.putString(KEY_KEYWORD, keyword);
            showSearchFragment(bundle);
        }
    }

    private void showSearchDialog() {
        searchEditText = new EditText(this);
        searchEditText.setSingleLine();
        // Cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.IDMR_TEXT_COMMON_SEARCH_STRING)
                .setView(searchEditText)
                .setInverseBackgroundForced(true)
                .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new SearchClickListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
                .show();
    }

    private void showSearchFragment(Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ManualMappingFragment fragment
                = (ManualMappingFragment) fm.findFragmentById(containerId);
        // Both branches install a new fragment built from the bundle: add is used for the first
        // one and replace discards the fragment already shown. commitAllowingStateLoss lets this
        // run after the state is saved, but the change can then be lost if the activity is
        // recreated.
        if (fragment == null) {
            fragment = new ManualMappingFragment();
            fragment.setArguments(bundle);
            transaction.add(containerId, fragment)
                    .commitAllowingStateLoss();
        } else {
            fragment = new ManualMappingFragment();
            fragment.setArguments(bundle);
            transaction.replace(containerId, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackRequested() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_settings_list);
        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.IDMR_TEXT_CHANNEL_ASIGN_SETTING);

        // The caller must supply this bundle, or the getString calls below throw
        // NullPointerException; a missing key leaves its field null.
        Bundle bundle = getIntent().getBundleExtra(KEY_FRAGMENT_BUNDLE);
        uri = bundle.getString(KEY_URI);
        channelNum = bundle.getString(KEY_CHANNEL_NUM);
        title = bundle.getString(KEY_TITLE);

        TextView explainView = findViewById(R.id.manual_mapping_text);
        // channelNum is inserted into the localized explanation text.
        explainView.setText(
                String.format(getString(R.string.IDMR_TEXT_CHOOSE_FROM_CHANNELS), channelNum));
        Button searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setText(R.string.IDMR_TEXT_COMMON_SEARCH_STRING);
        searchButton.setOnClickListener(searchClickListener);

        // The first fragment receives the caller's bundle unchanged, including whatever search
        // type the caller set.
        showSearchFragment(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back; super still runs and its result is returned.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
