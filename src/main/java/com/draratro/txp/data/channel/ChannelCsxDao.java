/*
 * Serves channel lists to listeners by running work on the shared single-thread EpgDaoExecutor.
 * The work either reads the local channel cache or asks an ILoadChannelTask to download the list.
 * Every asynchronous path ends in notifyFetch, which pairs an EpgResponse code with the list or
 * with null, so listeners run on the executor's worker thread, not the caller's. Writes can go to
 * either of two caches built from the same Context, while all reads use mEpgChannelCache.
 */
package com.draratro.txp.data.channel;

import android.content.Context;

import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.EpgResponse.EpgResponseCode;
import com.draratro.txp.data.MediaType;
import com.draratro.txp.data.NetworkType;
import com.draratro.txp.data.channel.loader.ILoadChannelTask;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.data.epg.db.EpgChannelPreLangCache;

public class ChannelCsxDao implements IChannelDao {
	@Override
	public void fetchChannelList(NetworkType networkType, MediaType mediaType,
			OnChannelListListner listner) {
		enqueueRunnable(new Runnable() {
			@Override
			public void run() {
				fetchChannelListFromDB(networkType, listner);
			}
		});
	}
	
	/**
	 * Runs synchronously on the calling thread and returns the cached list unfiltered, with no
	 * response code.
	 */
	public EpgChannelList fetchChannelListFromDB() {
        return mEpgChannelCache.getEpgChannelListFromDb();
	}

    private void fetchChannelListFromDB(NetworkType type, OnChannelListListner listner) {
        EpgChannelList channelList = mEpgChannelCache.getEpgChannelListFromDb();
        EpgResponse resp = new EpgResponse();
        // A null or empty cache reports SuccessButNoContents and still hands that same null or
        // empty list to the listener.
        if (channelList == null || channelList.size() == 0) {
            resp.setResponseCode(EpgResponseCode.SuccessButNoContents);
        } else {
            // If the mapped code is empty, filterByBroadcastType returns this same list; otherwise
            // it returns a new list that may be empty, which is still reported as Success.
            channelList = channelList.filterByBroadcastType(ChannelTypeMapper.toChannelCode(type));
            resp.setResponseCode(EpgResponseCode.Success);
        }
        notifyFetch(listner, resp, channelList);
    }

	@Override
	public void fetchChannelList(OnChannelListListner listner) {
		enqueueRunnable(new Runnable() {
			@Override
			public void run() {
				// NetworkType.All goes through the same filter as any other type, so what it
				// returns depends on the code ChannelTypeMapper gives for All.
				fetchChannelListFromDB(NetworkType.All, listner);
			}
		});
	}
    
    public void fetchChannelList(final ILoadChannelTask app, final OnChannelListListner listner) {
        enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                // A null loader yields InvalidParameter with no list.
                if (app == null) {
                    notifyFetch(listner, new EpgResponse(EpgResponseCode.InvalidParameter), null);
                    return;
                }
                // The response starts as Success and downloadChannelList reports failure by
                // changing its code, so a loader that sets nothing counts as success.
                EpgResponse response = new EpgResponse();
                EpgChannelList channelList = app.downloadChannelList(response);
                // Any code other than Success is passed on exactly as the loader set it, and the
                // list is dropped even if one came back.
                if (response.getResponseCode() != EpgResponseCode.Success) {
                    notifyFetch(listner, response, null);
                    return;
                }
                if (channelList != null && channelList.size() != 0) {
                    notifyFetch(listner, response, channelList);
                    return;
                }
                // A successful download with a null or empty list is reported through a fresh
                // SuccessButNoContents response.
                notifyFetch(listner, new EpgResponse(EpgResponseCode.SuccessButNoContents), null);
            }
        });
    }

	private final EpgChannelCache mEpgChannelCache;

	private final EpgChannelPreLangCache mEpgChannelPreLangCache;

	public ChannelCsxDao(Context context) {
		mEpgChannelCache = new EpgChannelCache(context);
		mEpgChannelPreLangCache = new EpgChannelPreLangCache(context);
	}
	
	private void notifyFetch(final OnChannelListListner listner, final EpgResponse response,
			final EpgChannelList ChannelList) {
		// With no listener the result is discarded.
		if (listner == null) {
			return;
		}
		listner.onFetched(response, ChannelList);
	}

	public void createCache(EpgChannelList epgChannelList) {
		mEpgChannelCache.createDB(epgChannelList);
	}
	
	public void createPreLangCache(EpgChannelList epgChannelList) {
		mEpgChannelPreLangCache.createDB(epgChannelList);
	}

	/**
	 * Null runnables are ignored; others join the one shared queue, so fetches from every
	 * ChannelCsxDao run one at a time in submission order.
	 */
	public void enqueueRunnable(Runnable runnable) {
		if (runnable == null) {
			return;
		}
		EpgDaoExecutor.getInstance().execute(runnable);
	}
	
	public EpgResponse updateChannel(EpgChannel channel) {
		EpgResponse response = new EpgResponse();
		// The cache's boolean result maps true to Success and false to InvalidParameter.
		response.setResponseCode(mEpgChannelCache.updateChannel(channel) ? 
				   EpgResponseCode.Success 
				 : EpgResponseCode.InvalidParameter);
		return response;
	}
}
