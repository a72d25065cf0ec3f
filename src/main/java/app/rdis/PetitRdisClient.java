/*
 * Adapts the shared PetitRdis controller to RdisClientBase. Connect, disconnect and touch-point
 * calls are forwarded to the controller, and the controller's callbacks come back to this object.
 * They are turned into the base class's connected, failed and error notifications. getInstance
 * hands out one lazily created instance.
 */
package app.rdis;

import android.content.Context;

import com.draratro.rdis.controller.PetitRdis;
import com.draratro.rdis.controller.PetitRdisConnectionHandler;
import com.draratro.rdis.controller.Rdis;
import com.draratro.rdis.controller.RdisConnectionMode;
import com.draratro.rdis.controller.RdisServerInfo;
import com.draratro.tvsideview.functions.remote.rdis.RdisClientBase;

public class PetitRdisClient extends RdisClientBase implements PetitRdisConnectionHandler {

    public static PetitRdisClient instance;

    public final PetitRdis rdis;

    /**
     * Creation uses no lock; RdisClientSelector calls this from its synchronized getClient.
     */
    public static PetitRdisClient getInstance() {
        if (instance == null) {
            instance = new PetitRdisClient();
        }
        return instance;
    }

    public PetitRdisClient() {
        rdis = PetitRdis.getRdis();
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
        // Unlike RdisClient, this client supports a direct connection without a PIN. Passing this
        // object as the handler makes the callbacks below fire.
        rdis.startConnection(info, this);
    }

    @Override
    public void connectWithAuth(RdisServerInfo info, RdisConnectionMode mode, String clientName, String pinCode,
            Context context) {
        rdis.startConnection(info, mode, clientName, pinCode, this);
    }

    @Override
    public void onConnected(PetitRdis rdis) {
        onConnected2();
    }

    @Override
    public void onDisconnected(PetitRdis rdis, int code) {
        // A disconnect reported by the controller is passed on, with its code, as a connection
        // failure.
        onConnectionFailed(code);
    }

    @Override
    public void onError(PetitRdis rdis, int code) {
        onConnectionError(code);
    }
}
