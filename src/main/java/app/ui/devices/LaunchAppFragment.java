/*
 * Runs a headless fragment that connects to a registered device, asks it to launch one app,
 * reports the outcome through Callback2 and then removes itself. onCreateView reads the arguments
 * set by newInstance and calls connectDevice. After a successful connect, launchApp resolves the
 * AppClient and AppInfo, takes the shared static semaphore, and then either runs ScalarConnectFlow
 * first (Bravia 2015-or-later device types) or goes straight to sendLaunchRequest. The semaphore
 * is released in whichever asynchronous callback ends the attempt. Depending on the step, errors
 * surface as an ErrorDialogFragment, a toast, or, for Forbidden, a dialog that finishes the
 * activity.
 */
package app.ui.devices;

import app.dialog.ProgressDialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.dial.AppClient;
import com.draratro.tvsideview.common.dial.AppInfo;
import com.draratro.tvsideview.common.dial.AppLauncher;
import com.draratro.tvsideview.common.dial.DialClientProvider;
import com.draratro.tvsideview.common.dial.ResultCode;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.ui.sequence.ChangeInputSequence;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.ToastUtil;

import app.devices.DeviceRecordUtils;
import pinentry.DeviceErrorMessages;

import java.util.List;
import java.util.concurrent.Semaphore;

public class LaunchAppFragment extends Fragment {

    /**
     * Argument key for the boolean that onCreateView stores in displayOnDialogRequired and
     * launchApp passes on to ScalarConnectFlow.
     */
    public static final String DISPLAY_ON_DIALOG_KEY = "is_display_on_dialog_required";

    public static final String TAG = "b";

    /**
     * Static, so a single permit is shared by every instance in the process. A second launch
     * started while one is in progress fails tryAcquire in launchApp and shows an error instead.
     */
    public static Semaphore lock = new Semaphore(1);

    public Callback2 callback;

    public ProgressDialog2 progressDialog;

    public DismissListener listener;

    public String uuid;

    public String appId;

    public String appName;

    public String payload;

    public boolean displayOnDialogRequired;



    /**
     * onError receives the ResultCode behind any error dialog. onFailure receives a
     * DeviceInitResult from connecting or device init, onCancel signals a cancelled connect or
     * init, and onSuccess follows an Ok or Created launch result.
     */
    public interface Callback2 {

        void onSuccess();

        void onError(ResultCode result);

        void onFailure(DeviceInitResult result);

        void onCancel();
    }


    public interface DismissListener {

        void onDismiss();
    }


    public static LaunchAppFragment newInstance(String uuid, String appId, String appName, boolean isDisplayOnDialogRequired) {
        LaunchAppFragment fragment = new LaunchAppFragment();
        Bundle args = new Bundle();
        args.putString("com.draratro.tvsideview.extra.UUID", uuid);
        args.putString("com.draratro.tvsideview.extra.APP_ID", appId);
        args.putString("com.draratro.tvsideview.extra.APP_NAME", appName);
        args.putBoolean(DISPLAY_ON_DIALOG_KEY, isDisplayOnDialogRequired);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Same as the four-argument factory plus a payload. Without this argument the payload is
     * absent, and sendLaunchRequest sends "" instead.
     */
    public static LaunchAppFragment newInstance(String uuid, String appId, String appName, boolean isDisplayOnDialogRequired, String payload) {
        LaunchAppFragment fragment = new LaunchAppFragment();
        Bundle args = new Bundle();
        args.putString("com.draratro.tvsideview.extra.UUID", uuid);
        args.putString("com.draratro.tvsideview.extra.APP_ID", appId);
        args.putString("com.draratro.tvsideview.extra.APP_NAME", appName);
        args.putBoolean(DISPLAY_ON_DIALOG_KEY, isDisplayOnDialogRequired);
        args.putString("com.draratro.tvsideview.extra.APP_PAYLOAD", payload);
        fragment.setArguments(args);
        return fragment;
    }

    private void removeRegisteredDevice() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((TvSideView) activity.getApplicationContext()).getDeviceRecordManager().removeRegisteredDevice(uuid);
    }

