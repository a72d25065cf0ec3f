/*
 * Hosts a detail screen whose content is one fragment chosen from the launch intent's bundle.
 * onCreate builds the layout, the action bar and a non-cancelable progress dialog. onResume then
 * either restores the saved title after recreation, or resolves a title from the bundle, asks
 * FragmentFactory for a fragment, adds it to the back stack and clears the intent. The bundle
 * comes from a "fragment_bundle" extra or from a "query" extra turned into a search bundle. Back,
 * Up and the API 33 back callback all finish the activity only while the loading dialog is hidden.
 */
package com.draratro.tvsideview.functions.detail;

import app.css.search.CssSearchFragment;

import app.dialog.ProgressDialog;

import app.detail2.FragmentFactory;

import app.fragmentevents.FragmentEventsActivity;

import detail.DetailActionLogger;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.functions.remote.rdis.RdisClientBase;
import com.draratro.txp.util.HeapUtil;
import com.draratro.util.ScreenUtil;

public class DetailActivity extends FragmentEventsActivity {

    public final static String TAG = DetailActivity.class.getSimpleName();
    public static final String RESTORE_TITLE_KEY = "bundle_restore_title";
    public static final String RESTORE_IS_RESTORED_KEY = "bundle_restore_is_restored";

    /**
     * Every fragment added by addFragment goes into this container view.
     */
    public final int containerId = R.id.containerId;

    /**
     * Reapplied after onConfigurationChanged rebuilds the layout, and saved in
     * onSaveInstanceState; empty until a title is resolved.
     */
    public String title;

    /**
     * Held from onCreate until the first onResume reads the restore flag and title from it, then
     * set to null so later resumes ignore it.
     */
    public Bundle savedInstanceState;
    /**
     * When true, onResume reapplies the saved title instead of adding a fragment, then resets it
     * to false.
     */
    public boolean restored = false;

    /**
     * Disconnected in onPause and connected again in onResume only when non-null; dropped in
     * onDestroy.
     */
    public RdisClientBase rdisClient;

    public DetailConfig.InfoType infoType;

    /**
     * Created in onCreate, so the back handlers and the show and dismiss methods assume onCreate
     * has already run.
     */
    public ProgressDialog loadingDialog;

    /**
     * Static entry point used by the API 33 back callback; it applies the same dialog check as
     * onBackPressed.
     */
    public static void handleBackRequest(DetailActivity instance) {
        instance.finishIfDialogHidden();
    }

    /**
     * While the dialog is showing, back is ignored and the activity stays open; otherwise it
     * finishes.
     */
    private void finishIfDialogHidden() {
        if(!this.loadingDialog.isShowing()) {
            finish();
        }
    }

