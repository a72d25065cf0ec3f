/*
 * Lets an LG_TV record answer address, registration mode and PIN length from its own rules and its
 * attached control, while every other device type defers to DeviceRecordHelper or the superclass.
 * Of the three constructors, only the builder one can set the control, and only when given a
 * ForeignRecordBuilder for an LG_TV. The bean and field-list constructors leave it null, so such a
 * record reports no webOS service and an empty address until KnownDeviceAwakeObserver assigns a
 * control.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.support.annotation.NonNull;

import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordBean;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordBuilder;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.player.DtcpPlayer;

import java.util.Map;
import java.util.Set;

/**
 * Device record for devices reached through an IForeignDeviceControl. LG_TV entries take their
 * address, registration mode and PIN length from this class; other types fall back to the base
 * record and DeviceRecordHelper.
 */
public class ForeignDeviceRecord extends DeviceRecord {
    public static final boolean ENABLE_LG_TV_KEYPAD     = true;
    public static final boolean ENABLE_LG_TV_FREEPAD    = true;

    /**
     * Package-private so KnownDeviceAwakeObserver can copy a freshly discovered control onto a
     * registered record; it stays null unless set there or by the builder constructor.
     */
    IForeignDeviceControl mControl = null;

    public boolean isWebOsTv() {
        // False while no control is attached; otherwise the control decides from the given service
        // name.
        return mControl != null && mControl.hasService("webOS TV");
    }

    public String getIpAddress() {
        switch (getDeviceType()) {
            case LG_TV:
                // An LG_TV with no control yet yields an empty string rather than null.
                return mControl == null ? "" : mControl.getIpAddress();
            default:
                return DeviceRecordHelper.getIpAddress(this);
        }
    }

    public RegistrationType getRegistrationMode() {
        switch (getDeviceType()) {
            case LG_TV:
                return RegistrationType.PIN;
            default:
                return DeviceRecordHelper.getRegistrationMode(this);
        }
    }

    @Override
    public int getPinCodeLength() {
        switch (getDeviceType()) {
            case LG_TV:
                // LG_TV PINs are fixed at six characters, paired with the PIN registration mode
                // returned above.
                return 6;
            default:
                return super.getPinCodeLength();
        }
    }

    /**
     * The switch has only a default branch, so this returns null for every device type;
     * ForeignPreferencesStorage stores this value as the record's detail.
     */
    public String getDeviceDetailJson() {
        switch(getDeviceType()) {
            default:
                return null;
            }
    }

    /**
     * The argument is ignored for every device type, since the switch has only a default branch.
     */
    public void loadDeviceDetailJson(String json) {
        switch(getDeviceType()) {
            default:
                return;
        }
    }

    public ForeignDeviceRecord(DeviceRecordBuilder builder) {
        super(builder);

        // A plain DeviceRecordBuilder carries no control, so the record is then built without one.
        if (builder instanceof ForeignRecordBuilder) {
            final ForeignRecordBuilder foreignBuilder = (ForeignRecordBuilder) builder;
            switch (getDeviceType()) {
                case LG_TV:
                    mControl = foreignBuilder.mControl;
                    break;
            }
        }
    }

    public ForeignDeviceRecord(@NonNull DeviceRecordBean bean) {
        super(bean);
    }

    public ForeignDeviceRecord(String uuid, boolean isTelepathySupported, Set<DtcpPlayer> dtcpPlayers,
                               ClientType clientType, Map<SsdpServiceType, String> deviceInfo, String clientSideAliasName) {
        super(uuid, isTelepathySupported, dtcpPlayers, clientType, deviceInfo, clientSideAliasName);
    }
}
