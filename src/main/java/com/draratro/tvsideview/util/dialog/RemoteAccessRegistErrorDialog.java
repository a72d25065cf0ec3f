/*
 * Tells the user why a remote-access registration failed. An instance holds the activity, device,
 * result, client type, access type and dismiss listener. showError maps the RARegResult to one of
 * four outputs: a one-button AlertDialog, a toast, a help-link dialog through
 * HelpMessageDialogFragment, or, for time-related results, the flow through showTimeError and
 * showConfirm. Each dialog path calls the DismissListener's onDismiss2 when the dialog closes. The
 * toast path and the null-redirectFrom return in showTimeError show no dialog and do not call it.
 * Static getters let the anonymous listeners reach the instance's fields.
 */
package com.draratro.tvsideview.util.dialog;

import app.dialog.ConfirmDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.devices.DeviceRecordUtils;

import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener.RARegResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.help.HelpLinkAddress.RecorderRemoteRegisterHelpUrlType;
import com.draratro.tvsideview.functions.help.HelpLinkAddress.RedirectFrom;
import com.draratro.tvsideview.util.ToastUtil;

public class RemoteAccessRegistErrorDialog {

    /**
     * Receives, when the confirm dialog is dismissed, whether its link had been clicked.
     */
    public interface LinkCallback {
        void onResult(boolean isLinkTapped);
    }

    /**
     * Where the registration was attempted from. Only the SERVER_TIME_NOT_ADJUSTED callback reads
     * it, to choose the action-log placement; a null value skips logging.
     */
    public enum AccsessType {
        NEW_DEVICE,
        ON_REMOTE_ACCESS_CLICKED,
        ;

        /**
         * Builds a new array on each call, with both constants in declaration order.
         */
        public static AccsessType[] all() {
            return new AccsessType[] {NEW_DEVICE, ON_REMOTE_ACCESS_CLICKED};
        }
    }

    public FragmentActivity activity;
    public RARegResult result;
    public DeviceRecord device;
    public DismissListener listener;
    public RemoteAccessClientType clientType;
    public AccsessType accessType;
    /**
     * Obtained from ActionLogManager.getInstance when the object is constructed.
     */
    public ActionLogManager actionLog = ActionLogManager.getInstance();

    public interface DismissListener {
        void onDismiss2();
    }

    public RemoteAccessRegistErrorDialog(FragmentActivity activity, DeviceRecord device, RARegResult result, DismissListener listener, RemoteAccessClientType clientType, AccsessType accessType) {
        this.activity = activity;
        this.device = device;
        this.result = result;
        this.listener = listener;
        this.clientType = clientType;
        this.accessType=accessType;
    }

    public static void show(FragmentActivity activity, DeviceRecord device, RARegResult result, RedirectFrom from, RemoteAccessClientType type, AccsessType access, DismissListener listener) {
        new RemoteAccessRegistErrorDialog(activity, device, result, listener, type, access).showError(from);
    }

    /**
     * Passes a null access type, so a SERVER_TIME_NOT_ADJUSTED dialog shown this way logs nothing
     * about the link.
     */
    public static void showDefault(FragmentActivity activity, DeviceRecord device, RARegResult result, RedirectFrom from, RemoteAccessClientType type, DismissListener listener) {
        show(activity, device, result, from, type, null, listener);
    }

