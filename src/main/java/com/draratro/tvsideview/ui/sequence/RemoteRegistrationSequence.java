/*
 * Registers the phone for remote access with a device and reports the outcome through
 * ResultCallback. startRegistration first checks prerequisites. An already registered record
 * succeeds at once, and a dtv remote type other than "DTV_JP" fails. Otherwise it connects and
 * then loads the channel list, directly or after an access check on firmware 3.0 devices. From the
 * channel list it either asks the user to register, or checks wake-on-LAN and searches for the
 * telepathy device before calling registerRemoteAccess. Shared state: the progress dialog and
 * status check task are replaced on each use, the device record is swapped for the one the search
 * returns, and forceRegister gates the wake-on-LAN prompt.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.ScalarSyncException;
import com.draratro.tvsideview.common.tuning.ChannelListCallback;
import com.draratro.tvsideview.common.tuning.ChannelListLoader;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.draratro.tvsideview.util.DialogUtils;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.List;
import java.util.Objects;

import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog2;
import app.permission.PhonePermissionDialog;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import listener.ClientListener;

public class RemoteRegistrationSequence {
    public static final String TAG = "i";
    public FragmentActivity activity;
    public DeviceConnectionManager connectionManager;
    public DeviceRecord deviceRecord;
    public ResultCallback resultCallback;
    /**
     * Read only in the wake-on-LAN step of tuneChannels. When true, a disabled wake-on-LAN leads
     * to a prompt instead of a cancel.
     */
    public boolean forceRegister = false;
    public ProgressDialog2 progressDialog;
    /**
     * Kept so a retry can cancel a check that is still running before starting a new one.
     */
    public StatusCheckTask checkTask;

    public interface ResultCallback {
        void onSuccess();
        void onCancel();
        void onError();
    }

    /**
     * Entry point for the full flow, starting with the prerequisite checks.
     */
    public static void startRegistration(FragmentActivity activity, DeviceRecord deviceRecord, boolean forceRegister, ResultCallback callback) {
        RemoteRegistrationSequence sequence = new RemoteRegistrationSequence(activity, deviceRecord, callback);
        sequence.startWithForce(forceRegister);
    }

    /**
     * Skips every check and dialog and goes straight to registerRemoteAccess.
     */
    public static void startRegister(FragmentActivity activity, DeviceRecord deviceRecord, ResultCallback callback) {
        new RemoteRegistrationSequence(activity, deviceRecord, callback).startRegisterFlow();
    }

    public RemoteRegistrationSequence(FragmentActivity activity, DeviceRecord deviceRecord, ResultCallback callback) {
        this.activity = activity;
        this.deviceRecord = deviceRecord;
        this.resultCallback = callback;
        this.connectionManager = ((TvSideView) activity.getApplication()).getDeviceConnectionManager();
    }

    public final void startWithForce(boolean force) {
        forceRegister = force;
        checkPrerequisites();
    }

    public final void startRegisterFlow() {
        registerRemoteClient();
    }

    /**
     * The two immediate outcomes are posted to the main looper, so the callback arrives
     * asynchronously on the UI thread just as it does on the connect path. On a successful
     * connect, devices that are not on firmware 3.0 load channels directly. Firmware 3.0 devices
     * run StatusCheckTask first, which loads channels only if access is permitted.
     */
    public final void checkPrerequisites() {
        if (deviceRecord.isRemoteRecRegistered()) {
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onSuccess();
                }
            });
        } else if (!"DTV_JP".equals(deviceRecord.getDtvRemoteType())) {
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showErrorById(R.string.remote_apps_forbidden);
                    resultCallback.onError();
                }
            });
        } else {
            DeviceConnectSequence.startForRecord(activity, deviceRecord, new DeviceConnectSequence.ConnectSequenceCallback() {
                @Override
                public void onResult(DeviceInitResult result) {
                    if (result == DeviceInitResult.SUCCESS) {
                        if (!getScalarClient().isBraviaFirmware30()) {
                            tuneChannels();
                        } else {
                            startCheckTask();
                        }
                    } else {
                        Objects.toString(result);
                        resultCallback.onError();
                    }
                }

                @Override
                public void onCancel() {
                    resultCallback.onCancel();
                }
            });
        }
    }

    /**
     * Calls onSuccess whatever RARegResult comes back.
     */
    public final void registerRemoteClient() {
        connectionManager.registerRemoteAccess(deviceRecord, RemoteAccessClientType.Register_Without_SubSystem, new RemoteAccessListener.UnregistrationCallback() {
            @Override
            public void onResult(DeviceRecord deviceRecord1, RemoteAccessListener.RARegResult result) {
                resultCallback.onSuccess();
            }
        });
    }

    /**
     * On SUCCESS the completion dialog reports onSuccess. REG_REJECTED shows the TV-rejected
     * toast, and any other result shows the rejection dialog with its help link. Both failure
     * cases then call onError.
     */
    public final void registerWithoutSubSystem() {
        connectionManager.registerRemoteAccess(deviceRecord, RemoteAccessClientType.Register_Without_SubSystem, new RemoteAccessListener.UnregistrationCallback() {
            @Override
            public void onResult(DeviceRecord deviceRecord1, RemoteAccessListener.RARegResult result) {
                if (result == RemoteAccessListener.RARegResult.SUCCESS) {
                    showCompleteDialog();
                } else {
                    switch (result) {
                        case REG_REJECTED:
                            showErrorById(R.string.registration_rejected_by_tv);
                            break;
                        default:
                            result.toString();
                            showErrorById(R.string.registration_rejected);
                            break;
                    }
                    resultCallback.onError();
                }
            }
        });
    }

    /**
     * The progress dialog covers the channel list load and is dismissed first in both callbacks. A
     * null, empty or not-ready list leads to the registration prompt. Firmware 3.0 goes straight
     * to the device search, and other firmware checks wake-on-LAN first.
     */
    public final void tuneChannels() {
        showProgressDialog();
        ChannelListLoader.loadChannelList(deviceRecord.getUuid(), activity, new ChannelListCallback() {
            @Override
            public void onChannelList(List<String> list) {
                dismissProgressDialog();
                if (list == null || list.isEmpty()) {
                    showConfirmDialog();
                } else if (!ChannelsUtils.isChannelSetupReady(activity, list)) {
                    showConfirmDialog();
                } else if (getScalarClient().isBraviaFirmware30()) {
                    runSearchTelepathyDevice();
                } else {
                    // If wake-on-LAN is enabled, true flows on to the search. If it is disabled
                    // and forceRegister is false, false flows on and the result is onCancel. If it
                    // is disabled and forceRegister is true, the user is asked via
                    // createConfirmObservable.
                    getScalarClient().getSystemService().isWolEnabledObservable().flatMap(new Func1<Boolean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Boolean haveTelepathyDevice) {
                            return haveTelepathyDevice || !forceRegister
                                    ? Observable.just(haveTelepathyDevice)
                                    : createConfirmObservable();
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean canRegister) {
                            if (canRegister) {
                                runSearchTelepathyDevice();
                            } else {
                                resultCallback.onCancel();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            showErrorById(R.string.registration_rejected);
                            resultCallback.onError();
                        }
                    });
                }
            }

            @Override
            public void onError(int type) {
                dismissProgressDialog();
                // A 403 disconnects the cached scalar client and shows the forbidden message.
                // Errors from looking up the client are ignored so the message still appears. Type
                // 16 also removes the device before the failure toast. Type 0 shows nothing. No
                // ResultCallback method is called on this error path.
                if (type == 403) {
                    RemoteClientManager clientManager = ((TvSideView) activity.getApplicationContext()).getRemoteClientManager();
                    try {
                        clientManager.getScalarClient(deviceRecord.getUuid()).disconnect();
                    } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException __) {
                    }
                    showErrorById(R.string.remote_apps_forbidden);
                } else if (type != 0) {
                    if (type == 16) {
                        connectionManager.removeDevice(deviceRecord.getUuid());
                    }
                    showErrorById(R.string.remote_registration_failed);
                }
            }
        });
    }

    /**
     * Each subscription shows a new dialog. Register turns wake-on-LAN on and emits true once that
     * succeeds, or an error carrying the device's status code and message. Later, back, or a
     * missing scalar client emits false. subscribeOn the main thread keeps the dialog creation on
     * the UI thread.
     */
    public final Observable<Boolean> createConfirmObservable() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.remote_registration_done));
                builder.setPositiveButton(R.string.register_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        ScalarClient scalarClient = getScalarClient();
                        if (scalarClient == null) {
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                            return;
                        }

                        scalarClient.getSystemService().setWolEnabled(true, new ClientListener() {
                            public void onSuccess() {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }

                            public void handleStatus(int statusCode, String message) {
                                subscriber.onError(new ScalarSyncException(statusCode, message));
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.registration_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This ends in exactly one of three outcomes: the rationale dialog plus onError, a search
     * whose result decides the next step, or onCancel when the search is cancelled.
     */
    public final void runSearchTelepathyDevice() {
        PhonePermissionDialog phonePermissionDialog = new PhonePermissionDialog(activity);
        phonePermissionDialog.requestPhoneStatePermission(deviceRecord, new PhonePermissionDialog.PhonePermissionCallback() {
            // PhonePermissionDialog answers onDenied once the phone state may be read (Android 10 on,
            // or allowed) and onGranted where it may not, as its other callers take it.
            @Override
            public void onGranted() {
                String message = PhonePermissionDialog.getRationaleMessage(activity, deviceRecord);
                showInfoDialog(message, HelpLinkAddress.getFaq68Url());
                resultCallback.onError();
            }

            @Override
            public void onDenied() {
                // The remote access manager is started before the search begins.
                RAManager.getInstance().start5(activity.getApplicationContext());
                SearchTelepathyDeviceSequence.start(activity, deviceRecord,
                        new SearchTelepathyDeviceSequence.ResultCallback() {
                            @Override
                            public void onResult(DeviceRecord deviceRecord,
                                    SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult result) {
                                Objects.toString(result);
                                // The returned record replaces the field, so
                                // registerWithoutSubSystem and later steps use the record produced
                                // by the search.
                                RemoteRegistrationSequence.this.deviceRecord = deviceRecord;
                                if (result == SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult.success) {
                                    registerWithoutSubSystem();
                                } else if (result == SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult.cancel) {
                                    resultCallback.onCancel();
                                } else {
                                    showErrorById(R.string.registration_rejected);
                                    resultCallback.onError();
                                }
                            }
                        }, false);
            }
        });
    }

    /**
     * Used by the registration prompt's launched sequence. Both onSuccess and onDeviceInitRequired
     * continue to the device search, while errors and cancels are passed straight through.
     */
    public final SequenceLauncher.SequenceCallback registrationListener = new SequenceLauncher.SequenceCallback() {

        @Override
        public void onSuccess() {
            runSearchTelepathyDevice();
        }

        @Override
        public void onError() {
            resultCallback.onError();
        }

        @Override
        public void onCancelled() {
            resultCallback.onCancel();
        }

        @Override
        public void onDeviceInitRequired() {
            runSearchTelepathyDevice();
        }
    };

    public final void startCheckTask() {
        // Cancels only a task that is still RUNNING. A finished or pending one is simply replaced.
        if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkTask.cancel(true);
        }
        ScalarClient scalarClient = ((TvSideView) activity.getApplication()).getRemoteClientManager().getScalarClient(deviceRecord.getUuid());
        checkTask = new StatusCheckTask(scalarClient);
        checkTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    public class StatusCheckTask extends AsyncTask<Void, Void, Boolean> {
        public ScalarClient scalarClient;

        public StatusCheckTask(ScalarClient scalarClient) {
            this.scalarClient = scalarClient;
        }

        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Returns false without a device call if already cancelled. A ScalarSyncException is
            // treated as "not permitted" rather than as a failure.
            Boolean fwVersion30 = true;
            if (isCancelled()) {
                return false;
            }
            try {
                fwVersion30 = scalarClient.getSystemService().isAccessPermitted();
            } catch (ScalarSyncException e) {
                fwVersion30 = false;
            }
            return fwVersion30;
        }

        @Override
        public void onPostExecute(Boolean callStatusChannelList) {
            dismissProgressDialog();
            if (isCancelled()) {
                return;
            }
            if (callStatusChannelList) {
                tuneChannels();
            } else {
                showRetryDialog();
            }
        }
    };

    public final ScalarClient getScalarClient() {
        return ((TvSideView) activity.getApplication()).getRemoteClientManager().getScalarClient(deviceRecord.getUuid());
    }

    public final void showToast(String message) {
        DialogUtils.showMessage(activity, message, false);
    }

    /**
     * Only registration_rejected gets the dialog with the remote-recording help link. Every other
     * id is shown as a toast.
     */
    public final void showErrorById(int id) {
        String message = activity.getString(id);
        if (id == R.string.registration_rejected) {
            showInfoDialog(message, HelpLinkAddress.getTimerRecHelpUrl(HelpLinkAddress.RecorderTimerRecHelpUrlType.ERROR_REGIST_REMOTE_REC));
        } else {
            showToast(activity.getString(id));
        }
    }

    public final void showInfoDialog(String message, String link) {
        ConfirmDialog dlg = new ConfirmDialog(activity);
        dlg.setLinkMessage(message, link);
        dlg.setPositiveButton(R.string.dialog_ok_label, null);
        dlg.create().show();
    }

    /**
     * The recording note is appended on a new line only when some scalar device is in recording.
     * Register launches the registration sequence with registrationListener, and both Later and
     * back report onCancel.
     */
    public final void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.remote_registration_title);
        String message = activity.getString(R.string.remote_registration_message);
        boolean hasScalarDeviceInRecording = DeviceRecordFilters.hasScalarDeviceInRecording(activity);
        builder.setMessage(hasScalarDeviceInRecording ? message + "\n" + activity.getResources().getString(R.string.remote_registration_recording_note) : message);
        builder.setPositiveButton(R.string.register_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                SequenceLauncher.launch(activity, deviceRecord, registrationListener);
            }
        });
        builder.setNegativeButton(R.string.registration_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                resultCallback.onCancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                resultCallback.onCancel();
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * OK and back both report onSuccess. If the activity is finishing, the dialog is not shown and
     * neither listener can run.
     */
    public final void showCompleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.remote_registration_complete));
        builder.setPositiveButton(R.string.dialog_ok_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                resultCallback.onSuccess();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                resultCallback.onSuccess();
            }
        });
        Dialog dlg = builder.create();
        if (activity != null && !activity.isFinishing()) {
            dlg.show();
        }
    }

    /**
     * Retry restarts the access check. Cancel and back report onCancel.
     */
    public final void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.registration_help));
        builder.setPositiveButton(R.string.streaming_retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                startCheckTask();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                resultCallback.onCancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                resultCallback.onCancel();
            }
        });
        builder.create().show();
    }

    public final void showProgressDialog() {
        // A new dialog replaces the field on each call. It cannot be cancelled by back or an
        // outside touch, so it stays until code dismisses it. It is shown only while the activity
        // is alive.
        progressDialog = new ProgressDialog2(activity);
        progressDialog.setMessage(activity.getString(R.string.remote_registration_progress));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    public final void dismissProgressDialog() {
        // The field is cleared only when a dismiss actually happens. Once the activity is
        // finishing, the reference is left as it is.
        if (progressDialog != null && activity != null && !activity.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
