package app.meta.api;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

/**
 * Fetches programs through the program service's program_detail call. The five values are passed
 * in the service's parameter order: program ids, channels, channel list ids, start time and
 * duration.
 */
public class ProgramListRequest extends DradaTecApi<ResultArray<Program>> {
    public final String programIds;
    public final String channels;
    public final String channelListIds;
    public final String startTime;
    public final String duration;

    public ProgramListRequest(final String programIds, final String channels, final String channelListIds,
                              final String startTime, final String duration) {
        this.programIds = programIds;
        this.channels = channels;
        this.channelListIds = channelListIds;
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public ResultArray<Program> doRequest() {
        return getAccessor().getTvProgramService().getProgramDetail(programIds, channels, channelListIds, startTime, duration);
    }
}
