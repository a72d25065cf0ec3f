/*
 * Background task that saves which providers are selected. It hands the edited list to a
 * Providers$LoaderRequest, whose update rewrites the selection flags and clears cached channels
 * when the selection changed. abort cancels that loader request if it exists, then cancels this
 * task.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.epg.model.Provider;
import com.draratro.util.AsyncTask;

import java.util.List;

public class Providers$Edit extends AsyncTask<Void, Void, Void> implements EpgHelper$Request {

    final Providers providers;
    private final List<Provider> mProviders;
    private Providers$LoaderRequest mLoaderRequest;

    public Providers$Edit(Providers providers, List<Provider> list) {
        this.providers = providers;
        mProviders = list;
    }

    @Override
    public void abort() {
        if (mLoaderRequest != null) {
            mLoaderRequest.cancel();
        }
        cancel(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Created only inside doInBackground, so an abort before the task runs cancels just the
        // task itself.
        mLoaderRequest = new Providers$LoaderRequest(providers);
        mLoaderRequest.update(mProviders);
        return null;
    }

    @Override
    public Object execute() {
        return super.execute();
    }

    @Override
    public Object executeQuietly() {
        return super.execute();
    }

}
