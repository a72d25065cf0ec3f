/*
 * Describes one service entry: its names, URL, images in several sizes, API type and the links
 * that order it within lists. Most related records appear twice, as an id field and as the
 * resolved object. getImages turns the flat image list into a map keyed by size.
 */
package com.draratro.csx.meta.entity.service;

import com.draratro.csx.meta.Identifier;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service extends Identifier {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = -1935560757321398765L;

    public String deeplinkId;

    public String poweredBy;

    public String platformId;

    public Platform platform;

    public String serviceId;

    public List<ServiceName> serviceNameList;

    public String serviceUrlId;

    public ServiceUrl serviceUrl;

    public String imageSmallId;

    public ServiceImage imageSmall;

    public String imageMediumId;

    public ServiceImage imageMedium;

    public String imageLargeId;

    public ServiceImage imageLarge;

    public ServiceImage imageThumbnail;

    public ServiceImage imageXLarge;

    /** SsmServiceName(Many側)との関連を逆引きする用 */
    public List<SsmServiceName> ssmServiceNameList;

    /** ServiceOrder(Many側)との関連を逆引きする用 */
    public List<ServiceOrder> serviceOrderList;

    public Integer contentNumber;

    public ApiType apiType;

    public String name;

    /**
     * This is a boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean ssm;

    public String ssmAppName;

    public List<ServiceImage> imageList;

    /** Images keyed by size value; images without a size are skipped. */
    public Map<String, ? extends Image> getImages() {
        if (imageList == null) {
            return null;
        }
        Map<String, Image> map = new LinkedHashMap<>();
        for (Image image : imageList) {
            ImageSizeType size = image.size;
            if (size == null) {
                continue;
            }
            map.put(size.value(), image);
        }
        return map;
    }

}
