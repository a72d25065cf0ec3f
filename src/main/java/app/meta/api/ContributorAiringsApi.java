/*
 * Queries airings related to one contributor and role: the constructor fixes the filters, and
 * doRequest forwards all seven of them to the TV airing service from getAccessor. Unlike the genre
 * and ranking requests in this package, no leading null arguments are passed.
 */
package app.meta.api;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ContributorAiringsApi extends DradaTecApi<ResultArray<Airing>> {
    public final String contributorId;
    public final String role;
    public final String startDate;
    public final String endDate;
    public final String areaCode;
    public final LimitType limitType;
    public final String sortOrder;

    public ContributorAiringsApi(final String contributorId, final String role, final String startDate, final String endDate, final String areaCode, final LimitType limitType, final String sortOrder) {
        this.contributorId = contributorId;
        this.role = role;
        this.startDate = startDate;
        this.endDate = endDate;
        this.areaCode = areaCode;
        this.limitType = limitType;
        this.sortOrder = sortOrder;
    }

    @Override
    public ResultArray<Airing> doRequest() {
        // Arguments go out in exactly the constructor's order, so adding or reordering a parameter
        // has to be mirrored in this call.
        return getAccessor().getTvAiringService().getAiringRelatedByContributor(contributorId, role, startDate, endDate, areaCode, limitType, sortOrder);
    }
}
