/*
 * Fetches one airing's detail by passing the stored airingId to the airing resource from
 * getAccessor and returning its Airing as is.
 */
package app.meta.api;

import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class AiringDetailApi extends DradaTecApi<Airing> {

    public final String airingId;

    public AiringDetailApi(final String airingId) {
        this.airingId = airingId;
    }

    @Override
    public Airing doRequest() {
        return getAccessor().getAiringResource().getDetail(airingId);
    }
}
