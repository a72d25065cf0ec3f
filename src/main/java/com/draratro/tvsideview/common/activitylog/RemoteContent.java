/*
 * Describes one piece of remote content: device model, broadcast type, channel, service and device
 * IDs, recording start time, duration and titles. The constructor fills every field through
 * setters. Only setServiceId and setDeviceId are public, so the other fields stay fixed after
 * construction. The start time is checked against a strict date pattern, so a badly formatted time
 * makes construction fail with IllegalArgumentException.
 */
package com.draratro.tvsideview.common.activitylog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class RemoteContent {

    public static enum BroadcastType {
        UNKNOWN("unknown"), DTB("dtb"), BSD("bsd"), CSD("csd"), AUIP("auip");

        final String mType;

        private BroadcastType(String type) {
            mType = type;
        }

        /**
         * Linear search comparing each constant's mType with the given string; no match, including
         * null, yields UNKNOWN. For example "bsd" gives BSD, but "BSD" gives UNKNOWN because
         * equals is case-sensitive.
         */
        public static BroadcastType getType(String type) {
            for (BroadcastType content : BroadcastType.values()) {
                if (content.mType.equals(type)) {
                    return content;
                }
            }
            
            return UNKNOWN;
        }
    }
    
    /**
     * Pairs a device model name with an ID; both are stored exactly as given, with no null check.
     */
    public static class ModelInfo {
        
        private final String modelName;
        private final String id;
        
        public ModelInfo(final String modelName, final String id) {
            this.modelName = modelName;
            this.id = id;
        }
        
        public String getModelName() {
            return modelName;
        }
        
        public String getId() {
            return id;
        }
        
        @Override
        public String toString() {
            // No separator comes before "model name", so id "A1" and name "X" print as "id=A1model
            // name=X".
            return "id=" + id + "model name=" + modelName;
        }
    }

    private ModelInfo modelInfo;
    private BroadcastType broadcastType;
    private int channelNumber;
    // service_id
    private String serviceId;
    private String deviceId;
    // yyyy-mm-dd'T'hh:mm:ss形式
    private String recordStartTime;
    private int duration;
    private String programTitle;
    private String contentTitle;
    private String description;

    /**
     * コンストラクタ<br/>
     * 
     * @param modelInfo
     *            ModelInfo
     * @param broadcastType
     *            放送種別
     * @param channelNumber
     *            チャンネル番号
     * @param serviceId
     *            service_id
     * @param deviceId
     *            デバイスID
     * @param recordStartTime
     *            録画開始時間（yyyy-mm-dd'T'hh:mm:ss形式）
     * @param duration
     *            時間
     * @param programTitle
     *            番組名
     * @param contentTitle
     *            コンテンツの名前
     * @param description
     *            説明
     */
    public RemoteContent(final ModelInfo modelInfo, final BroadcastType broadcastType, final int channelNumber, final String serviceId, final String deviceId,
            final String recordStartTime, final int duration, final String programTitle, final String contentTitle, final String description) {
        // If setRecordStartTime throws, the constructor aborts and no object is returned, even
        // though the earlier fields were already assigned.
        setModelInfo(modelInfo);
        setBroadcastType(broadcastType);
        setChannelNumber(channelNumber);
        setServiceId(serviceId);
        setDeviceId(deviceId);
        setRecordStartTime(recordStartTime);
        setDuration(duration);
        setProgramTitle(programTitle);
        setContentTitle(contentTitle);
        setDescription(description);
    }

    /**
     * ModelInfo のgetter<br/>
     * 
     * @return ModelInfo
     */
    public ModelInfo getModelInfo() {
        return modelInfo;
    }

    /**
     * ModelInfo のsetter<br/>
     * 
     * @param modelInfo
     */
    private void setModelInfo(final ModelInfo modelInfo) {
        this.modelInfo = modelInfo;
    }

    /**
     * 放送種別のgetter<br/>
     * 
     * @return 放送種別
     */
    public BroadcastType getBroadcastType() {
        return broadcastType;
    }

    /**
     * 放送種別のsetter<br/>
     * 
     * @param broadcastType
     */
    private void setBroadcastType(final BroadcastType broadcastType) {
        this.broadcastType = broadcastType;
    }

    /**
     * チャンネル番号のgetter<br/>
     * 
     * @return チャンネル番号
     */
    public int getChannelNumber() {
        return channelNumber;
    }

    /**
     * チャンネル番号のsetter<br/>
     * 
     * @param channelNumber
     */
    private void setChannelNumber(final int channelNumber) {
        this.channelNumber = channelNumber;
    }

    /**
     * service_idのgetter<br/>
     * 
     * @return service_id
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * service_idのsetter<br/>
     * 
     * @param serviceId
     */
    public void setServiceId(final String serviceId) {
        // Public, unlike most setters here, so the service ID can be replaced after construction;
        // the value is not checked.
        this.serviceId = serviceId;
    }

    /**
     * デバイスIDのgetter<br/>
     * 
     * @return デバイスID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * デバイスIDのsetter<br/>
     * 
     * @param deviceId
     */
    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 時間のgetter<br/>
     * 
     * @return 時間
     */
    public int getDuration() {
        return duration;
    }

    /**
     * 時間のsetter<br/>
     * 
     * @param duration
     */
    private void setDuration(final int duration) {
        this.duration = duration;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    private void setContentTitle(final String contentTitle) {
        this.contentTitle = contentTitle;
    }

    /**
     * 録画開始時間のgetter<br/>
     * 
     * @return yyyy-mm-dd'T'hh:mm:ss形式
     */
    public String getRecordStartTime() {
        return recordStartTime;
    }

    /**
     * 録画開始時間のsetter<br/>
     * 書式に合わない場合はIllegalArgumentExceptionを投げる。
     * 
     * @param recordStartTime
     *            yyyy-mm-dd'T'hh:mm:ss形式
     */
    private void setRecordStartTime(final String recordStartTime) {
        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
        // Non-lenient parsing rejects out-of-range fields such as month 13 or hour 25 instead of
        // rolling them over into the next year or day.
        sdf.setLenient(false);
        try {
            // parse needs only a matching prefix, so text after the seconds does not raise
            // ParseException; the parsed Date is discarded and the original string is kept.
            sdf.parse(recordStartTime);
        } catch (final ParseException e) {
            // The message shows the lowercase form, while the check uses MM for month and HH for
            // the 24-hour hour.
            throw new IllegalArgumentException("Illegal format:" + recordStartTime + ", recordStartTime sould be formatted by \"yyyy-mm-dd'T'hh:mm:ss\"");
        }
        // Assigned only after the format check passes, so the field never holds a string that
        // failed to parse.
        this.recordStartTime = recordStartTime;

    }

    /**
     * 番組名のgetter<br/>
     * 
     * @return 番組名
     */
    public String getProgramTitle() {
        return programTitle;
    }

    /**
     * 番組名のsetter<br/>
     * 
     * @param programTitle
     */
    private void setProgramTitle(final String programTitle) {
        this.programTitle = programTitle;
    }

    /**
     * 説明のgetter<br/>
     * 
     * @return 説明
     */
    public String getDescription() {
        return description;
    }

    /**
     * 説明のsetter<br/>
     * 
     * @param description
     */
    private void setDescription(final String description) {
        this.description = description;
    }
}
