/*
 * Serializable detail-screen model over one Work. It turns the work's metadata into title, header
 * and subtitle strings, an ordered list of WorkRange entries for the info block, description text
 * with HTML line breaks, and credit and contributor data. String pieces are built through the
 * add*Element methods and joined with WorkViewUtils.joinWithSpaces. getText appends WorkRange
 * items in a fixed order, each only if its source data is present. WorkViewUtils handles score
 * wording, season and episode labels, duration formatting and the thumbnail choice, reading the
 * same Work and Context.
 */
package com.draratro.tvsideview.common.viewtype;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.csx.meta.entity.Score;
import com.draratro.csx.meta.entity.common.ContentId;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.csx.meta.entity.video.WorkContributor;
import com.draratro.tvsideview.common.R;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import view.work.WorkRange;

public class WorkViewDetailInfo implements Serializable {

    private static final long serialVersionUID = -8254723428704863873L;

    /**
     * Each constant carries the exact string compared with Work.contentType. toString returns that
     * string, not the constant name, so comparisons go through toString.
     */
    public enum ContentType {
        GENERIC_VOD("generic-vod"),
        CATCHUP_VOD("catchup-vod"),
        LIVE_STREAMING("live-streaming");

        private final String mStrValue;

        ContentType(String strValue) {
            mStrValue = strValue;
        }

        @Override
        public String toString() {
            return mStrValue;
        }

        /**
         * Builds a new array on every call, so a caller may change it without affecting other
         * callers.
         */
        public static ContentType[] getAll() {
            return new ContentType[] { GENERIC_VOD, CATCHUP_VOD, LIVE_STREAMING };
        }
    }

    /**
     * Transient, so a deserialized copy holds a null Context. The WorkViewUtils season and episode
     * helpers then return without adding anything.
     */
    private transient Context mContext;
    private Work mWork;

    public WorkViewDetailInfo(Context context, Work work) {
        mContext = context;
        mWork = work;
    }

    public String getId() {
        return mWork.id;
    }

    public String getThumbnailImageUrl() {
        return WorkViewUtils.getThumbnailImageUrl(mWork);
    }

    /**
     * When series name and season number are both present, the series name is the title. Otherwise
     * the work's own name is used, which may be null.
     */
    public String getTitle() {
        if (isSeriesTitleAvailable() && isSeasonNumAvailable()) {
        	return getSeriesTitleElement();
        }
        else {
        	return getTitleElement();
        }
    }

    public String getHeader() {
        List<String> strList = new ArrayList<String>();
        if (isSeriesTitleAvailable() && isSeasonNumAvailable()) {
        	addSeriesTitleElement(strList);
        	addSeasonNumElement(strList);
        	addEpisodeNumElement(strList);
        	addTitleElement(strList);
        }
        else {
        	addTitleElement(strList);
        	addEpisodeNumElement(strList);
        }
        addSubtitleElement(strList);
        return WorkViewUtils.joinWithSpaces(strList);
    }

    /**
     * Mirrors getHeader without its leading element. With series and season it drops the series
     * name. Otherwise it drops the work name, leaving episode text and subtitle, or "" when both
     * are absent.
     */
    public String getSubtitle() {
        List<String> strList = new ArrayList<String>();
        if (isSeriesTitleAvailable() && isSeasonNumAvailable()) {
        	addSeasonNumElement(strList);
        	addEpisodeNumElement(strList);
        	addTitleElement(strList);
        }
        else {
        	addEpisodeNumElement(strList);
        }
        addSubtitleElement(strList);
        return WorkViewUtils.joinWithSpaces(strList);
    }

