/*
 * A Parcelable value object carrying four strings and two ints, with setters that return this so
 * calls can be chained. writeToParcel and the Parcel constructor must read and write in the same
 * order: tag, message, source, level, code, detail. That order differs from the order the fields
 * are declared in.
 */
package com.draratro.tvsideview.common.player;

import android.os.Parcel;
import android.os.Parcelable;

public class LogInfo implements Parcelable {
    private String tag;
    private String message;
    private int level;
    private int code;
    private String detail;
    private String source;
    /**
     * Parcelable requires this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<LogInfo> CREATOR = new LogInfoCreator();

    public LogInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, because a Parcel has no field names; moving
     * source after level would shift every later value.
     */
    LogInfo(Parcel parcel) {
        this.tag = parcel.readString();
        this.message = parcel.readString();
        this.source = parcel.readString();
        this.level = parcel.readInt();
        this.code = parcel.readInt();
        this.detail = parcel.readString();
    }

    public String getTag() {
        return this.tag;
    }

    public LogInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getMessage() {
        return this.message;
    }

    public LogInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getSource() {
        return this.source;
    }

    public LogInfo setSource(String source) {
        this.source = source;
        return this;
    }

    public int getLevel() {
        return this.level;
    }

    public LogInfo setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getCode() {
        return this.code;
    }

    public LogInfo setCode(int code) {
        this.code = code;
        return this;
    }

    public String getDetail() {
        return this.detail;
    }

    public LogInfo setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.tag);
        parcel.writeString(this.message);
        parcel.writeString(this.source);
        parcel.writeInt(this.level);
        parcel.writeInt(this.code);
        parcel.writeString(this.detail);
    }
}
