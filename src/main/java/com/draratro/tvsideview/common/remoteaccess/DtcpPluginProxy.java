/*
 * Bridges a local-socket client running under the same app UID to a broadcast-based stack. run()
 * accepts one client on a named LocalServerSocket and reads big-endian requests, each carrying a
 * task ID and, for RA registration, a timeout, port and host name. It rebroadcasts each request as
 * an ACTION_REQUEST intent limited to the app's own package, then waits on a latch for the
 * matching ACTION_RESPONSE. StackResponseReceiver stores the status and device IDs in shared
 * fields and releases the latch, after which run() writes a 28-byte reply. The singleton needs
 * setContext() before start(); stop() interrupts the thread and closes the sockets.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LocalServerSocket;
import android.net.LocalSocket;

import com.draratro.tvsideview.common.util.AndroidCompatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DtcpPluginProxy implements Runnable {

    // Stack status.
    public static final int ERR_INVALID_ARG_CODE = 2;
    public static final int ERR_INVALID_STATE_CODE = 3;
    public static final int ERR_NO_MEMORY_CODE = 4;
    public static final int ERR_NO_RESOURCE_CODE = 5;
    public static final int ERR_NO_ENTRY_CODE = 6;
    public static final int ERR_TIMEOUT_CODE = 7;
    public static final int ERR_EOS_CODE = 8;
    public static final int ERR_NOT_SUPPORTED_CODE = 9;
    public static final int ERR_NOT_IMPLEMENTED_CODE = 10;
    public static final int ERR_GENERAL_CODE = 11;
    public static final int ERR_FATAL_CODE = 12;
    public static final int ERR_IN_PROGRESS_CODE = 13;
    public static final int ERR_CANCEL_CODE = 14;
    public static final int ERR_ACCESS_CODE = 15;
    /**
     * Like the smaller codes, this value round-trips through DtcpPluginErrorCode and is written
     * back as the reply status; any status not listed collapses to FAILED (1).
     */
    public static final int ERR_REJECTED_CODE = 196609;

    /**
     * start() binds this fixed name; binding a name that is already bound throws, and start()
     * swallows that exception.
     */
    public static final String SOCKET_NAME = "_TelepathyPluginSocketName";
    public static final String DEFAULT_DEVID = "0000000000";

    /**
     * Reply layout: 4 bytes task ID, 4 bytes status, then the two device IDs; with DEFAULT_DEVID's
     * ten bytes in both slots, 4+4+10+10 = 28.
     */
    public static final int BUFFER_SIZE = 28;
    /**
     * Base wait in seconds; run() adds the request's own timeout, so an RA registration with
     * timeout 30 waits up to 35 s, and every other task waits 5 s.
     */
    public static final int TIMEOUT_SECONDS = 5;

    public static final String DATA_KEY_1 = "dplugin_proxy_data1";
    public static final String ALPHA_IDU_KEY = "dplugin_proxy_aplha_idu";

    public static final String TAG = DtcpPluginProxy.class.getSimpleName();

    public LocalServerSocket mServerSocket;
    public Thread mThread;
    public Context mContext = null;
    /**
     * Set by the server thread and read by stop() on another thread, hence volatile, so stop() can
     * close the connected client.
     */
    private volatile LocalSocket mClientSocket;

    public static final String ACTION_REQUEST = "com.draratro.telepathy.intent.action.DTCP_STACK_REQUEST";
    public static final String ACTION_RESPONSE = "com.draratro.telepathy.intent.action.DTCP_STACK_RESPONSE";

    public static final String EXTRA_TASK_ID = "com.draratro.telepathy.intent.extra.DTCP_STACK_TASK_ID";

    public static final String TASK_INITIALIZE = "INITIALIZE";
    public static final String TASK_FINALIZE = "FINALIZE";
    public static final String TASK_GET_DEVID = "GETDEVID";
    public static final String TASK_RA_REGISTER = "RAREGISTER";
    public static final String TASK_IS_AVAILABLE = "ISAVAILABLE";
    public static final String TASK_CANCEL = "CANCEL";

    // for Request (on RegisterRemoteAccessUser)
    public static final String EXTRA_HOST_NAME = "com.draratro.telepathy.intent.extra.DTCP_STACK_HOST_NAME";
    public static final String EXTRA_PORT_NUM = "com.draratro.telepathy.intent.extra.DTCP_STACK_PORT_NUM";
    public static final String EXTRA_TIMEOUT = "com.draratro.telepathy.intent.extra.DTCP_STACK_TIMEOUT";

    // for Response (on GetDeviceID)
    public static final String EXTRA_DEVID = "com.draratro.telepathy.intent.extra.DTCP_STACK_DEVID";
    public static final String EXTRA_DEVID_U = "com.draratro.telepathy.intent.extra.DTCP_STACK_DEVIDU";

    // for Response (common)
    public static final String EXTRA_STATUS = "com.draratro.telepathy.intent.extra.DTCP_STACK_STATUS";

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = 1;

    /**
     * run() creates a new latch for each request, and StackResponseReceiver counts it down; the
     * await/countDown pair also makes the receiver's writes to mResult, mDevId and mDevIdU visible
     * to the server thread.
     */
    public CountDownLatch mLatch;

    /**
     * Filled by StackResponseReceiver and read by run() when it builds the reply; mDevId and
     * mDevIdU change only on a successful GETDEVID response, so otherwise they keep their earlier
     * values.
     */
    public DtcpPluginErrorCode mResult;
    public String mDevId;
    public String mDevIdU;

    /**
     * Created eagerly; getInstance() always returns this object.
     */
    public static DtcpPluginProxy mDPlugin = new DtcpPluginProxy();

    /**
     * Get instance.
     *
     * @return Singleton instance.
     */
    public static DtcpPluginProxy getInstance() {
        return mDPlugin;
    }

    /**
     * For any task other than ID_RA_REGISTER, sendTaskRequest ignores the null host name and zero
     * port and timeout.
     */
    public static void sendTask(Context context, int taskId, BroadcastReceiver receiver) {
        sendTaskRequest(context, taskId, null, 0, 0, receiver);
    }

    public static void sendTaskRequest(
        Context context,
        int taskId,
        String hostName,
        int portNum,
        int timeout,
        BroadcastReceiver receiver) {
        final String task = DtcpPluginTaskId.valueOf(taskId).toExtraString();

        // regist receiver
        IntentFilter filter = new IntentFilter(ACTION_RESPONSE);
        // The receiver is registered before the broadcast goes out, so a fast response is not
        // missed; from API 33 the not-exported flag stops it from receiving other apps'
        // broadcasts.
        if (AndroidCompatUtil.isApi33OrLater()) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

        // Request Intent
        Intent intent = new Intent(ACTION_REQUEST);
        // The task travels as its extra string; for ID_UNKNOWN, toExtraString() returns null, so
        // the extra holds null.
        intent.putExtra(EXTRA_TASK_ID, DtcpPluginTaskId.valueOf(taskId).toExtraString());
        if (taskId == DtcpPluginTaskId.ID_RA_REGISTER.getValue()) {
            intent.putExtra(EXTRA_HOST_NAME, hostName);
            intent.putExtra(EXTRA_PORT_NUM, portNum);
            intent.putExtra(EXTRA_TIMEOUT, timeout);
        }

        // Exclude the Intent of another application.
        String packageName = context.getPackageName();
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    /**
     * Accepts only an ACTION_RESPONSE whose EXTRA_TASK_ID string maps back to mTaskId; other
     * responses are ignored and leave the latch untouched. As an inner class, it writes directly
     * into the outer proxy's result fields.
     */
    public class StackResponseReceiver extends BroadcastReceiver {
        public int mTaskId;

        public StackResponseReceiver(int taskId) {
            mTaskId = taskId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_RESPONSE.equals(intent.getAction())
                && (mTaskId == DtcpPluginTaskId.fromExtraString(intent.getStringExtra(EXTRA_TASK_ID)).getValue())) {
                // A missing EXTRA_STATUS defaults to CODE_FAILED, and any status outside the enum
                // also becomes FAILED through valueOf.
                mResult = DtcpPluginErrorCode.valueOf(intent.getIntExtra(EXTRA_STATUS, CODE_FAILED));
                if (mTaskId == DtcpPluginTaskId.ID_GET_DEVID.getValue() && mResult.equals(DtcpPluginErrorCode.SUCCESS)) {
                    mDevId = intent.getStringExtra(EXTRA_DEVID);
                    mDevIdU = intent.getStringExtra(EXTRA_DEVID_U);
                }
                // Read once into a local because run() sets mLatch to null after its wait ends.
                CountDownLatch latch = mLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    };

    /**
     * Set context, should be called first.
     *
     * @param context Context.
     */
    public void setContext(Context context) {
        // run() uses this context to register receivers and send broadcasts, so it must stay set
        // while the server thread runs.
        mContext = context;
    }

    /**
     * Clear reference to context.
     */
    public void clearContext() {
        mContext = null;
    }

    /**
     * Start up server to accept stack request protocol.
     *
     * @return true if the context is set, else false.
     */
    public boolean start() {
        // The result reflects only the context check: an IOException while creating the socket is
        // swallowed, no thread starts, and true is still returned.
        boolean ret = false;

        if (mContext == null) {
            return ret;
        }

        ret = true;
        try {
            mServerSocket = new LocalServerSocket(SOCKET_NAME);
            // The thread runs this object's run(), which serves a single accepted connection and
            // then returns.
            mThread = new Thread(this);
            mThread.start(); // this will call "run()".
        } catch (IOException e) {
            // server could not be started
        }
        return ret;
    }

    /**
     * Stop server.
     */
    public void stop() {
        // Interrupting ends the loop between requests or cuts a latch wait short; a blocked
        // accept() or read() ends because the sockets are closed below, which sends run() out
        // through its IOException path.
        if (null != mThread) {
            mThread.interrupt();
        }
        try {
            if (null != mServerSocket) {
                mServerSocket.close();
            }
            // Copied to a local because run()'s finally block may clear the field at the same
            // time.
            LocalSocket client = mClientSocket;
            if (null != client) {
                client.close();
            }
        } catch (IOException e) {
            // ignored
        }
    }

    @Override
    public void run() {
        // These guards make run() return at once when the context or the server socket is absent.
        if (null == mContext) {
            return;
        }

        if (null == mServerSocket) {
            return;
        }

        LocalSocket socket = null;
        try {
            // Blocks until one client connects; the thread serves no further connection after this
            // one.
            socket = mServerSocket.accept();
            mClientSocket = socket;
            // Only a peer under this app's own UID is served; any other peer is dropped, and the
            // finally block closes its socket.
            if (socket.getPeerCredentials().getUid() != android.os.Process.myUid()) {
                return;
            }
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf;
            int dataSize;
            int bytesReadNum;
            ByteBuffer buff = ByteBuffer.allocate(BUFFER_SIZE);
            buff.order(ByteOrder.BIG_ENDIAN);

            // Each iteration handles one request packet and writes one reply; the loop stops on
            // interrupt, on end of stream, or on a packet shorter than four bytes.
            while (!Thread.interrupted()) {
                // The first read blocks until data arrives, and available() then sizes the rest,
                // so a request must arrive as one burst. At end of stream, read() gives -1 and
                // available() gives 0, so dataSize is 1 and the loop breaks.
                bytesReadNum = in.read();
                dataSize = in.available() + 1; // size + available.
                // Integer.SIZE / Byte.SIZE is 4, the size of the task ID; a GETDEVID request is
                // exactly 4 bytes (task ID 3), so dataSize 4 passes.
                if (dataSize < Integer.SIZE / Byte.SIZE) {
                    break;
                }
                buf = new byte[dataSize];
                buf[0] = (byte) bytesReadNum;
                // The +1 counts the byte already taken by in.read(); on a short read the packet is
                // discarded without a reply.
                bytesReadNum = in.read(buf, 1, dataSize - 1) + 1;
                if (bytesReadNum < dataSize) {
                    continue;
                }

                // サーバーからコマンド ProtocolIdentifier を受け取る
                ByteBuffer in_bb = ByteBuffer.wrap(buf);
                // Fields are big-endian ints, matching the order of the reply buffer.
                in_bb.order(ByteOrder.BIG_ENDIAN);

                int iTaskId = in_bb.getInt();
                final String task = DtcpPluginTaskId.valueOf(iTaskId).toString();

                // 初期化
                mLatch = new CountDownLatch(1);

                // Stays 0 for every task except RA registration, so those tasks wait only
                // TIMEOUT_SECONDS.
                int iTimeOutSec = 0;

                // The receiver keeps the raw ID: for task 99, valueOf gives ID_UNKNOWN but the
                // receiver expects 99, which no response string maps to, so the wait times out
                // after 5 s and the reply carries ERR_TIMEOUT.
                final BroadcastReceiver receiver = new StackResponseReceiver(iTaskId);

                // スタックへのリクエスト発行
                if (iTaskId == DtcpPluginTaskId.ID_RA_REGISTER.getValue()) {
                    // After the task ID come the timeout, the port and the name length, then that
                    // many name bytes; a 9-byte host name makes a 4+4+4+4+9 = 25-byte packet.
                    // Packets too short for the three ints are skipped before any receiver is
                    // registered, so no reply is sent.
                    String hostName;
                    int portNum;

                    // パケットのパースを行う
                    if (in_bb.remaining() < 3 * (Integer.SIZE / Byte.SIZE)) {
                        mLatch = null;
                        continue;
                    }
                    iTimeOutSec = in_bb.getInt();
                    portNum = in_bb.getInt();
                    int namelen = in_bb.getInt();
                    // A negative length would make the array allocation throw, and one beyond
                    // remaining() would make get() throw BufferUnderflowException; both cases skip
                    // the packet.
                    if (namelen < 0 || namelen > in_bb.remaining()) {
                        mLatch = null;
                        continue;
                    }

                    byte[] hname = new byte[namelen];
                    in_bb.get(hname);
                    // Decoded with the platform default charset.
                    hostName = new String(hname);

                    sendTaskRequest(mContext, iTaskId, hostName, portNum, iTimeOutSec, receiver);
                } else {
                    sendTask(mContext, iTaskId, receiver);
                }

                try {
                    // Waits up to the client's timeout plus TIMEOUT_SECONDS; on expiry, whatever
                    // mResult held is replaced by ERR_TIMEOUT.
                    if (!mLatch.await(iTimeOutSec + TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                        mResult = DtcpPluginErrorCode.ERR_TIMEOUT;
                    }
                } catch (InterruptedException e) {
                    // An interrupt, such as one from stop(), yields ERR_FATAL; restoring the flag
                    // lets the reply still be sent, after which Thread.interrupted() ends the
                    // loop.
                    mResult = DtcpPluginErrorCode.ERR_FATAL;
                    Thread.currentThread().interrupt();
                }

                // Cleared before unregistering, so a late response finds no latch to count down.
                mLatch = null;

                // Both request paths registered this receiver in sendTaskRequest, so this call
                // balances the registration.
                mContext.unregisterReceiver(receiver);

                // 応答送信
                ((Buffer) buff).clear();

                // clear() is called through the Buffer base type; it resets the position without
                // zeroing the bytes.
                buff.putInt(iTaskId); // TaskId
                buff.putInt(mResult.getValue()); // Result

                // Device IDs are appended only for a successful GETDEVID; a null ID is replaced by
                // DEFAULT_DEVID, so both slots are filled.
                if (iTaskId == DtcpPluginTaskId.ID_GET_DEVID.getValue() && DtcpPluginErrorCode.SUCCESS.equals(mResult)) {
                    if (null == mDevId) {
                        buff.put(DEFAULT_DEVID.getBytes());
                    } else {
                        buff.put(mDevId.getBytes());
                    }

                    if (null == mDevIdU) {
                        buff.put(DEFAULT_DEVID.getBytes());
                    } else {
                        buff.put(mDevIdU.getBytes());
                    }
                }

                // Sends the whole backing array, 28 bytes, not just the part filled for this
                // reply.
                out.write(buff.array());
            }
            socket.close();
        } catch (IOException e) {
            // connection closed or failed
        } finally {
            // Dropping the shared reference keeps stop() from closing a socket this thread has
            // finished with.
            mClientSocket = null;
            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return;
    }

    /**
     * Error code enumeration for DtcpPluginProxy operation.
     */
    public enum DtcpPluginErrorCode {
        /**
         * Each constant carries the integer status exchanged in EXTRA_STATUS and in the reply's
         * second int; SUCCESS and FAILED have the same values as CODE_SUCCESS and CODE_FAILED.
         */
        SUCCESS(0), FAILED(1), ERR_INVALID_ARG(ERR_INVALID_ARG_CODE), ERR_INVALID_STATE(ERR_INVALID_STATE_CODE), ERR_NO_MEMORY(ERR_NO_MEMORY_CODE), ERR_NO_RESOURCE(
            ERR_NO_RESOURCE_CODE), ERR_NO_ENTRY(ERR_NO_ENTRY_CODE), ERR_TIMEOUT(ERR_TIMEOUT_CODE), ERR_EOS(ERR_EOS_CODE), ERR_NOT_SUPPORTED(ERR_NOT_SUPPORTED_CODE), ERR_NOT_IMPLEMENTED(
            ERR_NOT_IMPLEMENTED_CODE), ERR_GENERAL(ERR_GENERAL_CODE), ERR_FATAL(ERR_FATAL_CODE), ERR_IN_PROGRESS(ERR_IN_PROGRESS_CODE), ERR_CANCEL(ERR_CANCEL_CODE), ERR_ACCESS(
            ERR_ACCESS_CODE), ERR_REJECTED(ERR_REJECTED_CODE);

        private int mErr;

        private DtcpPluginErrorCode(int err) {
            this.mErr = err;
        }

        /**
         * Retrieve all enum values.
         *
         * @return an array of enum values.
         */
        public static DtcpPluginErrorCode[] allCodes() {
            // valueOf(int) searches this hand-kept list, so a new constant must be added here as
            // well, or it decodes as FAILED.
            return new DtcpPluginErrorCode[] {
                SUCCESS,
                FAILED,
                ERR_INVALID_ARG,
                ERR_INVALID_STATE,
                ERR_NO_MEMORY,
                ERR_NO_RESOURCE,
                ERR_NO_ENTRY,
                ERR_TIMEOUT,
                ERR_EOS,
                ERR_NOT_SUPPORTED,
                ERR_NOT_IMPLEMENTED,
                ERR_GENERAL,
                ERR_FATAL,
                ERR_IN_PROGRESS,
                ERR_CANCEL,
                ERR_ACCESS,
                ERR_REJECTED
            };
        }

        public int getValue() {
            return mErr;
        }

        /**
         * Converts integer error code to enum value. FAILED will be returned if the input
         * code is not one of the enum value defined in this enum class.
         *
         * @param code the code to convert.
         * @return a DtcpPluginErrorCode.
         */
        public static DtcpPluginErrorCode valueOf(int code) {
            // A linear search; 7 gives ERR_TIMEOUT and 99 gives FAILED. This int overload is
            // separate from the enum's built-in valueOf(String).
            for (DtcpPluginErrorCode e : DtcpPluginErrorCode.allCodes()) {
                if (e.getValue() == code) {
                    return e;
                }
            }
            return FAILED;
        }
    };

    /**
     * Task ID enumeration for DtcpPluginProxy operation.
     */
    public enum DtcpPluginTaskId {
        /**
         * The integers are what the socket client sends as the first int; the extra strings are
         * what travel in EXTRA_TASK_ID.
         */
        ID_UNKNOWN(0), ID_INITIALIZE(1), ID_FINALIZE(2), ID_GET_DEVID(3), ID_RA_REGISTER(4), ID_IS_AVAILABLE(5), ID_CANCEL(6);

        private int mId;

        private DtcpPluginTaskId(int id) {
            this.mId = id;
        }

        /**
         * Retrieve all enum values.
         *
         * @return an array of enum values.
         */
        public static DtcpPluginTaskId[] allIds() {
            // As with allCodes(), a constant missing from this list decodes as ID_UNKNOWN.
            return new DtcpPluginTaskId[] {
                ID_UNKNOWN,
                ID_INITIALIZE,
                ID_FINALIZE,
                ID_GET_DEVID,
                ID_RA_REGISTER,
                ID_IS_AVAILABLE,
                ID_CANCEL
            };
        }

        public int getValue() {
            return mId;
        }

        /**
         * Converts integer task Id to enum value. ID_UNKNOWN will be returned if the input
         * ID is not one of the enum value defined in this enum class.
         *
         * @param id the ID to convert.
         * @return a DtcpPluginTaskId.
         */
        public static DtcpPluginTaskId valueOf(int id) {
            for (DtcpPluginTaskId e : DtcpPluginTaskId.allIds()) {
                if (e.getValue() == id) {
                    return e;
                }
            }
            return ID_UNKNOWN;
        }

        /**
         * Converts extra string to enum value. ID_UNKNOWN will be returned if the input
         * string is not a valid extra string.
         *
         * @param taskString the string to convert.
         * @return a DtcpPluginTaskId.
         */
        public static DtcpPluginTaskId fromExtraString(String taskString) {
            // The inverse of toExtraString(); null or any unmatched string gives ID_UNKNOWN, whose
            // value 0 matches only a receiver built for task 0.
            if (TASK_INITIALIZE.equals(taskString)) {
                return ID_INITIALIZE;
            } else if (TASK_FINALIZE.equals(taskString)) {
                return ID_FINALIZE;
            } else if (TASK_GET_DEVID.equals(taskString)) {
                return ID_GET_DEVID;
            } else if (TASK_RA_REGISTER.equals(taskString)) {
                return ID_RA_REGISTER;
            } else if (TASK_IS_AVAILABLE.equals(taskString)) {
                return ID_IS_AVAILABLE;
            } else if (TASK_CANCEL.equals(taskString)) {
                return ID_CANCEL;
            } else {
                return ID_UNKNOWN;
            }
        }

        /**
         * Returns the Intent's extra string.
         *
         * @return the Intent's extra string.
         */
        public String toExtraString() {
            // ID_UNKNOWN falls to the default branch and yields null, which sendTaskRequest puts
            // into the request intent.
            switch (this) {
                case ID_INITIALIZE:
                    return TASK_INITIALIZE;
                case ID_FINALIZE:
                    return TASK_FINALIZE;
                case ID_GET_DEVID:
                    return TASK_GET_DEVID;
                case ID_RA_REGISTER:
                    return TASK_RA_REGISTER;
                case ID_IS_AVAILABLE:
                    return TASK_IS_AVAILABLE;
                case ID_CANCEL:
                    return TASK_CANCEL;
                default:
                    return null;
            }
        }
    }
}
