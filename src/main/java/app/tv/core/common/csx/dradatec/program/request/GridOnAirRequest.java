package app.tv.core.common.csx.dradatec.program.request;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.HashMap;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.ProgramFeedConverter;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.TvProgramApi;

import java.util.Date;
import java.util.List;

/**
 * The programs on air now on the given channels, from the metadata service's program grid.
 */
public class GridOnAirRequest {

    /**
     * At most limit programs, in the order of the channel list; each carries its ranking.
     */
    public ProgramFeed getGridOnAirByChList(List<String> chIdList, LimitType limit) throws DradaTecException {
        Date now = new Date();
        HashMap<String, Array<Airing>> grid = new TvProgramApi().fetchGridAirings(chIdList, now, null, null);

        ResultArray<Airing> onAir = new ResultArray<Airing>();
        for (String chId : chIdList) {
            Array<Airing> airings = grid != null ? grid.get(chId) : null;
            if (airings == null) {
                continue;
            }
            for (Airing airing : airings.items) {
                if (onAir.items.size() < limit.toInteger() && !airing.start.after(now) && airing.end.after(now)) {
                    onAir.add(airing);
                }
            }
        }
        return ProgramFeedConverter.toAiringFeed(onAir);
    }
}
