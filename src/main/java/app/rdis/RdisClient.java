/*
 * Adapts the shared Rdis controller to RdisClientBase in the same way as PetitRdisClient, except
 * that it connects only through the authenticated path. That path passes the Android Context on to
 * the controller. Controller callbacks become the base class's connected, failed and error
 * notifications.
 */
package app.rdis;

import android.content.Context;

import com.draratro.rdis.controller.Rdis;
import com.draratro.rdis.controller.RdisConnectionHandler;
import com.draratro.rdis.controller.RdisConnectionMode;
import com.draratro.rdis.controller.RdisServerInfo;
import com.draratro.tvsideview.functions.remote.rdis.RdisClientBase;

public class RdisClient extends RdisClientBase implements RdisConnectionHandler {

    public static RdisClient instance;

    public final Rdis rdis;

    public static RdisClient getInstance() {
        if (instance == null) {
            instance = new RdisClient();
        }
        return instance;
    }

    public RdisClient() {
        rdis = Rdis.getRdis();
    }

    @Override
    public void onDisconnect() {
        rdis.endConnection();
    }

    @Override
    public void sendPoints(int fingerId, Rdis.PointF[] points, int time) {
        rdis.sendMouseData(fingerId, points, time);
    }

    @Override
    public void connectDirect(RdisServerInfo info) {
        // RdisClientSelector picks this client only when the record has session control, so a
        // direct connection is rejected outright.
        throw new UnsupportedOperationException("not support connection without session controll");
    }

    @Override
    public void connectWithAuth(RdisServerInfo info, RdisConnectionMode mode, String clientName, String pinCode,
            Context context) {
        rdis.startConnection(info, mode, clientName, pinCode, this, context);
    }

    @Override
    public void onConnected(Rdis rdis) {
        onConnected2();
    }

    @Override
    public void onDisconnected(Rdis rdis, int code) {
        // The controller's disconnect code is passed on unchanged as the failure code.
        onConnectionFailed(code);
    }

    @Override
    public void onError(Rdis rdis, int code) {
        onConnectionError(code);
    }
}
