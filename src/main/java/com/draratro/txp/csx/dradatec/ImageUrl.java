/*
 * Stores one image URL per size (small, medium, large, xlarge and thumbnail) and serves them
 * through the shared epg ImageUrl interface. Instances come from a single URL copied into every
 * size, from a JSON object whose size keys are read when present, or from a list of
 * metadata-library images sorted into slots by size. A slot that is not filled stays null.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.entity.Image;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUrl implements Serializable, com.draratro.tvsideview.common.epg.ImageUrl {

    private static final long serialVersionUID = -3767241971713091021L;
    private String mLargeUrl;
    private String mMediumUrl;
    private String mSmallUrl;
    private String mThumbnailUrl;
    private String mXlargeUrl;

    public ImageUrl() {
        super();
    }

    /**
     * Every size holds the same URL, so getImageUrl returns it for any size that has a case in its
     * switch.
     */
    public ImageUrl(String url) {
        super();
        setLargeUrl(url);
        setMediumUrl(url);
        setSmallUrl(url);
        setThumbnailUrl(url);
        setXlargeUrl(url);
    }

    /**
     * @param jobj JSONObject of imageUrl
     */
    public ImageUrl(JSONObject jobj) throws JSONException {
        super();
        if (hasValue(jobj, "large")) {
            setLargeUrl(jobj.getString("large"));
        }
        if (hasValue(jobj, "medium")) {
            setMediumUrl(jobj.getString("medium"));
        }
        if (hasValue(jobj, "small")) {
            setSmallUrl(jobj.getString("small"));
        }
        if (hasValue(jobj, "thumbnail")) {
            setThumbnailUrl(jobj.getString("thumbnail"));
        }
        if (hasValue(jobj, "xlarge")) {
            setXlargeUrl(jobj.getString("xlarge"));
        }
    }

    /**
     * Same rule as in Categories: a null object, a missing key and a JSON null all count as no
     * value.
     */
    private boolean hasValue(JSONObject jobj, String key) {
        if (jobj == null) {
            return false;
        }
        return jobj.has(key) && !jobj.isNull(key);
    }

    @Override
    public String getImageUrl(Size size) {
        if (size != null) {
            switch (size) {
                case SMALL:
                    return getSmallUrl();
                case MEDIUM:
                    return getMediumUrl();
                case LARGE:
                    return getLargeUrl();
                case XLARGE:
                    return getXlargeUrl();
                case THUMBNAIL:
                    return getThumbnailUrl();
                default:
                    return null;
            }
        }
        return com.draratro.tvsideview.common.epg.ImageUrl.ImageUrlUtils.pickBestImageUrl(this);
    }

    public String getLargeUrl() {
        return mLargeUrl;
    }

    public String getMediumUrl() {
        return mMediumUrl;
    }

    public String getSmallUrl() {
        return mSmallUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getXlargeUrl() {
        return mXlargeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        mLargeUrl = largeUrl;
    }

    public void setMediumUrl(String mediumUrl) {
        mMediumUrl = mediumUrl;
    }

    public void setSmallUrl(String smallUrl) {
        mSmallUrl = smallUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public void setXlargeUrl(String xlargeUrl) {
        mXlargeUrl = xlargeUrl;
    }

    public static class Converter {

        /**
         * Returns null only for a null list; an empty list gives an ImageUrl with every slot null.
         * When two images share a size, the later one wins, so SMALL a followed by SMALL b leaves
         * b. Sizes with no case in the switch are skipped.
         */
        public static ImageUrl from(List<? extends Image> sources) {
            ImageUrl destination = null;
            if (sources == null) {
                return destination;
            }
            destination = new ImageUrl();
            for (Image image : sources) {
                switch (image.size) {
                    case SMALL:
                        destination.setSmallUrl(image.url);
                        break;
                    case MEDIUM:
                        destination.setMediumUrl(image.url);
                        break;
                    case LARGE:
                        destination.setLargeUrl(image.url);
                        break;
                    case XLARGE:
                        destination.setXlargeUrl(image.url);
                        break;
                    case THUMBNAIL:
                        destination.setThumbnailUrl(image.url);
                        break;
                    default:
                        break;
                }
            }
            return destination;
        }
    }
}
