/*
 * Holds, in plain mutable nested classes, the values passed between the player screens,
 * AvCorePlayerView and the native player: status, position and stream values the player reports,
 * and descriptions of what to play (tuner stream, phone file, DLNA content or DLNA channel), plus
 * device authentication and start-up values. No class has a constructor or any checks, so every
 * field starts at Java's default of 0, false or null and keeps the last value written. Getters
 * return stored arrays and objects themselves, not copies. No method is synchronized, so a value
 * written on one thread and read on another needs locking outside these classes to be seen
 * reliably.
 */
package com.draratro.avbase.player;

/**
 * Data handed to and reported by the native AV core player through {@link AvCorePlayerView}.
 * Each getter's type is the type of the native method parameter it fills
 * ({@link com.draratro.avbase.jni.AvCorePlayerNative}); each setter is one the player screens call.
 * A value the screens set and the view reads under another name is one field.
 */
public class PlayerInfo
{
    /** Play status and stream values reported by the native player (onStatusInfoChanged). */
    public static class StatusInfo
    {
        /**
         * Each status field starts at 0 and keeps the last value set, so a reader cannot tell a
         * value that was never reported from a reported 0.
         */
        private int playStatus;
        private int audioStreamNum;
        private int currentAudioNo;
        private int audioDualMonoSelect;
        private int audioChannels;
        private int audioCodec;
        private int captionNum;
        private int currentCaptionMode;
        private int settingCaptionMode;
        private int chapterNum;
        private int videoAspect;
        private int chapterNo;
        private int videoCodec;
        private int chapterStartTime;
        /**
         * streamInPts, flashSumTime, fastSpeed, playSpeed and playItemInTime are written only
         * through setPlaybackInfo, so each call replaces all five together.
         */
        private int streamInPts;
        private int flashSumTime;
        private int fastSpeed;
        private int playSpeed;
        private int playItemInTime;
        /**
         * chapterDuration and duration are written only as a pair through setDurationInfo.
         */
        private int chapterDuration;
        private int duration;
        private int samplingRate;
        private int bufferState;
        /**
         * Width and height are written only together through setVideoSize.
         */
        private int videoWidth;
        private int videoHeight;

        public int getPlayStatus() { return playStatus; }
        public void setPlayStatus(int playStatus) { this.playStatus = playStatus; }
        public int getAudioStreamNum() { return audioStreamNum; }
        public void setAudioStreamNum(int audioStreamNum) { this.audioStreamNum = audioStreamNum; }
        public int getCurrentAudioNo() { return currentAudioNo; }
        public void setCurrentAudioNo(int currentAudioNo) { this.currentAudioNo = currentAudioNo; }
        public int getAudioDualMonoSelect() { return audioDualMonoSelect; }
        public void setAudioDualMonoSelect(int audioDualMonoSelect) { this.audioDualMonoSelect = audioDualMonoSelect; }
        public int getAudioChannels() { return audioChannels; }
        public void setAudioChannels(int audioChannels) { this.audioChannels = audioChannels; }
        public int getAudioCodec() { return audioCodec; }
        public void setAudioCodec(int audioCodec) { this.audioCodec = audioCodec; }
        public int getCaptionNum() { return captionNum; }
        public void setCaptionNum(int captionNum) { this.captionNum = captionNum; }
        public int getCurrentCaptionMode() { return currentCaptionMode; }
        public void setCurrentCaptionMode(int currentCaptionMode) { this.currentCaptionMode = currentCaptionMode; }
        public int getSettingCaptionMode() { return settingCaptionMode; }
        public void setSettingCaptionMode(int settingCaptionMode) { this.settingCaptionMode = settingCaptionMode; }
        public int getChapterNum() { return chapterNum; }
        public void setChapterNum(int chapterNum) { this.chapterNum = chapterNum; }
        public void setVideoAspect(int videoAspect) { this.videoAspect = videoAspect; }
        public int getChapterNo() { return chapterNo; }
        public void setChapterNo(int chapterNo) { this.chapterNo = chapterNo; }
        public int getVideoCodec() { return videoCodec; }
        public void setVideoCodec(int videoCodec) { this.videoCodec = videoCodec; }
        public int getChapterStartTime() { return chapterStartTime; }
        public void setChapterStartTime(int chapterStartTime) { this.chapterStartTime = chapterStartTime; }
        public int getStreamInPts() { return streamInPts; }
        public int getFlashSumTime() { return flashSumTime; }
        public int getFastSpeed() { return fastSpeed; }
        public int getPlaySpeed() { return playSpeed; }
        public int getPlayItemInTime() { return playItemInTime; }

