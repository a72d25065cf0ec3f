package com.draratro.txp.data.program;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.ProgramCategoryType;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

/**
 * Holds one airing's program data: channel, category, start and duration, texts, and ratings as a
 * map from a publisher key to a map of string values. Both full constructors resolve the category
 * through ProgramCategoryType's factory, one from an int and one from a String, then set
 * everything else through init, which rejects a null airing id. Ratings can be loaded from a JSON
 * string, then read back as one value or as pretty-printed JSON; clone gives the copy its own
 * channel.
 */
public class EpgProgram implements Cloneable {

    @SuppressWarnings("unused")
    private static final String TAG = "EpgProgram";

    private String mAiringId = null;
    private EpgChannel mChannel = null;
    private ProgramCategoryType mCategoryId = null;
    private int mSubCategoryId = -1;
    private String mProgramId = null;
    private String mTitle = null;
    private long mDuration_sec = 0;
    private String mListing = null;
    /**
     * init stores the constructor's startTime_sec_utc argument here with no unit conversion;
     * filterOutEndedPrograms adds getDuration() * 1000 to this value, treating it as milliseconds.
     */
    private long mStartTime_utc_ms = 0;
    private String mSubTitle = null;
    private String mPopularity = null;
    private String mImageUrl = null;
    /**
     * Expected shape is Map<String, Map<String, String>>, as setRatingsFromJsonString builds it.
     */
    private Map mRatings = null;

    /**
     * Delegates with category 0, zero start and duration, and null texts.
     */
    public EpgProgram(String airingId) {
        this(airingId, null, null, null, null, null, 0, 0, 0, 0, null, null);
    }

    /**
     * Copies all fields shallowly but gives the copy its own clone of the channel, if one is set.
     */
    @Override
    public EpgProgram clone() {
        EpgProgram that;
        try {
            // The ratings map reference is shared with the copy, so a change to that map shows in
            // both objects.
            that = (EpgProgram) super.clone();
            if (this.mChannel != null) {
                that.mChannel = this.mChannel.clone();
            }
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
        return that;
    }

    public EpgProgram(String airingId, String programId, EpgChannel channel, String title, String subTitle,
            String listing, long startTime_sec_utc, long duration_sec, int pCategoryId, int sCategoryId, String popularity,
            String imageUrl) {
        mCategoryId = ProgramCategoryType.programCategoryTypeFactory(pCategoryId);
        init(airingId, programId, channel, title, subTitle, listing,
                startTime_sec_utc, duration_sec, sCategoryId, popularity, imageUrl, null);
    }

    public EpgProgram(String airingId, String programId, EpgChannel channel, String title, String subTitle,
            String listing, long startTime_sec_utc, long duration_sec, String pCategoryId, int sCategoryId, String popularity,
            String imageUrl, Map ratings) {
        mCategoryId = ProgramCategoryType.programCategoryTypeFactory(pCategoryId);
        init(airingId, programId, channel, title, subTitle, listing,
                startTime_sec_utc, duration_sec, sCategoryId, popularity, imageUrl, ratings);
    }

    private void init(String airingId, String programId, EpgChannel channel, String title, String subTitle,
            String listing, long startTime_sec_utc, long duration_sec, int sCategoryId, String popularity,
            String imageUrl, Map ratings) {
        mAiringId = airingId;
        mProgramId = programId;
        mChannel = channel;
        mTitle = title;
        mSubTitle = subTitle;
        mListing = listing;
        mStartTime_utc_ms = startTime_sec_utc;
        mDuration_sec = duration_sec;
        mSubCategoryId = sCategoryId;
        mPopularity = popularity;
        mImageUrl = imageUrl;
        mRatings = ratings;

        // Throws NullPointerException for a null airing id, failing construction from every
        // constructor; setAiringId does not repeat the check.
        Objects.requireNonNull(airingId);
    }

    public void debugPrint() {
        if (mChannel != null) {
            mChannel.debugPrint();
        }

        Objects.toString(mCategoryId);
    }

    public String getAiringId() {
        return mAiringId;
    }

    public int getCategoryId() {
        return mCategoryId.getCategoryId();
    }

    public EpgChannel getChannel() {
        return mChannel;
    }

    public long getDuration() {
        return mDuration_sec;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Return the longer description for a program.
     *
     * @return as a String.
     */
    public String getListing() {
        return mListing;
    }

    public String getPopularity() {
        return mPopularity;
    }

    public ProgramCategoryType getProgramCategoryType() {
        return mCategoryId;
    }

    public String getProgramId() {
        return mProgramId;
    }

    /**
     * Two-level lookup: with ratings {"pubA": {"age": "12"}}, getRatingForKey("pubA", "age")
     * returns "12". Returns null when there are no ratings, when the publisher or key is absent,
     * or when a value has the wrong type.
     */
    public String getRatingForKey(String pubId, String subKey) {

        try {
            if (mRatings != null) {
                Map pub = (Map) mRatings.get(pubId);
                if (pub != null) {
                    return (String) pub.get(subKey);
                }
            }
        } catch (ClassCastException e) {
            // ignore this and fall through. the correct JSON format isn't
            // being used, just return null.
        }

        return null;
    }

    /**
     * Serializes with Jackson's default pretty printer; returns null when there are no ratings or
     * serialization fails.
     */
    public String getRatingsJson() {

        try {
            if (mRatings != null) {
                ObjectMapper mapper = new ObjectMapper();
                ObjectWriter writer = mapper.writerWithDefaultPrettyPrinter();
                return writer.writeValueAsString(mRatings);
            }
        } catch (JsonProcessingException e) {
            // ignore this and fall through, just return null.
        }

        return null;
    }

    public long getStartTime() {
        return mStartTime_utc_ms;
    }

    public int getSubCategoryId() {
        return mSubCategoryId;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    /**
     * Return the short description or title for a program.
     *
     * @return as a String.
     */
    public String getTitle() {
        return mTitle;
    }

    public void setAiringId(String airingId) {
        mAiringId = airingId;

    }

    /**
     * Uses the int overload of the factory, as the int constructor does.
     */
    public void setCategoryId(int categoryId) {
        mCategoryId = ProgramCategoryType.programCategoryTypeFactory(categoryId);
    }

    public void setChannel(EpgChannel channel) {
        mChannel = channel;

    }

    public void setDuration(long duration_sec) {
        mDuration_sec = duration_sec;

    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;

    }

    public void setListing(String listing) {
        mListing = listing;

    }

    public void setPopularity(String popularity) {
        mPopularity = popularity;
    }

    /**
     * A null or empty string leaves the current ratings untouched, while a string that fails to
     * parse clears them to null.
     */
    public void setRatingsFromJsonString(String ratingJson) {

        if (TextUtils.isEmpty(ratingJson)) {
            return;
        }

        Map map = null;

        try {
            ObjectMapper mapper = new ObjectMapper();
            map = (Map) mapper.readValue(ratingJson, new TypeReference<Map<String, Map<String, String>>>() {
            });
        } catch (IOException e) {
            // ignore this and fall through. the correct JSON format isn't
            // being used, the ratings are cleared.
        }

        mRatings = map;
    }

    public void setStartTime(long startTime_utc_ms) {
        mStartTime_utc_ms = startTime_utc_ms;

    }

    public void setSubCategoryId(int subCategoryId) {
        mSubCategoryId = subCategoryId;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;

    }

    /**
     * Set the short description or title for a program.
     *
     * @param title to set as a String.
     */
    public void setTitle(String title) {
        mTitle = title;

    }
}
