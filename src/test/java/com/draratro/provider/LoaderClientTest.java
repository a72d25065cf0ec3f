/*
 * Checks LoaderClient against a real FragmentActivity built by Robolectric. A LoaderRequest
 * executed after enterContext gets its loader from the activity, its result through
 * doLoadFinished, and create and complete events on its listener. A second test runs two
 * persistent requests whose loaders never deliver, cancels the first, deletes the client, and
 * expects the second request's loader to be gone from the activity's LoaderManager too.
 * LoaderClient is a shared instance, so tearDown deletes it after every test.
 */
package com.draratro.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.draratro.event.IEvent;
import com.draratro.model.event.BaseRequestEvent;
import com.draratro.provider.event.LoaderEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A request executed through the LoaderClient is loaded by a loader of the current activity. */
@RunWith(RobolectricTestRunner.class)
public class LoaderClientTest {

    @After
    public void tearDown() {
        LoaderClient.deleteInstance();
    }

    @Test
    public void requestIsLoadedInTheActivityContext() throws Exception {
        // setup drives the activity through create, start and resume, so its LoaderManager is
        // started by the time the request executes.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Makes this activity the current context, whose LoaderManager the requests below use.
        LoaderClient.instance().enterContext(activity);

        final List<String> events = new ArrayList<String>();
        final String[] loaded = new String[1];
        LoaderRequest<String> request = new LoaderRequest<String>() {
            @Override
            protected Loader<String> doCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<String>(context().getAppContext()) {
                    @Override
                    protected void onStartLoading() {
                        // AsyncTaskLoader does nothing on start by default; forceLoad starts
                        // loadInBackground, and without it no data would ever arrive.
                        forceLoad();
                    }

                    @Override
                    public String loadInBackground() {
                        return "programs";
                    }
                };
            }

            @Override
            protected void doLoadFinished(Loader<String> loader, String data) {
                loaded[0] = data;
            }
        };
        request.addEventListener(LoaderEvent.class, new LoaderRequest.Listener() {
            @Override
            public void onCreated(LoaderEvent event) {
                events.add("create");
            }

            @Override
            public void onReset(LoaderEvent event) {
                events.add("reset");
            }

            @Override
            public void onCompleted(BaseRequestEvent<?> event) {
                events.add("complete");
            }

            @Override
            public void onCancelled(BaseRequestEvent<?> event) {
                events.add("cancel");
            }

            @Override
            public void onFailed(BaseRequestEvent<?> event) {
                events.add("fail");
            }

            @Override
            public void onEvent(IEvent<?> event) {
            }
        });

        request.execute();
        // The background load runs on another thread and its result is delivered on the main
        // looper, so the loop sleeps and idles up to 3000 times at 20 ms each.
        for (int i = 0; i < 3000 && loaded[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("programs", loaded[0]);
        // The first request after a fresh LoaderClient gets the id "100"; the second test parses
        // such an id as the loader id.
        assertEquals("100", request.id());
        // Only create and complete fire, in that order: no reset, cancel or fail.
        assertEquals("[create, complete]", events.toString());
    }

    @Test
    public void cancellingOnePersistentRequestKeepsTheOtherTracked() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoaderClient.instance().enterContext(activity);
        LoaderRequest<String> first = idleRequest();
        LoaderRequest<String> second = idleRequest();
        // persistent(true) is set on each request before it executes.
        first.persistent(true).execute();
        second.persistent(true).execute();

        LoaderClient.instance().cancel(first);
        LoaderClient.deleteInstance();

        // The request id is also the loader id in the LoaderManager. A null loader shows that
        // deleteInstance destroyed the second request's loader, so it was still tracked after the
        // first request was cancelled.
        assertNull(activity.getSupportLoaderManager().getLoader(Integer.parseInt(second.id())));
    }

    private static LoaderRequest<String> idleRequest() {
        return new LoaderRequest<String>() {
            @Override
            protected Loader<String> doCreateLoader(int id, Bundle args) {
                // A plain Loader never delivers data, so both requests stay open until they are
                // cancelled or the client is removed.
                return new Loader<String>(context().getAppContext());
            }
        };
    }
}
