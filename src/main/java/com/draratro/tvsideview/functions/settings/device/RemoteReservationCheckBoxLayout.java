/*
 * A row that shows a device's remote reservation setting as one of two child views: a check box
 * with a progress spinner, or a two-line item saying the setting cannot be confirmed. A
 * RemoteReservationState drives the display: setRemoteReservationState stores it,
 * updateViewForState dispatches to a show method, and that method calls setLayoutType to swap the
 * attached child. A status check moves through Progress and then to Unknown when offline, or to
 * Enabled or Disabled from the device record. Touching the check box starts registration or asks
 * to confirm unregistering, and a non-cancelable progress dialog stays up while
 * RemoteRegistrationSequence runs.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialog2;
import app.permission.PhonePermissionDialog;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.ui.sequence.RemoteRegistrationSequence;
import com.draratro.tvsideview.util.DialogUtils;
import com.draratro.tvsideview.util.ToastUtil;

import ui.widgets.MainSubTextLayout;
import ui.widgets.ProgressItemView;

/**
 * Initialize the layout according to the reservation status.<br>
 * <br>
 */
public class RemoteReservationCheckBoxLayout extends LinearLayout {

    public static final String TAG = RemoteReservationCheckBoxLayout.class.getSimpleName();

    /**
     * Records which of the two children is attached, so setLayoutType swaps views only on a
     * change.
     */
    public enum LayoutType {
        ViewTwoLineItem,
        ViewCheckBoxAndProgress,
    }

    /**
     * Progress makes the check box ignore touches; Unknown switches to the two-line item; Enabled
     * and Disabled show the box checked or unchecked.
     */
    public enum RemoteReservationState {
        Progress,
        Unknown,
        Enabled,
        Disabled,
    }

    /**
     * Chooses only the message text of the progress dialog.
     */
    public enum ProgressType {
        Register,
        Unregister,
    }

    /**
     * Device whose remote reservation setting is shown.<br>
     */
    public final DeviceRecord deviceRecord;

    public MainSubTextLayout twoLineItemView;

    public ProgressItemView checkBoxView;

    /**
     * Null until the first status check sets it.
     */
    public RemoteReservationState state;

    /**
     * Null until setLayoutType first records a type.
     */
    public LayoutType layoutType;

    public FragmentActivity activity;

    /**
     * At most one dialog is kept here; it is reset to null on dismissal so the next request builds
     * a new one.
     */
    public ProgressDialog2 progressDialog;

    /**
     * Public and set from outside; only showDisabledState notifies it, with false.
     */
    public DeviceSettingsFragment.ValueCallback stateListener;

    /**
     * Constructor<br>
     * 
     * @param activity the hosting activity.
     * @param deviceRecord the device whose setting is shown.
     */
    public RemoteReservationCheckBoxLayout(FragmentActivity activity, DeviceRecord deviceRecord) {
        super(activity);
        this.activity = activity;
        this.deviceRecord = deviceRecord;

        // Both children are built here, but neither is attached until a state is set.
        initCheckBoxView();
        initTwoLineItemView();

    }

    /**
     * Shows the child view that belongs to the given layout type.<br>
     */
    private void setLayoutType(final LayoutType layoutType) {
        switch (layoutType) {
            case ViewTwoLineItem: {
                if (this.layoutType == null) {
                    addView(this.twoLineItemView);
                    return;
                }

                // A repeated call with the attached type leaves the children untouched; a
                // different type clears the layout first, so only one child is present.
                if (this.layoutType != LayoutType.ViewTwoLineItem) {
                    removeAllViews();
                    addView(this.twoLineItemView);
                }

                break;
            }
            case ViewCheckBoxAndProgress: {
                if (this.layoutType == null) {
                    addView(this.checkBoxView);
                    break;
                }

                if (this.layoutType != LayoutType.ViewCheckBoxAndProgress) {
                    removeAllViews();
                    addView(this.checkBoxView);
                }

                break;
            }
            default:
                // nothing to do;
                return;
        }

        this.layoutType = layoutType;
    }

    private void setRemoteReservationState(RemoteReservationState state) {
        this.state = state;

        updateViewForState();
    }

    public final void updateViewForState() {
        // Each of the four states has its own case.
        switch (state) {
            case Enabled:
                showEnabledState();
                break;
            case Disabled:
                showDisabledState();
                break;
            case Progress:
                showProgressState();
                break;
            case Unknown:
                showUnknownState();
                break;
        }
    }

    /**
     * Disabled keeps the box clickable and unchecked, then tells the listener the value is false.
     */
    public final void showDisabledState() {
        checkBoxView.setClickable(true);
        checkBoxView.setPressed(false);
        checkBoxView.setCheckBoxVisibility(VISIBLE);
        checkBoxView.setProgressBarVisibility(GONE);
        checkBoxView.setCheckBoxChecked(false);
        this.setLayoutType(LayoutType.ViewCheckBoxAndProgress);
        if (this.stateListener != null) {
            this.stateListener.onValueChanged(false);
        }
    }

