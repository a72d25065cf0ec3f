package com.draratro.rdis.controller;

import android.os.Handler;
import android.os.Looper;

import com.draratro.rdis.common.Dbg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actual class that performs the functions related to simplified session establishment .
 */
class PetitSessionCommunicator implements PetitCommunicator {

	private static final String logTag = "RDIS_CONTROLLER";
	private PetitRdis mRdis = null;
	private RdisServerInfo mRdisServerInfo = null;
	private String mRdisConnectionMode = null;
	private String mAuthenticationMethod = null;
	private String mClientId = null;
	private PetitRdisConnectionHandler mHandler = null;

	private volatile RdisTcpTransporter mTcpTransporter = null;
	private volatile RdisUdpTransporter mUdpTransporter = null;

	private final int MSG_CONNECT_REPORT_SUCCESS = 0;
	private final int MSG_CONNECT_REPORT_FAILURE = 1;
	private final int MSG_CONNECT_REPORT_INVALID_AUTHMODE = 2;
	private final int MSG_CONNECT_REPORT_INVALID_CONNMODE = 3;
	private final int MSG_CONNECT_REPORT_INVALID_PINCODE = 4;
	private final int MSG_CONNECT_REPORT_CANCELED_BY_CLIENT = 5;
	private final int MSG_CONNECT_REPORT_MAX_REGISTRATIONS = 6;
	private final int MSG_CONNECT_REPORT_NOT_AUTHORIZED = 7;

	/**
	 * Stays -1 until the connect completion message provides "session_id".
	 */
	private int mSessionId = -1;

	private volatile Boolean mDisconnecting = false;
	private volatile RdisCommunicatorStatus mStatus = RdisCommunicatorStatus.INACTIVE;

	private volatile boolean mIsCanceled = false;
	private volatile int mMainThreadError = 0;

	private volatile Thread mTcpThread = null;
	private volatile Handler mWriterThreadHandler = null;
	private volatile boolean mIsEnableWriterThread = false;
	private final Semaphore mWriterSemaphore = new Semaphore(0);

	private TransportErrorHandler mTransportErrorHandler = new TransportErrorHandler();

	/**
	 * Constructor
	 * 
	 * @param petitRdis
	 *            rdis
	 * @param rdisServerInfo
	 *            server information
	 * @param rdisConnectionMode
	 *            connection mode
	 * @param authenticationMethod
	 *            authentication method
	 * @param clientId
	 *            client id
	 * @param handler
	 *            connection handler
	 */
	public PetitSessionCommunicator(final PetitRdis petitRdis, final RdisServerInfo rdisServerInfo,
			final RdisConnectionMode rdisConnectionMode, final String authenticationMethod,
			final String clientId, final PetitRdisConnectionHandler handler) {

		Dbg.i(logTag, "PetitSessionCommunicator::PetitSessionCommunicator");

		mRdis = petitRdis;

		mRdisServerInfo = rdisServerInfo;
		mHandler = handler;

		// Any mode other than NORMAL is sent as "THROUGH".
		if (rdisConnectionMode == RdisConnectionMode.NORMAL) {
			mRdisConnectionMode = new String("NORMAL");
		} else {
			mRdisConnectionMode = new String("THROUGH");
		}
		mAuthenticationMethod = authenticationMethod;
		mClientId = clientId;
	}

	/**
	 * Start connecting to the server.
	 * 
	 * <pre>
	 * Call this method when not connected. Connect to the server.
	 * 
	 * Connecting to the server may take time. This method blocks until the connection is completed.
	 * This method is only called from the connection thread started by start().
	 * In case of disconnection in the state of connecting, this method stops connecting processing 
	 * and make the connection fail.
	 * </pre>
	 * 
	 * @param address
	 *            IP address of the server to be connected
	 * @param port
	 *            Port number of the server to be connected
	 * @return boolean Returns true when connection is successfully completed. Returns false otherwise.
	 */
	private synchronized boolean connect(final InetAddress address, final int port) {
		Dbg.i(logTag, "[connect] " + address.getHostAddress() + ":" + port);

		// Cancellation is checked only here, before the transports are opened, and is reported as
		// error 4.
		if (mIsCanceled) {
			Dbg.i(logTag, "connect was interrupted!");
			mStatus = RdisCommunicatorStatus.INACTIVE;
			mMainThreadError = 4;
			return false;
		}

		mTcpTransporter = new RdisTcpTransporter(mTransportErrorHandler);
		mUdpTransporter = new RdisUdpTransporter(mTransportErrorHandler);

		boolean tcpResult = mTcpTransporter.connect(address.getHostAddress(), port);
		boolean udpResult = mUdpTransporter.connect(address.getHostAddress(), port);
		Dbg.i(logTag, "connection status " + " tcp:" + tcpResult + "  udp:" + udpResult);

		// Both transports must connect. Whichever one succeeded is closed again, and the failure
		// is reported as 255.
		if (!tcpResult || !udpResult) {
			if (tcpResult) {
				mTcpTransporter.disconnect();
			}
			if (udpResult) {
				mUdpTransporter.disconnect();
			}
			mStatus = RdisCommunicatorStatus.INACTIVE;
			mMainThreadError = 255;
			return false;
		}

		startWriterThread();
		mStatus = RdisCommunicatorStatus.CONNECTED;
		return true;
	}

