/*
 * Loads a scalar device's input list through its AV content service, puts a TV entry first, and
 * makes each item play its uri when clicked. The constructor looks up the current device record
 * and its ScalarClient; without a client, loading does nothing. On status 40005 the client runs
 * the connect flow with a dialog and, on success, repeats the step: it either reloads the list or
 * replays the chosen uri. ContentStatusCallback turns playback statuses into toasts, removal of
 * the device, or a blocking dialog that closes the remote.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import app.callback.SequenceListener;
import listener.ClientListener;
import app.model.AppLink;
import pinentry.DeviceErrorMessages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ContentClient;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.functions.remote.RemoteActivity;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScalarInputsClient extends InputsClient {

    public final static String TAG = "ScalarInputsClient";
    
    /**
     * Uri prefix of TV device
     */
    public static final String TV_ID = "tv:";

    /**
     * Title of the TV item
     */
    public static final String TV_LABEL = "TV";
    
    public ScalarClient client;
    
    public DeviceRecord record;

    public enum WebApi {
        GET_CURRENT_EXTERNAL_INPUT_STATUS,
        SET_PLAY_CONTENT;
        public static WebApi[] all() {
            return new WebApi[] {GET_CURRENT_EXTERNAL_INPUT_STATUS, SET_PLAY_CONTENT};
        }
    }

    public ScalarInputsClient(final Context context) {
        super(context);
        try {
            // Uses this.context, which the superclass constructor has already set.
            record = RemoteManager.getRemoteManager(this.context).getDeviceRecord();
            if (record == null) {
                return;
            }
            // The context must be an Activity; any other context throws ClassCastException, which
            // neither catch below handles.
            TvSideView ctx = (TvSideView)((Activity)context).getApplication();
            // If this lookup throws either caught exception, client stays null and loadInputs
            // returns at once.
            client = ctx.getRemoteClientManager().getScalarClient(record.getUuid());
        } catch (RemoteClientManager.ClientTypeException e) {
            e.getMessage();
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    @Override
    public void loadInputs() {
        if (client == null) {
            return;
        }
        // Cleared before the request, so the list stays empty until a reply arrives, and nothing
        // is notified if none comes.
        items.clear();
        client.getAvContentService().requestInputList(new SequenceListener() {

                        private void dispatchInputs(final AppLink[] links, final int status) {
                            if (links == null) {
                                return;
                            }
                            if (context == null || items == null) {
                                return;
                            }
                            // Copies into an ArrayList because Arrays.asList returns a fixed-size
                            // list and addTvItem inserts at index 0.
                            buildInputItems(new ArrayList<AppLink>(Arrays.asList(links)));
                            notifyListener();
                        }

                        @Override
                        public void handleStatus(int status, String msg) {
                            // Reconnects and, on success, calls loadInputs again; the dispatch
                            // below then returns at once because links is null.
                            if (status == 40005) {
                                connectAndDispatch(WebApi.GET_CURRENT_EXTERNAL_INPUT_STATUS, null, false);
                            }
                            dispatchInputs(null, status);
                        }

            @Override
            public void onLinksReceived(final AppLink[] links) {
                dispatchInputs(links, 0);
            }
        });
    }

    /**
     * The list must be mutable. The entry uses the tv: uri and the TV category icon string, so it
     * gets the TV drawable and plays tv: when clicked.
     */
    public final void addTvItem(final List<AppLink> list) {
        // Adds a TV entry at the top of the list.
        AppLink link = new AppLink();
        link.uri = TV_ID;
        link.icon = InputCategory.TV.getIcon();
        link.title = TV_LABEL;
        list.add(0, link);
    }

    /**
     * Appends to items without clearing it; for device links HDMI1 and HDMI2, items becomes TV,
     * HDMI1, HDMI2.
     */
    public final void buildInputItems(final List<AppLink> appLinks) {
        addTvItem(appLinks);
        for (final AppLink link : appLinks) {
            final String meta = link.uri;
            final int iconId = InputCategory.getDrawableId(link.icon);

            // Always appLink label first
            String label = link.title;
            // A non-empty label overrides the title; a null or empty label keeps the title.
            if (!TextUtils.isEmpty(link.label)) {
                label = link.label;
            }
            final InputItem item = new InputItem(label, iconId, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Clicks do nothing while client is null.
                        if (client != null) {
                            final ContentClient content = client.getAvContentService();
                            content.playContent(link.uri,new ContentStatusCallback(link.uri));
                        }
                    }
                });
            items.add(item);
        }
    }

    /**
     * Does nothing without a device record. On SUCCESS the call is repeated through handleApi, and
     * CANCEL drops it without a message. Any other result shows the device's init error message as
     * a short toast.
     */
    public final void connectAndDispatch(final WebApi api, final String uri, final boolean handleNotify) {
        if (record == null) {
            return;
        }
        ScalarConnectFlow.startWithDialog(context, record.getUuid(), new ScalarConnectFlow.ResultListener() {

            @Override
            public void onComplete(final DeviceInitResult result) {
                switch (result) {
                case SUCCESS:
                    handleApi(api, uri);
                    break;
                case CANCEL:
                    break;
                default:
                    // Toast
                    ToastUtil.showToast(context, DeviceErrorMessages.getInitErrorMessage(context, result, record), Toast.LENGTH_SHORT);
                    break;
                }
            }
        }, handleNotify);
    }

    public final void handleApi(final WebApi api, final String uri) {
        switch (api) {
        case GET_CURRENT_EXTERNAL_INPUT_STATUS:
            loadInputs();
            break;
        case SET_PLAY_CONTENT:
            // A null uri does nothing.
            if (uri != null) {
                client.getAvContentService().playContent(uri, new ContentStatusCallback(uri));
            }
            break;
        default:
            break;
        }
    }

    //    -- ContentStatusCallback class --    //
    public class ContentStatusCallback implements ClientListener {

        /**
         * The uri to replay if the device has to reconnect before playback.
         */
        public String contentId;

        public ContentStatusCallback(final String contentId) {
            this.contentId = contentId;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void handleStatus(final int status, final String info) {
            // Status 16 removes this device from the connection helper, statuses 3 and 7 show
            // fixed toasts, 40005 reconnects and replays contentId, and 403 shows a dialog; any
            // other status is ignored.
            switch (status) {

            case 16:
                final TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
                application.getConnectionHelper().removeDevice(record.getUuid());
                break;

            case 3:
                ToastUtil.showToast(context.getApplicationContext(), R.string.recorder_cannot_process_request, Toast.LENGTH_SHORT);
                break;

            case 7:
                ToastUtil.showToast(context.getApplicationContext(), R.string.remote_registration_failed, Toast.LENGTH_SHORT);
                break;

            case 40005:
                connectAndDispatch(WebApi.SET_PLAY_CONTENT, contentId, false);
                break;

            case 403:
                // Not cancelable, so back presses and outside touches do not dismiss it.
                // Dismissing it with OK closes the remote screen and disconnects the client.
                final AlertDialog dialog = new AlertDialog.Builder(context)
                                                    .setMessage(context.getString(R.string.remote_apps_forbidden))
                                                    .setPositiveButton(R.string.dialog_ok_label, null)
                                                    .setCancelable(false)
                                                    .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            RemoteActivity.sendCloseRequest(context);
                            client.disconnect();
                        }
                    });
                    dialog.show();
                break;
            default:
                break;
            }
        }
    }

}
