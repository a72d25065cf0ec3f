/*
 * Gathers the metadata of one content item: scalar strings and numbers set through setters, and
 * seven ordered lists of cast members and tracks filled through the add methods. Every list is
 * created empty with the object and never replaced. A list getter therefore returns the same
 * instance the add methods append to, and a change made through either path shows in both. String
 * fields that were never set stay null, the duration stays 0 and the rating stays 0.0. The class
 * is Serializable, so its lists are part of its serialized form.
 */
package com.draratro.tvsideview.common.unr;

import com.draratro.txp.csx.dradatec.ImageUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mTitle;

    private String mDescription;

    /**
     * Length in whole seconds; it stays 0 until setDurationSec is called.
     */
    private int mDurationSec;

    private String mId;

    private String mIconUrl;

    private ImageUrl mImageUrl;

    private String mUrl;

    /**
     * Icon content held as a String, separate from mIconUrl; setting one never changes the other.
     */
    private String mIconData;

    /**
     * Read and written through getRating and setRating; no range is enforced, so the scale is
     * whatever the caller stores.
     */
    private float mRatingScore;

    private String mImageAttribution;

    /**
     * The add methods append without checks, so these lists accept null and duplicate entries and
     * keep insertion order.
     */
    private final ArrayList<CastInfo> mActorList = new ArrayList<>();
    private final ArrayList<CastInfo> mDirectorList = new ArrayList<>();
    private final ArrayList<CastInfo> mProducerList = new ArrayList<>();
    private final ArrayList<CastInfo> mScreenWriterList = new ArrayList<>();
    private final ArrayList<CastInfo> mArtistList = new ArrayList<>();
    /**
     * The only list holding TrackInfo rather than CastInfo; addTrack fills it and getTrackList
     * reads it.
     */
    private final ArrayList<TrackInfo> mTrackList = new ArrayList<>();
    private final ArrayList<CastInfo> mContributorList = new ArrayList<>();

    /**
     * Date, genre and the other descriptive strings below are free-form; nothing parses or checks
     * their format when they are set.
     */
    private String mDateRelease;
    private String mServiceName;
    private String mGenre;
    private String mEdition;
    private String mMediaType;
    private String mCategory;
    private String mCreator;
    private String mServiceId;
    private String mMediaFormat;
    private String mDisplayNumber;
    private String mSubTitle;

    private String mAssetId;
    private String mFilmRating;

    /**
     * These three tuning fields are set and read independently; nothing here checks that they
     * agree with each other or with mServiceId.
     */
    private String mInputType;
    private String mTransportStreamId;
    private String mOriginalNetworkId;
    
    
    /**
     * Appends at the end, so getActorList yields actors in the order they were added.
     */
    public void addActor(CastInfo actor) {
        mActorList.add(actor);
    }

    public void addArtist(CastInfo artist) {
        mArtistList.add(artist);
    }

    public void addContributor(CastInfo contributor) {
        mContributorList.add(contributor);
    }

    public void addDirector(CastInfo director) {
        mDirectorList.add(director);
    }

    public void addProducer(CastInfo producer) {
        mProducerList.add(producer);
    }

    /**
     * The argument, whatever its parameter name, is stored in mScreenWriterList.
     */
    public void addScreenWriter(CastInfo storyWriter) {
        mScreenWriterList.add(storyWriter);
    }

    public void addTrack(TrackInfo track) {
        mTrackList.add(track);
    }

    /**
     * Returns the live list, so sorting or clearing the result reorders or empties this item's
     * actors.
     */
    public List<CastInfo> getActorList() {
        return mActorList;
    }

    public List<CastInfo> getArtistList() {
        return mArtistList;
    }

    public String getCategory() {
        return mCategory;
    }

    public List<CastInfo> getContributorList() {
        return mContributorList;
    }

    public String getCreator() {
        return mCreator;
    }

    public String getDateRelease() {
        return mDateRelease;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<CastInfo> getDirectorList() {
        return mDirectorList;
    }

    /**
     * Returns 0 if setDurationSec was never called.
     */
    public int getDurationSec() {
        return mDurationSec;
    }

    public String getEdition() {
        return mEdition;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getIconData() {
        return mIconData;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getId() {
        return mId;
    }

    public String getImageAttribution() {
        return mImageAttribution;
    }

    public ImageUrl getImageUrl() {
        return mImageUrl;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public float getRating() {
        return mRatingScore;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The same live-list rule as the cast getters applies here to tracks.
     */
    public List<TrackInfo> getTrackList() {
        return mTrackList;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public void setCreator(String creator) {
        this.mCreator = creator;
    }

    public void setDateRelease(String dateRelease) {
        this.mDateRelease = dateRelease;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * No range check: a negative or zero value is stored and returned unchanged.
     */
    public void setDurationSec(int durationSec) {
        this.mDurationSec = durationSec;
    }

    public void setEdition(String edition) {
        this.mEdition = edition;
    }

    public void setGenre(String genre) {
        this.mGenre = genre;
    }

    public void setIconData(String iconData) {
        this.mIconData = iconData;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setImageAttribution(String imageAttribution) {
        this.mImageAttribution = imageAttribution;
    }

    public void setImageUrl(ImageUrl imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    public void setRating(float ratingScore) {
        this.mRatingScore = ratingScore;
    }

    public void setServiceId(String serviceId) {
        this.mServiceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.mServiceName = serviceName;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
    }

    public String getMediaFormat() {
        return mMediaFormat;
    }

    public void setMediaFormat(String mediaFormat) {
        this.mMediaFormat = mediaFormat;
    }

    public void setDisplayNumber(String displayNumber){
        this.mDisplayNumber = displayNumber;
    }

    public void setAssetId(String assetId){
        this.mAssetId = assetId;
    }

    public void setFilmRating(String filmRating){
        this.mFilmRating = filmRating;
    }
    
    public void setInputType(String inputType){
        this.mInputType = inputType;
    }
    
    public void setTransportStreamId(String transportStreamId){
        this.mTransportStreamId = transportStreamId;
    }
    
    public void setOriginalNetworkId(String originalNetworkId){
        this.mOriginalNetworkId = originalNetworkId;
    }
    public String getInputType() {
        return mInputType;
    }
    public String getTransportStreamId() {
        return mTransportStreamId;
    }
    public String getOriginalNetworkId() {
        return mOriginalNetworkId;
    }
   
}