	/**
	 * Disconnect from the server.
	 * 
	 * <pre>
	 * Does nothing when not connected.
	 * While connecting, only marks the connection as canceled and reports the error through onError().
	 * Otherwise closes the transports, stops the writer thread and notifies onDisconnected() when the
	 * session was active, or onError() when it was not.
	 * This method is called from the thread launched by startDisconnect().
	 * </pre>
	 *
	 * @param status Error code to report
	 */
	private synchronized void disconnect(final int status) {
		Dbg.i(logTag, "[disconnect]  " + mStatus + " " + status);

		if (mStatus == RdisCommunicatorStatus.INACTIVE) {
			return;
		}
		// The cancel flag only takes effect if connect() has not yet checked it. The error is
		// reported here with the given status.
		if (mStatus == RdisCommunicatorStatus.CONNECTING) {
			Dbg.i(logTag, "not connected yet. so need not to disconnect!");
			mIsCanceled = true;
			if (mHandler != null) {
				mHandler.onError(mRdis, status);
			}
			return;
		}

		mTcpTransporter.disconnect();
		mUdpTransporter.disconnect();
		stopWriterThread();


		if (mStatus == RdisCommunicatorStatus.ACTIVE) {
			mStatus = RdisCommunicatorStatus.INACTIVE;

			if (mHandler != null) {
				mHandler.onDisconnected(mRdis, status);
			}
		} else {
			mStatus = RdisCommunicatorStatus.INACTIVE;

			// A stop (status 0) after the transports are up but before the session is ACTIVE is
			// reported as two errors, 3 and then 4.
			if (status == 0) {
				if (mHandler != null) {
					mHandler.onError(mRdis, 3);
				}
				if (mHandler != null) {
					mHandler.onError(mRdis, 4);
				}
			} else {
				if (mHandler != null) {
					mHandler.onError(mRdis, status);
				}
			}
		}
	}

	public class TransportErrorHandler implements RdisTcpTransporter.RdisTransportErrorHandler {
		private TransportErrorHandler() {
		}

		/**
		 * Every transport error ends the session with 255, whatever the error value.
		 */
		public void onTransportError(int error) {
			Dbg.e(logTag, "onTransportError.");
			startDisconnect(255);
		}
	}

	/**
	 * Cancel connecting to the server.
	 * 
	 * <pre>
	 * Cancel connecting to the server.
	 * When cancelling, it's possible to be connected to the server. Receiving onConnected or 
	 * onError is get, even after cancel() is called.
	 * </pre>
	 *
	 */
	public void cancel() {
		Dbg.i(logTag, "PetitSessionCommunicator::cancel");
		mIsCanceled = true;
	}

	/**
	 * Acquire RDIS server information.
	 *
	 * @return RdisServerInfo Information of the RDIS server connected by this Communicator
	 */
	public RdisServerInfo getServerInfo() {
		return mRdisServerInfo;
	}

	/**
	 * Acquire the connection status with the server.
	 *
	 * @return RdisCommunicatorStatus The connection status of this Communicator and the server
	 */
	public RdisCommunicatorStatus getStatus() {
		return mStatus;
	}

	private void parseConnectCompletion(byte[] bytes, int length) {
		synchronized (this) {
			// Clearing mTcpThread ends the read loop after this message and TCP is closed, so from
			// here on the session uses UDP only.
			mTcpThread = null;
			mTcpTransporter.disconnect();
		}
		try {
			String rdisData = new String(bytes, 0, length, "UTF8");
			JSONObject jsobject = new JSONObject(rdisData);
			// If "session_id" is missing or the payload cannot be parsed, the method returns
			// without becoming ACTIVE and without notifying the handler.
			mSessionId = jsobject.getInt("session_id");
		} catch (UnsupportedEncodingException e) {
			Dbg.printStackTrace(e);
			return;
		} catch (JSONException e) {
			Dbg.printStackTrace(e);
			return;
		}
		Dbg.i(logTag, "CONNECTION COMPLETE! :   session=" + mSessionId);

		mStatus = RdisCommunicatorStatus.ACTIVE;

		if (mHandler != null) {
			mHandler.onConnected(mRdis);
		}
	}

