/*
 * Bridges a client on a local socket to a stack reached through broadcasts. startServer, which
 * needs a Context from init, opens an abstract local socket and starts one worker thread. That
 * thread accepts a single connection and decodes each big-endian request frame. For each request
 * it broadcasts a request intent and blocks on a latch until the matching response broadcast
 * arrives or time runs out, then writes a fixed-size reply. The per-request receiver passes the
 * status and device IDs back through shared fields. stopServer wakes the thread with a throwaway
 * connection and joins it before closing the server socket.
 */
package com.draratro.telepathy.android.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TelepathyDtcpPluginServer implements Runnable {
	static final String TAG = TelepathyDtcpPluginServer.class.getSimpleName();

	public final static String EXTRA_DTCP_STACK_HOST_NAME = "com.draratro.telepathy.intent.extra.DTCP_STACK_HOST_NAME";
	public final static String EXTRA_DTCP_STACK_PORT_NUM = "com.draratro.telepathy.intent.extra.DTCP_STACK_PORT_NUM";
	public final static String EXTRA_DTCP_STACK_TIMEOUT = "com.draratro.telepathy.intent.extra.DTCP_STACK_TIMEOUT";
	public final static String EXTRA_DTCP_STACK_TASK_ID = "com.draratro.telepathy.intent.extra.DTCP_STACK_TASK_ID";
	public final static String EXTRA_DTCP_STACK_TASK_ID_INITIALIZE = "INITIALIZE";
	public final static String EXTRA_DTCP_STACK_TASK_ID_FINALIZE = "FINALIZE";
	public final static String EXTRA_DTCP_STACK_TASK_ID_GET_DEVID = "GETDEVID";
	public final static String EXTRA_DTCP_STACK_TASK_ID_RA_REGISTER = "RAREGISTER";
	public final static String EXTRA_DTCP_STACK_TASK_ID_IS_AVAILABLE = "ISAVAILABLE";
	public final static String EXTRA_DTCP_STACK_TASK_ID_CANCEL = "CANCEL";
	public final static String EXTRA_DTCP_STACK_STATUS = "com.draratro.telepathy.intent.extra.DTCP_STACK_STATUS";
	public final static String EXTRA_DTCP_STACK_DEVID = "com.draratro.telepathy.intent.extra.DTCP_STACK_DEVID";
	public final static String EXTRA_DTCP_STACK_DEVIDU = "com.draratro.telepathy.intent.extra.DTCP_STACK_DEVIDU";
	public final static String ACTION_DTCP_STACK_REQUEST = "com.draratro.telepathy.intent.action.DTCP_STACK_REQUEST";
	public final static String ACTION_DTCP_STACK_RESPONSE = "com.draratro.telepathy.intent.action.DTCP_STACK_RESPONSE";

	private static final String SOCKET_NAME = "_TelepathyPluginSocketName";
	private static final String NULL_DEVID = "0000000000";
	/**
	 * Reply buffer size in bytes: 7 * 32 / 8 = 28, which is the task id and status (8 bytes) plus
	 * two 10-byte device IDs. The whole 28-byte array is written for every reply, whatever was put
	 * into it.
	 */
	private static final int OUTPUT_LEN_MAX = 7 * Integer.SIZE / 8;
	/**
	 * Seconds added to the timeout a request carries, so a request with no timeout waits 5
	 * seconds.
	 */
	private static final int INTENT_AWAIT_TIME = 5;

	public static final int DTCP_STACK_STATUS_SUCCESS = 0;
	public static final int DTCP_STACK_STATUS_FAILED = 1;
	public static final int DTCP_STACK_STATUS_ERR_INVALID_ARG = 2;
	public static final int DTCP_STACK_STATUS_ERR_INVALID_STATE = 3;
	public static final int DTCP_STACK_STATUS_ERR_NO_MEMORY = 4;
	public static final int DTCP_STACK_STATUS_ERR_NO_RESOURCE  = 5;
	public static final int DTCP_STACK_STATUS_ERR_NO_ENTRY = 6;
	public static final int DTCP_STACK_STATUS_ERR_TIMEOUT = 7;
	public static final int DTCP_STACK_STATUS_ERR_EOS  = 8;
	public static final int DTCP_STACK_STATUS_ERR_NOT_SUPPORTED = 9;
	public static final int DTCP_STACK_STATUS_ERR_NOT_IMPLEMENTED = 10;
	public static final int DTCP_STACK_STATUS_ERR_GENERAL = 11;
	public static final int DTCP_STACK_STATUS_ERR_FATAL = 12;
	public static final int DTCP_STACK_STATUS_ERR_IN_PROGRESS = 13;
	public static final int DTCP_STACK_STATUS_ERR_CANCEL  = 14;
	public static final int DTCP_STACK_STATUS_ERR_ACCESS = 15;
	public static final int DTCP_STACK_STATUS_ERR_REJECT = 196609;

	/**
	 * The numeric values are the task ids read from the socket frame, and the extra strings are
	 * the task ids carried in the request and response intents.
	 */
	static enum DtcpPluginTaskId {
		ID_UNKNOWN(0),
		ID_INITIALIZE(1),
		ID_FINALIZE(2),
		ID_GET_DEVID(3),
		ID_RA_REGISTER(4),
		ID_IS_AVAILABLE(5),
		ID_CANCEL(6);

		private int mId;

		private DtcpPluginTaskId( int id){
			this.mId = id;
		}

		public int getValue(){
			return mId;
		}

		/**
		 * An unmatched id such as 9 yields ID_UNKNOWN, whose toExtraString is null, so the request
		 * intent then carries a null task extra.
		 */
		public static DtcpPluginTaskId valueOf(int id){
			for( DtcpPluginTaskId t : DtcpPluginTaskId.values()){
				if( t.getValue() == id){
					return t;
				}
			}
			return DtcpPluginTaskId.ID_UNKNOWN;
		}

		public String toExtraString(){
			String str = null;
			switch( this){
			case ID_INITIALIZE:
				str = EXTRA_DTCP_STACK_TASK_ID_INITIALIZE;
				break;
			case ID_FINALIZE:
				str = EXTRA_DTCP_STACK_TASK_ID_FINALIZE;
				break;
			case ID_GET_DEVID:
				str = EXTRA_DTCP_STACK_TASK_ID_GET_DEVID;
				break;
			case ID_RA_REGISTER:
				str = EXTRA_DTCP_STACK_TASK_ID_RA_REGISTER;
				break;
			case ID_IS_AVAILABLE:
				str = EXTRA_DTCP_STACK_TASK_ID_IS_AVAILABLE;
				break;
			case ID_CANCEL:
				str = EXTRA_DTCP_STACK_TASK_ID_CANCEL;
				break;
			case ID_UNKNOWN:
			default:
				str = null;
				break;
			}
			return str;
		}

		/**
		 * A null or unrecognised string yields ID_UNKNOWN (value 0), so such a response only
		 * matches a receiver created for task 0.
		 */
		public static DtcpPluginTaskId fromExtraString(String extraString){
			DtcpPluginTaskId taskId;
			if( EXTRA_DTCP_STACK_TASK_ID_INITIALIZE.equals(extraString))
				taskId = ID_INITIALIZE;
			else if( EXTRA_DTCP_STACK_TASK_ID_FINALIZE.equals(extraString))
				taskId = ID_FINALIZE;
			else if( EXTRA_DTCP_STACK_TASK_ID_GET_DEVID.equals(extraString))
				taskId = ID_GET_DEVID;
			else if( EXTRA_DTCP_STACK_TASK_ID_RA_REGISTER.equals(extraString))
				taskId = ID_RA_REGISTER;
			else if( EXTRA_DTCP_STACK_TASK_ID_IS_AVAILABLE.equals(extraString))
				taskId = ID_IS_AVAILABLE;
			else if( EXTRA_DTCP_STACK_TASK_ID_CANCEL.equals(extraString))
				taskId = ID_CANCEL;
			else
				taskId = ID_UNKNOWN;
			return taskId;
		}
	}

	static enum DtcpPluginErrorCode {
		SUCCESS( DTCP_STACK_STATUS_SUCCESS),
		FAILED( DTCP_STACK_STATUS_FAILED),
		ERR_INVALID_ARG( DTCP_STACK_STATUS_ERR_INVALID_ARG),
		ERR_INVALID_STATE( DTCP_STACK_STATUS_ERR_INVALID_STATE),
		ERR_NO_MEMORY( DTCP_STACK_STATUS_ERR_NO_MEMORY),
		ERR_NO_RESOURCE(  DTCP_STACK_STATUS_ERR_NO_RESOURCE),
		ERR_NO_ENTRY( DTCP_STACK_STATUS_ERR_NO_ENTRY),
		ERR_TIMEOUT( DTCP_STACK_STATUS_ERR_TIMEOUT),
		ERR_EOS(  DTCP_STACK_STATUS_ERR_EOS),
		ERR_NOT_SUPPORTED( DTCP_STACK_STATUS_ERR_NOT_SUPPORTED),
		ERR_NOT_IMPLEMENTED( DTCP_STACK_STATUS_ERR_NOT_IMPLEMENTED),
		ERR_GENERAL( DTCP_STACK_STATUS_ERR_GENERAL),
		ERR_FATAL( DTCP_STACK_STATUS_ERR_FATAL),
		ERR_IN_PROGRESS( DTCP_STACK_STATUS_ERR_IN_PROGRESS),
		ERR_CANCEL(  DTCP_STACK_STATUS_ERR_CANCEL),
		ERR_ACCESS( DTCP_STACK_STATUS_ERR_ACCESS),
		ERR_REJECTED( DTCP_STACK_STATUS_ERR_REJECT);

		private int mErr;

		private DtcpPluginErrorCode( int err){
			this.mErr = err;
		}
	
		public int getValue(){
			return mErr;
		}

		/**
		 * Any unmapped status maps to FAILED; for example, status 99 is reported to the socket
		 * client as 1.
		 */
		public static DtcpPluginErrorCode valueOf(int err){
			for( DtcpPluginErrorCode c : DtcpPluginErrorCode.values()){
				if( c.getValue() == err){
					return c;
				}
			}
			return DtcpPluginErrorCode.FAILED;
		}
	}


	/**
	 * Eagerly created singleton; the private constructor leaves getInstance as the only way to
	 * obtain it.
	 */
	private static TelepathyDtcpPluginServer sInstance = new TelepathyDtcpPluginServer();

	private Context mContext = null;
	private LocalServerSocket mLocalServerSocket;
	private Thread mThread;
	/**
	 * Volatile because stopServer writes it on the caller's thread while the worker loop reads it;
	 * true means no worker loop should run.
	 */
	private volatile boolean mIsStopped = true;
	/**
	 * These four fields are shared by the worker thread and the receiver: the worker replaces the
	 * latch for each request and reads the results after the latch opens.
	 */
	CountDownLatch mLatch;
	DtcpPluginErrorCode mErrCode;
	String mDevID;
	String mDevIDu;

	/**
	 * One receiver is created per request, keyed to that request's numeric task id.
	 */
	static class DtcpPluginReceiver extends BroadcastReceiver{
		final TelepathyDtcpPluginServer server;
		int mTaskId;

		DtcpPluginReceiver( TelepathyDtcpPluginServer server, int taskId){
			this.server = server;
			this.mTaskId = taskId;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.v(TAG, "action =  " + intent.getAction());
			Logger.v(TAG, "taskId = " + DtcpPluginTaskId.valueOf(this.mTaskId).toExtraString() + ", intentExtra = " + intent.getStringExtra( EXTRA_DTCP_STACK_TASK_ID));
			// Both the action and the task id must match, so a response for another task leaves
			// the latch closed and the worker keeps waiting.
			if( TelepathyDtcpPluginServer.ACTION_DTCP_STACK_RESPONSE.equals(intent.getAction()) == true
					&& this.mTaskId == DtcpPluginTaskId.fromExtraString(intent.getStringExtra(TelepathyDtcpPluginServer.EXTRA_DTCP_STACK_TASK_ID)).getValue()){
				// A missing status extra defaults to FAILED.
				server.mErrCode = DtcpPluginErrorCode.valueOf(intent.getIntExtra( TelepathyDtcpPluginServer.EXTRA_DTCP_STACK_STATUS, DtcpPluginErrorCode.FAILED.getValue()));
				// Device IDs are only overwritten on a successful GETDEVID, so after any other
				// response the fields keep their earlier values.
				if( this.mTaskId == DtcpPluginTaskId.ID_GET_DEVID.getValue() && server.mErrCode.equals(DtcpPluginErrorCode.SUCCESS)){
					server.mDevID = intent.getStringExtra(TelepathyDtcpPluginServer.EXTRA_DTCP_STACK_DEVID);
					server.mDevIDu = intent.getStringExtra(TelepathyDtcpPluginServer.EXTRA_DTCP_STACK_DEVIDU);
				}
				Logger.v( TAG, "mErrCode = " + server.mErrCode);
				// Counting down after the fields are written means the worker, released by await,
				// sees the new values.
				server.mLatch.countDown();
			}
		}
	}

	private TelepathyDtcpPluginServer() {
	}

	public static TelepathyDtcpPluginServer getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		Logger.d(TAG, "initialize");
		mContext = context;
	}

	public void fin() {
		Logger.d(TAG, "finalize");
		mContext = null;
	}

	/**
	 * Returns false when init has not supplied a Context or the socket cannot be created.
	 * mIsStopped is cleared before the thread starts so the loop does not exit at once.
	 */
	public boolean startServer() {
		boolean retval = false;
		Logger.d(TAG, "startServer");
		if (mContext != null) {
			retval = true;
			mIsStopped = false;
			try {
				mLocalServerSocket = new LocalServerSocket(SOCKET_NAME);
				mThread = new Thread(this);
				mThread.start();
			} catch (IOException e) {
				Logger.e(TAG, "", e);
				mIsStopped = true;
				retval = false;
			}
		}
		return retval;
	}

	/**
	 * The worker is blocked in accept or polling the loop, so a throwaway connection unblocks
	 * accept. The loop then sees mIsStopped and exits, letting join return before the server
	 * socket is closed.
	 */
	public void stopServer() {
		Logger.d(TAG, "stopServer");
		if (! mIsStopped) {
			try {
				mIsStopped = true;
				LocalSocket wakeSocket = new LocalSocket();
				wakeSocket.connect(new LocalSocketAddress(SOCKET_NAME));
				wakeSocket.close();
				Logger.d(TAG, "thread join start");
				mThread.join();
				Logger.d(TAG, "thread join end");
				mLocalServerSocket.close();
			} catch (InterruptedException e) {
				Logger.e(TAG, "", e);
			} catch (IOException e) {
				Logger.e(TAG, "", e);
			}
			Logger.d(TAG, "stopServer end");
		}
	}

	private void sendIntent(int taskId, BroadcastReceiver receiver) {
		sendIntent(taskId, null,
			0, 0, receiver);
	}

	/**
	 * The receiver is registered before broadcasting so a fast response cannot be missed. Host,
	 * port and timeout are attached only for RAREGISTER.
	 */
	private void sendIntent(int taskId, String ipAddr, int portNum, int timeOut, BroadcastReceiver receiver) {
		Logger.d(TAG, "sendIntent taskId = " + DtcpPluginTaskId.valueOf(taskId).toExtraString()
				+", host = " + ipAddr + ", port = " + portNum + ", timeout = " + timeOut);
		IntentFilter filter = new IntentFilter(ACTION_DTCP_STACK_RESPONSE);
		mContext.registerReceiver(receiver, filter);
		Intent intent = new Intent(ACTION_DTCP_STACK_REQUEST);
		intent.putExtra(EXTRA_DTCP_STACK_TASK_ID, DtcpPluginTaskId.valueOf(taskId).toExtraString());
		if( taskId == DtcpPluginTaskId.ID_RA_REGISTER.getValue()){
			intent.putExtra(EXTRA_DTCP_STACK_HOST_NAME, ipAddr);
			intent.putExtra(EXTRA_DTCP_STACK_PORT_NUM, portNum);
			intent.putExtra(EXTRA_DTCP_STACK_TIMEOUT, timeOut);
		}
		mContext.sendBroadcast(intent);
	}

	@Override
	public void run() {
		Logger.d(TAG, "running server thread");

		LocalSocket socket = null;
		try {
			socket = mLocalServerSocket.accept();
			// A peer whose uid differs from this process's ends the thread, and no further
			// connection is accepted.
			if (socket.getPeerCredentials().getUid() != android.os.Process.myUid()) {
				return;
			}
			InputStream is = socket.getInputStream();
			OutputStream os = socket.getOutputStream();

			ByteBuffer outBuf = ByteBuffer.allocate(OUTPUT_LEN_MAX);
			outBuf.order(ByteOrder.BIG_ENDIAN);
			// Polls available() in a tight loop rather than blocking on read.
			while (mIsStopped == false) {
				int availLen = is.available();
				if (availLen == 0){
					continue;
				}
					
				// Fewer than 4 bytes cannot hold a task id, so the session ends and the socket is
				// closed.
				if( availLen < Integer.SIZE / 8){
					break;
				}
				// Everything currently available is treated as exactly one request frame.
				byte[] request = new byte[availLen];
				int ret = is.read(request);
				if (ret < availLen) {
					Logger.d(TAG, "invalid read ret = " + ret);
					continue;
				}

				ByteBuffer buf = ByteBuffer.wrap(request);
				buf.order(ByteOrder.BIG_ENDIAN);

				// Frame layout: an int task id. For RAREGISTER it is followed by int timeout, int
				// port, int host length and then the host bytes; for example, host "abc" gives a
				// 19-byte frame with length 3.
				int taskId = buf.getInt();
				Logger.d(TAG, "inBuf taskId(" + taskId + ") = " + DtcpPluginTaskId.valueOf(taskId).toString());
				mLatch = new CountDownLatch(1);
				BroadcastReceiver receiver = new DtcpPluginReceiver( this, taskId);
				int timeout = 0;
				if( taskId == DtcpPluginTaskId.ID_RA_REGISTER.getValue()){
					timeout = buf.getInt();
					int port = buf.getInt();
					int hostLen = buf.getInt();
					// Rejects a negative length or one longer than the bytes left, which would
					// make buf.get throw.
					if( hostLen < 0 || hostLen > buf.remaining()){
						Logger.d(TAG, "invalid host length = " + hostLen);
						break;
					}
					byte[] hostRaw = new byte[hostLen];
					buf.get(hostRaw);
					// Decoded with the platform default charset.
					String host = new String( hostRaw);
					sendIntent(taskId, host, port, timeout, receiver);
				}
				else{
					sendIntent(taskId, receiver);
				}
				try {
					// Waits 5 seconds plus the request timeout, so a timeout of 30 waits up to 35
					// seconds; expiry reports ERR_TIMEOUT.
					if( mLatch.await( INTENT_AWAIT_TIME + timeout, TimeUnit.SECONDS) == false){
						Logger.e(TAG, "intent timeout");	
						mErrCode = DtcpPluginErrorCode.ERR_TIMEOUT;
					}
				} catch (InterruptedException e) {
					Logger.e(TAG, "InterruptedException");
					mErrCode = DtcpPluginErrorCode.ERR_FATAL;
				}
				// Unregistered after every request, whether it succeeded, timed out or was
				// interrupted, so receivers do not pile up on the Context.
				mContext.unregisterReceiver(receiver);
				((Buffer) outBuf).clear();
				outBuf.putInt( taskId);
				outBuf.putInt( mErrCode.getValue());
				// A GETDEVID success appends both IDs, using the 10-character placeholder for any
				// that the response left null, giving 8 + 10 + 10 = 28 bytes.
				if( taskId == DtcpPluginTaskId.ID_GET_DEVID.getValue() && DtcpPluginErrorCode.SUCCESS.equals(mErrCode)){
					if( mDevID == null){
						outBuf.put( NULL_DEVID.getBytes());
					}
					else{
						outBuf.put( mDevID.getBytes());
					}
					if( mDevIDu == null){
						outBuf.put( NULL_DEVID.getBytes());
					}
					else{
						outBuf.put( mDevIDu.getBytes());
					}
				}
				Logger.d( TAG, "outBuf err = " + mErrCode);
				os.write( outBuf.array());
			}
		} catch (IOException e) {
			Logger.e(TAG, "", e);
		} finally {
			// Only the accepted connection is closed here; the server socket is closed by
			// stopServer.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					Logger.e(TAG, "", e);
				}
			}
		}
		Logger.d(TAG, "stop server thread");
	}
}
