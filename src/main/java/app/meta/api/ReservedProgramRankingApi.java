/*
 * Requests the record-reserved program ranking: the constructor stores the filters and doRequest
 * hands them, after two null arguments, to the TV ranking service from getAccessor. The result is
 * a ResultArray of Program ranks.
 */
package app.meta.api;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.Rank;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ReservedProgramRankingApi extends DradaTecApi<ResultArray<Rank<Program>>> {
    public final String genre;
    public final String category;
    public final String channelId;
    public final LimitType limitType;
    public final Integer count;
    /**
     * A boxed Boolean, so null can be stored and forwarded, whereas TvGridApi uses a primitive
     * flag.
     */
    public final Boolean includeHidden;

    public ReservedProgramRankingApi(final String genre, final String category, final String channelId, final Integer count, final LimitType limitType, final Boolean includeHidden) {
        this.genre = genre;
        this.category = category;
        this.channelId = channelId;
        this.limitType = limitType;
        this.count = count;
        this.includeHidden = includeHidden;
    }

    @Override
    public ResultArray<Rank<Program>> doRequest() {
        // The fields are passed in constructor order, with includeHidden last.
        return getAccessor().getTvRankingService().getProgramRecordReservedRanking(null, null, genre, category, channelId, count, limitType, includeHidden);
    }
}
