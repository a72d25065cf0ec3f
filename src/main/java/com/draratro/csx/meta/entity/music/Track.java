/*
 * Represents a music track for JSON binding, in the same shape as Album. Jackson uses the
 * detail-taking constructor, which passes any track already on the detail to
 * EntityUtil.shiftPublicField with this one and then links detail and track both ways. The albums
 * list and country stay out of JSON.
 */
package com.draratro.csx.meta.entity.music;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.csx.meta.entity.util.EntityUtil;

import java.util.Date;
import java.util.List;

public class Track extends Content {

    private static final long serialVersionUID = 3561312976797705640L;

    @JsonIgnore
    public String country;

    public Date releaseDate;

    public String releaseDate2;

    public Integer releaseYear;

    public String recordLabel;

    public Integer duration;

    public Integer number;

    public Contributor artist;

    public TrackDetail detail;

    @JsonIgnore
    public List<Album> albums;

    public Track() {
    }

    @JsonCreator
    public Track(@JsonProperty("detail") TrackDetail detail) {
        if (detail != null) {
            // The detail's track may be a placeholder made by TrackDetail.setAlbums, so it is read
            // before being replaced with this.
            EntityUtil.shiftPublicField(detail.track, this);
            this.detail = detail;
            detail.track = this;
        }
    }

    @Override
    public String getId() {
        return supplierId;
    }

    @Override
    public void setId(String supplierId) {
        // Both fields are set so that getId, which returns supplierId, matches id.
        this.id = supplierId;
        this.supplierId = supplierId;
    }

}
