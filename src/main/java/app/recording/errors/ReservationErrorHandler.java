/*
 * Collects per-device failure results delivered through onResult, keeps them sorted by error code
 * and client type, and joins them into one message shown in an alert dialog on the UI thread.
 * Subclasses decide whether their page owns the errors, whether work is still running, and what a
 * reset does. The dialog appears only when results exist, the owner page is selected and nothing
 * is busy. buildErrorMessage supplies each code's text, and for some codes it also drops the
 * device from the connection manager.
 */
package app.recording.errors;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import app.devices.DeviceRecordUtils;
import com.draratro.tvsideview.util.dialog.DetailedAlertDialogBuilder;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.ui.fragment.RemoteInitializeModel;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import pinentry.DeviceErrorMessages;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Handles recording errors
 */
public abstract class ReservationErrorHandler implements Callbacks.Callback2<RecordingKey, DeviceRecord> {
    public static final String TAG = "g";
    public final Activity activity;

    /**
     * Number of devices the caller expects results from. Above one, the message switches to the
     * grouped per-device layout and plural wording.
     */
    public int deviceCount;
    /**
     * When non-empty, showDialog shows this under an additional-information heading in the
     * dialog's details.
     */
    public String extraInfo = null;

    /**
     * Sorted by ItemComparator, so showErrors sees items with equal codes next to each other.
     */
    public final SortedSet<ResultItem> items = new TreeSet<ResultItem>(new ItemComparator());
    public AlertDialog alertDialog;

    public ReservationErrorHandler(int size, Activity activity) {
        this.deviceCount = size;
        this.activity = activity;
    }

    /**
     * Clears g, then gives it this handler's device count and the same ResultItem objects.
     * extraInfo and the dialog stay with each handler.
     */
    public void copyTo(ReservationErrorHandler g) {
        g.deviceCount = this.deviceCount;
        g.items.clear();
        for (ResultItem item : items) {
            g.items.add(item);
        }
    }

    public final String errorDetailLine(RecordingKey result) {
        return "\n" + getFormattedText(R.string.IDMR_TEXT_ERROR_CODE,
                                       result.getChannelId());
    }

