/*
 * Reads providers from the local store without going to the server. executeImmediately queries
 * synchronously on the calling thread and returns the feed. execute runs the same query through
 * the task pool and then dispatches a "list" ProviderEvent that carries the result. The
 * one-argument constructor asks for selected providers; the two-argument one passes a providerId
 * argument instead.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.util.TaskPool;
import android.os.Bundle;

import com.draratro.epg.model.ProviderFeed;
import com.draratro.sel.espresso.io.epg.event.ProviderEvent;
import com.draratro.util.TaskPool.BaseTask;

public class Providers$Get extends TaskPool.BaseTask<Void, Void, Void> implements EpgHelper$Request {

    final Providers providers;
    private Providers$LoaderRequest mLoaderRequest;
    private ProviderFeed mProviders;
    private boolean mSelected;
    private String mProviderId;

    public Providers$Get(Providers providers) {
        this.providers = providers;
        // Because selected is checked first in executeImmediately, this form always queries rows
        // with tvprovider_selected = "1", even after a providerId is set.
        mSelected = true;
    }

    public Providers$Get(Providers providers, String providerId) {
        this.providers = providers;
        mProviderId = providerId;
    }

    @Override
    protected void doPostExecute(Void result) {
        // mProviders is null when no LoaderClient context was available, so listeners can receive
        // a list event with a null feed.
        providers.dispatchEvent(new ProviderEvent("list", null).feed(mProviders));
    }

    @Override
    public ProviderFeed executeImmediately() {
        Bundle args = new Bundle();
        // Only one filter goes into args. With neither set, the query uses the superclass
        // selection.
        if (mSelected) {
            args.putBoolean("selected", true);
        } else if (mProviderId != null) {
            args.putString("providerId", mProviderId);
        }

        mLoaderRequest = new Providers$LoaderRequest(providers);
        mProviders = mLoaderRequest.executeImmediately(args);
        return mProviders;
    }

    public Providers$Get selected() {
        mSelected = true;
        return this;
    }

    @Override
    public void abort() {
        if (mLoaderRequest != null) {
            mLoaderRequest.cancel();
        }
        cancel(true);
    }

    @Override
    public Object execute() {
        return super.execute();
    }

    @Override
    public Object executeQuietly() {
        return execute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        executeImmediately();
        return null;
    }

}
