/*
 * Server fetch used by Providers$LoaderRequest. Once authenticate succeeds, it lists providers for
 * the request's postal code and writes each one as a row (id, name, postal code) into the TV
 * providers content provider. It keeps the feed so that the loader request can attach it to its
 * next list event. On the main thread, a missing feed cancels the request and dispatches a "fail"
 * event unless the task was cancelled; a feed with no providers reports an empty load to the
 * loader request.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.draratro.epg.Epg$Request;
import com.draratro.epg.EpgException;
import com.draratro.epg.model.Provider;
import com.draratro.epg.model.ProviderFeed;
import com.draratro.model.Fault;
import com.draratro.sel.espresso.EspressoApp;
import com.draratro.sel.espresso.io.epg.event.ProviderEvent;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.TvProviders;
import com.draratro.util.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Providers$LoaderRequest$Task extends EpgHelper$AuthTask<String, Void, ProviderFeed> {

    final Providers$LoaderRequest request;
    private ProviderFeed mFeed;
    /**
     * This task's own providers-list request, separate from the credentials request held by the
     * superclass. abort stops this one, and super.abort stops the other.
     */
    private Epg$Request mRequest;

    Providers$LoaderRequest$Task(Providers$LoaderRequest request) {
        this.request = request;
    }

    public ProviderFeed feed() {
        return mFeed;
    }

    @Override
    public void abort() {
        if (mRequest != null) {
            // Same pattern as the superclass: the network abort runs on a separate background
            // task.
            new AsyncTask<Epg$Request, Void, Void>() {
                @Override
                protected Void doInBackground(Epg$Request... params) {
                    if (params[0] != null) {
                        params[0].abort();
                    }
                    return null;
                }
            }.execute(mRequest);
            mRequest = null;
        }
        super.abort();
    }

    @Override
    protected void onPostExecute(ProviderFeed tvProviderFeed) {
        super.onPostExecute(tvProviderFeed);

        // The fail event carries the Fault recorded during doInBackground, or null if authenticate
        // returned false without one.
        if (mFeed == null && !isCancelled()) {
            request.cancel();
            request.providers.dispatchEvent(new ProviderEvent("fail", request, error()));
        } else if (mFeed != null && mFeed.providers() != null && mFeed.providers().size() == 0) {
            // Report an empty result to the loader
            request.onLoadFinished(null, null);
        }
    }

    @Override
    protected ProviderFeed doInBackground(String... params) {
        mFeed = null;
        if (authenticate()) {
            try {
                // Uses the shared helper's Epg, which authenticate may just have replaced.
                // params[0] is the postal code that doLoadFinished passes to execute.
                mRequest = EpgHelper.instance().epg().providers().list(params[0]);
                mFeed = (ProviderFeed) mRequest.execute();
            } catch (EpgException e) {
                Fault error = new Fault().exception(e);
                error(error);
            } catch (IOException e) {
                Fault error = new Fault().exception(e);
                error(error);
            }

        }

        if (mFeed != null) {
            // Prefers the request's app context over the application-wide one. If neither exists,
            // the feed is returned unstored through mFeed, so onPostExecute does not take the fail
            // path.
            Context context = EspressoApp.getContext();
            if (request.context() != null) {
                context = request.context().getAppContext();
            }

            if (context == null) {
                return null;
            }

            final ContentResolver contentResolver = context.getContentResolver();

            List<ContentValues> cvList = new ArrayList<ContentValues>();

            // Each row carries the request's postal code, which LoaderRequest.delete compares
            // later. For example, rows fetched for "10001" survive list("10001") but are cleared
            // by list("94105").
            int size = mFeed.providers().size();
            for (int i = 0; i < size; i++) {
                Provider provider = mFeed.providers().get(i);
                ContentValues values = new ContentValues();
                values.put("tvprovider_id", provider.id());
                values.put("tvprovider_name", provider.name());
                values.put("tvprovider_postal_code", request.mPostalCode);
                cvList.add(values);
            }

            if (contentResolver != null) {
                // All rows go in one bulkInsert; an empty feed inserts nothing.
                contentResolver.bulkInsert(EspressoProviderContract.TvProviders.CONTENT_URI, cvList.toArray(new ContentValues[0]));
            }
        }

        return mFeed;
    }

}
