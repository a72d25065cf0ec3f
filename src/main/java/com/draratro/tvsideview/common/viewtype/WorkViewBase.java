/*
 * Wraps one Work and a Context and builds the display strings a work view needs. Subclasses supply
 * the title, subtitle and WorkRange text element. The shared methods here assemble a header line,
 * pick a work image and a logo image URL, and format the duration. getHeader collects pieces
 * through the add*Element methods into a list and joins them with single spaces through
 * WorkViewUtils, whose season and episode helpers read the same mWork and mContext. Both fields
 * are public and are read on every call, so reassigning them changes what later calls return.
 */
package com.draratro.tvsideview.common.viewtype;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.csx.meta.entity.video.WorkImage;

import java.util.ArrayList;
import java.util.List;

import view.work.WorkRange;

public abstract class WorkViewBase {

    /**
     * Used for resource lookups. The WorkViewUtils season and episode helpers add nothing when it
     * is null.
     */
    public Context mContext;

    public Work mWork;

    public WorkViewBase(Context context, Work work) {
        mContext = context;
        mWork = work;
    }

    public abstract String getSubtitle();

    public abstract WorkRange getTextElement();

    public abstract String getTitle();


    /**
     * The order depends on whether both a series name and a season number exist. With both, the
     * pieces are series name, season text, episode text, work name, then subtitle. Otherwise the
     * series and season are left out, giving work name, episode text, subtitle. Absent pieces are
     * skipped, so there are no doubled spaces, and an all-empty work gives "".
     */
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
     * For each size, the URL of the last image of that size is kept. Entries with no size or an
     * empty URL are ignored. The preference is small, then medium, then thumbnail, then large, so
     * a work with only large and thumbnail images yields the thumbnail URL.
     */
    public String getImageUrl() {
        if (mWork.images == null) {
            return null;
        }

        String mediumUrl = null,
               smallUrl = null,
               largeUrl = null,
               thumbnailUrl = null;

        for (WorkImage image : mWork.images) {
            if (image.size == null || TextUtils.isEmpty(image.url)) {
                continue;
            }
            switch (image.size) {
            case LARGE:
                largeUrl = image.url;
                break;
            case MEDIUM:
                mediumUrl = image.url;
                break;
            case SMALL:
                smallUrl = image.url;
                break;
            case THUMBNAIL:
                thumbnailUrl = image.url;
                break;
            }
        }
        if (smallUrl != null) {
            return smallUrl;
        } else if (mediumUrl != null) {
            return mediumUrl;
        } else if (thumbnailUrl != null) {
            return thumbnailUrl;
        } else if (largeUrl != null) {
            return largeUrl;
        } else {
            return null;
        }
    }

    /**
     * Only SMALL and THUMBNAIL logo images count, and here thumbnail is preferred over small. A
     * list holding only other sizes gives null.
     */
    public String getLogoImageUrl() {
        if (mWork.logoImages == null) {
            return null;
        }

        String thumbnailUrl = null,
               smallUrl = null;

        for (Image image : mWork.logoImages) {
            if (image.size == null || TextUtils.isEmpty(image.url)) {
                continue;
            }
            switch (image.size) {
            case SMALL:
                smallUrl = image.url;
                break;
            case THUMBNAIL:
                thumbnailUrl = image.url;
                break;
            }
        }
        if (thumbnailUrl != null) {
            return thumbnailUrl;
        } else if (smallUrl != null) {
            return smallUrl;
        } else {
            return null;
        }
    }

    public WorkViewUtils.DefaultThumbnailType getDefaultThumbnailType() {
        return WorkViewUtils.getDefaultThumbnailType(mWork);
    }

    public String getThumbnailImageUrl() {
        return WorkViewUtils.getThumbnailImageUrl(mWork);
    }

    /**
     * Returns null when the duration is absent. formatDuration turns zero into an empty string, so
     * callers can see either.
     */
    public String getDurationElement() {
        if (!isDurationAvailable()) {
            return null;
        }
        else {
        	return WorkViewUtils.formatDuration(mWork.duration);
        }
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Formats with the default locale. resId must name a format string whose placeholders match
     * args.
     */
    public String getFormattedString(int resId, Object... args) {
        return String.format(getString(resId), args);
    }

    /**
     * シリーズタイトルが存在すればリストに追加する.
     *
     * @param strList 付加対象のリスト
     */
    public final void addSeriesTitleElement(List<String> strList) {
        if (!isSeriesTitleAvailable()) return;
        strList.add(getSeriesTitle());
    }

    /**
     * シーズン番号が存在すればリストに追加する.
     *
     * @param strList 付加対象のリスト
     */
    public final void addSeasonNumElement(List<String> strList) {
    	WorkViewUtils.addSeasonNum(mContext, mWork, strList);
    }

    public final void addEpisodeNumElement(List<String> strList) {
    	WorkViewUtils.addEpisodeNum(mContext, mWork, strList);
    }

    /**
     * タイトルが存在すればリストに追加する.
     *
     * @param strList 付加対象のリスト
     */
    public final void addTitleElement(List<String> strList) {
        // The check is on mWork.name, not on what getTitleElement returns, so an override is
        // consulted only when the raw name is non-empty.
        if (TextUtils.isEmpty(mWork.name)) return;
        strList.add(getTitleElement());
    }

    public final void addSubtitleElement(List<String> strList) {
        if (TextUtils.isEmpty(mWork.subtitle)) return;
        strList.add(mWork.subtitle);
    }

    /**
     * シリーズ情報が存在するかを取得する.
     *
     * @return シリーズ情報が存在すればtrue、存在しなければfalse
     */
    public final boolean isSeriesTitleAvailable() {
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
    public final String getSeriesTitle() {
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
