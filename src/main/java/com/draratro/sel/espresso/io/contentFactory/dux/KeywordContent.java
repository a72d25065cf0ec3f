/*
 * Searches each keyword selection against one or more cross-search providers (YouTube, broadcasts,
 * recording titles), saves the combined results under this instance's handler id and later
 * publishes them. The static block registers ten instances, numbered 0 to 9, and each one keeps
 * its items apart by reporting its own handler id. getData resolves the providers from the
 * "providers" extra or the country configuration, then calls searchAsync once per selection.
 * searchAsync runs one KeywordSearchTask per provider on io threads and blocks until all of them
 * finish. publishTrendsTable expects setContentResolver to have been called first, because it
 * hands mResolver to the shared ProcessorDbHelper.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.ContentResolver;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.MessageTools;
import com.draratro.sel.espresso.io.service.csx.GetCrossSearch;
import com.draratro.sel.espresso.util.CommonRecordingUtil;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Content for keyword search
 */
public class KeywordContent extends Content {
    private static final String TAG = KeywordContent.class.getSimpleName();
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours; isContentDataOld compares the time
     * since the last successful save against this value.
     */
    private static long CONTENT_VALIDITY_PERIOD_MSECS = 6 * 60 * 60 * 1000; // How long is this data considered to be "valid"

    /**
     * Becomes part of the handler id "dux.Keyword<N>Content", which keys saving, publishing and
     * the conversion of search results.
     */
    private final int mKeywordID; // Differentiates between different instances of this Content class
    /**
     * Stays null until setContentResolver is called; publishTrendsTable passes it to
     * ProcessorDbHelper.
     */
    private       ContentResolver mResolver;

    /**
     * Runs the query against one provider and is wrapped by searchAsync through
     * Observable.fromCallable. It returns a list that is empty but never null, and exceptions from
     * the search escape call() for searchAsync to absorb.
     */
    public class KeywordSearchTask implements Callable<List<Processor.tempTrendsItem>> {
        private final Context mContext;
        private final FeatureConfiguration.Service.Provider mProvider;
        private final String mQuery; // search keywords

        public KeywordSearchTask(Context context, FeatureConfiguration.Service.Provider provider, String query) {
            mContext = context;
            mProvider = provider;
            mQuery = query;
        }

        @Override
        public List<Processor.tempTrendsItem> call() throws Exception {
            // Stays empty for UNKNOWN, for a search that returns nothing, and for recordings when
            // recording titles are unavailable.
            List<Processor.tempTrendsItem> tempTrendsItems = new ArrayList<Processor.tempTrendsItem>();

            List<Message> list = null;
            switch(mProvider) {
                case YOUTUBE:
                    list = new GetCrossSearch().get(mContext, mQuery, null, CssServiceType.YOUTUBE, 50);
                    if (list != null && list.size() > 0) {
                        printQueryResults(list);
                        // The converter is tagged with the handler id, "csx" and a per-provider
                        // label, and it appends its converted items to tempTrendsItems.
                        MessageTools.Conv2TempTrend c = new MessageTools.Conv2TempTrend(getContentHandlerId(), "csx", "youtube");
                        c.add(list, tempTrendsItems, null);
                    }
                    break;
                case BROADCASTS:
                    list = new GetCrossSearch().get(mContext, mQuery, null, CssServiceType.TV_PROGRAM, 50);
                    if (list != null && list.size() > 0) {
                        printQueryResults(list);
                        // Only broadcast results get channel name and signal filled in, and this
                        // happens before conversion so that the converted items see them.
                        setChannelInfo(list, mContext);
                        MessageTools.Conv2TempTrend c = new MessageTools.Conv2TempTrend(getContentHandlerId(), "csx", "broadcast");
                        c.add(list, tempTrendsItems, null);
                    }
                    break;
                case RECORDINGS:
                    // Recording titles can only be searched when the device allows it
                    if (CommonRecordingUtil.isRecTitleAvailable(mContext)) {
                        list = new GetCrossSearch().get(mContext, mQuery, null, CssServiceType.REC_TITLE, 50);
                        if (list != null && list.size() > 0) {
                            printQueryResults(list);
                            MessageTools.Conv2TempTrend c = new MessageTools.Conv2TempTrend(getContentHandlerId(), "csx", "recordings");
                            c.add(list, tempTrendsItems, null);
                        }
                    }
                    break;
                case UNKNOWN:
                default:
                    break;
            }

            if (list != null) {
                list.clear();
            }
            return tempTrendsItems;
        }

