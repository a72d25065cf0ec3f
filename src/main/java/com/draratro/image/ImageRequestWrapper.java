package com.draratro.image;

import android.graphics.Bitmap;

import com.draratro.event.EventDispatcher;
import com.draratro.event.IEvent;
import com.draratro.geom.Size;
import com.draratro.image.event.ImageEvent;
import com.draratro.model.Request;
import com.draratro.model.event.BaseRequestEvent;
import com.draratro.util.TaskPool;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;

/**
 * An {@link ImageRequest} wrapper.
 *
 */
public class ImageRequestWrapper
    extends EventDispatcher
    implements ImageRequest, Request.Listener {

    /**
     * Every ImageRequest and Request call on this wrapper is passed on to this request.
     */
    private final ImageRequest mRequest;

    /**
     * @param request
     */
    public ImageRequestWrapper(ImageRequest request) {
        mRequest = request;
        // The wrapper listens with once for the wrapped request's ImageEvent. The outcome comes
        // back through onCancelled, onCompleted or onFailed.
        mRequest.once(ImageEvent.class, this);
    }

    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequest#isCacheable()
     */
    @Override
    public boolean isCacheable() {
        return mRequest.isCacheable();
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request#execute()
     */
    @Override
    public Object execute()
        throws IOException {
        return mRequest.execute();
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request#executeQuietly()
     */
    @Override
    public Object executeQuietly() {
        // This calls this.execute(), so a subclass override of execute() also applies here. An
        // IOException is swallowed and null is returned.
        Object result = null;
        try {
            result = execute();
        } catch (IOException e) {
            // no handling for executeQuietly
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request#executeImmediately()
     */
    @Override
    public Object executeImmediately()
        throws IOException {
        return mRequest.executeImmediately();
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request#executeImmediatelyQuietly()
     */
    @Override
    public Object executeImmediatelyQuietly() {
        // An IOException is swallowed and null is returned.
        Object result = null;
        try {
            result = executeImmediately();
        } catch (IOException e) {
            // no handling for executeQuietly
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request#execute(org.apache.http.client.ResponseHandler)
     */
    @Override
    public <T> T execute(ResponseHandler<T> handler)
        throws IOException {
        return mRequest.execute(handler);
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request#executeQuietly(org.apache.http.client.ResponseHandler)
     */
    @Override
    public <T> T executeQuietly(ResponseHandler<T> handler) {
        // An IOException is swallowed and null is returned.
        T result = null;
        try {
            result = execute(handler);
        } catch (IOException e) {
            // no handling for executeQuietly
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequest#bitmap()
     */
    @Override
    public Bitmap bitmap() {
        return mRequest.bitmap();
    }

    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequest#defaultImage()
     */
    @Override
    public Bitmap defaultImage() {
        return mRequest.defaultImage();
    }

    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequest#scaledSize()
     */
    @Override
    public Size<Integer> scaledSize() {
        return mRequest.scaledSize();
    }

    @Override
    public boolean cancel() {
        return mRequest.cancel();
    }

    /**
     * @return wrapped request
     */
    protected ImageRequest wrappedRequest() {
        return mRequest;
    }

    // ==========================================================
    // Methods
    // ==========================================================
    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequest#key()
     */
    @Override
    public Object key() {
        return mRequest.key();
    }

    /* (non-Javadoc)
     * @see com.draratro.image.ImageRequest#key(java.lang.Object)
     */
    @Override
    public ImageRequest key(Object key) {
        // This returns whatever the wrapped request returns, not this wrapper. The result must be
        // an ImageRequest, or the cast throws ClassCastException.
        return (ImageRequest) mRequest.key(key);
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request#id()
     */
    @Override
    public String id() {
        return mRequest.id();
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request#id(java.lang.String)
     */
    @Override
    public Request id(String id) {
        // This returns the wrapped request's result, not this wrapper.
        return mRequest.id(id);
    }

    public void onEvent(IEvent<?> event) {
        // may be overridden in subclasses
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request.Listener#onCancelled(com.draratro.model.event.BaseRequestEvent)
     */
    public void onCancelled(BaseRequestEvent<?> event) {
        // The order is: first a TaskPool task event, then the original event re-targeted to this
        // wrapper, then the subclass hook. Listeners therefore see the wrapper as the request
        // before the hook runs.
        dispatchEvent(new TaskPool.Task.Event("cancel", this));

        // preserve original event
        dispatchEvent(event.request(this));

        doCancelled(event);
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request.Listener#onCompleted(com.draratro.model.event.BaseRequestEvent)
     */
    public void onCompleted(BaseRequestEvent<?> event) {
        // Same order as onCancelled: task event, re-targeted original event, then doCompleted.
        dispatchEvent(new TaskPool.Task.Event("complete", this));

        // preserve original event
        dispatchEvent(event.request(this));

        doCompleted(event);
    }

    /* (non-Javadoc)
     * @see com.draratro.model.Request.Listener#onFailed(com.draratro.model.event.BaseRequestEvent)
     */
    public void onFailed(BaseRequestEvent<?> event) {
        // Same order as onCancelled: task event, re-targeted original event, then doFailed.
        dispatchEvent(new TaskPool.Task.Event("fail", this));

        // preserve original event
        dispatchEvent(event.request(this));

        doFailed(event);
    }

    /**
     * @param event
     */
    protected void doCancelled(BaseRequestEvent<?> event) {
        // may be overridden in subclasses
    }

    /**
     * @param event
     */
    protected void doCompleted(BaseRequestEvent<?> event) {
        // may be overridden in subclasses
    }

    /**
     * @param event
     */
    protected void doFailed(BaseRequestEvent<?> event) {
        // may be overridden in subclasses
    }
}
