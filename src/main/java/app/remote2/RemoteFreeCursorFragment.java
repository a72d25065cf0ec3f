/*
 * Remote-control screen for the free cursor pad. It inflates a device-specific layout with a
 * visible scroll bar and listens to the remote manager's cursor status while resumed. When the
 * status turns OFF it shows a one-time message dialog, and the flag guarding that dialog is
 * cleared in onCreate, so a recreated fragment can warn again.
 */
package app.remote2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.remote.RemoteLayoutResolver;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.RemoteScreenFragment;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout;
import com.draratro.tvsideview.functions.remote.freepad.ScrollBarLayout;

@SuppressLint("ValidFragment")
public class RemoteFreeCursorFragment extends RemoteScreenFragment implements RemoteManager.CursorStatusListener {

    public static final String TAG = "c";
    public ScrollBarLayout scrollBar;
    public boolean warningShown = false;

    /**
     * Falls back to the compat freepad layout when there is no activity or when the resolver
     * returns 0 for the current device record.
     */
    private int resolveLayoutResId() {
        if (getActivity() == null) {
            return R.layout.remote_fragment_freepad_compat;
        }
        int layout;
        DeviceRecord dr = RemoteManager.getRemoteManager(getActivity()).getDeviceRecord();
        layout = RemoteLayoutResolver.getFreepadLayoutId(getActivity(), dr);
        if (layout == 0)
            return R.layout.remote_fragment_freepad_compat;
        return layout;
    }

    /**
     * True when the record has a non-empty server id or isRdisSessionControl() is false; a null
     * record is never usable.
     */
    public static boolean canUseFreeCursor(DeviceRecord dr) {
        if (dr == null) return false;
        return !TextUtils.isEmpty(DeviceRecordUtils.getServerId(dr))
                || !dr.isRdisSessionControl();
    }

    @Override
    public void onCursorStatusChanged(RemoteManager.CursorStatus status) {
        // Other statuses are ignored. After the first OFF no further dialog appears until onCreate
        // resets the flag.
        if (status == RemoteManager.CursorStatus.OFF && !warningShown) {
            if (getActivity() == null) {
                return;
            }
            // Set before show(), so a show that fails still counts as the one warning.
            warningShown = true;
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getActivity().getString(R.string.IDMR_TEXT_FREECURSOR_NOT_AVAILABLE))
                    .setPositiveButton(R.string.IDMR_TEXT_OK_BUTTON, null)
                    .setCancelable(true)
                    .create();
            // show() throws BadTokenException when the activity's window is no longer valid; it is
            // caught so a late status callback cannot crash the screen.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    @Override
    public int getTabIndex() {
        // The header icon's drawable id doubles as the tab index.
        return R.drawable.ic_remote_headerfreecursor;
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.REMOTE_FREECURSOR;
    }

    @Override
    public RemoteTabLayout.TabType getTabType() {
        return RemoteTabLayout.TabType.FREE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        warningShown = false;
        logScreenEvent(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        View r = inflater.inflate(resolveLayoutResId(), null);
        scrollBar = (ScrollBarLayout) r.findViewById(R.id.IDMR_SCROLL_BAR);
        // The resolved layout may lack the scroll bar, in which case the field stays null.
        if (scrollBar != null) {
            scrollBar.setVisibility(View.VISIBLE);
        }
        return r;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view reference so the fragment no longer holds part of the destroyed layout.
        scrollBar = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener on pause and setting it on resume limits cursor callbacks, and
        // with them the dialog, to the resumed state.
        if (getActivity() == null) {
            return;
        }
        ((TvSideView) getActivity().getApplication()).getRemoteManager().setCursorListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        ((TvSideView) getActivity().getApplication()).getRemoteManager().setCursorListener(this);
    }
}