    /**
     * Starts the input-change sequence for this device after a successful launch. An
     * IllegalStateException from it is ignored, since onSuccess has already been reported.
     */
    public final void changeInput() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            ChangeInputSequence.start(activity, ((TvSideView) activity.getApplicationContext()).getDeviceRecordManager().getRecord(uuid));
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Returns the first match from the dial manager for this uuid and appId, or null when the
     * activity is gone or nothing matches.
     */
    public final AppInfo findAppInfo() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        List<AppInfo> infoList = ((TvSideViewApplication) activity.getApplicationContext()).getDialManager().queryByAppIdAndUuid(uuid, appId);
        if (infoList.isEmpty()) {
            return null;
        }
        return infoList.get(0);
    }

    /**
     * The two failures before the lock is taken report ResultCode.Error without touching the
     * semaphore. Only once tryAcquire succeeds does the flow hold a permit that its callbacks must
     * release.
     */
    public final void launchApp() {
        if (getActivity() == null) {
            return;
        }
        AppClient appClient = new DialClientProvider((TvSideViewApplication) getActivity().getApplicationContext()).getClientById(uuid);

        if (appClient == null) {
            showErrorDialog(R.string.IDMR_TEXT_LAUNCH_APP_FAILED, ResultCode.Error);
            return;
        }

        AppInfo appInfo = findAppInfo();
        if (appInfo == null) {
            showErrorDialog(R.string.IDMR_TEXT_ERROR_APPINFO_FAILED, ResultCode.Error);
            return;
        }

        // Only one launch request may be in progress at a time
        if (lock.tryAcquire()) {
            if (DeviceType.isBravia2015orLater(
                ((TvSideView) getActivity().getApplicationContext()).getDeviceRecordManager().getRecord(uuid).getDeviceType()))
                initDeviceThenLaunch(appClient, appInfo, displayOnDialogRequired);

            else sendLaunchRequest(appClient, appInfo);

            return;
        }
        // Reached when another launch already holds the permit; the same launch-failed message is
        // shown.
        showErrorDialog(R.string.IDMR_TEXT_LAUNCH_APP_FAILED, ResultCode.Error);
    }

    /**
     * Runs ScalarConnectFlow before launching. On SUCCESS the permit passes on to
     * sendLaunchRequest, while CANCEL and every other result release it here and remove the
     * fragment.
     */
    public final void initDeviceThenLaunch(final AppClient appClient, final AppInfo appInfo, boolean displayOnDialogRequired) {
        final Context context = getActivity();
        ScalarConnectFlow.start(context, uuid, new ScalarConnectFlow.ResultListener() {
                    @Override
                    public void onComplete(DeviceInitResult result) {
                        switch (result) {
                            case SUCCESS:
                                sendLaunchRequest(appClient, appInfo);
                                return;
                            case CANCEL:
                                if (callback != null) {
                                    callback.onCancel();
                                }
                                lock.release();
                                removeFragment();
                                return;
                            default:
                                if (callback != null) {
                                    callback.onFailure(result);
                                }
                                // Besides onFailure, shows a short toast with the init error
                                // message for this device's record.
                                ToastUtil.showToast(context, DeviceErrorMessages.getInitErrorMessage(context, result, DeviceRecordUtils.findRecordByUuid(context, uuid)),
                                        Toast.LENGTH_SHORT);
                                lock.release();
                                removeFragment();
                                return;
                        }
                    }
                }, displayOnDialogRequired);
    }

    /**
     * Shows a non-cancelable progress dialog titled with the app name, then sends the launch
     * asynchronously. The permit taken in launchApp is released only inside this callback.
     */
    public final void sendLaunchRequest(AppClient appClient, AppInfo appInfo) {
        final Activity activity = getActivity();
        progressDialog = new ProgressDialog2(activity);
        progressDialog.setMessage(appInfo.getName());
        progressDialog.setCancelable(false);
        progressDialog.show();
        String id = appInfo.getId();
        String launchPayload = payload;
        if (launchPayload == null)
            launchPayload = "";


        appClient.launch(id, launchPayload, new AppLauncher.ResultListener() {
            @Override
            public void onResult(ResultCode result, String message) {
                // If the activity is gone or finishing, only the permit is released; no callback
                // fires and the fragment is not removed.
                if (getActivity() == null || getActivity().isFinishing()) {
                    lock.release();
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Forbidden removes the device from the registered list and shows a dialog that
                // finishes the activity when it is dismissed.
                if (result.equals(ResultCode.Forbidden)) {
                    removeRegisteredDevice();
                    showFatalErrorDialog(result);
                } else if (result == ResultCode.Ok || result == ResultCode.Created) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    if (activity != null) {
                        new LastControlDeviceStore(activity).setLastControlDevice(uuid);
                    }
                    changeInput();
                } else {
                    showErrorDialog(R.string.IDMR_TEXT_LAUNCH_APP_ERROR, result);
                }
                // Runs after every branch except the early return above, so each completed request
                // frees the permit for the next launch.
                lock.release();
                removeFragment();
            }
        });
    }

    /**
     * Connects silently for the launch-app function. SUCCESS continues to launchApp, and any other
     * result reports onFailure and removes the fragment. No permit is held at this stage, so these
     * paths release nothing.
     */
    public final void connectDevice() {
        if (getActivity() == null) {
            return;
        }
        DeviceRecord deviceRecord = ((TvSideView) getActivity().getApplication()).getDeviceRecordManager().getRecord(uuid);
        DeviceConnectSequence.startSilently(getActivity(), deviceRecord, ConnectUtil.FunctionType.FUNCTION_LAUNCH_APP,
                new DeviceConnectSequence.ConnectSequenceCallback() {

                    @Override
                    public void onResult(DeviceInitResult result) {
                        if (result == DeviceInitResult.SUCCESS) {
                            launchApp();
                        } else {
                            if (callback != null) {
                                callback.onFailure(result);
                            }
                            removeFragment();
                        }
                    }


                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                        removeFragment();
                    }
                });
    }


    /**
     * Returns null, so the fragment draws nothing and exists only to drive the launch. The
     * arguments are unpacked before connectDevice because it needs uuid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        uuid = args.getString("com.draratro.tvsideview.extra.UUID");
        appId = args.getString("com.draratro.tvsideview.extra.APP_ID");
        appName = args.getString("com.draratro.tvsideview.extra.APP_NAME");
        displayOnDialogRequired = args.getBoolean(DISPLAY_ON_DIALOG_KEY);
        payload = args.getString("com.draratro.tvsideview.extra.APP_PAYLOAD");
        connectDevice();
        return null;
    }


    /**
     * Closes any progress dialog still showing, so a launch that is still pending when the
     * fragment is destroyed does not leave its dialog on screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyDismiss();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        appId = null;
        uuid = null;
    }

    /**
     * Clears the listener after calling it, so onDismiss fires at most once even though both
     * onDestroy and the fatal dialog's dismissal call this.
     */
    public final void notifyDismiss() {
        if (listener != null) {
            listener.onDismiss();
            listener = null;
        }
    }

    /**
     * commitAllowingStateLoss lets the removal go ahead from asynchronous callbacks that may
     * arrive after the activity has saved its state.
     */
    public final void removeFragment() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }


    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }


    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * onError fires before the dialog is shown. If there is no fragment manager, the method
     * returns early and the fragment is not removed.
     */
    public final void showErrorDialog(int msgId, ResultCode resultCode) {
        if (callback != null) {
            callback.onError(resultCode);
        }
        DialogFragment dialog = ErrorDialogFragment.newInstance(msgId);
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        dialog.show(manager, "error_dialog");
        removeFragment();
    }

    /**
     * The dialog is built on the activity rather than on this fragment, so it outlives
     * removeFragment, which the launch callback calls right after. Closing the dialog notifies the
     * dismiss listener and finishes the activity.
     */
    public final void showFatalErrorDialog(final ResultCode result) {
        if (callback != null) {
            callback.onError(result);
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.IDMR_TEXT_LAUNCH_APP_ALREADY_RUNNING))
                .setPositiveButton(R.string.IDMR_BUTTON_CLOSE, null).setCancelable(false).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyDismiss();
                activity.finish();
            }
        });
        dialog.show();
    }
}