    public final void showError(RedirectFrom redirectFrom) {

        // In the default case this title becomes the help dialog's message, unless the client type
        // replaces it.
        int titleTextId = com.draratro.tvsideview.R.string.DIGI_r2_652_0014;
        String message;

        switch (result) {
        case REG_REJECTED:
        case REG_NUM_EXCEEDED:
            // For rejected or over-limit registrations, the message depends on the client type and
            // on the device, checked in the order isNasne, then isBDR12GorLater, then anything
            // else. For example, a device that is not isNasne but is BDR12 or later, with a client
            // type other than Register_Without_SubSystem, gets DIGI_r2_652_0011.
            if (clientType == RemoteAccessClientType.Register_Without_SubSystem) {
                if (DeviceRecordUtils.isNasne(device)) {
                    message = activity.getString(com.draratro.tvsideview.R.string.STRD_FUNC_0019);
                } else if (DeviceType.isBDR12GorLater(device.getDeviceType())) {
                    message = activity.getString(com.draratro.tvsideview.R.string.STRD_FUNC_0022);
                } else {
                    message = activity.getString(com.draratro.tvsideview.R.string.STRD_FUNC_0021);
                }
            } else {
                if (DeviceRecordUtils.isNasne(device)) {
                    // Only this isNasne branch distinguishes REG_REJECTED from REG_NUM_EXCEEDED.
                    message = result == RARegResult.REG_REJECTED ? activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_660_0019) : activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_652_0007);
                } else if (DeviceType.isBDR12GorLater(device.getDeviceType())) {
                    message = activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_652_0011);
                } else {
                    message = activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_652_0010);
                }
            }
            break;
        case SERVER_TIME_NOT_ADJUSTED:
        case EXPIRE_AT_REGISTRATION: {
            // Both time-related results leave here and never reach the AlertDialog built below.
            showTimeError(redirectFrom);
            return;
        }
        case ERROR_DETECT_SECURITY_RISK:
            message = activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_652_0014);
            break;
        case ERROR_DETECT_ILLEGAL_PRCESSS_ADBD:
            message = activity.getString(com.draratro.tvsideview.R.string.STRD_DEV_GEN_52);
            break;
        case ERROR_ILLEGAL_LICENSE:
            message = activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_653_0004);
            break;
        case ERROR_NO_MEMORY:
            // Only a short toast is shown, and onDismiss2 is not called for this result.
            ToastUtil.showToast(activity, com.draratro.tvsideview.R.string.DIGI_r2_656_0001, Toast.LENGTH_SHORT);
            return;
        case ERROR_DETECT_FALSIFICATION:
            message = activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_653_0009);
            break;
        case ERROR_DETECT_ILLEGAL_PRCESSS:
        case ERROR_AUTHORIZED:
            // ルート化
            HelpMessageDialogFragment.showRegisterError(activity, com.draratro.tvsideview.R.string.DIGI_r2_653_0010, new MessageDialogFragment.ButtonListener() {
                @Override
                public void onPositive() {
                    getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
                }

                @Override
                public void onNegative() {
                    getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
                }

                @Override
                public void onNeutral() {
                    getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
                }

                @Override
                public void onCancel() {
                    getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
                }
            }, RecorderRemoteRegisterHelpUrlType.EROOR_ROOT_DEVICE);
            return;

        case ERROR_NETWORK_OFFLINE:
            message = activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_650_0001);
            break;
        case ERROR_REMOTE_SERVER:
            // remoteServer接続エラー
            message = activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_653_0005);
            break;
        case ERROR_REMOTE_SERVER_MAINTENANCE:
            message = activity.getString(com.draratro.tvsideview.R.string.DIGI_r2_654_0001);
            break;
        default:
            // Any other result shows the help dialog with titleTextId as its message.
            // Register_Without_SubSystem switches both that text and the help URL type.
            RecorderRemoteRegisterHelpUrlType urlType = RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_WATCH;
            if (clientType == RemoteAccessClientType.Register_Without_SubSystem) {
                titleTextId = com.draratro.tvsideview.R.string.STRD_FUNC_0006;
                urlType = RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_FUNCTION;
            }
            HelpMessageDialogFragment.showRegisterError(activity, titleTextId, new MessageDialogFragment.ButtonListener() {
                @Override
                public void onPositive() {
                    getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
                }

                @Override
                public void onNegative() {
                    getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
                }

                @Override
                public void onNeutral() {
                    getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
                }

                @Override
                public void onCancel() {
                    getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
                }
            }, urlType);
            return;
        }

        // The positive button has no click handler of its own. The dismiss listener reports
        // onDismiss2 whether the dialog closes by the button or by cancelling.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(com.draratro.tvsideview.R.string.STRD_WORDS_0028, null);

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
            }
        });
        dialog.show();
    }


    /**
     * The message is the titleId text with the linkId text linked to URL. On dismissal, onDismiss2
     * is called first; then the callback, if given, receives whether the link was clicked.
     */
    public final void showConfirm(int titleId, int linkId, String URL, LinkCallback callback) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setPositiveButton(activity.getString(com.draratro.tvsideview.R.string.STRD_WORDS_0028), null);
        dialog.setMessageWithLinkText(activity.getString(titleId),
                URL,
                activity.getString(linkId)
                );
        final AlertDialog d = dialog.create();

        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                getListener(RemoteAccessRegistErrorDialog.this).onDismiss2();
                if (callback != null) {
                    callback.onResult(dialog.isLinkClicked());
                }
            }
        });

        d.show();
    }

    /**
     * Only SERVER_TIME_NOT_ADJUSTED and EXPIRE_AT_REGISTRATION produce a dialog. The first needs a
     * non-null redirectFrom to build its redirect URL and returns without showing anything when it
     * is null; it is also the only case that sets a callback.
     */
    public final void showTimeError(RedirectFrom redirectFrom) {
        LinkCallback callback = null;
        String REDIRECT = null;
        int linkId = 0;
        int titleId = 0;

        switch (result) {
        case SERVER_TIME_NOT_ADJUSTED:{
            if (redirectFrom == null) {
                return;
            }

            linkId = com.draratro.tvsideview.R.string.STRD_WORDS_0201;
            titleId = com.draratro.tvsideview.R.string.DIGI_r2_607_0002;
            REDIRECT = HelpLinkAddress.buildRedirectUrl(device, redirectFrom);
            callback = new LinkCallback() {
            @Override
            public void onResult(boolean isLinkTapped) {
            // Logs whether the link was tapped, using the NEW_DEVICE or REGISTERED_DEVICE
            // placement according to the access type. A null access type logs nothing.
            if(getAccessType(RemoteAccessRegistErrorDialog.this)!=null){
            switch (getAccessType(RemoteAccessRegistErrorDialog.this)) {
                        case NEW_DEVICE:
                        getActionLog(RemoteAccessRegistErrorDialog.this).reportErrorDialog(isLinkTapped ? ActionLogUtil.Placement.NEW_DEVICE_LINK_TAPPED : ActionLogUtil.Placement.NEW_DEVICE_NOT_TAPPED, getDevice(RemoteAccessRegistErrorDialog.this));

                        break;
                        case ON_REMOTE_ACCESS_CLICKED:
                        getActionLog(RemoteAccessRegistErrorDialog.this).reportErrorDialog(isLinkTapped ? ActionLogUtil.Placement.REGISTERED_DEVICE_LINK_TAPPED : ActionLogUtil.Placement.REGISTERED_DEVICE_NOT_TAPPED,
                            getDevice(RemoteAccessRegistErrorDialog.this));
                        return;
                        }
                    }
                }
            };
            break;
        }

        // No callback is set here, so dismissal only calls onDismiss2 and nothing is logged.
        case EXPIRE_AT_REGISTRATION:
            linkId = com.draratro.tvsideview.R.string.STRD_WORDS_0199;
            titleId = com.draratro.tvsideview.R.string.STRD_FUNC_0018;
            REDIRECT = HelpLinkAddress.getFaq63Url();
            break;
        default:
            return;
        }

        showConfirm(titleId, linkId, REDIRECT, callback);

    }

    /**
     * Static accessors used by the anonymous listeners above. Each takes an instance and returns
     * one of its fields.
     */
    public static DismissListener getListener(RemoteAccessRegistErrorDialog obj) {return obj.listener;}

    public static AccsessType getAccessType(RemoteAccessRegistErrorDialog obj) {return obj.accessType;}

    public static DeviceRecord getDevice(RemoteAccessRegistErrorDialog obj) {return obj.device;}

    public static ActionLogManager getActionLog(RemoteAccessRegistErrorDialog obj) {return obj.actionLog;}

}
