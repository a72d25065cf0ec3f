/*
 * Hosts the local video detail fragment in detail_content and passes back, up and result events to
 * it. A delete result for request code 100 closes the screen with a done toast, while a cancelled
 * result shows nothing.
 */
package com.draratro.tvsideview.functions.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.draratro.tvsideview.phone.R;

import app.shared.core.BaseActivity;
import app.shared.core.feature.mydevice.MyDeviceVideoDetailFragment;
import app.shared.core.util.ToastHelper;

public class MyDeviceVideoDetailActivity extends BaseActivity {
    
    public MyDeviceVideoDetailFragment detailFragment;

    /**
     * Does nothing when no fragment was created.
     */
    public void handleUpNavigation() {
        if (null != detailFragment) {
            detailFragment.onUpNavigation();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Same value the list activity calls DELETE_LOCAL_VIDEO; other request codes are
            // ignored.
            case 100:
                switch (resultCode) {
                    case RESULT_OK:
                        // finish() only asks for the activity to close, so the toast below still
                        // runs.
                        finish();
                        ToastHelper.show(this, getResources().getString(R.string.IDMR_TEXT_MSG_DELETE_LOCALVIDEO_FINISH), Toast.LENGTH_SHORT);
                        return;
                    case RESULT_CANCELED:
                        return;
                    // Any result code other than OK or cancelled is treated as a failed delete.
                    default:
                        ToastHelper.show(this, getResources().getString(R.string.IDMR_TEXT_ERRMSG_MULTI_DELETE_VIDEO), Toast.LENGTH_SHORT);
                        return;
                }
        }
    }

    @Override
    public void onBackPressed() {
        if (null != detailFragment) {
            detailFragment.handleBack();
        }
        // The fragment is told first, and the superclass back handling still runs afterwards,
        // unlike the list screen, where the fragment takes over back entirely.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_device_detail_activity);

        // The fragment is created only on a fresh start, and only when the intent carries extras.
        // On a recreation the fragment manager restores it, and it is looked up again. Without
        // extras the field stays null and back and up reach no fragment.
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                detailFragment = MyDeviceVideoDetailFragment.newInstance(arguments);
                G().a().a(R.id.detail_content, detailFragment).a();
            }
        } else {
            detailFragment = (MyDeviceVideoDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_content);
        }
        
        initToolbar();
        ActionBar aLocalSupportAction = P();
        if (null != aLocalSupportAction) {
            aLocalSupportAction.d(true);
            aLocalSupportAction.g(false);
        }
        setTitle("");
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleUpNavigation();
        }
        // Home also goes on to the superclass, whose return value is the result.
        return super.onOptionsItemSelected(item);
    }
}
