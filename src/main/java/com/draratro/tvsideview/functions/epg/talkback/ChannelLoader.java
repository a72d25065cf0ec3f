package com.draratro.tvsideview.functions.epg.talkback;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.data.program.EpgProgram;
import com.draratro.txp.data.program.IProgramDao;
import com.draratro.txp.data.program.OnProgramListListener;
import com.draratro.txp.data.program.ProgramDaoRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.support.ProgramDaoProvider;

/**
 * Loads what the TalkBack lists show: the registered channels from the channel cache, and one
 * channel's programs of the next 24 hours through the program DAO, handed to the listener on the
 * main thread.
 */
class ChannelLoader {

    private static final String TAG = ChannelLoader.class.getSimpleName();

    private static final long PROGRAM_SPAN_SEC = 24 * 60 * 60;

    private final Context context;

    private final Handler handler;

    private TalkBackEpgProgramFragment.ProgramListener listener;

    private IProgramDao programDao;

    ChannelLoader(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Returns a new list; the previous one is left as it is, since a list adapter may still hold
     * it. With allChannels false only the channels the user registered are listed.
     */
    List<EpgChannel> loadChannels(Context context, List<EpgChannel> previous, boolean allChannels) {
        EpgChannelCache cache = new EpgChannelCache(context);
        List<EpgChannel> loaded = allChannels ? cache.getEpgChannelList() : cache.getFavoriteEpgChannelList();
        Logger.debug(TAG, "loadChannels : " + (loaded == null ? 0 : loaded.size()));
        return loaded == null ? new ArrayList<EpgChannel>() : new ArrayList<>(loaded);
    }

    void setListener(TalkBackEpgProgramFragment.ProgramListener listener) {
        this.listener = listener;
    }

    void request(String channelId, String signal) {
        if (programDao == null) {
            programDao = new ProgramDaoProvider(context).getDefaultDaoDontClearCache();
        }
        ProgramDaoRequest request = new ProgramDaoRequest(Collections.singletonList(channelId), System.currentTimeMillis(), PROGRAM_SPAN_SEC);
        if (!TextUtils.isEmpty(signal)) {
            request.addSignals(Collections.singletonList(signal));
        }
        programDao.fetchProgramList(request, new OnProgramListListener() {
            @Override
            public void onFetched(final EpgResponse epgResponse, final List<EpgProgram> programs) {
                Logger.debug(TAG, "onFetched : " + epgResponse.getResponseCode());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onProgramsLoaded(programs == null ? new ArrayList<EpgProgram>() : programs);
                        }
                    }
                });
            }
        });
    }
}
