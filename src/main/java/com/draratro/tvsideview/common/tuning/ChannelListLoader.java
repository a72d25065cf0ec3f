/*
 * Fetches the TV channel source URIs from a Scalar device and reports them through a
 * ChannelListCallback. loadChannelList checks its arguments, resolves the client from the
 * application's RemoteClientManager and requests the scheme list. Only when a tv scheme is present
 * does it go on through loadChannels to request the tv data sources; otherwise it reports a null
 * list. A failure status from either request is passed to onError.
 */
package com.draratro.tvsideview.common.tuning;

import app.callback.ChannelListListener;
import app.callback.ChannelSummaryListener;
import app.model.SchemeInfo;
import app.model.SourceRef;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.scalar.ScalarClient;

import java.util.ArrayList;
import java.util.List;

public class ChannelListLoader {
    public static void loadChannels(ChannelListCallback callback, ScalarClient client) {
        requestChannelList(callback, client);
    }

    /**
     * An id of 3 gives fav:tv?id=3.
     */
    public static String buildFavoriteUri(int id) {
        return "fav:tv?id=" + id;
    }

    public static ScalarClient getScalarClient(RemoteClientManager clientManager, String scalarUdn) {
        // Both exceptions from the client lookup become null, so callers must test the result
        // before use.
        try {
            return clientManager.getScalarClient(scalarUdn);
        } catch (RemoteClientManager.ClientTypeException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void requestChannelList(final ChannelListCallback callback, final ScalarClient sc) {
        sc.getAvContentService().requestDataSources("tv", new ChannelListListener() {

            @Override
            public void onSourcesReceived(SourceRef[] sources) {
                List<String> uriList = new ArrayList<String>();
                // Keeps the order in which the service listed the sources, taking only each source
                // string.
                for (SourceRef ref : sources) {
                    uriList.add(ref.source);
                }
                callback.onChannelList(uriList);
            }

            @Override
            public void handleStatus(int statusCode, String errorLine) {
                callback.onError(statusCode);
            }
        });
    }

    public static boolean loadChannelList(String scalarUdn, Context context, final ChannelListCallback callback) throws IllegalArgumentException {

        // Throws IllegalArgumentException before any callback if an argument is null. When no
        // application or Scalar client is available, it reports a null list synchronously and
        // returns false. It returns true once the scheme request is sent, with the outcome
        // delivered later.
        if (callback == null || scalarUdn == null || context == null) {
            throw new IllegalArgumentException();
        }

        TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
        if (null == application) {
            callback.onChannelList(null);
            return false;
        }
        final RemoteClientManager clientManager = application.getRemoteClientManager();
        final ScalarClient sc = getScalarClient(clientManager, scalarUdn);
        if (sc == null) {
            callback.onChannelList(null);
            return false;
        }

        sc.getAvContentService().requestSchemeList(new ChannelSummaryListener() {
            @Override
            public void onSchemesReceived(SchemeInfo[] schemes) {
                if (schemes == null) {
                    callback.onChannelList(null);
                    return;
                }
                for (SchemeInfo scheme : schemes) {
                    // Only an exact tv scheme counts; the first one starts the channel request and
                    // ends the scan.
                    if (!TextUtils.isEmpty(scheme.scheme) && scheme.scheme.equals("tv")) {
                        loadChannels(callback, sc);
                        return;
                    }
                }
                // A scheme list without tv is reported as a null list through onChannelList, not
                // through onError.
                callback.onChannelList(null);
            }

            @Override
            public void handleStatus(int statusCode, String errorLine) {
                callback.onError(statusCode);
            }
        });
        return true;
    }
}
