/*
 * Shows a rationale dialog before asking for READ_PHONE_STATE and reports the outcome through
 * PhonePermissionCallback. requestPhoneStatePermission skips the prompt on Android 10 and later,
 * or when the permission is already held. It also skips the dialog when AppPreferences records an
 * earlier request and the system will not show a rationale. Otherwise the dialog's Next button
 * records the request and hands off to RequestPermissionFragment. Going by the calls, onDenied is
 * reached when no prompt is needed or the permission is allowed, and onGranted when the dialog is
 * skipped or the request is refused or cancelled.
 */
package app.permission;

import app.dialog.ConfirmDialog;
import app.dialog.RequestPermissionFragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.PermissionUtil;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;

import java.util.List;

public class PhonePermissionDialog {

    public FragmentActivity activity;

    public static final String TAG = "b";

    public interface PhonePermissionCallback {
        void onDenied();

        void onGranted();
    }

    public PhonePermissionDialog(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showRationale(final PhonePermissionCallback callback) {
        // A null record makes getRationaleMessageId fall back to its default message.
        requestPhoneStatePermission(null, callback);
    }

    public void requestPhoneStatePermission(final DeviceRecord record, final PhonePermissionCallback callback) {
        // With no callback or activity, nothing is shown and no callback method runs.
        if (callback == null || activity == null) {
            return;
        }

        // The SDK check comes first, so on API 29 and later the permission state is never read;
        // both branches end in onDenied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || PermissionUtil.isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
            // Android 10以降、またはすでに許可されている
            callback.onDenied();
            return;
        }

        /* ------------------------------------------------------------------------------- *
         * 電話 権限許可ダイアログ表示
         * ------------------------------------------------------------------------------- */
        final AppPreferences preferences = ((TvSideView)activity.getApplication()).getAppPreferences();
        // The stored flag alone does not suppress the dialog. After a first request the dialog is
        // still shown while the system says a rationale may be displayed. Only when both
        // conditions hold does the call end in onGranted without any UI.
        if (preferences.isPhonePermissionRequested() && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
            // 要求済みで、説明の再表示もできない場合はダイアログを出さない
            callback.onGranted();
            return;
        }

        // The permission label is the single format argument of the chosen string resource.
        Object[] args = { getPermissionLabel(activity) };
        String confirmMessage = activity.getString(getRationaleMessageId(record), args);
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setLinkMessage(confirmMessage, HelpLinkAddress.getPermissionHelpLink());
        confirmDialog.setCancelable(false);

        confirmDialog.setPositiveButton(R.string.IDMR_TEXT_COMMON_NEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 権限を要求済みとして保存しておく
                preferences.setPhonePermissionRequested(true);

                // The listener is anonymous, so it reaches the activity through the static
                // getActivity helper.
                RequestPermissionFragment.requestPermission(getActivity(PhonePermissionDialog.this), Manifest.permission.READ_PHONE_STATE,
                        new RequestPermissionFragment.PermissionListener() {
                            @Override
                            public void onDisallowed() {
                                getTag();
                                callback.onGranted();
                            }

                            @Override
                            public void onAllowed() {
                                getTag();
                                callback.onDenied();
                            }

                            @Override
                            public void onSomeAllowed(List<String> permissions) {
                                getTag();
                                // A null list, or one without READ_PHONE_STATE, ends in onGranted;
                                // a list containing it ends in onDenied.
                                if (permissions != null && permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                                    callback.onDenied();
                                } else {
                                    callback.onGranted();
                                }
                            }

                            @Override
                            public void onCancel() {
                                getTag();
                                callback.onGranted();
                            }
                        }
                );
            }
        });
        confirmDialog.create().show();
    }

    /**
     * Returns null for a null context. A null record, an XSRS-reservation device, or a major type
     * other than CORETV, BDR and NASNE keeps message5. CORETV selects message4, and BDR or NASNE
     * selects message6. The permission label is the format argument.
     */
    public static String getRationaleMessage(Context context, DeviceRecord record) {
        if (context == null) {
            return null;
        }

        int stringId = R.string.common_appsettings_support_confirmation_message5;
        if (record != null) {
            if (!record.getDeviceType().isXsrsReservation()) {
                switch (record.getDeviceType().getMajorType()) {
                    case CORETV:
                        stringId = R.string.common_appsettings_support_confirmation_message4;
                        break;

                    case BDR:
                    case NASNE:
                        stringId = R.string.common_appsettings_support_confirmation_message6;
                        break;

                    default:
                        break;
                }
            }
        }

        String permissionString = getPermissionLabel(context);

        return context.getString(stringId, permissionString);
    }

    /**
     * Makes the same device-type decision as getRationaleMessage but returns an id from a
     * different string set. For example, a CORETV record that is not an XSRS reservation yields
     * the CLEARDISK_14 id.
     */
    public static int getRationaleMessageId(DeviceRecord record) {
        int messageId = R.string.ABSL_TEXT_SUP_CONFIRMATION_MESSAGE5_ANDROID_SMARTPHONE;
        if (record != null) {
            if (!record.getDeviceType().isXsrsReservation()) {
                switch (record.getDeviceType().getMajorType()) {
                    case CORETV:
                        messageId = R.string.CCML_TEXT_RECORDING_CONFIRM_ANDROID_SMART_PHONE_CLEARDISK_14;
                        break;

                    case BDR:
                    case NASNE:
                        messageId = R.string.CCML_TEXT_RECORDING_CONFIRM_ANDROID_SMART_PHONE_CLEARDISK_17;
                        break;

                    default:
                        break;
                }
            }
        }
        return messageId;
    }

    public static String getPermissionLabel(Context context) {
        String permissionString;
        // API 29 and later use the permission's description text; earlier versions use its label.
        if (AndroidCompatUtil.isApi29OrLater()) {
            permissionString = PermissionUtil.getPermissionDescription(context, Manifest.permission.READ_PHONE_STATE);
        } else {
            permissionString = PermissionUtil.getPermissionLabel(context, Manifest.permission.READ_PHONE_STATE);
        }
        return permissionString;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static accessor for the activity field, used from the anonymous listener.
     */
    public static FragmentActivity getActivity(PhonePermissionDialog instance) {
        return instance.activity;
    }
}
