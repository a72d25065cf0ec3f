/*
 * Splits one favourite-genre row into one child section per genre service, so that each child
 * holds only the trends whose program genre matches it. The constructor first lets the parent set
 * up the combined row, then reads a "genre" query parameter from each genre service's id and sorts
 * the shared trend list into per-genre buckets. Later calls to setTabList and setViewingStatus
 * reach the parent and every child, so the children share the same tab list and viewing status.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.net.Uri;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.model.Trend;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TopPicksGenreSection extends TopPicksSection
{
    /**
     * Null until createSubSections finishes, and it stays null when any genre service id has no
     * genre parameter, so readers must check for null.
     */
    public List<TopPicksSection> subSections = null;


    /**
     * The parent's index and layoutType are filled from initialPosition and itemsToCreate; super
     * runs first so the combined row's fields exist before the trends are split.
     */
    public TopPicksGenreSection(Context context,
                                int initialPosition,
                                int itemCount,
                                int itemsToCreate,
                                Service service,
                                String serviceId,
                                List<Trend<?>> trendList,
                                int offset,
                                int tabIndex,
                                String dateStr)
    {
        super(context, initialPosition, itemCount, itemsToCreate, service, serviceId, trendList, offset, tabIndex, dateStr);
        createSubSections(context, itemsToCreate, service, serviceId, trendList, offset, tabIndex, dateStr);
    }

    public final void createSubSections(Context context,
                                   int itemsToCreate,
                                   Service service,
                                   String serviceId,
                                   List<Trend<?>> trendList,
                                   int offset,
                                   int tabIndex,
                                   String dateStr)
    {
        // Index i in subServices, genreList and itemsList always refers to the same genre, so the
        // three stay aligned.
        final Service[] subServices = service.getGenreServices();
        List<String> genreList = new ArrayList<>();
        List<List<Trend<?>>> itemsList = new ArrayList<>();
        for (int i = 0; i < subServices.length; i++)
        {
            Uri serviceUri = Uri.parse(subServices[i].id);
            if (serviceUri == null)
            {
                return;
            }
            String genre = serviceUri.getQueryParameter("genre");
            if (genre == null)
            {
                // Returning here drops every genre already collected and leaves subSections
                // unassigned, so no child sections exist at all.
                return;
            }
            genreList.add(genre);
            itemsList.add(new ArrayList<Trend<?>>());
        }

        if (trendList != null)
        {
            for (Trend<?> trend : trendList)
            {
                // Each trend's data is cast to Program, so every trend in the list must carry a
                // Program.
                Program program = (Program) trend.data();
                for (int i = 0; i < subServices.length; i++)
                {
                    if (Objects.equals(genreList.get(i),program.data().getString("trends_genre_name")))
                    {
                        itemsList.get(i).add(trend);
                        // A trend goes only to the first genre that matches, and a trend that
                        // matches no genre is not kept in any child.
                        break;
                    }
                }
            }
        }

        subSections = new ArrayList<>();
        for (int i = 0; i < subServices.length; i++)
        {
            // The plain constructor is used rather than create(), so children are never genre
            // sections. itemCount is the matched count, so a genre with no matches gets a null
            // items array.
            subSections.add(new TopPicksSection(context,
                    i,
                    itemsList.get(i).size(), // itemCount
                    itemsToCreate,
                    subServices[i],
                    serviceId,
                    itemsList.get(i), // trendList
                    offset,
                    tabIndex,
                    dateStr));
        }
    }

    public List<TopPicksSection> getSubSections()
    {
        return subSections;
    }

    /**
     * TopPicksSection overrides
     */

    @Override
    public void setTabList(TopPicksTabList tabList)
    {
        super.setTabList(tabList);

        // The null check covers the case where the genre split returned early.
        if (subSections != null)
        {
            for (TopPicksSection t : subSections)
            {
                t.setTabList(tabList);
            }
        }
    }

    @Override
    public void setViewingStatus(TopPicksServiceHelper viewingStatus)
    {
        super.setViewingStatus(viewingStatus);
        if (subSections != null)
        {
            for (TopPicksSection t : subSections)
            {
                t.setViewingStatus(viewingStatus);
            }
        }
    }
}
