/*
 * Reacts to the protected media database's external-storage events by setting the service's
 * external-ready flag while holding the service's external lock. When the external database goes,
 * it cancels the scanner. When the external database becomes ready, it starts a scan only if
 * scan-on-mount is enabled.
 */
package jp.co.prirolix.media.pms.s0005;

import jp.co.prirolix.media.pms.ProtectedMediaDB;
import jp.co.prirolix.util.Log;

class ProtectedMediaScannerService$DBEventListenerImpl implements ProtectedMediaDB.ProtectedMediaDBEvtListener {

	final ProtectedMediaScannerService service;

	/*package*/ ProtectedMediaScannerService$DBEventListenerImpl(ProtectedMediaScannerService outer){
		service = outer;
	}

	@Override
	public void notifyExternalDbGone() {
		Log.v("ProtecedMediaScannerService","START notifyExternalGone.");

		// The flag change and the scanner call happen under one lock, so other holders of
		// mExternalLock never see the flag without the matching scanner call.
		synchronized(service.mExternalLock) {
			service.mExternalReady = false;

			service.mScanner.cancel(false, true, true, true);
		}

		Log.v("ProtecedMediaScannerService","END notifyExternalGone.");
	}

	@Override
	public void notifyExternalDbReady() {
		Log.v("ProtecedMediaScannerService","START notifyExternalReady.");

		synchronized(service.mExternalLock) {
			service.mExternalReady = true;

			if (service.mScanOnMount) {
				service.mScanner.invoke(false, true, true, false);
			}
		}

		Log.v("ProtecedMediaScannerService","END notifyExternalReady.");
	}
}
