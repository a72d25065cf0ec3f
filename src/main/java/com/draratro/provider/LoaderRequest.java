package com.draratro.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.draratro.event.EventDispatcher;
import com.draratro.event.IEvent;
import com.draratro.model.Request;
import com.draratro.model.event.BaseRequestEvent;
import com.draratro.provider.event.LoaderEvent;

import org.apache.http.client.ResponseHandler;

/**
 * A request served by a {@link Loader} of the current {@link LoaderClient} context. Executing it
 * hands it to the LoaderClient, which gives it a loader id and context and calls
 * {@link #send(Bundle)}. The request dispatches {@link LoaderEvent}s: "create" when its loader is
 * created, "complete" when the load finished, "reset" and "cancel".
 * <p>
 * Subclasses create the loader in {@link #doCreateLoader(int, Bundle)} (or override
 * onCreateLoader) and read the result in {@link #doLoadFinished(Loader, Object)}. Cursor requests
 * describe their query with contentUri, projection, selection, selectionArgs and sortOrder.
 *
 * @param <T> the loaded data type
 */
public abstract class LoaderRequest<T> extends EventDispatcher implements Request, LoaderManager.LoaderCallbacks<T> {

    /**
     * Listener for loader events; complete, fail and cancel arrive as for any request.
     */
    public interface Listener extends Request.Listener {
        void onCreated(LoaderEvent event);

        void onReset(LoaderEvent event);
    }

    private LoaderContextWrapper<?> mContext;
    /** A negative id lets the LoaderClient generate one. */
    private int mId = -1;
    private boolean mPersistent;

    public LoaderContextWrapper<?> context() {
        return mContext;
    }

    public LoaderRequest<T> context(LoaderContextWrapper<?> context) {
        mContext = context;
        return this;
    }

    @Override
    public String id() {
        return String.valueOf(mId);
    }

    @Override
    public LoaderRequest<T> id(String id) {
        mId = Integer.parseInt(id);
        return this;
    }

    public LoaderRequest<T> id(int id) {
        mId = id;
        return this;
    }

    /**
     * A persistent request is kept by the LoaderClient until its context exits or it is cancelled.
     */
    public boolean isPersistent() {
        return mPersistent;
    }

    public LoaderRequest<T> persistent(boolean persistent) {
        mPersistent = persistent;
        return this;
    }

    /**
     * Starts (or restarts) this request's loader in its context.
     */
    public void send(Bundle args) {
        if (mContext != null && mContext.getLoaderManager() != null) {
            mContext.getLoaderManager().restartLoader(mId, args, this);
        }
    }

    public Uri contentUri(Bundle args) {
        return null;
    }

    public String[] projection(Bundle args) {
        return null;
    }

    public String selection(Bundle args) {
        return null;
    }

    public String[] selectionArgs(Bundle args) {
        return null;
    }

    public String sortOrder(Bundle args) {
        return null;
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        dispatchEvent(new LoaderEvent("create", this));
        return doCreateLoader(id, args);
    }

    protected Loader<T> doCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        doLoadFinished(loader, data);
        dispatchEvent(new LoaderEvent("complete", this));
    }

    protected void doLoadFinished(Loader<T> loader, T data) {
        // may be overridden in subclasses
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
        dispatchEvent(new LoaderEvent("reset", this));
    }

    /**
     * Destroys the loader and dispatches "cancel".
     */
    @Override
    public boolean cancel() {
        if (mContext != null && mContext.getLoaderManager() != null) {
            mContext.getLoaderManager().destroyLoader(mId);
        }
        dispatchEvent(new LoaderEvent("cancel", this));
        return true;
    }

    /**
     * Executes this request through the LoaderClient in the current context.
     */
    @Override
    public Object execute() {
        LoaderClient.instance().execute(this);
        return this;
    }

    @Override
    public Object executeQuietly() {
        return execute();
    }

    @Override
    public Object executeImmediately() {
        return null;
    }

    @Override
    public Object executeImmediatelyQuietly() {
        return executeImmediately();
    }

    @Override
    public <R> R execute(ResponseHandler<R> handler) {
        return null;
    }

    @Override
    public <R> R executeQuietly(ResponseHandler<R> handler) {
        return execute(handler);
    }
}
