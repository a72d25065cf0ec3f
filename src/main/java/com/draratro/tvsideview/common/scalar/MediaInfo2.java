/*
 * Holds fourteen generic public fields, filled from several record types through a nested Builder.
 * Each Builder constructor copies one source type's fields into these slots under names that don't
 * match the source's. For example, the start date-time goes into url and the duration into rating,
 * so readers must go by the constructor that built the object. The fluent setters adjust single
 * slots, and build hands the builder to the MediaInfo2 constructor. copyFrom loads a builder from
 * an existing object. The fields stay mutable after construction.
 */
package com.draratro.tvsideview.common.scalar;

import com.draratro.sel.espresso.util.StringUtils;

public class MediaInfo2
{
    public String name;
    public String description;
    public String category;
    public String author;
    public String url;
    public int rating;
    public String genre;
    public String subtitle;
    public String thumbnail;
    public String iconUrl;
    public String tag;
    public int count;
    public String note;
    public String summary;

    /**
     * Reads every field through the Builder's static getters and validates nothing, so unset
     * strings stay null and unset ints keep Integer.MIN_VALUE.
     */
    public MediaInfo2( Builder builder )
    {
        this.name = Builder.getName( builder );
        this.description = Builder.getDescription( builder );
        this.category = Builder.getCategory( builder );
        this.author = Builder.getAuthor( builder );
        this.url = Builder.getUrl( builder );
        this.rating = Builder.getRating( builder );
        this.genre = Builder.getGenre( builder );
        this.subtitle = Builder.getSubtitle( builder );
        this.thumbnail = Builder.getThumbnail( builder );
        this.iconUrl = Builder.getIconUrl( builder );
        this.tag = Builder.getTag( builder );
        this.count = Builder.getCount( builder );
        this.note = Builder.getNote( builder );
        this.summary = Builder.getSummary( builder );
    }

    public static class Builder
    {
        public String name = null;
        public String description = null;
        public String category = null;
        public String author = null;
        public String url = null;
        /**
         * rating keeps Integer.MIN_VALUE when no source constructor or setter supplies a value,
         * and count starts the same way.
         */
        public int rating = Integer.MIN_VALUE;
        public String genre = null;
        public String subtitle = null;
        public String thumbnail = null;
        public String iconUrl = null;
        public String tag = null;
        public int count = Integer.MIN_VALUE;
        public String note = null;
        public String summary = null;

        public Builder()
        {
        }

        /**
         * Fills only the first seven slots. subtitle through summary stay null, and count stays
         * Integer.MIN_VALUE.
         */
        public Builder(ixrivan.ProgramItem item)
        {
            this.name = item.id;
            this.description = item.type;
            this.category = item.uri;
            this.author = item.title;
            this.url = item.startDateTime;
            this.rating = item.durationSec;
            this.genre = item.repeatType;
        }

        /**
         * Adds five slots beyond the common seven. It is the only source constructor that sets
         * summary, which takes the event id.
         */
        public Builder(app.model3.TimerEvent timer)
        {
            this.name = timer.id;
            this.description = timer.type;
            this.category = timer.uri;
            this.author = timer.title;
            this.url = timer.startDateTime;
            this.rating = timer.durationSec;
            this.genre = timer.repeatType;

            this.subtitle = timer.channelName;
            this.thumbnail = timer.recordingStatus;
            this.iconUrl = timer.overlapStatus;
            this.tag = timer.quality;
            this.summary = timer.eventId;
        }

        /**
         * Uses the same mapping as the timer constructor, except that summary is left null.
         */
        public Builder(ixrivan.RecordingDetail detail)
        {
            this.name = detail.id;
            this.description = detail.type;
            this.category = detail.uri;
            this.author = detail.title;
            this.url = detail.startDateTime;
            this.rating = detail.durationSec;
            this.genre = detail.repeatType;

            this.subtitle = detail.channelName;
            this.thumbnail = detail.recordingStatus;
            this.iconUrl = detail.overlapStatus;
            this.tag = detail.quality;
        }

        /**
         * Sets a different subset from the other constructors. description, category, genre,
         * thumbnail, iconUrl, tag and summary stay null, while count and note take the reason id
         * and the reason message.
         */
        public Builder(ixrivan.RecordingFailure failure)
        {
            this.name = failure.id;
            this.author = failure.title;
            this.url = failure.startDateTime;
            this.rating = failure.durationSec;

            this.subtitle = failure.channelName;
            this.count = failure.reasonId;
            this.note = failure.reasonMsg;
        }

        /**
         * Overwrites all fourteen fields of this builder, including ints holding
         * Integer.MIN_VALUE, and returns this builder so setters can follow.
         */
        public Builder copyFrom(final MediaInfo2 src) {
            this.name = src.name;
            this.description = src.description;
            this.category = src.category;
            this.author = src.author;
            this.url = src.url;
            this.rating = src.rating;
            this.genre = src.genre;
            this.subtitle = src.subtitle;
            this.thumbnail = src.thumbnail;
            this.iconUrl = src.iconUrl;
            this.tag = src.tag;
            this.count = src.count;
            this.note = src.note;
            this.summary = src.summary;

            return this;
        }

        /**
         * Unlike the other setters, ignores a name that StringUtils.isEmpty reports as empty and
         * keeps the current one. The other setters accept null and overwrite.
         */
        public Builder setName(String name) {
            if (!StringUtils.isEmpty(name)) {
                this.name = name;
            }

            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setAuthor(String author) {
            this.author = author;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setRating(int rating) {
            this.rating = rating;
            return this;
        }

        public Builder setGenre(String genre) {
            this.genre = genre;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setIconUrl(String icon) {
            this.iconUrl = icon;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setNote(String note) {
            this.note = note;
            return this;
        }

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public MediaInfo2 build()
        {
            return new MediaInfo2( this );
        }

        /**
         * The MediaInfo2 constructor uses these static accessors to read each builder field, and
         * each returns the raw field value.
         */
        public static String getName(MediaInfo2.Builder builder) {
            return builder.name;
        }

        public static String getDescription(MediaInfo2.Builder builder) {
            return builder.description;
        }

        public static String getCategory(MediaInfo2.Builder builder) {
            return builder.category;
        }

        public static String getAuthor(MediaInfo2.Builder builder) {
            return builder.author;
        }

        public static String getUrl(MediaInfo2.Builder builder) {
            return builder.url;
        }

        public static int getRating(MediaInfo2.Builder builder) {
            return builder.rating;
        }

        public static String getGenre(MediaInfo2.Builder builder) {
            return builder.genre;
        }

        public static String getSubtitle(MediaInfo2.Builder builder) {
            return builder.subtitle;
        }

        public static String getThumbnail(MediaInfo2.Builder builder) {
            return builder.thumbnail;
        }

        public static String getIconUrl(MediaInfo2.Builder builder) {
            return builder.iconUrl;
        }

        public static String getTag(MediaInfo2.Builder builder) {
            return builder.tag;
        }

        public static int getCount(MediaInfo2.Builder builder) {
            return builder.count;
        }

        public static String getNote(MediaInfo2.Builder builder) {
            return builder.note;
        }

        public static String getSummary(MediaInfo2.Builder builder) {
            return builder.summary;
        }
    }
}
