/*
 * Runs a dedicated thread that pulls callbacks queued by the native layer and hands them to Java
 * listeners. Each pass calls TpAnyTime.jniGetCallbackInfo to fill the out-arrays. It wraps the
 * container pointer, converts it to a TpBundle, and calls the listener method that matches the
 * callback type. It then reports the listener's return code back through jniSetRetCode. The loop
 * ends only when jniGetCallbackInfo returns false. TpAnyTime.close calls requestClose and then
 * joins this thread, so both classes share the one native pointer for the thread's whole life.
 */
package com.draratro.telepathy.anytime.core;

import android.os.RemoteException;

import com.draratro.telepathy.anytime.service.TpBundle;
import com.draratro.telepathy.common.core.TpKeyValueContainer;

class ExecuteCallbackThread extends Thread {
    /**
     * Native instance handle owned by TpAnyTime; every JNI call from this thread passes it so the
     * native side knows which instance's callback queue is meant.
     */
    private long nativePtr_=0;

    /**
     * These values must match the type code jniGetCallbackInfo writes into callbackType[0]; a code
     * outside 1 to 4 falls to the default branch.
     */
    private static final int CBTYPE_MSG = 1;
    private static final int CBTYPE_RPC = 2;
    private static final int CBTYPE_EVENT = 3;
    private static final int CBTYPE_SYS_EVENT = 4;

    public ExecuteCallbackThread(long nativePtr) {
        nativePtr_ = nativePtr;
    }

    public void run() {
        // Single-element arrays act as out-parameters for jniGetCallbackInfo; they are allocated
        // once and overwritten on every pass, so a value left from an earlier callback stays in
        // place unless the native call replaces it.
        Object[] tmpListener = new Object[1];
        int[] tmpCallbackType = new int[1];
        String[] tmpServiceHandle = new String[1];
        String[] tmpAppName = new String[1];
        long[] tmpCmdId = new long[1];
        long[] containerPointer = new long[1];
        int retCode = 0;

        while (true) {
            // A false return is the thread's only exit path; TpAnyTime.close relies on it coming
            // after requestClose, or its join would not finish.
            boolean ret = TpAnyTime.jniGetCallbackInfo(nativePtr_, tmpListener, tmpCallbackType, tmpServiceHandle, tmpAppName, tmpCmdId, containerPointer);
            if (!ret) {
                break;
            }
            switch (tmpCallbackType[0]) {
                case CBTYPE_MSG:
                    // create TpKeyValueContainer object with pointer got from callback info
                    TpKeyValueContainer dataContainer = new TpKeyValueContainer(containerPointer[0]);
                    // An invalid container skips the listener entirely and replies with code 4, so
                    // the native side still receives a result for this callback.
                    if (!dataContainer.isValid()) {
                        retCode = 4;
                    } else {
                        TpBundle tmpBundle = TpAnyTime.getTpBundle(dataContainer);
                        try {
                            retCode = ((TpAnyTimeListenerJNI) tmpListener[0]).onMsg(
                                    tmpServiceHandle[0],
                                    tmpAppName[0],
                                    tmpBundle);
                        } catch (RemoteException e) {
                            // A RemoteException thrown by the listener becomes code 15 instead of
                            // ending the thread.
                            retCode = 15;
                        }
                    }
                    // Reached on success, invalid-container and exception paths alike, so each
                    // dispatched message gets exactly one jniSetRetCode call.
                    TpAnyTime.jniSetRetCode(nativePtr_, retCode);
                    break;
                case CBTYPE_RPC:
                    // create TpKeyValueContainer object with pointer got from callback info
                    dataContainer = new TpKeyValueContainer(containerPointer[0]);
                    if (!dataContainer.isValid()) {
                        retCode = 4;
                    } else {
                        TpBundle tmpBundle = TpAnyTime.getTpBundle(dataContainer);
                        try {
                            // RPC callbacks differ from messages only by also passing tmpCmdId[0],
                            // the command id the reply must refer to.
                            retCode = ((TpAnyTimeListenerJNI) tmpListener[0]).onRPC(
                                    tmpServiceHandle[0],
                                    tmpAppName[0],
                                    tmpCmdId[0],
                                    tmpBundle);
                        } catch (RemoteException e) {
                            retCode = 15;
                        }
                    }
                    TpAnyTime.jniSetRetCode(nativePtr_, retCode);
                    break;
                case CBTYPE_EVENT:
                    // create TpKeyValueContainer object with pointer got from callback info
                    dataContainer = new TpKeyValueContainer(containerPointer[0]);
                    if (!dataContainer.isValid()) {
                        retCode = 4;
                    } else {
                        TpBundle tmpBundle = TpAnyTime.getTpBundle(dataContainer);
                        try {
                            retCode = ((TpAnyTimeListenerJNI) tmpListener[0]).onEvent(
                                    tmpServiceHandle[0],
                                    tmpAppName[0],
                                    tmpBundle);
                        } catch (RemoteException e) {
                            retCode = 15;
                        }
                    }
                    TpAnyTime.jniSetRetCode(nativePtr_, retCode);
                    break;
                case CBTYPE_SYS_EVENT:
                    // create TpKeyValueContainer object with pointer got from callback info
                    dataContainer = new TpKeyValueContainer(containerPointer[0]);
                    if (!dataContainer.isValid()) {
                        retCode = 4;
                    } else {
                        TpBundle tmpBundle = TpAnyTime.getTpBundle(dataContainer);
                        try {
                            // For system events the service-handle string carries the event type
                            // as decimal text, so it is parsed to an int, e.g. "7" becomes 7.
                            retCode = ((TpAnyTimeListenerJNI) tmpListener[0]).
                                    onSysEvent(Integer.parseInt(tmpServiceHandle[0]), tmpBundle);
                        } catch (RemoteException e) {
                            retCode = 15;
                        }
                    }
                    TpAnyTime.jniSetRetCode(nativePtr_, retCode);
                    break;
                // Unknown callback types send no return code and the loop simply fetches the next
                // callback.
                default:
                    break;
            }
        }
    }

    /**
     * Only signals the native side; the thread exits once jniGetCallbackInfo then returns false,
     * and the caller must join it itself.
     */
    public void requestClose(){
        TpAnyTime.jniRequestClose(nativePtr_);
    }
}
