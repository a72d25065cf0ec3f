/*
 * Receives app status either as a list (scalar handler, null map) or as a status-name map (UNR
 * handler, null list); also receives a device uuid.
 */
package app.remote.clients;

import com.draratro.tvsideview.common.unr.cers.NotifyStatus;

import model.NameStatus;

import java.util.List;
import java.util.Map;

public interface ClientCallback {
    void onStatusesChanged(final List<NameStatus> statuses,
            final Map<NotifyStatus.StatusName, NotifyStatus> unrStatusMap);

    void onDeviceId(String uuid);
}
