/*
 * Refreshes the provider list for a postal code in two stages. On a pool thread it deletes stored
 * providers and channels that belong to another postal code. Back on the main thread, it starts a
 * loader request that reads the store and, if the store is empty, fetches providers from the
 * server.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.util.AsyncTask;

public class Providers$List extends AsyncTask<Void, Void, Void> implements EpgHelper$Request {

    final Providers providers;
    private String mPostalCode;
    private Providers$LoaderRequest mLoaderRequest;

    public Providers$List(Providers providers, String postalCode) {
        this.providers = providers;
        mPostalCode = postalCode;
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
        // Uses the shared thread pool executor instead of the default execute path.
        return super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Object executeQuietly() {
        return execute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Providers$LoaderRequest loaderRequest = new Providers$LoaderRequest(providers);
        mLoaderRequest = loaderRequest.postalCode(mPostalCode);
        mLoaderRequest.delete();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Providers$LoaderRequest loaderRequest = new Providers$LoaderRequest(providers);
        mLoaderRequest = loaderRequest.postalCode(mPostalCode);
        // A new request object replaces mLoaderRequest, so a later abort cancels this load rather
        // than the finished delete.
        mLoaderRequest.executeQuietly();
    }

}
