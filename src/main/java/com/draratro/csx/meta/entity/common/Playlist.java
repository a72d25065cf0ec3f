/*
 * Holds playlist metadata bound by Jackson. Its items are resolved to subtypes named by a "domain"
 * property on each item. Images and logo images are stored as lists that Jackson ignores by
 * default. setImages and setLogoImages turn a map keyed by size name into such a list and stamp
 * each image's size from its key via ImageSizeType.fromString. getLogoImages reads the logo list
 * back through reflection and passes it to createMap to build the "logoImages" JSON property.
 */
package com.draratro.csx.meta.entity.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.Identifier;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.LogoImage;
import com.draratro.csx.meta.entity.Score;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Playlist<ANY extends Identifier> extends Content {
    public static final String LOGO_IMAGES_PROPERTY_NAME = "logoImages";

    public String description;

    public String rating;

    public String ratingType;

    public List<Contributor> contributors;

    @JsonIgnore
    public List<PlaylistImage> images;

    @JsonTypeInfo(use = Id.NAME, include = As.PROPERTY, property = "domain")
    public List<ANY> items;

    public Date releaseDate;

    public String releaseDate2;

    public List<PlaylistGenre> genres;

    @JsonIgnore
    public List<LogoImage> logoImages;

    public String summary;

    /**
     * The getter method for the "logoImages" property
     * @return The map of {@link ImageSizeType} as keys and the corresponding {@link Image} instances as values
     */
    @JsonProperty(LOGO_IMAGES_PROPERTY_NAME)
    public Map<String, ? extends Image> getLogoImages() {
        List<LogoImage> images = null;

        try {
            Field field = this.getClass().getField(LOGO_IMAGES_PROPERTY_NAME);
            // getField finds only public fields and searches the runtime class, so it also finds
            // the field on subclasses. Any failure is swallowed, and createMap then receives null.
            images = (List<LogoImage>) field.get(this);
        } catch (Exception ex) {
        }

        return createMap(images);
    }

    /**
     * The setter method for the "logoImages" property
     * @param images The map of {@link ImageSizeType} as keys and the corresponding {@link Image} instances as values
     */
    public void setLogoImages(Map<String, LogoImage> images) {
        List<LogoImage> list = new ArrayList<LogoImage>();

        // A null map throws NullPointerException, as does a null value when its size is set. The
        // list follows the map's key iteration order.
        for(String key : images.keySet()) {
            LogoImage image = images.get(key);
            image.size = ImageSizeType.fromString(key);
            list.add(image);
        }

        try {
            Field field = this.getClass().getField(LOGO_IMAGES_PROPERTY_NAME);
            // Reflection failures are ignored; the field keeps its old value and the built list is
            // discarded.
            field.set(this, list);
        } catch (Exception ex) {
        }
    }

    public CustomParam custom;

    public List<Score> scores;

    public String subtitle;

    public void setImages(Map<String, PlaylistImage> images) {
        List<PlaylistImage> list = new ArrayList<PlaylistImage>();

        for(String key : images.keySet()) {
            PlaylistImage image = images.get(key);
            image.size = ImageSizeType.fromString(key);
            list.add(image);
        }

        this.images = list;
    }
}
