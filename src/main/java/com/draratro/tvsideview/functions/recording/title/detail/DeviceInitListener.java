/*
 * Connects to the recorder for a title picked in RecordedTitleDetailFragment2.selectDevice. Once
 * the connection succeeds, it starts the remote control initializer for the playing title with a
 * DeviceInitCallback that continues the flow. The fields keep the request (fragment, jump flag,
 * seconds) for that callback.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import app.remoteui.RemoteUiFactory;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.ui.fragment.RemoteControlInitializer;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

import java.util.Objects;

public class DeviceInitListener implements DeviceConnectSequence.ConnectSequenceCallback {
    public final RecordedTitleDetailFragment2 fragment;
    public final boolean jump;
    public final int seconds;


    public DeviceInitListener(RecordedTitleDetailFragment2 fragment, boolean jump, int seconds) {
        this.fragment = fragment;
        this.jump = jump;
        this.seconds = seconds;
    }

    @Override
    public void onCancel() {
        // Closes any progress dialog left from the connect sequence.
        fragment.progressHelper.dismissDialog();
    }

    @Override
    public void onResult(final DeviceInitResult result) {
        RecordedTitleDetailFragment2.logTag();
        Objects.toString(result);
        // A failed connection returns without closing the progress dialog or showing a message
        // here.
        if (DeviceInitResult.SUCCESS != result) {
            return;
        }
        boolean showDestroyButton = true;
        // The callback reads fragment, jump and seconds back from this object when the initializer
        // finishes.
        RemoteControlInitializer.FinishListener finishListener = new DeviceInitCallback(this);
        RemoteControlInitializer.startWithPlayingTitle(fragment.getHostActivity(), RemoteUiFactory.create(fragment.getHostActivity()), fragment.deviceRecord.getUuid(), showDestroyButton, fragment.titleInfo.getImageUrl(), finishListener);

    }
}
