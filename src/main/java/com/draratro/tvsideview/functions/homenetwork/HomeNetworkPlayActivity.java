/*
 * Starts playback of a DLNA content item whose content URI arrives in the "uri" intent extra.
 * onCreate starts a CursorLoadTask on a pooled executor and shows a cancelable loading dialog
 * wired to a LoadCancelListener. The task and callbacks reach the private steps through the static
 * accessors loadCursor, notifyPlaybackError and launchPlayer. queryCursor must run before
 * startPlayer, because it records the server UDN from the URI that startPlayer passes with the
 * cursor to a PlayExecutorFragment.
 */
package com.draratro.tvsideview.functions.homenetwork;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.tvsideview.functions.homenetwork.player.PlayExecutorFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ThreadPoolExecutorWrapper;

import app.common.core.BaseFragmentActivity;
import app.common.core.feature.homenetwork.CursorLoadTask;
import app.common.core.feature.homenetwork.LoadCancelListener;
import app.common.core.feature.homenetwork.PlayCallback;
import app.common.core.util.log.DebugLog;

public class HomeNetworkPlayActivity extends BaseFragmentActivity {
    public static final String TAG = HomeNetworkPlayActivity.class.getSimpleName();

    public ProgressDialog progressDialog;

    public String udn;

    /**
     * It queries the content resolver for the URI in the extra and sets udn as a side effect. An
     * empty result is closed and replaced by null, so callers get either null or a cursor already
     * on its first row.
     */
    private Cursor queryCursor() {
        Uri uri = Uri.parse(getIntent().getStringExtra("uri"));
        udn = DlnaCdsStore.getUdnFromUri(uri);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst() == false) {
            DebugLog.log(TAG, "cursor is invalid.");
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    private void showPlaybackError() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.IDMR_CAUTION_CANNOT_PLAYBACK).setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null)
                .setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Dismissing the error dialog in any way finishes the activity: the OK button, back, or a
        // touch outside. The listener is attached after show and still applies.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    // 他クラスから呼び出すためのアクセサ
    public static Cursor loadCursor(HomeNetworkPlayActivity activity) {
        return activity.queryCursor();
    }

    public static void notifyPlaybackError(HomeNetworkPlayActivity activity) {
        activity.showPlaybackError();
    }

    public static void launchPlayer(HomeNetworkPlayActivity activity, Cursor cursor) {
        activity.startPlayer(cursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // パラメータ生成のタスク
        AsyncTask task = new CursorLoadTask(this);
        // The load task runs with no parameters on ThreadPoolExecutorWrapper.EXECUTOR, while the
        // loading dialog is shown on the UI thread.
        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR, new Void[0]);

        // ローディングダイアログ表示
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.IDMR_TEXT_LOADING));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        // Cancelling the dialog passes both this activity and the running task to
        // LoadCancelListener.
        progressDialog.setOnCancelListener(new LoadCancelListener(this, task));
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        udn = null;
        // progressDialog is assigned in onCreate and cleared only here, so it is non-null when
        // dismissed.
        progressDialog.dismiss();
        progressDialog = null;

        super.onDestroy();
    }

    private void startPlayer(Cursor cursor) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String fragmentTag = PlayExecutorFragment.class.getSimpleName();
        // An existing fragment under the same tag is reused, so a repeated call updates its play
        // item and callback instead of adding a second fragment.
        PlayExecutorFragment fragment = (PlayExecutorFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new PlayExecutorFragment();
        }
        fragment.setPlayItem(udn, cursor);
        // The callback is built from this activity and the same cursor that was handed to the
        // fragment.
        fragment.setCallback(new PlayCallback(this, cursor));

        // The fragment is added without a container, so it never shows a view of its own.
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, fragmentTag).commit();
        }
    }
}