    /**
     * Same as Disabled but checked, and the listener is not notified.
     */
    public final void showEnabledState() {
        checkBoxView.setClickable(true);
        checkBoxView.setPressed(false);
        checkBoxView.setCheckBoxVisibility(VISIBLE);
        checkBoxView.setProgressBarVisibility(GONE);
        checkBoxView.setCheckBoxChecked(true);
        this.setLayoutType(LayoutType.ViewCheckBoxAndProgress);
    }

    /**
     * Hides the check box and shows the spinner; the check box's touch listener also swallows
     * events while in this state.
     */
    public final void showProgressState() {
        checkBoxView.setClickable(false);
        checkBoxView.setPressed(false);
        checkBoxView.setCheckBoxVisibility(GONE);
        checkBoxView.setProgressBarVisibility(VISIBLE);
        this.setLayoutType(LayoutType.ViewCheckBoxAndProgress);
    }

    /**
     * Only swaps in the two-line item; the check box keeps its last look for when it is shown
     * again.
     */
    public final void showUnknownState() {
        this.setLayoutType(LayoutType.ViewTwoLineItem);
    }

    /**
     * Builds the check box view and handles its touch events.
     */
    public final void initCheckBoxView() {
        this.checkBoxView = new ProgressItemView(getContext());
        this.checkBoxView.setTitleResource(R.string.IDMR_TEXT_REMOTE_REST_RESERVATION);
        this.checkBoxView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so no click or later action is processed
                // while in progress.
                if (state == RemoteReservationState.Progress) {
                    // ignore touches while in progress.
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // In Unknown, a press gets no pressed look; every other state reaching
                        // here gets one.
                        switch (state) {
                            case Unknown:
                                break;
                            default:
                                checkBoxView.setPressedState(true);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        checkBoxView.setPressedState(false);
                        break;
                    // A release in Enabled asks to unregister and in Disabled starts registration;
                    // any other state does nothing.
                    case MotionEvent.ACTION_UP:
                        switch (state) {
                            case Enabled:
                                checkBoxView.setPressedState(false);
                                showUnregisterConfirm();
                                break;
                            case Disabled:
                                checkBoxView.setPressedState(false);
                                checkWifiThenRegister();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Every event reaching this listener is consumed, so touch handling here replaces
                // normal click handling.
                return true;
            }
        });
    }

