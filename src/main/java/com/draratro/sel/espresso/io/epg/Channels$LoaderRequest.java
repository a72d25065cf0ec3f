/*
 * Reads and writes the app's channel table and keeps a second channel table in the Tsv provider in
 * step. Listing runs through the loader. When a load finishes with no rows, the request starts a
 * Channels$LoaderRequest$Task to fetch the provider's channels and stays persistent. The next
 * finished load builds a 'list' event from the fetched feed or the cursor and sends it to this
 * request's listeners and to the owning Channels. executeImmediately queries the same table
 * synchronously, select flags chosen channels in both tables, and delete empties the app table.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.Loader;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.ChannelFeed;
import com.draratro.epg.model.Provider;
import com.draratro.provider.LoaderClient;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.epg.event.ChannelEvent;
import com.draratro.sel.espresso.io.epg.handler.ChannelHandler;
import com.draratro.sel.espresso.tvcinterface.TsvProviderContract$TsvChannels;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.TvChannels;

import java.util.ArrayList;
import java.util.List;

public class Channels$LoaderRequest extends EpgHelper$DbRequest
{
    /**
     * True while a fetch started by doLoadFinished is pending. It stops a second empty result from
     * starting another fetch.
     */
    private boolean mRemote;
    /**
     * Package-visible so the task can put the provider in its 'list' event.
     */
    Provider mProvider;
    /**
     * The remote fetch. Once it has a feed, the next event uses that feed instead of parsing the
     * cursor.
     */
    private Channels$LoaderRequest$Task mTask;

    //******************************************************************************
    //* INTERFACE
    //******************************************************************************

    public void delete()
    {
        ContentResolver resolver = LoaderClient.instance().getContext().getContentResolver();
        // A null selection with null arguments removes every row.
        resolver.delete(contentUri(null), null, null);
    }

    public void select(List<Channel> selected)
    {
        // The app table is updated first and the Tsv table second. The exceptions each method
        // catches do not stop the other update.
        selectEspresso(selected);
        selectTsv(selected);
    }

    private void selectEspresso(List<Channel> selected)
    {
        if(LoaderClient.instance().getContext() == null) return;
        ContentResolver resolver = LoaderClient.instance().getContext().getContentResolver();

        // Deselect all
        ContentValues values = new ContentValues();
        values.put("tvchannel_selected", "0");
        // With channels to select, the reset is the batch's first operation, so a failed batch
        // leaves the previous selection in place.
        if(selected == null)
        {
            // With no list, every row is cleared and nothing is selected.
            resolver.update(contentUri(null), values, null, null);
        }


        // Select
        if(selected != null)
        {
            // Apply batch
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(ContentProviderOperation.newUpdate(contentUri(null)).withValues(values).build());
            for(Channel channel: selected)
            {
                // Insert operation
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(contentUri(null));
                // Each channel's row is matched on both id and number. A channel whose stored
                // number differs stays unselected.
                values = new ContentValues();

                // Match channel / update selected
                builder.withSelection("tvchannel_id = ? and tvchannel_number = ?", new String[] {
                        channel.id(),
                        channel.number() }
                );

                // Flag selected
                values.put("tvchannel_selected", "1");
                builder.withValues(values);

                operations.add(builder.build());
            }

            // Execute batch
            try
            {
                // The batch is addressed to the provider authority by name. RemoteException and
                // OperationApplicationException are ignored; the provider applies the batch in one
                // transaction, so the reset is rolled back with it.
                resolver.applyBatch("com.draratro.sel.tvsideview.tvsprovider", operations);
            }
            catch (RemoteException e){}
            catch (OperationApplicationException e){}
        }
    }

    private void selectTsv(List<Channel> selected)
    {
        if(LoaderClient.instance().getContext() == null) return;
        ContentResolver resolver = LoaderClient.instance().getContext().getContentResolver();

        // Deselect all
        ContentValues values = new ContentValues();
        values.put("channel_favorite", "0");
        try
        {
            // The Tsv reset runs on its own, outside the batch. If the batch below fails, every
            // Tsv channel is left unselected.
            resolver.update(TsvProviderContract$TsvChannels.CONTENT_URI, values, null, null);
        }
        catch (IllegalArgumentException e){}


        // Select
        if(selected != null)
        {
            // Apply batch
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // Rows are matched on channel_gnid, which holds the full channel id written by the
            // task.
            for(Channel channel: selected)
            {
                // Insert operation
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(TsvProviderContract$TsvChannels.CONTENT_URI);
                values = new ContentValues();

                // Match channel / update selected
                builder.withSelection(
                        "channel_gnid = ? and channel_number = ?",
                        new String[] { channel.id(), channel.number() }
                );

                // Flag selected
                values.put("channel_favorite", "1");
                builder.withValues(values);

                operations.add(builder.build());
            }

            // Execute batch
            try
            {
                // The not-empty preference and the update-channels broadcast happen only after the
                // batch applies. Any of the three caught exceptions skips both.
                resolver.applyBatch("com.draratro.tvsideview.common.epg.db", operations);
                AppConfig.getSharedPreferenceTvsEpgDb().edit().putBoolean(AppConfig.SHARED_PREFERENCE_TVS_EPG_CHANNEL_DB_NOT_EMPTY, true).commit();
                Context context = LoaderClient.instance().getContext().getAppContext();
                Intent intent = new Intent("com.draratro.tvsideview.epg.ACTION_UPDATE_CHANNELS");
                if(context != null) context.sendBroadcast(intent);
            }
            catch (RemoteException e){}
            catch (OperationApplicationException e){}
            catch (IllegalArgumentException e){}
        }
    }

    //******************************************************************************
    //* REQUEST
    //******************************************************************************

    @Override
    public boolean cancel()
    {
        // Stops the remote fetch before the base request is cancelled.
        if(mTask != null) mTask.abort();
        return super.cancel();
    }

    //******************************************************************************
    //* PACKAGE
    //******************************************************************************

    final Channels owner;

    public Channels$LoaderRequest(Channels owner)
    {
        this.owner = owner;
    }

    public Channels$LoaderRequest(Channels owner, Provider provider)
    {
        this.owner = owner;
        mProvider = provider;
    }

    //******************************************************************************
    //* PROTECTED URI
    //******************************************************************************

    @Override
    public Uri contentUri(Bundle args)
    {
        // Every query, update and delete here targets the same table, whatever the args.
        return EspressoProviderContract.TvChannels.CONTENT_URI;
    }

    @Override
    public String selection(Bundle args)
    {
        // Only a bundle with 'selected' set to true narrows the query. Null args or a false flag
        // use the base selection.
        if(args == null || !args.getBoolean("selected", false)) return super.selection(args);
        return "tvchannel_selected = ?";
    }

    @Override
    public String[] selectionArgs(Bundle args)
    {
        if(args == null || !args.getBoolean("selected", false)) return super.selectionArgs(args);
        // "1" is the value select writes for chosen channels.
        return new String[] { "1" };
    }

    //******************************************************************************
    //* IMMEDIATE
    //******************************************************************************

    public ChannelFeed executeImmediately(Bundle args)
    {
        if(LoaderClient.instance().getContext() == null) return null;

        ContentResolver resolver = LoaderClient.instance().getContext().getContentResolver();
        // Each part of the query comes from the overrides above. Args with 'selected' true
        // therefore return only rows flagged "1".
        Cursor cursor = resolver.query(contentUri(args), projection(args), selection(args), selectionArgs(args), sortOrder(args));
        ChannelFeed channels = new ChannelHandler().handleResponse(cursor);
        cursor.close();

        return channels;
    }

    //******************************************************************************
    //* LOADER-CLIENT
    //******************************************************************************

    @Override
    protected void doLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // The base handling runs before the fetch-or-parse decision below.
        super.doLoadFinished(loader, cursor);

        // ***
        // *** LOAD REMOTE (if empty and not already loading)
        // ***

        if(!mRemote && (cursor == null || cursor.getCount() == 0))
        {
            // Request list
            mTask = new Channels$LoaderRequest$Task(this);
            // Example: a first load with 0 rows and mRemote false starts this fetch. The next
            // finished load goes to the else branch even if it is still empty, because mRemote is
            // now true, so at most one fetch runs per empty result.
            mTask.execute(mProvider);

            // Remain active
            persistent(true);
            // Persistent keeps the request alive until the load that follows the fetch.
            mRemote = true;
        }

        // ***
        // *** PARSE LOCAL DATA (once available)
        // ***

        else
        {
            // Clearance
            persistent(false);
            // Resetting mRemote lets a later empty load start a new fetch. A null cursor here ends
            // the cycle without an event.
            mRemote = false;

            // Parse
            if(cursor != null)
            {
                // Create event
                ChannelEvent event = new ChannelEvent("list", this).provider(mProvider);

                // Feed (from remote or parse)
                if(mTask != null && mTask.feed() != null) event.feed(mTask.feed());
                else event.feed(new ChannelHandler().handleResponse(cursor));

                // Dispatch
                mTask = null;
                // mTask is cleared so a later load parses its cursor instead of reusing this feed.
                // The same event goes to this request's listeners and then to the owner.
                this.dispatchEvent(event);
                owner.dispatchEvent(event);
            }
        }
    }
}
