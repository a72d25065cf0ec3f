/*
 * Holds the parameters of an airing view-ranking query and, in doRequest, hands them to the TV
 * ranking service obtained from getAccessor, returning ranked Airing entries in a ResultArray.
 * Every field is final, so the arguments sent are fixed at construction.
 */
package app.meta.api;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.Rank;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class AiringViewRankingApi extends DradaTecApi<ResultArray<Rank<Airing>>> {
    public final String genreCode;
    public final String startDate;
    public final LimitType limitType;
    public final CountryType countryType;

    public AiringViewRankingApi(final String genreCode, final String startDate, final LimitType limitType, final CountryType countryType) {
        this.genreCode = genreCode;
        this.startDate = startDate;
        this.limitType = limitType;
        this.countryType = countryType;
    }

    @Override
    public ResultArray<Rank<Airing>> doRequest() {
        // The two leading arguments are sent as null; the four fields follow in constructor order.
        return getAccessor().getTvRankingService().getAiringViewRanking(null, null, genreCode, startDate, limitType, countryType);
    }
}
