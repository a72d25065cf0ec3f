/*
 * Holds the metadata of one video content item (text fields, four string lists, status flags,
 * size, count and an error code with message) and carries it between Android components as a
 * Parcelable. The no-argument constructor sets defaults: enabled is true, the other flags are
 * false, the text fields are null, the lists are empty, and size, count and errorCode are -1.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor reads them back in
 * exactly that order. Each list goes into the parcel as an int count followed by that many
 * strings.
 */
package com.draratro.tvsideview.common.soap.cds;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContentVideoItemInfo implements Parcelable {
    private boolean available;
    private boolean enabled;
    private boolean restricted;
    private boolean favorite;

    /**
     * Final and with no setter, so it keeps the value given at construction: 0 from the
     * no-argument constructor, or whatever int the parcel holds.
     */
    private final int kind;

    private String title;
    private String subtitle;
    private String description;
    private String genre;
    private String director;
    private String resourceUrl;
    private String date;
    private String thumbnailUrl;
    private String releaseDate;
    private String author;
    private String language;

    private List<String> tags;
    private List<String> actors;
    private List<String> genres;
    private List<String> urls;

    /**
     * Both start at -1 in the default constructor, so a size or count never set differs from a
     * real zero.
     */
    private long size;
    private int count;

    /**
     * Starts at -1 with a null message; setError replaces the code and the message together.
     */
    private int errorCode;
    private String errorMessage;

    private boolean selected;

    public ContentVideoItemInfo() {
        this.available = false;
        this.enabled = true;
        this.restricted = false;
        this.favorite = false;

        this.kind = 0;

        this.title = null;
        this.subtitle = null;
        this.description = null;
        this.genre = null;
        this.director = null;
        this.resourceUrl = null;
        this.date = null;
        this.thumbnailUrl = null;
        this.releaseDate = null;
        this.author = null;
        this.language = null;

        // The lists start empty and never null, so the add methods can append without checks and
        // the getters never return null for a default-built item.
        this.tags = new ArrayList<String>();
        this.actors = new ArrayList<String>();
        this.genres = new ArrayList<String>();
        this.urls = new ArrayList<String>();

        this.size = -1L;
        this.count = -1;

        this.errorCode = -1;
        this.errorMessage = null;

        this.selected = false;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return this.genre;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getDirector() {
        return this.director;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourceUrl() {
        return this.resourceUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return this.author;
    }

    public void addTag(String tag) {
        this.tags.add(tag);
    }

    /**
     * Returns the live list rather than a copy; a caller that changes it changes this item and
     * what writeToParcel later writes.
     */
    public List<String> getTags() {
        return this.tags;
    }

    public void addActor(String actor) {
        this.actors.add(actor);
    }

    public List<String> getActors() {
        return this.actors;
    }

    public void addUrl(String url) {
        this.urls.add(url);
    }

    public List<String> getUrls() {
        return this.urls;
    }

    /**
     * Index is 1-based: getUrl(1) reads urls.get(0). An index of 0, or one above the list size,
     * throws IndexOutOfBoundsException from ArrayList.
     */
    public String getUrl(int index) {
        return this.urls.get(index - 1);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return this.language;
    }

    public void addGenre(String genre) {
        this.genres.add(genre);
    }

    public List<String> getGenres() {
        return this.genres;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isRestricted() {
        return this.restricted;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void setError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as ints 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.available ? 1 : 0);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeInt(this.restricted ? 1 : 0);
        dest.writeInt(this.favorite ? 1 : 0);

        // Written even though no method changes it, so the copy keeps the same kind and the read
        // order stays aligned.
        dest.writeInt(this.kind);

        // Parcel.writeString accepts null and readString returns it as null, so unset text fields
        // survive the round trip.
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeString(this.genre);
        dest.writeString(this.director);
        dest.writeString(this.resourceUrl);
        dest.writeString(this.date);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.releaseDate);
        dest.writeString(this.author);
        dest.writeString(this.language);

        // A null or empty list writes only a 0 count. For tags ["news", "live"], the parcel gets
        // 2, "news", "live", and the reader rebuilds a two-element list.
        if (this.tags != null && this.tags.size() > 0) {
            dest.writeInt(this.tags.size());
            for (String str : tags) {
                dest.writeString(str);
            }
        } else {
            dest.writeInt(0);
        }

        if (this.actors != null && this.actors.size() > 0) {
            dest.writeInt(this.actors.size());
            for (String str : actors) {
                dest.writeString(str);
            }
        } else {
            dest.writeInt(0);
        }

        if (this.genres != null && this.genres.size() > 0) {
            dest.writeInt(this.genres.size());
            for (String str : genres) {
                dest.writeString(str);
            }
        } else {
            dest.writeInt(0);
        }

        if (this.urls != null && this.urls.size() > 0) {
            dest.writeInt(this.urls.size());
            for (String str : urls) {
                dest.writeString(str);
            }
        } else {
            dest.writeInt(0);
        }

        // The order of these writes must stay identical to the reads in the Parcel constructor, or
        // every later field is misread.
        dest.writeLong(this.size);
        dest.writeInt(this.count);

        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMessage);

        dest.writeInt(this.selected ? 1 : 0);
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds the object from a
     * parcel.
     */
    public static final Parcelable.Creator<ContentVideoItemInfo> CREATOR = new ContentVideoItemInfoCreator();

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Adding, removing or reordering a
     * field must be done in both methods.
     */
    ContentVideoItemInfo(Parcel in) {
        // Any int other than 1 reads as false.
        this.available = (in.readInt() == 1);
        this.enabled = (in.readInt() == 1);
        this.restricted = (in.readInt() == 1);
        this.favorite = (in.readInt() == 1);

        this.kind = in.readInt();

        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.genre = in.readString();
        this.director = in.readString();
        this.resourceUrl = in.readString();
        this.date = in.readString();
        this.thumbnailUrl = in.readString();
        this.releaseDate = in.readString();
        this.author = in.readString();
        this.language = in.readString();

        // A count of 0 or less yields an empty list, so the lists are non-null after unparcelling
        // too. A positive count presizes the ArrayList to that many entries.
        int cnt = in.readInt();
        if (cnt > 0) {
            this.tags = new ArrayList<String>(cnt);
            for (int i = 0; i < cnt; i++) {
                this.tags.add(in.readString());
            }
        } else {
            this.tags = new ArrayList<String>();
        }

        cnt = in.readInt();
        if (cnt > 0) {
            this.actors = new ArrayList<String>(cnt);
            for (int i = 0; i < cnt; i++) {
                this.actors.add(in.readString());
            }
        } else {
            this.actors = new ArrayList<String>();
        }

        cnt = in.readInt();
        if (cnt > 0) {
            this.genres = new ArrayList<String>(cnt);
            for (int i = 0; i < cnt; i++) {
                this.genres.add(in.readString());
            }
        } else {
            this.genres = new ArrayList<String>();
        }

        cnt = in.readInt();
        if (cnt > 0) {
            this.urls = new ArrayList<String>(cnt);
            for (int i = 0; i < cnt; i++) {
                this.urls.add(in.readString());
            }
        } else {
            this.urls = new ArrayList<String>();
        }

        // Read with readLong to match writeLong, since size is the one 64-bit field.
        this.size = in.readLong();
        this.count = in.readInt();

        this.errorCode = in.readInt();
        this.errorMessage = in.readString();

        // Last field read, matching the last write.
        this.selected = (in.readInt() == 1);
    }
}
