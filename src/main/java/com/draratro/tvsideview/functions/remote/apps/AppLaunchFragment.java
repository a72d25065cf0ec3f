/*
 * Headless fragment that launches an app on a TV. onCreateView reads the device UUID, app ID and
 * name from the arguments and runs the connection sequence. On success it gets a DIAL client and
 * the app entry, then launches the app, first running the delete sequence when
 * DeviceType.isBravia2015orLater holds for the device. A static semaphore lets only one launch run
 * at a time across all instances. Errors show in an ErrorDialogFragment or an alert, and the
 * caller hears of the end through LaunchCallback at most once per callback set.
 */
package com.draratro.tvsideview.functions.remote.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.dial.DialApp;
import com.draratro.tvsideview.common.dial.DialAppManager;
import com.draratro.tvsideview.common.dial.DialClient;
import com.draratro.tvsideview.common.dial.DialClientFactory;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.ui.sequence.ChangeInputSequence;
import com.draratro.tvsideview.ui.sequence.ConnectionSequence;
import com.draratro.tvsideview.ui.sequence.DeleteSequence;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * TV内のアプリを起動するFragment。
 * 処理中のProgressDialogの表示も行う。
 */
public class AppLaunchFragment extends Fragment {

	static final String TAG = AppLaunchFragment.class.getSimpleName();

	/**
	 * Cleared in onDestroy, so asynchronous callbacks must copy it first if they need it
	 * afterwards.
	 */
	String deviceUuid;
	private String appId;
	private String appName;
	/**
	 * Passed to the delete sequence as its display-on-dialog flag.
	 */
	private boolean displayOnDialogRequired;

	public static final String ARG_DISPLAY_ON_DIALOG = "is_display_on_dialog_required";

	/**
	 * App Launch 処理の完了通知を受け取るコールバック。
	 */
	public interface LaunchCallback {
		/**
		 * App Launch 処理が完了通知。
		 */
		void onFinished();
	}

	/**
	 * Static, so one permit is shared by every instance; a second launch started while one is
	 * running fails at once with an error instead of waiting.
	 */
	static Semaphore lock = new Semaphore(1);

