package app.tv.core.common.csx.dradatec.program.request;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.HashMap;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.epg.model.Ranking;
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
     * The span of the grid asked for, from now: the programs on air now start within it or
     * before it.
     */
    public static final String ON_AIR_SPAN_SECONDS = "600";

    /**
     * At most limit programs, in the order of the channel list, each with its airing and channel
     * (the grid gives no ranking: each has an empty one).
     */
    public ProgramFeed getGridOnAirByChList(List<String> chIdList, LimitType limit) throws DradaTecException {
        Date now = new Date();
        HashMap<String, Array<Airing>> grid = new TvProgramApi().fetchGridAiringsByFlag(chIdList, now, ON_AIR_SPAN_SECONDS, false);

        ProgramFeed feed = new ProgramFeed();
        for (String chId : chIdList) {
            Array<Airing> airings = grid != null ? grid.get(chId) : null;
            if (airings == null) {
                continue;
            }
            for (Airing airing : airings.items) {
                if (feed.programs().size() < limit.toInteger() && !airing.start.after(now) && airing.end.after(now)) {
                    // a grid airing names its channel by id only
                    Channel channel = new Channel(airing.channelId);
                    Program program = ProgramFeedConverter.toProgram(airing.program);
                    program.channel(channel);
                    program.ranking(new Ranking());
                    program.airings().add(new com.draratro.epg.model.Airing(airing.id, program, airing.start.getTime(), airing.end.getTime()).channel(channel));
                    feed.add(program);
                }
            }
        }
        return feed;
    }
}