    /**
     * Builds the view shown when the setting cannot be confirmed; touching it checks again.
     */
    public final void initTwoLineItemView() {
        this.twoLineItemView = new MainSubTextLayout(getContext());
        this.twoLineItemView.setMainText(getContext().getString(R.string.IDMR_TEXT_REMOTE_REST_RESERVATION));
        this.twoLineItemView.setSubText(getContext().getString(R.string.IDMR_TEXT_CANNOT_CONFIRM_SETTINGS));
        this.twoLineItemView.setBackgroundResource(R.drawable.irs102_card_view_bg);
        this.twoLineItemView.setMainTextEnabled(false);
        this.twoLineItemView.setSubTextEnabled(false);
        this.twoLineItemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing the item re-runs the status check; down and cancel only toggle the
                // pressed look.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        twoLineItemView.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        twoLineItemView.setPressed(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        twoLineItemView.setPressed(false);

                        restartStatusCheck();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Sets Progress first so the spinner shows; with no network it falls to Unknown and shows a
     * toast instead of reading the status.
     */
    public void startStatusCheck() {
        setRemoteReservationState(RemoteReservationState.Progress);

        if (!isNetworkAvailable()) {
            setRemoteReservationState(RemoteReservationState.Unknown);
            showNoNetworkToast();
            return;
        }

        getReservationStatus();
    }

    private void getReservationStatus() {
        getTelepathyReservationStatus();
    }

    /**
     * Sets the state from the device type and its registration flag.<br>
     */
    private void getTelepathyReservationStatus() {
        // The state comes from the record alone. A 2015-or-later type with the registered flag set
        // gives Enabled, and the same type without it gives Disabled. Any other type gives
        // Disabled whatever the flag.
        if (DeviceType.isBravia2015orLater(deviceRecord.getDeviceType())) {
            if (deviceRecord.isRemoteRecRegistered()) {
                setRemoteReservationState(RemoteReservationState.Enabled);
            } else {
                setRemoteReservationState(RemoteReservationState.Disabled);
            }
        } else {
            setRemoteReservationState(RemoteReservationState.Disabled);
        }
    }

    public final boolean isNetworkAvailable() {
        return NetworkUtil.isConnected(getContext());
    }

    /**
     * Guards against a detached view, which has no context to show the toast in.
     */
    public final void showNoNetworkToast() {
        if (getContext() == null) {
            return;
        }
        ToastUtil.showToast(getContext(), R.string.IDMR_TEXT_CANNOT_CONNECT, Toast.LENGTH_SHORT);
    }

    /**
     * Checks the BSS and AP Wi-Fi interfaces.
     */
    public final boolean hasBssAndApInterfaces() {
        // The application context must be the TvSideView application; both the BSS and AP
        // interface types must be supported for a true result.
        WifiInterfaceManager wlanMgr = ((TvSideView) getContext().getApplicationContext()).getWifiInterfaceManager();
        return wlanMgr.supports(WifiInterfaceManager.IFaceType.BSS, WifiInterfaceManager.IFaceType.AP);
    }

    public final void showNoBssApToast() {
        if (getContext() == null) {
            return;
        }
        ToastUtil.showToast(getContext(), R.string.ids_tvsideview_text_switch_wifi_dialog_content, Toast.LENGTH_SHORT);
    }

    /**
     * Without both interfaces, only a toast is shown and the state stays Disabled.
     */
    public final void checkWifiThenRegister() {
        if (hasBssAndApInterfaces()) {
            startRegistration();
        } else {
            showNoBssApToast();
        }
    }

    /**
     * The progress dialog goes up before the permission request, and every callback path below
     * dismisses it.
     */
    public final void startRegistration() {
        showProgressDialog(ProgressType.Register);

        new PhonePermissionDialog(activity).requestPhoneStatePermission(deviceRecord, new PhonePermissionDialog.PhonePermissionCallback() {
            @Override
            public void onGranted() {

                // On this path no registration runs; the dialog is dropped and a settings dialog
                // shows the rationale message and the help link.
                dismissProgressDialog();

                String message = PhonePermissionDialog.getRationaleMessage(activity, deviceRecord);
                String helpUrl = HelpLinkAddress.getFaq68Url();

                DialogUtils.showSettingsDialog(activity, message, helpUrl, null, false);
            }

            @Override
            public void onDenied() {

                // Registration runs only from this callback, after RAManager.start5 is invoked
                // with the application context.
                RAManager.getInstance().start5(activity.getApplicationContext());

                // XSRS devices skip the registration sequence
                if (deviceRecord.getDeviceType().isXsrsReservation()) {
                    dismissProgressDialog();
                    return;
                }

                RemoteRegistrationSequence.startRegistration(activity, deviceRecord, true, new RemoteRegistrationSequence.ResultCallback() {

                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();

                        // Only success changes the state; error and cancel just dismiss, leaving
                        // the box unchecked.
                        setRemoteReservationState(RemoteReservationState.Enabled);
                    }

                    @Override
                    public void onError() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onCancel() {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    public final void showProgressDialog(ProgressType progressType) {
        // A dialog that is still showing is kept as it is, message included, so overlapping
        // requests do not stack dialogs.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }

        this.progressDialog = new ProgressDialog2(activity);
        // Not cancelable, so the user cannot dismiss it while a sequence is in flight.
        this.progressDialog.setCancelable(false);
        switch (progressType) {
            case Register:
                this.progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_REGISTERING));
                break;
            case Unregister:
                this.progressDialog.setMessage(activity.getString(R.string.IDMR_TEXT_UNREGISTERING_DEVICE));
                break;
        }

        this.progressDialog.show();
    }

    public final void dismissProgressDialog() {

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        this.progressDialog = null;
    }

    public final void showUnregisterConfirm() {

        // The context is the activity passed to the constructor, so the cast holds; nothing is
        // shown once that activity is finishing.
        if (getContext() == null || ((Activity) getContext()).isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(getUnregisterMessage());
        builder.setPositiveButton(R.string.IDMR_TEXT_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUnregister();
            }
        });
        // Cancel only closes the dialog; the state stays Enabled.
        builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String getUnregisterMessage() {
        return getContext().getString(R.string.IDMS_TEXT_UNREGISTER_IR_DEVICE);
    }

    public final void startUnregister() {
        showProgressDialog(ProgressType.Unregister);

        unregisterDevice();
    }

    public final void unregisterDevice() {

        // XSRS devices skip the unregistration sequence
        if (deviceRecord.getDeviceType().isXsrsReservation()) {
            return;
        }

        // This layout's record goes to RemoteRegistrationSequence.startRegister, and on success
        // disableAndDismiss runs.
        RemoteRegistrationSequence.startRegister(activity, this.deviceRecord, new RemoteRegistrationSequence.ResultCallback() {

            @Override
            public void onSuccess() {
                disableAndDismiss();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Dismisses first, so the listener's false arrives after the dialog is gone.
     */
    public final void disableAndDismiss() {
        dismissProgressDialog();
        setRemoteReservationState(RemoteReservationState.Disabled);
    }

    /**
     * Runs the same steps as startStatusCheck and is invoked when the two-line item is released.
     */
    public final void restartStatusCheck() {
        setRemoteReservationState(RemoteReservationState.Progress);
        if (!isNetworkAvailable()) {
            setRemoteReservationState(RemoteReservationState.Unknown);
            showNoNetworkToast();
            return;
        }
        getReservationStatus();
    }
}
