/*
 * Loads broadcast programs for one channel off the main thread and reports the outcome on the main
 * thread. loadPrograms parses the query's channelId as an ISDB URI, picks a broadcast type from
 * the favourite channel stored in EpgChannelCache, and hands a ProgramFetchTask to EpgDaoExecutor.
 * The task calls EpgNetworkManager and posts onSuccess or onError through the handler bound to the
 * main looper. A parse failure also arrives asynchronously, as an InvalidParameter error.
 */
package app.support;

import android.content.Context;
import android.os.Handler;

import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgDaoExecutor;
import com.draratro.txp.data.epg.AribProgram;
import com.draratro.txp.data.epg.EpgNetworkManager;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.List;

public class EpgProgramLoader {

    public final Handler handler;
    public final Context context;

    public static final class ProgramQuery {
        public String serviceId;
        public String channelId;
        public String broadcastingType;
        public int startHour;
    }

    public EpgProgramLoader(Context context) {
        this.context = context;
        // Bound to the main looper so every callback runs on the UI thread, whichever thread made
        // the request.
        this.handler = new Handler(context.getMainLooper());
    }

    public void loadPrograms(ProgramQuery query, String placeIdStartHour, final ProgramCallback cb) {
        // With no callback nothing is fetched, since no result could be delivered.
        if(cb == null) {
            return;
        }

        List<String> channelUri = new ArrayList<>();

        // parseIsdbUri fills channelUri from query.channelId. On failure the error is posted
        // rather than delivered at once, so the caller gets it on the main thread just as on
        // success.
        if(!ChannelTypeMapper.parseIsdbUri(query.channelId, channelUri)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EpgResponse response = new EpgResponse(EpgResponse.EpgResponseCode.InvalidParameter);
                    cb.onError(response);
                }
            });
            return;
        }

        // The third parsed URI component is the service id sent to the network call;
        // query.serviceId is used only for the cache lookup.
        String serviceId = channelUri.get(2);

        // This favourites lookup runs on the calling thread, before the task is queued.
        EpgChannelCache channelCache = new EpgChannelCache(context);
        EpgChannel channel = channelCache.getFavoriteEpgChannelListFromDb().getEpgChannel(query.serviceId, query.channelId);

        // Stays terrestrial when the channel is not among the favourites or its type is not TERR,
        // BS, CS or BS4K; for example, a channel stored as BS4K requests bs4k.
        String broadcastType = "terrestrial";
        if (channel != null) {
            String bt = channel.getBroadcastingType();
            if ("TERR".equals(bt)) {
                broadcastType = "terrestrial";
            } else if ("BS".equals(bt)) {
                broadcastType = "bs";
            } else if ("CS".equals(bt)) {
                broadcastType = "cs";
            } else if ("BS4K".equals(bt)) {
                broadcastType = "bs4k";
            }
        }

        // placeIdStartHour, not query.startHour, is what the task sends as the start hour.
        ProgramFetchTask task = new ProgramFetchTask(broadcastType, serviceId, placeIdStartHour, cb);
        EpgDaoExecutor.getInstance().execute(task);
    }

    public class ProgramFetchTask implements Runnable {
        public final String broadcastType;
        public final String channelId;
        public final String startHour;
        public final ProgramCallback callback;

        public ProgramFetchTask(String broadcastType, String channelId, String startHour, ProgramCallback callback) {
            this.broadcastType = broadcastType;
            this.channelId = channelId;
            this.startHour = startHour;
            this.callback = callback;
        }

        @Override
        public void run() {
            // getAribProgram fills this response, which is then read on the main thread. Only a
            // Success code delivers the result list; any other code delivers the response itself.
            final EpgResponse response = new EpgResponse();
            final List<AribProgram> result = EpgNetworkManager.getInstance().getAribProgram(broadcastType, channelId, startHour, response);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (response.getResponseCode() == EpgResponse.EpgResponseCode.Success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(response);
                    }
                }
            });
        }
    }
}