        /**
         * Stores the five values in argument order. All five are int, so arguments passed in the
         * wrong order still compile and land in the wrong fields. Without locking, a reader on
         * another thread can see some new values mixed with old ones.
         */
        public void setPlaybackInfo(int streamInPts, int flashSumTime, int fastSpeed, int playSpeed, int playItemInTime)
        {
            this.streamInPts = streamInPts;
            this.flashSumTime = flashSumTime;
            this.fastSpeed = fastSpeed;
            this.playSpeed = playSpeed;
            this.playItemInTime = playItemInTime;
        }

        public int getChapterDuration() { return chapterDuration; }
        public int getDuration() { return duration; }

        /**
         * Both parameters are int, so swapping chapterDuration and duration compiles but stores
         * each in the other's field.
         */
        public void setDurationInfo(int chapterDuration, int duration)
        {
            this.chapterDuration = chapterDuration;
            this.duration = duration;
        }

        public void setSamplingRate(int samplingRate) { this.samplingRate = samplingRate; }
        public int getBufferState() { return bufferState; }
        public void setBufferState(int bufferState) { this.bufferState = bufferState; }
        public int getVideoWidth() { return videoWidth; }
        public int getVideoHeight() { return videoHeight; }

        /**
         * Width comes first: a 1920 by 1080 frame is setVideoSize(1920, 1080). Until the first
         * call, getVideoWidth and getVideoHeight both return 0.
         */
        public void setVideoSize(int videoWidth, int videoHeight)
        {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
        }
    }

    /** Current position reported by the native player. */
    public static class CurrentInfo
    {
        /**
         * Starts at 0 and holds the last elapsed time set; the class keeps no other state.
         */
        private int titleElapsedTime;

        public int getTitleElapsedTime() { return titleElapsedTime; }
        public void setTitleElapsedTime(int titleElapsedTime) { this.titleElapsedTime = titleElapsedTime; }
    }

    /** Program (PID) values of a stream; unset values are 0. */
    public static class ProgramInfo
    {
        private int programNumber;
        private int pmtPid;
        private int pcrPid;
        private int videoPid;
        private int videoStreamType;
        private int audioPid;
        private int audioStreamType;

        /**
         * Each getter returns its field as stored, with no conversion or range check.
         */
        public int getProgramNumber() { return programNumber; }
        public int getPmtPid() { return pmtPid; }
        public int getPcrPid() { return pcrPid; }
        public int getVideoPid() { return videoPid; }
        public int getVideoStreamType() { return videoStreamType; }
        public int getAudioPid() { return audioPid; }
        public int getAudioStreamType() { return audioStreamType; }
    }

    /** Optional connection values; unset values are 0. */
    public static class ExtraInfo
    {
        private int optionFlags;
        private int bufferTime;
        private int connectTimeout;
        private int readTimeout;

        public int getOptionFlags() { return optionFlags; }
        public int getBufferTime() { return bufferTime; }
        public int getConnectTimeout() { return connectTimeout; }
        public int getReadTimeout() { return readTimeout; }
    }

    /** PIDs of the streams of a content. */
    public static class StreamIndexInfo
    {
        /**
         * Java leaves this null until it is assigned, so readers of getPidList must handle null as
         * well as an empty array.
         */
        private int[] pidList;

        /**
         * Returns the stored array itself, so a caller that writes into it changes this object's
         * list.
         */
        public int[] getPidList() { return pidList; }
    }

    /** Stream update (updateStreamInfoJNI). */
    public static class StreamInfo
    {
        private int videoPid;
        private long audioPid;
        private byte[] audioCodec;
        private boolean videoCodec;
        private byte[] captionPid;
        private byte[] pcrPid;
        private int audioChannels;
        private int[] aspectRatio;

