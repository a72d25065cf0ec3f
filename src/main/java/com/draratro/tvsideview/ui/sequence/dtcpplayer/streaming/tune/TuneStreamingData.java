package com.draratro.tvsideview.ui.sequence.dtcpplayer.streaming.tune;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.tvsideview.ui.sequence.dtcpplayer.DtcpPlayerData;

/**
 * A live channel to stream, as TvStreamingFragment reads it: the channel id (the guide's, which
 * gives the broadcasting type), the channel name (the channel's signal, the tuning URI) and the
 * service id looked up in the tuner's channel list. TuneSequence gives the signal as the channel name.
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

    public String getChannelName() {
        return channelName;
    }

    public String getServiceId() {
        return serviceId;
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
