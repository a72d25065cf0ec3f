/*
 * Receives a device uuid on one specific error code, and each program detail together with the
 * scalar client that produced it.
 */
package app.remote.clients;

import app.model.ProgramDetail;

import com.draratro.tvsideview.common.scalar.ScalarClient;

public interface ScalarCallback {

    void onDeviceId(String uuid);

    void onScalarEvent(final ScalarClient client, final ProgramDetail programDetail);
}
