package standin.rdis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the RDIS daemon of a TV (remote device input service), an outside host. It listens
 * on loopback only, on a TCP port and the UDP port of the same number, and speaks the session
 * start of the protocol: frames of a 16-byte header (sync EF 00 00 00, command, payload length,
 * reserved) and a JSON payload. A connect request (conn_mode, auth_mode, client_id) is answered
 * from its own data: in NORMAL mode the client id must equal the stand-in's registration code,
 * else the connect report says the code does not match (4); in THROUGH mode any client is let in.
 * An accepted client gets a successful report and then the completion with a new session id
 * (1, 2, ...). Key events of a session are kept as sent (action, repeat count, key code), and so is
 * the mouse data a client sends to the UDP port (action, x, y), with or without a session. The address and
 * port a client uses are the setting that points at it (RdisServerInfo).
 */
public class RdisDaemonStandIn {

    static final int CMD_CONNECT_REQUEST = 8455424;
    static final int CMD_CONNECT_REPORT = 8455425;
    static final int CMD_CONNECT_COMPLETION = 8455426;
    static final int CMD_KEY_EVENT = 8455490;
    static final int CMD_MOUSE_DATA = 8455491;

    private static final int SYNC = 0xEF000000;

    private static final int REPORT_SUCCESS = 0;
    private static final int REPORT_INVALID_PINCODE = 4;

    private final String mRegistrationCode;
    private ServerSocket mServer;
    private DatagramSocket mUdp;
    private Thread mThread;
    private int mNextSessionId = 1;
    private final List<JSONObject> mConnectRequests = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<int[]> mKeyEvents = Collections.synchronizedList(new ArrayList<int[]>());
    private final List<float[]> mMouseEvents = Collections.synchronizedList(new ArrayList<float[]>());

    public RdisDaemonStandIn(String registrationCode) {
        mRegistrationCode = registrationCode;
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = new ServerSocket(0, 4, loopback);
        mUdp = new DatagramSocket(mServer.getLocalPort(), loopback);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        final Socket client = mServer.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "RdisDaemonStandIn");
        mThread.start();
        Thread udp = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveMouseData();
            }
        }, "RdisDaemonStandIn-udp");
        udp.setDaemon(true);
        udp.start();
    }

    /**
     * Mouse data on the UDP port: a header (session id, sequence number, 3 reserved bytes, the
     * command) and the action, a count, x and y; each kept as {action, x, y}.
     */
    private void receiveMouseData() {
        byte[] buf = new byte[1024];
        while (!mUdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                mUdp.receive(packet);
                java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                bb.getInt();
                bb.getInt();
                if (bb.getInt() == CMD_MOUSE_DATA) {
                    int action = bb.getInt();
                    bb.getInt();
                    mMouseEvents.add(new float[] {action, bb.getFloat(), bb.getFloat()});
                }
            } catch (IOException | java.nio.BufferUnderflowException e) {
                // closed, or a packet of another kind
            }
        }
    }

    public InetAddress getAddress() {
        return mServer.getInetAddress();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public List<JSONObject> getConnectRequests() {
        return mConnectRequests;
    }

    public List<int[]> getKeyEvents() {
        return mKeyEvents;
    }

    /** The mouse data received, in order: {action (0 down, 1 up, 2 move), x, y}. */
    public List<float[]> getMouseEvents() {
        return mMouseEvents;
    }

    public void stop() throws IOException {
        mServer.close();
        mUdp.close();
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                int sync = in.readInt();
                int cmd = in.readInt();
                int length = in.readInt();
                in.readInt();
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (sync != SYNC) {
                    return;
                }
                if (cmd == CMD_CONNECT_REQUEST) {
                    onConnectRequest(new JSONObject(new String(payload, StandardCharsets.UTF_8)), out);
                } else if (cmd == CMD_KEY_EVENT) {
                    java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(payload);
                    mKeyEvents.add(new int[] {bb.getInt(), bb.getInt(), bb.getInt()});
                }
            }
        } catch (IOException | JSONException e) {
            // the client closed the session
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void onConnectRequest(JSONObject request, DataOutputStream out) throws IOException, JSONException {
        mConnectRequests.add(request);
        boolean accepted = !"NORMAL".equals(request.optString("conn_mode"))
                || mRegistrationCode.equals(request.optString("client_id"));
        JSONObject report = new JSONObject();
        report.put("result", accepted);
        report.put("code", accepted ? REPORT_SUCCESS : REPORT_INVALID_PINCODE);
        send(out, CMD_CONNECT_REPORT, report);
        if (accepted) {
            JSONObject completion = new JSONObject();
            synchronized (this) {
                completion.put("session_id", mNextSessionId++);
            }
            send(out, CMD_CONNECT_COMPLETION, completion);
        }
    }

    private static synchronized void send(DataOutputStream out, int cmd, JSONObject json) throws IOException {
        byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
        out.writeInt(SYNC);
        out.writeInt(cmd);
        out.writeInt(payload.length);
        out.writeInt(0);
        out.write(payload);
        out.flush();
    }
}
