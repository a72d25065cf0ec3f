/*
 * Models a controllable device, keyed by an Atom id and backed by an optional DeviceRecord, with
 * extra flags for state, input, tuner and power. Setters return this so calls can be chained.
 * isScalar and isTuningAvailable combine an override flag with data read from the record. The
 * static isRemoteSupported checks the app's current device record, not this instance.
 */
package com.draratro.tvsideview.functions.watchnow.model;

import android.content.Context;

import com.draratro.model.Atom;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceCategory;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.ScreenType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.Strings;

public class Device extends Atom<String> {
    private final static String TAG = "Device";

    private DeviceRecord record;
    /**
     * When true, isScalar returns true whatever the record says.
     */
    private boolean scalarOverride;
    private boolean tuningOverride;
    /**
     * Starts as UNKNOWN until setState is called.
     */
    private DeviceState state = DeviceState.UNKNOWN;
    private Input input;
    private boolean tunerEnabled;
    private boolean powerOn;

    public Device(String id) {
        super(id);
    }

    /**
     * Uses an empty id; setRecord later replaces it with the record's id.
     */
    public Device() {
        this("");
    }

    public boolean isScalar() {
        // Without the override, this is false when the record or its screen type is null.
        return (scalarOverride || (record != null && record.getScreenType() != null
                && record.getScreenType().equals(ScreenType.SCALAR)));
    }

    public boolean isTuningAvailable() {
        return (tuningOverride || (record != null && record.getDeviceType() != null && Strings.supportsTuning(record
                .getDeviceType())));
    }

    public Device setScalarOverride(boolean override) {
        scalarOverride = override;
        return this;
    }

    public Input getInput() {
        return input;
    }

    public Device setInput(Input input) {
        this.input = input;
        return this;
    }

    public boolean isTunerEnabled() {
        return tunerEnabled;
    }

    public Device setTunerEnabled(boolean tunerEnabled) {
        this.tunerEnabled = tunerEnabled;
        return this;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    public Device setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
        return this;
    }

    /**
     * A record must be set first, because both name methods call it directly.
     */
    public String getDeviceName() {
        return record.getDeviceName();
    }

    public Device setDeviceName(String name) {
        record.setDeviceName(name);
        return this;
    }

    public DeviceRecord getRecord() {
        return record;
    }

    /**
     * Also replaces the Atom id with the record's id so the two match; the record must not be
     * null.
     */
    public Device setRecord(DeviceRecord record) {
        this.record = record;
        id(this.record.getId());

        return this;
    }

    public DeviceState getState() {
        return state;
    }

    public Device setState(DeviceState state) {
        this.state = state;
        return this;
    }

    /**
     * Checks run in order: IR enabled, then BTV_TV, then a CORETV type with a SCALAR or UNR
     * screen. For example, a CORETV record with any other screen type and IR off returns false, as
     * does a null record.
     */
    public static boolean isRemoteSupported(Context context) {
        DeviceRecord r = ((TvSideView) context.getApplicationContext()).getCurrentDeviceRecord();

        if (r != null) {
            Logger.debug(TAG, "remoteType: " + r.getDeviceType());

            // if IR enabled
            if (((TvSideView) context.getApplicationContext()).isIrEnabled()) {
                Logger.debug(TAG, "IR enabled");
                return true;

            } else if (DeviceType.BTV_TV.equals(r.getDeviceType())) {
                Logger.debug(TAG, "GTV");
                return true;

            } else if (r.getDeviceType() != null && r.getDeviceType().getCategory() == DeviceCategory.CORETV) {
                if (ScreenType.SCALAR == r.getScreenType()) {
                    Logger.debug(TAG, "BRAVIA 2013");
                    return true;

                } else if (ScreenType.UNR == r.getScreenType()) {
                    Logger.debug(TAG, "BRAVIA 2011 or 2012");
                    return true;
                }
            }

        } else {
            Logger.info(TAG, "record is null");
        }

        return false;
    }
}
