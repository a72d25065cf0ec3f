package com.draratro.rdis.controller;

import com.draratro.rdis.common.Dbg;

/**
 * Process-wide singleton holding at most one communicator. Starting a connection replaces the
 * previous one without waiting for it to finish.
 */
public class PetitRdis {
    private static final String logTag = "PETIT_RDIS_CONTROLLER";
    private PetitCommunicator mCommunicator;
    private static PetitRdis mRdis = new PetitRdis();

    private PetitRdis() {
    }

    /**
     * Get the instance of this class
     * @return PetitRdis : The instance
     */
    public static PetitRdis getRdis() {
        return mRdis;
    }

    /**
     * Start a session connection to the server
     * @param info Connection information
     * @param mode Connection mode
     * @param authMethod Authentication method
     * @param iv  Passed on to the session communicator
     * @param handler Callback for connection
     * @return Whether the connection can be started
     */
    public synchronized boolean startConnection(
            RdisServerInfo info,
            RdisConnectionMode mode,
            String authMethod,
            String iv,
            PetitRdisConnectionHandler handler) {
        if (info == null) {
            Dbg.e(logTag, "info is null!");
        }
        if (authMethod == null) {
            Dbg.e(logTag, "authMethod is null!");
        }
        if (handler == null) {
            Dbg.e(logTag, "handler is null!");
        }
        // Each missing argument is logged before refusing, so all of them are reported.
        if (info == null || authMethod == null || handler == null) {
            return false;
        }

        if (mCommunicator != null) {
            // While connecting, stop only reports an error. Cancel makes the connect thread give
            // up instead.
            if (mCommunicator.getStatus() == RdisCommunicatorStatus.CONNECTING) {
                mCommunicator.cancel();
            } else {
                mCommunicator.stop();
            }
        }

        mCommunicator = new PetitSessionCommunicator(this, info, mode, authMethod, iv, handler);

        mCommunicator.start();
        return true;
    }

    /**
     * Start a connection to the server without a session
     * @param info Connection information
     * @param handler Callback for connection
     * @return Whether the connection can be started
     */
    public synchronized boolean startConnection(
            RdisServerInfo info,
            PetitRdisConnectionHandler handler) {
        if (info == null) {
            Dbg.e(logTag, "info is null!");
        }
        if (handler == null) {
            Dbg.e(logTag, "handler is null!");
        }
        if (info == null || handler == null) {
            return false;
        }

        if (mCommunicator != null) {
            // This follows the same replacement rule as the session overload.
            if (mCommunicator.getStatus() == RdisCommunicatorStatus.CONNECTING) {
                mCommunicator.cancel();
            } else {
                mCommunicator.stop();
            }
        }

        mCommunicator = new PetitNoSessionCommunicator(this, info, handler);

        mCommunicator.start();
        return true;
    }


    /**
     * End the current connection
     */
    public synchronized void endConnection() {
        if (mCommunicator == null || mCommunicator.getStatus() == RdisCommunicatorStatus.INACTIVE) {
            Dbg.i(logTag, "already disconnected");
            return;
        }
        // stop completes asynchronously. The reference is dropped right away, so a later start
        // creates a fresh communicator. A connecting one is cancelled as well, since its stop may
        // only report an error.
        if (mCommunicator.getStatus() == RdisCommunicatorStatus.CONNECTING) {
            mCommunicator.cancel();
        }
        mCommunicator.stop();
        mCommunicator = null;
    }

    /**
     * Send mouse data to the server.
     * @param action the mouse action
     * @param position the mouse positions
     * @param count   sent along with each position
     * @return Whether the data was handed to an active connection
     */
    public synchronized boolean sendMouseData(int action, Rdis.PointF[] position, int count) {
        // A null array is rejected. An empty array still returns true but sends nothing.
        if(position == null) {
            Dbg.e(logTag, "points is null!");
            return false;
        }
        if (mCommunicator == null || mCommunicator.getStatus() != RdisCommunicatorStatus.ACTIVE) {
            Dbg.e(logTag, "not active yet!");
            return false;
        }
        mCommunicator.sendMouseData(action, position, count);
        return true;
    }


}
