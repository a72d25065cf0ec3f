/*
 * Sends each JSON request body over HTTP on a background task and reports the result to a response
 * handler, racing it against an optional timer. sendRequest records the id in pendingRequestIds,
 * starts the timer through scheduleTimeout, then hands the exchange to AsyncExecutor.runAsync.
 * Whichever of reply, error or timer first succeeds in removePendingRequest delivers the single
 * callback, and the other is dropped. open and close report to the ConnectionListener from other
 * threads. close empties the pending list, so replies and timeouts still in flight find nothing to
 * deliver.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpClient implements RequestTransport
{

    @Override
    public void setTimeout(int msec)
    {
        // Only transports built by later sendRequest calls use the new value; each request's own
        // timeout still drives send and the timer.
        timeout = msec;
    }

    @Override
    public Status sendRequest(final OrbClient.ResponseHandler handler, final int id, final String body, final int timeout, final ClientContext context, Map<String, String> headers)
    {
        synchronized (lock)
        {
            // Recorded before the timer or the worker starts, so neither can look for the id
            // before it exists.
            pendingRequestIds.add(Integer.valueOf(id));
        }
        // Each request gets a fresh transport built with the client-wide timeout; the per-call
        // timeout goes to send below.
        final HttpTransport transport = new HttpTransport(context, this.timeout);
        transport.putHeaderValues("Content-Type", JSON_CONTENT_TYPES);
        // Outside debug mode, each request asks the server to close the connection after the
        // reply.
        if (!context.isDebugEnabled())
        {
            transport.putHeaderValues("Connection", CONNECTION_CLOSE_HEADERS);
        }
        transport.addCookies(context.getCookies());
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                transport.addHeader(entry.getKey(), entry.getValue());
            }

        }
        // The worker and the timer share this flag, and removePendingRequest lets only one of them
        // claim it.
        final OneShotFlag future = new OneShotFlag();
        scheduleTimeout(id, handler, timeout, future);
        // Runs on the executor of the client's own context. The context passed in is used only for
        // the debug flag and for cookies.
        AsyncExecutor.runAsync(config, new Runnable() {

            @Override
            public void run()
            {
                String reply;
                reply = null;
                try
                {
                    reply = transport.send(getUrl(AsyncHttpClient.this), body, timeout);
                    Map<String, List<String>> responseHeaders = transport.getResponseHeaders();
                    // Cookies are updated even when the reply later turns out to be late or
                    // unparseable.
                    if (responseHeaders != null && responseHeaders.size() != 0)
                    {
                        context.updateCookies(responseHeaders);
                    }
                    JSONObject error = new JSONObject(reply);
                    // optInt gives 0 when the reply carries no id, so such a reply matches only
                    // request id 0.
                    int replyId = error.optInt("id");
                    // False when the timer fired first or close cleared the list; the reply is
                    // then dropped without a callback.
                    if (tryRemovePending(AsyncHttpClient.this, id, future))
                    {
                        if (replyId == id)
                        {
                            handler.onResponse(error);
                        } else
                        {
                            OrbLog.warningWithUri(getTag(), getUri(AsyncHttpClient.this), "Request ID mismatch");
                            handler.onStatus(Status.ILLEGAL_RESPONSE);
                        }
                    }
                }
                catch (HttpException e)
                {
                    if (tryRemovePending(AsyncHttpClient.this, id, future))
                    {
                        OrbLog.warningWithUri(getTag(), getUri(AsyncHttpClient.this), (new StringBuilder()).append("HTTP error: ").append(e.getCode()).toString());
                        handler.onStatus(Status.valueOf(e.getCode()));
                    }
                }
                catch (JSONException e)
                {
                    if (tryRemovePending(AsyncHttpClient.this, id, future))
                    {
                        OrbLog.warningWithUri(getTag(), getUri(AsyncHttpClient.this), (new StringBuilder()).append("JSON parsing error: ").append(reply).toString());
                        handler.onStatus(Status.ILLEGAL_RESPONSE);
                    }
                }
            }
        });
        // OK only means the request was handed off; the outcome arrives later through the handler.
        return Status.OK;
    }

    @Override
    public boolean isFullDuplex()
    {
        return false;
    }

    @Override
    public void close()
    {
    		AsyncExecutor.runInNewThread(
    			new Runnable() {
    	            @Override
    	            public void run()
    	            {
    	                synchronized (lock)
    	                {
    	                    // The ids are cleared before onClose, so replies and timers still in
    	                    // flight find no id and stay silent.
    	                    pendingRequestIds.clear();
    	                }
    	                listener.onClose();
    	            }
    	        }
    		);

    }

    public Status open()
    {
        // onOpen is reported asynchronously, after open has already returned OK.
        AsyncExecutor.runAsync(config, new Runnable() {

            @Override
            public void run()
            {
                listener.onOpen();
            }
        }

);
        return Status.OK;
    }

    public final void scheduleTimeout(final int id, OrbClient.ResponseHandler handler, final int timeout, final OneShotFlag future)
    {
        // A zero or negative timeout means no timer, which also keeps AsyncExecutor.schedule from
        // throwing.
        if (timeout <= 0)
        {
            return;
        } else
        {
            // the timer must not keep the handler alive
            final WeakReference<OrbClient.ResponseHandler> handlerRef = new WeakReference<>(handler);
            AsyncExecutor.schedule(new Runnable() {

                @Override
                public void run()
                {
                    if (tryRemovePending(AsyncHttpClient.this, id, future))
                    {
                        // If the handler has already been collected, the id is still removed but
                        // nothing is reported.
                        OrbClient.ResponseHandler handler = handlerRef.get();
                        if (handler != null)
                        {
                            OrbLog.warningWithUri(getTag(), getUri(AsyncHttpClient.this), "Timeout");
                            handler.onStatus(Status.RESPONSE_TIMEOUT);
                        }
                    }
                }
            }, timeout);
            return;
        }
    }

    // Only the first of response and timeout both removes the id and claims the flag.
    public final boolean removePendingRequest(int id, OneShotFlag future)
    {
        boolean flag;
        synchronized (lock)
        {
            // Boxing with Integer.valueOf selects List.remove(Object); a bare int would remove by
            // index instead. The && skips tryAcquire when the id is already gone.
            flag = pendingRequestIds.remove(Integer.valueOf(id)) && future.tryAcquire();
        }
        return flag;
    }

    public static ConnectionListener getListener(AsyncHttpClient plain)
    {
        return plain.listener;
    }

    /**
     * Returns the live lock, and getPendingIds returns the live list, so callers reach the same
     * objects sendRequest synchronizes on.
     */
    public static Object getLock(AsyncHttpClient plain)
    {
        return plain.lock;
    }

    public static List getPendingIds(AsyncHttpClient plain)
    {
        return plain.pendingRequestIds;
    }

    public static URL getUrl(AsyncHttpClient plain)
    {
        return plain.url;
    }

    public static boolean tryRemovePending(AsyncHttpClient plain, int id, OneShotFlag future)
    {
        return plain.removePendingRequest(id, future);
    }

    public static String getTag()
    {
        return TAG;
    }

    public static URI getUri(AsyncHttpClient plain)
    {
        return plain.uri;
    }

    public AsyncHttpClient(OrbClient ic, int timeout, ConnectionListener listener)
    {
        pendingRequestIds = new ArrayList<>();
        lock = new Object();
        uri = ic.getUri();
        try
        {
            // URI.toURL also throws IllegalArgumentException for a relative URI, so both failures
            // surface as that exception.
            url = ic.getUri().toURL();
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("Malformed URL exception");
        }
        this.timeout = timeout;
        this.listener = listener;
        config = ic.getContext();
    }

    public static final String TAG = "AsyncHttpClient";
    /**
     * Unmodifiable one-element lists shared by every request.
     */
    public static final List<String> JSON_CONTENT_TYPES;
    public static final List<String> CONNECTION_CLOSE_HEADERS;
    public final List<Integer> pendingRequestIds;
    public final Object lock;
    public final URI uri;
    public final URL url;
    public final ClientContext config;
    public final ConnectionListener listener;
    public int timeout;

    static 
    {
        List<String> tmpContentTypes = new ArrayList<String>() {
        	{
        		add("application/json");
        	}
        };
        JSON_CONTENT_TYPES = Collections.unmodifiableList(tmpContentTypes);
        List<String> tmpConnectionHeaders = new ArrayList<String>() {
        	{
        		add("close");
        	}
        };
        CONNECTION_CLOSE_HEADERS = Collections.unmodifiableList(tmpConnectionHeaders);
    }
}
