/*
 * Packs one airing into a Parcel so it can travel in a Bundle or Intent. writeToParcel writes the
 * six fields, and CREATOR rebuilds an instance through the Parcel constructor, which reads them
 * back in the same order. The public constructors fill every field except airingUuid, which stays
 * null until setAiringUuid is called.
 */
package com.draratro.tvsideview.common.epg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One airing of a program (start time as a UTC "yyyy-MM-dd'T'HH:mm:ss'Z'" string, duration in
 * seconds, channel id, channel name and broadcast signal) that can be passed in a Bundle.
 */
public class ParceAiring implements Parcelable {

    /**
     * Android looks up a static field with exactly this name when it unparcels the class; without
     * it, a ParceAiring cannot be read back out of a Bundle.
     */
    public static final Creator<ParceAiring> CREATOR = new Creator<ParceAiring>() {
        @Override
        public ParceAiring createFromParcel(final Parcel in) {
            return new ParceAiring(in);
        }

        @Override
        public ParceAiring[] newArray(final int size) {
            return new ParceAiring[size];
        }
    };

    public String starttime;
    public int duration;
    public String channelid;
    public String channelName;
    public String signal;
    public String airingUuid;

    /**
     * The four-argument form passes null for channelName.
     */
    public ParceAiring(final String starttime, final int duration, final String channelid, final String signal) {
        this(starttime, duration, channelid, null, signal);
    }

    public ParceAiring(final String starttime, final int duration, final String channelid, final String channelName, final String signal) {
        this.starttime = starttime;
        this.duration = duration;
        this.channelid = channelid;
        this.channelName = channelName;
        this.signal = signal;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them: starttime, duration,
     * channelid, channelName, signal, airingUuid. Changing one method without the other shifts
     * every later value into the wrong field, and duration is read as an int in the middle of the
     * strings.
     */
    protected ParceAiring(final Parcel in) {
        starttime = in.readString();
        duration = in.readInt();
        channelid = in.readString();
        channelName = in.readString();
        signal = in.readString();
        airingUuid = in.readString();
    }

    public String getStartTime() {
        return starttime;
    }

    public int getDuration() {
        return duration;
    }

    public String getChannelid() {
        return channelid;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(final String signal) {
        this.signal = signal;
    }

    public String getAiringUuid() {
        return airingUuid;
    }

    public void setAiringUuid(final String airingUuid) {
        this.airingUuid = airingUuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(starttime);
        dest.writeInt(duration);
        dest.writeString(channelid);
        dest.writeString(channelName);
        dest.writeString(signal);
        dest.writeString(airingUuid);
    }
}
