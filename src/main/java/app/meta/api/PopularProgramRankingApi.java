/*
 * Packs the filters of a popular-program ranking query into final fields and, when doRequest runs,
 * sends them to the TV ranking service from getAccessor, returning a ResultArray of ranked Program
 * entries.
 */
package app.meta.api;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.Rank;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class PopularProgramRankingApi extends DradaTecApi<ResultArray<Rank<Program>>> {
    public final String genre;
    public final String category;
    public final String channelId;
    public final LimitType limitType;
    public final String serviceType;
    public final String broadcastDate;
    public final Integer count;

    /**
     * The parameter order differs from the field declaration order: limitType is the last
     * parameter, after serviceType, broadcastDate and count.
     */
    public PopularProgramRankingApi(final String genre, final String category, final String channelId, final String serviceType, final String broadcastDate, final Integer count, final LimitType limitType) {
        this.genre = genre;
        this.category = category;
        this.channelId = channelId;
        this.limitType = limitType;
        this.serviceType = serviceType;
        this.broadcastDate = broadcastDate;
        this.count = count;
    }

    @Override
    public ResultArray<Rank<Program>> doRequest() {
        // Two null arguments lead, then the fields in constructor order; count is an Integer, so a
        // null count is passed through here rather than unboxed.
        return getAccessor().getTvRankingService().getProgramPopularRanking(null, null, genre, category, channelId, serviceType, broadcastDate, count, limitType);
    }
}
