/*
 * Completes one device's entry for the watch's TV list once its icon drawable arrives: the
 * drawable is encoded through the receiver, and that result goes with the shared device and result
 * lists to the receiver's collect step.
 */
package com.draratro.tvsideview.widget.remote;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.wearcommon.WearCommon;

import java.util.ArrayList;

/**
 * Adds a TV to the list for the watch once its icon has been loaded.
 */
public class IconLoadCallback implements BitmapUtils.DrawableCallback {
    public final WearNotifyReceiver receiver;
    public final ArrayList<DeviceRecord> braviaList;
    public final ArrayList<WearCommon.Tv> tvResults;
    public final DeviceRecord device;

    public IconLoadCallback(WearNotifyReceiver receiver, ArrayList<DeviceRecord> braviaList,
            ArrayList<WearCommon.Tv> tvResults, DeviceRecord device) {
        this.receiver = receiver;
        this.braviaList = braviaList;
        this.tvResults = tvResults;
        this.device = device;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        // The cast expects a BitmapDrawable; any other Drawable subclass throws ClassCastException
        // before the collect step runs.
        WearNotifyReceiver.callCollectTvResult(receiver, braviaList, tvResults, device,
                WearNotifyReceiver.callEncodeIcon(receiver, (BitmapDrawable) drawable));
    }
}
