/*
 * Describes one service entry as it is mapped to and from JSON. Images are kept internally as a
 * list but are written as an "images" map keyed by size, and setImages turns that map back into
 * the list. Genres and recommends arrive as maps keyed by integer strings and are read back as
 * arrays sorted by those keys. isSupported reads supportAppVersion as a single version or a range
 * and tests a client version against it with a segment-wise numeric compare. Each polymorphic
 * field names its concrete subtype in a "domain" property.
 */
package com.draratro.csx.meta.entity.service.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draratro.csx.meta.Item;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.common.action.Action;
import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.csx.meta.entity.installcheck.InstallCheckParam;
import com.draratro.csx.meta.entity.service.ServiceImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service extends Item {

    private static final long serialVersionUID = -4530145878137733784L;
    /**
     * Shared by the JsonProperty on getImages, so the map form is what appears under "images".
     */
    private static final String IMAGES_PROPERTY_NAME = "images";

    /**
     * Excluded from JSON; the list reaches JSON only through getImages. It is filled by setImages
     * or setImageList, or created empty by getImageList.
     */
    @JsonIgnore
    private List<ServiceImage> imageList;

    private Availability availability;
    public String supportAppVersion;

    /**
     * The subtype is written to and read from a "domain" property inside the action object itself.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public Action action;

    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public DeepLinkParam deepLink;

    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public List<Action> actions;
    public Map<String, Service> genres;
    public Map<String, Service> recommends;
    public Map<String, String> link;
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    private InstallCheckParam installCheck;
    private String serviceId;
    private String poweredBy;
    private Integer order;
    private String subtitle;

    /**
     * Compares dotted versions segment by segment as integers and returns -1, 0 or 1. Missing
     * segments count as 0, so "1.2" equals "1.2.0", and "1.10" is greater than "1.9" because 10 >
     * 9. A non-numeric segment throws NumberFormatException, which isSupported turns into false.
     */
    private static int compareVersion(String v1, String v2) throws NumberFormatException {
        String[] v1s = v1.split("\\.");
        String[] v2s = v2.split("\\.");
        int max = v1s.length > v2s.length ? v1s.length : v2s.length;
        for (int index = 0; index < max; index += 1) {
            int versionNumberV1 = 0;
            if (v1s.length > index) {
                versionNumberV1 = Integer.parseInt(v1s[index]);
            }
            int versionNumberV2 = 0;
            if (v2s.length > index) {
                versionNumberV2 = Integer.parseInt(v2s[index]);
            }
            if (versionNumberV1 < versionNumberV2) {
                return -1;
            } else if (versionNumberV1 > versionNumberV2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns the map values ordered by their keys parsed as integers, so "2" comes before "10". A
     * null map gives an empty array, and a key that is not an integer throws
     * NumberFormatException.
     */
    private Service[] getSubServices(Map<String, Service> serviceMap) {
        if (serviceMap == null) {
            return new Service[0];
        }
        List<String> keys = new ArrayList<String>(serviceMap.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.compare(Integer.parseInt(o1), Integer.parseInt(o2));
            }
        });
        Service[] genreServices = new Service[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            genreServices[i] = serviceMap.get(keys.get(i));
        }
        return genreServices;
    }

    public Availability getAvailability() {
        return availability;
    }

    /**
     * Kept out of JSON so the sorted array is not written next to the genres map it is built from.
     */
    @JsonIgnore
    public Service[] getGenreServices() {
        return getSubServices(genres);
    }

    /**
     * Creates an empty list on first use so callers can add to it; while that list stays empty,
     * getImages still returns null.
     */
    public List<ServiceImage> getImageList() {
        if (this.imageList == null) {
            this.imageList = new ArrayList<ServiceImage>();
        }
        return this.imageList;
    }

    /**
     * Builds the map in list order with each image's size value as key. Images without a size are
     * skipped, and a later image of the same size replaces an earlier one. A null or empty list
     * gives null, not an empty map; a list whose images all lack a size gives an empty map.
     */
    @JsonProperty(IMAGES_PROPERTY_NAME)
    public Map<String, ? extends Image> getImages() {

        if (this.imageList != null && !this.imageList.isEmpty()) {
            Map<String, Image> imageMap = new LinkedHashMap<>();
            for (Image image : this.imageList) {
                if (image.size == null) {
                    continue;
                }
                imageMap.put(image.size.value(), image);
            }
            return imageMap;
        } else {
            return null;
        }
    }

    public InstallCheckParam getInstallCheck() {
        return installCheck;
    }

    public Map<String, String> getLink() {
        return link;
    }

    public Integer getOrder() {
        return this.order;
    }

    public String getPoweredBy() {
        return poweredBy;
    }

    @JsonIgnore
    public Service[] getRecommendServices() {
        return getSubServices(recommends);
    }

    /**
     * @return サービスアイコン画像のURL 画像が存在しなければnull
     */
    public String getServiceIconUrl() {

        Map<String, ? extends Image> imageMap = getImages();

        // An empty map is possible here when every image lacks a size.
        if (imageMap == null || imageMap.isEmpty()) {
            return null;
        }

        // Search order. Example: with only LARGE and SMALL images present, SMALL is found first
        // and its url is returned.
        final ImageSizeType[] defPriorityList = new ImageSizeType[] { ImageSizeType.MEDIUM,
                ImageSizeType.SMALL, ImageSizeType.THUMBNAIL, ImageSizeType.LARGE,
                ImageSizeType.XLARGE };
        for (ImageSizeType size : defPriorityList) {
            if (imageMap.containsKey(size.value())) {
                return imageMap.get(size.value()).url;
            }
        }
        return null;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Accepted forms: "1.2" matches only that exact version, "-2.0" means up to 2.0, "1.0-" means
     * 1.0 and later, and "1.0-2.0" is an inclusive range. Example: with "1.0-2.0", client "1.5"
     * passes both bounds and gives true. Client "2.0.1" compares as greater than "2.0" (-1 from
     * compareVersion), so the result is false.
     */
    public boolean isSupported(String clientVersion) {
        String from = null;
        String to = null;

        if (clientVersion == null || clientVersion.isEmpty() || this.supportAppVersion == null
                || this.supportAppVersion.isEmpty()) {
            return false;
        }
        int differenceSign = supportAppVersion.indexOf("-");
        // Rejects a lone "-" and any string with more than one hyphen, such as "1-2-3".
        if (supportAppVersion.equals("-") || differenceSign != supportAppVersion.lastIndexOf("-")) {
            return false;
        }
        if (differenceSign == -1) {
            from = supportAppVersion;
            to = supportAppVersion;
        } else if (differenceSign == 0) {
            to = supportAppVersion.substring(1);
        } else if (differenceSign == supportAppVersion.length() - 1) {
            from = supportAppVersion.substring(0, supportAppVersion.length() - 1);
        } else {
            from = supportAppVersion.substring(0, differenceSign);
            to = supportAppVersion.substring(differenceSign + 1);
        }
        // Any non-numeric segment, on either side, makes the service unsupported instead of
        // throwing.
        try {
            if (from != null && compareVersion(from, clientVersion) > 0) {
                return false;
            }
            if (to != null && compareVersion(to, clientVersion) < 0) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    public void setImageList(List<ServiceImage> imageList) {
        this.imageList = imageList;
    }

    /**
     * Each map key is a size name. fromString stores it on the image itself, so the passed images
     * are changed, and the stored list is replaced. The map must not be null, since keySet is
     * called on it directly.
     */
    public void setImages(Map<String, ServiceImage> images) {

        List<ServiceImage> list = new ArrayList<>();
        for (String sizeTypeStr : images.keySet()) {
            ServiceImage image = images.get(sizeTypeStr);
            image.size = ImageSizeType.fromString(sizeTypeStr);
            list.add(image);
        }
        this.imageList = list;
    }

    public void setInstallCheck(InstallCheckParam installCheckParam) {
        this.installCheck = installCheckParam;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setPoweredBy(String poweredBy) {
        this.poweredBy = poweredBy;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
