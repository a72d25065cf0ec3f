/*
 * Holds a fixed array of deep-link handlers and looks them up by the string each returns from
 * getDescription, which the methods here treat as a device uuid. containsUuid and findClient scan
 * the array in order and skip null slots. getRecords maps the handlers to the device records the
 * application's remote client manager has registered. connectClient resolves a handler and runs
 * its deep link, and reports a missing handler through the callback.
 */
package app.devicegroup;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.ArrayList;
import java.util.List;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;

public class ClientGroup {
    /**
     * Holds the array passed to the constructor, not a copy; null entries are allowed and every
     * scan below skips them.
     */
    public final DeepLinkHandler[] clients;

    public ClientGroup(final DeepLinkHandler[] clients) {
        this.clients = clients;
    }

    public boolean containsUuid(final String uuid) {
        if (uuid == null) {
            return false;
        }

        for (final DeepLinkHandler dlc : clients) {
            if (dlc != null && uuid.equals(dlc.getDescription())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty list when context is null; otherwise keeps array order and adds only
     * handlers whose uuid the client manager reports as registered.
     */
    public List<DeviceRecord> getRecords(final Context context) {

        final List<DeviceRecord> records = new ArrayList<>();

        if (context != null) {
            // The cast assumes the application object is the TvSideView subclass; any other type
            // throws ClassCastException.
            TvSideView app = (TvSideView) context.getApplicationContext();
            RemoteClientManager clientManager = app.getRemoteClientManager();

            for (DeepLinkHandler dlc : clients) {
                if (dlc != null) {
                    String uuid = dlc.getDescription();
                    if (clientManager.isRegistered(uuid)) {
                        records.add(clientManager.getRecord(uuid));
                    }
                }
            }
        }

        return records;
    }

    public final DeepLinkHandler findClient(final String uuid) {

        if (uuid == null) {
            return null;
        }

        // The first match wins, so duplicate uuids in the array resolve to the earliest handler.
        for (final DeepLinkHandler dlc : clients) {
            if (dlc != null && uuid.equals(dlc.getDescription())) {
                return dlc;
            }
        }
        return null;
    }

    /**
     * An empty or null uuid throws IllegalArgumentException before any lookup. When no handler
     * matches, the callback gets IllegalArgument and this returns false; otherwise it returns true
     * once execute has run.
     */
    public boolean connectClient(final Context context, final String uuid,
            final String deepLink, final DeepLinkCallback dlcCallback) {
        if (TextUtils.isEmpty(uuid)) {
            throw new IllegalArgumentException("uuid must not be empty.");
        }
        final DeepLinkHandler dlc = findClient(uuid);
        if (dlc == null) {
            dlcCallback.onResult(DeeplinkResult.IllegalArgument);
            return false;
        }
        dlc.execute(context, dlcCallback);
        return true;
    }
}
