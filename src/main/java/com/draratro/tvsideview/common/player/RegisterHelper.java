/*
 * Answers DTCP stack requests that arrive as in-app broadcasts and replies with response
 * broadcasts. start registers this object as a receiver and stop removes it; onReceive dispatches
 * on the task id to a device id lookup, a sink registration or an immediate status. Both lookups
 * first run the asynchronous library initialization with the app version, then do their remote
 * work on a single-thread executor and the Rx io scheduler, delivering results on the main thread.
 * ResultCode values are translated into the integer statuses placed in each response, and
 * initialization statuses into ResultCode.
 */
package com.draratro.tvsideview.common.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import app.player.RemoteAccessHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegisterHelper extends BroadcastReceiver {

    public static final String TAG = RegisterHelper.class.getSimpleName();

    /**
     * Bound to the context's main looper; start uses it to deliver its callback.
     */
    public final Handler handler;
    public final Context context;

    public RegisterHelper(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * These static accessors let RegisterTask reach the context and the result mapper through the
     * helper it carries.
     */
    public static Context getContext(RegisterHelper helper) {
        return helper.context;
    }

    public static Func1 getResultMapper(RegisterHelper helper) {
        return helper.createResultMapper();
    }

    public boolean start(final ResultCallback callback) {

        // The callback always gets SUCCESS and start always returns true; the result is queued on
        // the main looper rather than called directly, so it does not depend on whether
        // registration below succeeds.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(ResultCode.SUCCESS);
            }
        });

        // From API 33 on, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this
        // receiver.
        if (DeviceCapabilities.isApi33OrLater()) {
            context.registerReceiver(this, new IntentFilter("com.draratro.telepathy.intent.action.DTCP_STACK_REQUEST"), Context.RECEIVER_NOT_EXPORTED);

        } else {
            // Below API 33 a signature permission keeps broadcasts from other apps out.
            context.registerReceiver(this, new IntentFilter("com.draratro.telepathy.intent.action.DTCP_STACK_REQUEST"), context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        return true;
    }

    public void stop() {
        // unregisterReceiver throws IllegalArgumentException when this receiver is not registered,
        // so stop without start, or a second stop, does nothing.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * ResultCallback and ResultOnlyCallback have the same shape; start takes the first, initialize
     * the second.
     */
    public interface ResultCallback {
        void onResult(ResultCode resultCode);
    }

    public interface ResultOnlyCallback {
        void onResult(ResultCode resultCode);
    }

    public interface ResultWithStringCallback {
        void onResult(ResultCode resultCode, String result);
    }

    public interface ResultWithIdsCallback {
        void onResult(ResultCode resultCode, String deviceId, String deviceIdU);
    }


    /**
     * The callback gets FAILED if initialization fails; otherwise RegisterCallback starts a
     * RegisterTask, whose actions report the registration result.
     */
    public void requestRegistration(String ip, int port, int timeout, final ResultWithStringCallback callback) {

        DeweyInitializeManager.InitializeCallback initializeCallback = new RegisterCallback(this, callback, ip, port, timeout);

        DeweyInitializeManager.initializeAsync(context.getApplicationContext(), getAppVersion(context), initializeCallback);
    }

    /**
     * Returns the empty string when the package lookup fails and versionName otherwise; the value
     * is passed to each initialization call.
     */
    public final String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public void requestDeviceId(final ResultWithIdsCallback callback) {

        DeweyInitializeManager.InitializeCallback initializeCallback = new DeweyInitializeManager.InitializeCallback() {
            @Override
            public void onSuccess() {

                // A new thread per request; shutdown after submit lets this task finish and then
                // frees the thread.
                final ExecutorService executor = Executors.newSingleThreadExecutor();

                executor.submit(new Runnable() {
                    @Override
                    public void run() {

                        // Created before the id check, so each exit path below releases it: the
                        // empty-id return, the success action and the error action.
                        final RemoteAccessHelper remoteAccess = new RemoteAccessHelper(context.getApplicationContext());

                        String appId = DeweyInitializeManager.getStoredDeviceId(context.getApplicationContext());

                        // With no stored id the failure is posted to the main looper, the same
                        // thread on which the Rx callbacks below run.
                        if (TextUtils.isEmpty(appId)) {
                            remoteAccess.release();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(ResultCode.FAILED, null, null);
                                }
                            });
                            return;
                        }

                        // Looks up on the io scheduler and delivers on the main thread; unlike
                        // registration, no timeout is applied.
                        remoteAccess.getDeviceId(appId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                               @Override
                                               public void call(String deviceIdU) {
                                                   remoteAccess.release();
                                                   // The looked-up id goes in the deviceId slot and the
                                                   // third argument is null, so onReceive's response
                                                   // carries only the DEVID extra.
                                                   callback.onResult(ResultCode.SUCCESS, deviceIdU, null);
                                               }
                                           },
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                remoteAccess.release();
                                                callback.onResult(ResultCode.FAILED, null, null);
                                            }
                                        }
                                );
                    }
                });
                executor.shutdown();
            }

            // Initialization failure ends the request with FAILED and both ids null, without
            // creating a helper.
            @Override
            public void onFailure(DeweyInitializeManager.DeweyInitializeStatus deweyInitializeStatus) {
                callback.onResult(ResultCode.FAILED, null, null);
            }

        };

        DeweyInitializeManager.initializeAsync(context.getApplicationContext(), getAppVersion(context), initializeCallback);
    }


    /**
     * Runs initialization alone; a failure status is turned into a ResultCode by toResultCode,
     * e.g. DEVICE_ROOTED gives ERR_DETECT_ILLEGAL_PRCESSS.
     */
    public void initialize(final ResultOnlyCallback callback) {
        DeweyInitializeManager.initializeAsync(context.getApplicationContext(), getAppVersion(context), new DeweyInitializeManager.InitializeCallback() {

            @Override
            public void onSuccess() {
                callback.onResult(ResultCode.SUCCESS);
            }

            @Override
            public void onFailure(DeweyInitializeManager.DeweyInitializeStatus status) {
                callback.onResult(toResultCode(status));
            }
        });
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();

        // Intents with any other action are ignored, as are those without a task id.
        if (!(intent.getAction().equals("com.draratro.telepathy.intent.action.DTCP_STACK_REQUEST")))
            return;

        final String taskId = intent.getStringExtra("com.draratro.telepathy.intent.extra.DTCP_STACK_TASK_ID");
        if (taskId == null)
            return;

        // GETDEVID replies through sendResponse with the ids; RAREGISTER reads host, port and
        // timeout extras, with port and timeout 0 when absent, and replies with a status only.
        if (taskId.compareTo("GETDEVID") == 0) {
            requestDeviceId(new ResultWithIdsCallback() {
                @Override
                public void onResult(ResultCode resultCode, String deviceId, String deviceIdU) {
                    sendResponse(taskId, toErrorCode(resultCode), deviceId, deviceIdU);
                }
            });
        } else if (taskId.compareTo("RAREGISTER") == 0) {
            String hostName = intent.getStringExtra("com.draratro.telepathy.intent.extra.DTCP_STACK_HOST_NAME");
            int portNo = intent.getIntExtra("com.draratro.telepathy.intent.extra.DTCP_STACK_PORT_NUM", 0);
            int timeout = intent.getIntExtra("com.draratro.telepathy.intent.extra.DTCP_STACK_TIMEOUT", 0);

            requestRegistration(hostName, portNo, timeout, new ResultWithStringCallback() {
                @Override
                public void onResult(ResultCode resultCode, String s) {
                    // The string from the callback is dropped; every path that reports
                    // registration results passes null for it.
                    sendStatus(taskId, toErrorCode(resultCode));
                }
            });
        } else if (taskId.compareTo("CANCEL") == 0) {
            // CANCEL is answered at once with 9, the code toErrorCode gives ERR_NOT_SUPPORTED;
            // nothing else is done for it.
            sendStatus(taskId, 9);

        } else {
            // Any unknown task id gets status 0, the code for SUCCESS.
            sendStatus(taskId, 0);
        }
    }

    public final void sendStatus(String taskId, int status) {
        sendResponse(taskId, status, null, null);
    }

    /**
     * Task id and status are always set; each id extra is added only when non-null. setPackage
     * limits delivery to receivers in this app's package.
     */
    public final void sendResponse(String taskId, int status, String deviceId, String deviceIdU) {

        Intent notifyIntent = new Intent("com.draratro.telepathy.intent.action.DTCP_STACK_RESPONSE");

        notifyIntent.putExtra("com.draratro.telepathy.intent.extra.DTCP_STACK_TASK_ID", taskId);
        notifyIntent.putExtra("com.draratro.telepathy.intent.extra.DTCP_STACK_STATUS", status);

        if (deviceId != null) {
            notifyIntent.putExtra("com.draratro.telepathy.intent.extra.DTCP_STACK_DEVID", deviceId);
        }

        if (deviceIdU != null) {
            notifyIntent.putExtra("com.draratro.telepathy.intent.extra.DTCP_STACK_DEVIDU", deviceIdU);
        }

        notifyIntent.setPackage(context.getPackageName());

        context.sendBroadcast(notifyIntent);
    }

    /**
     * Codes 0 to 15 equal the ResultCode values; UNDEFINED_ERROR maps to 11 rather than its -1,
     * ERR_REJECTED to its value 196609, and every 5000-range code falls to the default 11, e.g.
     * ERR_REMOTE_SERVER gives 11.
     */
    public final int toErrorCode(ResultCode resultCode) {

        switch (resultCode) {
            case SUCCESS:
                return 0;
            case FAILED:
                return 1;
            case ERR_INVALID_ARG:
                return 2;
            case ERR_INVALID_STATE:
                return 3;
            case ERR_NO_MEMORY:
                return 4;
            case ERR_NO_RESOURCE:
                return 5;
            case ERR_NO_ENTRY:
                return 6;
            case ERR_TIMEOUT:
                return 7;
            case ERR_EOS:
                return 8;
            case ERR_NOT_SUPPORTED:
                return 9;
            case ERR_NOT_IMPLEMENTED:
                return 10;
            case UNDEFINED_ERROR:
            case ERR_GENERAL:
                return 11;
            case ERR_FATAL:
                return 12;
            case ERR_IN_PROGRESS:
                return 13;
            case ERR_CANCEL:
                return 14;
            case ERR_ACCESS:
                return 15;
            case ERR_REJECTED:
                return 196609;
            default:
                return 11;
        }

    }

    /**
     * Only the statuses listed are told apart, with NETWORK_ERROR and SERVER_ERROR both giving
     * ERR_REMOTE_SERVER; any other status becomes ERR_FATAL.
     */
    public final ResultCode toResultCode(DeweyInitializeManager.DeweyInitializeStatus status) {
        switch (status) {
            case INITIALIZE_SUCCESS:
                return ResultCode.SUCCESS;
            case ENABLED_USB_DEBUG:
                return ResultCode.ERR_DETECT_ILLEGAL_PRCESSS_ADBD;
            case DEVICE_ROOTED:
                return ResultCode.ERR_DETECT_ILLEGAL_PRCESSS;
            case DETECT_TAMPERING:
                return ResultCode.ERR_DETECT_FALSIFICATION;
            case NETWORK_ERROR:
            case SERVER_ERROR:
                return ResultCode.ERR_REMOTE_SERVER;
            default:
                return ResultCode.ERR_FATAL;
        }
    }

    /**
     * Each code carries a distinct integer returned by getValue, with ERR_REJECTED at 0x30001 and
     * the security and server codes in the 5000 range.
     */
    public enum ResultCode {

        SUCCESS(0),
        UNDEFINED_ERROR(-1),
        FAILED(1),

        ERR_INVALID_ARG(2),
        ERR_INVALID_STATE(3),
        ERR_NO_MEMORY(4),
        ERR_NO_RESOURCE(5),
        ERR_NO_ENTRY(6),
        ERR_TIMEOUT(7),
        ERR_EOS(8),
        ERR_NOT_SUPPORTED(9),
        ERR_NOT_IMPLEMENTED(10),
        ERR_GENERAL(11),
        ERR_FATAL(12),
        ERR_IN_PROGRESS(13),
        ERR_CANCEL(14),
        ERR_ACCESS(15),

        ERR_DETECT_SECURITY_RISK(5001),
        ERR_DETECT_ILLEGAL_PRCESSS_ADBD(5002),  // ENABLED_USB_DEBUG (Device recognized connect with PC via ADB.
        ERR_ILLEGAL_LICENSE(5003),
        ERR_REJECTED(0x30001),
        ERR_DETECT_FALSIFICATION(5004),         // DETECT_TAMPERING(detect file altering.
        ERR_DETECT_ILLEGAL_PRCESSS(5005),       // DEVICE_ROOTED(Rooted Device.

        ERR_AUTHORIZED(5007),
        ERR_NETWORK_OFFLINE(5008),
        ERR_REMOTE_SERVER(5009),
        ERR_REMOTE_SERVER_MAINTENANCE(5010);

        private int val;

        ResultCode(int i) {
            val = i;
        }

        /**
         * Builds a new array on each call, in declaration order, so a caller changing it does not
         * affect other callers.
         */
        public static ResultCode[] getAll() {
            return new ResultCode[]{
                    SUCCESS,
                    UNDEFINED_ERROR,
                    FAILED,
                    ERR_INVALID_ARG,
                    ERR_INVALID_STATE,
                    ERR_NO_MEMORY,
                    ERR_NO_RESOURCE,
                    ERR_NO_ENTRY,
                    ERR_TIMEOUT,
                    ERR_EOS,
                    ERR_NOT_SUPPORTED,
                    ERR_NOT_IMPLEMENTED,
                    ERR_GENERAL,
                    ERR_FATAL,
                    ERR_IN_PROGRESS,
                    ERR_CANCEL,
                    ERR_ACCESS,

                    ERR_DETECT_SECURITY_RISK,
                    ERR_DETECT_ILLEGAL_PRCESSS_ADBD,
                    ERR_ILLEGAL_LICENSE,
                    ERR_REJECTED,
                    ERR_DETECT_FALSIFICATION,
                    ERR_DETECT_ILLEGAL_PRCESSS,
                    ERR_AUTHORIZED,
                    ERR_NETWORK_OFFLINE,
                    ERR_REMOTE_SERVER,
                    ERR_REMOTE_SERVER_MAINTENANCE
            };
        }

        /**
         * Linear search by value; an unmatched value gives FAILED, e.g. 5006, which no code uses,
         * or 16.
         */
        public static ResultCode getResultCode(int r) {
            for (ResultCode v : ResultCode.values()) {
                if (v.getValue() == r) {
                    return v;
                }
            }

            return FAILED;
        }


        public int getValue() {
            return val;
        }

    }

    /**
     * Any non-zero result becomes ERR_FATAL, not FAILED; e.g. 1 maps to ERR_FATAL. RegisterTask
     * applies this to the registerSink result.
     */
    public final Func1<Integer, ResultCode> createResultMapper() {
        return new Func1<Integer, ResultCode>() {
            @Override
            public ResultCode call(Integer result) {
                if (result.intValue() != 0) {
                    return ResultCode.ERR_FATAL;
                } else {
                    return ResultCode.SUCCESS;
                }
            }
        };
    }
}
