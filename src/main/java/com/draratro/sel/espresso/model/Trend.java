/*
 * Wraps a data item with display fields for a trending tile and serves its images one at a time.
 * Setters return the instance so that calls can be chained, and id falls back to the wrapped
 * item's id when none was set. images copies the given size-to-layout-to-image-list map into
 * mCache and builds the working mImages from it. image then takes entries from mImages for the
 * size and layout stored in extras, refilling a list from mCache when it runs empty. clone builds
 * a new Trend from the same data object, a copied extras Bundle and images rebuilt from mCache.
 */
package com.draratro.sel.espresso.model;

import android.os.Bundle;
import android.util.SparseArray;

import com.draratro.csx.metafrontclient.util.Identifiable;
import com.draratro.epg.model.Image;
import com.draratro.tvsideview.common.CommonStringIds;

import java.util.ArrayList;
import java.util.List;

public class Trend<T extends Identifiable<String>> implements Identifiable<String>, Cloneable {


    public static final String EXTRA_TILE_LAYOUT = "layout";
    public static final String EXTRA_IMAGE_SIZE = "size";

    private T mData;

    private String mId;
    private String mTitle;
    private double mPopularity;
    private String mPopularityProvider;
    private String mLikeCount;
    private List<String> mFriends = new ArrayList<String>();
    private Bundle mExtras;
    private Image mLastImage;
    private String mWork;

    /**
     * The source map, keyed by image size and then by tile layout; it is kept unchanged so that
     * emptied lists in mImages can be rebuilt from it.
     */
    private final SparseArray<SparseArray<ArrayList<Image>>> mCache =
            new SparseArray<SparseArray<ArrayList<Image>>>();
    /**
     * The working copy that image consumes; it is replaced on each call to images.
     */
    private SparseArray<SparseArray<ArrayList<Image>>> mImages = new SparseArray<SparseArray<ArrayList<Image>>>();

    public Trend(T data) {
        mData = data;
    }

    public Trend<T> id(String id) {
        mId = id;
        return this;
    }

    public Trend<T> title(String title) {
        mTitle = title;
        return this;
    }

    public Trend<T> popularity(double popularity) {
        mPopularity = popularity;
        return this;
    }

    /**
     * Known provider keys are matched ignoring case and rewritten to display text, one of them to
     * empty text; any other value, and null, is stored unchanged.
     */
    public Trend<T> popularityProvider(String popularityProvider) {

        String provider = popularityProvider;

        if (provider != null) {
            if ("getglue".equalsIgnoreCase(provider)) {
                provider = "GetGlue";
            } else if ("facebook".equalsIgnoreCase(provider)) {
                provider = "Facebook";
            } else if ("twitter".equalsIgnoreCase(provider)) {
                provider = "Twitter";
            } else if ("gracenote".equalsIgnoreCase(provider)) {
                provider = "";
            }else if ("local".equalsIgnoreCase(provider)) {
            	provider="Watch Now";
            }
        }
        mPopularityProvider = provider;
        return this;
    }

    public Trend<T> likeCount(String likeCount) {
        mLikeCount = likeCount;
        return this;
    }

    public Trend<T> images(final SparseArray<SparseArray<ArrayList<Image>>> images) {

        // Both maps are cleared first, so a call replaces earlier images rather than merging with
        // them; the argument's lists are added to mCache as the same references.
        mCache.clear();
        mImages.clear();

        for (int i = 0, size = images.size(); i < size; i++) {
            mCache.append(images.keyAt(i), images.valueAt(i));
        }
        mImages = Images.clone(mCache);
        return this;
    }

    public Trend<T> extras(Bundle extras) {
        mExtras = extras;
        return this;
    }

    public String title() {
        return mTitle;
    }

    @Override
    public String id() {
        return mId != null ? mId : mData.id();
    }

    public double popularity() {
        return mPopularity;
    }

    public String popularityProvider() {
        return mPopularityProvider;
    }

