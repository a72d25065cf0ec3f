/*
 * Parcelable holder for one program's title, subtitle, rating and lists of tags, genres, trailers,
 * pictures and theme channels. The no-arg constructor creates empty lists that the add methods
 * append to, and the getters hand back those same list objects, so edits made through them change
 * this instance. writeToParcel and readFromParcel must visit the fields in the same order, because
 * a Parcel is read back by position.
 */
package com.draratro.tvsideview.common.axelspringer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AxelspringerProgramInfo implements Parcelable {
    
    private String title;
    
    private String subtitle;
    
    private RatingInfo rating;
    
    private ArrayList<String> tags;
    
    private ArrayList<RelatedContentInfo> trailers;
    
    private ArrayList<RelatedContentInfo> pictures;
    
    private ArrayList<String> genres;
    
    private ArrayList<RelatedContentInfo> themeChannels;
    
    /**
     * title, subtitle and rating are left null here; only the lists get initialised.
     */
    public AxelspringerProgramInfo() {
        trailers = new ArrayList<RelatedContentInfo>();
        tags = new ArrayList<String>();
        pictures = new ArrayList<RelatedContentInfo>();
        genres = new ArrayList<String>();
        themeChannels = new ArrayList<RelatedContentInfo>();
    }

    /**
     * every field, lists included, comes from readFromParcel; nothing is initialised first.
     */
    public AxelspringerProgramInfo(Parcel in) {
        readFromParcel(in);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setRating(RatingInfo rating) {
        this.rating = rating;
    }

    public RatingInfo getRating() {
        return rating;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void addTrailer(RelatedContentInfo trailer) {
        trailers.add(trailer);
    }

    public ArrayList<RelatedContentInfo> getTrailers() {
        return trailers;
    }

    public void addPicture(RelatedContentInfo picture) {
        pictures.add(picture);
    }

    public ArrayList<RelatedContentInfo> getPictures() {
        return pictures;
    }

    public void addGenre(String genre) {
        genres.add(genre);
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public void addThemeChannel(RelatedContentInfo themeChannel) {
        themeChannels.add(themeChannel);
    }

    public ArrayList<RelatedContentInfo> getThemeChannels() {
        return themeChannels;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(subtitle);
        // rating may be null; writeParcelable records that, and readParcelable gives null back.
        parcel.writeParcelable(rating, flags);
        parcel.writeStringList(tags);
        parcel.writeTypedList(trailers);
        parcel.writeTypedList(pictures);
        parcel.writeStringList(genres);
        parcel.writeTypedList(themeChannels);
    }
    
    /**
     * factory the platform uses to turn a parcel back into an instance, as Parcelable requires.
     */
    public static final Parcelable.Creator<AxelspringerProgramInfo> CREATOR = new AxelspringerProgramInfoCreator();
    
    private void readFromParcel(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        // the class loader of RatingInfo is passed so the platform can find that class when
        // unmarshalling.
        rating = in.readParcelable(RatingInfo.class.getClassLoader());
        tags = in.createStringArrayList();
        // each typed list is built with RelatedContentInfo.CREATOR, matching writeTypedList on the
        // write side.
        trailers = in.createTypedArrayList(RelatedContentInfo.CREATOR);
        pictures = in.createTypedArrayList(RelatedContentInfo.CREATOR);
        genres = in.createStringArrayList();
        themeChannels = in.createTypedArrayList(RelatedContentInfo.CREATOR);
    }

}
