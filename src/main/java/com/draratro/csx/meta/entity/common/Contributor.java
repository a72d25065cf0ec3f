/*
 * Content describing a person: roles, birth and death details, biography, and an images list
 * marked @JsonIgnore that is built from a size-keyed map.
 */
package com.draratro.csx.meta.entity.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Contributor extends Content {

    private static final long serialVersionUID = 2466173380026443340L;

    public List<String> roles;

    public String birthDate;
    public String birthPlace;
    public String deathDate;
    public String deathPlace;

    public String biography;

    @JsonIgnore
    public List<ContributorImage> images;

    /**
     * Parses each key into its image's size, changing the map's images; the List<Image> is cast to
     * List<ContributorImage>, which holds because every element came from this map.
     */
    public void setImages(Map<String, ContributorImage> images) {
        List<Image> imageList = new ArrayList<Image>();
        Set<String> keySet = images.keySet();
        for (String key : keySet) {
            Image image = images.get(key);
            image.size = ImageSizeType.fromString(key);
            imageList.add(image);
        }
        this.images = (List<ContributorImage>) (List<?>) imageList;
    }
}
