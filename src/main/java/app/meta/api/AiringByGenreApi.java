/*
 * Wraps one airing-by-genre query as a request object: the constructor captures the filters, and
 * doRequest forwards them in a single call to the TV airing service reached through getAccessor,
 * returning that service's ResultArray of Airing unchanged.
 */
package app.meta.api;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class AiringByGenreApi extends DradaTecApi<ResultArray<Airing>> {
    public final String genreCode;
    public final String countryCode;
    public final String startDate;
    public final LimitType limitType;
    public final String endDate;
    public final String channelId;
    public final Integer count;
    /**
     * Unlike the other fields, sortOrder is not final, so it can still be changed after
     * construction and before doRequest runs.
     */
    public String sortOrder;

    public AiringByGenreApi(final String genreCode, final String countryCode, final String startDate, final String endDate, final String channelId, final Integer count, final LimitType limitType, final String sortOrder) {
        this.genreCode = genreCode;
        this.countryCode = countryCode;
        this.startDate = startDate;
        this.limitType = limitType;
        this.endDate = endDate;
        this.channelId = channelId;
        this.count = count;
        this.sortOrder = sortOrder;
    }

    @Override
    public ResultArray<Airing> doRequest() {
        // Two null arguments lead, then the fields follow in constructor order.
        return getAccessor().getTvAiringService().getAiringByGenre(null, null, genreCode, countryCode, startDate, endDate, channelId, count, limitType, sortOrder);
    }
}
