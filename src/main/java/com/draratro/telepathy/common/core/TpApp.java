package com.draratro.telepathy.common.core;

import com.draratro.telepathy.remotefile.TpRemoteFileEvent;
import com.draratro.telepathy.remotefile.TpRemoteFileEventListener;

/**
 * Telepathy Application.
 *
 * This represents an application running on node. To send messages to the platform, this needs
 * to invoke the sendMessage method.
 *
 */
public class TpApp implements TpError {
    /**
     * A pointer referencing TpApp instance stored in the native world.
     */
    private long nativePtr;
    /**
     * Created in the private constructor and started only after a successful start(). A Thread can
     * be started once, so a later successful start() on the same TpApp starts a new thread.
     */
    private ExecuteCallbackThread callBackThread;

    /**
     * Adds a new connection. This method informs TP runtime that a new connection has been
     * established from srcAppID to destAppID.
     *
     * @param src_app_id - source app id
     * @param dest_app_id - destination app id
     * @param conn_id - connection ID
     * @param def_conn_info - connection info
     * @return error number
     *
     */
    public int addConnection(TpID src_app_id, TpID dest_app_id, int conn_id, long def_conn_info){
        // Both IDs must be non-null. conn_id and def_conn_info are primitives and are passed
        // unchanged.
        if ((null != src_app_id) && (null != dest_app_id)) {
            return jniAddConnection(nativePtr, src_app_id.getVal(), dest_app_id.getVal(), conn_id,
                                    def_conn_info);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Deletes a connection.
     *
     * @param is_call_back - callback flag passed to the native layer
     * @param srcAppID - source app id
     * @param destAppID - destination app id
     * @param devID - device ID
     * @param conn_id - connection ID
     * @return error number
     *
     */
    public int deleteConnection(boolean is_call_back, TpID srcAppID, TpID destAppID, int devID,
                                long conn_id) {
        if ((null != srcAppID) && (null != destAppID)) {
            return jniDeleteConnection(nativePtr, is_call_back, srcAppID.getVal(),
                                       destAppID.getVal(), devID, conn_id);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Adds a new connection identified by a string connection ID.
     *
     * @param src_app_id - source app ID
     * @param dest_app_id - destination app ID
     * @param conn_id - connection ID
     * @param timeout - timeout
     * @param key_len - key length
     * @param enc_context - encryption context
     * @param conn_info_vec - output buffer for the connection
     * @return error number
     *
     */
    public int addConnection(TpID src_app_id, TpID dest_app_id, String conn_id, int timeout,
                             int key_len, long enc_context, long[] conn_info_vec){
        // conn_info_vec is an output array, so it is checked together with the IDs and the string
        // connection ID.
        if ((null != src_app_id) && (null != dest_app_id) &&
                (null != conn_id) && (null != conn_info_vec)) {
            return jniAddConnection(nativePtr, src_app_id.getVal(), dest_app_id.getVal(), conn_id,
                                    timeout, key_len, enc_context, conn_info_vec);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Deletes a connection.
     *
     * @param conn_id - connection ID
     * @return error number
     *
     */
    public int deleteConnection(long conn_id) {
        return jniDeleteConnection(nativePtr, conn_id);
    }


    /**
     * Constructor
     *
     * @param ptr A pointer referencing TpApp instance stored in the native world
     *
     */
    private TpApp(long ptr) {
        // The thread is only constructed here. Callbacks are not fetched until start() succeeds
        // and starts it.
        nativePtr = ptr;
        callBackThread = new ExecuteCallbackThread(); // Started later by start()
    }


    /**
     * Creates a new APP.
     *
     * @param app        out parameter
     * @param system     reference to TpSYSTEM instance
     * @param app_id     AppID or NULL ID
     * @param cfg_app_id Specifies AppID to be used if app_id is NULL ID
     * @return error number
     */
    public static int create(TpApp app[], TpSystem system, TpID app_id, int cfg_app_id) {
        // app is an out-parameter array. It needs at least one element, or the store into app[0]
        // throws ArrayIndexOutOfBoundsException.
        if ((null != app) && (null != system) && (null != app_id)) {
            long[] ptr = new long[1];
            // ptr is a one-element out-parameter that receives the native pointer.
            int errno = jniCreate(ptr, system.getNativePtr(), app_id.getVal(), cfg_app_id);
            if (TP_SUCCESS == errno) {
                // app[0] is written only on TP_SUCCESS. On any error it keeps whatever it held
                // before.
                app[0] = new TpApp(ptr[0]);
            }
            return errno;
        }
        return TP_ERR_INVALID_ARG;
    }

    private static final native int jniAddConnection(long nativePtr, byte[] src_app_id,
                                                     byte[] dest_app_id, int conn_id,
                                                     long def_conn_info);
    private static final native int jniAddConnection(long nativePtr, byte[] src_app_id,
                                                     byte[] dest_app_id, String conn_id,
                                                     int timeout, int key_len, long enc_context,
                                                     long[] conn_info_vec);
    private static final native int jniAddListener(long nativePtr, String prefix, long natPtrLs,
                                                   boolean alsoAppListener);
    private static final native int jniAuthenticate(long nativePtr, byte[] deviceID,
                                                    boolean auth_cancelable, long sys_continue);
    private static final native int jniCancelAuthenticate(long nativePtr);
    private static final native int jniCreate(long[] natPtrApp, long systemPtr, byte[] appID,
                                              int cfgAppId);
    private static final native int jniDeleteConnection(long nativePtr,  long conn_id);
    private static final native int jniDeleteConnection(long nativePtr, boolean is_call_back,
                                                        byte[] srcAppID, byte[] destAppID,
                                                        int devID, long conn_id);
    private static final native int jniDeleteListener(long nativePtr, String prefix, long natPtrLs,
                                                      boolean alsoAppListener);
    private static final native int jniFree(long nativePtr);
    private static final native int jniGetAppID(long nativePtr, byte[] appID);
    private static final native boolean jniGetCallbackInfo(long nativePtr, Object[] appLogicRef,
                                                           int[] type, String[] prefix,
                                                           String[] topcFuncName,
                                                           long[] nativePtrLVC);
    private static final native void jniGetConnectionCount(long nativePtr, boolean incoming,
                                                           long[] count);
    private static final native int jniGetConnectionInfo(long nativePtr, boolean incoming,
                                                         long index, byte[] srcAppID,
                                                         byte[] destAppID, int[] devID);
    private static final native int jniGetNodeID(long nativePtr, byte[] nodeID);
    private static final native long jniGetRawNativePtr(long nativePtr);
    private static final native int jniGetUserID(long nativePtr, byte[] userID);
    private static final native int jniRPCCall(long nativePtr, long natptrRpc, long timeout);
    private static final native int jniRPCReply(long nativePtr, long rpcNatPtr);
    private static final native void jniRequestClose(long nativePtr);
    private static final native int jniSendMsg(long nativePtr, long msgNatPtr,
                                               boolean reliable_delivery);
    private static final native int jniSetProxy(long nativePtr, String ip, int port);
    private static final native void jniSetRetCode(long nativePtr, int errno);
    private static final native int jniSetUserID(long nativePtr, byte[] userID);
    private static final native int jniStart(long nativePtr, long msgQueueSize, long rpcQueueSize,
                                             int startTimeout, long appLogic);
    private static final native int jniStop(long nativePtr);


    /**
     * Thread that dispatches native callbacks to the registered listeners. It is created in the
     * TpApp constructor and started by start().
     *
     */
    public class ExecuteCallbackThread extends Thread {
        /**
         * These are the values of type[0] reported by jniGetCallbackInfo. Any other value falls to
         * the default branch and is ignored.
         */
        private static final int CBTYPE_START = 1;
        private static final int CBTYPE_STOP = 2;
        private static final int CBTYPE_MSG = 3;
        private static final int CBTYPE_RPC = 4;
        private static final int CBTYPE_REMOTE_FILE_EVENT = 5;
        private static final int CBTYPE_SYS_EVENT = 6;

        /**
         * Sends a request to this thread for stopping itself
         *
         */
        public void requestClose() {
            // Called from stop() before join(). run() returns only once jniGetCallbackInfo returns
            // false.
            jniRequestClose(TpApp.this.getNativePtr());
        }


        /**
         * Fetches callbacks from the native world and dispatches them until closed.
         *
         */
        @Override
        public void run() {
            // The one-element arrays are out-parameters reused for every callback, so each
            // iteration sees only the values of the current callback.
            Object[] appLogic = new Object[1]; // A reference to the listener instance
            int[]    type      = new int[1];
            String[] prefix    = new String[1];
            String[] topcFName = new String[1];
            long[]   lvcNative = new long[1]; // native pointer to the callback's payload object

            // Gets callback information from the native world
            while (jniGetCallbackInfo(getNativePtr(), appLogic, type, prefix, topcFName,
                                      lvcNative)) {
                int errno = 0;
                // The cast applied to appLogic[0] follows type[0]. Remote file events use
                // TpRemoteFileEventListener and all others use TpAppListener. A mismatch throws
                // ClassCastException out of run() and ends the loop.
                switch(type[0]){
                    case CBTYPE_START:
                        // Start and stop results are not passed back through jniSetRetCode. Only
                        // message, RPC, remote file and system event results are.
                        errno = ((TpAppListener) appLogic[0]).onStart();
                        break;

                    case CBTYPE_STOP:
                        errno = ((TpAppListener) appLogic[0]).onStop();
                        break;

                    case CBTYPE_MSG:
                        // The payload pointer is wrapped in a new TpMsg for each callback. The
                        // listener's return value is then reported to the native side.
                        errno = ((TpAppListener) appLogic[0]).onMsg(prefix[0], topcFName[0],
                                        new TpMsg(lvcNative[0]));
                        jniSetRetCode(TpApp.this.getNativePtr(), errno);
                        break;

                    case CBTYPE_RPC:
                        errno = ((TpAppListener) appLogic[0]).onRPC(prefix[0], topcFName[0],
                                        new TpRPC(lvcNative[0]));
                        jniSetRetCode(TpApp.this.getNativePtr(), errno);
                        break;

                    case CBTYPE_REMOTE_FILE_EVENT:
                        errno = ((TpRemoteFileEventListener) appLogic[0]).onEvent(
                                        new TpRemoteFileEvent(lvcNative[0]));
                        jniSetRetCode(TpApp.this.getNativePtr(), errno);
                        break;

                    case CBTYPE_SYS_EVENT:
                        // For system events prefix[0] carries the event code as decimal text. A
                        // non-numeric value throws NumberFormatException and ends the loop.
                        int param = Integer.parseInt(prefix[0]);
                        TpKeyValueContainer tkvc = null;
                        // A zero payload pointer means there is no event data, and the listener
                        // receives null instead of a container.
                        if (lvcNative[0] != 0)
                            tkvc = new TpKeyValueContainer(lvcNative[0]);
                        errno = ((TpAppListener) appLogic[0]).onSysEvent(param, tkvc);
                        jniSetRetCode(TpApp.this.getNativePtr(), errno);
                        break;

                    default:
                        break;
                }
            }
            return;
        }
    }


    /**
     * Adds an event listener to receive notifications for the given prefix.
     *
     * @param prefix The type of message which program can listen.
     * @param ls An application-specific class that will receive message dispatched.
     * @param alsoAppListener Flag passed to the native layer.
     * @return error number
     *
     */
    public int addListener(String prefix, TpAppListener ls, boolean alsoAppListener){
        if ((null != prefix) && (null != ls)) {
            // The listener is identified to the native side by its native pointer. A deleted
            // listener passes 0.
            return jniAddListener(nativePtr, prefix, ls.getNativePtr(), alsoAppListener);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Authenticates the specified node.
     *
     * @param deviceID A device ID
     * @param auth_cancelable Indicates that this authentication can be cancelled via
     *                        cancelAuthenticate method.
     * @param sys_continue Sets a reference to a context to be used for asynchronous operation.
     * @return error number
     *
     */
    public int authenticate(TpID deviceID, boolean auth_cancelable, long sys_continue){
        if (null != deviceID) {
            return jniAuthenticate(nativePtr, deviceID.getVal(), auth_cancelable, sys_continue);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Cancels authenticate. This cancels the authentication initiated by the authenticate method
     * that is passed a true for auth_cancelable.
     *
     * @return error number
     *
     */
    public int cancelAuthenticate(){
        return jniCancelAuthenticate(nativePtr);
    }

    /**
     * Deletes an event listener. This method unregisters an event listener.
     *
     * @param prefix The type of message which program can listen.
     * @param ls An application-specific class that will receive message dispatched.
     * @param alsoAppListener Flag passed to the native layer.
     * @return error number
     *
     */
    public int deleteListener(String prefix, TpAppListener ls, boolean alsoAppListener){
        if ((null != prefix) && (null != ls)) {
            return jniDeleteListener(nativePtr, prefix, ls.getNativePtr(), alsoAppListener);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Frees the TP resources. This frees the resources held by TpApp instance.
     *
     * @return error number
     *
     */
    public int free(){
        return jniFree(nativePtr);
    }

    /**
     * Gets AppID
     *
     * @param app_id AppID
     * @return error number
     *
     */
    public int getAppID(TpID app_id){
        // The ID is 16 bytes. setID is called whatever errno says, so callers must check errno
        // before using the ID.
        if (null != app_id) {
            byte[] result = new byte[16];
            int errno = jniGetAppID(nativePtr, result);
            app_id.setID(result, 16L);
            return errno;
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Gets registered number of sending or incoming connections
     *
     * @param incoming Specifies getting incoming or sending connection count
     * @param count Specifies output buffer
     *
     */
    public void getConnectionCount(boolean incoming, long[] count){
        if (null != count) {
            jniGetConnectionCount(nativePtr, incoming, count);
        }
    }

    /**
     * Gets a information of registered connection
     *
     * @param incoming Specifies getting incoming or sending connection count
     * @param index Index of the connection table
     * @param srcAppID SrcAppID
     * @param destAppID destAppID
     * @param devID DevID
     * @return error number
     *
     */
    public int getConnectionInfo(boolean incoming, long index, TpID srcAppID, TpID destAppID,
                                 int[] devID){
        if ((null != srcAppID) && (null != destAppID) && (null != devID)) {
            // Both IDs come back in 16-byte buffers. devID is an array so the device can be
            // returned through it.
            byte[] result_srcappid  = new byte[16];
            byte[] result_destappid = new byte[16];
            int errno = jniGetConnectionInfo(nativePtr, incoming, index, result_srcappid,
                                             result_destappid, devID);
            srcAppID.setID(result_srcappid, 16L);
            destAppID.setID(result_destappid, 16L);
            return errno;
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Gets native pointer of native object.
     *
     * @return A pointer referencing TpApp instance stored in the native world
     *
     */
    public long getNativePtr(){
        return nativePtr;
    }

    /**
     * Gets NodeID
     *
     * @param node_id NodeID
     * @return error number
     *
     */
    public int getNodeID(TpID node_id){
        if (null != node_id) {
            byte[] result = new byte[16];
            int errno = jniGetNodeID(nativePtr, result);
            node_id.setID(result, 16L);
            return errno;
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Gets the pointer of native CTpApp instance.
     *
     * @return pointer of native CTpApp instance.
     *
     */
    public long getRawNativePtr(){
        // Unlike getNativePtr(), this asks the native side for the underlying CTpApp pointer
        // instead of returning the stored handle.
        return jniGetRawNativePtr(nativePtr);
    }

    /**
     * Gets UserID
     *
     * @param user_id UserID
     * @return error number
     *
     */
    public int getUserID(TpID user_id){
        if (null != user_id) {
            byte[] result = new byte[16];
            int errno = jniGetUserID(nativePtr, result);
            user_id.setID(result, 16L);
            return errno;
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Issues a RPC call.
     *
     * @param rpc An RPC message instance to be sent.
     * @param timeout Timeout for the asynchronous RPC operation.
     * @return error number
     *
     */
    public int rpcCall(TpRPC rpc, long timeout){
        if (null != rpc) {
            return jniRPCCall(nativePtr, rpc.getNativePtr(), timeout);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Sends a RPC reply for a TpRPC instance that was received via the listener.
     *
     * @param rpc A TpRPC object given to the application via the listener.
     * @return error number
     *
     */
    public int rpcReply(TpRPC rpc){
        if (null != rpc) {
            return jniRPCReply(nativePtr, rpc.getNativePtr());
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Sends a message. This sends the TpMsg to the TP layer and return error code from
     * this method.
     *
     * @param tpMsg		A TpMsg object.
     * @param rpc			Flag passed to the native layer.
     * @return error number
     *
     */
    public int sendMessage(TpMsg tpMsg, boolean rpc){
        if (null != tpMsg) {
            // The rpc flag is forwarded as the reliable_delivery argument of jniSendMsg.
            return jniSendMsg(nativePtr, tpMsg.getNativePtr(), rpc);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Sets proxy
     *
     * @param proxy_ip IP address for implicit proxy
     * @param proxy_port Port number for implicit proxy
     * @return error number
     *
     */
    public int setProxy(String proxy_ip, int proxy_port){
        if (null != proxy_ip) {
            return jniSetProxy(nativePtr, proxy_ip, proxy_port);
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Sets UserID
     *
     * @param user_id UserID
     * @return error number
     *
     */
    public int setUserID(TpID user_id){
        if (null != user_id) {
            return jniSetUserID(nativePtr, user_id.getVal());
        }
        return TP_ERR_INVALID_ARG;
    }

    /**
     * Starts running the Telepathy Application. On success the callback thread is started to
     * dispatch events to the listeners.
     *
     * @param msq_queue_size Receivable MSG type queue size
     * @param rpc_queue_size Receivable RPC type queue size
     * @param start_timeout Timeout for the asynchronous Start operation
     * @param start_continue Sets a reference to a context to be used for asynchronous operation
     * @return error number
     *
    */
    public int start(long msq_queue_size, long rpc_queue_size, int start_timeout,
                     long start_continue){
        // The callback thread is started only when the native start succeeds. On failure it stays
        // unstarted.
        int errno = jniStart(nativePtr, msq_queue_size,rpc_queue_size, start_timeout,
                             start_continue);
        if (TP_SUCCESS == errno) {
            if (callBackThread.getState() != Thread.State.NEW) {
                callBackThread = new ExecuteCallbackThread();
            }
            callBackThread.start(); // Starts a callback thread
        }
        return errno;
    }

    /**
     * Stops the callback thread and the Telepathy Application.
     *
     * @return error number
     *
    */
    public int stop(){
        // Order matters here. The callback loop is closed and joined before jniStop, so no
        // listener callback runs while the native application stops.
        callBackThread.requestClose(); // Asks the callback thread to leave its loop

        // Waits for the completion of the sub-thread
        // An InterruptedException does not end the wait. The interrupt status is restored once
        // the thread has finished.
        boolean interrupted = false;
        while (callBackThread.isAlive()) {
            try {
                callBackThread.join();
            } catch (InterruptedException ex) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        return jniStop(nativePtr);
    }
}
