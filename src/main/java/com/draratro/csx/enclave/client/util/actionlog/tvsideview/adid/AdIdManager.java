/*
 * Reads the device's advertising ID through Google Play services' AdvertisingIdClient and wraps it
 * in an AdIdInfo, using one shared instance. With no context, the result keeps the AdIdInfo
 * defaults. When the lookup fails with one of the four caught exceptions, it carries nulls in both
 * fields.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.adid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.io.IOException;

public class AdIdManager {

	private final static String TAG = AdIdManager.class.getSimpleName();

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and does not return
	 * null.
	 */
	private static AdIdManager instance = new AdIdManager();

	private AdIdManager() {
		super();
	}

	public static AdIdManager getInstance() {
		return instance;
	}

	/**
	 * For a null context no lookup is made, and the result holds ID "default" and opt-out null.
	 * Otherwise the call blocks on Play services.
	 */
	public AdIdInfo createAdIdInfo(Context context) {
		AdIdInfo info = new AdIdInfo();
		if (context != null) {
			try {
				AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				if (advertisingIdInfo != null) {
					info.setAdId(advertisingIdInfo.getId());
					// The limit-ad-tracking setting is stored as optOuted, so true means the user
					// limited tracking.
					info.setOptOuted(advertisingIdInfo.isLimitAdTrackingEnabled());
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "Catch IllegalStateException");
				// Each failure clears both fields to null, which tells a failed lookup apart from
				// a null context, which keeps "default".
				info.setAdId(null);
				info.setOptOuted(null);
			} catch (IOException e) {
				Log.e(TAG, "Catch IOException");
				info.setAdId(null);
				info.setOptOuted(null);
			} catch (GooglePlayServicesNotAvailableException e) {
				Log.e(TAG, "Catch GooglePlayServicesNotAvailableException");
				info.setAdId(null);
				info.setOptOuted(null);
			} catch (GooglePlayServicesRepairableException e) {
				Log.e(TAG, "Catch GooglePlayServicesRepairableException");
				info.setAdId(null);
				info.setOptOuted(null);
			}
		}
		return info;
	}
}
