package com.draratro.sel.espresso.io.contentFactory;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.service.QueueHandler;
import com.draratro.sel.espresso.util.MiscUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One source of the watch-now feed (a content handler, e.g. "dux.TopPicksContent"). ContentFactory
 * registers each one by handler ID; TVSEspressoService refreshes it through ContentTask: getData
 * downloads, startTrendingAnalysis and publishTrendsTable move the result into the trends table.
 * The download and publish times and the validity flag are kept in shared preferences under the
 * handler ID.
 */
public abstract class Content {

    /** 6 hours. */
    private static final long DEFAULT_CONTENT_VALIDITY_PERIOD_MSECS = 6 * 60 * 60 * 1000;

    /** Told each time a piece of content has been downloaded, before the whole download ends. */
    public interface DownloadObserver {
        void contentDownloaded();
    }

    /** The outcome of the last download. */
    public static class DetailedStatus implements Serializable {

        private static final long serialVersionUID = 1L;

        private final int mStatus;

        public DetailedStatus(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }
    }

    private ContentResolver mContentResolver;
    private String mCountryCode;
    private boolean mRegionChanged;
    private boolean mDirty;
    private String[] mSelections;
    private String mSortOption;
    private Bundle mExtras;

    abstract public String getContentHandlerId();

    abstract public Content createContent();

    public boolean isEpgRelated() {
        return false;
    }

    /** Downloads the content; 0 on success. */
    public int getData(Context context) throws IOException {
        return 0;
    }

    /** Downloads the content, telling the observer (which may be null) of each piece. */
    public int getData(Context context, DownloadObserver observer, boolean forceRefresh) throws IOException {
        return getData(context);
    }

    public int publishTrendsTable(Context context) {
        return 0;
    }

    public int startTrendingAnalysis(Context context) {
        return 0;
    }

    public int refreshTrendsTable() {
        return 0;
    }

    public DetailedStatus getDetailedStatus() {
        return null;
    }

    public void setContentResolver(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    public int tune(Context context, Program program) {
        return 0;
    }

    public boolean supportQueue(Program program) {
        return false;
    }

    public QueueHandler getQueueDelegate(Program program) {
        return null;
    }

    public SubContent getSubContent(String categoryId) {
        return null;
    }

    /** The categories of this content whose data needs a refresh. */
    public ArrayList<SubContent> getContentDataOld(Context context) {
        return new ArrayList<SubContent>();
    }

    public boolean hasChannelListingChanged(boolean fromCache) {
        return false;
    }

    // ---- country

    public String getCountryCode() {
        if (mCountryCode == null) {
            mCountryCode = MiscUtils.getSavedCountryCode();
        }
        return mCountryCode;
    }

    /** Takes the country that the EPG settings hold now; a change is reported by hasRegionChanged. */
    public void refreshCountryCode() {
        String countryCode = MiscUtils.getSavedCountryCode();
        if (mCountryCode != null && !mCountryCode.equals(countryCode)) {
            mRegionChanged = true;
        }
        mCountryCode = countryCode;
    }

    /** True once after refreshCountryCode found another country. */
    public boolean hasRegionChanged() {
        boolean changed = mRegionChanged;
        mRegionChanged = false;
        return changed;
    }

    // ---- filters

    public void setFilters(String[] selections, String sortOption, Bundle extras) {
        mSelections = selections;
        mSortOption = sortOption;
        mExtras = extras;
    }

    public String[] getSelections() {
        return mSelections;
    }

    public String getSortOption() {
        return mSortOption;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    // ---- validity

    public long getLastDownloadedTime() {
        return AppConfig.sSharedPreferences.getLong(getContentHandlerId() + "_last_downloaded", 0);
    }

    public void setLastDownloadedTime(long time) {
        AppConfig.sSharedPreferences.edit().putLong(getContentHandlerId() + "_last_downloaded", time).commit();
    }

    public long getLastPublishedTime() {
        return AppConfig.sSharedPreferences.getLong(getContentHandlerId() + "_last_published", 0);
    }

    public void setLastPublishedTime(long time) {
        AppConfig.sSharedPreferences.edit().putLong(getContentHandlerId() + "_last_published", time).commit();
    }

    public boolean isContentDataOld(Context context) {
        return System.currentTimeMillis() - getLastDownloadedTime() > DEFAULT_CONTENT_VALIDITY_PERIOD_MSECS;
    }

    /** Stores whether the downloaded data is still valid, so that a restart keeps a pending refresh. */
    public void updateContentDataValidity(boolean valid) {
        AppConfig.sSharedPreferences.edit().putBoolean(getContentHandlerId() + "_valid", valid).commit();
    }

    /** Reads the stored validity: data left invalid asks for a full refresh. */
    public void loadContentDataValidity() {
        mDirty = !AppConfig.sSharedPreferences.getBoolean(getContentHandlerId() + "_valid", true);
    }

    public boolean isFullRefreshRequested() {
        return mDirty;
    }

    /** Marks the data as dirty so that the next request refreshes it. */
    public void notifyDataSetChanged() {
        if (!mDirty) {
            mDirty = true;
            updateContentDataValidity(false);
        }
    }

    public boolean isRefreshNeeded(Context context) {
        return mDirty || isContentDataOld(context);
    }

    public void onRefreshComplete(Context context) {
        if (mDirty) {
            mDirty = false;
            updateContentDataValidity(true);
        }
    }
}
