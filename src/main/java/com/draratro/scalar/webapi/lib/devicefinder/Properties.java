package com.draratro.scalar.webapi.lib.devicefinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Property that is used on the invoking search method.
 */
public class Properties {
	private static final String TAG = Properties.class.getSimpleName();
	int mMX;
	final Map<String, Boolean> mStSet;
	final Set<String> mNifSet;
	NotificationFilter mFilter;
	
	boolean mIsLoopbackEnabled;
	boolean mIsCacheControlEnabled;
	float mMaxAgeMultiplier;
	
	/**
	 * Snapshot of the core's settings; ST and NIF collections are copied so edits here leave the
	 * core untouched, while the filter is the same object.
	 */
	Properties(UpnpDeviceFinderCore core) {
		mMX = core.mSsdpIO.mMX;
		mStSet = new HashMap<String, Boolean>(core.mSsdpIO.mStSet);
		mNifSet = new HashSet<String>(core.mSsdpIO.mSearchSockets.keySet());
		mFilter = core.mStatusManager.mNotificationFilter;
		
		mIsLoopbackEnabled = core.mSsdpIO.mIsLoopbackEnabled;
		mIsCacheControlEnabled = core.mStatusManager.mIsCacheControlEnabled;
		mMaxAgeMultiplier = core.mStatusManager.mMaxAgeMultiplier;
	}

	/**
	 * Set MX field value to the M-SEARCH message.
	 * @param mx valid range is 1-120
	 * @return this
	 */
	public Properties setMX(int mx) {
		// Not checked here; isValidMX rejects values outside 1 to 120 later.
		this.mMX = mx;
		return this;
	}

	/**
	 * Set NotificationFilter for this search methods.
	 * @param filter must not be null
	 * @return this
	 * @see #isValidFilter()
	 */
	public Properties setNotificationFilter(final NotificationFilter filter) {
		// Null is accepted here and rejected later by isValidFilter.
		this.mFilter = filter;
		return this;
	}

	/**
	 * Leaves the ST set empty, the same state a lone SearchTarget.ALL produces.
	 */
	public Properties setSearchTargetAll() {
		return setSearchTargets();
	}
	
	/**
	 * Set ST field value to the M-SEARCH message.
	 * @param st include "ssdp:all", URL or URN. null and length 0 element are not reflected.
	 * @return this
	 * @see SearchTarget
	 * @see #isValidST()
	 */
	public Properties setSearchTargets(String... st) {
		mStSet.clear();
		
		// A lone "ssdp:all" leaves the set empty; mixed with other targets it is stored and then
		// rejected by isValidST.
		if (st == null || st.length == 0 || (st.length == 1 && SearchTarget.ALL.equals(st[0]))) {
			return this;
		}

		for (String str : st) {
			if (str != null && str.length() != 0) {
				// The map is used as a set, so duplicate targets collapse.
				mStSet.put(str, Boolean.TRUE);
			}
		}
		return this;
	}
	
	/**
	 * An empty NIF set is what this method uses for the system primary interface.
	 */
	public Properties setSystemPrimaryNwInterface() {
		return setNwInterfaces();
	}
	
	/**
	 * Set the name of the NIF to send and receive the SSDP packets on.
	 * Multiple names are allowed.
	 * @param nwInterfaces null and length 0 element are not reflected.
	 * @return this
	 */
	public Properties setNwInterfaces(String... nwInterfaces) {
		mNifSet.clear();
		
		if (nwInterfaces == null || nwInterfaces.length == 0) { return this; }
		
		for (String nif: nwInterfaces) {
			if (nif != null && nif.length() != 0) {
				mNifSet.add(nif);
			}
		}
		return this;
	}
	
	public Properties setLoopbackModeEnabled(boolean isEnabled) {
		mIsLoopbackEnabled = isEnabled;
		return this;
	} 

	public Properties setCacheControlEnabled(boolean isEnabled) {
		mIsCacheControlEnabled = isEnabled;
		return this;
	}
	
	public Properties setMaxAgeMultiplier(float value) {
		mMaxAgeMultiplier = value;
		return this;
	}
	
	/**
	 * Checks stop at the first failure, so only that one is logged.
	 */
	boolean isValid() {
		return isValidMX() && isValidST() && isValidFilter() && isValidMultiplier();  
	}
	
	private boolean isValidMX() {
		// Both 1 and 120 are accepted.
		if (mMX < 1 || 120 < mMX) {
			DFLogger.e(TAG, "Invalid MX: MX value must be from 1 to 120");
			return false;
		}
		return true;
	}
	
	private boolean isValidST() {
		if (1 < mStSet.size() && mStSet.containsKey(SearchTarget.ALL)) {
			DFLogger.e(TAG, "Invalid ST: \"ssdp:all\" is not allowed to be use with others.");
			return false;
		}
		return true;
	}
	
	private boolean isValidFilter() {
		if (this.mFilter == null) {
			DFLogger.e(TAG, "Invalid NotificationFilter: must not be null.");
			return false;
		}
		
		return true;
	}
	
	private boolean isValidMultiplier() {
		// Exactly 1.0f is accepted.
		if (mMaxAgeMultiplier < 1.0f) {
			DFLogger.e(TAG, "Invalid MaxAgeMultiplier: must not be smaller than 1.0f");
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("ST: ").append(mStSet.keySet()).append("\n")
			.append("NIF: ").append(mNifSet).append("\n")
			.append("Filter: ").append(mFilter).append("\n")
			.append("MulticastSocket LoopbackMode: ").append(mIsLoopbackEnabled).append("\n")
			.append("CacheControl: ").append(mIsCacheControlEnabled).append("\n")
	 		.append("MaxAgeMultiplier: ").append(mMaxAgeMultiplier);
		return sb.toString();
		
	}
}
