/*
 * Connects the provider cache and the server. As a loader request it reads TV providers from the
 * content provider sorted by name. The first time a load finishes empty, it starts a
 * Providers$LoaderRequest$Task to fetch and store providers. The load that finishes after that
 * fetch, and any load with rows, is reported as a "list" ProviderEvent through the owning
 * Providers dispatcher. delete and update are synchronous helpers that Providers$List and
 * Providers$Edit call on worker threads, and executeImmediately runs the loader's query outside
 * the loader.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.Loader;

import com.draratro.epg.model.Provider;
import com.draratro.epg.model.ProviderFeed;
import com.draratro.provider.CursorHelper$Columns;
import com.draratro.provider.LoaderClient;
import com.draratro.sel.espresso.io.epg.event.ProviderEvent;
import com.draratro.sel.espresso.io.epg.handler.ProviderHandler;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.TvProviders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class Providers$LoaderRequest extends EpgHelper$DbRequest {

    final Providers providers;
    /**
     * Postal code that the fetch task sends to the server and writes on each stored row; it is
     * package-visible so the task can read it and stays null until postalCode() is called.
     */
    String mPostalCode;
    private Providers$LoaderRequest$Task mTask;
    /**
     * True while a fetch started by doLoadFinished is pending, so an empty load after it is
     * reported instead of starting a second fetch.
     */
    private boolean mRemote;

    Providers$LoaderRequest(Providers providers) {
        this.providers = providers;
    }

    Providers$LoaderRequest postalCode(String postalCode) {
        mPostalCode = postalCode;
        return this;
    }

    /**
     * Runs the query and delete on the calling thread. It reads the postal code of the first row
     * returned (no sort order is given) and compares it with mPostalCode, ignoring case.
     */
    public void delete() {
        if (LoaderClient.instance().getContext() == null) {
            return;
        }

        final ContentResolver contentResolver = LoaderClient.instance().getContext().getContentResolver();

        Cursor c = contentResolver.query(contentUri(null), new String[] { "tvprovider_postal_code" }, null, null, null);

        String postalCode = null;
        if (c.moveToFirst()) {
            postalCode = CursorHelper$Columns.STRING.value(c, "tvprovider_postal_code", null);
        }
        c.close();

        // Stored providers belong to another postal code: drop them and the channels
        if (postalCode == null || !mPostalCode.equalsIgnoreCase(postalCode)) {
            // An empty table also leads here, because postalCode stays null, so channels are
            // cleared even when no providers were stored.
            contentResolver.delete(contentUri(null), null, null);
            EpgHelper.instance().channels().delete().executeImmediately();
        }
    }

    /**
     * Looks up the currently selected provider (the first selected row by name) and checks whether
     * the edited list still marks it selected. Example: stored selection A and a list marking A
     * selected sets reload to false, and nothing is written. A list marking only B writes every
     * listed provider's flag (B = "1", others "0") in one batch and deletes the cached channels.
     * With no stored selection, the batch always runs.
     */
    public void update(List<Provider> list) {
        Providers$Get get = new Providers$Get(providers);
        ProviderFeed selected = get.executeImmediately();

        Provider provider = null;
        if (selected != null && selected.providers().size() > 0) {
            provider = selected.providers().get(0);
        }

        boolean reload = true;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Provider p : list) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(contentUri(null));
            ContentValues values = new ContentValues();

            boolean selected1 = p.data().getBoolean("selected");

            if (provider != null && selected1 && p.id().equals(provider.id())) {
                reload = false;
            }

            builder.withSelection("tvprovider_id = ?", new String[] { p.id() });

            // Stored as the string "1" or "0", matching the "1" argument used by the selected
            // query.
            values.put("tvprovider_selected", selected1 ? "1" : "0");
            builder.withValues(values);
            ops.add(builder.build());

        }
        if (reload) {
            try {
                ContentResolver resolver = LoaderClient.instance().getContext().getContentResolver();
                // If the batch throws, the channel delete is skipped and the method returns
                // normally.
                resolver.applyBatch("com.draratro.sel.tvsideview.tvsprovider", ops);

                EpgHelper.instance().channels().delete().executeImmediately();
            } catch (RemoteException e) {
            } catch (OperationApplicationException e) {
            }
        }
    }

    /**
     * Synchronous query using the loader's uri, selection, arguments and order, converted by
     * ProviderHandler. With args {selected=true} it returns only selected providers; without a
     * LoaderClient context it returns null.
     */
    public ProviderFeed executeImmediately(Bundle args) {
        if (LoaderClient.instance().getContext() == null) {
            return null;
        }

        ContentResolver resolver = LoaderClient.instance().getContext().getContentResolver();
        Cursor cursor = resolver.query(contentUri(args), projection(args), selection(args), selectionArgs(args), sortOrder(args));

        ProviderHandler handler = new ProviderHandler();
        ProviderFeed feed = handler.handleResponse(cursor);

        cursor.close();

        return feed;
    }

    @Override
    public boolean cancel() {
        // Also aborts a running server fetch, which in turn aborts its network and credentials
        // requests.
        if (mTask != null) {
            mTask.abort();
        }

        return super.cancel();
    }

    @Override
    public Uri contentUri(Bundle args) {
        return EspressoProviderContract.TvProviders.CONTENT_URI;
    }

    @Override
    public String selection(Bundle args) {
        String selection;
        // "selected" = true limits the query to rows whose flag is "1"; any other args use the
        // superclass selection.
        if (args != null && args.getBoolean("selected", false)) {
            selection = "tvprovider_selected = ?";
        } else {
            selection = super.selection(args);
        }
        return selection;
    }

    @Override
    public String[] selectionArgs(Bundle args) {
        String[] values;
        if (args != null && args.getBoolean("selected", false)) {
            values = new String[] { "1" };
        } else {
            values = super.selectionArgs(args);
        }
        return values;
    }

    @Override
    public String sortOrder(Bundle args) {
        // Ascending by name. doLoadFinished sorts again because a feed taken from the fetch task
        // does not come from this query.
        return "tvprovider_name ASC";
    }

    @Override
    protected void doLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.doLoadFinished(loader, data);

        // Nothing cached locally: fetch the providers from the server once
        if (!mRemote && (data == null || data.getCount() == 0)) {
            // Marked persistent while the fetch runs. mRemote ensures that if the load after the
            // fetch is still empty, it is reported rather than fetched again.
            persistent(true);

            mRemote = true;
            mTask = new Providers$LoaderRequest$Task(this);
            mTask.execute(mPostalCode);
        } else {
            persistent(false);
            mRemote = false;

            if (data != null) {
                ProviderEvent event = new ProviderEvent("list", this);

                // After a fetch, the task's feed is used instead of the cursor, and the event has
                // no feed if the task got none; otherwise the cursor rows are converted.
                if (mTask != null) {
                    if (mTask.feed() != null) {
                        event.feed(mTask.feed());
                    }
                } else {
                    ProviderHandler handler = new ProviderHandler();
                    event.feed(handler.handleResponse(data));
                }

                if (event.feed() != null) {
                    Collections.sort(event.feed().providers(), new Comparator<Provider>() {
                        @Override
                        public int compare(Provider lhs, Provider rhs) {
                            return lhs.name().compareTo(rhs.name());
                        }
                    });
                }

                // Cleared before dispatch, so a later load converts its own cursor instead of
                // reusing this fetch's feed.
                mTask = null;
                providers.dispatchEvent(event);
            } else {
                // Reached only after a fetch (mRemote was true) with a null cursor: listeners
                // still get a "list" event with an empty feed and no request attached.
                ProviderEvent event = new ProviderEvent("list", null);
                event.feed(new ProviderFeed());
                providers.dispatchEvent(event);
            }
        }
    }
}
