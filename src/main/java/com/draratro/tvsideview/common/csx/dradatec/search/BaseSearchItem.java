/*
 * Holds the fields shared by every search result and turns them into a SearchResultItem for
 * display. Items are filled either through the setters, as the shown factories do, or by the JSON
 * constructor. That constructor copies a fixed set of keys, and only those that are present and
 * non-null. Subclasses supply the result type, content type, display title and sub-information,
 * and toSearchResultItem combines these with the stored service, image URL, deep link and total
 * count. Only the no-argument constructor creates the paired-device list, so items built from JSON
 * start with that list null.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import android.content.Context;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.tvsideview.common.search.CssActionType;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSearchItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Integer score read from the JSON "score" key; the long variant below is filled separately
     * through its setter, for example from a program rank.
     */
    private int mScore;
    private long mScoreLong;
    private String mTtitle;
    private String mSubTitle;
    private String mService;
    private String mId;
    private DeepLinkParam mDeepLinkParam;
    private String mDeeplinkId;
    private List<DeepLinkParam> mDeepLinkParamForPairedDevices;
    private ImageUrl mImageUrl;
    private String mImageAttribution;
    /**
     * Count of results in the search this item came from, passed to the SearchResultItem builder;
     * the shown search client sets the same value on every item of one result list.
     */
    private int mTotalResults;

    public static final String KEY_POWERED_BY = "powered_by";
    private PoweredByType mPoweredByType;
    private ImageUrl mLogoImageUrl;

    // Type of a search result.
    public enum SearchResultType {
        Invalid,
        TV,
        Video,
        Music,
        ;
    }

    public BaseSearchItem() {
        mDeepLinkParamForPairedDevices = new ArrayList<DeepLinkParam>();
    }

    /**
     * Does not chain to the no-argument constructor. hasValue only checks that a key is present,
     * so a key holding the wrong JSON type still throws; for example, a string under "image_urls"
     * fails getJSONObject.
     */
    public BaseSearchItem(JSONObject result) throws JSONException {
        // This is the commonly used values without powered_by field.
        if (hasValue(result, "id")) {
            setId(result.getString("id"));
        }
        if (hasValue(result, "title")) {
            setTitle(result.getString("title"));
        }
        if (hasValue(result, "subtitle")) {
            setSubTitle(result.getString("subtitle"));
        }
        if (hasValue(result, "service")) {
            setService(result.getString("service"));
        }
        if (hasValue(result, "image_urls")) {
            JSONObject imageUrls = result.getJSONObject("image_urls");
            ImageUrl imageUrl = new ImageUrl(imageUrls);
            setImageUrl(imageUrl);
        }
        if (hasValue(result, "image_attribution")) {
            setImageAttribution(result.getString("image_attribution"));
        }
        if (hasValue(result, "score")) {
            setScore(result.getInt("score"));
        }
        if (hasValue(result, "deep_link_id")) {
            setDeeplinkId(result.getString("deep_link_id"));
        }
    }

    /**
     * Returns false for a null object, a missing key or a key mapped to JSON null, so the
     * constructor leaves those fields at their defaults instead of reading them.
     */
    public boolean hasValue(JSONObject json, String key) {
        if (json == null) {
            return false;
        }

        return json.has(key) && !json.isNull(key);
    }

    public int getScore() {
        return this.mScore;
    }

    public void setScore(int p) {
        this.mScore = p;
    }

    public long getScoreLong() {
        return this.mScoreLong;
    }

    public void setScoreLong(long p) {
        this.mScoreLong = p;
    }

    public String getTitle() {
        return this.mTtitle;
    }

    public void setTitle(String p) {
        this.mTtitle = p;
    }

    public String getSubTitle() {
        return this.mSubTitle;
    }

    public void setSubTitle(String p) {
        this.mSubTitle = p;
    }

    public String getService() {
        return this.mService;
    }

    public void setService(String p) {
        this.mService = p;
    }

    public String getId() {
        return this.mId;
    }

    public void setId(String p) {
        this.mId = p;
    }

    public DeepLinkParam getDeepLinkParam() {
        return this.mDeepLinkParam;
    }

    public void setDeepLinkParam(DeepLinkParam p) {
        this.mDeepLinkParam = p;
    }

    public String getDeeplinkId() {
        return mDeeplinkId;
    }

    public void setDeeplinkId(String p) {
        mDeeplinkId = p;
    }

    public List<DeepLinkParam> getDeepLinkParamForPairedDevice() {
        return mDeepLinkParamForPairedDevices;
    }

    public void setDeepLinkParamForPairedDevice(List<DeepLinkParam> p) {
        mDeepLinkParamForPairedDevices = p;
    }

    public ImageUrl getImageUrl() {
        return this.mImageUrl;
    }

    public void setImageUrl(ImageUrl p) {
        this.mImageUrl = p;
    }

    /**
     * Picks the first non-null of the small, medium and large URLs in that order and never returns
     * null. With small null and medium set, the medium URL is returned; with no ImageUrl or no
     * sizes at all, the result is an empty string.
     */
    public String getImageUrlStr() {

        if (this.mImageUrl == null) {
            return "";
        }

        if (this.mImageUrl.getSmallUrl() != null) {
            return this.mImageUrl.getSmallUrl();
        }

        if (this.mImageUrl.getMediumUrl() != null) {
            return this.mImageUrl.getMediumUrl();
        }

        if (this.mImageUrl.getLargeUrl() != null) {
            return this.mImageUrl.getLargeUrl();
        }

        return "";
    }

    public String getImageAttribution() {
        return this.mImageAttribution;
    }

    public void setImageAttribution(String p) {
        this.mImageAttribution = p;
    }

    public abstract SearchResultType getSearchResultType();

    public int getTotalResults() {
        return mTotalResults;
    }

    public void setTotalResults(int totalResults) {
        this.mTotalResults = totalResults;
    }

    public PoweredByType getPoweredByType() {
        return mPoweredByType;
    }

    public void setPoweredByType(PoweredByType poweredByType) {
        this.mPoweredByType = poweredByType;
    }

    public ImageUrl getLogoImageUrl() {
        return mLogoImageUrl;
    }

    public void setLogoImageUrl(ImageUrl logoImageUrl) {
        this.mLogoImageUrl = logoImageUrl;
    }

    public abstract SearchResultItem.ContentType getContentType();

    public abstract String getDisplayTitle();

    public abstract String getDisplaySubInfo(Context context);

    /**
     * Combines the subclass's display title and sub-information with the URL from getImageUrlStr
     * as the note, and passes this item itself to the builder as the source, with the search
     * action type.
     */
    public SearchResultItem toSearchResultItem(Context context) {
        SearchResultItem item = new SearchResultItem.Builder(getService(), getDisplayTitle(), mTotalResults, CssActionType.SEARCH_ACTION, this)
                .setDescription(getDisplaySubInfo(context))
                .setNote(getImageUrlStr())
                .setContentType(getContentType())
                .setDeepLink(getDeepLinkParam())
                .build();

        return item;
    }
}
