/*
 * Models a video work for JSON binding, with a companion WorkDetail that carries more fields. When
 * Jackson builds a Work from JSON that includes a detail, the constructor copies the public fields
 * of the Work held by that detail onto the new instance and then links the two to each other.
 * Images and logo images arrive as maps keyed by size name and are stored as lists, with each
 * image's size set from its key. Logo images are read and written through reflection using a fixed
 * field name.
 */
package com.draratro.csx.meta.entity.video;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.LogoImage;
import com.draratro.csx.meta.entity.Score;
import com.draratro.csx.meta.entity.common.CustomParam;
import com.draratro.csx.meta.entity.util.EntityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Work extends Content {

    /**
     * Used to reach the logoImages field by reflection, so it must match that field's name
     * exactly.
     */
    private static final String LOGO_IMAGES_PROPERTY_NAME = "logoImages";

    private static final long serialVersionUID = -8721176492965673508L;

    // custom パラメータ用
    public CustomParam custom;

    ///////////////////////////
    // 基本パラメータ
    ///////////////////////////

    public Series series;

    public Season season;

    public String episode; // エピソード番号/話数

    public String bundleName;

    public String contentType = "generic-vod"; // コンテンツの種類

    public String subtitle; // サブタイトル

    public String summary; // 概要

    public Date releaseDate;

    public String releaseDate2; // 公開日付

    public String releaseYear; // 公開年


    /////////////////////// 
    // 情報
    /////////////////////// 
    public Integer duration; // 再生時間

    public Date uploadDate; // アップロード日

    public Date startTime;

    public Date endTime;

    public Date expireDate;

    public boolean premium;


    ///////////////////////////
    // get/set用パラメータ
    ///////////////////////////
    @JsonIgnore
    public List<LogoImage> logoImages;

    public List<Score> scores;


    @JsonIgnore
    public String country;

    /////////////////////////
    // 関係情報
    /////////////////////////
    @JsonIgnore
    public List<WorkImage> images;

    @JsonIgnore
    public List<WorkContributor> contributors;

    @JsonIgnore
    public List<WorkDevice> devices;

    @JsonIgnore
    public Studio studio;

    public List<WorkGenre> genres;
    public WorkDetail detail;

    public Work() {
    }

    @JsonCreator
    public Work(@JsonProperty("detail") WorkDetail detail) {
        // Without a detail, the constructor does nothing further.
        if (detail == null) return;

        // detail側のWorkのpublicフィールドをこのインスタンスへ写し、相互に紐付ける
        EntityUtil.shiftPublicField(detail.work, this);
        this.detail = detail;
        // Relinking has to come after the copy because detail.work was the source; if it was null,
        // the copy did nothing and this Work simply takes its place.
        detail.work = this;
    }

    /**
     * Keeps the inherited attribution out of this object's JSON; WorkDetail exposes it instead.
     */
    @JsonIgnore
    public String getAttribution() {
        return attribution;
    }

    /**
     * Serialises the logoImages list as a map built by createMap; if the reflective read fails,
     * images stays null and createMap receives null.
     */
    @JsonProperty("logoImages")
    public Map<String, ? extends Image> getLogoImages() {
        List<LogoImage> images = null;
        try {
            images = (List<LogoImage>)this.getClass().getField(LOGO_IMAGES_PROPERTY_NAME).get(this);
        }catch(Exception e) {/*ignore*/}
        return this.createMap(images);
    }

    /**
     * Each key is parsed with ImageSizeType.fromString and written into that image's size, so the
     * map's image objects are changed in place; a null map throws NullPointerException.
     */
    public void setImages(Map<String, WorkImage> images) {
        List<WorkImage> images2 = new ArrayList<WorkImage>();
        for(String key : images.keySet()) {
            WorkImage image = images.get(key);
            image.size = ImageSizeType.fromString(key);
            images2.add(image);
        }
        this.images = images2;
    }

    /**
     * Does the same conversion as setImages but stores the list through reflection on logoImages;
     * a failed lookup or set is ignored and leaves the field unchanged.
     */
    public void setLogoImages(Map<String, ? extends Image> images) {
        List<Image> images2 = new ArrayList<Image>();
        for(String key : images.keySet()) {
            Image image = images.get(key);
            image.size = ImageSizeType.fromString(key);
            images2.add(image);
        }
        try {
            this.getClass().getField(LOGO_IMAGES_PROPERTY_NAME).set(this, images2);
        }catch(Exception e) {/*ignore*/}
    }

}
