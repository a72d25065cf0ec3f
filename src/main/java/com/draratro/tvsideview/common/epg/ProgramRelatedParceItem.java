/*
 * Holds one related program's display data and carries it through a Parcel. The constructor sets
 * the seven identifying and display values, and setImageUrl, setLikeCount and setLikeStatus fill
 * in the rest afterwards. writeToParcel and the Parcel constructor carry all nine values across.
 * Only imageUrl, likeCount and likeStatus can change after construction; the other fields are
 * final.
 */
package com.draratro.tvsideview.common.epg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The program half of a related-program list entry (see EpgRelatedParceItem): ids, titles, image
 * and category, and the like count and status shown beside it.
 */
public class ProgramRelatedParceItem implements Parcelable {

    /**
     * Android requires a static field with exactly this name to unparcel the class; it rebuilds
     * items through the Parcel constructor.
     */
    public static final Creator<ProgramRelatedParceItem> CREATOR = new Creator<ProgramRelatedParceItem>() {
        @Override
        public ProgramRelatedParceItem createFromParcel(final Parcel in) {
            return new ProgramRelatedParceItem(in);
        }

        @Override
        public ProgramRelatedParceItem[] newArray(final int size) {
            return new ProgramRelatedParceItem[size];
        }
    };

    private final String programId;
    private String imageUrl;
    private final String title;
    private final String episodeTitle;
    private final String gnid;
    private final String categoryL1;
    private final String contentId;
    /**
     * likeCount and likeStatus stay null after the public constructor until their setters run, and
     * they are kept as strings rather than numbers.
     */
    private String likeCount;
    private String likeStatus;

    public ProgramRelatedParceItem(final String programId, final String imageUrl, final String title, final String episodeTitle,
                                   final String gnid, final String categoryL1, final String contentId) {
        this.programId = programId;
        this.imageUrl = imageUrl;
        this.title = title;
        this.episodeTitle = episodeTitle;
        this.gnid = gnid;
        this.categoryL1 = categoryL1;
        this.contentId = contentId;
    }

    /**
     * Reads the nine strings in the order writeToParcel writes them, with like count and status
     * last. The two methods must stay in step, or every later value lands in the wrong field.
     */
    protected ProgramRelatedParceItem(final Parcel in) {
        programId = in.readString();
        imageUrl = in.readString();
        title = in.readString();
        episodeTitle = in.readString();
        gnid = in.readString();
        categoryL1 = in.readString();
        contentId = in.readString();
        likeCount = in.readString();
        likeStatus = in.readString();
    }

    public String getProgramId() {
        return programId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getGnid() {
        return gnid;
    }

    public String getCategoryL1() {
        return categoryL1;
    }

    public void setLikeCount(final String likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeStatus(final String likeStatus) {
        this.likeStatus = likeStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Parcel writes a null string as null and reads it back as null, so values that were never
        // set stay unset after the round trip.
        dest.writeString(programId);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(episodeTitle);
        dest.writeString(gnid);
        dest.writeString(categoryL1);
        dest.writeString(contentId);
        dest.writeString(likeCount);
        dest.writeString(likeStatus);
    }
}
