/*
 * Shows a web page inside the app with back, forward and reload controls, opening the URL that the
 * launching intent carries under URL_KEY. onCreate sets the layout, then the action bar, then adds
 * the WebFragment to the layout's container. The back key goes to the fragment first. The action
 * bar's home button finishes the activity. A menu action hands the fragment's current URL to
 * another app through ACTION_VIEW.
 */
package com.draratro.tvsideview.functions.webservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.draratro.tvsideview.phone.R;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import tvs.app.core.BaseActivity;
import tvs.app.core.functions.webservice.WebFragment;

import java.util.ArrayList;

public class WebViewActivity extends BaseActivity {

    /**
     * Key of the launch extra that holds the URL; setupWebFragment copies its value to
     * Intent.EXTRA_TEXT in the same bundle.
     */
    public final static String URL_KEY = "url";

    public WebFragment webFragment;

    private void setupWebFragment() {
        webFragment = new WebFragment();

        ArrayList<WebControlBar.WebAction> actions = new ArrayList<>();
        actions.add(new WebControlBar.WebAction(WebControlBar.WebActionType.BACK));
        actions.add(new WebControlBar.WebAction(WebControlBar.WebActionType.FORWARD));
        actions.add(new WebControlBar.WebAction(WebControlBar.WebActionType.RELOAD));
        webFragment.setWebActions(actions);
        Bundle bundle=getIntent().getExtras();
        // The bundle passed to the fragment holds the URL under both URL_KEY and
        // Intent.EXTRA_TEXT.
        bundle.putString(Intent.EXTRA_TEXT, bundle.getString(URL_KEY));
        webFragment.n(bundle);

        FragmentTransaction transaction = G().a();
        // web_view_container comes from the layout set in onCreate, so setContentView must run
        // before this method.
        transaction.a(R.id.web_view_container, webFragment);
        transaction.b();
    }

    private void setupActionBar() {
        setupToolbar();
        ActionBar actionbar = P();
        actionbar.d(true);
        actionbar.c((CharSequence) null);
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs only when the fragment returns false.
        if (!webFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        setupActionBar();
        setupWebFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps this item in the action bar rather than the overflow menu.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_options_open_browser, 0, R.string.IDMR_TEXT_BTV_OPEN_IN_BROWSER_STRING);
        item.setIcon(R.drawable.ic_actionbar_browser);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_options_open_browser:
            // Uses the URL the fragment reports at the moment of the tap, which need not be the
            // one passed in.
            Uri uri = Uri.parse(webFragment.getCurrentUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            break;
        default:
            break;
        }

        // Every item, handled here or not, still reaches the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_options_open_browser).setEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }
}
