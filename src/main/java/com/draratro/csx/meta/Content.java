/*
 * Describes a content entry's supplier details, media type, deep links and actions for JSON
 * output. Reflection on the runtime class fetches an images list, which is handed to createMap and
 * written under "images".
 */
package com.draratro.csx.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.MediaType;
import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

import java.util.List;
import java.util.Map;

public class Content extends Item {
    public static final String MEDIA_TYPE_PROPERTY_NAME = "mediaType";
    public static final String IMAGES_PROPERTY_NAME     = "images";
    private static final long   serialVersionUID         = 1575026854643496721L;
    public String               supplier;
    public String               supplierId;
    public String               attribution;
    /**
     * Not written to JSON, the same as supplierVersion below.
     */
    @JsonIgnore
    public String               language;
    @JsonProperty("mediaType")
    public MediaType            mediaType;
    /**
     * The "domain" property names the subtype of the link and of each paired device, so a reader
     * can choose the subclass.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public DeepLinkParam        deepLink;
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public List<DeepLinkParam>  pairedDevices;
    public ContentActions       actions;

    @JsonIgnore
    public String               supplierVersion;

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    /**
     * getField sees public fields of the runtime class and its supertypes. Any failure, such as no
     * such field, is swallowed, and null is then passed to createMap. The cast is unchecked, so
     * element types are not verified here.
     */
    @JsonProperty("images")
    public Map<String, ? extends Image> getImages() {
        List<Image> imageList = null;
        try {
            // subclasses may declare a public "images" field
            imageList = (List<Image>) this.getClass().getField(IMAGES_PROPERTY_NAME).get(this);
        } catch (Exception e) {
        }
        return createMap(imageList);
    }
}
