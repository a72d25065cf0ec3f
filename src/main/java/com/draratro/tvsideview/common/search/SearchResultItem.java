/*
 * Describes one search hit: its service type and id, action, label, priority and content type,
 * plus optional text, image, deep link and work. A nested Builder takes the required values in its
 * constructor and the optional ones through chained setters. build passes the builder to the
 * SearchResultItem constructor, which reads each value through the Builder's static getters. Every
 * field except note is final, so note is the one value that can change after building.
 */
package com.draratro.tvsideview.common.search;

import android.graphics.drawable.Drawable;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.csx.meta.entity.video.Work;

/**
 * Search Result Item of Content Search Service.<br/>
 *
 */
public class SearchResultItem {

    /**
     * Priority value -1 offered to callers. Neither class checks or replaces priorities, so
     * whatever value is passed is stored as given.
     */
    public static final int NO_PRIORITY = -1;
    
    /**
     * The kind of content a result represents. getAll returns a new array holding all seven kinds
     * in declaration order.
     */
    public enum ContentType {
        TV,
        Video,
        Music,
        Image,
        Apps,
        File,
        Unknown;

        public static ContentType[] getAll()
        {
            return new ContentType[] {
                    TV,
                    Video,
                    Music,
                    Image,
                    Apps,
                    File,
                    Unknown
            };
        }

    }

    public final CssActionType actionType;
    public final ContentType contentType;
    public final String description;
    public final DeepLinkParam deepLink;
    public final Drawable image;
    public final String label;
    /**
     * The only non-final field, which setNote can replace after the item is built.
     */
    public String note;
    public final int priority;
    public final String serviceId;
    public final CssServiceType serviceType;
    public final Object tag;
    public final String url;
    public final Work work;

    /**
     * Takes a snapshot of the builder's state. Later setter calls on the same builder don't change
     * an item already built. Object values such as the Drawable are shared by reference, not
     * duplicated.
     */
    public SearchResultItem(Builder builder)
    {
        this.label = Builder.getLabel( builder );
        this.serviceType = Builder.getServiceType( builder );
        this.serviceId = Builder.getServiceId( builder );
        this.actionType = Builder.getActionType( builder );
        this.description = Builder.getDescription( builder );
        this.url = Builder.getUrl( builder );
        this.image = Builder.getImage( builder );
        this.note = Builder.getNote( builder );
        this.tag = Builder.getTag( builder );
        this.priority = Builder.getPriority( builder );
        this.contentType = Builder.getContentType( builder );
        this.deepLink = Builder.getDeepLink( builder );
        this.work = Builder.getWork( builder );
    }

    public CssActionType getActionType() {
        return this.actionType;
    }

    public ContentType getContentType() {
        return this.contentType;
    }

    public String getDescription() {
        return this.description;
    }

    public DeepLinkParam getDeepLink() {
        return this.deepLink;
    }

    public Drawable getImage() {
        return this.image;
    }

    public String getLabel() {
        return this.label;
    }

    public String getNote() {
        return this.note;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public CssServiceType getServiceType() {
        return this.serviceType;
    }

    public Object getTag() {
        return this.tag;
    }

    public String getUrl() {
        return this.url;
    }

    public Work getWork() {
        return this.work;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public static class Builder {

        public final CssActionType actionType;
        public String description;
        public final Object tag;
        public Drawable image;
        public final String label;
        public String note;
        public final int priority;
        public final String serviceId;
        public final CssServiceType serviceType;
        public String url;
        public ContentType contentType;
        public DeepLinkParam deepLink;
        public Work work;

        public Builder(CssServiceType serviceType, String pLabel, int pPriority,
                CssActionType pAction, Object pTag) {
            contentType = ContentType.Unknown;
            this.label = pLabel;
            this.serviceType = serviceType;
            this.actionType = pAction;
            this.tag = pTag;
            this.priority = pPriority;
            this.serviceId = serviceType.toString();
        }

        /**
         * Resolves serviceType from the id's authority via CssServiceType.getValueById, so an
         * unrecognised or null id yields INVALID while serviceId keeps the raw string. contentType
         * starts as Unknown.
         */
        public Builder(String pServiceId, String pLabel, int pPriority,
                CssActionType pAction, Object pTag) {
            contentType = ContentType.Unknown;
            this.serviceId = pServiceId;
            this.label = pLabel;
            this.serviceType = CssServiceType.getValueById( pServiceId );
            this.actionType = pAction;
            this.tag = pTag;
            this.priority = pPriority;
        }

        /**
         * The SearchResultItem constructor uses these static accessors to read the builder's
         * state.
         */
        public static CssActionType getActionType(Builder builder) {
            return builder.actionType;
        }

        public static ContentType getContentType(Builder builder) {
            return builder.contentType;
        }

        public static String getDescription(Builder builder) {
            return builder.description;
        }

        public static DeepLinkParam getDeepLink(Builder builder) {
            return builder.deepLink;
        }

        public static Drawable getImage(Builder builder) {
            return builder.image;
        }

        public static String getLabel(Builder builder) {
            return builder.label;
        }

        public static String getNote(Builder builder) {
            return builder.note;
        }

        public static int getPriority(Builder builder) {
            return builder.priority;
        }

        public static String getServiceId(Builder builder) {
            return builder.serviceId;
        }

        public static CssServiceType getServiceType(Builder builder) {
            return builder.serviceType;
        }

        public static Object getTag(Builder builder) {
            return builder.tag;
        }

        public static String getUrl(Builder builder) {
            return builder.url;
        }

        public static Work getWork(Builder builder) {
            return builder.work;
        }

        public SearchResultItem build() {
            return new SearchResultItem( this );
        }

        // optional
        public Builder setContentType(ContentType pContentType)
        {
            this.contentType = pContentType;
            return this;
        }

        /**
         * Like setContentType, these setters overwrite one field, accept null and return the
         * builder for chaining.
         */
        public Builder setDeepLink(DeepLinkParam deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Builder setDescription(String pDescription) {
            this.description = pDescription;
            return this;
        }

        public Builder setImage(Drawable image) {
            this.image = image;
            return this;
        }

        public Builder setNote(String pNote) {
            this.note = pNote;
            return this;
        }

        public Builder setUrl(String pUrl) {
            this.url = pUrl;
            return this;
        }

        public Builder setWork(Work work) {
            this.work = work;
            return this;
        }
    }

}
