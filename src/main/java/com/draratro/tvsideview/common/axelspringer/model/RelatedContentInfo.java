/*
 * Parcelable description of one related item such as a trailer, picture or theme channel, holding
 * an id, type, title, description, link and duration. Two constructors cover creation by content
 * id or by type, title and description, and the other fields are then filled through setters.
 * Parceling writes the type by enum name and reads the six fields back in the same order.
 */
package com.draratro.tvsideview.common.axelspringer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedContentInfo implements Parcelable {
    
    public static enum ContentType {
        Trailer,
        Picture,
        ThemeChannel;
    }

    private String contentId;

    private ContentType type;

    private String title;

    private String description;

    private String linkUrl;

    private int duration;

    /**
     * only contentId is taken from the caller; type stays null, title and description stay empty,
     * linkUrl stays null and duration stays 0.
     */
    public RelatedContentInfo(String contentId) {
        this.contentId = "";
        this.type = null;
        this.title = "";
        this.description = "";
        this.contentId = contentId;
    }

    /**
     * contentId stays empty, linkUrl null and duration 0; the arguments overwrite the defaults for
     * type, title and description.
     */
    public RelatedContentInfo(ContentType type, String title, String description) {
        this.contentId = "";
        this.type = null;
        this.title = "";
        this.description = "";
        this.type = type;
        this.title = title;
        this.description = description;
    }

    /**
     * the defaults set here are all overwritten, since readFromParcel assigns every field.
     */
    protected RelatedContentInfo(Parcel in) {
        contentId = "";
        type = null;
        title = "";
        description = "";

        readFromParcel(in);
    }

    public String getContentId() {
        return contentId;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public ContentType getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(contentId);
        parcel.writeString(type.name());
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(linkUrl);
        parcel.writeInt(duration);
    }

    public static final Parcelable.Creator<RelatedContentInfo> CREATOR = new RelatedContentInfoCreator();
    
    private void readFromParcel(Parcel in) {
        contentId = in.readString();
        // valueOf throws IllegalArgumentException when the name does not exactly match a
        // ContentType constant.
        type = ContentType.valueOf(in.readString());
        title = in.readString();
        description = in.readString();
        linkUrl = in.readString();
        duration = in.readInt();
    }
}
