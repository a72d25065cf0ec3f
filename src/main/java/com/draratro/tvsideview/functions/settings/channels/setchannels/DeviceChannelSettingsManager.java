/*
 * Loads a device's channels for the settings screen and reports them through
 * ChannelSettingsCallback. start shows a cancellable progress dialog and runs a channel scan. The
 * device's visibility type then decides the next step: the list is reported as is, or a favorites
 * scan follows and both lists are reported together. Scan errors are mapped to actions: 403
 * disconnects the client, 40005 runs a reconnect flow and retries the step that failed, and 16
 * removes the device. A back press on the dialog reports failure once and clears the callback, so
 * results arriving afterwards report nothing.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels;

import app.dialog.DialogFactory;
import app.dialog.ProgressDialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import channel.scan.ChannelScanCallback;
import channel.scan.ChannelScanner;
import channel.scan.FavoriteChannelScanner;
import channel.scan.FavoriteScanCallback;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.channelvisibilitysettings.ChannelsVisibilitySettingsUtils;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.ToastUtil;
import pinentry.DeviceErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages loading of the channel list and subsequent call to another list.
 *
 * All errors are handled here instead of in the activity.
 */

public class DeviceChannelSettingsManager {

    private final String tag = "DeviceSettingsSettingsManager";

    /**
     * Names the step to repeat after a reconnect started by error 40005.
     */
    public enum WebApi {
        GET_CONTENTS_LISTENER, GET_FAVORITE_CHANNEL_LIST;

        public static WebApi[] getAllApis() {
            // Returns a new array on each call, in declaration order.
            return new WebApi[] {
                    GET_CONTENTS_LISTENER, GET_FAVORITE_CHANNEL_LIST
            };
        }
    }

    public interface ChannelSettingsCallback {
        /**
         * favoritesList is null for the plain channel list and holds the favorite lists in
         * favorites mode.
         */
        void onSuccess(List<ChannelInfo> channels, DeviceRecord deviceRecord, ArrayList<ArrayList<ChannelInfo>> favoritesList);
        void onFailure();
    }

    /**
     * Not final: it is cleared after a back-cancel, so later results report nothing.
     */
    private ChannelSettingsCallback callback;
    private final Context context;
    /**
     * Created on the first show and reused when a retry calls start again.
     */
    private ProgressDialog2 dialog;
    private final DeviceRecord deviceRecord;

    /**
     * Nothing is checked here; start rejects null arguments.
     */
    public DeviceChannelSettingsManager (Context context, DeviceRecord deviceRecord, ChannelSettingsCallback callback) {
        this.deviceRecord = deviceRecord;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Gets the channel list and passes it on to the next step. This is where all
     * error handling occurs.
     */
    private void loadChannelList() {

        // Receives the scan result. A null channel list is treated as a lost connection.
        ChannelScanCallback channelScanCallback = new ChannelScanCallback() {

            @Override
            public void onChannelsLoaded(List<ChannelInfo> channels) {

                if (channels != null) {
                    // The visibility setting stored for this device decides whether favorites must
                    // be fetched.
                    ChannelsVisibilitySettingsUtils.ChannelsVisibilityType visibilityType = ChannelsVisibilitySettingsUtils.getVisibilityType(deviceRecord);

                    switch (visibilityType) {
                        case ShowHideAuto:
                        case ShowHide:
                            handleChannelList(channels);
                            break;
                        case Favorites:
                            // Favorites mode needs at least one channel. An empty list ends with
                            // the no-favorites toast and a failure, returning before the dialog
                            // call below.
                            if (channels.size() == 0) {
                                cancelDialog();
                                ToastUtil.showToast(context, R.string.MSG_ERR_NO_POSSIBLE_FAVORITES, Toast.LENGTH_SHORT);

                                if (callback != null) {
                                    callback.onFailure();
                                }

                                return;
                            }

                            // Passes the already scanned channels along, so they can be reported
                            // together with the favorites result.
                            loadFavoriteChannels(channels);

                            break;
                        // Any other visibility type only closes the dialog below; no callback
                        // follows.
                        default:
                            break;
                    }
                    // Runs for every branch that reaches break, including after handleChannelList
                    // has already closed the dialog.
                    cancelDialog();
                }
                else {
                    // A null list gets the no-connection toast followed by a failure.
                    cancelDialog();
                    ToastUtil.showToast(context, R.string.MSG_ERR_DEVICE_NOCONNECTION, Toast.LENGTH_SHORT);

                    if (callback != null) {
                        callback.onFailure();
                    }
                }

            }

            @Override
            public void onChannelsUpdated(List<ChannelInfo> channels) {
            }

            @Override
            public void onError(int errorId) {

                // The dialog closes before every error branch, including the reconnect one.
                cancelDialog();

                switch (errorId) {
                    case 403:
                        RemoteClientManager rcm = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager();
                        try {
                            // Disconnects the scalar client for this device. A lookup exception is
                            // swallowed, so the disconnect toast and the failure still follow.
                            rcm.getScalarClient(deviceRecord.getUuid()).disconnect();
                        }
                        catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
                            // Ignored, the disconnect message is shown anyway.
                        }
                        ToastUtil.showToast(context, R.string.MSG_ERR_STB_DISCONNECTED, Toast.LENGTH_SHORT);
                        break;
                    case 40005:
                        // Returning here skips the failure below, because connectAndRun reports
                        // the outcome itself.
                        connectAndRun(WebApi.GET_CONTENTS_LISTENER, null);
                        return;
                    case 16:
                    default:
                        // Code 16 shares the default toast and also drops the device from the
                        // connection helper first.
                        if (16 == errorId) {
                            ((TvSideViewApplication) context.getApplicationContext()).getConnectionHelper().removeDevice(deviceRecord.getUuid());
                        }
                        ToastUtil.showToast(context, R.string.MSG_ERR_DEVICE_NOCONNECTION, Toast.LENGTH_SHORT);
                        break;
                }

                // Reached by 403, 16 and every other code except 40005.
                if (callback != null) {
                    callback.onFailure();
                }
            }

        };

        ChannelScanner scanner = new ChannelScanner();
        // A new scanner is created for each load, including retries.
        scanner.startChannelScan(deviceRecord, context, channelScanCallback);
    }