    public String likeCount() {
        return mLikeCount;
    }

    public SparseArray<SparseArray<ArrayList<Image>>> images() {
        return mImages;
    }

    public Bundle extras() {
        // Created on first use, so callers such as image can read from it without a null check.
        if (mExtras == null) {
            mExtras = new Bundle();
        }
        return mExtras;
    }

    public Image image() {
        return image(true);
    }

    /**
     * Returns an image for the size and layout in the extras. With {@code shift} the next
     * queued image is taken; otherwise the last returned image is reused when there is one.
     */
    public Image image(boolean shift) {

        if (mLastImage != null && !shift) {
            return mLastImage;
        }

        // Missing keys fall back to the SIZE_135x75 size constant and the single layout constant.
        int size = extras().getInt(EXTRA_IMAGE_SIZE, CommonStringIds.TileLayout.SIZE_135x75);
        int layout = extras().getInt(EXTRA_TILE_LAYOUT, CommonStringIds.TileLayout.LAYOUT_SINGLE);

        if (images().size() > 0) {

            // The size is looked up here and the layout within it. A missing key gives null, which
            // falls through to the placeholder.
            SparseArray<ArrayList<Image>> sizes = images().get(size);
            if (sizes != null && sizes.size() > 0) {

                ArrayList<Image> images = sizes.get(layout);
                // An emptied list is rebuilt from mCache and put back under the same layout, so
                // tiles cycle. With a list [a, b], shifting gives a, then b, then the first entry
                // of the refilled list.
                if (images != null && images.size() == 0) {
                    images = Images.clone(size, layout, mCache);
                    images().get(size).append(layout, images);
                }

                if (images != null && images.size() != 0) {
                    // Shifting removes and returns the head of the list, while not shifting
                    // returns the tail without removing it. Either way the result is kept in
                    // mLastImage for later non-shifting calls.
                    return mLastImage =
                            shift ? images.remove(0) : images.get(images.size() - 1);
                }
            }
        }
        // A size or layout with no entries, or no images at all, gives a fresh placeholder Image
        // instead of null.
        return new Image("");
    }

    @Override
    public Object clone() {

        try {
            super.clone();

        } catch (CloneNotSupportedException e) {

        }

        // The copy gets its own Bundle, and the size and layout keys are written into it
        // explicitly, taking SIZE_1920x1080 and the single layout when they are absent. When
        // mExtras is null the copy gets null and creates its own Bundle on first use.
        Bundle clonedBundle = null;
        if (mExtras != null) {

            clonedBundle = (Bundle) mExtras.clone();

            clonedBundle.putInt(EXTRA_IMAGE_SIZE,
                    mExtras.getInt(EXTRA_IMAGE_SIZE, CommonStringIds.TileLayout.SIZE_1920x1080));
            clonedBundle.putInt(EXTRA_TILE_LAYOUT,
                    mExtras.getInt(EXTRA_TILE_LAYOUT, CommonStringIds.TileLayout.LAYOUT_SINGLE));

        }

        // Only data, title, popularity, extras and images carry over; id, provider, like count,
        // friends, work and the last image start fresh in the copy.
        return new Trend<T>(mData)
                .title(mTitle)
                .popularity(mPopularity)
                .extras(clonedBundle)
                .images(Images.clone(mCache));
    }

    public T data() {
        return mData;
    }

    public List<String> friends() {
        return mFriends;
    }

    public String getWork() {
        return mWork;
    }

    public void setWork(String work) {
        mWork = work;
    }

    @Override
    public String toString() {
        return "Trend [mData=" + mData + ", mExtras=" + mExtras + ", mFriends="
                + mFriends + ", mId=" + mId + ", mLastImage=" + mLastImage
                + ", mLikeCount=" + mLikeCount + ", mPopularity=" + mPopularity
                + ", mPopularityProvider=" + mPopularityProvider + ", mTitle="
                + mTitle + ", mCache=" + mCache + ", mImages=" + mImages + "]";
    }

}
