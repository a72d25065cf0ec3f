/*
 * Represents one video search hit and turns it into a SearchResultItem for display.
 * SearchVideoInfoFactory.fromWork maps a Work entity onto the item, copying ids, texts, dates,
 * duration, the first usable view score, action URLs, images and deep-link data, and keeps the
 * Work itself. fromWorkResults applies this to a whole result array and stamps each item with the
 * array's size as its total. toSearchResultItem then combines the display title, localized season
 * and episode text, image URL, content type, deep link and Work into a built SearchResultItem.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import android.content.Context;

import app.search.SearchTextFormatter;

import com.draratro.csx.meta.ContentActions;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.Link;
import com.draratro.csx.meta.entity.Score;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.tvsideview.common.search.CssActionType;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchVideoInfoResult extends BaseSearchItem {

    public final static int INVALID = -1;

    public final static String MEDIA_TYPE = "video";

    private final static long serialVersionUID = 1L;

    private String mDescription;

    private String mDateRelease;

    private Date mDateRelease_Date;

    /**
     * Starts at -1, equal to INVALID, and fromWork overwrites it only when the Work carries a
     * non-null duration.
     */
    private int mDuration = -1;

    /**
     * mSeason and mEpisode are not set by fromWork, so for factory-built items they stay 0 when
     * getDisplaySubInfo passes them on.
     */
    private int mSeason;

    private int mEpisode;

    private int mTotalEpisodeNum;

    private int mView;

    private String mSupplier;

    private String mSeriesTitle;

    private String mActionDetailUrl;

    private String mActionSeasonUrl;

    private String mSupplierId;

    private String mDeeplink;

    private long mScore = 0L;

    private Work mWork;

    public String getActionDetailUrl() {
        return mActionDetailUrl;
    }

    public String getActionSeasonUrl() {
        return mActionSeasonUrl;
    }

    @Override
    public SearchResultItem.ContentType getContentType() {
        return SearchResultItem.ContentType.Video;
    }

    public String getDateRelease() {
        return mDateRelease;
    }

    public Date getDateRelease_Date() {
        return mDateRelease_Date;
    }

    public String getDeeplink() {
        return mDeeplink;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getDisplaySubInfo(Context context) {
        // Both labels are looked up from the Context on each call; joinEpisodeInfo then receives
        // label and number pairs plus the item title and series title to assemble one line.
        String season = context.getString(CommonStringIds.GenreStringIds.season_label);
        String episode = context.getString(CommonStringIds.GenreStringIds.episode_label);
        String joined = SearchTextFormatter.joinEpisodeInfo(season, mSeason,
                episode, mEpisode, getTitle(), mSeriesTitle);

        return joined;
    }

    /**
     * getSeriesTitle() is passed to lastNonNull as the second candidate after getTitle().
     */
    @Override
    public String getDisplayTitle() {
        return SearchTextFormatter.lastNonNull(getTitle(), getSeriesTitle());
    }

    public int getDuration() {
        return mDuration;
    }

    public int getEpisode() {
        return mEpisode;
    }

    public int getSeason() {
        return mSeason;
    }

    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    @Override
    public SearchResultType getSearchResultType() {
        return SearchResultType.Video;
    }

    public String getSupplier() {
        return mSupplier;
    }

    public String getSupplierId() {
        return mSupplierId;
    }

    public int getTotalEpisodeNum() {
        return mTotalEpisodeNum;
    }

    public int getView() {
        return mView;
    }

    public Work getWork() {
        return mWork;
    }

    public void setActionDetailUrl(String strValue) {
        mActionDetailUrl = strValue;
    }

    public void setActionSeasonUrl(String strValue) {
        mActionSeasonUrl = strValue;
    }

    public void setDateRelease(String strValue) {
        mDateRelease = strValue;
    }

    public void setDateRelease_Date(Date dateValue) {
        mDateRelease_Date = dateValue;
    }

    public void setDeeplink(String strValue) {
        mDeeplink = strValue;
    }

    public void setDescription(String strValue) {
        mDescription = strValue;
    }

    public void setDuration(int iValue) {
        mDuration = iValue;
    }

    public void setEpisode(int iValue) {
        mEpisode = iValue;
    }

    public void setSeason(int iValue) {
        mSeason = iValue;
    }

    public void setSeriesTitle(String seriesTitle) {
        mSeriesTitle = seriesTitle;
    }

    public void setSupplier(String supplier) {
        mSupplier = supplier;
    }

    public void setSupplierId(String mSupplierId) {
        this.mSupplierId = mSupplierId;
    }

    public void setTotalEpisodeNum(int totalEpisodeNum) {
        this.mTotalEpisodeNum = totalEpisodeNum;
    }

    public void setView(int viewCount) {
        this.mView = viewCount;
    }

    public void setWork(Work info) {
        mWork = info;
    }

    @Override
    public SearchResultItem toSearchResultItem(Context context) {
        // getDisplaySubInfo becomes the description and the image URL string the note, so the
        // built item carries the localized season and episode line alongside the title from
        // getDisplayTitle.
        return new SearchResultItem.Builder(getService(), getDisplayTitle(), getTotalResults(),
                CssActionType.SEARCH_ACTION, this)
                .setDescription(getDisplaySubInfo(context)).setNote(getImageUrlStr())
                .setContentType(getContentType()).setDeepLink(getDeepLinkParam())
                .setWork(getWork()).build();
    }

    public static class SearchVideoInfoFactory {
        public static SearchVideoInfoResult fromWork(Work info) {
            if (info == null) {
                return null;
            }
            SearchVideoInfoResult result = new SearchVideoInfoResult();
            result.setId(info.id);
            result.setSupplier(info.supplier);
            result.setSupplierId(info.supplierId);
            result.setTitle(info.name);
            result.setDescription(info.summary);
            result.setDateRelease_Date(info.releaseDate);
            result.setDateRelease(info.releaseDate2);

            // A null duration leaves mDuration at -1 rather than being unboxed, which would throw.
            final Integer duration = info.duration;
            if (duration != null) {
                result.setDuration(duration);
            }

            // Scans in list order and takes the first entry typed "view" whose score is non-null;
            // a "view" entry with a null score is skipped and the scan goes on. For scores
            // [("like", 5), ("view", null), ("view", 120)] the result gets 120 through
            // setScoreLong.
            List<Score> scores = info.scores;
            if (scores != null && scores.size() > 0) {
                for (Score score : info.scores) {
                    if (score.type.equals("view")) {
                        Long numVal = score.score;
                        if (numVal != null) {
                            result.setScoreLong(numVal);
                            break;
                        }
                    }
                }
            }

            // The detail and season links are each optional, so either URL may stay null.
            ContentActions actions = info.actions;
            if (actions != null) {
                Link detail = actions.detail;
                if (detail != null) {
                    result.setActionDetailUrl(detail.url);
                }
                // info.actions here is the same object as actions, already checked non-null above.
                Link seasonDetail = info.actions.seasonDetail;
                if (seasonDetail != null) {
                    result.setActionSeasonUrl(seasonDetail.url);
                }
            }
            // Main images and logo images are converted separately into ImageUrl values.
            result.setImageUrl(ImageUrl.Converter.from(info.images));
            result.setLogoImageUrl(ImageUrl.Converter.from(info.logoImages));
            result.setDeepLinkParam(info.deepLink);
            result.setDeepLinkParamForPairedDevice(info.pairedDevices);
            result.setWork(info);

            return result;
        }

        /**
         * A null result array yields an empty list rather than null. Works that convert to null
         * are dropped, yet every kept item gets the same results.size() value as its total,
         * however many were dropped.
         */
        public static List<SearchVideoInfoResult> fromWorkResults(final ResultArray<Work> results) {
            List<SearchVideoInfoResult> items = new ArrayList<SearchVideoInfoResult>();

            if (results != null) {
                for (Work info : results.items) {
                    SearchVideoInfoResult item = SearchVideoInfoFactory.fromWork(info);
                    if (item != null) {
                        items.add(item);
                        item.setTotalResults(results.size());
                    }
                }
            }
            return items;
        }

    }
}