    /**
     * Entries are appended in display order: paid state and expiry, start time or start/end range,
     * release date with duration, bundle, view, comment and star scores, upload date, uploader,
     * first genre, region, language, then a generic rating. Each entry is added only when its data
     * is present, so the list may be empty.
     */
    public List<WorkRange> getText() {
        List<WorkRange> strList = new ArrayList<WorkRange>();

        if (isPayed()) {
            strList.add(new WorkRange(getString(R.string.state_paid)));
            Date date = mWork.expireDate;
            if (date != null) {
                DateTimeHelper helper = new DateTimeHelper(mContext, mWork.expireDate);
                strList.add(new WorkRange(getFormattedString(R.string.expiration_time, helper.formatWithWeekday(true))));
            }
        }

        // Catch-up content shows only a formatted start time. Every other type, including a null
        // type, gets a WorkRange carrying the raw start and end milliseconds, and only when both
        // are set.
        if (ContentType.CATCHUP_VOD.toString().equals(getContentType())) {
            Date date = mWork.startTime;
            if (date != null) {
                DateTimeHelper helper = new DateTimeHelper(mContext, mWork.startTime);
                strList.add(new WorkRange(getFormattedString(R.string.start_time, helper.formatWithWeekday(true))));
            }
        } else {
            Date startTime = mWork.startTime;
            Date endTime = mWork.endTime;
            if (startTime != null && endTime != null) {
                strList.add(new WorkRange(startTime.getTime(), endTime.getTime()));
            }
        }

        ContentId.fromString(mWork.id);
        // The release date falls back to releaseDate2 as plain text. Any duration is appended in
        // parentheses, e.g. a 3725-second work gives the date followed by " (1:02:05)". With
        // neither date, the duration stands alone.
        Date date = mWork.releaseDate;
        if (date != null) {
            String displayTime = (new DateTimeHelper(mContext, mWork.releaseDate)).formatWithWeekday(true);
            String durationTime = (mWork.duration != null) ? " (" + WorkViewUtils.formatDuration(mWork.duration) + ")" : "";
            strList.add(new WorkRange(displayTime + durationTime ));
        } else if (!TextUtils.isEmpty(mWork.releaseDate2)) {
            String displayTime = mWork.releaseDate2;
            String durationTime = (mWork.duration != null) ? " (" + WorkViewUtils.formatDuration(mWork.duration) + ")" : "";
            strList.add(new WorkRange(displayTime + durationTime));
        } else if (mWork.duration != null) {
            strList.add(new WorkRange(WorkViewUtils.formatDuration(mWork.duration)));
        }

        if(!TextUtils.isEmpty(mWork.bundleName)) {
            String bundle = mWork.bundleName;
            strList.add(new WorkRange(bundle));
        }

        // Called in this order so that view count comes before comment count and star rating.
        addScoreElement(WorkViewUtils.ScoreType.VIEW, strList);
        addScoreElement(WorkViewUtils.ScoreType.COMMENT, strList);
        addScoreElement(WorkViewUtils.ScoreType.STAR_RATING, strList);

        if (mWork.uploadDate != null) {
            String displayTime = "";
            DateTimeHelper helper = new DateTimeHelper(mContext, mWork.uploadDate);
            displayTime += helper.getDisplayText();
            displayTime += " " + helper.formatDate(true);
            strList.add(new WorkRange(getFormattedString(R.string.upload_date, displayTime)));
        }

        if (mWork.detail != null && mWork.detail.uploader != null) {
            strList.add(new WorkRange(getFormattedString(R.string.detail_upload_user, mWork.detail.uploader.characterName)));
        }

        // Only the first genre is shown, and only if it is non-null and has a name.
        if (mWork.genres != null && mWork.genres.size() > 0 && mWork.genres.get(0) != null && !TextUtils.isEmpty((mWork.genres.get(0).name))) {
            strList.add(new WorkRange(mWork.genres.get(0).name));
        }

        if (mWork.detail != null && !TextUtils.isEmpty(mWork.detail.region)) {
            strList.add(new WorkRange(mWork.detail.region));
        }

        if (mWork.detail != null && !TextUtils.isEmpty(mWork.detail.language)) {
            strList.add(new WorkRange(mWork.detail.language));
        }

        // Shows the first score as a rating only when its type is none of view, comment or
        // star-rating. The scores already handled by addScoreElement are therefore not repeated.
        if (mWork.scores != null && mWork.scores.size() > 0 && mWork.scores.get(0) != null && !TextUtils.isEmpty(mWork.scores.get(0).value)
                && !WorkViewUtils.ScoreType.VIEW.toString().equals(mWork.scores.get(0).type)
                && !WorkViewUtils.ScoreType.COMMENT.toString().equals(mWork.scores.get(0).type)
                && !WorkViewUtils.ScoreType.STAR_RATING.toString().equals(mWork.scores.get(0).type)) {
            strList.add(new WorkRange(getFormattedString(R.string.detail_rating, mWork.scores.get(0).value)));
        }

        return strList;
    }

    public String getDurationElement() {
        if (!isDurationAvailable()) {
            return null;
        } else {
            return WorkViewUtils.formatDuration(mWork.duration);
        }
    }

    public String getDescription() {
        if (mWork.detail != null && !TextUtils.isEmpty(mWork.detail.description)) {
            // The detail description wins over the summary, and each newline becomes an HTML line
            // break tag. Null is returned when both are empty.
            return (mWork.detail.description).replaceAll("\n", "<br />");
        }
        else if (!TextUtils.isEmpty(mWork.summary)) {
        	return (mWork.summary).replaceAll("\n", "<br />");
        }
        else {
        	return null;
        }
    }

    public String getCopyright() {
        if (mWork.detail != null) {
            return mWork.detail.getAttribution();
        }
        return null;
    }

    public String getContentType() {
        return mWork.contentType;
    }

    /**
     * Null when there is no detail block; otherwise whatever the detail returns.
     */
    public List<WorkContributor> getContributors() {
        List<WorkContributor> list = null;
        if (mWork.detail != null) {
            list = mWork.detail.getContributors();
        }
        return list;
    }