	/**
	 * AppLaunchFragment オブジェクトの作成。
	 * 
	 * @param displayOnDialog
	 *            確認ダイアログを表示するかどうか。
	 */
	public static AppLaunchFragment newInstance(String uuid, String appId, String applicationName, boolean displayOnDialog) {
		AppLaunchFragment fragment = new AppLaunchFragment();

		Bundle args = new Bundle();
		args.putString("com.draratro.tvsideview.extra.UUID", uuid);
		args.putString("com.draratro.tvsideview.extra.APP_ID", appId);
		args.putString("com.draratro.tvsideview.extra.APP_NAME", applicationName);
		args.putBoolean(ARG_DISPLAY_ON_DIALOG, displayOnDialog);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Fired through notifyFinished, which clears it, so the caller is told at most once.
	 */
	private LaunchCallback callback;

	/**
	 * LaunchCallback インターフェースを登録。
	 */
	public void setCallback(LaunchCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();

		// The arguments are read without a null check, so the fragment must be created through
		// newInstance.
		deviceUuid = bundle.getString("com.draratro.tvsideview.extra.UUID");
		appId = bundle.getString("com.draratro.tvsideview.extra.APP_ID");
		appName = bundle.getString("com.draratro.tvsideview.extra.APP_NAME");

		displayOnDialogRequired = bundle.getBoolean(ARG_DISPLAY_ON_DIALOG);
		// The connection sequence starts whenever the view is created, and returning null leaves
		// this fragment without any UI of its own.
		startConnectSequence();
		return null;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// This tells the caller even when the fragment is torn down mid-launch; if notifyFinished
		// already ran, the cleared callback makes this call do nothing.
		notifyFinished();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		appId = null;
		deviceUuid = null;
	}

	private void startConnectSequence() {

		if (getActivity() == null) {
			Logger.error(TAG, "activity is null");
			return;
		}

		DeviceRecord dr = ((TvSideView) getActivity().getApplication()).getDeviceManager().getDeviceRecord(deviceUuid);
		ConnectionSequence.start(getActivity(), dr, ConnectUtil.FunctionType.FUNCTION_GENERAL, new ConnectionSequence.Callback() {

			@Override
			public void onFinished(int result) {
				// RESULT_OK goes on to the launch, a cancel ends quietly, and a failure or any
				// other code shows the cannot-connect error.
				switch (result) {
				case RESULT_OK:
					launchApp();
					break;
				case RESULT_CANCELED:
					notifyFinished();
					break;
				case RESULT_FAILED:
				default:
					showErrorDialog(R.string.IDMR_TEXT_CANNOT_CONNECT_RECORDER);
					break;
				}
			}
		});
	}

	/**
	 * Launch Apps の実行。
	 */
	final void launchApp() {

		if (getActivity() == null) {
			Logger.error(TAG, "activity is null");
			return;
		}

		// With no client the launch stops with an operation-failed error, before the lock is
		// taken.
		DialClient app2app = new DialClientFactory((TvSideViewApplication) getActivity().getApplicationContext()).create(deviceUuid);

		if (app2app == null) {
			showErrorDialog(R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING);
			return;
		}

		// Looked up before tryAcquire, so these early error returns hold no permit that would need
		// releasing.
		final DialApp application = findDialApp();

		if (application == null) {
			showErrorDialog(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
			return;
		}

		// tryAcquire fails at once with an error when another launch holds the lock, instead of
		// blocking the UI thread. Every path after this point must release it.
		if (!lock.tryAcquire()) {
			Logger.error(TAG, "launching");
			showErrorDialog(R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING);
			return;
		}
		DeviceRecord dr = ((TvSideView) getActivity().getApplicationContext()).getDeviceManager().getDeviceRecord(deviceUuid);
		// dr is used without a null check, so deviceUuid must name a known device record.
		if (DeviceType.isBravia2015orLater(dr.getDeviceType())) {
			startSequence(app2app, application, displayOnDialogRequired);
		} else {
			startDialLaunch(app2app, application);
		}
	}

	/**
	 * On RESULT_OK the launch continues while still holding the permit; any other result releases
	 * it and reports the end, because startDialLaunch will not run to release it.
	 */
	private void startSequence(final DialClient app2app, final DialApp application, boolean displayOnDlialog) {

		FragmentActivity act = getActivity();
		DeleteSequence.start(act, deviceUuid, new DeleteSequence.Callback() {

			@Override
			public void onFinished(int result) {
				switch (result) {
				case RESULT_OK:
					startDialLaunch(app2app, application);
					break;
				default:
					lock.release();
					notifyFinished();
					return;
				}
			}
		}, displayOnDlialog);
	}

	/**
	 * Created in startDialLaunch and dismissed either by the launch callback or by onDestroy.
	 */
	ProgressDialog progressDialog;

	/**
	 * Launches the app through the DIAL client.
	 */
	final void startDialLaunch(DialClient app2app, DialApp application) {

		final FragmentActivity activity = getActivity();
		// Kept here because onDestroy clears deviceUuid while the launch may still be running.
		final String uuid = deviceUuid;

		// Not cancelable, so the user cannot close it; only the launch result or onDestroy removes
		// it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(application.getName());
		progressDialog.setCancelable(false);
		progressDialog.show();

		app2app.launch(application.getId(), "", new DialClient.AppLaunchCallback() {

			@Override
			public void onAppLaunchCompleted(int result) {
				// Dismiss and release before switching on the result, so every outcome frees the
				// lock.
				progressDialog.dismiss();
				lock.release();
				switch (result) {
				// Result 0 takes the success path: the caller is told and a launch log is sent.
				// Then the activity closes for 2015-or-later devices, or else the device is marked
				// unready and the change-input sequence starts.
				case 0:
					notifyFinished();

					addRemoteAppLog(activity, uuid);

					// Uses the captured activity and copied uuid rather than the fragment's own
					// state, which onDestroy may already have cleared.
					if (DeviceType.isBravia2015orLater(((TvSideView) activity.getApplicationContext()).getDeviceManager().getDeviceRecord(uuid).getDeviceType())) {
						activity.finish();
					} else {
						markDeviceUnready();
						showChangeInput();
					}
					break;
				// A cancel only tells the caller. A failure or unknown code shows a server error,
				// whose dismissal tells the caller.
				case RESULT_CANCELLED:
					notifyFinished();
					break;
				case RESULT_FAIL:
				default:

					showServerError();
					break;
				}
			}
		});
	}

	/**
	 * Returns the first app that the manager finds for this device and app ID, or null when the
	 * list is empty or the fragment has no activity.
	 */
	private DialApp findDialApp() {

		if (getActivity() == null) {
			Logger.error(TAG, "activity is null");
			return null;
		}

		DialAppManager app2app = ((TvSideViewApplication) getActivity().getApplicationContext()).getDialAppManager();
		List<DialApp> applications = app2app.findApps(deviceUuid, appId);

		return applications.isEmpty() ? null : applications.get(0);

	}

	final void showChangeInput() {

		FragmentActivity activity = getActivity();
		if (activity != null) {
			try {
				// An IllegalStateException from starting the sequence is logged instead of
				// propagating.
				ChangeInputSequence.start(activity, ((TvSideView) activity.getApplicationContext()).getDeviceManager().getDeviceRecord(deviceUuid));
			} catch (IllegalStateException ex) {
				Logger.logException(ex);
			}
		}
	}

	/**
	 * commitAllowingStateLoss lets the removal go through even after the activity has saved its
	 * state, where commit would throw.
	 */
	final void removeFragment() {
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	final void markDeviceUnready() {
		Context context = getActivity();
		if (context != null) {
			((TvSideView) context.getApplicationContext()).getDeviceManager().getDevice(deviceUuid).setUnreadyToControl();
		}
	}

	/**
	 * The error dialog goes to the same fragment manager, and then this fragment removes itself;
	 * its onDestroy then fires the caller's callback.
	 */
	private void showErrorDialog(int message) {
		Logger.error(TAG, "showErrorDialog");

		ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(message);
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			fragment.show(manager, "error_dialog");
			removeFragment();
		}
	}

	/**
	 * サーバーエラーのダイアログを表示する。
	 */
	final void showServerError() {

		Activity activity = getActivity();
		if (activity == null) {
			Logger.error(TAG, "activity is null");
			return;
		}

		// Not cancelable, so only the OK button closes it, and the dismiss listener then tells the
		// caller.
		android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity).setMessage(activity.getString(R.string.IDMR_TEXT_CAUTION_SERVER_STRING))
				.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null).setCancelable(false).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				notifyFinished();
			}
		});

		dialog.show();
	}

	/**
	 * Clearing the callback after the call makes repeated calls, for example from a dismiss
	 * listener and later onDestroy, report only once.
	 */
	final void notifyFinished() {
		if (callback != null) {
			callback.onFinished();
			callback = null;
		}
	}

	/**
	 * The UUID is passed in because the deviceUuid field may already be cleared when the launch
	 * callback runs.
	 */
	private void addRemoteAppLog(Context context, String uuid) {
		DeviceRecord dr = ((TvSideView) context.getApplicationContext()).getDeviceManager().getDeviceRecord(uuid);
		ActionLogger logger = ((TvSideView) context.getApplicationContext()).getActionLogger();
		logger.sendAppLaunchLog(dr, appName);
	}
}
