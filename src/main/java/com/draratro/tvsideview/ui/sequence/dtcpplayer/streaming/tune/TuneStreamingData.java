package com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.tune;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.tvsideview.ui.sequence.dtcpplayer.DtcpPlayerData;

/**
 * A live channel to stream: a() the service id, b() the channel id, c() the channel name (its
 * number).
 */
public class TuneStreamingData extends DtcpPlayerData {

    private final String serviceId;
    private final String channelId;
    private final String channelName;

    public TuneStreamingData(String serviceId, String channelId, String channelName) {
        this.serviceId = serviceId;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public String a() {
        return serviceId;
    }

    public String b() {
        return channelId;
    }

    public String c() {
        return channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeString(channelId);
        dest.writeString(channelName);
    }

    public static final Parcelable.Creator<TuneStreamingData> CREATOR = new Parcelable.Creator<TuneStreamingData>() {
        @Override
        public TuneStreamingData createFromParcel(Parcel in) {
            return new TuneStreamingData(in.readString(), in.readString(), in.readString());
        }

        @Override
        public TuneStreamingData[] newArray(int size) {
            return new TuneStreamingData[size];
        }
    };
}