    /**
     * The callback unregisters itself before acting, so it fires at most once per registration,
     * even when the dialog is showing and the activity stays open.
     */
    @TargetApi(33)
    public OnBackInvokedCallback createOnBackInvokedCallback() {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                DetailActivity.this.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                DetailActivity.handleBackRequest(DetailActivity.this);
            }
        };
    }

    /**
     * Logs a launch only for related-content placements or cast info, and records infoType from
     * the bundle as it goes; with no bundle, infoType keeps its old value.
     */
    public void openFromIntent() {
        Bundle bundle = getIntentBundle();

        if (bundle != null) {
            ActionLogUtil.Placement placement = (ActionLogUtil.Placement)bundle.getSerializable("placement");
            infoType = (DetailConfig.InfoType) bundle.getSerializable("info_type");

            if ((placement == ActionLogUtil.Placement.RELATED_CONTENT) || (infoType == DetailConfig.InfoType.CAST)) {
                DetailActionLogger.logDetailLaunch(this, bundle, null);
            }
        }
    }

    /**
     * Returns null when there is no intent (onResume sets it to null after first use) or when
     * neither extra is present; "fragment_bundle" wins over "query" when both exist.
     */
    public Bundle getIntentBundle() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }

        // 標準のfragment_bundleの取得を試みる
        Bundle intentData = null;
        if (intent.hasExtra("fragment_bundle"))
        {
            intentData = intent.getBundleExtra("fragment_bundle");
        }
        else if (intent.hasExtra("query")){
            // 検索キーワードからバンドルを生成
            String keyword = intent.getStringExtra("query");
            // A query builds a CSS search bundle whose title label depends on whether EPG is
            // enabled for the saved country code.
            intentData = new Bundle();
            intentData.putSerializable("service", DetailConfig.Service.CSS);
            intentData.putString("keyword", keyword);
            if (CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
                intentData.putString("detail_title", getString(R.string.SMKTM_22_recording_CONT_search_label_TXT_MSTR));
            } else {
                intentData.putString("detail_title", getString(R.string.SMKTM_22_recording_LIVE_search_label_TXT_MSTR));
            }
        }

        if (intentData == null) {
            return null;
        }

        return intentData;
    }

    public RdisClientBase getRdisClient() {
        return rdisClient;
    }

    public void dismissDialog() {
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Must run after setContentView, since it configures the toolbar of the current layout;
     * onConfigurationChanged calls it again after reinflating.
     */
    public void setupActionBar() {
        initToolbarAndTabs();

        ActionBar aBar = getSupportActionBar();
        if (aBar != null) {
            aBar.setDisplayHomeAsUpEnabled(true);
            aBar.setHomeActionContentDescription(getString(R.string.SMKTM_02_common_CR_navi_back_BTN_ITEM));
        }

        readActionBarSize();
        clearScrollFlags();
        showContentView();
    }

    public boolean isPhoneScreen() {
        return ScreenUtil.isPhoneScreen(this);
    }

    public void clearScrollFlags() {
        // Zero scroll flags keep the toolbar pinned instead of letting it scroll away with the
        // content.
        AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        param.setScrollFlags(0);
    }

    /**
     * Title precedence: detail_title, then program_detail_title_key, then cast_detail_name_key; a
     * key mapped to null falls through to the next. Example: no detail_title, program title "News"
     * and subtitle "7PM" give "News 7PM".
     */
    public void resolveTitle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String name = null;
        if (bundle.containsKey("detail_title")) {
            name = bundle.getString("detail_title");
        }

        if (name == null && bundle.containsKey("program_detail_title_key")) {
            name = bundle.getString("program_detail_title_key");
        }

        if (name == null && bundle.containsKey("cast_detail_name_key")) {
            name = bundle.getString("cast_detail_name_key");
        }

        if (name == null) {
            // With no name the field is cleared, but the action bar keeps whatever title it
            // already shows.
            this.title = "";
            return;
        }

        String subTitle = bundle.getString("program_detail_subtitle_key");

        // An empty name is not joined with the subtitle, so a title of "" stays "".
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(subTitle)) {
            name = name + " " + subTitle;
        }

        updateTitle(name);
    }

    public void updateTitle(String name) {
        this.title = name;
        ActionBar aBar = getSupportActionBar();
        if (aBar != null) {
            aBar.setTitle(name);
        }
    }

    public void readActionBarSize() {

        TypedValue tv = new TypedValue() ;
        int[] attr = new int[] { android.R.attr.actionBarSize } ;
        TypedArray style = this.obtainStyledAttributes(tv.data, attr);
        style.recycle();
    }

    /**
     * Returns false and changes nothing if the fragment is already added. The fragment must
     * implement IDetailFragment or the cast throws ClassCastException; its group type names the
     * back-stack entry.
     */
    public boolean addFragment(Fragment fragment) {

        if (fragment.isAdded()) {
            return false;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        IDetailFragment detailFragment = (IDetailFragment)fragment;
        ft.addToBackStack(detailFragment.getDetailGroupType().toString());
        // commitAllowingStateLoss does not throw if state has already been saved; the commit
        // itself runs asynchronously.
        ft.add(containerId, fragment).commitAllowingStateLoss();
        setAppBarExpanded(true, false);
        return true;
    }

    public void showDialog() {
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showContentView() {
        View view = findViewById(R.id.content_view);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null bundle makes resolveTitle return early and leaves the choice to the factory; a null
     * fragment adds nothing. Search fragments also hide the tab row.
     */
    public void showDetailFragment(Bundle bundle) {

        HeapUtil.getHeapMessage();

        resolveTitle(bundle);
        Fragment fragment = new FragmentFactory().createFragment(bundle, this);
        if (fragment != null) {
            if (fragment instanceof CssSearchFragment) {
                setTabVisibility(View.GONE);
            }
            addFragment(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        finishIfDialogHidden();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The old content is removed and the layout reinflated, so the action bar setup and the
        // saved title have to be applied again to the new views.
        ViewGroup group = (ViewGroup) findViewById(R.id.mainContent).getParent();
        group.removeAllViews();
        setContentView(R.layout.activity_app_detail);
        setupActionBar();
        updateTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so onResume can tell a recreation from a fresh launch.
        this.savedInstanceState = savedInstanceState;

        this.title = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        super.setTitle(this.title);
        setupActionBar();

        loadingDialog = new ProgressDialog(this);
        // Non-cancelable, so only code dismisses it; the back handlers check it to decide whether
        // to finish.
        loadingDialog.setCancelable(false);
        openFromIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        rdisClient = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the next non-restored onResume read the new bundle and add a
        // fragment for it.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back, and the event still passes on to super.
                finishIfDialogHidden();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (rdisClient != null) {
            rdisClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume after recreation the title comes from saved state and no new fragment
        // is added. The rdis client is not reconnected on this path.
        if (savedInstanceState != null) {
            // Only a bundle written by onSaveInstanceState carries true here, so a fresh launch
            // reads false.
            this.restored = savedInstanceState.getBoolean(RESTORE_IS_RESTORED_KEY, false);
            this.title = savedInstanceState.getString(RESTORE_TITLE_KEY);
            savedInstanceState = null;
        }

        if (restored) {
            restored = false;
            updateTitle(title);
            // Clearing the intent here and below keeps a later resume from reading the same bundle
            // again, since getIntentBundle then returns null.
            setIntent(null);
        } else {
            showDetailFragment(getIntentBundle());
            setIntent(null);

            if (rdisClient != null) {
                rdisClient.connect(this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(RESTORE_TITLE_KEY, this.title);
        // Always true, so every recreation takes the restore path in onResume.
        outState.putBoolean(RESTORE_IS_RESTORED_KEY, true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
