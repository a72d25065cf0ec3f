/*
 * Updates or computes the channel selection on a task pool task and then reports it. By default it
 * writes the given list as the selection to both channel tables through a loader request. After
 * popular(), it reads all stored channels, passes them through PopularityFilter and keeps the
 * result as the list, without writing it. In both modes doPostExecute dispatches a 'popular' event
 * to the owner carrying that list.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.util.TaskPool;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.ChannelFeed;
import com.draratro.sel.espresso.io.epg.event.ChannelEvent;
import com.draratro.sel.espresso.io.epg.filter.PopularityFilter;
import com.draratro.util.TaskPool.BaseTask;

import java.util.List;

/**
 * Request to update channel selection.
 */

public class Channels$Select extends TaskPool.BaseTask<Void, Void, Void> implements EpgHelper$Request
{
    /**
     * Set by popular(). In this mode the constructor's list is replaced rather than written.
     */
    private boolean mPopular;
    private List<Channel> mChannels;
    private Channels$LoaderRequest mLoaderRequest;

    //******************************************************************************
    //* INTERFACE
    //******************************************************************************

    @Override
    public void abort()
    {
        if(mLoaderRequest != null) mLoaderRequest.cancel();
        cancel();
    }

    @Override
    public Object execute()
    {
        return super.execute();
    }

    @Override
    public Object executeQuietly()
    {
        return super.executeQuietly();
    }

    public Channels$Select popular()
    {
        mPopular = true;
        return this;
    }

    //******************************************************************************
    //* PACKAGE
    //******************************************************************************

    final Channels owner;

    public Channels$Select(Channels owner, List<Channel> channels)
    {
        this.owner = owner;
        mChannels = channels;
    }


    //******************************************************************************
    //* ASYNC-PROTOCOL
    //******************************************************************************

    @Override
    protected Void doInBackground(Void... args)
    {
        if(mPopular)
        {
            // Null args query every stored row, not just the selected ones.
            ChannelFeed channels = new Channels$LoaderRequest(owner).executeImmediately(null);
            channels = new PopularityFilter().filter(channels);

            // If the filter returns null, mChannels keeps the list passed to the constructor.
            if(channels != null)
            {
                mChannels = channels.channels();
            }
        }

        else
        {
            mLoaderRequest = new Channels$LoaderRequest(owner);
            // Kept so that abort can cancel it.
            mLoaderRequest.select(mChannels);
        }

        return null;
    }

    @Override
    protected void doPostExecute(Void result)
    {
        // The event is named 'popular' in both modes. Its feed wraps mChannels as it stands after
        // the background step.
        owner.dispatchEvent(new ChannelEvent("popular", null).feed(new ChannelFeed().channels(mChannels)));
    }
}
