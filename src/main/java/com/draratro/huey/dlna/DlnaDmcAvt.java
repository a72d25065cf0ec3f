/*
 * Sends AVTransport commands for one renderer, identified by its UDN, through a remote
 * IUpnpServiceCp interface, with instance ID 0 on every call. Query methods fetch a byte array
 * from the service and turn it into a result object with the matching blob2 converter. They return
 * null if the service returns null or a RemoteException occurs. Command methods return the
 * service's int result, or -1 when the remote call throws. Instances come only from create, which
 * stores the service in a static field shared by every instance.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;

public class DlnaDmcAvt {

	public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport";
	private static final String TAG = "Huey";
	private String mDmrUDN = null;
	private int mInstanceID = 0;
	/**
	 * Because this is static, each create call replaces the service used by all existing
	 * instances, not just the one it returns.
	 */
	private static IUpnpServiceCp sUpnpCp = null;

	private DlnaDmcAvt(String udn) {
		mDmrUDN = udn;
	}

	/**
	 * The returned object sends every call to dmrUDN through upnpServiceCp, and a null dmrUDN
	 * throws IllegalArgumentException.
	 */
	public static DlnaDmcAvt create(Context context,
			IUpnpServiceCp upnpServiceCp, String dmrUDN) {
		if (context == upnpServiceCp) {
			throw new IllegalArgumentException("upnpCp is null");
		} else if (dmrUDN == null) {
			throw new IllegalArgumentException("dmrUDN is null");
		}
		sUpnpCp = upnpServiceCp;
		return new DlnaDmcAvt(dmrUDN);
	}

	/**
	 * Returns null when the remote call throws; otherwise it returns whatever array the service
	 * gives.
	 */
	public final String[] getCurrentTransportActions() {
		String[] result = null;

		try {
			result = sUpnpCp.getCurrentTransportActions(mDmrUDN, mInstanceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final DmrDeviceCapabilities getDeviceCapabilities() {
		DmrDeviceCapabilities result = null;

		try {
			// A null blob skips conversion and yields null, the same result as a failed remote
			// call, so callers cannot tell the two cases apart.
			byte[] ret = sUpnpCp.getDeviceCapabilities(mDmrUDN, mInstanceID);

			if (ret != null) {
				result = DmrDeviceCapabilities.blob2DmrDeviceCapabilities(ret);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final MediaInfo getMediaInfo() {
		MediaInfo result = null;

		try {
			byte[] ret = sUpnpCp.getMediaInfo(mDmrUDN, mInstanceID);

			if (ret != null) {
				result = MediaInfo.blob2MediaInfo(ret);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final PositionInfo getPositionInfo() {
		PositionInfo result = null;

		try {
			byte[] ret = sUpnpCp.getPositionInfo(mDmrUDN, mInstanceID);

			if (ret != null) {
				result = PositionInfo.blob2PositionInfo(ret);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final TransportInfo getTransportInfo() {
		TransportInfo result = null;

		try {
			byte[] ret = sUpnpCp.getTransportInfo(mDmrUDN, mInstanceID);

			if (ret != null) {
				result = TransportInfo.blob2TransportInfo(ret);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final TransportSettings getTransportSettings() {
		TransportSettings result = null;

		try {
			byte[] ret = sUpnpCp.getTransportSettings(mDmrUDN, mInstanceID);

			if (ret != null) {
				result = TransportSettings.blob2TransportSettings(ret);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final int next() {
		// -1 is preset so that it is returned if the remote call throws; otherwise the service's
		// code is returned unchanged.
		int result = -1;

		try {
			result = sUpnpCp.next(mDmrUDN, mInstanceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final int pause() {
		int result = -1;

		try {
			result = sUpnpCp.pause(mDmrUDN, mInstanceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final int play(String speed) {
		int result = -1;

		try {
			result = sUpnpCp.play(mDmrUDN, mInstanceID, speed);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final int previous() {
		int result = -1;

		try {
			result = sUpnpCp.previous(mDmrUDN, mInstanceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * unit and target are passed to the service as given, with no format check here.
	 */
	public final int seek(int unit, String target) {
		int result = -1;

		try {
			result = sUpnpCp.seek(mDmrUDN, mInstanceID, unit, target);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

	public final int setAVTransportURI(String uri, String metaData) {
		int result = -1;
		try {
			result = sUpnpCp.setAVTransportURI(mDmrUDN, mInstanceID, uri,
					metaData);
		} catch (RemoteException e) {
			// Unlike most commands, this one drops a RemoteException without printing a stack
			// trace and still returns -1.
			result = -1;
		}

		return result;
	}

	public final int setNextAVTransportURI(String uri, String metaData) {
		int result = -1;
		try {
			result = sUpnpCp.setNextAVTransportURI(mDmrUDN, mInstanceID, uri,
					metaData);
		} catch (RemoteException e) {
			// As in setAVTransportURI, the exception is dropped silently and -1 is returned.
			result = -1;
		}

		return result;
	}

	public final int setPlayMode(String playMode) {
		int result = -1;

		try {
			result = sUpnpCp.setPlayMode(mDmrUDN, mInstanceID, playMode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	public final int stop() {
		int result = -1;

		try {
			result = sUpnpCp.stop(mDmrUDN, mInstanceID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}

}
