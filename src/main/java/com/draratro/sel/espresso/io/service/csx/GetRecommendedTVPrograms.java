/*
 * Builds and sends the stream API request for recommended TV programs. The offset, limit and
 * channels string pass through unchanged, and the response goes to GetRecommendedTVPrograms$1.
 */
package com.draratro.sel.espresso.io.service.csx;

import com.draratro.tvsideview.common.webapi.csx.part.stream.model.StreamTarget;
import com.draratro.tvsideview.common.webapi.csx.part.stream.model.StreamCommand;
import com.draratro.tvsideview.common.webapi.csx.part.stream.model.StreamItemType;
import com.draratro.tvsideview.common.webapi.csx.part.stream.StreamApi;
import com.draratro.tvsideview.common.webapi.csx.RequestParams;

public class GetRecommendedTVPrograms extends StreamApi {

    /**
     * The values given to RequestParams.build in invoke appear in the same order as these keys,
     * with "recommendation" in the stream_type slot.
     */
    private static final String[] REQUEST_KEYS = {"command", "target", "stream_type", "item_type", "channels", "offset", "limit"};

    /**
     * When isValidInput rejects the listener, no request is sent and the listener is never called
     * back.
     */
    public static void invoke(int offset, int limit, String channels, GetRecommendedTVPrograms$RecommendedProgramsListener listener) {
        if (isValidInput(listener)) {
            request("com.draratro.csx.part.stream",
                    RequestParams.build(REQUEST_KEYS,
                    StreamCommand.GET.getValue(),
                    StreamTarget.STREAM.getValue(),
                    "recommendation",
                    StreamItemType.TV_PROGRAM.getValue(),
                    channels,
                    offset,
                    limit),
                    new GetRecommendedTVPrograms$1(listener));
        }
    }

}
