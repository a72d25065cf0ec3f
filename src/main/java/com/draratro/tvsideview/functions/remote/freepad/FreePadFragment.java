/*
 * Runs the free-cursor remote-control tab. It inflates a layout chosen for the current target
 * device and shows the scroll bar view if that layout contains one. While resumed, it registers
 * itself as the cursor-status listener on the application's RemoteManager and clears that
 * registration on pause. When the cursor status turns OFF, it shows one caution dialog per
 * fragment creation. A static check decides whether a device can use this tab at all.
 */
package com.draratro.tvsideview.functions.remote.freepad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.remote.DeviceRecordReceiver;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.RemoteTabFragment;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout;
import com.draratro.tvsideview.phone.R;

@SuppressLint("ValidFragment")
public class FreePadFragment extends RemoteTabFragment implements RemoteManager.CursorStatusListener{
	private final static String TAG = FreePadFragment.class.getSimpleName();

	private ScrollBarLayout scrollBarLayout;

	/**
	 * Set once the OFF caution has been shown, so repeated OFF notifications do not stack dialogs.
	 * onCreate resets it, so each new fragment instance can warn once.
	 */
	private boolean cursorWarningShown = false;


	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		Logger.debug(TAG, "onCreate");
		cursorWarningShown = false;
		sendRemoteScreenLog(getActivity());
	}

	@Override
	public View onCreateView(final LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState) {
		super.onCreateView(aInflater, aContainer, savedInstanceState);

		View layout = aInflater.inflate(getLayoutResId(), null);

		scrollBarLayout = (ScrollBarLayout) layout.findViewById(R.id.freepad_scrollbar_layout);
		// Not every free-pad layout has to contain the scroll bar, so the lookup can return null.
		if (scrollBarLayout != null) {
			scrollBarLayout.setVisibility(View.VISIBLE);
		}
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registration here is paired with the null listener set in onPause, so notifications only
		// arrive while the tab is in the foreground.
		if (getActivity() == null) {
			Logger.debug(TAG, "Activity is null");
			return;
		} else {
			((TvSideView) getActivity().getApplication()).getRemoteManager().setCursorStatusListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (getActivity() == null) {
			Logger.debug(TAG, "Activity is null");
			return;
		} else {
			((TvSideView) getActivity().getApplication()).getRemoteManager().setCursorStatusListener((RemoteManager.CursorStatusListener) null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		scrollBarLayout = null;
	}

	/**
	 * Starts from the default free-pad layout and keeps it when there is no activity, or when
	 * DeviceRecordReceiver returns 0 for the target device; any non-zero id replaces it.
	 */
	private int getLayoutResId() {
		int layoutResId = R.layout.remote_freepad_dtv_ucm;

		if (getActivity() == null) {
			Logger.debug(TAG, "Activity is null");
			return layoutResId;
		}

		RemoteManager rc = RemoteManager.getInstance(getActivity());
		DeviceRecord dev = rc.getTargetDevice();
		int tempId = DeviceRecordReceiver.getFreePadLayoutId(getActivity(), dev);
		if (tempId != 0) {
			layoutResId = tempId;
		}

		return layoutResId;
	}

	@Override
	public void onCursorStatusChanged(RemoteManager.CursorStatus status) {
		// Only the OFF status reacts, and only the first time; other statuses and later OFF
		// reports are ignored until the fragment is recreated.
		if ((status == RemoteManager.CursorStatus.OFF) && !cursorWarningShown) {
			if (getActivity() == null) {
				Logger.debug(TAG, "Activity has been already closed");
				return;
			}

			// The flag is set before showing, so a dialog that fails to show is not retried on the
			// next OFF report.
			cursorWarningShown = true;
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(
					getActivity().getString(com.draratro.beamly.R.string.IDMR_CAUTION_CANNOT_USE_FREE_CURSOR)).setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING,
					null).setCancelable(true).create();
			// show can throw BadTokenException when the activity's window is no longer valid; the
			// error is logged and the dialog is dropped.
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
				Logger.error(TAG, "Show Error Dialog BadTokenException");
			}
		}
	}

	@Override
	public RemoteTabLayout.TabType getTabType() {
		return RemoteTabLayout.TabType.FREE;
	}

	@Override
	public ScreenID getScreenId() {
		return ScreenID.REMOTE_FREECURSOR;
	}

	@Override
	protected int getHeaderIcon() {
		return com.draratro.beamly.R.drawable.ic_remote_headerfreecursor;
	}

	/**
	 * A null device is unsupported and DEDICATED_FOREIGN clients are always supported. Any other
	 * device qualifies if it has non-empty free-cursor info or does not use RDIS session control.
	 * For example, empty info with session control on gives false, while empty info with session
	 * control off gives true.
	 */
	public static boolean isRemoteSupported(final DeviceRecord device) {
		if (device == null) {
			return false;
		} else if (device.getClientType() == ClientType.DEDICATED_FOREIGN){
			return true;
		}

		return !TextUtils.isEmpty(DeviceRecordHelper.getFreeCursorInfo(device)) || !device.isRdisSessionControl();
	}

}
