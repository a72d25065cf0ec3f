/*
 * Exposes one process-wide entry point to the native huey library and forwards each call unchanged
 * to one of two JNI objects created on first use. Server, device-list, database and configuration
 * calls go to the player object with no locking. Renderer control calls go to the controller
 * object: transport, rendering control and raw SOAP actions. Each controller call holds sLock for
 * the whole native call, so only one runs at a time across all threads. Device-list refreshes and
 * start share one DeviceListCallback built in the constructor, and return codes and result objects
 * come straight from native code.
 */
package com.draratro.huey.dlna;

/**
 * Singleton wrapper around the native huey library. Player calls go to
 * DlnaJni; controller calls go to DlnaDmcJni and are serialized on sLock.
 */
final class DlnaApi {
	// cached reference
	private static DlnaJni mDlnaDMP;
	/**
	 * Both JNI references are static but are assigned only in the private constructor. They have
	 * no initializer, so the static INSTANCE initializer below, which runs after these
	 * declarations, is what sets them.
	 */
	private static DlnaDmcJni mDlnaDMC;
	// synchronization object
	private static final Object sLock = new Object();
	
	/**
	 * Loads the native library before creating the JNI objects so their native methods can be
	 * linked. An UnsatisfiedLinkError here aborts class initialization, so every later use of
	 * DlnaApi fails as well.
	 */
	private DlnaApi() {
		System.loadLibrary("huey");
		// initialize cached references
		mDlnaDMP = new DlnaJni();
		mDlnaDMC = new DlnaDmcJni();
		// This one callback is reused by every refresh, update and start call, so all device-list
		// notifications reach the same object.
		mCallback = new DeviceListCallback();		
	}
	
	/**
	 * Eager initialization runs the constructor exactly once, under the JVM's class-initialization
	 * lock, so getInstance needs no synchronization. sLock is declared earlier and is already set
	 * when this runs.
	 */
	private static final DlnaApi INSTANCE = new DlnaApi();
	public static DlnaApi getInstance() { return INSTANCE; }
	
	// cached reference
	private DeviceListCallback mCallback;
	
