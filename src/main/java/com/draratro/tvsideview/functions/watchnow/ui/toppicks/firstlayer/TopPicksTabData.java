/*
 * Builds one tab's sections lazily and caches them. The constructor reads the tab's services from
 * the tab list and maps each one to a category name, in a list kept parallel to services; it sizes
 * pages to match, and trendLists is indexed by the same positions. createPage reorders the trend
 * list at a position in place for some categories, caps the column count and creates a
 * TopPicksSection, which is cached unless the category is genre.tab. updatePageContext refreshes
 * the items of the sections already built.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.velnenor.cardview.CardCommon;

import toppicks.ServiceCategoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the Top Picks sections of one tab.
 */
public class TopPicksTabData {
    public static final String PREFIX = "K";
    public TopPicksSection[] pages;
    /**
     * Captured once at construction; the most.viewed sort orders trends by this list's display
     * names.
     */
    public final EpgChannelList channels;
    public List<List<Trend<?>>> trendLists;
    public List<String> categoryNames;
    public List<Service> services;
    public TopPicksTabList tabList;
    public int tabIndex;
    public String listTag;
    /**
     * Taken from maxTrendItems and passed to every section.
     */
    public int spanCount = 0;
    public int maxItems;

    public TopPicksTabData(List<List<Trend<?>>> trendLists, TopPicksTabList tabList, int maxTrendItems, int tabIndex, String listTag, int maxItems) {
        CardCommon.refreshDisplaySize();
        this.trendLists = trendLists;
        this.tabList = tabList;
        this.tabIndex = tabIndex;
        this.listTag = listTag;
        this.maxItems = maxItems;
        services = new ArrayList<>();
        categoryNames = new ArrayList<>();

        // When the tab has no service list, all lists stay empty and the tab has no pages.
        ResultArray<Service> services = tabList.getServiceListByIndex(tabIndex);
        if (services != null) {
            for (Service service : services.items) {
                this.services.add(service);
                String categoryName = tabList.convertServiceToCategoryName(service);
                this.categoryNames.add(categoryName);
            }
        }

        if (categoryNames.size() > 0) {
            pages = new TopPicksSection[categoryNames.size()];
        } else {
            pages = new TopPicksSection[0];
        }
        this.spanCount = maxTrendItems;
        channels = CardCommon.getChannels();
    }

    /**
     * Returns null instead of throwing when position is outside pages, services or categoryNames.
     */
    public TopPicksSection getPage(Context context, int position) {
        try {
            return createPage(context, position);
        } catch (IndexOutOfBoundsException ex) {
            if (trendLists != null && categoryNames != null) {
            }
            return null;
        }
    }

    /**
     * Counts categories rather than trend lists, so a position without a trend list still yields a
     * section with no trends; the count is zero when trendLists is null or empty.
     */
    public int getPageCount() {
        int size;
        if (trendLists == null || trendLists.isEmpty()) {
            size = 0;
        } else {
            size = pages.length;
        }
        return size;
    }

