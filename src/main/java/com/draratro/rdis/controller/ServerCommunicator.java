/*
 * Runs a client session with a server over one TCP and one UDP transport, reporting progress and
 * failures to an RdisConnectionHandler. start() launches a reader thread that connects both
 * transports and starts a looper-based writer thread, which sends the connect request. The reader
 * then loops over TCP messages and dispatches each command code to a parser or reply. Those
 * replies authorize the session, answer pings and version queries, switch sensors on or off, drive
 * the vibrator or pass named values to a listener. Sensor, mouse and touch data leave as UDP
 * packets tagged with the session id, while keys, text, PIN and general-purpose data go over TCP.
 * Every disconnect path ends in startDisconnect, which runs the teardown on a fresh thread.
 */
package com.draratro.rdis.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.draratro.rdis.common.CipherUtil;
import com.draratro.rdis.common.Dbg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCommunicator implements SensorEventListener {

    /**
     * Status moves CONNECTING (start) to CONNECTED (both transports open) to AUTHORIZED
     * (completion message parsed), and back to DISCONNECTED from any state; disconnect() picks its
     * teardown and its callbacks from this value.
     */
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_AUTHORIZED = 3;
    private static final String logTag = "RDIS_CONTROLLER";

    /**
     * Values of the mode argument of sendString; they are also written into the packet so the
     * receiver knows how the text bytes were produced.
     */
    private static final int MODE_PLAINTEXT = 0x00;
    private static final int MODE_OBFUSCATETEXT = 0x01;
    private static final int MODE_RESERVED = 0x02;

    /**
     * ****************************************************************
     * Member variables
     * *****************************************************************
     */
    private Rdis mRdis = null;

    /**
     * A gap of this many milliseconds since the last ping makes checkSurvival drop the write and
     * start a disconnect with code 255.
     */
    private final int MAX_INTERVAL_OF_PING = 1000 * 30; // ms

    private final int MY_VERSION_MAJOR = 1;
    private final int MY_VERSION_MINOR = 0;
    private final int MY_VERSION_BUILD = 0;

    private RdisServerInfo mRdisServerInfo = null;

    private String mRdisConnectionMode = null;
    private String mAuthenticationMethod = null;
    private String mClientId = null;

    private RdisConnectionHandler mHandler = null;
    private Context mContext = null;
    private String mProtocolName = null;
    private RdisGeneralPurposeCommunicationListener mListener = null;

    private SensorManager mSensorManager = null;

    private Vibrator mVibrator = null;

    private volatile RdisTcpTransporter mTcpTransporter = null;
    private volatile RdisUdpTransporter mUdpTransporter = null;
    /**
     * Set from the completion message and stamped into every UDP packet; it stays -1 until the
     * session is authorized.
     */
    private int mSessionId = -1;
    /**
     * -1 means no ping has arrived yet, so the survival timeout only starts counting after the
     * first ping.
     */
    private long mLastPingTime = -1;
    /**
     * Guards startDisconnect so that a second request arriving while a teardown is already running
     * returns at once; the teardown thread clears it when done.
     */
    private volatile Boolean mDisconnecting = false;
    private volatile boolean mIsCanceled = false;
    /**
     * Error code the reader thread reports through onError when it exits; 0 means nothing to
     * report.
     */
    private volatile int mMainThreadError = 0;
    private volatile int mStatus = STATUS_DISCONNECTED;

    private volatile Thread mThread = null;

    private volatile Handler mWriterThreadHandler = null;
    private volatile boolean mIsEnableWriterThread = false;
    /**
     * Starts with no permits; the writer thread releases one, and threadLoop blocks on it so
     * reading begins only after the writer thread has set up (or given up).
     */
    private final Semaphore mWriterSemaphore = new Semaphore(0);
    private volatile RdisSensorMatrix mSensorMatrix;

    private final int SENSOR_DELAY_MS_FASTEST = 0;
    private final int SENSOR_DELAY_MS_GAME = 20;
    private final int SENSOR_DELAY_MS_UI = 60;
    private final int SENSOR_DELAY_MS_NORMAL = 200;

    private final int MSG_CONNECT_REPORT_SUCCESS = 0; // Completed connection
    private final int MSG_CONNECT_REPORT_FAILURE = 1; // Failure the connection
    private final int MSG_CONNECT_REPORT_INVALID_AUTHMODE = 2; // Unsupported
                                                               // authentication
                                                               // mode
    private final int MSG_CONNECT_REPORT_INVALID_CONNMODE = 3; // Unsupported
                                                               // connection
                                                               // mode
    private final int MSG_CONNECT_REPORT_INVALID_PINCODE = 4; // "pin_code" do
                                                              // not match
    private final int MSG_CONNECT_REPORT_CANCELED_BY_CLIENT = 5; // Cancelled by
                                                                 // client
    private final int MSG_CONNECT_REPORT_MAX_REGISTRATIONS = 6; // Reached
                                                                // maximum
                                                                // number of
                                                                // registrations
                                                                // (Connection
                                                                // pairs)
    private final int MSG_CONNECT_REPORT_NOT_AUTHORIZED = 7; // Close the
                                                             // connection
                                                             // without
                                                             // registration
                                                             // Permission

    private TransportErrorHandler mTransportErrorHandler = new TransportErrorHandler();

    /**
     * Routes any transport failure into startDisconnect(255), so the teardown runs on its own
     * thread rather than on the thread that hit the failure.
     */
    public class TransportErrorHandler implements
            RdisTcpTransporter.RdisTransportErrorHandler {

        private TransportErrorHandler() {
        }

        @Override
        public void onTransportError(int errorCode) {

            Dbg.e(logTag, "onTransportError.");
            startDisconnect(255);
        }
    }

    /**
     * Returns false, and starts a disconnect, once the last ping is MAX_INTERVAL_OF_PING or more
     * in the past; for example a ping at 100000 ms and a write at 130000 ms gives exactly 30000
     * and fails.
     */
    private boolean checkSurvival() {
        long now = System.currentTimeMillis();

        if (mLastPingTime != -1) {
            if ((now - mLastPingTime) >= MAX_INTERVAL_OF_PING) {
                Dbg.e(logTag, "ping not recved.  last_ping=" + mLastPingTime
                        + "  now=" + now);
                startDisconnect(255);
                return false;
            }
        }

        return true;
    }

    /**
     * Synchronized with disconnect() and with the writer thread's setup block, so a disconnect
     * cannot act on half-built transporters and the writer thread cannot read mStatus before this
     * method sets it.
     */
    private synchronized boolean connect(InetAddress address, int port) {

        Dbg.i(logTag, "[connect] " + address.getHostAddress() + ":" + port);

        boolean tcp_result = false;
        boolean udp_result = false;

        // A cancel() that lands before the sockets open ends the attempt with error 4, which
        // threadLoop then reports.
        if (mIsCanceled) {
            Dbg.i(logTag, "connect was interrupted!");
            mStatus = STATUS_DISCONNECTED;
            mMainThreadError = 4;
            return false;
        }

        mTcpTransporter = new RdisTcpTransporter(mTransportErrorHandler);
        mUdpTransporter = new RdisUdpTransporter(mTransportErrorHandler);

        tcp_result = mTcpTransporter.connect(address.getHostAddress(), port);
        udp_result = mUdpTransporter.connect(address.getHostAddress(), port);

        Dbg.i(logTag, "connection status  tcp:" + tcp_result + "  udp:"
                + udp_result);

        // Both transports must be up; startWriterThread is called before mStatus changes, but its
        // thread waits on this object's lock, so it only runs after STATUS_CONNECTED is set and
        // this method returns.
        if (tcp_result && udp_result) {
            startWriterThread();

            mStatus = STATUS_CONNECTED;

            return true;
        } else {
            // Partial success is undone so that no single transport stays open while status reads
            // DISCONNECTED.
            if (tcp_result) {
                mTcpTransporter.disconnect();
            }
            if (udp_result) {
                mUdpTransporter.disconnect();
            }

            mStatus = STATUS_DISCONNECTED;
            mMainThreadError = 255;
            return false;
        }
    }

    /**
     * Teardown order is sensors, then both transports, then the writer looper, and only then the
     * callback; status is set to DISCONNECTED before any callback so a handler sees the final
     * state.
     */
    private synchronized void disconnect(int errorCode) {

        Dbg.i(logTag, "[disconnect]  " + mStatus + " " + errorCode);

        if (mStatus == STATUS_DISCONNECTED) {
            return;
        }

        // While still connecting the transporters may not exist yet, so only the cancel flag is
        // set; connect() or the read loop then finishes the job.
        if (mStatus == STATUS_CONNECTING) {
            Dbg.i(logTag, "not connected yet. so need not to disconnect!");
            mIsCanceled = true;
            if (mHandler != null) {
                mHandler.onError(mRdis, errorCode);
            }
            return;
        }

        stopSensors();

        mTcpTransporter.disconnect();
        mUdpTransporter.disconnect();

        stopWriterThread();

        if (mStatus == STATUS_AUTHORIZED) {
            mStatus = STATUS_DISCONNECTED;

            if (mHandler != null) {
                mHandler.onDisconnected(mRdis, errorCode);
            }

        } else {

            mStatus = STATUS_DISCONNECTED;

            // Code 0 comes from stop(); a local stop before authorization is reported to the
            // handler as two errors, 3 then 4, in that order.
            if (errorCode == 0) {
                if (mHandler != null) {
                    mHandler.onError(mRdis, 3);
                }
                if (mHandler != null) {
                    mHandler.onError(mRdis, 4);
                }
            } else {
                if (mHandler != null) {
                    mHandler.onError(mRdis, errorCode);
                }
            }
        }
    }

    /**
     * Decodes the completion payload as UTF-8 JSON; a missing or non-integer session_id leaves
     * status unchanged, so the session is never authorized from a bad message.
     */
    private void parseConnectCompletion(byte[] data, int len) {

        String str;
        try {
            str = new String(data, 0, len, "UTF8");
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(str);
            mSessionId = json.getInt("session_id");
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        Dbg.i(logTag, "CONNECTION COMPLETE! :   session=" + mSessionId);

        // Only this path reaches STATUS_AUTHORIZED, which sendkeyEvent, sendMouseEvent, sendString
        // and sendTouchEvent all require.
        mStatus = STATUS_AUTHORIZED;
        if (mHandler != null) {
            mHandler.onConnected(mRdis);
        }
    }

    /**
     * Reads the result flag and code from the report; a true result needs no action here, because
     * authorization comes from the separate completion message.
     */
    private void parseConnectReport(byte[] data, int len) {

        boolean result;
        int code;

        try {
            String str = new String(data, 0, len, "UTF8");
            JSONObject json = new JSONObject(str);
            result = json.getBoolean("result");
            code = json.getInt("code");
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        Dbg.i(logTag, "CONNECTION REPORT! :   result=" + result + "  code="
                + code);

        // For example a failed report with code 4 becomes handler code 2 and code 5 becomes 4,
        // while codes 2 and 3 fall to the default and become 255 before the disconnect starts.
        if (!result) {
            Dbg.i(logTag, "Connect Failed. error_code = " + code);
            // map the report code to the error code passed on to the handler
            switch (code) {
            case MSG_CONNECT_REPORT_SUCCESS:
                code = 0;
                break;
            case MSG_CONNECT_REPORT_INVALID_PINCODE:
                code = 2;
                break;
            case MSG_CONNECT_REPORT_CANCELED_BY_CLIENT:
                code = 4;
                break;
            case MSG_CONNECT_REPORT_MAX_REGISTRATIONS:
                code = 6;
                break;
            case MSG_CONNECT_REPORT_NOT_AUTHORIZED:
                code = 7;
                break;
            default:
                code = 255;
                break;
            }
            startDisconnect(code);
        }
    }

    /**
     * Any error message with a readable code ends the session, passing the received code straight
     * to startDisconnect and so to the handler.
     */
    private void parseError(byte[] data, int len) {
        String str;
        int code;
        try {
            str = new String(data, 0, len, "UTF8");
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(str);
            code = json.getInt("code");
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }
        Dbg.i(logTag, "Error received from BTV. code:" + code);

        startDisconnect(code);
    }

    /**
     * Expects three big-endian int lengths (protocol name, data name, data value) followed by
     * those bytes in that order, the layout built by sendGeneralPurposeData.
     */
    private void parseGeneralPurposeCommunication(byte[] data, int len) {
        ByteBuffer bb = ByteBuffer.wrap(data);
        // 12 is the three-int header; anything shorter cannot hold the lengths.
        if (bb.remaining() < 12) {
            Dbg.e(logTag, "RECV GPC: invalid data length");
            return;
        }
        int protocol_name_len = bb.getInt();
        int data_name_len = bb.getInt();
        int data_value_len = bb.getInt();

        // The sum is taken as long so that large lengths cannot wrap to a small int and pass; for
        // example lengths 2, 1 and 2 need 5 bytes after the header.
        if (protocol_name_len < 0 || data_name_len < 0 || data_value_len < 0
                || (long) protocol_name_len + data_name_len + data_value_len > bb
                        .remaining()) {
            Dbg.e(logTag, "RECV GPC: invalid field length");
            return;
        }

        byte[] protocol_name = new byte[protocol_name_len];
        byte[] data_name = new byte[data_name_len];
        byte[] data_value = new byte[data_value_len];

        bb.get(protocol_name, 0, protocol_name_len);
        bb.get(data_name, 0, data_name_len);
        bb.get(data_value, 0, data_value_len);

        String rcv_protocol_name = new String(protocol_name);

        Dbg.i(logTag, "RECV GPC: recv_protcol=" + rcv_protocol_name);
        // Messages for another protocol name, or arriving when no name is set, are dropped
        // silently before reaching the listener.
        if (mProtocolName == null || !(mProtocolName.equals(rcv_protocol_name))) {
            return;
        }
        String name_str = new String(data_name);
        String value_str = new String(data_value);
        Dbg.i(logTag, "RECV GPC: name=" + name_str);
        Dbg.i(logTag, "RECV GPC: value=" + value_str);
        if (mListener == null) {
            return;
        } else {

            mListener.recvData(name_str, value_str);
        }
    }

    /**
     * Dispatch table for TCP commands read by threadLoop; codes not listed here are logged in hex
     * and ignored, and the two PIN-input codes are only logged.
     */
    private void parseRecvData(int cmd, byte[] value, int len) {

        switch (cmd) {
        case 8455425:
            parseConnectReport(value, len);
            break;

        case 8455426:
            parseConnectCompletion(value, len);
            break;

        case 8455456:
            replayPing();
            break;

        case 8455440:
            sendVersionInfo();
            break;

        case 8455441:
            parseVersion(value, len);
            break;

        case 8455504:
            sendSensorInfomation();
            break;

        case 8455506:
            parseStartSensor(value, len);
            break;

        case 8455507:
            parseStopSensor(value, len);
            break;

        case 8455520:
            sendProtocolName();
            break;

        case 8455522:
            parseGeneralPurposeCommunication(value, len);
            break;

        case 8455536:
            parseVibration(value, len);
            break;

        case 8519679:
            parseError(value, len);
            break;

        case 8455472:
            Dbg.i(logTag, "START_PIN_INPUT cmd reveved.");
            break;

        case 8455474:
            Dbg.i(logTag, "END_OF_PIN_INPUT cmd reveved.");
            break;

        default:
            Dbg.e(logTag, "ERROR: unknown data reveved. :"
                    + Integer.toHexString(cmd));
            break;
        }
    }

    /**
     * Registers this object for the requested sensor type; index is read and logged but
     * getDefaultSensor picks the sensor by type alone.
     */
    private void parseStartSensor(byte[] data, int len) {

        int type;
        int index;
        int delay;
        String str;
        JSONObject json;

        try {
            str = new String(data, 0, len, "UTF8");
            json = new JSONObject(str);
            type = json.getInt("type");
            index = json.getInt("index");
            delay = json.getInt("rate");
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        Dbg.i(logTag, "START SENSOR :  type=" + type + "  index=" + index
                + "   delay=" + delay + "    (2)");
        Dbg.i(logTag, "START SENSOR : Build.VERSION.SDK_INT = "
                + Build.VERSION.SDK_INT);

        // A negative rate means SENSOR_DELAY_NORMAL; otherwise the rate in milliseconds becomes a
        // sampling period in microseconds, so rate 20 becomes 20000.
        int sensor_delay = SensorManager.SENSOR_DELAY_NORMAL;
        if (delay < 0) {
            sensor_delay = SensorManager.SENSOR_DELAY_NORMAL;
        } else {
            sensor_delay = (delay * 1000);
        }

        Dbg.i(logTag, "sensor delay= " + sensor_delay + " (" + delay + "ms)");

        Sensor s = mSensorManager.getDefaultSensor(type);
        if (s == null) {
            Dbg.e(logTag, "Sensor is NULL!   type=" + type);
            return;
        } else {
            mSensorManager.registerListener(this, s, sensor_delay);
        }
    }

    /**
     * Unregisters only the default sensor of the given type, leaving any others running;
     * stopSensors removes all of them.
     */
    private void parseStopSensor(byte[] data, int len) {
        int type;
        int index;

        String str;
        try {
            str = new String(data, 0, len, "UTF8");
            JSONObject json = new JSONObject(str);
            type = json.getInt("type");
            index = json.getInt("index");
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        Dbg.i(logTag, "STOP SENSOR :  type=" + type + "   index=" + index);

        Sensor s = mSensorManager.getDefaultSensor(type);
        if (s == null) {
            Dbg.e(logTag, "Sensor is NULL!   type=" + type);
            return;
        }
        mSensorManager.unregisterListener(this, s);
    }

    /**
     * Stores the server's major, minor and build numbers in the shared RdisServerInfo; a malformed
     * message leaves the stored version untouched.
     */
    private void parseVersion(byte[] data, int len) {
        int major;
        int minor;
        int build;
        int[] version_info = new int[3];
        String str;

        try {
            str = new String(data, 0, len, "UTF8");
            JSONObject json = new JSONObject(str);
            major = json.getInt("major");
            minor = json.getInt("minor");
            build = json.getInt("build");
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        String dispStr = new String("Daemon's VERSION = " + major + "." + minor
                + "." + build);
        version_info[0] = major;
        version_info[1] = minor;
        version_info[2] = build;

        Dbg.i(logTag, dispStr);

        mRdisServerInfo.setVersion(version_info);
    }

    /**
     * ONESHOT vibrates for the given milliseconds and STOP cancels; unlike the other parsers this
     * one decodes the bytes with the platform's default charset.
     */
    private void parseVibration(byte[] data, int len) {
        String str;
        JSONObject json;
        try {
            str = new String(data, 0, len);
            json = new JSONObject(str);

            String tmp_mode = json.getString("mode");
            if (tmp_mode.equals("ONESHOT")) {
                long milliseconds = json.getLong("milliseconds");
                mVibrator.vibrate(milliseconds);
            } else if (tmp_mode.equals("STOP")) {
                mVibrator.cancel();
            } else {
                Dbg.e(logTag, "unsupported mode: " + tmp_mode);
            }

        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }
    }

    /**
     * Records the ping time first, so checkSurvival inside writeTcpData sees a fresh value and the
     * reply with no payload goes out.
     */
    private void replayPing() {

        mLastPingTime = System.currentTimeMillis();

        byte[] data = null;
        writeTcpData(8455457, data);
    }

    /**
     * Multiplies (x, y, z) by a row-major 3x3 matrix for the sensor type and writes the result
     * back into event.values; with rows (0,-1,0), (1,0,0), (0,0,1), the reading (1,2,3) becomes
     * (-2,1,3).
     */
    private void rotateSensorEvent(SensorEvent event) {
        int sensor_type = event.sensor.getType();

        float[] matrix = mSensorMatrix.getMatrix(sensor_type);

        // No matrix for this type leaves the values as the sensor reported them.
        if (matrix == null) {
            return;
        }

        // Assumes at least three values; the originals are copied out before any result is written
        // back, so each row uses unrotated inputs.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float x2 = matrix[0] * x + matrix[1] * y + matrix[2] * z;
        float y2 = matrix[3] * x + matrix[4] * y + matrix[5] * z;
        float z2 = matrix[6] * x + matrix[7] * y + matrix[8] * z;

        event.values[0] = x2;
        event.values[1] = y2;
        event.values[2] = z2;
    }

    /**
     * Sent from the writer thread right after it starts; the server answers with a connect report
     * and, on success, a completion message.
     */
    private void sendConnectRequest() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("conn_mode", mRdisConnectionMode);
            obj.put("auth_mode", mAuthenticationMethod);
            obj.put("client_id", mClientId);
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        String str = obj.toString();

        try {
            byte[] data = str.getBytes("UTF-8");
            writeTcpData(8455424, data);
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        }
    }

    /**
     * A null protocol name is replaced by an empty string and kept, so later incoming
     * general-purpose messages with an empty name will match.
     */
    private void sendProtocolName() {
        if (mProtocolName == null) {
            mProtocolName = new String("");
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("protocol", mProtocolName);
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        String str = obj.toString();

        try {
            byte[] data = str.getBytes("UTF-8");
            writeTcpData(8455521, data);
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        }
    }

    /**
     * Packs type, index and accuracy as ints, then exactly three floats, padding missing values
     * with 0, into a UDP packet stamped with the session id.
     */
    private void sendSensorEvent(int type, int index, int accuracy,
            float[] values) {
        ByteBuffer bb = mUdpTransporter.createUdpPacket(
                8455508, mSessionId);
        bb.putInt(type);
        bb.putInt(index);
        bb.putInt(accuracy);

        final int SENSOR_VALUE_COUNT = 3; //[x, y, z]
        for (int i = 0; i < SENSOR_VALUE_COUNT; i++) {
            bb.putFloat(i < values.length ? values[i] : 0f);
        }

        byte[] pkg = bb.array();
        writeUdpData(pkg);
    }

    /**
     * Lists every sensor the device reports as JSON, with its count; index and min_delay are
     * always sent as 0.
     */
    private void sendSensorInfomation() {
        final int UNKNOWN_VALUE_OF_ZERO = 0;
        int num_of_sensors;

        JSONObject info = new JSONObject();
        JSONArray array = new JSONArray();

        List<Sensor> sensor_list = mSensorManager
                .getSensorList(Sensor.TYPE_ALL);
        num_of_sensors = sensor_list.size();

        try {
            info.put("num_of_sensors", num_of_sensors);

            for (int i = 0; i < num_of_sensors; i++) {
                JSONObject adat = new JSONObject();

                Sensor sensor = sensor_list.get(i);

                adat.put("type", sensor.getType());
                adat.put("index", UNKNOWN_VALUE_OF_ZERO);
                adat.put("name", sensor.getName());
                adat.put("vendor", sensor.getVendor());
                adat.put("version", sensor.getVersion());
                adat.put("min_delay", UNKNOWN_VALUE_OF_ZERO);
                adat.put("max_range", sensor.getMaximumRange());
                adat.put("power", sensor.getPower());
                adat.put("resolution", sensor.getResolution());
                array.put(adat);
            }

            info.put("sensors", array);
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        String str = info.toString();

        try {
            byte[] data = str.getBytes("UTF-8");
            writeTcpData(8455505, data);
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        }
    }

    /**
     * Replies to the server's version query with the fixed MY_VERSION_* numbers.
     */
    private void sendVersionInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("major", MY_VERSION_MAJOR);
            obj.put("minor", MY_VERSION_MINOR);
            obj.put("build", MY_VERSION_BUILD);
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        String str = obj.toString();

        try {
            byte[] data = str.getBytes("UTF-8");
            writeTcpData(8455441, data);
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        }
    }

    /**
     * Returns at once and never blocks the caller, which matters because it is called from the
     * reader thread and from transport callbacks while disconnect() takes this object's lock.
     */
    private void startDisconnect(int errorCode) {
        synchronized (mDisconnecting) {
            if (mDisconnecting) {
                return;
            }
            mDisconnecting = true;
        }

        // The flag is cleared only after disconnect() returns, so repeated failures during one
        // teardown do not start a second one.
        Thread t = new Thread(new Runnable() {
            public void run() {
                Dbg.i(logTag, "startDisconnect()");
                disconnect(errorCode);
                mDisconnecting = false;
            }
        });
        t.start();
    }

    /**
     * Builds a dedicated looper thread whose Handler both transporters use for writes; the connect
     * request is sent from it before the loop starts.
     */
    private void startWriterThread() {

        Thread t = new Thread(new Runnable() {
            public void run() {

                Dbg.i(logTag, "START: startWriterThread() (this:" + this + ")");

                // Holding the object lock here waits out connect() and any running disconnect(),
                // so the status check below sees a settled value.
                synchronized (ServerCommunicator.this) {

                    // If a disconnect already finished, the permit is still released so threadLoop
                    // is not left waiting on the semaphore.
                    if (mStatus == STATUS_DISCONNECTED) {
                        mWriterSemaphore.release();
                        return;
                    }

                    Looper.prepare();
                    mWriterThreadHandler = new Handler();

                    mIsEnableWriterThread = true;

                    mTcpTransporter.setWriterHandler(mWriterThreadHandler);
                    mUdpTransporter.setWriterHandler(mWriterThreadHandler);

                    mWriterSemaphore.release();
                }

                // Sent outside the lock so the send does not hold this object while waiting on the
                // transport.
                sendConnectRequest();

                // Blocks here, processing posted writes, until stopWriterThread posts a quit to
                // this looper.
                Looper.loop();

                Dbg.i(logTag, "END: startWriterThread() (this:" + this + ")");
            }
        });
        t.start();
    }

    /**
     * ****************************************************************
     * Methods for sensors
     * *****************************************************************
     */

    private void stopSensors() {
        Dbg.i(logTag, "STOP SENSORS");

        mSensorManager.unregisterListener(this);
    }

    /**
     * Handlers are detached from the transporters before the quit is posted so no new writes are
     * queued on a looper that is about to stop.
     */
    private void stopWriterThread() {
        if (mIsEnableWriterThread == false) {
            return;
        }
        mIsEnableWriterThread = false;

        mTcpTransporter.setWriterHandler(null);
        mUdpTransporter.setWriterHandler(null);

        // The quit runs on the writer thread itself, after any work already queued ahead of it.
        mWriterThreadHandler.post(new Runnable() {
            public void run() {
                Looper myLooper = mWriterThreadHandler.getLooper();
                if (myLooper != null) {
                    myLooper.quit();
                }
            }
        });
    }

    /**
     * Body of the reader thread: connect, wait for the writer thread, then read and dispatch TCP
     * messages until stop() clears mThread or a read yields nothing.
     */
    private void threadLoop() {
        Dbg.i(logTag, "[start thread loop]");

        if (!connect(mRdisServerInfo.getAddress(),
                mRdisServerInfo.getPortNumber())) {
            if (mHandler != null && mMainThreadError != 0) {
                mHandler.onError(mRdis, mMainThreadError);
            }
            Dbg.i(logTag, "[exit thread loop]");
            return;
        }

        try {
            mWriterSemaphore.acquire();
        } catch (InterruptedException e) {
            Dbg.printStackTrace(e);
            return;
        }

        // mThread is cleared by stop(), so the loop ends at the first check after a stop, once the
        // current read returns.
        while (mThread != null) {
            RdisTcpTransporter.RdisTcpReceiveData receive_data = null;
            try {
                receive_data = mTcpTransporter.readRdisData();
            } catch (IOException e) {
                Dbg.printStackTrace(e);
                Dbg.i(logTag, "read error.");
                if (mStatus == STATUS_CONNECTED || mStatus == STATUS_AUTHORIZED) {
                    startDisconnect(255);
                }
            }
            if (receive_data == null) {

                Dbg.e(logTag, "RECV DATA ERROR !!!");
                break;
            }

            int cmd = receive_data.getPayloadCommand();
            byte[] value = receive_data.getPayLoad();
            int len = receive_data.getPayloadLength();

            parseRecvData(cmd, value, len);
        }

        // Errors recorded during the session, such as by connect(), are reported once on exit;
        // code 0 is never reported here.
        if (mHandler != null && mMainThreadError != 0) {
            mHandler.onError(mRdis, mMainThreadError);
        }
        Dbg.i(logTag, "[exit thread loop]");
    }

    /**
     * Every TCP send goes through the ping timeout check, so once the server stops pinging, the
     * next write starts the disconnect.
     */
    private void writeTcpData(int cmd, byte[] data) {
        if (checkSurvival() == false) {
            return;
        }

        mTcpTransporter.writeTcpData(cmd, data);
    }

    /**
     * Same survival check as TCP sends; UDP data is passed as a complete packet with no separate
     * command argument.
     */
    private void writeUdpData(byte[] data) {
        if (checkSurvival() == false) {
            return;
        }

        mUdpTransporter.writeUdpData(data);
    }

    /**
     * ****************************************************************
     * Public Methods
     * *****************************************************************
     */

    public ServerCommunicator(Rdis rdis, RdisServerInfo rdisServerInfo,
            RdisConnectionMode mode, String authMethod, String clientId,
            RdisConnectionHandler handler, Context context,
            RdisGeneralPurposeCommunicationListener listener,
            String protocolName, RdisSensorMatrix matrix) {
        Dbg.i(logTag, "ServerCommunicator::ServerCommunicator");

        mRdis = rdis;
        mRdisServerInfo = rdisServerInfo;
        mContext = context;
        mHandler = handler;
        mListener = listener;
        mProtocolName = protocolName;

        // set connection mode parameters
        if (mode == RdisConnectionMode.NORMAL) {
            // Any mode other than NORMAL, including null, is sent to the server as THROUGH.
            mRdisConnectionMode = new String("NORMAL");
        } else {
            mRdisConnectionMode = new String("THROUGH");
        }

        // set authentication mode parameters
        mAuthenticationMethod = authMethod;

        // set client id parameters
        mClientId = clientId;
        // Sensor and vibrator services are fetched once here and used by the sensor and vibration
        // handlers for the whole session.
        mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) mContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        mSensorMatrix = matrix;
    }

    /**
     * Only sets a flag; it takes effect if connect() has not yet opened the transports, and has no
     * effect on an open session.
     */
    public void cancel() {

        Dbg.i(logTag, "ServerCommunicator::cancel");

        mIsCanceled = true;
    }

    public RdisServerInfo getServerInfo() {
        return mRdisServerInfo;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Builds the same layout parseGeneralPurposeCommunication reads: three 4-byte big-endian
     * lengths, then protocol name, data name and value bytes; strings use the platform's default
     * charset.
     */
    public void sendGeneralPurposeData(String name, String value) {
        byte[] data = null;
        byte[] protocol_byte = (mProtocolName == null ? "" : mProtocolName)
                .getBytes();
        byte[] name_byte = name.getBytes();
        byte[] value_byte = value.getBytes();

        int name_len = name_byte.length;
        int value_len = value_byte.length;
        int protocol_len = protocol_byte.length;

        // For example protocol "ab", name "x" and value "yz" give 12 + 2 + 1 + 2 = 17 bytes, with
        // header bytes 0,0,0,2 then 0,0,0,1 then 0,0,0,2.
        int data_len = (protocol_len + 12) + name_len + value_len;

        data = new byte[data_len];

        // Each length is split into four bytes, most significant first, matching ByteBuffer's
        // default big-endian getInt on the receiving side.
        data[0] = (byte) ((protocol_len & 0xFF000000) >> 24);
        data[1] = (byte) ((protocol_len & 0x00FF0000) >> 16);
        data[2] = (byte) ((protocol_len & 0x0000FF00) >> 8);
        data[3] = (byte) (protocol_len & 0x000000FF);

        data[4] = (byte) ((name_len & 0xFF000000) >> 24);
        data[5] = (byte) ((name_len & 0x00FF0000) >> 16);
        data[6] = (byte) ((name_len & 0x0000FF00) >> 8);
        data[7] = (byte) (name_len & 0x000000FF);

        data[8] = (byte) ((value_len & 0xFF000000) >> 24);
        data[9] = (byte) ((value_len & 0x00FF0000) >> 16);
        data[10] = (byte) ((value_len & 0x0000FF00) >> 8);
        data[11] = (byte) (value_len & 0x000000FF);

        int pos = 12;
        for (int j = 0; j < protocol_len; j++) {
            data[pos] = protocol_byte[j];
            pos++;
        }
        for (int j = 0; j < name_len; j++) {
            data[pos] = name_byte[j];
            pos++;
        }

        for (int j = 0; j < value_len; j++) {
            data[pos] = value_byte[j];
            pos++;
        }

        writeTcpData(8455522, data);
    }

    /**
     * Keys go over TCP as three big-endian ints (key code, repeat count, action), 12 bytes in all,
     * and only after authorization.
     */
    public void sendkeyEvent(int keyCode, int repeatCount, int action) {
        if (mStatus != STATUS_AUTHORIZED) {
            Dbg.d(logTag, "not connected yet. so can't send event!");
            return;
        }

        ByteBuffer bb = ByteBuffer.allocate(12);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(keyCode);
        bb.putInt(repeatCount);
        bb.putInt(action);

        byte[] pkg = bb.array();
        writeTcpData(8455490, pkg);
    }

    /**
     * Sends one UDP packet per entry in mousePos; each repeats the same xPos and yPos ints
     * followed by that entry's x and y floats.
     */
    public void sendMouseEvent(int xPos, int yPos, Rdis.PointF[] mousePos) {
        if (mStatus != STATUS_AUTHORIZED) {
            Dbg.d(logTag, "not connected yet. so can't send event!");
            return;
        }

        int packetNum = mousePos.length;
        for (int i = 0; i < packetNum; i++) {
            ByteBuffer bb = mUdpTransporter.createUdpPacket(
                    8455491, mSessionId);

            bb.putInt(xPos);
            bb.putInt(yPos);
            bb.putFloat(mousePos[i].x);
            bb.putFloat(mousePos[i].y);

            byte[] pkg = bb.array();
            writeUdpData(pkg);
        }
    }

    /**
     * ****************************************************************
     * implements of SensorEventListener
     * *****************************************************************
     */

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        return;
    }

    /**
     * Called by SensorManager for each registered sensor; index is always sent as 0.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        int index = 0;
        int accuracy = event.accuracy;
        float[] values = event.values;

        // values points at event.values, which the rotation updates in place, so the packet
        // carries the rotated reading.
        rotateSensorEvent(event);

        sendSensorEvent(type, index, accuracy, values);
    }

    /**
     * Not gated on status, since the PIN is sent during authorization; it still passes the ping
     * check in writeTcpData.
     */
    public void sendPinCode(String pinCode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("pin_code", pinCode);
        } catch (JSONException e) {
            Dbg.printStackTrace(e);
            return;
        }

        String str = obj.toString();

        try {
            byte[] data = str.getBytes("UTF-8");
            writeTcpData(8455473, data);
        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
            return;
        }
    }

    /**
     * Packet is mode and offset as big-endian ints followed by the text bytes; for example mode 0,
     * offset 5 and "hi" make 4 + 4 + 2 = 10 bytes.
     */
    public void sendString(int mode, int offset, String str) {
        if (mStatus != STATUS_AUTHORIZED) {
            Dbg.d(logTag, "not connected yet. so can't send event!");
            return;
        }

        // Starts empty so that mode 2, or a failed encoding, still sends the mode and offset with
        // no text.
        byte[] textBytes = "".getBytes();
        try {
            Dbg.d(logTag, "mode: " + mode);
            switch (mode) {
            case MODE_PLAINTEXT:
                textBytes = str.getBytes("UTF-8");
                break;
            case MODE_OBFUSCATETEXT:
                // Mode 1 passes the UTF-8 text and the client id's UTF-8 bytes to CipherUtil and
                // sends its result in place of the text.
                textBytes = CipherUtil.getCipherText(str.getBytes("UTF-8"),
                        mClientId.getBytes("UTF-8"));
                break;
            case MODE_RESERVED:
                Dbg.e(logTag, "reserved");
                break;
            default:
                Dbg.e(logTag, "invalid paramater");
                return;
            }

        } catch (UnsupportedEncodingException e) {
            Dbg.printStackTrace(e);
        }
        ByteBuffer bb = ByteBuffer.allocate(8 + textBytes.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(mode);
        bb.putInt(offset);
        bb.put(textBytes);

        byte[] pkg = bb.array();
        writeTcpData(8455683, pkg);

    }

    /**
     * Sends pointNum UDP packets; the arrays hold pointerNum entries per packet, so packet i reads
     * from index i * pointerNum onward.
     */
    public void sendTouchEvent(int pointType, int pointNum, int pointerNum,
            float[] x, float[] y, float[] pressure, float[] size) {
        if (mStatus != STATUS_AUTHORIZED) {
            Dbg.d(logTag, "not connected yet. so can't send event!");
            return;
        }

        int packetNum = pointNum;
        for (int i = 0; i < packetNum; i++) {
            ByteBuffer bb = mUdpTransporter.createUdpPacket(
                    8455492, mSessionId);

            bb.putInt(pointType);
            bb.putInt(pointerNum);
            // At most two pointers are written per packet; with pointerNum 3, packet 1 uses
            // indices 3 and 4 and skips 5, though the packet still carries pointerNum 3.
            for (int j = 0; j < pointerNum; j++) {
                if (j >= 2) { //support 2 points at most
                    break;
                }
                bb.putFloat(x[i * pointerNum + j]);
                bb.putFloat(y[i * pointerNum + j]);
                bb.putFloat(pressure[i * pointerNum + j]);
                bb.putFloat(size[i * pointerNum + j]);
            }
            byte[] pkg = bb.array();
            writeUdpData(pkg);
        }
    }

    public void start() {
        Dbg.i(logTag, "ServerCommunicator::start");

        // Set before the thread starts so an early stop() sees CONNECTING and cancels rather than
        // tearing down transports that do not exist yet.
        mStatus = STATUS_CONNECTING;

        mThread = new Thread(new Runnable() {
            public void run() {
                threadLoop();
            }
        });

        mThread.start();
    }

    /**
     * Disconnect with code 0 runs asynchronously; clearing mThread afterward ends the read loop
     * once its current read returns.
     */
    public void stop() {
        Dbg.i(logTag, "ServerCommunicator::stop");

        startDisconnect(0);
        Dbg.i(logTag, "ServerCommunicator::stop after disconnect");
        mThread = null;

     }

}