        /**
         * Collects additional channel info for a list of broadcast items
         * @param bcItems - A list of broadcast items
         */
        private void setChannelInfo(final List<Message> bcItems, final Context context) {
            // Scans the cached channel list once per item, so the cost is items times channels.
            // The first channel whose id matches wins, and items with a null id or no match are
            // left unchanged.
            final EpgChannelCache cache = new EpgChannelCache(context);
            List<EpgChannel> channels = cache.getEpgChannelList();

            for (Message item : bcItems) {
                String channelId = item.getChannelId();
                if (channelId == null) {
                    continue;
                }

                for (EpgChannel channel : channels) {
                    if (channelId.equals(channel.getChannelId())) {
                        item.setChannelName(channel.getDisplayName());
                        item.setSignal(channel.getSignal());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Create and register 10 different keyword Content instances that can be distinguished from each other
     */
    static {
        // Runs once at class load; each registration key equals the getContentHandlerId() of the
        // instance it registers.
        ContentFactory.getInstance().registerContent("dux.Keyword0Content", new KeywordContent(0));
        ContentFactory.getInstance().registerContent("dux.Keyword1Content", new KeywordContent(1));
        ContentFactory.getInstance().registerContent("dux.Keyword2Content", new KeywordContent(2));
        ContentFactory.getInstance().registerContent("dux.Keyword3Content", new KeywordContent(3));
        ContentFactory.getInstance().registerContent("dux.Keyword4Content", new KeywordContent(4));
        ContentFactory.getInstance().registerContent("dux.Keyword5Content", new KeywordContent(5));
        ContentFactory.getInstance().registerContent("dux.Keyword6Content", new KeywordContent(6));
        ContentFactory.getInstance().registerContent("dux.Keyword7Content", new KeywordContent(7));
        ContentFactory.getInstance().registerContent("dux.Keyword8Content", new KeywordContent(8));
        ContentFactory.getInstance().registerContent("dux.Keyword9Content", new KeywordContent(9));
    }

    public KeywordContent(final int keywordID) {
        mKeywordID = keywordID;
    }

    /**
     * Collects and returns the list of search providers from the bundle extras,
     * falling back to the configured services for the country
     * @return List<Provider>
     */
    private ArrayList<FeatureConfiguration.Service.Provider> getSearchProviders() {
        // Get the list of providers from the extras or the configuration
        final String countryCode = getCountryCode();
        // Only extras that parse to a known provider that is supported for the country are kept.
        // If the bundle, the key or every entry is missing or filtered out, the configured
        // services for the country are used in their configured order.
        final BaseBundle bundle = getExtras();
        ArrayList<FeatureConfiguration.Service.Provider> providers = new ArrayList<FeatureConfiguration.Service.Provider>();

        if (bundle != null) {
            final String[] rawConfig = bundle.getStringArray("providers");

            if (rawConfig != null) {
                for (final String rawProvider : rawConfig) {
                    final FeatureConfiguration.Service.Provider provider = FeatureConfiguration.Service.Provider.fromString(rawProvider);
                    if (FeatureConfiguration.Service.Provider.UNKNOWN != provider &&
                            FeatureConfiguration.KeywordConfig.isSupported(countryCode, provider)) {
                        providers.add(provider);
                    }
                }
            }
        }

        // An empty list here covers no bundle, no "providers" key, and every entry rejected.
        if (providers.isEmpty()) {
            List<FeatureConfiguration.Service> services = FeatureConfiguration.KeywordConfig.getConfiguredServices(countryCode);
            for (FeatureConfiguration.Service service : services) {
                providers.add(service.provider());
            }
        }

        return providers;
    }

    private void printQueryResults(final List<Message> items) {
        for (Message item : items) {
            item.getGroup();
            item.getProvider();
            item.getId();
            item.getTitle();
            item.getThumbnail();
            item.getChannelId();
        }
    }

    /**
     * Runs the searches for all providers and returns the collected results
     * @param query
     * @param providers List of providers to query
     * @return trendsItems
     */
    private List<Processor.tempTrendsItem> searchAsync(final Context context,
                                                       final String query,
                                                       final ArrayList<FeatureConfiguration.Service.Provider> providers) {
        // Results from all providers accumulate here through onNext.
        final List<Processor.tempTrendsItem> tempTrendsItems = new ArrayList<>();
        // Starting from an empty observable means that, with no providers, the merged stream
        // completes at once and an empty list is returned.
        Observable<List<Processor.tempTrendsItem>> observable = Observable.empty();
        for (final FeatureConfiguration.Service.Provider provider : providers) {
            // Each task subscribes on the io scheduler on its own, so the providers run in
            // parallel. A timeout or an error from one provider becomes an empty stream, so the
            // merged stream still completes and the other providers' results are kept.
            observable = observable.mergeWith(Observable.fromCallable(new KeywordSearchTask(context, provider, query))
                    .subscribeOn(Schedulers.io())
                    .timeout(10, TimeUnit.SECONDS)
                    .onErrorResumeNext(Observable.<List<Processor.tempTrendsItem>>empty()));
        }

        observable.subscribeOn(Schedulers.io());
        observable.observeOn(AndroidSchedulers.mainThread());
        observable.timeout(10, TimeUnit.SECONDS);

        // Collect the results as they come in ....
        observable.toBlocking().subscribe(new Subscriber<List<Processor.tempTrendsItem>>() {
            @Override    public void onCompleted()                            { /* Do nothing */  }
            @Override    public void onError    (final Throwable e)           {/* Do nothing */}
            @Override    public void onNext     (final List<Processor.tempTrendsItem> newItems) {
                tempTrendsItems.addAll(newItems);
            }
        });

        return tempTrendsItems;
    }

    /**
     * Implement abstract Content.createContent() by calling loadContentDataValidity to load the stored timestamp
     * @return Content
     */
    @Override
    public Content createContent() {
        // Returns the same registered instance, after reloading its stored validity timestamp.
        loadContentDataValidity();
        return this;
    }

    @Override
    public String getContentHandlerId() {
        // For example, id 3 gives "dux.Keyword3Content", the same key used in the static block.
        return "dux.Keyword" + mKeywordID + "Content";
    }

    @Override
    public int getData(final Context context, final DownloadObserver observer, final boolean userRequest) throws IOException {
        final String[] selections = getSelections();

        // With no selections, no search runs, onRefreshComplete is skipped and 2 is returned.
        if (selections != null && selections.length > 0) {
            final ArrayList<FeatureConfiguration.Service.Provider> providers = getSearchProviders();
            final List<Processor.tempTrendsItem> tempTrendsItems = new ArrayList<Processor.tempTrendsItem>();

            // searchAsync only returns once the results of all providers are in
            for (String selection : selections) {
                // Selections are searched one after another, and each call waits for all
                // providers, so each selection can take about ten seconds.
                tempTrendsItems.addAll(searchAsync(context, selection, providers));
            }

            // After getting trendsItems for all search providers, save the items
            int errorCode = 0;
            // If nothing was found, nothing is saved, the result is 0 and the last download time
            // is left as it was.
            if (tempTrendsItems.size() > 0) {
                errorCode = ProcessorDbHelper.getInstance().saveTempTrendsItems(tempTrendsItems, getContentHandlerId(), context);
                if (errorCode == 0) {
                    // The timestamp moves only when saving returned 0, so a failed save keeps the
                    // data counting as old.
                    setLastDownloadedTime(System.currentTimeMillis());
                }
            }

            // Called after every search run, whether saving succeeded or not.
            onRefreshComplete(context);

            return errorCode;
        }

        return 2;
    }

    @Override
    public boolean isContentDataOld(final Context context) {
        // For example, a save seven hours ago gives 25,200,000 ms, which is greater than
        // 21,600,000, so the data is old.
        return System.currentTimeMillis() - getLastDownloadedTime() > CONTENT_VALIDITY_PERIOD_MSECS;
    }

    @Override
    public boolean isEpgRelated() {
        return true;
    }

    /**
     * Override Content.publishTrendsTable() to set the content resolver
     * @return errorCode
     */
    @Override
    public int publishTrendsTable(Context context) {
        // ProcessorDbHelper is a shared instance, so the resolver must be set right before
        // publishing to make this call use this content's resolver.
        ProcessorDbHelper.getInstance().setContentResolver(mResolver);
        final int errorCode = ProcessorDbHelper.getInstance().publishTrendsTable(getContentHandlerId(), context);
        if (errorCode == 0) {
            // Reset the timestamp to mark the data as up-to-date
            updateContentDataValidity(true);
        }

        return errorCode;
    }

    @Override
    public void setContentResolver(final ContentResolver contentResolver) {
        mResolver = contentResolver;
    }

    @Override
    public void setFilters(String[] selections, String sortOption, Bundle extras) {
        // If a sort option is supplied and it differs from the current one
        if (sortOption != null && !sortOption.equals(getSortOption())) {
            notifyDataSetChanged();
        }

        // A null sortOption, or one equal to the current sort option, never triggers
        // notifyDataSetChanged.
        super.setFilters(selections, sortOption, extras);
    }
}