    /**
     * 有料フラグ.
     *
     * @return True:有料/False:無料
     */
    public boolean isPayed() {
        return mWork.premium;
    }

    /**
     * DistributeratorLogo情報を取得する.
     *
     * @return DistributorLogo情報
     */
    public ImageUrl getPoweredByLogo() {
        // Null unless the detail, its supplier credit and that credit's images all exist. The
        // conversion itself is left to ImageUrl.Converter.
        ImageUrl logo = null;
        if (mWork.detail != null
                && mWork.detail.supplierCredit != null
                && mWork.detail.supplierCredit.images != null) {
            logo = ImageUrl.Converter.from(mWork.detail.supplierCredit.images);
        }
        return logo;
    }

    /**
     * Distributorのテキストを取得する.
     *
     * @return Distributorのテキスト
     */
    public String getPoweredByText() {
        String title = null;
        if (mWork.detail != null
                && mWork.detail.supplierCredit != null) {
            title = mWork.detail.supplierCredit.text;
        }
        return title;
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    public String getFormattedString(int resId, Object... args) {
        return String.format(getString(resId), args);
    }

    /**
     * シリーズタイトルが存在すればリストに追加する.
     *
     * @param strList 付加対象のリスト
     */
    public void addSeriesTitleElement(List<String> strList) {
        if (!isSeriesTitleAvailable()) return;
        strList.add(getSeriesTitleElement());
    }

    /**
     * シーズン番号が存在すればリストに追加する.
     *
     * @param strList 付加対象のリスト
     */
    public void addSeasonNumElement(List<String> strList) {
    	WorkViewUtils.addSeasonNum(mContext, mWork, strList);
    }

    public void addEpisodeNumElement(List<String> strList) {
    	WorkViewUtils.addEpisodeNum(mContext, mWork, strList);
    }

    /**
     * タイトルが存在すればリストに追加する.
     *
     * @param strList 付加対象のリスト
     */
    public void addTitleElement(List<String> strList) {
        if (TextUtils.isEmpty(mWork.name)) return;
        strList.add(getTitleElement());
    }

    public void addSubtitleElement(List<String> strList) {
        if (TextUtils.isEmpty(mWork.subtitle)) return;
        strList.add(mWork.subtitle);
    }

    /**
     * スコア情報が存在すればリストに追加する.
     *
     * @param type 取得するスコア情報のタイプ
     * @param strList 付加対象のリスト
     */
    public void addScoreElement(WorkViewUtils.ScoreType type, List<WorkRange> strList) {
        // Takes the first non-null score whose type string matches, and adds nothing when none
        // does. For view and comment, the text is rebuilt from the work by WorkViewUtils, which
        // applies singular or plural wording. Star rating inserts this score's raw value into the
        // rating resource.
        if (mWork.scores == null) return;

        Score score = null;
        for (Score s : mWork.scores) {
            if (s != null && s.type.equals(type.toString())) {
                score = s;
                break;
            }
        }
        if (score == null) return;

        switch (type) {
        case VIEW:
            String viewText = WorkViewUtils.getViewScoreText(mContext, mWork);
            if (viewText != null) strList.add(new WorkRange(viewText));
            break;

        case STAR_RATING:
            strList.add(new WorkRange(getFormattedString(R.string.detail_rating, score.value)));
            break;

        case COMMENT:
            String commentText = WorkViewUtils.getCommentScoreText(mContext, mWork);
            if (commentText != null) strList.add(new WorkRange(commentText));
            break;
        default:
            break;
        }
    }

    /**
     * シリーズ情報が存在するかを取得する.
     *
     * @return シリーズ情報が存在すればtrue、存在しなければfalse
     */
    public boolean isSeriesTitleAvailable() {
        return (mWork.series != null && !TextUtils.isEmpty(mWork.series.name));
    }

    /**
     * シーズン番号が存在するかを取得する.
     *
     * @return シーズン番号が存在すればtrue、存在しなければfalse
     */
    public boolean isSeasonNumAvailable() {
    	return (mWork.season != null && mWork.season.num != null && !TextUtils.isEmpty(mWork.season.num));
    }

    /**
     * 再生時間情報が存在するかを取得する.
     *
     * @return 再生時間情報が存在すればtrue、存在しなければfalse
     */
    public boolean isDurationAvailable() {
        return mWork.duration != null;
    }

    /**
     * シリーズ情報を取得する.
     *
     * @return シリーズタイトルの文字列
     */
    public String getSeriesTitleElement() {
        // Meaningful only after isSeriesTitleAvailable returns true, since series is dereferenced
        // directly.
        return mWork.series.name;
    }

    /**
     * タイトルを取得する.
     *
     * @return タイトルの文字列
     */
    public String getTitleElement() {
        return mWork.name;
    }
}
