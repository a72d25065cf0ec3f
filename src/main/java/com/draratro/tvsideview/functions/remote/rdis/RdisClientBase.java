/*
 * Base for a client that reaches a server through Rdis and sends arrays of points to it. configure
 * must run before connect, because connect resolves mHost and uses mPort. Subclasses supply the
 * actual connection and sending, and report results through onConnected2, onConnectionFailed and
 * onConnectionError, which update mStatus. sendOrReconnect uses that status to either send or
 * start a reconnect. User messages pass through showMessage, which throttles toasts using static
 * state shared by every instance and subclass.
 */
package com.draratro.tvsideview.functions.remote.rdis;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.draratro.rdis.controller.Rdis;
import com.draratro.rdis.controller.RdisConnectionMode;
import com.draratro.rdis.controller.RdisServerInfo;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.util.ToastUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public abstract class RdisClientBase {

    public static final String SERVER_NAME = "SERVER";
    public static final int DEFAULT_PORT = 20677;
    public static final String CLIENT_NAME = "MediaRemote";
    public static final RdisConnectionMode CONNECTION_MODE = RdisConnectionMode.THROUGH;
    /**
     * 2000 ms. showMessage uses it as the throttle window for network errors, and twice that for
     * retry prompts.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(2);

    public enum RdisStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static RdisStatus[] getAll() {
            return new RdisStatus[]{ DISCONNECTED, CONNECTING, CONNECTED };
        }
    }

    public final String mClassName = getClass().getSimpleName();
    public Context mContext;
    public RdisStatus mStatus;
    public int mPort;
    public String mHost;
    public String mClientName;
    public boolean mUseRemoteSession;
    /**
     * These three fields are static, so the retry flag, the last message time and the handler are
     * shared across all clients. The no-argument Handler binds to the looper of the thread that
     * first loads this class.
     */
    public static boolean mRetryPending = false;
    public static long mLastMessageTime = 0L;
    public static Handler mHandler = new Handler();

    public static Context getContext(RdisClientBase base) {
        return base.mContext;
    }

    /**
     * If the host does not resolve, this returns without storing the context and sets the status
     * to DISCONNECTED.
     */
    public void connect(Context context) {

        InetAddress serverAddress = null;
        try {
            serverAddress = InetAddress.getByName(mHost);
        } catch (UnknownHostException e) {
            mStatus = RdisStatus.DISCONNECTED;
            return;
        }

        // The context is stored only after the host resolves. In the remote-session path,
        // mClientName is passed as the passwd argument.
        final RdisServerInfo serverInfo = new RdisServerInfo(SERVER_NAME, serverAddress, mPort);
        mContext = context;
        if (mUseRemoteSession) {
            connectWithAuth(serverInfo, CONNECTION_MODE, CLIENT_NAME, mClientName, context);
        } else {
            connectDirect(serverInfo);
        }
    }

    public void disconnect() {
        mStatus = RdisStatus.DISCONNECTED;
        mContext = null;
        onDisconnect();
    }

    public abstract void onDisconnect();

    public RdisStatus getStatus() {
        return mStatus;
    }

    public abstract void connectDirect(RdisServerInfo serverInfo);

    public abstract void connectWithAuth(RdisServerInfo serverInfo, RdisConnectionMode mode, String clientName, String passwd, Context context);

    public void onConnected2() {
        // Clearing the flag lets the next "retrying" message show again.
        mRetryPending = false;
        mStatus = RdisStatus.CONNECTED;
    }

    public void onConnectionFailed(int errorCode) {
        mStatus = RdisStatus.DISCONNECTED;
    }

    public void onConnectionError(int errorCode) {
        // With no context, the network check fails but this condition also fails, so the retry
        // message is chosen. The posted toast is then skipped anyway, because the context is null.
        if (!isNetworkAvailable() && mContext != null) {
            showMessage(R.string.MSG_WAN_NETWORK_CONNECTION_ERROR);
        } else {
            showMessage(R.string.MSG_RETRY_TO_CONNECT_TV);
        }
        mStatus = RdisStatus.DISCONNECTED;
    }

    public abstract void sendPoints(int id, Rdis.PointF[] points, int seq);

    /**
     * Synchronized on the instance. While CONNECTING, neither branch runs, so any points sent
     * during a connection attempt are dropped.
     */
    public synchronized void sendOrReconnect(int id, Rdis.PointF[] points, int seq) {
        if (mStatus == RdisStatus.CONNECTED) {
            sendPoints(id, points, seq);
        } else if (mStatus == RdisStatus.DISCONNECTED) {
            reconnect();
        }
    }

    public void configure(String userName, int port, String host, boolean useRemoteSession) {
        mClientName = userName;
        mHost = host;
        // A port of 0 means "use DEFAULT_PORT", which is 20677.
        if (port != 0) {
            mPort = port;
        } else {
            mPort = DEFAULT_PORT;
        }
        mUseRemoteSession = useRemoteSession;
    }

    public final boolean isNetworkAvailable() {
        if (mContext == null) {
            return false;
        }
        // The application context must be a TvSideView, or this cast fails.
        WifiInterfaceManager wifiManager = ((TvSideView) mContext.getApplicationContext()).getWifiInterfaceManager();
        return (wifiManager != null && wifiManager.isReady());
    }

    public final void reconnect() {
        // CONNECTING is set before the checks. Until a callback or a failed lookup changes it,
        // later sendOrReconnect calls drop points instead of starting another reconnect.
        mStatus = RdisStatus.CONNECTING;
        if (!isNetworkAvailable()) {
            mStatus = RdisStatus.DISCONNECTED;
            showMessage(R.string.MSG_WAN_NETWORK_CONNECTION_ERROR);
            return;
        }
        // isNetworkAvailable returned true, so mContext is not null here.
        connect(mContext);
        showMessage(R.string.MSG_RETRYING_TO_CONNECT_TV);
    }

    public final void showMessage(final int messageId) {
        // Suppress consecutive messages
        switch (messageId) {
            // The "retrying" toast shows once, then stays suppressed until mRetryPending is
            // cleared by onConnected2 or by the retry prompt below.
            case R.string.MSG_RETRYING_TO_CONNECT_TV:
                if (mRetryPending) {
                    return;
                } else {
                    mRetryPending = true;
                }
                break;
            // Shows only when a retry is pending and more than 4000 ms have passed since the last
            // throttled message. For example, last at 10,000 and now 13,000 gives 3000, so it is
            // suppressed.
            case R.string.MSG_RETRY_TO_CONNECT_TV:
                long now = System.currentTimeMillis();
                if (now - mLastMessageTime > TIMEOUT_MILLIS * 2 && mRetryPending) {
                    mLastMessageTime = now;
                    mRetryPending = false;
                } else {
                    return;
                }
                break;
            // The network error shows at most once per 2000 ms. Message ids not listed here are
            // never throttled.
            case R.string.MSG_WAN_NETWORK_CONNECTION_ERROR:
                now = System.currentTimeMillis();
                if (now - mLastMessageTime > TIMEOUT_MILLIS) {
                    mLastMessageTime = now;
                } else {
                    return;
                }
                break;
        }
        mHandler.post(new Runnable() {
            public void run() {
                // The context is read again when the runnable runs, because disconnect may have
                // cleared it after the post.
                if (getContext(RdisClientBase.this) != null) {
                    ToastUtil.showToast(getContext(RdisClientBase.this), messageId, Toast.LENGTH_SHORT);
                }
            }
        });
    }

}
