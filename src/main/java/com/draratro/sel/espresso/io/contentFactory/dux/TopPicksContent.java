/*
 * Singleton content handler that downloads "top picks" items for the configured services in
 * parallel, stores them in a trends table and publishes them. createContent builds one SubContent
 * category per service. getData reloads the user's channel selection and runs one task per service
 * on a pool; when needed it also runs three configuration tasks, and if one reports a change it
 * rebuilds the categories and downloads again. Tasks reach this object through the package-visible
 * flags and getCategory. Downloaded items wait in mTopPicksContent until publishTrendsTable saves
 * and publishes them, then drops them.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.draratro.sel.espresso.common.FeatureConfiguration.Service;
import com.draratro.sel.espresso.common.FeatureConfiguration.Service.Provider;
import com.draratro.sel.espresso.common.FeatureConfiguration.TopPicksConfig;
import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.Content.DetailedStatus;
import com.draratro.sel.espresso.io.contentFactory.Content.DownloadObserver;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.tvsprovider.EspressoDBMemoryCache;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.TvChannels;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.common.config.VodViewTypeConfig;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class TopPicksContent extends Content {

    static final String TAG = TopPicksContent.class.getSimpleName();
    /**
     * Size of the pool that each getTopPicksContent call creates and shuts down again.
     */
    private  static final int MAX_COMPLETION_SERVICE_EXECUTOR_THREADS_CNT = 15;
    /**
     * Initialised before the static block below runs, so the factory registers the same instance
     * that getInstance returns.
     */
    private static TopPicksContent sINSTANCE = new TopPicksContent();
    Content.DetailedStatus mDetailedStatus;
    /**
     * Items from the last getData, kept until publishTrendsTable writes them; null when nothing
     * was downloaded, and after publishing.
     */
    private List<Processor.tempTrendsItem> mTopPicksContent = null;
    private ContentResolver mResolver;
    static {
        // Register itself.
        ContentFactory.getInstance().registerContent(sINSTANCE.getContentHandlerId(), sINSTANCE);
    }
    /**
     * Set by the configuration tasks on worker threads and reset at the start of getData. While
     * either flag is true, getTopPicksContent submits no configuration tasks, so the second
     * download in getData does not fetch the configuration again.
     */
    boolean mTopPicksConfUpdated = false;
    boolean mTopPicksVodServiceListConfUpdated = false;
    /**
     * Rebuilt by initCategories; getCategory, getSubContent, isContentDataOld and
     * getContentDataOld all search this list.
     */
    private final List<SubContent> mCategories = new ArrayList<SubContent>();
    TopPicksContent() {
    }
    public static TopPicksContent getInstance(){
        return sINSTANCE;
    }

    @Override
    public Content createContent() {
        DevLog.d(TAG,"createContent");
        loadContentDataValidity();
        // Passing true uses only the startup selection, so any "providers" extra is ignored until
        // getData.
        initCategories(getSearchProviders(true));
        return sINSTANCE;
    }

    @Override
    public String getContentHandlerId() {
        return "dux.TopPicksContent";
    }
    @Override
    public void setContentResolver(ContentResolver aResolver){
            mResolver = aResolver;
    }

    @Override
    public void notifyDataSetChanged() {
        DevLog.d(TAG, getContentHandlerId() + " - notifyDataSetChanged(true)");
        super.notifyDataSetChanged();
        // Clear the current lists.
        for (SubContent content : mCategories) {
            content.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isContentDataOld(Context context) {
        for(SubContent content : mCategories){
            if(content.isRefreshNeeded(context)){
                return true;
            }
        }
        return isConfigExpired(context);
    }
    private boolean isConfigExpired(Context context)
    {
        return VodViewTypeConfig.isExpired(context);

    }


    @Override
    public synchronized int getData(Context context, Content.DownloadObserver observer, boolean forceRefresh ) {
        DevLog.d(TAG, "getData()");
        // Cleared first, so getDetailedStatus returns null while a download is in progress.
        mDetailedStatus = null;
        mTopPicksConfUpdated = false;
        mTopPicksVodServiceListConfUpdated = false;

        // Reload user selected channels.
        TopPicksEpgUtils.instance().getUserSelectedChannelsFromDB(mResolver);
        Pair userSelectedChannels = TopPicksEpgUtils.instance().getUserSelectedChannels();

        // If no user selected channels are available, populate the DB with the latest channels.
        if ((userSelectedChannels == null) ||(userSelectedChannels.first == null) || (userSelectedChannels.second == null) ) {
            updateWNChannelList(context);
            TopPicksEpgUtils.instance().getUserSelectedChannelsFromDB(mResolver);
        }


        List<TopPicksEpgUtils.ResultHolder> results = getTopPicksContent(context, getSearchProviders(false), observer, forceRefresh);

        // The content tasks of the first pass ran against the old configuration. When a
        // configuration task flagged a change, categories are rebuilt from the new configuration
        // and everything is fetched again.
        if (hasTopPicksConfigurationChanged(context)) {
            DevLog.w(TAG, "topPicks configuration has changed. redownloads");
            // Notify the observer.
            notifyDataSetChanged();

            // Regenerate the categories.
            ArrayList<FeatureConfiguration.Service> services = getSearchProviders(false);
            initCategories( services );

            // Redownload everything again
            results = getTopPicksContent(context, services, observer, forceRefresh);

        }

        MiscUtils.checkStopWatch("saveTempTrendsItems");

        // Merges every holder's items into one list; holders with null data add nothing.
        List<Processor.tempTrendsItem> tempTrendsItems = new ArrayList<Processor.tempTrendsItem>();
        for (TopPicksEpgUtils.ResultHolder holder : results)
        {
            if (holder.resultData != null) {
                tempTrendsItems.addAll(holder.resultData);
            }
        }

        // Save the results locally and generate detailed status.
        int status = 0;
        if (tempTrendsItems.size() > 0) {
            mTopPicksContent = tempTrendsItems;
            status = EspressoDBMemoryCache.getInstance().saveToTrendsTable(tempTrendsItems, getContentHandlerId(), context);
        } else {
            mTopPicksContent = null;

            DevLog.w(TAG, "getData() - No results to save for specified content.");
        }
        MiscUtils.checkStopWatch("getData() done");
        // Built even when nothing was saved, so getDetailedStatus returns a status object after
        // every completed getData.
        TopPicksContent$TopPicsDetailedStatus detailed = new TopPicksContent$TopPicsDetailedStatus(status);
        for (TopPicksEpgUtils.ResultHolder holder : results) {
            detailed.setDetailedStatus(holder.provider, holder.result);
        }
        mDetailedStatus = detailed;
        onRefreshComplete(context);
        return status;
    }

    @Override
    public Content.DetailedStatus getDetailedStatus(){
        return mDetailedStatus;
    }

    @Override
    public int   publishTrendsTable(Context context) {
        DevLog.d(TAG, "publishTrendsTable");
        // Points the helper at this object's resolver, which must already have been set through
        // setContentResolver.
        ProcessorDbHelper.getInstance().setContentResolver(mResolver);
        // The save is skipped when getData found nothing, but publishTrendsTable is still called
        // below.
        if (mTopPicksContent != null && mTopPicksContent.size() > 0) {
            int status = ProcessorDbHelper.getInstance().saveTempTrendsItems(mTopPicksContent, getContentHandlerId(), context);

            // The download time is recorded only when the save returns 0.
            if (status == 0) {
                setLastDownloadedTime(System.currentTimeMillis());
            }
        }

        int publishStatus = ProcessorDbHelper.getInstance().publishTrendsTable(getContentHandlerId(), context);
        // Validity is updated only on status 0; the held items are dropped afterwards whatever the
        // outcome.
        if (publishStatus == 0) {

            // Remember when the content data has been successfully downloaded.
            updateContentDataValidity(true);
        }
        mTopPicksContent = null;
        return publishStatus;
    }

    @Override
    public int startTrendingAnalysis(Context context) {
        // Starting the analysis here amounts to publishing the items that getData held.
        int status = publishTrendsTable(context);
        return status;
    }

    @Override
    public boolean isEpgRelated() {
        return false;
    }

    /**
     * Picks one random prime-time program, or returns null when none remain. It loads the channel
     * selection first if none is held, then asks a new PrimeTimeCategory for up to 50 items. The
     * current time goes in as finishTime, and the same time drives both filters.
     */
    public Processor.tempTrendsItem getPrimeTimeRandomProgram(Context applicationContext) {

        if (null == TopPicksEpgUtils.instance().getUserSelectedChannels()) {
            setContentResolver(applicationContext.getApplicationContext().getContentResolver());
            updateWNChannelList(applicationContext);
            TopPicksEpgUtils.instance().getUserSelectedChannelsFromDB(mResolver);
        }

        Processor.tempTrendsItem primeTimeProgram = null;
        Calendar finishTime = Calendar.getInstance();
        List<Processor.tempTrendsItem> results = null;

        PrimeTimeCategory category = new PrimeTimeCategory(this);
        results =    category.getPrimeTimeContent(applicationContext, 0, 50, finishTime);

        if (null != results && results.size() != 0) {
            // The two filters run one after the other on the same list, each built from the same
            // time; the random pick below comes from whatever they leave.
            TopPicksContentFilter filter = new TopPicksContentFilter(finishTime);
            filter.removeEndedContent(results);
            filter = new TopPicksContentFilter(finishTime);
            filter.removeChannelDuplicates(results);

            if (0 != results.size()) {
                // The random index lies in [0, size); with 3 items left it is 0, 1 or 2.
                primeTimeProgram = results.get(new Random().nextInt(results.size()));
            }

        }
        return primeTimeProgram;
    }

    /**
     * Submits tasks to a completion service and collects them in the order they finish, so
     * numTasks must count exactly the accepted submissions. Configuration tasks are added only
     * when no change has been flagged in this getData run, and only if the config has expired, a
     * refresh is forced or a full refresh is requested.
     */
    private List<TopPicksEpgUtils.ResultHolder> getTopPicksContent(Context context, ArrayList<FeatureConfiguration.Service> services, Content.DownloadObserver observer, boolean forceRefresh) {
        DevLog.d(TAG, "getTopPicksContent()");
        MiscUtils.checkStopWatch("getTopPicksContent");
        long startTime = System.currentTimeMillis();
        int numTasks = 0;

        List<TopPicksEpgUtils.ResultHolder> initialResults = Collections.synchronizedList(new ArrayList<TopPicksEpgUtils.ResultHolder>());
        ExecutorService executor = Executors.newFixedThreadPool(MAX_COMPLETION_SERVICE_EXECUTOR_THREADS_CNT);
        CompletionService<TopPicksEpgUtils.ResultHolder> completionService = new ExecutorCompletionService<TopPicksEpgUtils.ResultHolder>(executor);

        {
            if ((!mTopPicksConfUpdated) && (!mTopPicksVodServiceListConfUpdated)) {
                try {
                    if (isConfigExpired(context) || forceRefresh == true || isFullRefreshRequested() == true) {
                        completionService.submit(new TopPicksContent$TopPicksConfigTask(this, context)); numTasks++;
                        completionService.submit(new TopPicksContent$TopPicksVodServiceConfigTask(this, context)); numTasks++;
                        completionService.submit(new TopPicksContent$TopPicksVodViewTypeConfigTask(this, context)); numTasks++;
                    }
                } catch(RejectedExecutionException e) {
                    DevLog.stackTrace(e);
                }
            }

        }
        // MYLIBRARY services are skipped. A rejected submission stops the loop, so numTasks still
        // equals the accepted count and the take loop below cannot wait for a task that was never
        // queued.
        for (FeatureConfiguration.Service svcProvider : services) {
            if(svcProvider.provider() == FeatureConfiguration.Service.Provider.MYLIBRARY)
            {
                continue;
            }
            DevLog.i(TAG, "getTopPicksContent() - Get content from " + svcProvider.toString());
            try {
                completionService.submit(new TopPicksContent$TopPicksContentTask(this, context, svcProvider)); numTasks++;
            } catch (RejectedExecutionException e) {
                break;
            }
        }

        DevLog.i(TAG, "numTasks Running : " +numTasks);
        // take() blocks until the next task finishes, so this loop waits for all numTasks tasks;
        // three configuration tasks plus four services means seven takes.
        for (int i = 0; i < numTasks; i++) {
            try {
                Future<TopPicksEpgUtils.ResultHolder> taskFuture = completionService.take();
                TopPicksEpgUtils.ResultHolder result = taskFuture.get();  // taskFuture.get()... blocks/waits till task finishes...
                // Holders with null data, and tasks that threw, add nothing here, so their
                // providers also get no entry in the detailed status.
                if (result!=null && result.resultData != null) {
                    initialResults.add(result);
                }

                // If force refresh requested, then refresh the first task result immediately.
                if (observer != null && i == 0) {
                    if (forceRefresh == true) {
                        observer.contentDownloaded();
                    }
                }
            } catch (InterruptedException e) {
                DevLog.stacktrace(TAG, e);
            } catch (ExecutionException e) {
                DevLog.stacktrace(TAG, e);
            }
        }
        // Every future has already been taken, so the wait below usually returns at once; the
        // 10-second limit only caps it.
        executor.shutdown();
        try {
            if (executor.awaitTermination(10, TimeUnit.SECONDS)) {
                DevLog.i(TAG, "getTopPicksContent() - All tasks completed.");
            } else {
                DevLog.w(TAG, "getTopPicksContent() - Timed out before all tasks were completed.");
            }
        } catch (InterruptedException e) {
            DevLog.stacktrace(TAG, e);
        }

        long endTime = System.currentTimeMillis();
        DevLog.d(TAG, "getTopPicksContent() - Elapsed time: " + (endTime - startTime) + " msecs.");
        return  initialResults;
    }

    /**
     * When startUpSelectionsOnly is false, a "providers" string array in the extras chooses the
     * services. If that array is absent, or matches no configured service, all services configured
     * for the country are used. When it is true, the extras are never read.
     */
    private ArrayList<FeatureConfiguration.Service> getSearchProviders(boolean startUpSelectionsOnly) {

        DevLog.d(TAG, "getSearchProviders() - country code : " + getCountryCode());
        Bundle extras = getExtras();
        ArrayList<FeatureConfiguration.Service> requestedSvcProviders = new ArrayList<FeatureConfiguration.Service>();
        if (!startUpSelectionsOnly) {
            if (extras != null) {
                String[] svcProviders = extras.getStringArray("providers");
                if (svcProviders != null) {
                    DevLog.i(TAG, "extras.getStringArray(\"providers\" is not null : " + Arrays.toString(svcProviders));
                    requestedSvcProviders = getSupportedServices(svcProviders);
                }
            }
        }
        if (requestedSvcProviders.isEmpty()) {
            requestedSvcProviders = FeatureConfiguration.TopPicksConfig.getConfiguredServices(getCountryCode());
        }
        return requestedSvcProviders;
    }

    /**
     * Keeps the country's configured services whose provider matches a name in the array, in the
     * order of the names. Unknown names are ignored, and a name given twice adds its services
     * twice. One name can match several configured services.
     */
    private ArrayList<FeatureConfiguration.Service> getSupportedServices(String[] svcProviders) {
        ArrayList<FeatureConfiguration.Service> allSvcProviders = new ArrayList<FeatureConfiguration.Service>();
        ArrayList<FeatureConfiguration.Service> allCSXSvcProviders = FeatureConfiguration.TopPicksConfig.getConfiguredServices(getCountryCode());
        for (String svcProvider : svcProviders) {
            DevLog.d(TAG, "svcProviders size" + svcProviders.length);
            DevLog.d(TAG, "ProvName is" + svcProvider);
            FeatureConfiguration.Service.Provider prov = FeatureConfiguration.Service.Provider.fromString(svcProvider);
            if (FeatureConfiguration.Service.Provider.UNKNOWN != prov) {
                for (FeatureConfiguration.Service svc : allCSXSvcProviders) {
                    if (svc.provider() == prov) {
                        allSvcProviders.add(svc);
                    }
                }
            }
        }
        return allSvcProviders;
    }

    private boolean hasTopPicksConfigurationChanged(final Context context)
    {
        boolean changed = mTopPicksConfUpdated || mTopPicksVodServiceListConfUpdated;
        return changed;
    }
    /**
     * Replaces the whole channel table with the channels from the EPG cache, skipping channels
     * without an id and storing "1" as selected for favourites. When no usable channel is found
     * nothing is deleted, so the old rows stay.
     */
    public static void updateWNChannelList(Context context) {
        if (null != context) {
            EpgChannelCache epgChannelCache = new EpgChannelCache(context);
            List<EpgChannel> epgChannelList = epgChannelCache.getEpgChannelList();

            List<ContentValues> valueList = new ArrayList<ContentValues>();
            for (EpgChannel channel : epgChannelList) {
                if(null == channel.getChannelId()){
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put("tvchannel_id", channel.getChannelId());
                values.put("tvchannel_name", channel.getName());
                values.put("tvchannel_number", channel.getChannelNum());
                values.put("tvchannel_shortname", channel.getDisplayName());
                if (channel.getFavorite())
                    values.put("tvchannel_selected", "1");
                else
                    values.put("tvchannel_selected", "0");
                // Only the first image URL is stored.
                if (channel.getImageUrls() != null && channel.getImageUrls().size() > 0) {
                    values.put("tvchannel_imageurl", (String) channel.getImageUrls().get(0));
                }
                values.put("tvchannel_signal", channel.getSignal());
                values.put("tvchannel_broadcast_type", channel.getBroadcastingType());
                valueList.add(values);
            }

            ContentResolver myResolver = context.getContentResolver();
            if (valueList.size() > 0) {
                if (null != myResolver) {
                    myResolver.delete(EspressoProviderContract.TvChannels.CONTENT_URI, null, null);
                    myResolver.bulkInsert(EspressoProviderContract.TvChannels.CONTENT_URI,
                            valueList.toArray(new ContentValues[0]));
                }
            }
        }
    }
    /**
     * Maps each service to one SubContent category. When a full refresh is requested, each new
     * category's data is also cleared. Unmatched providers are logged and skipped.
     */
    public void initCategories(List<FeatureConfiguration.Service> providers) {

        mCategories.clear();

        if ( providers != null ) {
            for (FeatureConfiguration.Service provider : providers)
            {
                SubContent category = null;
                switch (provider.provider()) {
                    case PRIME_TIME:
                        category = new PrimeTimeCategory(this);
                        break;

                    case MOST_VIEWED:
                        category = new OnAirCategory(this);
                        break;

                    case MOST_POPULAR:
                        category = new PopularCategory(this);
                        break;

                    case YOU_MIGHT_LIKE:
                        category = new RecommendedCategory(this);
                        break;

                    case SPECIAL:
                        category = new SpecialCategory(this);
                        break;

                    case DYNAMIC_VOD:
                        category = new DynamicVodCategory(this, provider.getCsxVodService());
                        break;

                    // MYLIBRARY builds a category and also logs the unsupported-provider message;
                    // its category is still added below.
                    case MYLIBRARY:
                        category = new MyLibraryCategory(this);
                        // falls through

                    default:
                        DevLog.e(TAG, getContentHandlerId() + "Unsupported provider - " + provider);
                }

                if (category != null) {
                    if(isFullRefreshRequested())
                    {
                        category.notifyDataSetChanged();
                    }
                    mCategories.add(category);
                }
            }
        }
    }

    /**
     * Dynamic VOD services match a category whose id equals the VOD service id; all other services
     * match on provider. Returns the first match, or null when the service has no category.
     */
    final SubContent getCategory(FeatureConfiguration.Service service) {
        for (SubContent category : mCategories) {
            if (service.provider().isDynamicVod()) {
                if (category.getCategoryId().equals(service.getCsxVodService().id)) {
                    return category;
                }
            } else {
                if (category.getFeatureConfigID() == service.provider()) {
                    return category;
                }
            }
        }
        DevLog.e(TAG, "service can't be found!!! : " + service.name());
        return null;
    }

    @Override
    public void clearDBMemoryCache() {

    	EspressoDBMemoryCache.getInstance().clearTrendsTable();
    }

    @Override
    public boolean hasRegionChanged() {
        // When the region has changed, categories are rebuilt from the current provider selection,
        // so later downloads use the new region's services.
        boolean retVal = super.hasRegionChanged();
        if (retVal==true)
        {
            initCategories(getSearchProviders(false));
        }
        return retVal;
    }

    @Override
    public ArrayList<SubContent> getContentDataOld(Context context) {
        ArrayList<SubContent> ret = new ArrayList<SubContent>();
        for (SubContent content : mCategories) {
            if (content.isRefreshNeeded(context)) {
                ret.add(content);
            }
        }
        return ret;
    }

    @Override
    public SubContent getSubContent(String aCategoryId) {

        for (SubContent subContent : mCategories) {
            if (subContent.getCategoryId().equalsIgnoreCase(aCategoryId))
                return subContent;
        }
        return null;
    }
}
