/*
 * Finds the external player targets that can handle a content item on the phone or on a networked
 * device, lets the user choose when several apply, and launches the chosen one. launchOrPick asks
 * ExternalLinkManager for target names and passes the choice to launchWithDeviceInit. That method
 * launches at once for "Mobile"; otherwise it runs a device connect sequence, adding
 * ScalarConnectFlow when isBravia2015orLater matches, before launchOnTarget. Every launch gets a
 * LaunchResultHandler, which reports success through CompletionCallback and switches input, shows
 * a dialog on failure, or re-enters the connect path on NeedConnect. The connect paths run only
 * when the context is a FragmentActivity.
 */
package com.draratro.tvsideview.functions.externallink;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.detail.ListPickerDialog;
import app.devices.DeviceRecordUtils;
import pinentry.DeviceErrorMessages;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.ui.sequence.ChangeInputSequence;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.ArrayList;

/**
 * 外部コンテンツ再生Managerクラス
 * Contents 再生Apk一覧の構築と、選択時の再生処理を行う
 */
public class ExternalLinkLauncher {

    public static final String TAG = "a";

    /**
     * onComplete2 is called only when a launch result is Created, before the input switch begins.
     */
    public interface CompletionCallback {
        /**
         * 外部アプリの起動が完了した際に呼び出される
         */
        void onComplete2();
    }

    public final CompletionCallback callback;

    public final Context context;

    public final ExternalLinkManager linkManager;

    public ExternalLinkLauncher(Context context, ContentInfo contentInfo, DetailConfig.Service service, DetailConfig.InfoType infoType, CompletionCallback callback) {
        this.context = context;
        linkManager = new ExternalLinkManager(this.context, contentInfo, service, infoType);
        this.callback = callback;
    }

    public boolean hasMobileTarget(String packageName) {
        // "Mobile" is the same pseudo-device string as ExternalLinkTarget.MOBILE_TYPE. The method
        // is true when at least one target reports it is available for the phone.
        ArrayList<String> target = linkManager.findTargets("Mobile", packageName);
        return target != null && target.size() > 0;
    }

    public boolean hasTargetOnAnyDevice(final String packageName) {
        if(linkManager == null){
            return false;
        }

        final TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        final RemoteClientManager remoteManager = tvSideView.getRemoteClientManager();
        // Only SCALAR and UNR devices are checked. The loop stops at the first device with a
        // matching target, and a null or empty list gives false.
        final ArrayList<DeviceRecord> devices =
                remoteManager.getRecordsByProtocol(ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.UNR);
        if (devices == null || devices.size() == 0) {
            return false;
        }
        for (final DeviceRecord device : devices) {
            if (hasTargetFor(packageName, device.getUuid())) {
                return true;
            }
        }
        return  false;
    }

    public boolean hasTargetFor(String packageName, String deviceId) {
        if (linkManager==null) return false;
        ArrayList<String> targets = linkManager.findTargets(deviceId, packageName);
        return (targets !=null && targets.size() != 0);
    }

    private void launchOnTarget(String powName, String targetUuid, String contentsUri) {
        linkManager.launch(powName, targetUuid, contentsUri, new LaunchResultHandler(powName, targetUuid, contentsUri));
    }

    /**
     * Keeps one launch's arguments so a NeedConnect result can retry the same launch after
     * connecting. The first constructor argument is the target name that was given to
     * linkManager.launch.
     */
    public final class LaunchResultHandler implements ExternalLinkManager.LaunchResultListener {
        public final String contentsUri;
        public final String targetUuid;
        public final String packageName;

        public LaunchResultHandler(String packageName, String targetUuid, String contentsUri) {
            this.contentsUri = contentsUri;
            this.targetUuid = targetUuid;
            this.packageName = packageName;
        }

        @Override
        public void onResult(ExternalLinkManager.LaunchAppResultCode result) {
            // Created runs the callback and then the input switch. Forbidden shows a dialog and
            // disconnects this device's IRCC client if one exists. Launching means the target
            // still has a request pending. NeedConnect retries through the connect sequence.
            switch (result) {
                case Created:
                    // 完了通知
                    callback.onComplete2();
                    openInputSource(targetUuid);
                    break;

                case Error:
                    showErrorDialog(R.string.IDMR_TEXT_DLNA_FAILED_MESSAGE);
                    break;

                case Forbidden:
                    showErrorDialog(R.string.IDMR_TEXT_CANNOT_OPERATION);
                    TvSideView appContext = (TvSideView) context.getApplicationContext();
                    final IrccController client = appContext.getRemoteClientManager().getIrccClient(this.targetUuid);
                    if (client != null) {
                        client.disconnect();
                    }
                    break;

                case Launching:
                    showErrorDialog(R.string.remote_registration_failed);
                    break;
                case NeedConnect:
                    // The stored values are passed back in the order launchWithDeviceInit expects:
                    // target name, device uuid, package.
                    launchWithDeviceInit(this.packageName, this.targetUuid, this.contentsUri);
                    break;
            }
        }

