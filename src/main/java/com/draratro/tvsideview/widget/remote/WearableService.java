/*
 * Receives messages from a paired watch through the Wearable message API and turns each JSON
 * command on the "/remoteCmd" path into phone-side work. A command can open the program guide
 * screen, ask the remote widget for the registered TV list, tune a channel, or become a tvsremote
 * URI broadcast to RemoteWidgetProvider. onCreate must run first, because it sets the action
 * logger and connects the API client that onDestroy disconnects. The watch uuid stored while a
 * message is handled is what onPeerDisconnected later reads to release channel and volume keys.
 */
package com.draratro.tvsideview.widget.remote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil.ButtonId;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil.ScreenId;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.PlayerSettings;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.wearcommon.Control;

import app.remoteui.RemoteUiFactory;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearableService extends WearableListenerService {

    public static final String LOG_TAG = WearableService.class.getSimpleName();

    /**
     * Key values equal to this mark a press rather than a release, and only presses are reported
     * to the action logger; power is reported whatever its value.
     */
    public static final String ON_STATE = "ON";

    /**
     * Assigned and connected only in onCreate, and disconnected in onDestroy.
     */
    public GoogleApiClient apiClient;

    public ActionLogManager actionLogger;

    @Override
    public void onMessageReceived(MessageEvent messageEven) {
        DevLog.debug(LOG_TAG, "onMessageReceived");

        // Every broadcast in this method reuses this one intent, addressed to the widget provider
        // and flagged as coming from the watch; each branch only swaps in its own data URI.
        Intent intent = new Intent(this, RemoteWidgetProvider.class);
        intent.setAction("com.draratro.tvsideview.widget.remote.action.WIDGET_ACTION");
        intent.putExtra("wearRemoteExtra", true);

        // The payload bytes are decoded with the platform default charset.
        String jsonCmd = new String(messageEven.getData());

        // Messages on any other path skip all handling and go straight to the parent handler,
        // which fully handled commands also reach at the end of this method.
        if ("/remoteCmd".equals(messageEven.getPath())) {
            DevLog.debug(LOG_TAG, "onMessageReceived.pathOK " + jsonCmd);
            try {
                // Expected payload shape is
                // {"remote":[{"action":"volumeUp","value":"ON","uuid":"u1"}]}; an entry missing
                // any of the three keys makes getString throw, which ends in the JSONException
                // handler below.
                JSONObject jsonObject = new JSONObject(jsonCmd);
                JSONArray remoteArray;
                JSONObject arrayObject;
                remoteArray = jsonObject.getJSONArray("remote");

                if (remoteArray == null) {
                    return;
                }

                ButtonId buttonId = null;
                String action = null;
                String value = null;
                String uuid = null;

                // Only the last entry of the array is used
                for (int i = 0; i < remoteArray.length(); i++) {
                    arrayObject = remoteArray.getJSONObject(i);
                    if (arrayObject != null) {
                        action = arrayObject.getString("action");
                        value = arrayObject.getString("value");
                        uuid = arrayObject.getString("uuid");
                    }
                }

                // An empty array leaves action null, so the method returns without any broadcast
                // and without calling the parent handler.
                if (action == null) {
                    return;
                }

                // Until the application is ready, only the EPG launch is handled here and every
                // other action goes to the parent handler. The uuid is stored first so that
                // onPeerDisconnected can find it later.
                if (((TvSideView) getApplication()).isInitialized() || action.equals("startEpgOnTvSideView")) {
                    if (uuid != null) {
                        new PlayerSettings(this).setWearUuid(uuid);
                    }
                } else {
                    super.onMessageReceived(messageEven);
                    return;
                }

                if (action.equals("startEpgOnTvSideView")) {
                    startEpgActivity();
                    // EPG launches are logged under the watch guide screen, while key presses
                    // below are logged under the watch remote screen.
                    actionLogger.reportButtonClick(ScreenId.SCREEN_WEAR_EPG, ButtonId.WEAR_EPG);
                } else if (action.equals("getRegisteredBraviaDevs")) {
                    requestRegisteredDevices(intent);
                } else {
                    // Remote-key actions need a current target device; without one, the widget is
                    // asked for the registered device list instead and the requested action is
                    // dropped.
                    DeviceRecord device = RemoteManager.getRemoteManager(this).getDeviceRecord();
                    if (device == null) {
                        requestRegisteredDevices(intent);
                    } else {

                        // An action that matches no case falls through without a broadcast or a
                        // log entry.
                        switch (action) {
                            case "channelUp":
                                // The value names a Control constant whose suffix is appended to
                                // the command; a value that Control.valueOf rejects with
                                // IllegalArgumentException ends in the handler below.
                                intent.setData(Uri.parse("tvsremote://remote?cmd=prg_up" + Control.valueOf(value).getSuffix()));
                                sendBroadcast(intent);
                                if (ON_STATE.equals(value)) {
                                    buttonId = ButtonId.CH;
                                }
                                break;
                            case "channelDown":
                                intent.setData(Uri.parse("tvsremote://remote?cmd=prg_down" + Control.valueOf(value).getSuffix()));
                                sendBroadcast(intent);
                                if (ON_STATE.equals(value)) {
                                    buttonId = ButtonId.CH;
                                }
                                break;
                            case "volumeUp":
                                intent.setData(Uri.parse("tvsremote://remote?cmd=vol_up" + Control.valueOf(value).getSuffix()));
                                sendBroadcast(intent);
                                if (ON_STATE.equals(value)) {
                                    buttonId = ButtonId.VOL;
                                }
                                break;
                            case "volumeDown":
                                intent.setData(Uri.parse("tvsremote://remote?cmd=vol_down" + Control.valueOf(value).getSuffix()));
                                sendBroadcast(intent);
                                if (ON_STATE.equals(value)) {
                                    buttonId = ButtonId.VOL;
                                }
                                break;
                            case "power":
                                // The power command differs by model, chosen from the current
                                // device's type.
                                if (DeviceType.isBravia2015orLater(device.getDeviceType())) {
                                    intent.setData(Uri.parse("tvsremote://remote?cmd=powerBravia2015OrLater"));
                                } else {
                                    intent.setData(Uri.parse("tvsremote://remote?cmd=power"));
                                }
                                sendBroadcast(intent);
                                buttonId = ButtonId.POWER;
                                break;
                            // Status checks and channel tuning leave buttonId null, so neither is
                            // logged as a button click.
                            case "checkTvStatus":
                                intent.setData(Uri.parse("tvsremote:checkTvStatus"));
                                sendBroadcast(intent);
                                break;
                            // Here the value is the channel number string handed to tuneChannel.
                            case "channelSet":
                                tuneChannel(value);
                                break;
                        }

                        if (buttonId != null) {
                            actionLogger.reportButtonClick(ScreenId.SCREEN_WEAR_REMOTE, buttonId);
                        }
                    }
                }

            } catch (JSONException e) {
                // Either failure returns without calling the parent handler, and a uuid already
                // stored by setWearUuid stays stored.
                DevLog.logException(LOG_TAG, e);
                return;
            } catch (IllegalArgumentException e) {
                DevLog.logException(LOG_TAG, e);
                return;
            }

        }
        super.onMessageReceived(messageEven);
    }

    @Override
    public void onPeerDisconnected(Node buffer) {
        super.onPeerDisconnected(buffer);

        // Nothing is released until the application is ready and a watch uuid has been stored by
        // onMessageReceived.
        if (!((TvSideView) getApplication()).isInitialized()) {
            return;
        }

        String uuid = new PlayerSettings(this).getWearUuid();
        if (uuid == null) {
            return;
        }

        // Keys are released only when the stored uuid is still known to the device connection
        // manager.
        boolean isOnlineDevice = ((TvSideView) getApplication()).getDeviceConnectionManager().containsDevice(uuid);
        if (isOnlineDevice) {
            // Release any channel and volume keys still held on the watch
            Intent intent = new Intent("com.draratro.tvsideview.widget.remote.action.WIDGET_ACTION");
            intent.putExtra("wearRemoteExtra", true);
            // This intent names only the action, not the receiver class, and the single instance
            // is sent four times with its data URI replaced before each send.
            intent.setData(Uri.parse("tvsremote://remote?cmd=prg_up" + Control.OFF.getSuffix()));
            sendBroadcast(intent);
            intent.setData(Uri.parse("tvsremote://remote?cmd=prg_down" + Control.OFF.getSuffix()));
            sendBroadcast(intent);
            intent.setData(Uri.parse("tvsremote://remote?cmd=vol_up" + Control.OFF.getSuffix()));
            sendBroadcast(intent);
            intent.setData(Uri.parse("tvsremote://remote?cmd=vol_down" + Control.OFF.getSuffix()));
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set here, because onMessageReceived logs through it without a null check.
        actionLogger = ((TvSideView) getApplicationContext()).getActionLogger();
        DevLog.debug(LOG_TAG, "onCreate");
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        apiClient.connect();
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having run, since apiClient is only assigned there.
        apiClient.disconnect();
        super.onDestroy();
    }

    private void startEpgActivity() {
        Intent intent = createEpgIntent(this);
        startActivity(intent);
    }

    private void requestRegisteredDevices(Intent remoteCommandIntent) {
        // The caller's intent is reused so the request keeps its receiver and watch flag; only the
        // data URI changes.
        remoteCommandIntent.setData(Uri.parse("tvsremote:getRegisteredBraviaDevs"));
        sendBroadcast(remoteCommandIntent);
    }

    private void tuneChannel(String diskNumber) {
        DevLog.debug(LOG_TAG, "tuneChannel: " +  diskNumber);
        // A new remote UI object is created for every tune request.
        RemoteWidgetContextModel.tuneProgram(this, RemoteUiFactory.create(this), diskNumber);
    }

    public static Intent createEpgIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EXTRA_NEXT_FUNCTION", "service:sony.com:tvsideview:improvedepg");
        // NEW_TASK lets the activity start from a non-activity context such as this service;
        // CLEAR_TOP closes anything above an existing MainActivity so that instance handles the
        // extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