    /**
     * Picks the text for one device's result. Some XSRS status codes get dedicated texts.
     * Otherwise the code is tried as a remote-init result, then against UpdateSequence, and
     * finally falls back to a generic communication error plus the code line. multiDevices chooses
     * the plural wording.
     */
    public final String buildErrorMessage(DeviceRecord device, RecordingKey result, boolean multiDevices) {
        switch (device.getClientType()) {
            case DEDICATED_SCALAR:
                // For scalar clients, code 16 also unregisters the device before the shared lookup
                // below runs.
                if (result.getChannelId() == 16) {
                    ((TvSideView) activity.getApplicationContext()).getDeviceConnectionManager().removeDevice(device.getUuid());
                }
                break;
            case DEDICATED_XSRS:
                Objects.toString(result);
                switch (SoapStatus.getSoapStatus(result.getChannelId())) {
                    case ERR_NETWORK:
                        return networkErrorMessage();
                    case ERR_FORBIDDEN:
                        if (DeviceRecordUtils.isNasne(device)) {
                            // Three wording variants, chosen by device kind, each with a plural
                            // form and a form naming the device's alias.
                            return multiDevices ? getText(R.string.IDMR_TEXT_ERROR_CAUSE_OMAKASE_ACCOUNT_MISMATCH_FOR_MULTIPLE_NASNE)
                                                : getFormattedText(R.string.IDMR_TEXT_ERROR_CAUSE_OMAKASE_ACCOUNT_MISMATCH_FOR_NASNE, device.getClientAliasName());
                        }
                        if (DeviceType.isBDR12GorLater(device.getDeviceType())) {
                            return multiDevices ? getText(R.string.IDMR_TEXT_ERROR_CAUSE_OMAKASE_ACCOUNT_MISMATCH_FOR_BDR_AND_MI_BDR)
                                                : getFormattedText(R.string.IDMR_TEXT_ERROR_CAUSE_OMAKASE_ACCOUNT_MISMATCH_FOR_BDR, device.getClientAliasName());
                        }
                        return multiDevices ? getText(R.string.IDMR_TEXT_ERROR_CAUSE_OMAKASE_ACCOUNT_MISMATCH_FOR_MULTIPLE_MI_BDR)
                                            : getFormattedText(R.string.IDMR_TEXT_ERROR_CAUSE_OMAKASE_ACCOUNT_MISMATCH_FOR_MI_BDR, device.getClientAliasName());
                    case ERR_XSRS_CANNOT_PROCESS_REQUEST:
                    case ERR_XSRS_SYSTEM_STARTING_UP:
                        return getText(R.string.IDMR_TEXT_CANT_CANCEL) + errorDetailLine(result);
                    case ERR_NETWORK_SOCKET_TIMEOUT:
                        // Before the device is dropped, a loopback server attribute also means the
                        // DLNA link for the device's telepathy id is disconnected.
                        if (TelepathyConnectUtil.isLoopbackAttribute(com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerAttribute(device))) {
                            TelepathyConnectUtil.disconnectDlna(device.getTelepathyDeviceId());
                        }
                        ((TvSideView) activity.getApplicationContext()).getDeviceConnectionManager().removeDevice(device.getUuid());
                        if (multiDevices) {
                            return getText(R.string.IDMR_TEXT_ERROR_CAUSE_UPNP_CLIENT_CANNOT_BE_FOUND_FOR_MULTIPLE_DEVICES);
                        } else {
                            return getFormattedText(R.string.IDMR_TEXT_ERROR_CAUSE_UPNP_CLIENT_CANNOT_BE_FOUND, device.getClientAliasName());
                        }
                    default:
                        break;
                }
                break;
        }
        RemoteInitializeModel.RemoteInitResult remoteInitResult = RemoteInitializeModel.RemoteInitResult.getRemoteInitResult(result.getChannelId());
        // error_unknown means the code is not a remote-init result, so the lookup goes on to the
        // update sequence.
        if (remoteInitResult != RemoteInitializeModel.RemoteInitResult.error_unknown) {
            return DeviceErrorMessages.getRemoteInitErrorMessage(activity, remoteInitResult, "USQ", device);
        }
        String msg = UpdateSequence.errorMessage(activity, result, device);
        return msg != null ? msg : getText(R.string.IDMR_TEXT_DEVICE_COMMUNICATION_ERROR) + errorDetailLine(result);
    }

    public final String networkErrorMessage() {
        // Tells a device communication failure while the phone is connected apart from having no
        // network at all.
        return NetworkUtil.isConnected(activity)
               ? getText(R.string.IDMR_TEXT_NETWORK_ERROR_DEVICE_NETWORK_COMMUNICATION_ERROR)
               : getText(R.string.IDMR_TEXT_CANT_ACCESS_HOME_NETWORK);
    }

    public final String getText(int resId) {
        return activity.getString(resId);
    }

    public final String getFormattedText(int resId, Object... values) {
        return activity.getString(resId, values);
    }

    /**
     * Builds the message from items and does nothing if the activity is gone. With several
     * devices, items sharing a code are listed under one text. For codes 5 (A), 5 (B), 9 (C) the
     * result is the header, then "A :", "B :", the code-5 text, then "C :" and the code-9 text.
     * With one device, only the first item is used.
     */
    public final void showErrors() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        StringBuilder sb = new StringBuilder();

        boolean multiDevices = hasMultipleDevices();
        if (multiDevices) {
            sb.append(getText(R.string.IDMR_TEXT_TIMER_ERROR));
        }