        /**
         * These getters return the fields exactly as stored. The array getters hand out the live
         * arrays, and any of them may be null if never assigned.
         */
        public int getVideoPid() { return videoPid; }
        public long getAudioPid() { return audioPid; }
        public byte[] getAudioCodec() { return audioCodec; }
        public boolean getVideoCodec() { return videoCodec; }
        public byte[] getCaptionPid() { return captionPid; }
        public byte[] getPcrPid() { return pcrPid; }
        public int getAudioChannels() { return audioChannels; }
        public int[] getAspectRatio() { return aspectRatio; }
    }

    /** Live stream of a tuner (playEeJNI). */
    public static class EeContentInfo
    {
        /**
         * In this class, serviceId through startTime are only read, through getters, and the PID,
         * PCR and current-time fields further down are only written, through setters.
         */
        private int serviceId;
        private int originalNetworkId;
        private int transportStreamId;
        private int broadcastType;
        private int channelNo;
        private boolean delayTime;
        private long startTime;
        private int audioPid;
        private int pmtPid;
        private int pcrPid;
        private int videoPid;
        private int pcr;
        private long currentTime;

        public int getServiceId() { return serviceId; }
        public int getOriginalNetworkId() { return originalNetworkId; }
        public int getTransportStreamId() { return transportStreamId; }
        public int getBroadcastType() { return broadcastType; }
        public int getChannelNo() { return channelNo; }
        public boolean getDelayTime() { return delayTime; }
        public long getStartTime() { return startTime; }
        /**
         * The screens fill in the stream's PIDs, PCR value and current time here. Each setter
         * overwrites the previous value without checking it.
         */
        public void setAudioPid(int audioPid) { this.audioPid = audioPid; }
        public void setPmtPid(int pmtPid) { this.pmtPid = pmtPid; }
        public void setPcrPid(int pcrPid) { this.pcrPid = pcrPid; }
        public void setVideoPid(int videoPid) { this.videoPid = videoPid; }
        public void setPcr(int pcr) { this.pcr = pcr; }
        public void setCurrentTime(long currentTime) { this.currentTime = currentTime; }
    }

    /** A file stored on the phone (setContentJNI). */
    public static class ContentInfo2
    {
        /**
         * Null until setFilePath is called. filePath is the only field of this class with both a
         * getter and a setter.
         */
        private String filePath;
        private int storageKind;
        private int formatKind;
        private int titleNo;
        private int playListNo;
        private int chapterNo;
        private byte[] startTime;
        private long[] audioNo;
        private byte[] subtitleNo;
        private int playMode;
        private int[] contentType;
        private byte[] resumeTime;
        private byte[] recordingTime;
        private int drmType;
        /**
         * Null unless assigned, so getExtraInfo can return null and callers must check before
         * reading its values.
         */
        private ExtraInfo extraInfo;

        /**
         * Returns whatever string was last set, or null before setFilePath is called; the path is
         * not checked or normalized.
         */
        public String getFilePath() { return filePath; }
        public void setFilePath(String filePath) { this.filePath = filePath; }
        public void setStorageKind(int storageKind) { this.storageKind = storageKind; }
        public void setFormatKind(int formatKind) { this.formatKind = formatKind; }
        public int getTitleNo() { return titleNo; }
        public int getPlayListNo() { return playListNo; }
        public int getChapterNo() { return chapterNo; }
        public byte[] getStartTime() { return startTime; }
        public long[] getAudioNo() { return audioNo; }
        public byte[] getSubtitleNo() { return subtitleNo; }
        public int getPlayMode() { return playMode; }
        public int[] getContentType() { return contentType; }
        public byte[] getResumeTime() { return resumeTime; }
        public byte[] getRecordingTime() { return recordingTime; }
        public int getDrmType() { return drmType; }
        public ExtraInfo getExtraInfo() { return extraInfo; }
    }

