/*
 * Connects to a server over UDP without a session and sends mouse points to it. start() marks the
 * instance CONNECTING and spawns a thread that runs establishUDP; if that thread reaches
 * CONNECTED, it becomes a looper-based writer thread, sets ACTIVE and calls onConnected.
 * sendMouseData writes only while ACTIVE. stop() and transport errors both go through
 * startDisconnect, which runs disconnect on its own thread. The instance monitor serializes writer
 * setup, disconnect and writer shutdown, so teardown sees either the state before activation or
 * the fully activated one.
 */
package com.draratro.rdis.controller;

import android.os.Handler;
import android.os.Looper;

import com.draratro.rdis.common.Dbg;

import java.nio.ByteBuffer;

class PetitNoSessionCommunicator implements PetitCommunicator {
    private static final String logTag = "PETIT_RDIS_CONTROLLER";
    /**
     * Each constructor takes the current value as its id and advances it, so the first instance
     * gets 200 and the next gets 201.
     */
    private static int sessionId = 200;
    private int mSessionId;
    private PetitRdis mRdis;
    private RdisServerInfo mServerInfo;
    private PetitRdisConnectionHandler mUserHandler;
    private RdisUdpTransporter mUdpTransporter;
    /**
     * volatile, so caller threads see the status changes made by the connect, writer and
     * disconnect threads.
     */
    private volatile RdisCommunicatorStatus mStatus = RdisCommunicatorStatus.INACTIVE;
    private Handler mWriterThreadHandler;
    private boolean mIsEnableWriterThread = false;
    private boolean mIsCanceled = false;
    /**
     * True while a disconnect thread is pending; read and written only under mDisconnectLock.
     */
    private Boolean mDisconnecting = false;
    private final Object mDisconnectLock = new Object();

    public PetitNoSessionCommunicator(PetitRdis rdis,
                                      RdisServerInfo info,
                                      PetitRdisConnectionHandler handler) {
        mRdis = rdis;
        mServerInfo = info;
        mUserHandler = handler;
        mSessionId = sessionId;
        sessionId ++;
    }

