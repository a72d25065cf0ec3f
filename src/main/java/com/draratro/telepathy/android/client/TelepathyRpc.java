package com.draratro.telepathy.android.client;

import com.draratro.telepathy.common.core.TpApp;
import com.draratro.telepathy.common.core.TpID;
import com.draratro.telepathy.common.core.TpKeyValueContainer;
import com.draratro.telepathy.common.core.TpRPC;

/**
 * A class that provides functionality related to RPC.
 */
public class TelepathyRpc extends TelepathyApp$Child {

    /**
     * Holds null after deactivate(); the call methods check for that and throw code 1.
     */
    private TpRPC mTpRpc;

    /**
     * A constructor without arguments.
     *
     * @exception TelepathyNativeException A native error.
     */
    public TelepathyRpc () throws TelepathyNativeException {
        // Only TelepathyNativeException is caught here, so releaseLock(this) runs for that failure
        // before rethrowing, as deactivate() does.
        try {
            synchronized (INSTANTIATE_LOCK) {
                TpApp tpapp = getTpApp(this);
                mTpRpc = new TpRPC(tpapp);
            }
        } catch (TelepathyNativeException e) {
            releaseLock(this);
            throw e;
        }
    }

    /**
     * Performs RPC.
     *
     * @param type            RPC command type.
     * @param tpKvcRequest    Request container.
     * @param tpKvcReceive    Reception container.
     * @param tpIdDest        Transmission destination TpID.
     * @param errorCheckCb    An error checker instance. You can use <code>null</code>.
     * @exception TelepathyNativeException A native error.
     */
    public synchronized void call(String type,
            TpKeyValueContainer tpKvcRequest,
            TpKeyValueContainer tpKvcReceive, 
            TpID tpIdDest,
            ErrorCheck errorCheckCb)
    throws TelepathyNativeException {
        // A null timeout makes the main overload use call() with no timeout argument.
        call(type, null, tpKvcRequest, tpKvcReceive, tpIdDest, errorCheckCb);
    }

    /**
     * Performs RPC.
     *
     * @param type        RPC command type.
     * @param timeoutMs   Timeout (msec). If <code>null</code>, the call is made without a timeout argument.
     * @param tpKvcRequest    Request container.
     * @param tpKvcReceive    Reception container.
     * @param tpIdDest         Transmission destination TpID.
     * @param errorCheckCb    error checker instance. You can use <code>null</code>.
     * @exception TelepathyNativeException A native error
     */
    public synchronized void call(String type,
            Integer timeoutMs,
            TpKeyValueContainer tpKvcRequest,
            TpKeyValueContainer tpKvcReceive,
            TpID tpIdDest,
            ErrorCheck errorCheckCb)
    throws TelepathyNativeException {
        // deactivate() nulls the field under this object's monitor, and this synchronized method
        // cannot run at the same time as that step.
        if (mTpRpc == null) {
            throw new TelepathyNativeException(1);
        }

        // Sets  the transmission destination TpID.
        mTpRpc.setDest(TpID.getIDNull(), tpIdDest, TpID.getIDNull());

        // Sets the encryption type.
        mTpRpc.setCryptoType(2);

        // Sets the command type.
        mTpRpc.setType(type);

        // Sets the request container.
        if (tpKvcRequest != null) {

            mTpRpc.setReqTpContainer(tpKvcRequest);

        }

        int retval;
        // Sets timeout in comm.
        if (timeoutMs != null) {
            retval = mTpRpc.call(timeoutMs.intValue());

        } else {
            retval = mTpRpc.call();
        }
        // A nonzero result from call() always throws, and errorCheckCb is never consulted for it.
        // Only a nonzero RPC return code goes to errorCheckCb. If check() returns without
        // throwing, the response is still read below.
        if (retval == 0) {
            retval = mTpRpc.getRetCode();
            if (retval != 0) {

                if (errorCheckCb == null) {
                    throw new TelepathyNativeException(retval);
                }
                // Error handling
                errorCheckCb.check(retval);
            }
        } else {
            throw new TelepathyNativeException(retval);
        }

        // Sets the reception container.
        if (tpKvcReceive != null) {
            // A failure to copy the response is reported as NoResponseKvcException, not the plain
            // native exception.
            retval = mTpRpc.getRespTpContainer(tpKvcReceive);
            if (retval != 0) {
                throw new NoResponseKvcException(retval);
            }
        }
    }

    /**
     * Performs RPC.
     * 
     * @param type The RPC command type.
     * @param containerType The request container type.
     * @param data Data
     * @param timeout Timeout (msec).
     * @param tpIdDest The transmission destination TpID.
     * @param errorCheckCb The error checker instances. You can use <code>null</code>.
     * @return The response data.
     * @exception TelepathyNativeException A native error.
     */
    public synchronized byte[] requestRpcCall(String type, int containerType, byte[] data,
                                              int timeout,
                                              TpID tpIdDest,
                                              ErrorCheck errorCheckCb)
        throws TelepathyNativeException {
        if (mTpRpc == null) {
            throw new TelepathyNativeException(1);
        }

        // Sets the transmission destination TpID.
        mTpRpc.setDest(TpID.getIDNull(), tpIdDest, TpID.getIDNull());

        // Sets the command type.
        mTpRpc.setType(type);
        // Sets the encryption type.
        mTpRpc.setCryptoType(2);

        // Sets the request container.
        if (data != null) {
            mTpRpc.setReqContainer(containerType, data, data.length);
        }

        // Performs the call.
        int ret = mTpRpc.call(timeout);
        // Same order as call(): transport result first, then the RPC return code, then the
        // response.
        if (ret == 0) {
            // Gets the return code.
            ret = mTpRpc.getRetCode();
            if (ret != 0) {
                if (errorCheckCb == null) {
                    throw new TelepathyNativeException(ret);
                }
                // Error handling
                errorCheckCb.check(ret);
            }
        } else {
            throw new TelepathyNativeException(ret);
        }

        // Gets the reception container.
        int[] containerTypeCompiled = new int[1];
        // Single-element arrays act as out parameters for getRespContainer. Only the data is
        // returned, and the type and size are dropped.
        byte[][] receiveData = new byte[1][];
        long[] receiveSize = new long[1];
        ret = mTpRpc.getRespContainer(containerTypeCompiled, receiveData, receiveSize);
        if (0 != ret) {
            throw new TelepathyNativeException(ret);
        }

        return receiveData[0];
    }

    @Override
    public void deactivate() {
        synchronized (INSTANTIATE_LOCK) {
            if (mTpRpc != null) {
                // cancel() runs before taking this object's monitor, so it can reach a call that
                // is running in a synchronized method. delete() waits for that monitor and runs
                // only after that call returns.
                mTpRpc.cancel();

                synchronized(this) {
                    mTpRpc.delete();
                    mTpRpc = null;
                }
            }

            // Runs even when mTpRpc was already null, so a repeated deactivate() still reaches
            // releaseLock and the superclass.
            releaseLock(this);
            super.deactivate();
        }
    }

    /**
     * An interface used for error processing in <code>call</code>.
     * Use as an argument of <code>call</code>.
     */
    public interface ErrorCheck {

        /**
         * A method for error processing in <code>call</code>.
         * It is called back when the RPC returns a non-zero return code.
         * <p>
         * If no error has occurred, this method will not be called back.
         * </p>
         * <p>
         * Throwing <code>TelepathyNativeException</code> aborts the call.
         * </p>
         *
         * @param retval          Error value.
         * @exception TelepathyNativeException A native error.
         */
        public abstract void check(int retval) throws TelepathyNativeException;

    }

}
