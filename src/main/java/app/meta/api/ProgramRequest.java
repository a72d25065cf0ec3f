package app.meta.api;

import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

/**
 * Fetches one program through the program service's program_by_portalurl call. The three values
 * are passed in the service's parameter order: portal url, channels and channel list ids.
 */
public class ProgramRequest extends DradaTecApi<Program> {
    public final String portalUrl;
    public final String channels;
    public final String channelListIds;

    public ProgramRequest(final String portalUrl, final String channels, final String channelListIds) {
        this.portalUrl = portalUrl;
        this.channels = channels;
        this.channelListIds = channelListIds;
    }

    @Override
    public Program doRequest() {
        return getAccessor().getTvProgramService().getProgramByPortalUrl(portalUrl, channels, channelListIds);
    }
}
