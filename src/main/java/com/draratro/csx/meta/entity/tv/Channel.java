package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * TV channel entity with its numbering, display order and broadcast identifiers. Its related
 * triplets, callsigns, countries, images, airings and provider numbers are held here but left out
 * of JSON.
 */
public class Channel extends Content {

    private static final long serialVersionUID = -227758033900041631L;
    public String num;
    public String nameShort;
    public Integer originalNetworkId;
    public Integer transportStreamId;
    public Integer serviceId;
    public Integer order;

    @JsonIgnore
    public List<ProviderChannelNum> providerChannelNums;
    @JsonIgnore
    public List<ChannelTriplet> triplets;
    @JsonIgnore
    public List<ChannelCallsign> callsignes;
    @JsonIgnore
    public List<ChannelCountry> countries;
    @JsonIgnore
    public List<ChannelImage> images;
    @JsonIgnore
    public List<Airing> airings;
    @JsonIgnore
    public Boolean isAvailable;

    public List<String> broadcastLanguages;
    public String requestChannelUri;

    /**
     * Turns a size-keyed image map into the images list, storing each key as that image's size.
     * The passed images are changed, the map must not be null, and the list order follows the
     * map's iteration order.
     */
    public void setImages(Map<String, ChannelImage> images) {
        List<ChannelImage> list = new ArrayList<>();
        for (String sizeTypeStr : images.keySet()) {
            ChannelImage image = images.get(sizeTypeStr);
            image.size = ImageSizeType.fromString(sizeTypeStr);
            list.add(image);
        }
        this.images = list;
    }

}
