/*
 * Finishes starting a title on the recorder after DeviceInitListener's connect step has succeeded,
 * and is reached through RemoteControlInitializer. A failed init result shows a toast built from
 * the fragment's device record. A success with a null deviceUuid shows the registration progress
 * dialog and asks TitleManager to set the title's flag, with a start position when jumping. The
 * fragment's RecordOperationCallback then receives the outcome. Every piece of fragment state is
 * reached through the listener field, so the listener must refer to a live fragment.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import app.recording2.TitleManager;
import pinentry.DeviceErrorMessages;

import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.ui.fragment.RemoteControlInitializer;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.Objects;

public class DeviceInitCallback implements RemoteControlInitializer.FinishListener {
    /**
     * Carries the fragment together with the jump flag and the seconds that selectDevice chose for
     * this request.
     */
    public final DeviceInitListener listener;


    public DeviceInitCallback(DeviceInitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished(final DeviceInitResult result, final String deviceUuid) {
        RecordedTitleDetailFragment2.logTag();
        Objects.toString(result);
        if (result != DeviceInitResult.SUCCESS) {
            ToastUtil.showToast(listener.fragment.getHostActivity(), DeviceErrorMessages.getInitErrorMessage(listener.fragment.getHostActivity(), result, listener.fragment.deviceRecord), Toast.LENGTH_SHORT);
            return;
        }
        // A non-null deviceUuid ends the call with no progress dialog and no flag request.
        if (deviceUuid == null) {
            listener.fragment.progressHelper.show(R.string.remote_registration_progress);
            if (listener.jump) {
                TitleManager mgr = TitleManager.getInstance(listener.fragment.getActivity());
                String localPath = listener.fragment.titleInfo.getLocalPath();
                String imageUrl = String.valueOf(listener.fragment.titleInfo.getImageUrl());
                // The position is the listener's seconds times DEFAULT_SKIP_MS (45000). For
                // example, seconds = 2 gives 90000.
                int position = listener.seconds * RecordedTitleDetailFragment2.DEFAULT_SKIP_MS;
                mgr.setTitleFlag(localPath, imageUrl, position, listener.fragment.new RecordOperationCallback(listener.fragment.titleInfo.getLocalPath()));
            } else {
                TitleManager mgr = TitleManager.getInstance(listener.fragment.getActivity());
                String localPath = listener.fragment.titleInfo.getLocalPath();
                String imageUrl = String.valueOf(listener.fragment.titleInfo.getImageUrl());
                mgr.setTitleNewFlag(localPath, imageUrl, listener.fragment.new RecordOperationCallback(listener.fragment.titleInfo.getLocalPath()));
            }
        }
    }


    @Override
    public void onCancelled() {
        RecordedTitleDetailFragment2.logTag();
        // Closes the progress dialog the fragment may be showing; TitleManager is not called on
        // this path.
        listener.fragment.progressHelper.dismissDialog();
    }
}
