/*
 * Shows a yes/no dialog picked by handleIntent and runs the chosen deletion only on OK.
 * handleIntent runs for both the first launch and any later intent. In the data-wipe flow, OK
 * cancels the alarm and starts the cached-image deletion. Once that deletion reports success, the
 * app directory and preferences are cleared and the process is ended. The static
 * dialogDismissReason links the OK handler to the dismiss listener, so the activity stays open
 * while the progress dialog is shown. clearApplicationData and deleteDir do the file removal
 * depth-first.
 */
package com.draratro.sel.espresso.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.draratro.sel.espresso.R;
import com.draratro.sel.espresso.alarm.EspressoAlarmBroadcastReciever;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.external.CacheImageDownloader;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.UsageLog;

import java.io.File;

/**
 * Confirmation screen with two flows chosen by the intent action: ACTION_VIEW wipes the app's data
 * and cached images, and an action containing "com.draratro.DeleteUsageLog" clears the viewing
 * history.
 */
public class DeleteCacheActivity extends Activity {
	private static final String LOGTAG = "DeleteCache";
	/**
	 * Static, so it is shared by every instance in the process. OK sets it to 1 before the dialog
	 * closes, and the dismiss listener then leaves the activity running. Any other path leaves or
	 * resets it to 0, and the activity finishes.
	 */
	static int dialogDismissReason = 0; // 0 means Cancel , 1 means Ok
	/**
	 * Filled from the KEY_UPDATED_COUNTRY extra on each ACTION_VIEW intent. A non-null value
	 * selects the change-country message and is written back to preferences after the wipe.
	 */
	static String newCountry = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// everything else in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls return this one, not the
		// launch intent.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			newCountry = intent.getStringExtra("KEY_UPDATED_COUNTRY");
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.IDMR_TEXT_DELETE_APPDATA);
			if (newCountry != null) {
				alertDialog.setMessage(getResources().getString(
						R.string.espresso_changeCountryText));
			} else {
				alertDialog.setMessage(getResources().getString(
						R.string.IDMR_TEXT_MSG_DELETE_APPDATA));
			}

			// A touch outside closes the dialog like Cancel does, through the dismiss listener
			// below, but without writing the country-changed flag.
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// A value of 1 means OK was pressed and deletion is running, so the
							// activity must not finish yet.
							if(dialogDismissReason == 0){
								DeleteCacheActivity.this.finish();
							}
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
					.getString(R.string.IDMR_TEXT_COMMON_OK_STRING),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Set before AlertDialog auto-dismisses after this click, so the
							// dismiss listener sees 1.
							dialogDismissReason = 1;
							final ProgressDialog progressDialog = ProgressDialog
									.show(DeleteCacheActivity.this,
											"Deleting", null);
							EspressoAlarmBroadcastReciever.CancelAlarm(getApplicationContext());
							// Deleting Cached Images.
							CacheImageDownloader downloader = new CacheImageDownloader();
							downloader.deleteCacheFile(null, null);
							downloader
									.setOnImageDeleteListener(new CacheImageDownloader.OnImageDeleteListener() {

										@Override
										public void onSuccess(boolean result) {
											// delete app data
											clearApplicationData(getApplicationContext());
											progressDialog.dismiss();
											dialogDismissReason = 0;
											// SharedPreferences applies clear() before the other
											// edits in the same editor, whatever the call order.
											// The data-deleted flag is therefore the only key left
											// after this commit.
											AppConfig.getSharedPreference()
													.edit().clear()
													.putBoolean(AppConfig.SHARED_PREFERENCE_DATA_DELETED, true)
													.commit();
											// A separate commit after the clear. With a null
											// newCountry, putString acts like remove, so no
											// country is stored.
											AppConfig.getSharedPreference().edit().putString(AppConfig.SHARED_PREFERENCE_TVS_COUNTRY, newCountry).commit();
											// Ends the whole process instead of finishing the
											// activity. The boolean passed to onSuccess is not
											// checked first.
											android.os.Process.killProcess(android.os.Process.myPid());
										}
									});
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources()
					.getString(R.string.IDMR_TEXT_COMMON_CANCEL_STRING),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel in the wipe flow records 1 under the country-changed key
							// before closing.
							AppConfig.getSharedPreference().edit().putInt(AppConfig.SHARED_PREFERENCE_COUNTRY_CHANGED, 1).commit();
							dialogDismissReason = 0;
							DeleteCacheActivity.this.finish();
						}
					});

			alertDialog.show();
		} else if (intent.getAction().contains("com.draratro.DeleteUsageLog")) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getResources().getText(
					R.string.IDMR_TEXT_DELETE_VIEWING_HISTORY));

			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Unlike the wipe flow, every dismissal here finishes the activity.
							DeleteCacheActivity.this.finish();
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
					.getString(R.string.IDMR_TEXT_COMMON_OK_STRING),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A null selection deletes every row behind the usage-log URI.
							DeleteCacheActivity.this.getContentResolver()
									.delete(UsageLog.CONTENT_URI, null, null);
							DeleteCacheActivity.this.finish();
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources()
					.getString(R.string.IDMR_TEXT_COMMON_CANCEL_STRING),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeleteCacheActivity.this.finish();
						}
					});

			alertDialog.show();
		}

	}

	/**
	 * Clear all applications files
	 * 
	 * @param context context whose application data directory is emptied
	 */
	public static void clearApplicationData(Context context) {
		File cacheDirectory = context.getCacheDir();
		// The parent of the cache directory is the app's own data directory. Each entry under it,
		// including the cache directory itself, is removed below.
		File applicationDirectory = new File(cacheDirectory.getParent());
		if (applicationDirectory.exists()) {
			String[] fileNames = applicationDirectory.list();
			for (String fileName : fileNames) {
				deleteDir(new File(applicationDirectory, fileName));
			}
		}
	}

	/**
	 * Returns true only if dir and everything under it were deleted. A directory must be emptied
	 * before it can be deleted.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// Files delete success , move to next file
				if (deleteDir(new File(dir, children[i]))) {

				} else {
					// Stops at the first child that fails. The remaining children and this
					// directory are left in place.
					return false;
				}
			}
		}
		// Plain files reach this line directly, and directories reach it once all their children
		// are gone.
		return dir.delete();
	}

}