	private void parseConnectReport(byte[] bytes, int length) {
		boolean result = false;
		int code = MSG_CONNECT_REPORT_FAILURE;

		try {
			String rdisData = new String(bytes, 0, length, "UTF8");
			JSONObject jsobject = new JSONObject(rdisData);
			result = jsobject.getBoolean("result");
			code = jsobject.getInt("code");
		} catch (UnsupportedEncodingException e) {
			Dbg.printStackTrace(e);
			return;
		} catch (JSONException e) {
			Dbg.printStackTrace(e);
			return;
		}
		Dbg.i(logTag, "CONNECTION REPORT! :   result=" + result + "  code=" + code);

		// A positive report does nothing, and the loop keeps reading until the completion message
		// arrives.
		if (!result) {
			Dbg.i(logTag, "Connect Failed. error_code = " + code);
			// Server codes are mapped to handler codes: 0 stays 0, 5 becomes 4, 7 stays 7 and
			// anything else becomes 255. For example, 6 is reported as 255.
			switch (code) {
			case MSG_CONNECT_REPORT_SUCCESS:
				code = 0;
				break;
			case MSG_CONNECT_REPORT_CANCELED_BY_CLIENT:
				code = 4;
				break;
			case MSG_CONNECT_REPORT_NOT_AUTHORIZED:
				code = 7;
				break;
			default:
				code = 255;
				break;
			}
			startDisconnect(code);
			// A failed report also ends the read loop.
			mTcpThread = null;
		}
	}

	private void parseError(byte[] bytes, int length) {
		int code = 0;

		try {
			String rdisData = new String(bytes, 0, length, "UTF8");
			JSONObject jsobject = new JSONObject(rdisData);
			code = jsobject.getInt("code");
		} catch (UnsupportedEncodingException e) {
			Dbg.printStackTrace(e);
			return;
		} catch (JSONException e) {
			Dbg.printStackTrace(e);
			return;
		}
		Dbg.i(logTag, "Error received from BTV. code:" + code);
		startDisconnect(code);
	}

	private void parseRecvData(int command, byte[] bytes, int length) {
		switch (command) {
		case 0x810501: // connect report
			parseConnectReport(bytes, length);
			break;
		case 0x810502: // connect complete
			parseConnectCompletion(bytes, length);
			break;
		case 0x81FFFF: // error
			parseError(bytes, length);
			break;
		// Unknown commands are logged and ignored, and reading continues.
		default:
			Dbg.e(logTag, "ERROR: unknown data reveved. :" + Integer.toHexString(command));
			break;
		}
	}

