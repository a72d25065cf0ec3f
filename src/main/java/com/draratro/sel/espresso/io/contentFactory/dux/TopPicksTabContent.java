/*
 * Loads Top Picks content for one tab index and publishes it, with one handler per index created
 * and registered with ContentFactory when the class loads. createContent builds the category list
 * (mCategories) from the tab's service list. getData runs every category fetch, plus a check of
 * the tab's service list when asked, as concurrent RxJava tasks. It blocks until they finish and
 * repeats the run on a freshly fetched list if that check finds a change. Gathered items are saved
 * as temporary trends items, and publishTrendsTable later publishes them. mCategories is guarded
 * by its own monitor, and getData is synchronized on the handler.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import promotion.banner.PromotionBannerSelector;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.metafrontclient.util.JSON;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.txp.csx.dradatec.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopPicksTabContent extends Content {
    public static final int MAX_NUM_INSTANCES = 15;
    /**
     * Indexed by tab id, so getInstance(i) returns the handler the static initializer built for
     * tab i.
     */
    private static ArrayList<TopPicksTabContent> mInstanceList;
    /**
     * Detects whether this tab's service list has changed since it was cached, by setting the
     * handler's flags that getData reads once the blocking merge has finished.
     */
    public class TopPicksVodServiceConfigTask implements Callable<TopPicksEpgUtils.ResultHolder> {
        @Override public TopPicksEpgUtils.ResultHolder call() throws Exception {
            Response res = new Response();
            ResultArray<Service> localtabList;
            ResultArray<Service> remoteTabList;
            String localTabListJson = null;
            String remoteTabListJson = null;

            // A null cached list means nothing is stored yet, which counts as a change below.
            localtabList = TopPicksTabList.getInstance().getServiceListByIndex(mTabID);

            if (localtabList != null) {
                localTabListJson = JSON.encode(localtabList);
            }

            // The two lists are compared by their JSON encodings as strings, so any difference in
            // content or item order counts as a change.
            remoteTabList = TopPicksTabList.getInstance().getServiceListByTab(res, true, mTabID);

            // Example: no cached list sets only the list flag, while a cached list whose encoding
            // differs from a non-null remote one sets both flags; a null remote list leaves both
            // untouched.
            if (localTabListJson == null) {
                mTopPicksVodServiceListConfUpdated = true;
            } else {
                if (remoteTabList != null) {
                    remoteTabListJson = JSON.encode(remoteTabList);
                }
                if (remoteTabListJson != null) {
                    if (!localTabListJson.equals(remoteTabListJson)) {
                        mTopPicksVodServiceListConfUpdated = true;
                        // Both lists are non-null here and their encodings differ, so this yields
                        // true; getTargetedCategories then refetches the list and clears the flag.
                        mIsCapabilityServiceChanged = isCapabilityServiceChanged(localtabList, remoteTabList);
                    }
                }
            }
            if (mTopPicksVodServiceListConfUpdated) {
                MiscUtils.checkStopWatch("topPicks Vod Service List has changed.");
            } else {
                MiscUtils.checkStopWatch("topPicks Vod Service List has not changed.");
            }
            // The holder carries no items of its own; the task's effect is the flags it sets.
            return new TopPicksEpgUtils.ResultHolder();
        }
    }

    /**
     * Fetches the data for one service by finding the matching SubContent in mCategories and
     * asking it for its result holder.
     */
    public class TopPicksContentTask implements Callable<TopPicksEpgUtils.ResultHolder> {
        private final Context mContext;
        private final FeatureConfiguration.Service mService;;

        @Override
        public TopPicksEpgUtils.ResultHolder call() throws Exception {
            TopPicksEpgUtils.ResultHolder resHolder;
            // initCategories must already have been run with a list holding this service, because
            // getCategory returns null when nothing in mCategories matches.
            SubContent category = getCategory(mService);
            resHolder = category.getData(mContext, 0, 50);
            // Dynamic VOD services add their VOD service id to the log label, since several can
            // share one provider.
            MiscUtils.checkStopWatch("TopPicksContentTask "+ mService.provider().toString() + (mService.provider().isDynamicVod()?":"+mService.getCsxVodService().id:""));
            return resHolder;
        }

        /**
         * Instantiates a new Top picks content task.
         *
         * @param c the context
         */
        public TopPicksContentTask(final Context c, final FeatureConfiguration.Service category) {
            mContext = c;
            mService = category;
        }
        public Context getContext() {
            return mContext;
        }
        public FeatureConfiguration.Service getService() {
            return mService;
        }
    }

    private static final String TAG = TopPicksTabContent.class.getSimpleName();
    private List<Processor.tempTrendsItem> mTopPicksContent = null;
    private ContentResolver mResolver;
    /**
     * Tab index, fixed at construction; it selects the service list and forms the content handler
     * id and the preference key.
     */
    private final int mTabID;
    /**
     * Also used as the lock object for every read or rebuild of the categories.
     */
    private final List<SubContent> mCategories = new ArrayList<SubContent> ();
    private boolean mTopPicksConfUpdated = false;
    /**
     * Set by TopPicksVodServiceConfigTask on an io thread and reset at the start of each getData
     * call.
     */
    private boolean mTopPicksVodServiceListConfUpdated = false;
    private boolean mChannelsDirtyCache = false;
    private boolean mTabListUpdated = false;
    /**
     * When true, the next getTargetedCategories call refetches the tab list instead of using the
     * cache, then clears it.
     */
    private boolean mIsCapabilityServiceChanged = false;
    private static final int MAX_COMPLETION_SERVICE_EXECUTOR_THREADS_CNT = 15;

    static {
        // Builds handlers for indexes 0 to 14 in order, each registered under the same id that
        // getContentHandlerId returns, e.g. tab 3 becomes "dux.TopPicksTab3Content".
        mInstanceList = new ArrayList<TopPicksTabContent>();
        for (int i=0; i < MAX_NUM_INSTANCES; i++) {
            TopPicksTabContent instance = new TopPicksTabContent(i);
            ContentFactory.getInstance().registerContent("dux.TopPicksTab" + i + "Content", instance);
        }
    }

    /**
     * Instantiates the content handler for the given tab.
     *
     */
    public TopPicksTabContent(int index) {
        super();
        // ArrayList.add(index, ...) requires index to be no greater than the current size; called
        // in order from 0, each handler lands at its own index.
        mInstanceList.add(index, this);
        mTabID = index;
    }
    /**
     * The provider derived here is what initCategories switches on and what getCategory matches
     * against.
     */
    private void addTargetCategories(final ArrayList<FeatureConfiguration.Service> targetCategories, final Service serviceItem) {
        FeatureConfiguration.Service.Provider services = TopPicksTabList.getInstance().convertServiceToProvider(serviceItem);
        final FeatureConfiguration.Service service
                = new FeatureConfiguration.Service(services, serviceItem);
        targetCategories.add(service);
    }
    private void downloadCategories() {
        // Reads the cached list first and falls back to a server refresh only when no cached list
        // exists for this tab.
        final ArrayList<FeatureConfiguration.Service> serviceCategories = getTargetedCategories(false);
        initCategories(serviceCategories);
    }
    private SubContent getCategory(final FeatureConfiguration.Service service) {
        SubContent targetCategory = null;
        int size = mCategories.size();
        synchronized (mCategories) {
            Iterator<SubContent> it = mCategories.iterator();
            while (it.hasNext()) {
                SubContent category = it.next();
                // Dynamic VOD and genre tab services are told apart by their VOD service id, since
                // many share a provider; others match on provider alone, so the first category
                // with that provider wins.
                if ((service.provider().isDynamicVod()) || service.provider().isGenreTab()) {
                    if (!category.getCategoryId().equals(service.getCsxVodService().id)) continue;
                    targetCategory = category;
                    break;
                } else {
                    if (category.getFeatureConfigID() != service.provider()) continue;
                    targetCategory = category;
                    break;
                }
            }
        }
        return targetCategory;
    }
    /**
     * Indexes at or above MAX_NUM_INSTANCES yield null.
     */
    public static TopPicksTabContent getInstance(int index) {
        TopPicksTabContent tabContent = null;
        if (index < MAX_NUM_INSTANCES) {
            tabContent = mInstanceList.get(index);
        }
        return tabContent;
    }
    /**
     * Builds the flat list of services for this tab, from the cache when fromServer is false and a
     * cached list exists, otherwise by refreshing the tab configuration.
     */
    private ArrayList<FeatureConfiguration.Service> getTargetedCategories(final boolean fromServer) {
        ResultArray<Service> res = null;
        // retrieve the service list information
        if (!fromServer) {
            res = TopPicksTabList.getInstance().getServiceListByIndex(mTabID);
        }

        // This branch takes precedence over the cached list and clears the flag, so the forced
        // refetch happens once per detected change.
        if (mIsCapabilityServiceChanged) {
            Response serviceResp = new Response();
            res = TopPicksTabList.getInstance().getServiceListByTab(serviceResp, true, mTabID);

            mIsCapabilityServiceChanged = false;
        } else {
            // Reached whenever fromServer is true, or when the cache is empty; ads, promotions and
            // the whole tab service list are refreshed before this tab's list is read.
            if (res == null) {
                TopPicksTabList.getInstance().getAdJsonObject(fromServer);
                PromotionBannerSelector.getInstance().refreshPromotion(fromServer);
                // Refresh the top pick tab configuration
                Response serviceResp = new Response();
                TopPicksTabList.getInstance().getTabServiceList(serviceResp, fromServer);
                res = TopPicksTabList.getInstance().getServiceListByTab(serviceResp, fromServer, mTabID);
            }
        }
        // retrieve the category information
        final ArrayList<FeatureConfiguration.Service> targetCategories = new ArrayList<FeatureConfiguration.Service> ();
        if (res != null) {
            Iterator<Service> serviceIt = res.items.iterator();
            while (serviceIt.hasNext()) {
                final Service serviceItem = serviceIt.next();
                // check for genreTab and filter each item under genre tab
                Service[] genreServices = serviceItem.getGenreServices();
                // getGenreServices must return an array, not null. A service with genre children
                // is replaced by them: [A, G{g1, g2}] becomes [A, g1, g2].
                if (genreServices.length > 0) {
                    for (Service genreService : genreServices) {
                        addTargetCategories(targetCategories, genreService);
                    }
                } else {
                    // this is not genre tab, add service normally
                    addTargetCategories(targetCategories, serviceItem);
                }
            }
        }

        return targetCategories;
    }
    /**
     * Runs all tasks concurrently and blocks the calling thread until every one has emitted or the
     * stream fails, returning only holders that carry data.
     */
    private List<TopPicksEpgUtils.ResultHolder> getTopPicksContent(final Context c, final ArrayList<FeatureConfiguration.Service> targetedCategories, final DownloadObserver observer, final boolean fromServer) throws IOException {
        MiscUtils.checkStopWatch("getTopPicksContent");
        final List<TopPicksEpgUtils.ResultHolder> results = Collections.synchronizedList(new ArrayList<TopPicksEpgUtils.ResultHolder> ());
        final List<Callable<TopPicksEpgUtils.ResultHolder>> tasks = new ArrayList<Callable<TopPicksEpgUtils.ResultHolder>> ();
        // The list check is only added while neither change flag is set; getData's second pass
        // runs after a flag was set, so it does not check again and cannot loop.
        if (!mTopPicksConfUpdated && !mTopPicksVodServiceListConfUpdated) {
            if (fromServer || isFullRefreshRequested()) {
                TopPicksVodServiceConfigTask topPicksTask = new TopPicksVodServiceConfigTask();
                tasks.add(topPicksTask);
            }
        }
        final Iterator<FeatureConfiguration.Service> categoryIt = targetedCategories.iterator();
        while (categoryIt.hasNext()) {
            final FeatureConfiguration.Service category = categoryIt.next();
            TopPicksContentTask task = new TopPicksContentTask(c, category);
            tasks.add(task);
        };
        Observable observables = Observable.empty();
        for (Callable<TopPicksEpgUtils.ResultHolder> task : tasks) {
            // Each callable gets its own io scheduler subscription, so the tasks run in parallel
            // and emit in completion order.
            observables = observables.mergeWith(Observable.fromCallable(task).subscribeOn(Schedulers.io()));
        }
        observables.subscribeOn(Schedulers.io());
        observables.observeOn(AndroidSchedulers.mainThread());
        // If 10 seconds pass without an emission, the stream fails with a timeout, which reaches
        // onError and makes the download fail.
        observables = observables.timeout(10 , TimeUnit.SECONDS);
        final Throwable[] error = new Throwable[1];
        // toBlocking makes these callbacks run while the caller waits, so results and error are
        // complete when subscribe returns.
        observables.toBlocking().subscribe(new Subscriber<TopPicksEpgUtils.ResultHolder>() {
            @Override
            public void onNext(TopPicksEpgUtils.ResultHolder holder) {
                // The observer is told once per emission until the first holder with data is kept;
                // e.g. a first holder with null data leaves results empty, so the next emission
                // notifies again.
                boolean showSpinner = (results.size() == 0);
                if (holder != null) {
                    if (holder.resultData != null) {
                        results.add(holder);
                    }
                }
                if (observer!=null && showSpinner && fromServer) {
                    observer.contentDownloaded();
                }
            }

            @Override
            public void onCompleted() {
            }

            // An error from any merged task ends the stream. It is recorded so that the download
            // fails instead of returning the holders gathered up to that point.
            @Override
            public void onError(Throwable e) {
                error[0] = e;
            }
        });
        // Throwing here discards any holders gathered before the error.
        if (error[0] != null) {
            throw new IOException("top picks content download failed", error[0]);
        }
        return results;
    }
    /**
     * True when either list-change flag was set during the current getData call.
     */
    private boolean hasTopPicksConfigurationChanged() {
        return mTopPicksConfUpdated || mTopPicksVodServiceListConfUpdated;
    }
    private boolean isCapabilityServiceChanged(ResultArray<Service> localTabApiService, ResultArray<Service> remoteTabApiService) {
        // A missing list on either side is never treated as a capability change.
        if ((localTabApiService == null) || (remoteTabApiService == null)) return false;
        String localTabApiServiceJson = JSON.encode(localTabApiService);
        String remoteTabApiServiceJson = JSON.encode(remoteTabApiService);
        return !localTabApiServiceJson.equals(remoteTabApiServiceJson);
    }
    @Override
    public Content createContent() {
        String ContentHandlerID = getContentHandlerId();
        // Validity is loaded before categories are built, and a pending tab-list update then marks
        // the handler and its fresh categories changed.
        loadContentDataValidity();
        downloadCategories();
        if (mTabListUpdated) {
            mTabListUpdated = false;
            notifyDataSetChanged();
        }
        return this;
    }
    @Override
    public String getContentHandlerId() {
        return "dux.TopPicksTab" + mTabID + "Content";
    }
    @Override
    public synchronized int getData(final Context c, final DownloadObserver observer, final boolean fromServer) throws IOException {
        mTopPicksConfUpdated = false;
        mTopPicksVodServiceListConfUpdated = false;
        int pubStatus = 0;

        // The first pass relies on categories that createContent or a previous run already built
        // from this list.
        final ArrayList<FeatureConfiguration.Service> targetedCategories = getTargetedCategories(false);
        List<TopPicksEpgUtils.ResultHolder> results = getTopPicksContent(c, targetedCategories, observer, fromServer);
        // On a change, categories are marked changed, rebuilt from the server list and fetched
        // again; the first pass's results are discarded.
        if (hasTopPicksConfigurationChanged()) {
            // Let's full refresh now
            notifyDataSetChanged();
            final ArrayList<FeatureConfiguration.Service> targetedCategoriesAfterFullRefresh = getTargetedCategories(true);
            initCategories(targetedCategoriesAfterFullRefresh);
            results = getTopPicksContent(c, targetedCategoriesAfterFullRefresh, observer, fromServer);
        }
        MiscUtils.checkStopWatch("saveTempTrendsItems");
        List<Processor.tempTrendsItem> tempTrendsItems = new ArrayList<Processor.tempTrendsItem>();
        Iterator<TopPicksEpgUtils.ResultHolder> it = results.iterator();
        while (it.hasNext()) {
            TopPicksEpgUtils.ResultHolder holder = it.next();
            List<Processor.tempTrendsItem> tempItems = holder.resultData;
            if (tempItems != null) {
                tempTrendsItems.addAll(tempItems);
            }
        }
        // Only save when new items were received.
        if (tempTrendsItems.size() > 0) {
            mTopPicksContent = tempTrendsItems;
            // pubStatus comes from the save; it stays 0 when nothing was received.
            pubStatus = ProcessorDbHelper.getInstance().saveTempTrendsItems(mTopPicksContent, getContentHandlerId(), c);
        } else {
            // Null makes publishTrendsTable delete this handler's temporary items instead of
            // stamping a download time.
            mTopPicksContent = null;
        }
        MiscUtils.checkStopWatch("getData() done");
        // Called on both paths, whether or not items were saved.
        onRefreshComplete(c);
        return pubStatus;
    }
    @Override
    public boolean hasChannelListingChanged(final boolean fromCache) {
        if (fromCache) {
            SharedPreferences sharedPreferences = AppConfig.sSharedPreferences;
            // Defaults to true when nothing is stored yet
            mChannelsDirtyCache = sharedPreferences.getBoolean(getContentHandlerId(), true);
            if (mChannelsDirtyCache) {
                sharedPreferences.edit().putBoolean(getContentHandlerId(), false).commit();
            }
        }
        return mChannelsDirtyCache;
    }
    /**
     * Replaces all categories under the lock, so getCategory never sees a half-built list.
     */
    public void initCategories(final List<FeatureConfiguration.Service> services) {
        synchronized (mCategories) {
            mCategories.clear();
            if (services != null) {
                for (FeatureConfiguration.Service service : services) {
                    SubContent category = null;
                    switch (service.provider()) {
                        case MOST_VIEWED:
                            category = new OnAirCategory(this);
                            break;
                        case MOST_POPULAR:
                            category = new PopularCategory(this);
                            break;
                        case DYNAMIC_VOD:
                            category = new DynamicVodCategory(this, service.getCsxVodService());
                            break;
                        case RECORDING_REMINDER:
                            category = new RecordingReminderCategory(this, service.getCsxVodService());
                            break;
                        case GENRE_TAB:
                            category = new GenreTabCategory(this, service.getCsxVodService());
                            break;
                        // Providers without a case get no category, so their services are skipped
                        // and getCategory finds no match for them.
                        default:
                            break;
                    }
                    if (category != null) {
                        // During a full refresh, new categories start out marked changed.
                        if (isFullRefreshRequested()) {
                            category.notifyDataSetChanged();
                        }
                        mCategories.add(category);
                    }
                }
            }
        }
    }
    @Override
    public boolean isContentDataOld(final Context c) {
        synchronized (mCategories) {
            Iterator<SubContent> it = mCategories.iterator();
            while (it.hasNext()) {
                SubContent category = it.next();
                if (category.isRefreshNeeded(c)) {
                    return true;
                }
            }
            return false;
        }
    }
    @Override
    public boolean isEpgRelated() {
        return false;
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        synchronized (mCategories) {
            Iterator<SubContent> it = mCategories.iterator();
            while (it.hasNext()) {
                SubContent category = it.next();
                category.notifyDataSetChanged();
            }
        }
    }
    @Override
    public int publishTrendsTable(final Context c) {
        // The database helper is shared, so this handler's resolver is set before each publish.
        ProcessorDbHelper.getInstance().setContentResolver(mResolver);
        if (mTopPicksContent != null && mTopPicksContent.size() > 0) {
            setLastDownloadedTime(System.currentTimeMillis());
        } else {
            // With nothing downloaded, temporary items for this handler are cleared before
            // publishing.
            ProcessorDbHelper.getInstance().deleteTempTrendsItems(getContentHandlerId());
        }
        int ret = ProcessorDbHelper.getInstance().publishTrendsTable(getContentHandlerId(), c);
        if (ret == 0) {
            updateContentDataValidity(true);
        }

        mTopPicksContent = null; // no more reference to this so that Java can free the memory.
        synchronized (mCategories) {
            Iterator<SubContent> it = mCategories.iterator();
            while (it.hasNext()) {
                SubContent category = it.next();
                // Every category is told publishing finished, whatever ret was.
                category.onPublishTrendsTableFinished(c);
            }
        }
        return ret;
    }
    @Override
    public void setContentResolver(final ContentResolver resolver) {
        mResolver = resolver;
    }
    /**
     * Read and cleared by createContent, which then marks the handler changed.
     */
    public void setTabListUpdated(){
        mTabListUpdated = true;
    }
}
