/*
 * Abstract base for one category of content that belongs to a parent Content. getData either
 * downloads fresh items through the subclass's downloadData or reads items already stored by
 * ProcessorDbHelper for this handler, category and provider. The choice comes from a dirty flag,
 * from the age of a last-download timestamp kept in shared preferences under the category id, and,
 * for EPG-related categories, from the parent's channel listing check. After each getData the
 * dirty flag is cleared, and a missing list is reported as an error.
 */
package com.draratro.sel.espresso.io.contentFactory;

import android.content.Context;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.dux.TopPicksEpgUtils;
import com.draratro.tvsideview.common.csx.quiver.UFError;

import java.util.List;

public abstract class SubContent {
    
    private static final String TAG = "SubContent";
    
    private static final boolean ENABLE_CONTENT_DIRTY_PREFERENCE = false;    
    /**
     * A refresh is due once the last download is older than 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    private static final long DEFAULT_CONTENT_VALIDITY_PERIOD_MSECS = 6 * 60 * 60 * 1000;  // 6 hours.

    /**
     * Set through setResult; getData copies it into every holder it returns.
     */
    protected UFError mResult = UFError.SUCCESS;

    /**
     * Set by notifyDataSetChanged and cleared by onRefreshComplete; while set, isRefreshNeeded
     * returns true whatever the data's age.
     */
    protected Boolean dirty = false;
    
    private final Content mParent;
    
    /**
     * The handler id and country code are always read from this parent.
     */
    public SubContent(Content parent){
    	mParent = parent;
    }
    public final String getContentHandlerId(){
    	return mParent.getContentHandlerId();
    }
    public final String getCountryCode(){
    	return mParent.getCountryCode();
    }
  
    abstract public String getCategoryId();
    abstract public FeatureConfiguration.Service.Provider getFeatureConfigID();
    
    abstract public List<Processor.tempTrendsItem> downloadData(Context context, int contentrating, int recommendationAffinityRating);
    
    abstract public boolean isEpgRelated();
    
    public void onPublishTrendsTableFinished(Context context) {
    }
    
    /**
     * A null list paired with a SUCCESS result is reported as GENERAL_ERROR. An error already set
     * through setResult is passed on unchanged.
     */
    public TopPicksEpgUtils.ResultHolder getData(Context context, int contentrating, int recommendationAffinityRating) {

    	TopPicksEpgUtils.ResultHolder holder = new TopPicksEpgUtils.ResultHolder();
        
        if (isRefreshNeeded(context)) {
        	getCategoryId();

        	holder.resultData = downloadData(context, contentrating, recommendationAffinityRating);
            // The timestamp is written after every download, even one that returned null, so the
            // next request within the validity window reads from the database.
            setLastDownloadedTime(System.currentTimeMillis());
            
        } else {
            // Return the existing data.
            holder.resultData = ProcessorDbHelper.getInstance().getTempTrendsCategoryItems(getContentHandlerId(), getCategoryId(), getFeatureConfigID());
            if (holder.resultData != null) {
                 holder.resultData.size();
                getCategoryId();
            } else {
            	getCategoryId();
            }
            
        }

        holder.result = mResult;
        if (holder.resultData == null && holder.result == UFError.SUCCESS) {
            holder.result = UFError.GENERAL_ERROR;
        }
        // Runs on both branches, so a dirty category is marked clean whether it was downloaded or
        // read from the database.
        onRefreshComplete();
        return holder;
    }
    
    /**
     * Used by the caller to find out when the data for this stream was last refreshed.
     * @return The timestamp in milliseconds.
     */
    public long getLastDownloadedTime() {
        // The key is the category id plus "_last_downloaded". If nothing is stored, 0 is returned,
        // so the current time minus 0 exceeds the window and the first request always downloads.
        return AppConfig.sSharedPreferences.getLong(getCategoryId() + "_last_downloaded", 0);
    }
    
    public void setResult(UFError result) {
        mResult = result;
    }

    /**
     * Marks the data as dirty so that the next request refreshes it.
     */
    public void notifyDataSetChanged() {
        // The validity hook fires only on the change from clean to dirty; repeated calls while
        // already dirty do nothing.
        if (!dirty) {
            dirty = true;
            updateContentDataValidity(false);
        }
     
    }
    
    public boolean isContentDataOld(Context context) {
        // Example: a download 7 hours ago gives 25,200,000 ms, which is more than 21,600,000, so
        // the data is old; 5 hours gives 18,000,000, so it is not.
        return System.currentTimeMillis() - getLastDownloadedTime() > DEFAULT_CONTENT_VALIDITY_PERIOD_MSECS;
    }
    
    public boolean isRefreshNeeded(Context context) {
        
        // For EPG-related categories, a changed channel listing on the parent marks this data
        // dirty before the checks below.
        if (isEpgRelated()) {
            
        	boolean channelsChanged = mParent.hasChannelListingChanged(false);
            if (channelsChanged) {
                notifyDataSetChanged();
            }
        }
        
        // The dirty flag is checked before age, so a dirty category refreshes even if it was
        // downloaded moments ago.
        if (dirty) {
            getCategoryId();
            return true;
        } else {
            if ((isContentDataOld(context))) {
                getCategoryId();
                return true;
            } else {
                getCategoryId();
                return false;
            }
        }
    }
    
    public void onRefreshComplete() {
        
        // The validity hook fires with true only when the category goes from dirty to clean.
        if (dirty) {
            dirty = false;
            updateContentDataValidity(true);
        }
    }
    
    public void setLastDownloadedTime(long time) {
        // commit writes the preference synchronously before returning.
        AppConfig.sSharedPreferences.edit().putLong(getCategoryId() + "_last_downloaded", time).commit();
    }
    
    /**
     * Empty hook that receives the new validity state from notifyDataSetChanged and
     * onRefreshComplete.
     */
    public void updateContentDataValidity(boolean valid) {
    }
}
