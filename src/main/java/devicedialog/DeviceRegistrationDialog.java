/*
 * Asks the user whether to register a discovered device, with text and buttons supplied to the
 * DeviceDialogFragment base. Declining with the checkbox ticked adds the device's uuid to
 * IgnoredDeviceStore. Confirming logs the click, closes the dialog and checks the registration
 * limits. The limit is 30 devices overall, plus 6 for the device's group when it is an XSRS type
 * or DEDICATED_SCALAR. A reached limit shows an alert naming that limit. Otherwise the device goes
 * into SelectedDeviceHolder, and for three dedicated client types RegistrationActivity starts.
 */
package devicedialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.functions.settings.device.SelectedDeviceHolder;
import com.draratro.tvsideview.functions.settings.device.registration.RegistrationActivity;

import java.util.List;

public class DeviceRegistrationDialog extends DeviceDialogFragment {

    private static final String TAG = "c";

    /**
     * The record goes to putDeviceArguments, and the inherited deviceRecord field is used when it
     * is read back.
     */
    public static DeviceRegistrationDialog newInstance(DeviceRecord deviceRecord) {
        DeviceRegistrationDialog dialog = new DeviceRegistrationDialog();
        putDeviceArguments(dialog, deviceRecord);
        return dialog;
    }

    @Override
    public int getPriority() {
        // Returns 400, a higher value than the 300 used by PromotionDialogFragment.
        return 400;
    }

    @Override
    public int getDescriptionResId() {
        return R.string.STRID_devicecontrol_register1;
    }

    @Override
    public int getPositiveButtonResId() {
        return R.string.STRID_common_confirm_register;
    }

    @Override
    public int getTitleResId() {
        return R.string.STRID_devicecontrol_registmsg;
    }

    @Override
    public boolean isCheckBoxVisible() {
        return true;
    }

    @Override
    public boolean hasNegativeButton() {
        return true;
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
        // The uuid is saved only when the checkbox is ticked; otherwise declining just closes the
        // dialog.
        if (checkBox.isChecked()) {
            saveIgnoredDevice();
        }
        dialog.dismiss();
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {
        ActionLogManager.getInstance().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_DEVICE_REGISTRATION_DIALOG, ActionLogUtil.ButtonId.REGISTER);
        // The dialog is closed before the limit checks, so any limit alert appears on its own.
        dialog.dismiss();

        TvSideView applicationContext = (TvSideView) getActivity().getApplicationContext();
        RemoteClientManager remoteClientManager = applicationContext.getRemoteClientManager();

        List<DeviceRecord> registeredDeviceList = remoteClientManager.getRecordsByProtocol();
        // The overall check runs first for every client type. Example: with 30 records registered,
        // the alert shows 30 and nothing else happens.
        if (registeredDeviceList != null && registeredDeviceList.size() >= 30) {
            // 端末登録可能な機器台数の上限を超えている端末の登録は行えない
            showLimitAlert(R.string.STRID_cec_msg_alert_copy_error, 30);
            return;
        }

        // Both XSRS client types are counted against records that use either the XSRS or the
        // CHANTORU protocol.
        if ((deviceRecord.getClientType() == ClientType.HYBRID_CHANTORU_XSRS || deviceRecord.getClientType() == ClientType.DEDICATED_XSRS)) {
            // 登録可能video platform台数の上限チェック
            List<DeviceRecord> registeredVideoPlatformDeviceList = remoteClientManager.getRecordsByProtocol(ClientType.ClientProtocol.XSRS, ClientType.ClientProtocol.CHANTORU);
            if (registeredVideoPlatformDeviceList != null && registeredVideoPlatformDeviceList.size() >= 6) {
                showLimitAlert(R.string.STRID_cec_msg_alert_copy_error3, 6);
                return;
            }
        } else if (deviceRecord.getClientType() == ClientType.DEDICATED_SCALAR) {
            // 登録可能coreTV台数の上限チェック
            List<DeviceRecord> registeredCoreTvDeviceList = remoteClientManager.getRecordsByMajorType(MajorDeviceType.CORETV);
            (registeredCoreTvDeviceList == null ? "0" : Integer.valueOf(registeredCoreTvDeviceList.size())).toString();
            // Scalar devices are counted by the CORETV major type, not by protocol; 6 existing
            // entries block a seventh.
            if (registeredCoreTvDeviceList != null && registeredCoreTvDeviceList.size() >= 6) {
                showLimitAlert(R.string.STRID_15147, 6);
                return;
            }
        }
        // Reached only when every applicable limit passed, and the selection is set even for types
        // that do not open the activity below.
        SelectedDeviceHolder.setSelected(deviceRecord);

        // HYBRID_CHANTORU_XSRS passes the group check above but does not start
        // RegistrationActivity here.
        if (deviceRecord.getClientType() == ClientType.DEDICATED_SCALAR
                || deviceRecord.getClientType() == ClientType.DEDICATED_UNR
                || deviceRecord.getClientType() == ClientType.DEDICATED_XSRS) {
            startActivity(new Intent(getActivity(), RegistrationActivity.class));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A screen view is reported each time the dialog is created, including when it is
        // recreated.
        ActionLogManager.getInstance().reportScreenViewSimple(ActionLogUtil.ScreenId.SCREEN_DEVICE_REGISTRATION_DIALOG);
        return super.onCreateDialog(savedInstanceState);
    }

    private void saveIgnoredDevice() {
        // Uses the inherited record's uuid, and the store skips empty and duplicate uuids.
        new IgnoredDeviceStore(getContext()).addIgnoredDevice(deviceRecord.getUuid());
    }

    private void showLimitAlert(int message, int num) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // num fills the placeholder in the message resource; the OK button has no listener and
        // just closes the alert.
        builder.setMessage(getString(message, num));
        builder.setPositiveButton(R.string.STRID_common_ok, null);
        builder.show();
    }

}
