/*
 * Drives the XsrsClient that RemoteClientManager holds for a device ID: title, live and move
 * requests for a recorder, plus a lookup that turns a program key into a RecordingKey. Each start
 * method picks one of two client calls from the device type, with the newer calls used where
 * isBDR12GorLater holds. It wraps the caller's StreamingListener in a StreamingCallbackAdapter,
 * which turns progress values and SOAP statuses into StreamingResult values. The class is used as
 * a lazily created singleton and keeps no per-call state.
 */
package com.draratro.tvsideview.common.recorder;

import app.recording.query.CallbackContracts;

import app.didl.DidlUtils;

import android.content.Context;

import app.recording.core.RecordingKey;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;

public class XsrsRecorderClient {

    public static final String TAG = "a";

    /**
     * Created on the first getInstance call and then shared through this static field.
     */
    public static XsrsRecorderClient instance = null;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static XsrsRecorderClient getInstance() {
        if (instance == null) {
            instance = new XsrsRecorderClient();
        }
        return instance;
    }

    /**
     * Only this method ever passes true for notifyOnFailure, and only on the older-device path,
     * which also requests the "MP4" format where recordNow passes null.
     */
    public void startRecording(final Context context, final String deviceId, final String titleUri, final String screenName, StreamingListener listener){
        XsrsClient xsrsClient = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().getXsrsClient(deviceId);
        if (DeviceType.isBDR12GorLater(xsrsClient.getDeviceRecord().getDeviceType())) {
            String titleStorageType = DidlUtils.getStorageType(titleUri);

            xsrsClient.startTitleDlna(titleUri, titleStorageType, null, screenName, new StreamingCallbackAdapter(listener, false));

        } else {
            String titleStorageType = DidlUtils.getStorageType(titleUri);
            xsrsClient.startTitleRecording(titleUri, titleStorageType, "MP4", new StreamingCallbackAdapter(listener, true));
        }
    }

    public void startTypedRecording(final Context context, final String deviceId, final BroadcastingTypeManager.BroadcastingType broadcastingType,
                                    final String selectServiceId, final String lockInfo, StreamingListener listener){
        XsrsClient xsrsClient = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().getXsrsClient(deviceId);
        // Newer devices get a prefix on the service ID, so BS with "101" becomes "BSD101". Types
        // without a case keep the bare ID. Older devices send the bare ID and never use lockInfo.
        if (DeviceType.isBDR12GorLater(xsrsClient.getDeviceRecord().getDeviceType())) {
            // 放送種別に応じたプレフィックスを付ける
            String serviceDataId = selectServiceId;
            switch(broadcastingType) {
            case Digital:
                serviceDataId = "TRD" + selectServiceId;
                break;
            case BS:
                serviceDataId = "BSD" + selectServiceId;
                break;
            case CS:
                serviceDataId = "CSD" + selectServiceId;
                break;
            case BS4K:
                serviceDataId = "ADBSD" + selectServiceId;
                break;
            case CS4K:
                serviceDataId = "ADCSD" + selectServiceId;
                break;
            default:
                break;
            }
        	xsrsClient.startLiveDLNA(serviceDataId, lockInfo, new StreamingCallbackAdapter(listener, false));
        } else {
            xsrsClient.startLiveRecording(selectServiceId, new StreamingCallbackAdapter(listener, false));
        }
    }

    /**
     * Same as startRecording, except that the older-device path passes null for the format and
     * leaves notifyOnFailure off.
     */
    public void recordNow(final Context context, final String deviceId, String titleUri, String screenName, StreamingListener listener){
        XsrsClient xsrsClient = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().getXsrsClient(deviceId);

        if (DeviceType.isBDR12GorLater(xsrsClient.getDeviceRecord().getDeviceType())) {
            String titleStorageType = DidlUtils.getStorageType(titleUri);

            xsrsClient.startTitleDlna(titleUri, titleStorageType, null, screenName, new StreamingCallbackAdapter(listener, false));

        } else {
            String titleStorageType = DidlUtils.getStorageType(titleUri);

            xsrsClient.startTitleRecording(titleUri, titleStorageType, null, new StreamingCallbackAdapter(listener, false));
        }
    }