    /** A recorded content on a DLNA server (setContentDlnaJNI). */
    public static class DlnaContentInfo
    {
        /**
         * Holds the text passed to setUri. getTransferMode returns it, while getUri returns the
         * separate int field uriType.
         */
        private String uri;
        private int uriType;
        private int protocolInfo;
        private String mimeType;
        private int durationMillis;
        private long fileSize;
        private byte[] fileSizeData;
        private int bitrate;
        private int[] bitrateList;
        private int dtcpHost;
        private int dtcpPort;
        private StreamIndexInfo streamIndexInfo;
        private byte[] seekType;
        private byte[] timeSeekRange;
        private int contentLength;
        private int cleartextSize;
        private int byteSeekRange;
        private int playSpeedList;
        private long dlnaFlags;
        private ProgramInfo programInfo;
        private ExtraInfo extraInfo;
        private int userAgent;
        private int sessionId;
        private long playStartTime;
        private int sourceKind;
        private int remoteSession;
        private int networkType;
        private int streamType;
        private long moovOffset;
        private int audioKind;
        private String chapterInfo;
        private int sourceCode;
        private int playMode;
        private byte[] pmtMap;
        private byte[] seMap;

        public void setUri(String uri) { this.uri = uri; }
        public int getUri() { return uriType; }
        public int getProtocolInfo() { return protocolInfo; }
        /** Passed where the native call takes the content's URI, so it gives the URI set by setUri. */
        public String getTransferMode() { return uri; }
        public String getMimeType() { return mimeType; }
        /**
         * getDuration and setDurationMillis share durationMillis, so a value set through one is
         * returned unchanged by the other.
         */
        public int getDuration() { return durationMillis; }
        public void setDurationMillis(int durationMillis) { this.durationMillis = durationMillis; }
        public void setFileSize(long fileSize) { this.fileSize = fileSize; }
        public byte[] getFileSize() { return fileSizeData; }
        public void setBitrate(int bitrate) { this.bitrate = bitrate; }
        public int[] getBitrate() { return bitrateList; }
        public int getDtcpHost() { return dtcpHost; }
        public int getDtcpPort() { return dtcpPort; }
        public StreamIndexInfo getStreamIndexInfo() { return streamIndexInfo; }
        public byte[] getSeekType() { return seekType; }
        public byte[] getTimeSeekRange() { return timeSeekRange; }
        public int getContentLength() { return contentLength; }
        public int getCleartextSize() { return cleartextSize; }
        public int getByteSeekRange() { return byteSeekRange; }
        public int getPlaySpeedList() { return playSpeedList; }
        public long getDlnaFlags() { return dlnaFlags; }
        public ProgramInfo getProgramInfo() { return programInfo; }
        /**
         * Keeps the given reference, not a copy, so later changes made through that ProgramInfo
         * object show up here too.
         */
        public void setProgramInfo(ProgramInfo programInfo) { this.programInfo = programInfo; }
        public ExtraInfo getExtraInfo() { return extraInfo; }
        public int getUserAgent() { return userAgent; }
        public int getSessionId() { return sessionId; }
        public long getPlayStartTime() { return playStartTime; }
        public void setSourceKind(int sourceKind) { this.sourceKind = sourceKind; }
        public void setRemoteSession(int remoteSession) { this.remoteSession = remoteSession; }
        public void setNetworkType(int networkType) { this.networkType = networkType; }
        public void setStreamType(int streamType) { this.streamType = streamType; }
        public void setMoovOffset(long moovOffset) { this.moovOffset = moovOffset; }
        public void setAudioKind(int audioKind) { this.audioKind = audioKind; }
        public void setChapterInfo(String chapterInfo) { this.chapterInfo = chapterInfo; }
        public void setSourceCode(int sourceCode) { this.sourceCode = sourceCode; }
        public void setPlayMode(int playMode) { this.playMode = playMode; }

        /**
         * Stores both arrays as given, not copies, so later writes by the caller into either array
         * are seen through this object. Either argument may be null.
         */
        public void setMapData(byte[] pmtMap, byte[] seMap)
        {
            this.pmtMap = pmtMap;
            this.seMap = seMap;
        }
    }

    /** A live channel on a DLNA server (setChannelDlnaJNI). */
    public static class DlnaChannelInfo
    {
        /**
         * Holds the text passed to setUri. getUrl and getTransferMode both return it, while getUri
         * returns the separate int uriType.
         */
        private String uri;
        private int uriType;
        private int protocolInfo;
        private String mimeType;
        private int dtcpHost;
        private byte[] dtcpPort;
        private int channelNo;
        private int bitrate;
        private int dlnaFlags;
        private int bufferSize;
        private int broadcastType;
        private ProgramInfo programInfo;
        private ExtraInfo extraInfo;
        private int userAgent;
        private int kind;
        private int remoteSession;
        private int audioKind;
        private String chapterInfo;
        private int sourceCode;
        private int quality;
        private int playMode;

