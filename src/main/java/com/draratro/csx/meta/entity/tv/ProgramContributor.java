/*
 * Contributor linked to a program. Its public id is kept in contributorId through the getId and
 * setId overrides, while createId fills the inherited id field from uniqueHash. As a result, getId
 * and createId read different fields.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.ContentContributor;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.common.ContributorImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProgramContributor extends ContentContributor {

    private static final long serialVersionUID = 7775206898777731078L;
    @JsonIgnore
    public String contributorId;
    @JsonIgnore
    public String programId;
    @JsonIgnore
    public Program program;
    @JsonIgnore
    public List<ContributorImage> images;

    /**
     * Stores uniqueHash in the inherited id once and reuses it; getId does not return this value.
     */
    @JsonIgnore
    @Override
    public String createId() {
        if (this.id != null) {
            return this.id;
        }
        return this.id = this.uniqueHash();
    }

    @Override
    public String getId() {
        return this.contributorId;
    }

    @Override
    public void setId(String id) {
        this.contributorId = id;
    }

    /**
     * Turns a size-keyed image map into the images list, storing each key as that image's size.
     * The passed images are changed, and the map must not be null.
     */
    public void setImages(Map<String, ContributorImage> images) {
        List<ContributorImage> list = new ArrayList<>();
        for (String sizeTypeStr : images.keySet()) {
            ContributorImage image = images.get(sizeTypeStr);
            image.size = ImageSizeType.fromString(sizeTypeStr);
            list.add(image);
        }
        this.images = list;
    }

}
