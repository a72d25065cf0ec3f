/*
 * Runs a device registration through the application's RegistrationManager behind a
 * LegacyVoiceActionView, and reports the outcome both as the host activity's result code and as a
 * local broadcast of resultIntent. onCreate adds this fragment as a listener and attaches it under
 * the class name. The listener callbacks end the activity with a success or error code, and
 * onDestroy cancels unfinished work, sends the broadcast and detaches. A flag kept in saved state
 * makes a recreated instance pop itself off the back stack instead of starting again.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.settings.device.legacy.LegacyDeviceCallback;
import com.draratro.tvsideview.functions.settings.device.legacy.LegacyVoiceActionView;
import com.draratro.tvsideview.registration.RegistrationManager;
import com.draratro.tvsideview.registration.RegistrationManager.RegistrationListener;
import com.draratro.tvsideview.util.ToastHelper;

public class AndroidDeviceRegistrationFragment extends Fragment implements
		RegistrationListener, LegacyDeviceCallback {

	private static final String fragmentAddedKey = "isFragmentAdded";

	private static final String className = AndroidDeviceRegistrationFragment.class
			.getSimpleName();

	private static final String logTag = AndroidDeviceRegistrationFragment.class
			.getSimpleName();

	private LegacyVoiceActionView voiceActionView;

	/**
	 * Set on first creation and saved in onSaveInstanceState, so a recreated instance reads true
	 * in onCreate.
	 */
	private boolean fragmentAdded = false;
	/**
	 * Set only by onRegistrationFailed and onRegistrationSucceeded, so onDestroy still calls
	 * cancel after finishWithSuccess or finishWithError.
	 */
	private boolean finished = false;
	/**
	 * Sent once, from onDestroy, carrying the last result extra put: 16384 from onCreate unless a
	 * success path puts 20480 or an error path puts 12288.
	 */
	private Intent resultIntent = new Intent(
			"IntentAndroidDeviceRegistrationFinished");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(logTag, "onCreate");

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			fragmentAdded = savedInstanceState.getBoolean(fragmentAddedKey,
					false);
		}

		// A restored instance only pops the back stack; it neither re-adds the listener nor
		// re-attaches nor sets the title.
		if (fragmentAdded) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			fragmentAdded = true;
			// Both calls key on className; onDestroy removes and detaches with the same key.
			getRegistrationManager(getActivity()).addListener(className, this);
			getRegistrationManager(getActivity()).attach(getActivity(), className);

			resultIntent
					.putExtra(
							"ExtraAndroidDeviceRegistrationResult",
							16384);
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
					R.string.IDMR_TEXT_REGIST_DEVICE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		if (parent != null) {
			parent.removeAllViews();
		}

		voiceActionView = new LegacyVoiceActionView(getActivity(),
				4,
				1,
				R.string.IDMR_TEXT_MSG_REGIST_VOICE_ACTION, true);

		voiceActionView.setCallback(this);
		voiceActionView.start();

		return voiceActionView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(fragmentAddedKey, fragmentAdded);
	}

	private void showToast(Activity activity, int errorMsg) {

		ToastHelper.show(activity, errorMsg, 1);
	}

	@Override
	public void onInitialized() {
		finishWithSuccess();
	}

	@Override
	public void onConnectionFailed() {
		finishWithError(R.string.IDMR_TEXT_ERRMSG_REGIST_DEVICE);
	}

	@Override
	public void onDisconnected() {
		finishWithError(R.string.IDMR_TEXT_ERRMSG_COMMUNICATE_DEVICE);
	}

	@Override
	public void onPairingRequired() {

	}

	@Override
	public void onException() {
		finishWithError(R.string.IDMR_TEXT_ERRMSG_COMMUNICATE_DEVICE);
	}

	@Override
	public void onConfigurationFailed(int errorCode) {
		finishWithError(R.string.IDMR_TEXT_ERRMSG_COMMUNICATE_DEVICE);
	}

	/**
	 * Marks the flow finished so onDestroy skips cancel, then calls register(uuid) again; a false
	 * return only shows a toast and the activity stays open.
	 */
	@Override
	public void onRegistrationFailed(String uuid) {
		finished = true;

		if (!getRegistrationManager(getActivity()).register(uuid)) {
			showToast(getActivity(),
					R.string.IDMR_TEXT_ERRMSG_COMMUNICATE_DEVICE);
		}
	}

	@Override
	public void onDestroy() {
		// Only a registration result callback sets finished; the broadcast goes out on every path,
		// then the listener and attachment made in onCreate are undone.
		if (!finished) {
			getRegistrationManager(getActivity()).cancel();
		}

		broadcastResult();
		getRegistrationManager(getActivity()).removeListener(className);
		getRegistrationManager(getActivity()).detach(getActivity(), className);
		super.onDestroy();
	}

	@Override
	public void onRegistrationStarted() {
	}

	@Override
	public void onRegistrationSucceeded() {
		finished = true;
		// The listener is removed before cancel is called; a false return from cancel only adds a
		// toast, and the activity still finishes with the success code.
		getRegistrationManager(getActivity()).removeListener(className);

		if (!getRegistrationManager(getActivity()).cancel()) {
			showToast(getActivity(),
					R.string.IDMR_TEXT_ERRMSG_COMMUNICATE_DEVICE);
		}

		setResultCode(true, getActivity());
		resultIntent.putExtra("ExtraAndroidDeviceRegistrationResult", 20480);
		getActivity().finish();
	}

	private void setResultCode(boolean isSuccess, Activity activity) {
		if (isSuccess) {
			activity.setResult(20480);
		} else {
			activity.setResult(12288);
		}
	}

	private void finishWithSuccess() {
		Activity activity = getActivity();

		// With no attached activity nothing happens, and resultIntent keeps its previous extra.
		if (activity != null) {
			getRegistrationManager(getActivity()).removeListener(className);
			setResultCode(true, activity);
			resultIntent
					.putExtra(
							"ExtraAndroidDeviceRegistrationResult",
							20480);
			activity.finish();
		}
	}

	private void broadcastResult() {
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
				resultIntent);
	}

	private void finishWithError(int message) {
		Activity activity = getActivity();

		if (activity != null) {
			getRegistrationManager(getActivity()).removeListener(className);
			setResultCode(false, activity);
			resultIntent.putExtra("ExtraAndroidDeviceRegistrationResult",
					12288);
			showToast(activity, message);
			activity.finish();
		}
	}

	private RegistrationManager getRegistrationManager(Activity activity) {
		// Needs an attached activity whose application is TvSideView; a null activity throws here.
		return ((TvSideView) activity.getApplication()).getRegistrationManager();
	}
}
