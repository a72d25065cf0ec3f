/*
 * Sets protection on one recorded title. protectTitle builds an action and runs it: a device
 * connection for the protect function is opened, and on success setTitleProtection is called with
 * an id chosen by content type. callbackAdapter turns the result into onSuccess when its channel
 * id is 0 and onError otherwise, while a cancelled or failed connection gives onCancel2.
 */
package app.ixmevo;

import androidx.fragment.app.FragmentActivity;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording2.TitleManager;
import app.recording3.RecordedContentWrapper;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

public class ProtectTitleAction {
    public final FragmentActivity activity;
    public final ProtectListener listener;

    /**
     * Shared by both content types; any nonzero channel id goes to onError with the whole result.
     */
    public final Callbacks.Callback1<RecordingKey> callbackAdapter = new Callbacks.Callback1<RecordingKey>() {
        @Override
        public void onResult(RecordingKey arg) {
            if (arg.getChannelId() == 0) {
                listener.onSuccess();
            } else {
                listener.onError(arg);
            }
        }
    };

    public static void protectTitle(final FragmentActivity activity, final RecordedContentWrapper content, ProtectListener listener) {
        ProtectTitleAction action = new ProtectTitleAction(activity, listener);
        action.runProtect(content);
    }

    public ProtectTitleAction(FragmentActivity activity, ProtectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public final void runProtect(final RecordedContentWrapper content) {
        requestProtect(content);
    }

    public void requestProtect(final RecordedContentWrapper content) {
        DeviceConnectSequence.startByIdWithType(activity, content.getLocalPath(), ConnectUtil.FunctionType.FUNCTION_PROTECT_REC_TITLE, new DeviceConnectSequence.ConnectSequenceCallback() {

            @Override
            public void onCancel() {
                listener.onCancel2();
            }

            @Override
            public void onResult(DeviceInitResult result) {
                if (DeviceInitResult.SUCCESS == result) {
                    // Only xsrs and scalar send a request; for any other content type the switch
                    // does nothing and the listener gets no callback.
                    switch (content.getContentType()) {
                        case xsrs:
                            TitleManager.getInstance(activity).setTitleProtection(content.getLocalPath(), content.getImageUrl(), callbackAdapter);
                            break;
                        case scalar:
                            // scalar items pass the recording id as text, xsrs items the image URL
                            // value.
                            TitleManager.getInstance(activity).setTitleProtection(content.getLocalPath(), String.valueOf(content.getRecordingId()), callbackAdapter);
                            break;
                    }
                } else {
                    // A failed connection is reported the same way as a cancelled one, through
                    // onCancel2.
                    listener.onCancel2();
                }
            }
        });
    }

    public interface ProtectListener {
        void onSuccess();

        void onCancel2();

        void onError(final RecordingKey data);
    }
}
