/*
 * Builds foreign device records in three required steps: deviceInfo fills the shared builder
 * fields from discovery data and attaches a device control, while registrationMode and clientType
 * set the remaining fields, each marking its index done through setDone. Controls are cached in a
 * static map keyed by UUID, so repeated discovery of one device reuses and updates a single
 * control instance, which ForeignClassLoader.createLgDeviceControlInstance creates on first sight.
 * build hands the builder, including its control, to the ForeignDeviceRecord constructor.
 */
package com.draratro.tvsideview.common.foreigndevice;

import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordBuilder;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;

import java.util.HashMap;

public class ForeignRecordBuilder extends DeviceRecordBuilder {
    /**
     * Static, so the cache is shared by every builder for the life of the process.
     */
    private static HashMap<String, IForeignDeviceControl> delegates = new HashMap<String, IForeignDeviceControl>();
    /**
     * Matches the setDone indices 0, 1 and 2 used by deviceInfo, registrationMode and clientType.
     */
    private static final int NUM_REQUIRED_METHODS = 3;
    IForeignDeviceControl mControl = null;

    public ForeignRecordBuilder(String uuid) {
        super(uuid);
    }

    @Override
    protected int getNumOfRequiredMethods() {
        return NUM_REQUIRED_METHODS;
    }

    @Override
    protected ForeignRecordBuilder setDone(int i) {
        // Narrows the return type so chained calls keep ForeignRecordBuilder's own methods.
        return (ForeignRecordBuilder) super.setDone(i);
    }

    public ForeignRecordBuilder deviceInfo(String uuid, DeviceType deviceType, String clientSideAliasName, String ddModelName, Object info) {
        mClientSideAliasName = clientSideAliasName;
        mDeviceType = deviceType;
        mIsTelepathySupported = false;

        mServerSideAliasName = clientSideAliasName;
        mDDModelName = ddModelName;

        mUuid = uuid;
        // clientType() writes this same field, so calling it afterwards replaces this value.
        mClientType = ClientType.DEDICATED_FOREIGN;
        mDeviceInfo = null;

        mDeviceDescriptionUrl = null;

        // 同じ UUID のデバイスには同じ制御インスタンスを使い回す
        mControl = delegates.get(mUuid);

        if (mControl == null) {
            mControl = ForeignClassLoader.createLgDeviceControlInstance();

            if (mControl == null) {
                // Returns null instead of the builder when no control can be created, so a caller
                // chaining further calls has to check for null first.
                return null;
            }

            delegates.put(mUuid, mControl);
        }

        // Runs for both new and cached controls, so the latest discovery info refreshes the shared
        // instance.
        mControl.update(info);

        return setDone(0);
    }

    public ForeignRecordBuilder registrationMode(RegistrationType registrationMode) {
        mRegistrationMode = registrationMode;
        return setDone(1);
    }

    public ForeignRecordBuilder clientType(ClientType clientType) {
        mClientType = clientType;
        return setDone(2);
    }

    @Override
    public ForeignDeviceRecord build() {
        return new ForeignDeviceRecord(this);
    }
}
