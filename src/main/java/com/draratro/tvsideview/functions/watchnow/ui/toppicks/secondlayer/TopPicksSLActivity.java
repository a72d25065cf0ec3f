/*
 * Hosts a single TopPicksSLFragment in fragment_container. On creation it logs the screen view,
 * refreshes the shared VOD device list and sets up the action bar before attaching the fragment.
 * It also ties the shared TopPicksKeywordsController to its own lifecycle, resuming it on each
 * onResume and releasing it on onDestroy, and keeps the soft keyboard hidden while the screen is
 * visible.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.secondlayer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.draratro.sel.espresso.io.service.csx.TopPicksVodServiceList;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.phone.R;
import com.draratro.ui.utils.UiUtils;

import androidx.appcompat.app.ActionBar;

import app.tv.core.BaseActivity;
import app.tv.core.common.log.AppLogger;
import app.tv.core.common.actionlog.ActionLogger;
import app.tv.core.functions.watchnow.ui.toppicks.secondlayer.TopPicksKeywordsController;
import app.tv.core.functions.watchnow.ui.toppicks.secondlayer.TopPicksSLFragment;

import java.util.ArrayList;
import java.util.List;

public class TopPicksSLActivity extends BaseActivity {

    public static final String TAG = TopPicksSLActivity.class.getSimpleName();
    public List<String> keywordList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppLogger.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        UiUtils.init(this);

        // The screen log is sent on every onCreate, including re-creation after a configuration
        // change.
        ActionLogger.getInstance().sendScreenLog(ScreenID.FEATURE_TOPPICKS_SECONDLAYER, ExecuteType.unknown);

        TopPicksVodServiceList.getInstance().updateDeviceList(this);

        setContentView(R.layout.top_picks_single_sl_fragment);
        ba();
        ActionBar actionBar = U();
        // The action bar calls are skipped when no action bar is present.
        if (actionBar != null) {
            actionBar.j(true);
            actionBar.d(true);
        }

        // A new fragment is created each time onCreate runs.
        Fragment fragment = new TopPicksSLFragment();
        fragment.n(getIntent().getExtras());

        L().a().b(R.id.fragment_container, fragment).a();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Returning true makes the inflated keywords menu appear.
        inflater.inflate(R.menu.keywords_fragment, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        AppLogger.verbose(TAG, "onDestroy");
        // The controller is released only when an instance exists.
        if (TopPicksKeywordsController.getInstance() != null) {
            TopPicksKeywordsController.getInstance().release();
        }

        // This switches the soft input mode back from the ALWAYS_HIDDEN mode set in onResume
        // before the window is torn down.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        super.onDestroy();
        keywordList.clear();
        keywordList = null;
    }

    @Override
    public void onResume() {
        // The keyboard is forced hidden each time the screen returns, before the keywords
        // controller resumes.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TopPicksKeywordsController.getInstance().resume();
        super.onResume();
    }

}
