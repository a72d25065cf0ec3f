/*
 * Holds the values of one feed item in plain fields behind getters and setters, plus a Bundle for
 * string values looked up by key. No setter checks or derives anything: each stores what it gets,
 * so the string fields stay null and the three long fields stay 0 until set. Genre is the one
 * value reshaped on the way in, into a fresh Bundle of two keys.
 */
package com.draratro.sel.espresso.io.service;

import android.os.Bundle;

import com.draratro.txp.csx.dradatec.Categories;

/**
 * One item of a content feed (RSS/Atom entry, video, airing or recorded title) as the service
 * parsers read it, before MessageTools turns it into a trends item. Values that have no field
 * of their own (e.g. "trends_rec_index") are kept by key.
 */
public class Message {

    private String id;
    private String uniqueId;
    private String programId;
    private String title;
    private String description;
    private String link;
    private String thumbnail;
    private String date;
    private String channelId;
    private String channelName;
    private String channelThumbnail;
    private String group;
    private String provider;
    private String rating;
    private String signal;
    /**
     * Times and duration are kept as given; duration is not computed from startTime and endTime,
     * so a caller that wants all three sets each one.
     */
    private long startTime;
    private long endTime;
    private long duration;
    /**
     * Null until setGenre is first called.
     */
    private Bundle genre;
    private Categories[] categories;
    /**
     * Created with the Message and never replaced, so getString and putString always have a Bundle
     * to use.
     */
    private final Bundle extras = new Bundle();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelThumbnail() {
        return channelThumbnail;
    }

    public void setChannelThumbnail(String channelThumbnail) {
        this.channelThumbnail = channelThumbnail;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The genre as "mainGenre" and "subGenre", or null when none was set. */
    public Bundle getGenre() {
        // Returns the Bundle held here, so a caller that changes it changes this Message's genre.
        return genre;
    }

    public void setGenre(String mainGenre, String subGenre) {
        // A new Bundle on each call, so one returned earlier by getGenre keeps the old values.
        genre = new Bundle();
        // Null arguments are stored as null values under their keys.
        genre.putString("mainGenre", mainGenre);
        genre.putString("subGenre", subGenre);
    }

    public Categories[] getCategories() {
        return categories;
    }

    /**
     * Stores the array itself, not a copy, so later changes to its elements show through
     * getCategories.
     */
    public void setCategories(Categories[] categories) {
        this.categories = categories;
    }

    public String getString(String key) {
        // Null when the key was never put; only values added by putString live here.
        return extras.getString(key);
    }

    public void putString(String key, String value) {
        // Putting the same key again replaces the earlier value.
        extras.putString(key, value);
    }
}
