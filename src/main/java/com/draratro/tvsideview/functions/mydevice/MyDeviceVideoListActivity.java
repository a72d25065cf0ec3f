/*
 * Hosts the local video list fragment and turns the results of single-delete and multi-delete
 * screens into toasts. Request codes 100 and 101 share one handler that differs only in the
 * success message, and an OK result also ends the fragment's action mode.
 */
package com.draratro.tvsideview.functions.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.draratro.tvsideview.phone.R;

import app.shared.core.BaseActivity;
import app.shared.core.util.ToastHelper;

public class MyDeviceVideoListActivity extends BaseActivity {

    /**
     * Request codes checked in onActivityResult; 100 matches the value the detail screen checks.
     */
    private static final int DELETE_LOCAL_VIDEO = 100;
    private static final int EDIT_MODE = 101;

    public MyDeviceVideoListFragment listFragment;

    /**
     * Success feedback needs the fragment: with none, an OK result shows no toast. A cancelled
     * result shows nothing, and every other result code shows the failed-delete message.
     */
    private void handleDeleteResult(int resultCode, final String finishMessage) {
        switch (resultCode) {
            case RESULT_OK:
                if (listFragment != null) {
                    listFragment.finishActionMode();
                    ToastHelper.show(this, finishMessage, Toast.LENGTH_SHORT);
                }
                return;
            case RESULT_CANCELED:
                return;
            default:
                ToastHelper.show(this, getResources().getString(R.string.IDMR_TEXT_ERRMSG_MULTI_DELETE_VIDEO), Toast.LENGTH_SHORT);
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other request code falls through the switch and does nothing.
        switch (requestCode) {
            case DELETE_LOCAL_VIDEO:
                handleDeleteResult(resultCode, getResources().getString(R.string.IDMR_TEXT_MSG_DELETE_LOCALVIDEO_FINISH));
                return;
            // Handled the same way as a single delete, but with the multi-delete success text.
            case EDIT_MODE:
                handleDeleteResult(resultCode, getResources().getString(R.string.IDMR_TEXT_MSG_MULTI_DELETE_LOCALVIDEO_FINISH));
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // When a fragment exists it alone handles back; the superclass back handling runs only
        // when there is none.
        if (listFragment != null) {
            listFragment.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_device_detail_activity);

        // The fragment container gets the common background color, which the detail screen, using
        // the same layout, does not set.
        View root = findViewById(R.id.detail_content);
        root.setBackgroundColor(ContextCompat.a(this, R.color.common_background));

        // The fragment is created only on a fresh start, and only when the intent carries extras.
        // On a recreation the fragment manager restores it, and it is looked up again. Without
        // extras listFragment stays null.
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                listFragment = MyDeviceVideoListFragment.newInstance(arguments);
                G().a().a(R.id.detail_content, listFragment).a();
            }
        } else {
            listFragment = (MyDeviceVideoListFragment) getSupportFragmentManager().findFragmentById(R.id.detail_content);
        }

        initToolbar();
        ActionBar ALocalSupportAction  = P();
        if (null != ALocalSupportAction) {
            ALocalSupportAction.d(true);
            ALocalSupportAction.g(false);
        }
        setTitle("");
    }
}
