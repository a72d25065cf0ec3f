/*
 * Represents a music album for JSON binding. Jackson builds it through the detail-taking
 * constructor, which hands any album already on the detail, together with this one, to
 * EntityUtil.shiftPublicField and then links detail and album both ways. Images arrive as a map
 * keyed by size name and become a list.
 */
package com.draratro.csx.meta.entity.music;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.csx.meta.entity.util.EntityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Album extends Content {

    private static final long serialVersionUID = -6213295490073575106L;

    @JsonIgnore
    public String country;

    public Date releaseDate;

    public String releaseDate2;

    public Integer releaseYear;

    public String recordLabel;

    public Integer trackCount;

    public Integer duration;

    public List<AlbumGenre> genres;

    public Contributor artist;

    public String subtitle;

    @JsonIgnore
    public List<AlbumImage> images;

    @JsonIgnore
    public List<Track> tracks;

    public AlbumDetail detail;

    public Album() {

    }

    @JsonCreator
    public Album(@JsonProperty("detail") AlbumDetail detail) {
        // The detail's album may be a placeholder made by AlbumDetail.setTracks or setAttribution,
        // so it is read before being replaced with this.
        if (detail != null) {
            EntityUtil.shiftPublicField(detail.album, this);
            this.detail = detail;
            detail.album = this;
        }
    }

    public void setImages(Map<String, AlbumImage> imageMap) {
        List<AlbumImage> images = new ArrayList<AlbumImage>();
        // Each key sets the image's size via ImageSizeType.fromString; list order follows the
        // map's iteration order, and a null map throws.
        for (String key : imageMap.keySet()) {
            AlbumImage image = imageMap.get(key);
            image.size = ImageSizeType.fromString(key);
            images.add(image);
        }
        this.images = images;
    }

    @Override
    @JsonIgnore
    public String getAttribution() {
        return attribution;
    }

    @Override
    public String getId() {
        return supplierId;
    }

    @Override
    public void setId(String supplierId) {
        this.id = supplierId;
        this.supplierId = supplierId;
    }
}
