/*
 * Builds ForeignDeviceRecord instances from preference data; because this is not a
 * ForeignRecordBuilder, the built records carry no device control.
 */
package com.draratro.tvsideview.common.foreigndevice;

import com.draratro.tvsideview.common.devicerecord.preference.PreferenceRecordBuilder;

public class ForeignPreferenceRecordBuilder extends PreferenceRecordBuilder {
    public ForeignPreferenceRecordBuilder(String uuid) {
        super(uuid);
    }

    @Override
    public ForeignDeviceRecord build() {
        return new ForeignDeviceRecord(this);
    }
}
