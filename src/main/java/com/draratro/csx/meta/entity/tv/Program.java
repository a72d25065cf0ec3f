/*
 * TV program entity with a default media type of TV. When JSON contains "detail", the creator
 * merges the fields that the detail gathered into this program. It then points the detail back at
 * this program, so program and detail refer to each other. Contributors and images are left out of
 * JSON, and attribution is hidden through the getter override.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.MediaType;
import com.draratro.csx.meta.entity.util.EntityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Program extends Content {

    private static final long serialVersionUID = -190969256125606240L;
    public String tmsId;
    public String subtitle;
    public String summary;
    public ProgramDetail detail;

    public List<ProgramWork> works;
    public List<ProgramGenre> genres;
    @JsonIgnore
    public List<ProgramContributor> contributors;

    @JsonIgnore
    public List<ProgramImage> images;
    public List<ProgramTrailer> trailers;

    public ProgramExternal external;
    public List<ProgramScore> scores;
    public List<Airing> airings;

    @JsonIgnore
    public String groupRefUuid;
    // ランキングの順位
    public Long rank;

    public Program() {
        this.mediaType = MediaType.TV;
    }

    /**
     * Setters on ProgramDetail can put attribution and contributors into a placeholder Program
     * while the detail is being parsed. The shift must happen before detail.program is replaced;
     * otherwise those values would be lost.
     */
    @JsonCreator
    public Program(@JsonProperty("detail") ProgramDetail detail) {
        this();
        if (detail != null) {
            // detail.program の公開フィールドを生成中の Program に移す
            EntityUtil.shiftPublicField(detail.program, this);

            this.detail = detail;

            // detail の参照先を生成中の Program に差し替える
            this.detail.program = this;
        }
    }

    /**
     * Overridden only to add JsonIgnore, so attribution is not written for programs.
     */
    @Override
    @JsonIgnore
    public String getAttribution() {
        return attribution;
    }

    /**
     * Turns a size-keyed image map into the images list, storing each key as that image's size.
     * The passed images are changed, and the map must not be null.
     */
    public void setImages(Map<String, ProgramImage> images) {
        List<ProgramImage> list = new ArrayList<>();
        for (String sizeTypeStr : images.keySet()) {
            ProgramImage image = images.get(sizeTypeStr);
            image.size = ImageSizeType.fromString(sizeTypeStr);
            list.add(image);
        }
        this.images = list;
    }
}
