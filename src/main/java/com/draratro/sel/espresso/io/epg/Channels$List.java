/*
 * Loads a channel feed in one of two modes. In selected mode, doInBackground reads the rows
 * flagged as selected from the local table and onPostExecute dispatches a 'list' event to the
 * owner. In provider mode, doInBackground only fills a missing provider with the first selected
 * provider. onPostExecute then starts a Channels$LoaderRequest, which reports to the owner through
 * its own events.
 */
package com.draratro.sel.espresso.io.epg;

import android.os.Bundle;

import com.draratro.epg.model.ChannelFeed;
import com.draratro.epg.model.Provider;
import com.draratro.epg.model.ProviderFeed;
import com.draratro.sel.espresso.io.epg.event.ChannelEvent;
import com.draratro.util.AsyncTask;

/**
 * Request for a {@link ChannelFeed}, either for a provider or for the selected channels.
 */

public class Channels$List extends AsyncTask<Void, Void, Void> implements EpgHelper$Request
{
    /**
     * Set by the owner-only constructor or by selected(). It overrides any provider when the task
     * runs.
     */
    private boolean mSelected;
    private Provider mProvider;
    private ChannelFeed mChannels;
    private Channels$LoaderRequest mLoaderRequest;

    //******************************************************************************
    //* INTERFACE
    //******************************************************************************

    /**
     * Sets the selected channels as the ones to load.
     *
     * @return List request
     */
    public Channels$List selected()
    {
        mSelected = true;
        return this;
    }

    @Override
    public void abort()
    {
        if(mLoaderRequest != null) mLoaderRequest.cancel();
        this.cancel(true);
    }

    @Override
    public Object execute()
    {
        // Runs on the thread pool, so this request does not queue behind tasks started with the
        // plain execute().
        return super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Object executeQuietly()
    {
        return execute();
    }

    /**
     * Runs the background step on the caller's thread and skips onPostExecute. The result is null
     * in provider mode, because only the selected branch fills mChannels.
     */
    public ChannelFeed executeImmediately()
    {
        doInBackground();
        return mChannels;
    }

    //******************************************************************************
    //* PACKAGE
    //******************************************************************************

    public Channels$List(Channels owner)
    {
        this.owner = owner;
        // Without a provider, the request defaults to the selected channels.
        mSelected = true;
    }

    public Channels$List(Channels owner, Provider provider)
    {
        this.owner = owner;
        mProvider = provider;
    }

    //******************************************************************************
    //* PRIVATE
    //******************************************************************************

    final Channels owner;

    //******************************************************************************
    //* ASYNC-PROTOCOL
    //******************************************************************************

    @Override
    protected Void doInBackground(Void... arg0)
    {
        if(mSelected)
        {
            Bundle args = new Bundle();
            args.putBoolean("selected", true);
            // The 'selected' flag makes the loader request filter on tvchannel_selected = "1".
            mChannels = new Channels$LoaderRequest(owner, null).executeImmediately(args);
        }
        else if(mProvider == null)
        {
            // The provider list is fetched synchronously, because this code already runs on the
            // background thread.
            ProviderFeed providers = EpgHelper.instance().providers().get(null).selected().executeImmediately();
            if(providers != null && providers.providers().size() > 0)
            {
                // When no provider is selected, mProvider stays null and is still passed on to the
                // loader request.
                mProvider = providers.providers().get(0);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        if(!mSelected)
        {
            // Kept so that abort can cancel it. Its load results reach the owner through the
            // loader request's own dispatch.
            mLoaderRequest = new Channels$LoaderRequest(owner, mProvider);
            mLoaderRequest.executeQuietly();
        }
        else
        {
            // Event
            owner.dispatchEvent(new ChannelEvent("list", null).feed(mChannels).provider(mProvider));
        }
    }
}
