/*
 * Represents one TV airing returned by the airing search. The nested factory copies the program's
 * id, name, subtitle, rank, images and genres onto a new result. It also keeps a converted copy of
 * the airing, which the display methods and the search client's deduplication and channel filling
 * work on. The display title joins title and subtitle, and the sub-information is formatted from
 * the airing.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

import android.content.Context;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.meta.entity.tv.ProgramGenre;
import com.draratro.csx.meta.entity.tv.ProgramImage;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.txp.csx.dradatec.Categories;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.util.ArrayList;
import java.util.List;

import app.search.SearchTextFormatter;

public class SearchTvInfoResult extends BaseSearchItem {
    private static final long serialVersionUID = 1L;

    public static final String MEDIA_TYPE = "tv";

    private AiringSearchResult mAiring;
    /**
     * Stays null when the airing has no program or the program has no genres.
     */
    private Categories[] mCategories;

    public AiringSearchResult getAiring() {
        return this.mAiring;
    }

    public Categories[] getCategories() {
        return this.mCategories;
    }

    @Override
    public SearchResultItem.ContentType getContentType() {
        return SearchResultItem.ContentType.TV;
    }

    @Override
    public String getDisplayTitle() {
        return SearchTextFormatter.joinWithSpace(getTitle(), getSubTitle());
    }

    @Override
    public String getDisplaySubInfo(Context context) {
        return SearchTextFormatter.formatResult(context, mAiring);
    }

    /**
     * @return SearchResultType.TV
     */
    @Override
    public SearchResultType getSearchResultType() {
        return SearchResultType.TV;
    }

    public static class SearchTvInfoResultFactory {
        public static SearchTvInfoResult fromAiring(Airing a) {
            if (a == null) {
                return null;
            }

            SearchTvInfoResult result = new SearchTvInfoResult();

            result.setService(a.mediaType.toString());

            Program p = a.program;
            if (p != null) {
                result.setId(p.id);
                result.setTitle(p.name);
                result.setSubTitle(p.subtitle);
                // The program rank goes to the long score; the integer score stays 0 for items
                // built here.
                Long rank = p.rank;
                if (rank != null) {
                    result.setScoreLong(rank.longValue());
                }
                List<ProgramImage> imageList = p.images;
                if (imageList != null) {
                    result.setImageUrl(ImageUrl.Converter.from(imageList));
                }
                List<ProgramGenre> genreList = p.genres;
                if (genreList != null) {
                    result.mCategories = Categories.Converter.from(genreList);
                }
            }

            result.mAiring = AiringSearchResult.AiringConverter.fromAiring(a);

            return result;
        }

        /**
         * Skips null airings and null conversions and stamps each result with the server's total
         * count; a null array yields an empty list, never null.
         */
        public static List<SearchTvInfoResult> fromResultArray(ResultArray<Airing> ra) {
            List<SearchTvInfoResult> parsedResultList = new ArrayList<SearchTvInfoResult>();
            if (ra != null) {
                for (Airing a : ra.items) {
                    SearchTvInfoResult result = fromAiring(a);
                    if (result != null) {
                        result.setTotalResults(ra.total);
                        parsedResultList.add(result);
                    }
                }
            }

            return parsedResultList;
        }
    }
}
