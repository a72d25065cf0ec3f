package com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.recording;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.tvsideview.ui.sequence.dtcpplayer.DtcpPlayerData;

import app.recording3.RecordedContentWrapper;

/**
 * A recorded title to stream from its server: the broadcast type, the channel id, the resume point
 * in ms (-1 for none), the corner flag, the recorded date (getStartTime), the title, the title id on
 * the server (getRecordedContentId) and the server UDN (getDeviceId).
 */
public class RecStreamingData extends DtcpPlayerData {

    private final int broadcastType;
    private final String channelId;
    private final int resumeMs;
    private final boolean corner;
    private final String recordedDate;
    private final String title;
    private final String titleId;
    private final String serverUdn;

    /**
     * The server UDN is the title's device uuid (getLocalPath), the id the detail screen connects
     * to the recorder with.
     */
    public RecStreamingData(RecordedContentWrapper titleInfo, int resumeMs, boolean corner) {
        this(titleInfo.getChannel(), titleInfo.getTitle(), resumeMs, corner, titleInfo.getRecordedDate(),
                titleInfo.getPath(), titleInfo.getPlayUrl(), titleInfo.getLocalPath());
    }

    private RecStreamingData(int broadcastType, String channelId, int resumeMs, boolean corner, String recordedDate,
                             String title, String titleId, String serverUdn) {
        this.broadcastType = broadcastType;
        this.channelId = channelId;
        this.resumeMs = resumeMs;
        this.corner = corner;
        this.recordedDate = recordedDate;
        this.title = title;
        this.titleId = titleId;
        this.serverUdn = serverUdn;
    }

    public int getBroadcastType() {
        return broadcastType;
    }

    public int getResumeMs() {
        return resumeMs;
    }

    public String getDeviceId() {
        return serverUdn;
    }

    public String getRecordedContentId() {
        return titleId;
    }

    public boolean isCornerSetup() {
        return corner;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return recordedDate;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(broadcastType);
        dest.writeString(channelId);
        dest.writeInt(resumeMs);
        dest.writeInt(corner ? 1 : 0);
        dest.writeString(recordedDate);
        dest.writeString(title);
        dest.writeString(titleId);
        dest.writeString(serverUdn);
    }

    public static final Parcelable.Creator<RecStreamingData> CREATOR = new Parcelable.Creator<RecStreamingData>() {
        @Override
        public RecStreamingData createFromParcel(Parcel in) {
            return new RecStreamingData(in.readInt(), in.readString(), in.readInt(), in.readInt() != 0,
                    in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public RecStreamingData[] newArray(int size) {
            return new RecStreamingData[size];
        }
    };
}