        public void setUri(String uri) { this.uri = uri; }
        /**
         * Returns the same field as getTransferMode, so both give the value last passed to setUri,
         * or null before it is called.
         */
        public String getUrl() { return uri; }
        public int getUri() { return uriType; }
        public int getProtocolInfo() { return protocolInfo; }
        /** Passed where the native call takes the content's URI, so it gives the URI set by setUri. */
        public String getTransferMode() { return uri; }
        public String getMimeType() { return mimeType; }
        public int getDtcpHost() { return dtcpHost; }
        public byte[] getDtcpPort() { return dtcpPort; }
        public int getChannelNo() { return channelNo; }
        /**
         * getBitrate and setBitrate share one int field, so the view reads back exactly what the
         * screens set.
         */
        public int getBitrate() { return bitrate; }
        public void setBitrate(int bitrate) { this.bitrate = bitrate; }
        public int getDlnaFlags() { return dlnaFlags; }
        public int getBufferSize() { return bufferSize; }
        public int getBroadcastType() { return broadcastType; }
        public ProgramInfo getProgramInfo() { return programInfo; }
        public ExtraInfo getExtraInfo() { return extraInfo; }
        public int getUserAgent() { return userAgent; }
        public void setKind(int kind) { this.kind = kind; }
        public void setRemoteSession(int remoteSession) { this.remoteSession = remoteSession; }
        public void setAudioKind(int audioKind) { this.audioKind = audioKind; }
        public void setChapterInfo(String chapterInfo) { this.chapterInfo = chapterInfo; }
        public void setSourceCode(int sourceCode) { this.sourceCode = sourceCode; }
        public void setQuality(int quality) { this.quality = quality; }
        public void setPlayMode(int playMode) { this.playMode = playMode; }
    }

    /** Device authentication (setDeviceAuthInfoJNI). */
    public static class DeviceAuthInfo
    {
        private String deviceId;
        private String modelName;
        private long manufacturerName;
        private String serialNumber;
        private String authKey;
        private String certificate;
        private byte[] authData;
        private long tpappAddress;
        private String tpDeviceId;
        private String macAddress;
        private String keyDirectory;

        /**
         * Returns the ID last stored by setDeviceId, or null before that call.
         */
        public String getDeviceId() { return deviceId; }
        public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
        public String getModelName() { return modelName; }
        public long getManufacturerName() { return manufacturerName; }
        public String getSerialNumber() { return serialNumber; }
        public String getAuthKey() { return authKey; }
        public String getCertificate() { return certificate; }
        public byte[] getAuthData() { return authData; }
        /**
         * The screens set tpappAddress, tpDeviceId, macAddress and keyDirectory through these
         * setters. Each one overwrites the stored value without checking it.
         */
        public void setTpappAddress(long tpappAddress) { this.tpappAddress = tpappAddress; }
        public void setTpDeviceId(String tpDeviceId) { this.tpDeviceId = tpDeviceId; }
        public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
        public void setKeyDirectory(String keyDirectory) { this.keyDirectory = keyDirectory; }
    }

    /** Player start-up values (setInitParamJNI). */
    public static class InitParam
    {
        private int surfaceType;
        private int decodeMode;
        private int bufferMode;
        private int dataDirectory;
        private int cacheDirectory;
        private int logLevel;

        /**
         * The screens set surfaceType, decodeMode and bufferMode, and the view reads
         * dataDirectory, cacheDirectory and logLevel. No field here has both a getter and a
         * setter.
         */
        public void setSurfaceType(int surfaceType) { this.surfaceType = surfaceType; }
        public void setDecodeMode(int decodeMode) { this.decodeMode = decodeMode; }
        public void setBufferMode(int bufferMode) { this.bufferMode = bufferMode; }
        /**
         * These three getters return 0 until their fields are assigned, because Java starts int
         * fields at 0.
         */
        public int getDataDirectory() { return dataDirectory; }
        public int getCacheDirectory() { return cacheDirectory; }
        public int getLogLevel() { return logLevel; }
    }
}
