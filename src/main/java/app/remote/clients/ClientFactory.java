/*
 * Resolves a device uuid to its stored record and builds the ConnectableClient that matches the
 * record's client type. It returns null when there is no record or the type has no handler, so
 * callers must null-check the result before calling start.
 */
package app.remote.clients;

import android.content.Context;

import androidx.annotation.Nullable;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class ClientFactory {
    @Nullable
    public static DeviceRecord findRecord(final Context ctx, final String uuid) {
        TvSideViewApplication app = (TvSideViewApplication) ctx.getApplicationContext();
        RemoteClientManager clientManager = app.getRemoteClientManager();
        try {
            return clientManager.getRecord(uuid);
        } catch (IllegalArgumentException e) {
            e.toString();
            return null;
        }
    }

    public static ConnectableClient createScalarHandler(final Context ctx, final String uuid,
            final ScalarCallback listener) {
        final DeviceRecord record = findRecord(ctx, uuid);
        if (record == null) {
            return null;
        }
        // Only DEDICATED_SCALAR records get a detail handler; any other client type yields null.
        if (record.getClientType() == ClientType.DEDICATED_SCALAR) {
            return new ScalarClientHandler(ctx, record, listener);
        }
        return null;
    }

    /**
     * DEDICATED_SCALAR records get a list-status handler and DEDICATED_UNR records a UNR handler.
     * The UNR handler receives the uuid rather than the record and looks up its own client in
     * start.
     */
    public static ConnectableClient createHandler(final Context ctx, final String uuid,
            final ClientCallback listener) {
        final DeviceRecord record = findRecord(ctx, uuid);

        if (record == null) {
            return null;
        }

        if (record.getClientType() == ClientType.DEDICATED_SCALAR) {
            return new ScalarListClientHandler(ctx, record, listener);
        } else if (record.getClientType() == ClientType.DEDICATED_UNR) {
            return new UnrClientHandler(ctx, uuid, listener);
        }

        return null;
    }
}
