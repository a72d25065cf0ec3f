/*
 * Fills a DeviceRecordBuilder from one DeviceConnectionInfo, then takes a registration type and a
 * client type. The three steps pass indices 0, 1 and 2 to addRequired, and getRequiredCount
 * reports three. applyConnectionInfo copies the fields first. For two tuner models it may then
 * re-derive the device type and the recording flag through XsrsClient.
 */
package app.devicerecord2;

import android.text.TextUtils;

import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordBuilder;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;

public class ConnectionDeviceRecordBuilder extends DeviceRecordBuilder {
    /*
    * A builder for a device record filled from connection info,
    * with special handling for nasne and BDZ devices.
    * */

    public static final int TYPE_CODE = 3;

    public ConnectionDeviceRecordBuilder(String udn) {
        super(udn);
    }

    /**
     * recording starts as info.authorized and is afterwards only ever raised to true, never
     * lowered. friendlyName must be non-null because equals is called on it, and irccUrl too once
     * the first two tests pass.
     */
    public ConnectionDeviceRecordBuilder applyConnectionInfo(DeviceConnectionInfo info) {
        friendlyName = info.modelName;
        deviceType = DeviceType.getType(info.deviceTypeValue);
        recording = info.authorized;

        // All three tests must hold, e.g. a tuner-capable "Sony-BDZ" whose IRCC URL starts with
        // the BDR prefix; the type from getType above is then replaced.
        if (info.tunerSupported && info.friendlyName.equals("Sony-BDZ") && info.irccUrl.startsWith(MajorDeviceType.BDR.getValue())) {
            deviceType = XsrsClient.resolveDeviceType(
                    info.tunerSupported, info.friendlyName, info.irccUrl);
            // Older BDR types keep the authorized value from the connection info.
            if (DeviceType.isBDR10GorLater(deviceType)) {
                recording = true;
            }
        } else if (info.tunerSupported && info.friendlyName.equals("nasne")) {
            deviceType = XsrsClient.resolveDeviceType(
                    info.tunerSupported, info.friendlyName, info.irccUrl);
            if (DeviceType.NASNE.equals(deviceType)) {
                recording = true;
            }
        }
        // The connection info holds the model under friendlyName (and the shown name under
        // modelName), as DeviceRecord.setConnectionInfo reads them.
        modelName = info.friendlyName;
        manufacturer = info.friendlyName;
        name = info.uuid;
        visible = info.wolSupported;
        // Null and empty event URLs both count as absent, leaving hidden false.
        hidden = !TextUtils.isEmpty(info.eventUrl);
        ssid = info.irccVersion;
        primaryConnection = info;
        countryCode = info.hostAddress;
        notes = info.remoteInfo;
        return addRequired(0);
    }

    public ConnectionDeviceRecordBuilder setRegistrationType(RegistrationType flag) {
        registrationType = flag;
        return addRequired(1);
    }

    public ConnectionDeviceRecordBuilder setClientType(ClientType ut) {
        clientType = ut;
        return addRequired(2);
    }

    @Override
    public int getRequiredCount() {
        return 3;
    }

    /**
     * Casts the base result to this subclass so setter chains keep its methods.
     */
    @Override
    public ConnectionDeviceRecordBuilder addRequired(int flag) {
        return (ConnectionDeviceRecordBuilder) super.addRequired(flag);
    }
}