	private void sendConnectRequest() {
		JSONObject jsobject = new JSONObject();
		String jsonData = null;

		try {
			jsobject.put("conn_mode", mRdisConnectionMode);
			jsobject.put("auth_mode", mAuthenticationMethod);
			jsobject.put("client_id", mClientId);
		} catch (JSONException e) {
			Dbg.printStackTrace(e);
			return;
		}
		jsonData = jsobject.toString();
		try {
			// connect request
			mTcpTransporter.writeTcpData(0x810500, jsonData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Dbg.printStackTrace(e);
		}
	}

	private void startDisconnect(final int status) {
		// Only one disconnect runs at a time. Requests arriving while one is pending are dropped
		// along with their status code, and the flag is cleared only after disconnect() returns.
		synchronized (mDisconnecting) {
			if (mDisconnecting) {
				return;
			}
			mDisconnecting = true;
		}

		// Runs disconnect() on its own thread so that callers such as the reader loop or a
		// transport callback neither wait for this object's monitor nor for the transports to
		// close.
		new Thread(new Runnable() {

			public void run() {
				Dbg.i(logTag, "startDisconnect()");
				disconnect(status);
				mDisconnecting = false;
			}
		}).start();
	}


	/**
	 * Send mouse data.
	 *
	 * @param format Data format
	 * @param pointers Array of PointF
	 * @param action Type of touch event
	 */
	public void sendMouseData(final int format, final Rdis.PointF[] pointers,
			final int action) {
		// Events are dropped silently unless the session is ACTIVE.
		if (mStatus != RdisCommunicatorStatus.ACTIVE) {
			Dbg.d(logTag, "not connected yet. so can't send event!");
			return;
		}
		Integer integer;
		Float floatVarable;
		// One UDP packet is sent per pointer. After the header it holds format, action, x and y,
		// which is 4 + 4 + 4 + 4 = 16 bytes.
		for (Rdis.PointF pointerInfo : pointers) {
			// mouse position packet
			ByteBuffer mouseData = mUdpTransporter.createUdpPacket(
					0x810543, mSessionId);
			integer = format;
			mouseData.putInt(integer);
			integer = action;
			mouseData.putInt(integer);
			floatVarable = pointerInfo.x;
			mouseData.putFloat(floatVarable);
			floatVarable = pointerInfo.y;
			mouseData.putFloat(floatVarable);
			mUdpTransporter.writeUdpData(mouseData.array());
		}
	}

	/**
	 * Start the communication processing with the RDIS server.
	 *  Start the connection with the RDIS server(initiates a thread for connection)
	 */
	public void start() {
		Dbg.i(logTag, "PetitSessionCommunicator::start");
		mStatus = RdisCommunicatorStatus.CONNECTING;

		mTcpThread = new Thread(new Runnable() {
			public void run() {
				threadLoop();
			}
		});
		mTcpThread.start();
	}

	/**
	 * Stop the communication processing with the RDIS server.
	 */
	public void stop() {
		Dbg.i(logTag, "PetitSessionCommunicator::stop");
		startDisconnect(0);
		Dbg.i(logTag, "PetitSessionCommunicator::stop after disconnect");
		// Clearing the thread reference makes the read loop stop once its current read returns.
		mTcpThread = null;
	}


	private void startWriterThread() {
		new Thread(new Runnable() {
			public void run() {
				Dbg.i(logTag, "START: startWriterThread() (this:" + this + ")");
				// Blocks until connect(), which holds this monitor while starting this thread, has
				// returned, so the status is already CONNECTED before the handler is published and
				// the semaphore released.
				synchronized (PetitSessionCommunicator.this) {
					if (mStatus == RdisCommunicatorStatus.INACTIVE) {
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
				sendConnectRequest();
				Looper.loop();
				Dbg.i(logTag, "END: startWriterThread() (this:" + this + ")");
			}
		}).start();
	}

	private void stopWriterThread() {
		// Returns at once when the writer thread was never started or has already been stopped.
		if (!mIsEnableWriterThread) {
			return;
		}

		mIsEnableWriterThread = false;

		mTcpTransporter.setWriterHandler(null);
		mUdpTransporter.setWriterHandler(null);
		// The quit runs on the writer thread after the messages queued ahead of it. The
		// transporters are given a null handler before it is posted.
		mWriterThreadHandler.post(new Runnable() {
			public void run() {
				Looper looper = mWriterThreadHandler.getLooper();
				if (looper != null) {
					looper.quit();
				}
			}
		});
	}

	private void threadLoop() {
		Dbg.i(logTag, "[start thread loop]");

		if (!connect(mRdisServerInfo.getAddress(), mRdisServerInfo.getPortNumber())) {
			// Only a nonzero error is passed to the handler.
			if (mHandler != null && mMainThreadError != 0) {
				mHandler.onError(mRdis, mMainThreadError);
			}
			Dbg.i(logTag, "[exit thread loop]");
			return;
		}

		try {
			// Waits until the writer thread has installed its Handler on both transporters, so
			// nothing is read before the writer side is ready.
			mWriterSemaphore.acquire();
		} catch (InterruptedException e) {
			Dbg.printStackTrace(e);
			return;
		}

		while (mTcpThread != null) {

			RdisTcpTransporter.RdisTcpReceiveData rdisTcpData = null;
			try {
				rdisTcpData = mTcpTransporter.readRdisData();
			} catch (IOException e) {
				Dbg.printStackTrace(e);
				Dbg.i(logTag, "read error.");
				// A read error triggers a disconnect only in the CONNECTED state. The null result
				// then ends the loop.
				if (mStatus == RdisCommunicatorStatus.CONNECTED) {
					startDisconnect(255);
				}
			}

			if (rdisTcpData == null) {
				Dbg.e(logTag, "RECV DATA ERROR !!!");
				break;
			}

			parseRecvData(rdisTcpData.getPayloadCommand(), rdisTcpData.getPayLoad(),
					rdisTcpData.getPayloadLength());
		}
		
		if (mHandler != null && mMainThreadError != 0) {
			mHandler.onError(mRdis, mMainThreadError);
		}
		Dbg.i(logTag, "[exit thread loop]");
	}
}
