/*
 * Fetches a provider's channel list from the EPG service after authenticating, then writes it into
 * two content providers. The app's channel table receives a bulk insert, and the Tsv channel table
 * is emptied and refilled. On completion the task reports a failure, or an empty list, to the
 * owning loader request's Channels. A non-empty feed is dispatched neither success event here; the
 * loader request reads it from feed() when its next load finishes.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.draratro.epg.Epg$Request;
import com.draratro.epg.EpgException;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.ChannelFeed;
import com.draratro.epg.model.Provider;
import com.draratro.model.Fault;
import com.draratro.sel.espresso.EspressoApp;
import com.draratro.sel.espresso.io.epg.event.ChannelEvent;
import com.draratro.sel.espresso.tvcinterface.TsvProviderContract$TsvChannels;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.TvChannels;
import com.draratro.util.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Channels$LoaderRequest$Task extends EpgHelper$AuthTask<Provider, Void, ChannelFeed>
{
    /**
     * The EPG request in flight. abort hands it to a background task and then clears it.
     */
    private Epg$Request mRequest;
    private ChannelFeed mFeed;

    //******************************************************************************
    //* PACKAGE
    //******************************************************************************

    final Channels$LoaderRequest request;

    /* package */ Channels$LoaderRequest$Task(Channels$LoaderRequest request)
    {
        this.request = request;
    }

    public ChannelFeed feed()
    {
        return mFeed;
    }

    @Override
    public void abort()
    {
        if(mRequest != null)
        {
            // The abort runs on its own task. mRequest is cleared so that a repeated abort does
            // not issue it again.
            // Aborts an EPG request on a background task rather than the calling thread. A null
            // first argument is ignored.
            new AsyncTask<Epg$Request, Void, Void>()
            {
                protected Void doInBackground(Epg$Request... requests)
                {
                    if(requests[0] != null) requests[0].abort();
                    return null;
                }
            }.execute(mRequest);
            mRequest = null;
        }

        super.abort();
    }

    @Override
    protected ChannelFeed doInBackground(Provider... params)
    {
        // Authenticate
        if(authenticate())
        {
            // Get channels
            try
            {
                // Reset first so that a failed fetch leaves mFeed null, which onPostExecute
                // reports as 'fail'.
                mFeed = null;
                mRequest = EpgHelper.instance().epg().channels().list(params[0]);
                mFeed = (ChannelFeed)mRequest.execute();
            }
            catch (EpgException e)
            {
                error(new Fault().exception(e));
            }
            catch (IOException e)
            {
                error(new Fault().exception(e));
            }

            // Write to DB
            if(mFeed != null)
            {
                Context context = EspressoApp.getContext();
                // The request's own app context is preferred to the application context. With no
                // context at all, the method returns null while mFeed stays set, so onPostExecute
                // takes neither branch.
                if(request.context() != null) context = request.context().getAppContext();
                if(context == null) return null;

                ContentResolver resolver = context.getContentResolver();

                // Espresso db
                List<ContentValues> values = new ArrayList<ContentValues>();
                for(Channel item: mFeed.channels())
                {
                    ContentValues row = new ContentValues();
                    row.put("tvchannel_id", item.id());
                    row.put("tvchannel_name", item.name());
                    row.put("tvchannel_number", item.number());
                    row.put("tvchannel_shortname", item.displayName());
                    // Only the first image's URI is stored. A channel without images leaves the
                    // column unset.
                    if(item.images().size() > 0) row.put("tvchannel_imageurl", item.images().get(0).uri());
                    values.add(row);
                }

                // Empty feeds and a missing resolver skip the insert.
                if(values.size() > 0 && resolver != null) resolver.bulkInsert(EspressoProviderContract.TvChannels.CONTENT_URI, values.toArray(new ContentValues[0]));
                values.clear();

                // TSV db
                for(Channel item: mFeed.channels())
                {
                    ContentValues row = new ContentValues();
                    // channel_id gets the part of the id before the first '-', so "abc-12" gives
                    // "abc". The full id goes to channel_gnid, which selectTsv matches on.
                    String[] channelId = item.id().split("-");
                    if(channelId.length > 0) row.put("channel_id", channelId[0]);
                    row.put("channel_gnid", item.id());
                    row.put("channel_name", item.name());
                    row.put("channel_number", item.number());
                    row.put("channel_display_name", item.displayName());
                    // Every inserted row starts unselected. selectTsv later sets the flag for the
                    // chosen channels.
                    row.put("channel_favorite", "0");
                    if(item.images().size() > 0) row.put("image_url", item.images().get(0).uri());
                    values.add(row);
                }

                if(values.size() > 0 && resolver != null)
                {
                    try
                    {
                        // The delete keeps the Tsv table to this feed only. An
                        // IllegalArgumentException from either call is ignored, and the app table
                        // rows written above remain.
                        resolver.delete(TsvProviderContract$TsvChannels.CONTENT_URI, null, null);
                        resolver.bulkInsert(TsvProviderContract$TsvChannels.CONTENT_URI, values.toArray(new ContentValues[0]));
                    }
                    catch(IllegalArgumentException e){}
                }
            }
        }

        return mFeed;
    }

    @Override
    protected void onPostExecute(ChannelFeed found)
    {
        // Handle issues
        super.onPostExecute(found);
        // An error, or a null feed from a task that was not cancelled, cancels the loader request
        // and dispatches 'fail' with the fault. A non-null feed with no channels instead
        // dispatches 'list' directly with the provider, because the loader request's later load
        // would otherwise try another fetch.
        if(error() != null || (mFeed == null && !isCancelled()))
        {
            // Fallback
            request.cancel();

            // Notify
            request.owner.dispatchEvent(new ChannelEvent("fail", request, error()));
        }

        else if(found != null && found.channels().size() == 0)
        {
            // Notify
            request.owner.dispatchEvent(new ChannelEvent("list", null).feed(mFeed).provider(request.mProvider));
        }
    }
}
