/*
 * Turns failures reported by device control into user messages: SOAP statuses in onStatus, Scalar
 * result codes in onScalarClient, IRCC results through the listener from createIrccCommand, and
 * infrared status in onInfraredError. The SOAP path shows messages on the weakly held activity and
 * gives up once it is gone, while the Scalar and IRCC paths post toasts to handler using the
 * application context. Some errors also act on the device: a socket timeout removes it from the
 * connection helper and an IRCC Forbidden disconnects the controller.
 */
package devicecontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.infrared.IrStatusCode;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.ircc.IrccResult;
import com.draratro.tvsideview.common.ircc.IrccResultListener;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.tuning.DeviceCallback;
import com.draratro.tvsideview.functions.remote.irccip.IrccErrorToast;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.util.ToastUtil;
import app.devices.DeviceRecordUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Objects;

public class RemoteErrorHandler implements DeviceCallback {

    public static final String TAG = "d";

    public final WeakReference<FragmentActivity> activityRef;
    public final Context appContext;

    /**
     * Keeps the application context for toasts posted later and only a weak reference to the
     * activity, so a pending callback does not keep a finished activity alive.
     */
    public RemoteErrorHandler(FragmentActivity activity) {
        appContext = activity.getApplicationContext();
        activityRef = new WeakReference<FragmentActivity>(activity);
    }

    @Override
    public void onStatus(SoapStatus status, DeviceRecord deviceRecord) {
        // Once the activity has been collected, SOAP errors are dropped without any message.
        if(activityRef == null || activityRef.get() == null || appContext == null) {
            return;
        }
        FragmentActivity activity = activityRef.get();
        // Only the default branch reaches the toast below, and it always sets resId; every other
        // case returns first.
        int resId = 0;

        switch (status) {
            case ERR_NETWORK:
                MessageUtils.showToastResource(activity, R.string.IDMR_TEXT_CANNOT_CONNECT_TO_XMB_IP);
                return;
            case ERR_XSRS_INVALID_POWER_STATUS:
            case ERR_XSRS_CANNOT_PROCESS_REQUEST:
                MessageUtils.showToastResource(activity, R.string.IDMR_TEXT_CANT_DO_IT_NOW);
                return;
            case ERR_XSRS_INVALID_VALUE:
                MessageUtils.showToastResource(activity, R.string.IDMR_TEXT_INVALID_VALUE);
                return;
            case ERR_FORBIDDEN: {
                // For a forbidden status, nasne devices are checked first, then device types that
                // are BDR12G or later, else the generic text is used; each is formatted with the
                // device's client alias name.
                if (DeviceRecordUtils.isNasne(deviceRecord)) {
                    showErrorMessage(activity.getString(R.string.IDMR_TEXT_RECORDER_COULD_NOT_BE_ACCESSED_ADMIN_SETTINGS, deviceRecord.getClientAliasName()));
                } else if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())) {
                    showErrorMessage(activity.getString(R.string.IDMR_TEXT_BD_PLAYER_COND_ERR_MSG_FORCE_REMOTE_DLNA, deviceRecord.getClientAliasName()));
                } else {
                    showErrorMessage(activity.getString(R.string.IDMR_CANNOT_SEND_CHANNEL_CONTENT, deviceRecord.getClientAliasName()));
                }
            } return;
            // No break: after the connection manager drops the device, the generic send-failed
            // toast is shown as well. deviceRecord must be non-null.
            case ERR_NETWORK_SOCKET_TIMEOUT:
                ((TvSideView) activity.getApplication()).getConnectionHelper().removeDevice(deviceRecord.getUuid());
            default:
                // Example: ERR_NETWORK_SOCKET_TIMEOUT and any unlisted status end here and show
                // the send-failed toast.
                resId = R.string.IDMR_TEXT_SEND_CMND_FAILED;
                break;
        }
        MessageUtils.showToastResource(activity, resId);
    }

    @Override
    public void onScalarClient(int result, ScalarClient client) {
        // A negative result shows the channel-not-found toast and skips the code table below.
        if (result < 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(appContext, R.string.IDMR_TEXT_CHANNEL_NOT_FOUNR_SELECTED, Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        int messageId = 0;
        // Scalar error codes
        switch (result) {
            case HttpURLConnection.HTTP_FORBIDDEN:
                messageId = R.string.IDMR_TEXT_SERVICE_DISABLED;
                break;
            case 40005:
                return;
            case 41001:
            case 41014:
                messageId = R.string.remote_error_41014;
                break;
            case 41011:
            case 41012:
                messageId = R.string.remote_error_41012;
                break;
            case 41015:
                messageId = R.string.remote_error_41015;
                break;
            default:
                messageId = R.string.IDMR_TEXT_SEND_COMMAND_FAILED_ERR_STB;
                break;
        }
        // The anonymous Runnable can capture only an effectively final local, and messageId is
        // reassigned above.
        final int finalMessageId = messageId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(appContext, finalMessageId, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public IrccResultListener createIrccCommand(final IrccController controller) {
        // The listener keeps the controller so that a Forbidden result can disconnect it.
        return new IrccResultListener() {
            @Override
            public void onResult(IrccResult result) {
                Objects.toString(result.status);
                handleIrcc(result, controller);
            }
        };
    }

    @Override
    public void onInfraredError(IrStatusCode status, Context context) {
        // Only ERROR_JP_NO_PRIMAL_CHANNEL is handled; every other infrared status is ignored.
        switch (status) {
            case ERROR_JP_NO_PRIMAL_CHANNEL:
                if (context == null) {
                    return;
                }
                // Builds the dialog from the passed context rather than appContext; the OK button
                // has a null listener, so it only closes the dialog.
                new AlertDialog.Builder(context).setMessage(context.getString(R.string.IDMR_TEXT_CANNOT_CONFIRM_CHANNEL)).setPositiveButton(R.string.IDMR_TEXT_BUTTON_OK, null).create().show();
                break;
        }
    }

    @Override
    public void onFinished() {

    }

    private void handleIrcc(final IrccResult result, final IrccController controller) {
        if (result == null) {
            return;
        }
        // Statuses not listed fall to default and show nothing.
        switch (result.status) {
            case Forbidden:
                if (controller != null) {
                    controller.disconnect();
                }
                // Also shows the error toast
            case ApplicationException:
            case IrccError:
            case ServerError:
            case NetworkError:
            case Unauthorized:
            case Unknown:
            case UnavailableError:
            case SsdpError:
            case WiFiError:
            case NotAcceptable:
            case NotFound:
                // Posted to handler so the toast runs on its thread, with result captured as a
                // final parameter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        IrccErrorToast.showIrccErrorToast(appContext, result.status);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showErrorMessage(String message) {
        // Re-reads the reference, since the activity may have been collected after onStatus
        // checked it.
        FragmentActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        MessageUtils.showMessage(activity, message);
    }

    /**
     * Field initializers run during construction, so the no-argument Handler binds to the Looper
     * of the thread that creates this object, and that thread must have one.
     */
    public final Handler handler = new Handler();

}
