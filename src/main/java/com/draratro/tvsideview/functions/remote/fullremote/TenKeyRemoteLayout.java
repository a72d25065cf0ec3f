/*
 * FullRemoteLayout subclass that sizes itself like its parent and adds a static support check. The
 * check rejects a null record and any device whose major type is NETBOX, and accepts every other
 * device.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import android.content.Context;
import android.util.AttributeSet;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;

public class TenKeyRemoteLayout extends FullRemoteLayout {

    public static final String TENKEY_SUFFIX = "_tenkey";

    public TenKeyRemoteLayout(final Context context) {
        super(context);
    }

    public TenKeyRemoteLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isSupported(final DeviceRecord deviceRecord) {
        final MajorDeviceType majorType;

        if (deviceRecord == null) {
            return false;
        }

        // NETBOX devices are not supported
        majorType = deviceRecord.getDeviceType().getMajorType();
        if (MajorDeviceType.NETBOX.equals(majorType)) {
            return false;
        }
        return true;
    }

}
