/*
 * Callback interface that hands one AnnotationItem describing a device to onDeviceInfo.
 */
package callbacks;

import ixrivan.AnnotationItem;

public interface DeviceInfoCallback extends app.callbacks.Callback2 {
    void onDeviceInfo(AnnotationItem deviceInfo);
}