    @NonNull
    public final TopPicksSection createPage(final Context context, int position) throws IndexOutOfBoundsException {
        // A cached section is returned as is; an out-of-range position throws here, and getPage
        // catches that.
        TopPicksSection page = pages[position];
        final boolean needCache;
        if (page == null) {
            List<Trend<?>> topTrends = null;
            int trendSize = 0;
            if (trendLists != null && position >= 0 && position < trendLists.size()) {
                trendSize = trendLists.get(position).size();
            }
            if (trendSize > 0) {
                topTrends = trendLists.get(position);
            }

            // For most.viewed, unless the saved country uses most viewed for on-air, the shared
            // list is sorted in place by where each program's subtitle appears in the channel
            // display names. Subtitles not found get -1 and sort first: with channels A, B, C, the
            // subtitles C, A, X end up as X, A, C. Locking on the list serializes this sort with
            // other code that synchronizes on the same list.
            if (trendSize > 0 && categoryNames.get(position).equalsIgnoreCase("most.viewed")
                    && !CountryConfiguration.useMostViewedForOnAir(MiscUtils.getSavedCountryCode())) {
                List<Trend<?>> listToSort = trendLists.get(position);
                synchronized (listToSort) {
                    final ArrayList<String> channelNames = new ArrayList<String>();
                    for (final EpgChannel channel : channels) {
                        channelNames.add(channel.getDisplayName());
                    }
                    Collections.sort(trendLists.get(position), new Comparator<Trend<?>>() {
                        @Override
                        public int compare(Trend<?> o1, Trend<?> o2) {
                            int idx1 = channelNames.indexOf(((Program) o1.data()).subtitle());
                            int idx2 = channelNames.indexOf(((Program) o2.data()).subtitle());
                            return Integer.compare(idx1, idx2);
                        }
                    });
                }
            }

            // Under the same country rule, genre.tab lists are sorted by ascending popularity, so
            // 2.0 comes before 5.0.
            if (trendSize > 0 && categoryNames.get(position).equalsIgnoreCase("genre.tab")
                    && !CountryConfiguration.useMostViewedForOnAir(MiscUtils.getSavedCountryCode())) {
                List<Trend<?>> listToSort = trendLists.get(position);
                synchronized (listToSort) {
                    Collections.sort(trendLists.get(position), new Comparator<Trend<?>>() {
                        @Override
                        public int compare(Trend<?> o1, Trend<?> o2) {
                            return getPopularity((Program) o1.data()) > getPopularity((Program) o2.data()) ? 1 : (getPopularity((Program) o1.data()) < getPopularity((Program) o2.data())) ? -1 : 0;
                        }
                    });
                }
            }

            // genre.tab sections get a copy of the list and are not cached, so each call rebuilds
            // the section from the current list. Other sections hold the shared list itself and
            // are cached.
            if (trendSize > 0 && topTrends != null && categoryNames.get(position).equalsIgnoreCase("genre.tab")) {
                topTrends = new ArrayList<>(topTrends);
                trendSize = topTrends.size();
                needCache = false;
            } else {
                needCache = true;
            }

            // Favorite contents are sorted by first airing start, earliest first. topTrends is the
            // same list object here, so the section sees this order. A null trend makes compare
            // return -1.
            if (trendSize > 0 && categoryNames.get(position).equalsIgnoreCase("service://tv?type=favorite-contents")) {
                List<Trend<?>> listToSort = trendLists.get(position);
                synchronized (listToSort) {
                    Collections.sort(trendLists.get(position), new Comparator<Trend<?>>() {
                        @Override
                        public int compare(Trend<?> o1, Trend<?> o2) {
                            if (o1 == null || o2 == null) {
                                return -1;
                            }
                            return Long.compare(((Program) o1.data()).airings().get(0).startTime(),
                                    ((Program) o2.data()).airings().get(0).startTime());
                        }
                    });
                }
            }

            final int columnLimit = ServiceCategoryUtil.getColumnLimit(categoryNames.get(position));
            // -1 means no limit; with a limit of 4, ten trends give 4 columns and three trends
            // give 3.
            final int columnCount = (columnLimit == -1 || trendSize <= columnLimit) ? trendSize : columnLimit;
            page = TopPicksSection.create(context, position, columnCount, maxItems, services.get(position), categoryNames.get(position), topTrends, spanCount, tabIndex, listTag);

            page.setTabList(tabList);
            page.setViewingStatus(TopPicksServiceHelper.getInstance());

            if (needCache) {
                cachePage(page, position);
            }
        }

        return page;
    }

    @VisibleForTesting
    public double getPopularity(Program program) {
        return program.popularity();
    }

    @VisibleForTesting
    public long getAiringStartTime(Program program) {
        if (program.airings() != null && program.airings().size() > 0 && program.airings().get(0) != null
                && program.airings().get(0).startTime() > 0L
                && program.airings().get(0).endTime() > 0L) {
            return program.airings().get(0).startTime();
        }
        return 0L;
    }

    public String getListTag() {
        return listTag;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void cachePage(final TopPicksSection page, int position) {
        // Ignores a null page; position must lie within pages.
        if (page == null || pages == null) {
            return;
        }
        pages[position] = page;
    }

    @VisibleForTesting
    public void updatePageContext(Context context) {
        if (pages == null || pages.length <= 0) {
            return;
        }
        // Sections not built yet are skipped; built ones refresh their items with the given
        // context.
        for (TopPicksSection topPicksSection : pages) {
            if (topPicksSection != null) {
                topPicksSection.refreshItems(context);
            }
        }
    }
}
