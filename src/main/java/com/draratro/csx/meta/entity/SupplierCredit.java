/*
 * Credit text plus images, filled from a map keyed by size name.
 */
package com.draratro.csx.meta.entity;

import com.draratro.csx.meta.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SupplierCredit extends Identifier {

    private static final long serialVersionUID = -3271891913515856862L;

    public String text;

    public List<Image> images;

    /**
     * Parses each key into the size of its image, so the Image objects held in the map are
     * changed; list order follows the map's key order.
     */
    public void setImages(Map<String, Image> images) {

        List<Image> imageList = new ArrayList<Image>();
        Set<String> keySet = images.keySet();

        for (String key : keySet) {
            Image image = images.get(key);
            image.size = ImageSizeType.fromString(key);
            imageList.add(image);
        }

        this.images = imageList;

    }

}
