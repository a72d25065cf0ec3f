/*
 * Looks up forwarding data for a URL through a bound service in the app's own package and copies
 * it into a URIQueryCreator. getForwardInfo first calls bindRmsManager, which binds if no binder
 * is held and blocks up to mTimeOut for onServiceConnected. The binder field is shared between the
 * caller's thread and the connection callbacks under mLock, and each callback or release wakes the
 * waiting thread. release undoes a held binding.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.prirolix.security.rmsm.api.ForwardInfo;
import jp.co.prirolix.security.rmsm.api.IRmsManager;
import jp.co.prirolix.util.Log;

class RmsmWrapper {
    
    private static final String TAG = "RMSM_W";

    /**
     * Monitor that guards mRmsmBinder and mBound; bindRmsManager waits on it, and the callbacks
     * and release notify it.
     */
    Object mLock = new Object();
    
    private Context mContext = null;
    /**
     * Set on connect and cleared on disconnect; while non-null, bindRmsManager does not bind
     * again.
     */
    IRmsManager mRmsmBinder = null;

    /**
     * True from a successful bindService until release unbinds, whether or not the connection arrived.
     */
    private boolean mBound = false;
    
    /**
     * Maximum milliseconds bindRmsManager waits; with Object.wait, 0 means waiting until notified
     * with no limit.
     */
    private final int mTimeOut;

    private ServiceConnection mRmsmConnection = new ServiceConnection() {
        
        /*
         * (non-Javadoc)
         * 
         * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
         * android.os.IBinder)
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mLock) {
                // notifyAll wakes a thread waiting in bindRmsManager, so the lookup goes on
                // without waiting out the full timeout.
                mRmsmBinder = IRmsManager.Stub.asInterface(service);
                mLock.notifyAll();
            }
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // A null binder makes the next bindRmsManager call try a new bindService.
                mRmsmBinder = null;
                mLock.notifyAll();
            }
        }
    };

    RmsmWrapper(final Context context, final int timeout) {
        mContext = context;
        mTimeOut = timeout;
    }
    
    /**
     * Unbinds only while a binding is held; notifyAll lets a thread still waiting in bindRmsManager
     * return early.
     */
    void release() {
        synchronized (mLock) {
            if(mBound){
                mContext.unbindService(mRmsmConnection);
                mBound = false;
            }
            mLock.notifyAll();
        }
    }
    
    private void bindRmsManager() {
        synchronized (mLock) {
            if (mRmsmBinder == null) {
                final Intent intent = new Intent("jp.co.prirolix.dlna.rmsm.api.s0005.action.SPECIFY");
                // Limits the intent to services in this app's own package.
                intent.setPackage(mContext.getPackageName());
                
                if (!mContext.bindService(intent, mRmsmConnection, Context.BIND_AUTO_CREATE)) {
                    Log.d(TAG, "bindService() is failed.");
                } else {
                    mBound = true;
                    try {
                        Log.d(TAG, "WAIT for RMSM to be BINDED");
                        // wait releases mLock so onServiceConnected can enter; it returns on
                        // notify, timeout or spurious wakeup, so the binder may still be null
                        // here. An interrupt is swallowed and handled like a timeout.
                        mLock.wait(mTimeOut);
                        Log.d(TAG, "WAITING RMSM AWAKENED");
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }
        }
    }
    
    /**
     * -1 marks values the forward info did not supply; RA fields are written only when an AKE port
     * is present. Example: host null, port -1, AKE port 5000 and socket type -1 give the URI's
     * host and port, DTCP1 RA port "5000" and socket type "GENERAL".
     */
    void resolveUri(String url, URIQueryCreator query) {
        String host = null;
        int port = -1;
        int akePort = -1;
        int socketType = -1;
        int localPort = -1;
        int localAkePort = -1;

        final ForwardInfo forwardInfo = getForwardInfo(url);
        if (forwardInfo != null) {
            host = forwardInfo.getGlobalIPAddress();
            port = forwardInfo.getHttpPort();
            akePort = forwardInfo.getRakePort();
            socketType = forwardInfo.getSocketType();
            localPort = forwardInfo.getLocalHttpPort();
            localAkePort = forwardInfo.getLocalRakePort();

            Log.d(TAG, "remote host = " + host);
            Log.d(TAG, "remote port = " + port);
            Log.d(TAG, "remote AKE port = " + akePort);
            Log.d(TAG, "socket type = " + socketType);
            Log.d(TAG, "remote Local HTTP port = " + localPort);
            Log.d(TAG, "remote Local AKE port = " + localAkePort);

            if (akePort != -1) {

                if (host == null) {
                    host = query.getUri().getHost();
                    Log.d(TAG, "remote host(sub) = " + host);
                }
                query.setRAHost(host);

                if (port == -1) {
                    port = query.getUri().getPort();
                    Log.d(TAG, "remote port(sub) = " + port);
                }
                query.setRAPort(String.valueOf(port));

                query.setDtcp1RAPort(String.valueOf(akePort));

                // 1: general socket, 2: UDT socket
                if(socketType == -1){
                    socketType = 1;
                    Log.d(TAG, "socket type(sub) = " + socketType);
                }
                
                // Only 2 selects UDT; 1 or any other value gives GENERAL.
                switch (socketType) {
                case 2:
                    query.setSocketType("UDT");
                    break;
                default:
                    query.setSocketType("GENERAL");
                    break;
                }

                // Local ports are set only when reported, so the query keeps whatever values it
                // had for them.
                if (localPort != -1) {
                    query.setRALocalPort(String.valueOf(localPort));
                }

                if (localAkePort != -1) {
                    query.setDtcp1RALocalPort(String.valueOf(localAkePort));
                }
            }
        }
    }
    
    ForwardInfo getForwardInfo(String url) {

        ForwardInfo forwardInfo = null;
        
        bindRmsManager();

        // Null after a failed bind, a timeout or a disconnect, and then this method returns null.
        if (mRmsmBinder == null) {
            Log.d(TAG, "RmsManager bind failed.");
        } else {
            try {
                Log.d(TAG, "rmsMgr.getForwardInfo(" + url + ") start.");
                forwardInfo = mRmsmBinder.getForwardInfo(url);
            } catch (Exception e) {
                Log.d(TAG, "getForwardInfo() is failed.", e);
            }
            Log.d(TAG, "no forwardInfo.");
        }
        return forwardInfo;
    }
}