        public final void openInputSource(String uuid) {
            // Input switching needs a FragmentActivity and is skipped quietly otherwise.
            if (context instanceof FragmentActivity) {
                TvSideView appContext = (TvSideView) context.getApplicationContext();
                ChangeInputSequence.start((FragmentActivity) context, appContext.getRemoteClientManager().getRecord(uuid));
            }
        }

        public final void showErrorDialog(int id) {
            if (context != null) {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setMessage(context.getResources().getString(id))
                        .setPositiveButton(R.string.IDMR_TEXT_CMN_OK, null)
                        .setCancelable(false)
                        .create();
                // show throws BadTokenException when the activity window is gone. Catching it lets
                // a result that arrives after the screen closes pass without a crash.
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                }
            }
        }
    }

    public void launchOrPick(final String powName, final String targetUuid) {
        if (linkManager == null) {
            return;
        }
        // The arguments are looked up as device uuid and package. No targets means nothing
        // happens. One target is launched without any picker. With several targets, the value the
        // user selects becomes the target name.
        ArrayList<String> targets = linkManager.findTargets(targetUuid, powName);
        if (targets != null && targets.size() != 0) {
            if (targets.size() == 1) {
                launchWithDeviceInit(targets.get(0), targetUuid, powName);
                return;
            }
            final Context ctx = context;
            new ListPickerDialog(ctx, targets, new ListPickerDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(String value) {
                    launchWithDeviceInit(value, targetUuid, powName);
                }
            });
        }
    }

    private void launchWithDeviceInit(final String packageTargetUuid, final String targetUuid, final String packageName) {
        // Without a FragmentActivity the method returns with no launch and no result callback.
        if (!(context instanceof FragmentActivity)) return;

        final LastControlDeviceStore lastStore = new LastControlDeviceStore(context);

        // The phone needs no connection, so the last-control device is recorded and the launch
        // starts at once.
        if (targetUuid.equals("Mobile")) {
            lastStore.saveDeviceForType(targetUuid, 2);
            linkManager.launch(packageTargetUuid, targetUuid, packageName, new LaunchResultHandler(packageTargetUuid, targetUuid, packageName));
            return;
        }

        DeviceConnectSequence.startById((FragmentActivity)context, targetUuid, new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(DeviceInitResult result) {
                // Failed or cancelled connects end quietly, and the last-control record is saved
                // only after a successful connect.
                if (result != DeviceInitResult.SUCCESS) return;
                lastStore.saveDeviceForType(targetUuid, 2);

                final TvSideView appContext = (TvSideView) context.getApplicationContext();
                final RemoteClientManager rm = appContext.getRemoteClientManager();
                DeviceRecord deviceRecord = rm.getRecord(targetUuid);
                if (DeviceType.isBravia2015orLater(deviceRecord.getDeviceType())) {
                    requestConnection(packageTargetUuid, targetUuid, packageName);
                }
                else {
                    launchOnTarget(packageTargetUuid, targetUuid, packageName);
                }
            }
        });
    }

    private void requestConnection(final String packageTargetUuid, final String targetUuid, final String packageName) {
        // SUCCESS launches and CANCEL stops quietly. Any other result shows a short toast whose
        // message is built from the result and the device record.
        ScalarConnectFlow.start(context, targetUuid, new ScalarConnectFlow.ResultListener() {
            @Override
            public void onComplete(DeviceInitResult result) {
                switch (result) {
                    case SUCCESS:
                        launchOnTarget(packageTargetUuid, targetUuid, packageName);
                        break;
                    case CANCEL:
                        break;
                    default:
                        final String msg = DeviceErrorMessages.getInitErrorMessage(
                                context, result, DeviceRecordUtils.findRecordByUuid(context, targetUuid));
                        ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }, true);
    }

}
