/*
 * Binds to the remote media server manager service, asks it for forwarding details, and rewrites a
 * UriQuery so a resource is fetched through the remote address and ports it reports. resolveUri
 * calls getForwardInfo, which calls bindRmsManager. That method starts the bind and blocks on
 * mLock until one of three things happens: RmsmConnection stores the binder, release wakes it, or
 * the timeout passes. mLock guards mRmsmBinder and mBound, which are shared with the connection
 * callbacks. A null ForwardInfo, including when binding did not finish, means local access and
 * leaves the URI untouched.
 */
package jp.co.prirolix.dlna.dn;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.RemoteException;

import jp.co.prirolix.security.rmsm.RemoteAccessRegisterException;
import jp.co.prirolix.security.rmsm.api.ForwardInfo;
import jp.co.prirolix.security.rmsm.api.IRmsManager;
import jp.co.prirolix.security.rmsm.s0005.RemoteMediaServerManagerService;
import jp.co.prirolix.util.Log;

public class RmsmWrapper {
	// logging
	private static final String TAG = "DN_RMSM_W";

	// lock
	Object mLock = new Object();

	private Context mContext = null;
	IRmsManager mRmsmBinder = null;
	ServiceConnection mRmsmConnection = new RmsmConnection(this);
	private boolean mBound = false;

	/**
	 * Passed to Object.wait as milliseconds; zero makes the bind wait with no time limit.
	 */
	private final int mTimeOut;

	/**
	 * @param context
	 * @param timeOut
	 */
	public RmsmWrapper(Context context, int timeOut) {
		mContext = context;
		mTimeOut = timeOut;
	}

	/**
	 * Unbinds only if this wrapper bound, then notifies so a thread waiting in bindRmsManager
	 * returns at once; mRmsmBinder is left as it is.
	 */
	public void release() {
		synchronized(mLock) {
			if (mBound) {
				mContext.unbindService(mRmsmConnection);
				mBound = false;
			}

			mLock.notifyAll();
		}
	}

	public void bindRmsManager() {
		synchronized (mLock) {
			// A held binder skips binding; after a disconnect it is null again, so the next call
			// binds anew.
			if (null == mRmsmBinder) {
				final Intent intent = new Intent(Intent.ACTION_RUN);
				intent.setAction("jp.co.prirolix.dlna.rmsm.api.s0005.action.SPECIFY");
				intent.setClass(mContext, RemoteMediaServerManagerService.class);

				boolean result = mContext.bindService(intent, mRmsmConnection, Context.BIND_AUTO_CREATE);
				if (!result) {
					Log.d(TAG, "bindService() is failed.");
				} else {
					mBound = true;
					try {
						Log.d(TAG, "WAIT for RMSM to be BINDED");
						// wait releases mLock so the connection callback can take it and store the
						// binder. The first notify or the timeout ends the wait, and
						// getForwardInfo then checks the binder itself. An interrupt is swallowed.
						mLock.wait(mTimeOut);
						Log.d(TAG, "WAITING RMSM AWAKENED");
					} catch (InterruptedException e) {
						// ignored
					}
				}
			}
		}
	}

	/*
	 * rmsmからForwardInfoを取得し、リモートアクセス用にqueryのURI・ポート等を書き換えます。
	 */
	public void resolveUri(String requestedResourceUri, UriQuery query) throws RemoteAccessRegisterException {
		ForwardInfo fwdInfo = getForwardInfo(requestedResourceUri);
		// Without forwarding info only the remote-access flag and the stream socket type are
		// written to the query.
		boolean remoteAccess = (fwdInfo != null);
		query.setRemoteAccess(remoteAccess);
		// set default
		query.setSocketType(UriQuery.SOCK_TYPE_STREAM);
		if (remoteAccess) {
			String r_ipAddr = fwdInfo.getGlobalIPAddress();
			int r_port = fwdInfo.getHttpPort();
			int r_akePort = fwdInfo.getRakePort();
			int src_port = fwdInfo.getLocalHttpPort();
			int src_akePort = fwdInfo.getLocalRakePort();

			// resourceUri convert
			if (r_ipAddr != null) {
				Uri res = query.getUri();
				// Example: with global address G and a reported port of 0, a query URI on port
				// 8080 keeps 8080, giving authority G:8080. If that URI has no port, getPort
				// returns -1 and the authority is just G.
				if (r_port <= 0) {
					r_port = res.getPort();
				}

				Uri.Builder ub = res.buildUpon();
				String authority = (r_port > 0) ? r_ipAddr + ":" + r_port : r_ipAddr;
				ub.encodedAuthority(authority);
				query.setUri(ub.build());

				// for chapter list
				if (query.getChapterListUri() != null) {
					ub = query.getChapterListUri().buildUpon();
					ub.encodedAuthority(authority);
					Uri r_chapUri = ub.build();


					Log.d(TAG, "r_chapUri:" + r_chapUri.toString());
					query.setChapterListUri(r_chapUri);
				}

				// for DTCP-1 Host
				if (query.getDtcp1host() != null) {
					query.setDtcp1Host(r_ipAddr);
				}
			}

			// set other
			if (fwdInfo.getSocketType() == 2) {
				query.setSocketType(UriQuery.SOCK_TYPE_UDT);
			}
			// Example: a reported AKE port of 0 falls back to the query's dtcp1raport, say 6000.
			// If the query's dtcp1port is above 0, it is then set to 6000.
			if (r_akePort <= 0) {
				r_akePort = query.getDtcp1raPort();
			}
			if (query.getDtcp1port() > 0 && r_akePort > 0) {
				query.setDtcp1Port(r_akePort);
			}
			// Source ports are copied only when positive, so the query's own values stay
			// otherwise.
			if (src_port > 0) {
				query.setSrcPort(src_port);
			}
			if (src_akePort > 0) {
				query.setAkeSrcPort(src_akePort);
			}
			Log.d(TAG, "RemoteAccess(r_ipAddr:" + r_ipAddr +
					", r_port:" + r_port +
					", r_akePort:" + r_akePort +
					", src_port:" + src_port +
					", src_akePort:" + src_akePort +
					")");
		}
	}

	/**
	 * Returns null when no binder is held after the bind attempt. Each of the three failures of
	 * the remote call is turned into RemoteAccessRegisterException, and the cause is only logged.
	 */
	public ForwardInfo getForwardInfo(String uri) throws RemoteAccessRegisterException {
		ForwardInfo forwardInfo = null;

		// rmsmService起動 & binder取得
		bindRmsManager();

		IRmsManager binder;
		synchronized (mLock) {
			// The binder is read once under the lock, so a disconnect during the remote call does
			// not change the reference used here.
			binder = mRmsmBinder;
		}
		if (binder == null) {
			Log.d(TAG, "RmsManager bind failed.");
		} else {
			try {
				Log.d(TAG, "rmsMgr.getForwardInfo(" + uri + ") start.");
				forwardInfo = binder.getForwardInfo(uri);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "getForwardInfo() is failed.", e);
				// 異常をスロー
				throw new RemoteAccessRegisterException();
			} catch (IllegalStateException e) {
				Log.d(TAG, "getForwardInfo() is failed.", e);
				// 異常をスロー
				throw new RemoteAccessRegisterException();
			} catch (RemoteException e) {
				Log.d(TAG, "getForwardInfo() is failed.", e);
				// 異常をスロー
				throw new RemoteAccessRegisterException();
			}
		}

		return forwardInfo;
	}
}
