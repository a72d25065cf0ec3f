/*
 * Supplies the "most.popular" category. It fetches a most-popular program feed for the user's
 * channel set through the TopPicksEpgUtils client and converts it into trends items tagged with
 * the category and handler ids. An IOException or DradaTecException during the fetch yields an
 * empty list instead of propagating.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;

import com.draratro.csx.meta.entity.LimitType;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.util.CountryChecks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.support.EpgPrefs;

public class PopularCategory extends SubContent {
    private static final String TAG = "PopularCategory";

    public PopularCategory(Content parentContent) {
        super(parentContent);
    }

    private List<Processor.tempTrendsItem> getMostPopularContent(Context context, int minId, int maxId) {
        final List<Processor.tempTrendsItem> tempTrendsItems = new ArrayList<Processor.tempTrendsItem>();
        ProgramFeed programFeed;
        try {
            programFeed = getMostPopularPrograms(context, minId, maxId);
        } catch (IOException e) {
            return tempTrendsItems;
        } catch (DradaTecException e) {
            return tempTrendsItems;
        }
        programFeed.programs().size();
        // Conversion goes through the same utility instance that getMostPopularPrograms uses for
        // its client.
        return getEpgUtils().createCsxPrograms(programFeed, getCategoryId(), context, getContentHandlerId());
    }

    @Override
    public List<Processor.tempTrendsItem> downloadData(Context context, int minIdx, int maxIdx) {
        return getMostPopularContent(context, minIdx, maxIdx);
    }

    @Override
    public String getCategoryId() {
        return "most.popular";
    }

    /**
     * Every client call and conversion in this class goes through this accessor.
     */
    public TopPicksEpgUtils getEpgUtils() {
        return TopPicksEpgUtils.instance();
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.MOST_POPULAR;
    }

    public ProgramFeed getMostPopularPrograms(Context context, int minId, int maxId) throws IOException, DradaTecException {
        List<String> channelIds = new ArrayList<String>();
        // The request carries a single id, the channel hash id stored in EpgPrefs.
        channelIds.add(EpgPrefs.getChannelsHashId(context));
        ProgramFeed programFeed;
        if (CountryChecks.isJapan()) {
            programFeed = getEpgUtils().getClient().getMostPopularFeed(channelIds, null, LimitType.FIFTY);
        } else {
            programFeed = getEpgUtils().getClient().getMostPopularFeed(channelIds, null, LimitType.FIFTY);
        }
        return programFeed;
    }

    @Override
    public boolean isEpgRelated() {
        return true;
    }

}