    /**
     * From {@link #loadChannelList()}: Get a list of favorite channels
     * @param channels loaded channel list
     */
    private void loadFavoriteChannels(final List<ChannelInfo> channels) {

        FavoriteChannelScanner.startFavoriteScan(context, deviceRecord, new FavoriteScanCallback() {
            @Override
            public void onResults(ArrayList<ArrayList<ChannelInfo>> result) {

                // The dialog is closed whether or not the favorites arrived.
                cancelDialog();

                // A null favorites result counts as lost connection. Otherwise both lists go to
                // onSuccess, unless the callback was cleared by a back press.
                if (result == null) {
                    ToastUtil.showToast(context, R.string.MSG_ERR_DEVICE_NOCONNECTION, Toast.LENGTH_SHORT);

                    if (callback != null) {
                        callback.onFailure();
                    }
                }
                else if (callback != null) {
                    callback.onSuccess(channels, deviceRecord, result);
                }

            }

            @Override
            public void onError(int errorId) {

                cancelDialog();

                // The same error codes as the channel scan. Here 40005 retries only the favorites
                // scan with the channels already held, not a full rescan.
                switch (errorId) {
                    case 40005:
                        connectAndRun(WebApi.GET_FAVORITE_CHANNEL_LIST, channels);
                        return;
                    case 16:
                    default:
                        if (16 == errorId) {
                            ((TvSideViewApplication) context.getApplicationContext()).getConnectionHelper().removeDevice(deviceRecord.getUuid());
                        }
                        ToastUtil.showToast(context, R.string.MSG_ERR_DEVICE_NOCONNECTION, Toast.LENGTH_SHORT);
                        break;
                    case 403:
                        RemoteClientManager rcm = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager();
                        try {
                            rcm.getScalarClient(deviceRecord.getUuid()).disconnect();
                        }
                        catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
                            // Ignored, the disconnect message is shown anyway.
                        }
                        ToastUtil.showToast(context, R.string.MSG_ERR_STB_DISCONNECTED, Toast.LENGTH_SHORT);
                        break;
                }

                if (callback != null) {
                    callback.onFailure();
                }
            }
        });

    }

    /**
     * From {@link #loadChannelList()}: Loads the channel list.
     * Cancels progress dialog and calls callback.
     * @param channels list of channels
     */
    private void handleChannelList(List<ChannelInfo> channels) {

        // The dialog is closed before either the toast or the callback.
        cancelDialog();

        // An empty list fails with the same no-favorites message used in favorites mode.
        if (channels.size() == 0) {
            ToastUtil.showToast(context, R.string.MSG_ERR_NO_POSSIBLE_FAVORITES, Toast.LENGTH_SHORT);

            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        if (callback != null) {
            // A null favorites argument tells the activity to load the plain channel list.
            callback.onSuccess(channels, deviceRecord, null);
        }
    }
    /**
     * Error handling when connecting.
     * Will run failure callback if connection fails.
     * @param api Call channel list or favorite list
     * @param channels list of current channels
     */
    private void connectAndRun(WebApi api, List<ChannelInfo> channels) {

        ScalarConnectFlow.startWithDialog(context, deviceRecord.getUuid(), new ScalarConnectFlow.ResultListener() {
            @Override
            public void onComplete(DeviceInitResult result) {
                // SUCCESS retries the failed step. CANCEL reports failure with no toast, and any
                // other result shows the matching init error message first.
                switch (result) {
                    case SUCCESS:
                        handleWebApi(api, channels);
                        return;
                    case CANCEL:
                        break;
                    default:
                        ToastUtil.showToast(context, DeviceErrorMessages.getInitErrorMessage(context, result, deviceRecord), Toast.LENGTH_SHORT);
                        break;
                }

                if (callback != null) {
                    callback.onFailure();
                }

            }
        }, true);
    }

    /**
     * Error handling when connecting.
     * Calls channel or favorites list again depending on the required web api.
     * @param api Call channel list or favorite list
     * @param channels current channel list
     */
    private void handleWebApi(WebApi api, List<ChannelInfo> channels) {

        switch (api) {
            case GET_CONTENTS_LISTENER:
                // Try calling again.
                if (callback != null) {
                    // The retry is skipped once a back press has cleared the callback; otherwise
                    // start would throw IllegalArgumentException.
                    start();
                }
                break;
            case GET_FAVORITE_CHANNEL_LIST:
                // With a null list, neither a retry nor a callback follows.
                if (channels != null) {
                    // Call favorites again.
                    loadFavoriteChannels(channels);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts everything
     * @throws IllegalArgumentException If context, deviceRecord or ChannelSettingsCallback callback is null
     */
    public void start() throws IllegalArgumentException {
        // Checked on every start. handleWebApi skips the retry once the callback is cleared.
        if (context == null || deviceRecord == null || callback == null) {
            // All three values are needed by the scan and its callbacks.
            throw new IllegalArgumentException();
        }

        // The dialog is shown before the scan begins, so later result and error handlers can close
        // it.
        showProgressDialog();
        loadChannelList();
    }

    /**
     * Show dialog while waiting for channel list.
     */
    private void showProgressDialog() {

        // Listeners are attached only when the dialog is first built; the message is set and the
        // dialog shown on every call.
        if (dialog == null) {
            dialog = DialogFactory.create(context);
            // Back still reaches the handlers below, while a touch outside the dialog is ignored.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);


            // From Android 13, back gestures arrive through OnBackInvokedDispatcher; older
            // versions get the BACK key instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                OnBackInvokedCallback backCallback = new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        cancelDialog();
                        if (callback != null) {
                            callback.onFailure();
                            // Clearing the callback makes any scan result or retry that arrives
                            // later report nothing.
                            callback = null;
                        }

                    }};

                // For Android 13 or higher. Register the callback for back events each time the dialog is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Registered on each show and unregistered on dismiss, so the callback is
                        // active only while the dialog is visible.
                        dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
                    }
                });

                // Listen for the dialog dismissal and unregister the onBackInvoked callback.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
                                                }
                                            }
                );
            }
            else {

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // onKey fires for both the key-down and key-up events. The first clears
                        // the callback, so failure is reported only once, and returning true
                        // consumes both events.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            cancelDialog();
                            if (callback != null) {
                                callback.onFailure();
                                callback = null;
                            }
                            return true;
                        }
                        return false;
                    }
                });

            }
        }

        // The processing message is set again on every show.
        String progressMessage = context.getResources().getString(R.string.COM_TPOP_PROCESSING_STATUS);
        dialog.setMessage(progressMessage);
        dialog.show();
    }

    /**
     * Dismiss the dialog.
     */
    private void cancelDialog() {
        // The dialog is cancelled only when it has an owner activity that is not finishing. If
        // getOwnerActivity returns null, the dialog is left as it is.
        if (dialog != null && dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isFinishing()) {
            dialog.cancel();
        }
    }
}