        ResultItem last = null;
        for (ResultItem item : items) {
            if (last == null && multiDevices) {
                sb.append("\n\n" + item.record.getClientAliasName() + " :");
            } else {
                // Single-device case: keep the first item and stop, so only its message is
                // appended below.
                if (last == null) {
                    last = item;
                    break;
                }
                if (last.result.getChannelId().equals(item.result.getChannelId())) {
                    sb.append("\n" + item.record.getClientAliasName() + " :");
                } else {
                    // The code changed, so the previous group's text is written before the next
                    // alias starts a new group. That text is built from the group's last item.
                    sb.append("\n" + buildErrorMessage(last.record, last.result, multiDevices));
                    sb.append("\n\n" + item.record.getClientAliasName() + " :");
                }
            }
            last = item;
        }
        if (multiDevices) {
            sb.append("\n");
        }
        if (last != null) {
            sb.append(buildErrorMessage(last.record, last.result, multiDevices));
        }

        showOnUiThread(sb.toString());
    }

    public final boolean hasMultipleDevices() {
        return deviceCount > 1;
    }

    public abstract boolean isBusy();

    public abstract boolean isCurrentPageOwner();

    /**
     * Codes 0 and 41020, and code 7 on the device type checked below, call resetErrors instead of
     * being stored. Code 1 is dropped, and any other code is stored. A null result or device
     * stores nothing but can still trigger display of earlier items, provided the page is owned,
     * items exist, nothing is busy, and the result is null or not enabled.
     */
    @Override
    public void onResult(RecordingKey result, DeviceRecord device) {
        if (result != null) {
            result.getChannelId();
            result.getServiceName();
        }

        if (device != null) {
            device.getClientAliasName();
        }

        if (result != null && device != null) {
            if (result.getChannelId() == 0
                    || result.getChannelId() == 41020
                    || result.getChannelId() == 7 && device.getDeviceType() == DeviceType.BRAVIA2013) {
                resetErrors();
            } else if (result.getChannelId() != 1) {
                items.add(new ResultItem(device, result));
            }
        }

        if (isCurrentPageOwner() && !items.isEmpty() && !isBusy()) {
            if (result == null || !result.isEnabled()) {
                showErrors();
            }
        }
    }

    public abstract void resetErrors();

    public void setDeviceCount(int size) {
        deviceCount =  size;
    }

    /**
     * Dismisses a dialog this handler is still showing, so repeated calls replace it rather than
     * stacking. A new dialog is built only if the owner page is selected, so on another tab the
     * old one just closes.
     */
    public final void showDialog(String msg) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        boolean show = isCurrentPageOwner();
        if (show) {
            DetailedAlertDialogBuilder builder = new DetailedAlertDialogBuilder(activity);
            if (TextUtils.isEmpty(extraInfo)) {
                builder.setMessage(msg);
            } else {
                Map<String, String> map = new HashMap<String, String>(1);
                map.put(getText(R.string.IDMR_TEXT_ADDITIONAL_INFORMATION), extraInfo);
                builder.setDetailedMessage(msg, map);
            }
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.IDMR_TEXT_CLOSE, null);

            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    /**
     * Dialog work is posted through the activity to its UI thread, so callers on any thread can
     * use this.
     */
    public final void showOnUiThread(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(msg);
            }
        });
    }

    public class ItemComparator implements Comparator<ResultItem> {
        public ItemComparator() {
        }

        @Override
        public int compare(ResultItem lhs, ResultItem rhs) {
            // Orders by ascending error code, then by client type enum order.
            int codeDiff = lhs.result.getChannelId() - rhs.result.getChannelId();
            int typeOrder = lhs.record.getClientType().compareTo(rhs.record.getClientType());
            if (codeDiff != 0) {
                return codeDiff;
            }
            if (typeOrder != 0) {
                return typeOrder;
            }
            // Ties return 1 rather than 0, so two items with the same code and client type are
            // both kept instead of being treated as duplicates.
            return 1;
        }
    }

    public class ResultItem {

        public final DeviceRecord record;
        public final RecordingKey result;

        public ResultItem(DeviceRecord device, RecordingKey result) {
            this.record = device;
            this.result = result;
        }
    }
}