    public void start() {
        Dbg.v(logTag, "BEG: PetitCommunicator::start()");
        // Set before the thread starts, so a caller immediately sees CONNECTING; PetitRdis then
        // cancels as well as stopping.
        mStatus = RdisCommunicatorStatus.CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On failure, establishUDP has already set INACTIVE and called onError, so this
                // thread just ends.
                if (!establishUDP()) {
                    return;
                }
                // The connecting thread becomes the writer thread and blocks here until
                // stopWriterThread quits its looper.
                writerThreadLoop();
            }
        }).start();
        Dbg.v(logTag, "END: PetitCommunicator::start()");
    }

    public void stop() {
        Dbg.v(logTag, "BEG: PetitCommunicator::stop()");
        // Reason 0 marks a requested stop; transport errors pass 255.
        startDisconnect(0);
        Dbg.v(logTag, "END: PetitCommunicator::stop()");
    }

    public void cancel() {
        // Read only by establishUDP, so a cancel after CONNECTED has no effect.
        mIsCanceled = true;
    }

    public RdisCommunicatorStatus getStatus() {
        return mStatus;
    }

    @Override
    public void sendMouseData(int action, Rdis.PointF[] position, int count){
        if (mStatus != RdisCommunicatorStatus.ACTIVE) {
            Dbg.d(logTag, "not active yet!");
            return;
        }
        // one UDP packet per point
        for (int i = 0; i < position.length; i++) {
            // Each point adds four 4-byte values (action, count, x, y) to the packet that the
            // transporter creates for this session id.
            ByteBuffer data = mUdpTransporter.createUdpPacket(8455491, mSessionId);
            data.putInt(action);
            data.putInt(count);
            data.putFloat(position[i].x);
            data.putFloat(position[i].y);
            mUdpTransporter.writeUdpData(data.array());
        }
    }

    private void writerThreadLoop() {
        Dbg.v(logTag, "BEG: writerThreadLoop(), tid: " + getTid());
        synchronized (this) {
            // If a disconnect ran between establishUDP and this point, the status is INACTIVE and
            // the thread exits without creating a looper.
            if (mStatus != RdisCommunicatorStatus.CONNECTED) {
                return;
            }
            Looper.prepare();
            // A Handler built with no arguments attaches to this thread's freshly prepared looper,
            // so the quit posted later runs here.
            mWriterThreadHandler = new Handler();
            mIsEnableWriterThread = true;
            mUdpTransporter.setWriterHandler(mWriterThreadHandler);
            mStatus = RdisCommunicatorStatus.ACTIVE;
            // Runs while holding the instance lock; a stop() issued from the callback only spawns
            // a thread, which waits for this block to finish.
            mUserHandler.onConnected(mRdis);
        }
        Looper.loop();
        Dbg.v(logTag, "END: writerThreadLoop(), tid: " + getTid());
    }

    private void startDisconnect(int reason) {
        Dbg.v(logTag, "BEG: startDisconnect(" + reason + "), tid: " + getTid());
        // Only the first of several overlapping requests proceeds. The flag clears once disconnect
        // returns, and a later call then finds INACTIVE.
        synchronized (mDisconnectLock) {
            if (mDisconnecting) {
                Dbg.v(logTag, "RET: startDisconnect(" + reason + "), tid: " + getTid());
                return;
            }
            mDisconnecting = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnect(reason);
                synchronized (mDisconnectLock) {
                    mDisconnecting = false;
                }
            }
        }).start();
        Dbg.v(logTag, "END: startDisconnect(" + reason + "), tid: " + getTid());
    }

    private synchronized void disconnect(int reason) {
        Dbg.v(logTag, "BEG: disconnect(" + reason + "), tid: " + getTid());
        if (mStatus == RdisCommunicatorStatus.INACTIVE) {
            Dbg.v(logTag, "RET: disconnect(" + reason + "), INACTIVE, tid: " + getTid());
            return;
        }
        // The status stays CONNECTING and only the error is reported; the connect thread keeps
        // running.
        if (mStatus == RdisCommunicatorStatus.CONNECTING) {
            mUserHandler.onError(mRdis, reason);
            Dbg.v(logTag, "RET: disconnect(" + reason + "), ESTABLISHING, tid: " + getTid());
            return;
        }
        // The looper quit is posted before the transporter disconnects, so messages already queued
        // on the writer run first.
        stopWriterThread();
        mUdpTransporter.disconnect();
        // ACTIVE means onConnected was delivered, so the handler gets onDisconnected. CONNECTED
        // but not yet active counts as an error: a stop in that gap yields onError(0), and
        // writerThreadLoop then sees INACTIVE and exits.
        if (mStatus == RdisCommunicatorStatus.ACTIVE) {
            mStatus = RdisCommunicatorStatus.INACTIVE;
            mUserHandler.onDisconnected(mRdis, reason);
        } else {
            mStatus = RdisCommunicatorStatus.INACTIVE;
            mUserHandler.onError(mRdis, reason);
        }
        Dbg.v(logTag, "END: disconnect(" + reason + "), tid: " + getTid());
    }

    private boolean establishUDP() {
        // A cancel before connecting reports code 4 without creating a transporter.
        if (mIsCanceled) {
            mStatus = RdisCommunicatorStatus.INACTIVE;
            mUserHandler.onError(mRdis, 4);
            return false;
        }
        mUdpTransporter = new RdisUdpTransporter( new TransportErrorHandler());
        if (!mUdpTransporter.connect(mServerInfo.getAddress().getHostAddress(),
                mServerInfo.getPortNumber())) {
            mStatus = RdisCommunicatorStatus.INACTIVE;
            mUserHandler.onError(mRdis, 255);
            return false;
        }
        // Catches a cancel that arrived during the blocking connect.
        if (mIsCanceled) {
            mStatus = RdisCommunicatorStatus.INACTIVE;
            mUserHandler.onError(mRdis, 4);
            return false;
        }
        // Reached only after both cancel checks; writerThreadLoop proceeds only from this state.
        mStatus = RdisCommunicatorStatus.CONNECTED;
        return true;
    }

    private long getTid() {
        return Thread.currentThread().getId();
    }

    private synchronized void stopWriterThread() {
        if (!mIsEnableWriterThread) {
            return;
        }
        mIsEnableWriterThread = false;
        mUdpTransporter.setWriterHandler(null);
        // The quit runs on the writer thread itself, after any messages posted before it.
        mWriterThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Looper l = mWriterThreadHandler.getLooper();
                if (l != null) {
                    l.quit();
                }
            }
        });
    }

    /**
     * Each socket error, whatever its code, starts a disconnect with reason 255; repeats while one
     * is pending are dropped by startDisconnect.
     */
    public class TransportErrorHandler implements RdisTcpTransporter.RdisTransportErrorHandler {
        @Override
        public void onTransportError(int nSocketError) {
            Dbg.e(logTag, "onTransportError.");
            startDisconnect(255);
        }
    }
}
