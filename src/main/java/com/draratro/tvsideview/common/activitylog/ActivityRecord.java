/*
 * Carries one recording's details for the action log: device, broadcast type, channel, station,
 * titles, start and end times, duration, note and file format. The constructor routes each
 * argument through a setter. Only the start-time setter validates, so a badly formatted start time
 * makes construction throw IllegalArgumentException, and every other value is stored as given,
 * null included.
 */
package com.draratro.tvsideview.common.activitylog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ActivityRecord {

    /**
     * Immutable pair of a model name and an id. toString puts no separator between them, so id
     * "A1" with model "X" prints "id=A1model name=X".
     */
    public static class DeviceInfo2 {

        public final String modelName;
        public final String id;

        public DeviceInfo2(String modelName, String id) {
            this.modelName = modelName;
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getModelName() {
            return modelName;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("id=");
            builder.append(id);
            builder.append("model name=");
            builder.append(modelName);
            return builder.toString();
        }

    }

    public DeviceInfo2 device;
    public String station;
    public String title;
    public int channelNumber;
    public String recordStartTime;
    public String recordEndTime;
    /**
     * Duration and recordEndTime are stored independently of recordStartTime, and nothing here
     * checks that the three agree.
     */
    public int duration;
    public ActionLogUtil.BroadcastType broadcastType;
    public String programTitle;
    public String note;
    /** File format of a downloaded recording; set by whoever plays one, null otherwise. */
    public String fileFormat;

    /**
     * Setters run in the listed order. setStation and setProgramTitle are not final, so a subclass
     * override of either one runs from inside this constructor before the subclass's own fields
     * are initialised.
     */
    public ActivityRecord(DeviceInfo2 device, ActionLogUtil.BroadcastType broadcastType, int channelNumber, String station, String programTitle, String recordStartTime, int duration, String recordEndTime, String title, String note) {
        setDevice(device);
        setBroadcastType(broadcastType);
        setChannelNumber(channelNumber);
        setStation(station);
        setProgramTitle(programTitle);
        setRecordStartTime(recordStartTime);
        setDuration(duration);
        setRecordEndTime(recordEndTime);
        setTitle(title);
        setNote(note);
    }

    public ActionLogUtil.BroadcastType getBroadcastType() {
        return broadcastType;
    }

    public String getStation() {
        return station;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public String getRecordStartTime() {
        return recordStartTime;
    }

    public DeviceInfo2 getDevice() {
        return device;
    }

    public String getRecordEndTime() {
        return recordEndTime;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * There is no setter for fileFormat and the constructor does not take it, so it can only be
     * set through the public field.
     */
    public String getFileFormat() {
        return fileFormat;
    }

    public final void setBroadcastType(ActionLogUtil.BroadcastType broadcastType) {
        this.broadcastType = broadcastType;
    }

    public void setStation(String station) {
        this.station  =station;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public final void setRecordStartTime(String recordStartTime) {
        // Only the leading text must parse. The string is stored unchanged. A parse failure
        // throws IllegalArgumentException, which aborts the constructor.
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
        // Strict parsing rejects out-of-range fields, so "2012-02-30T10:00:00" throws instead of
        // rolling over into March.
        formatter.setLenient(false);
        try {
            formatter.parse(recordStartTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Illegal format:" + recordStartTime + ", recordStartTime sould be formatted by \"yyyy-mm-dd'T'hh:mm:ss\"");
        }

        // The value is assigned only after the parse succeeds, so a rejected call made after
        // construction leaves the previous start time in place.
        this.recordStartTime = recordStartTime;
    }

    public final void setDevice(DeviceInfo2 device) {
        this.device = device;
    }

    /**
     * Unlike the start time, the end time is not parsed, so any string, including null, is
     * accepted.
     */
    public final void setRecordEndTime(String recordEndTime) {
        this.recordEndTime = recordEndTime;
    }

    public final void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }
}
