/*
 * Parcelable description of one item, built from a JSON object or restored from a parcel. The JSON
 * constructor reads ids, title, urls and quality, uses defaults for missing keys, and derives
 * baseUrl from the item's url; setters let callers fill or change any field afterwards. Parceling
 * writes the eight fields in a fixed order and ends with the item type by enum name.
 */
package com.draratro.tvsideview.common.wikia.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draratro.tvsideview.common.util.Logger;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class WikiaItemInfo implements Parcelable {

    private static final String TAG = WikiaItemInfo.class.getSimpleName();

    public static enum ItemType {
        TVPROGRAM, MOVIE, UNKNOWN
    }

    private ItemType itemType;

    private int wikiId;

    private int articleId;

    private String title;

    private String url;

    private String contentUrl;

    private String baseUrl;

    private int quality;

    public WikiaItemInfo() {
        itemType = ItemType.UNKNOWN;
    }

    /**
     * missing keys give wikiId -1, articleId and quality 0, and empty strings for title, url and
     * contentUrl; strings are trimmed before they are stored.
     */
    public WikiaItemInfo(JSONObject jsonObject, ItemType type) {
        itemType = ItemType.UNKNOWN;

        this.itemType = type;
        wikiId = jsonObject.optInt("wikiId", -1);
        articleId = jsonObject.optInt("articleId");
        title = jsonObject.optString("title", "").trim();
        url = jsonObject.optString("url", "").trim();
        quality = jsonObject.optInt("quality");
        contentUrl = jsonObject.optString("contentUrl", "").trim();
        if (!TextUtils.isEmpty(url)) {
            try {
                URI uri = new URI(url);
                baseUrl = new StringBuilder().append(uri.getScheme()).append("://").append(uri.getAuthority()).toString();
            } catch (URISyntaxException e) {
                Logger.logException(TAG, e);
            }
        } else {
            // an empty url also leaves baseUrl null.
            Logger.debug(TAG, "! WikiaItemInfo() - Empty value for web url !");
        }
    }

    /**
     * UNKNOWN is set first, but readFromParcel replaces it with the parceled type.
     */
    protected WikiaItemInfo(Parcel in) {
        itemType = ItemType.UNKNOWN;

        readFromParcel(in);
    }

    public int getWikiId() {
        return wikiId;
    }

    public void setWikiId(int wikiId) {
        this.wikiId = wikiId;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(wikiId);
        parcel.writeInt(articleId);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeString(contentUrl);
        parcel.writeString(baseUrl);
        parcel.writeInt(quality);
        // itemType is written last, so readFromParcel must also read it last.
        parcel.writeString(itemType.name());
    }
    
    /**
     * factory the platform calls to recreate items from a parcel.
     */
    public static final Parcelable.Creator<WikiaItemInfo> CREATOR = new WikiaItemInfoCreator();
    
    private void readFromParcel(Parcel in) {
        wikiId = in.readInt();
        articleId = in.readInt();
        title = in.readString();
        url = in.readString();
        contentUrl = in.readString();
        baseUrl = in.readString();
        quality = in.readInt();
        // valueOf throws IllegalArgumentException if the stored name matches no ItemType constant.
        itemType = ItemType.valueOf(in.readString());
    }

}