	/**
	 * Transaction and database calls go to the player object without sLock. Any ordering between
	 * beginTransaction and endTransaction on the same handle is left to the caller.
	 */
	public int beginTransaction(long databaseHandle) {
		return mDlnaDMP.dlnaBeginTransaction(databaseHandle);
	}
	public BrowseResult browse(long databaseHandle, String udn, String objectId, int flag, String filter, int index, int count, String sort) {
		return mDlnaDMP.dlnaBrowse(databaseHandle, udn, objectId, flag, filter, index, count, sort);		
	}
	public int callSoapAction(String udn, String actionServiceType, String actionName, String[] argumentName, String[] argumentValue) {
		// Holding sLock across the native call means a slow renderer response blocks every other
		// controller call from other threads until it returns.
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcCallSoapAction(udn, actionServiceType, actionName, argumentName, argumentValue);
		}
	}
	public int clearAndRefreshDeviceList(int timer, String type) {
		// The clearAndRefresh variants and the plain refresh variants differ only in the native
		// entry they reach. All of them pass the shared callback along with the timer and type
		// unchanged.
		return mDlnaDMP.dlnaClearAndRefreshDeviceList(mCallback, timer, type);
	}
	public int clearAndRefreshDmrList(int timer, String type) {
		return mDlnaDMP.dlnaClearAndRefreshDmrList(mCallback, timer, type);
	}
	public int clearAndRefreshDmsList(int timer, String type) {
		return mDlnaDMP.dlnaClearAndRefreshDmsList(mCallback, timer, type);
	}
	public int clearColumnCache(String udn) {
		return mDlnaDMP.dlnaClearColumnCache(udn);
	}
	public int closeDatabase(long databaseHandle) {
		return mDlnaDMP.dlnaCloseDatabase(databaseHandle);
	}
	public int dlnaNotifyGenaEvents(HueyGenaObserver observer) {
		return mDlnaDMP.dlnaNotifyGenaEvents(observer);
	}
	public int endTransaction(long databaseHandle) {
		return mDlnaDMP.dlnaEndTransaction(databaseHandle);
	}
	public String[] getActions(String udn, int serviceId) {
		return mDlnaDMP.dlnaGetActions(udn, serviceId);		
	}
	public String[] getCurrentTransportActions(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcGetCurrentTransportActions(udn, instanceId);
		}
	}
	public DmrDeviceCapabilities getDeviceCapabilities(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcGetDeviceCapabilities(udn, instanceId);
		}
	}
	public DeviceMetadata getDeviceMetadata(String udn) {
		return mDlnaDMP.dlnaGetDeviceMetadata(udn);
	}
	public int getLastError(String udn) {
		return mDlnaDMP.dlnaGetLastError(udn);
	}
	public String getLastErrorMsg(String udn) {
		return mDlnaDMP.dlnaGetLastErrorMsg(udn);
	}
	public MediaInfo getMediaInfo(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcGetMediaInfo(udn, instanceId);
		}
	}
	public int getMute(String udn, int instanceId, String channel) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcRcGetMute(udn, instanceId, channel);
		}
	}
	public PositionInfo getPositionInfo(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcGetPositionInfo(udn, instanceId);
		}
	}
	public ProtocolInfo getProtocolInfo(String udn) {
		return mDlnaDMP.dlnaGetProtocolInfo(udn);
	}
	public String[] getSearchCapabilities(String udn) {
		return mDlnaDMP.dlnaGetSearchCapabilities(udn);
	}
	public String[] getServices(String udn) {
		return mDlnaDMP.dlnaGetServices(udn);
	}
	public String[] getSortCapabilities(String udn) {
		return mDlnaDMP.dlnaGetSortCapabilities(udn);
	}
	public StateVariables getStateVariables(String udn, int serviceId) {
		return mDlnaDMP.dlnaGetStateVariables(udn, serviceId);
	}
	public int getSystemUpdateID(String udn) {
		return mDlnaDMP.dlnaGetSystemUpdateID(udn);
	}
	public TransportInfo getTransportInfo(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcGetTransportInfo(udn, instanceId);
		}
	}
	public TransportSettings getTransportSettings(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcGetTransportSettings(udn, instanceId);
		}
	}
	public int getVolume(String udn, int instanceId, String channel) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcRcGetVolume(udn, instanceId, channel);
		}
	}
	public int getVolumeDB(String udn, int instanceId, String channel) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcRcGetVolumeDB(udn, instanceId, channel);
		}
	}
	/**
	 * Returns a long handle from native code; the notifier object is handed to native code as is.
	 */
	public long getWritableDatabase(String udn, Object notifier) {
		return mDlnaDMP.dlnaGetWritableDatabase(udn, notifier);
	}
	public int ioctl(int code, int value) {
		return mDlnaDMP.dlnaIoctl(code, value);
	}
	public int isExistServer(String udn) {
		return mDlnaDMP.dlnaIsExistServer(udn);
	}
	public PresetNameList listPreset(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcRcListPreset(udn, instanceId);
		}
	}
	public int next(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcNext(udn, instanceId);
		}
	}
	public int pause(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcPause(udn, instanceId);
		}
	}
	public int play(String udn, int instanceId, String speed) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcPlay(udn, instanceId, speed);
		}
	}
	public int previous(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcPrevious(udn, instanceId);
		}
		
	}
	public int refreshDeviceList(int timer, String type) {
		return mDlnaDMP.dlnaRefreshDeviceList(mCallback, timer, type);
	}
	public int refreshDmrList(int timer, String type) {
		return mDlnaDMP.dlnaRefreshDmrList(mCallback, timer, type);
	}
	public int refreshDmsList(int timer, String type) {
		return mDlnaDMP.dlnaRefreshDmsList(mCallback, timer, type);
	}
	/**
	 * The parameter order differs from browse: search takes sort before index and count and puts
	 * filter last, matching dlnaSearch. Arguments must not be passed in browse's order.
	 */
	public BrowseResult search(long databaseHandle, String udn, String containerID, String searchCriteria, String sort, int index, int count, String filter) {
		return mDlnaDMP.dlnaSearch(databaseHandle, udn, containerID, searchCriteria, sort, index, count, filter);
	}
	public int seek(String udn, int instanceId, int seekMode, String seekTargetStr) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcSeek(udn, instanceId, seekMode, seekTargetStr);
		}
	}
	public int selectPreset(String udn, int instanceId, String presetName) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcRcSelectPreset(udn, instanceId, presetName);
		}
	}
	public int setAVTransportURI(String udn, int instanceId, String currentURI, String currentURIMetaData) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcSetAVTransportURI(udn, instanceId, currentURI, currentURIMetaData);
		}
	}
	public int setDbDir(String path) {
		return mDlnaDMP.dlnaSetDbDir(path);
	}
	public int setEventPort(int eventMin, int eventMax) {
		return mDlnaDMP.dlnaSetEventPort(eventMin, eventMax);
	}
	public int setMute(String udn, int instanceId, String channel, boolean desiredMute) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcRcSetMute(udn, instanceId, channel, desiredMute);
		}
	}
	public int setNextAVTransportURI(String udn, int instanceId, String nextURI, String nextURIMetaData) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcSetNextAVTransportURI(udn, instanceId, nextURI, nextURIMetaData);
		}
	}
	public int setNwInterface(String nwInterfaceName) {
		return mDlnaDMP.dlnaSetNwInterface(nwInterfaceName);
	}
	public int setPlayMode(String udn, int instanceId, String newPlayMode) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcSetPlayMode(udn, instanceId, newPlayMode);
		}
	}
	public int setProperty(String propName, String value) {
		return mDlnaDMP.dlnaSetProperty(propName, value);
	}
	public int setSoapNum(int max) {
		return mDlnaDMP.dlnaSetSoapNum(max);
	}
	public int setVolume(String udn, int instanceId, String channel, int desiredVolume) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcRcSetVolume(udn, instanceId, channel, desiredVolume);
		}
	}
	public int setVolumeDB(String udn, int instanceId, String channel, int desiredVolume) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcRcSetVolumeDB(udn, instanceId, channel, desiredVolume);
		}
	}
	public int setXAvClientInfo(String avClientFamilyName, String avClientFriendlyName, String avClientModelName, String avClientInfoString, String avClientManufacturer) {
		return mDlnaDMP.dlnaSetXAvClientInfo(avClientFamilyName, avClientFriendlyName, avClientModelName, avClientInfoString, avClientManufacturer);
	}
	/**
	 * Gives the shared callback to the native player together with the wait time.
	 */
	public int start(int waitTime) {
		return mDlnaDMP.dlnaStart(mCallback, waitTime);
	}
	/**
	 * This no-argument stop goes to the player object without locking.
	 */
	public int stop() {
		return mDlnaDMP.dlnaStop();
	}
	/**
	 * Unlike the no-argument stop, this one is a renderer command sent through the controller
	 * under sLock.
	 */
	public int stop(String udn, int instanceId) {
		synchronized (sLock) {
			return mDlnaDMC.dlnadmcStop(udn, instanceId);
		}
	}
	public int subscribe(String udn, String serviceId) {
		return mDlnaDMP.dlnaSubscribe(udn, serviceId);
	}
	public int unsubscribe(int id) {
		return mDlnaDMP.dlnaUnsubscribe(id);
	}
	/**
	 * Takes no timer or type, only the shared callback.
	 */
	public int updateDeviceList() {
		return mDlnaDMP.dlnaUpdateDeviceList(mCallback);
	}
	
}