    /**
     * Same as recordNow, except that devices where isBDR12GorLater holds go through
     * startMoveSavingOption.
     */
    public void recordNowWithSpec(final Context context, final String deviceId, String titleUri, String screenName, StreamingListener listener){
        XsrsClient xsrsClient = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager().getXsrsClient(deviceId);

        if (DeviceType.isBDR12GorLater(xsrsClient.getDeviceRecord().getDeviceType())) {
            String titleStorageType = DidlUtils.getStorageType(titleUri);

            xsrsClient.startMoveSavingOption(titleUri, titleStorageType, screenName, new StreamingCallbackAdapter(listener, false));

        } else {
            String titleStorageType = DidlUtils.getStorageType(titleUri);

            xsrsClient.startTitleRecording(titleUri, titleStorageType, null, new StreamingCallbackAdapter(listener, false));
        }
    }

    /**
     * Fed by StreamingCallbackAdapter. A single request can reach both methods, as onProgress
     * shows.
     */
    public interface StreamingListener {
        public void onResult(StreamingResult result);
        public void onNotSupported();
    }

    /**
     * Adapts XsrsCallbacks.ProgressListener to StreamingListener. ERR_NOT_IMPLEMENTS is the only
     * status reported through onNotSupported, and every other status is mapped with
     * getStreamingResultFromSoapStatus.
     */
    public class StreamingCallbackAdapter implements XsrsCallbacks.ProgressListener {

        public final StreamingListener listener;

        /**
         * trueの場合、progressが1のときにnotSupportedを通知する。
         */
        public boolean notifyOnFailure;

        public StreamingCallbackAdapter(StreamingListener listener, boolean notifyOnFailure) {
            this.listener = listener;
            this.notifyOnFailure = notifyOnFailure;
        }

        @Override
        public void onStart() {
            listener.onNotSupported();
        }

        @Override
        public void onProgress(int progress) {
            // With the flag set, progress 1 produces two calls: first onNotSupported, then
            // onResult for the same value.
            if (notifyOnFailure && progress == 1) {
                listener.onNotSupported();
            }

            // Every progress value, 1 included, is converted with
            // getStreamingResultFromServiceStatus and passed to onResult.
            listener.onResult(StreamingResult.getStreamingResultFromServiceStatus(progress));
        }

        @Override
        public void onStatus(SoapStatus status) {
            if (SoapStatus.ERR_NOT_IMPLEMENTS == status) {
                listener.onNotSupported();
            } else {
                listener.onResult(StreamingResult.getStreamingResultFromSoapStatus(status.getValue()));
            }
        }

    }

    public static String getTag() {
        return TAG;
    }

    /**
     * For LOCAL_XSRS the callback gets a RecordingKey built from the status value that
     * getServiceName reports, and a message from the client goes to onError. LOCAL_OTHER,
     * TELEPATHY and NOT_SUPPORTED get RecordingKey(-1) at once.
     */
    public void fetchStreamingUrl(Context context, String deviceId, String programKey, final CallbackContracts.StringCallback callback) {
        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
        DeviceRecord record = app.getRemoteClientManager().getRecord(deviceId);
        // The connect type is computed for full-remote use of this record, and it alone decides
        // which branch runs.
        ConnectUtil.ConnectType connectType = ConnectUtil.getConnectType(
                context, record, ConnectUtil.FunctionType.FUNCTION_FULLREMOTE);
        switch (connectType) {
            case LOCAL_XSRS: {
                XsrsClient xsrsclient;
                try {
                    xsrsclient = app.getRemoteClientManager().getXsrsClient(deviceId);
                } catch (RemoteClientManager.ClientTypeException e) {
                    // A device whose client lookup throws ClientTypeException gets the same -1 key
                    // as the connect types that are not handled.
                    callback.onItem(new RecordingKey(-1));
                    return;
                }
                xsrsclient.getServiceName(programKey, new XsrsCallbacks.MessageListener() {
                    @Override
                    public void onStatus(SoapStatus status) {
                        callback.onItem(new RecordingKey(status.getValue()));
                    }

                    @Override
                    public void onMessage(String message) {
                        callback.onError(message);
                    }
                });
                break;
            }
            case LOCAL_OTHER:
            case TELEPATHY:
            case NOT_SUPPORTED:
                callback.onItem(new RecordingKey(-1));
                break;
            default:
                break;
        }

    }
}
