/*
 * A lazily created singleton that merges the results of its discovery delegates into one view. The
 * constructor asks ForeignClassLoader for a single delegate and keeps it only if creation
 * succeeded, so the set holds zero or one delegate. initialize fetches the client manager, starts
 * each delegate and subscribes an inner listener. That listener forwards every delegate update to
 * the single registered outside listener. initialize must run before getUnknownDeviceList, which
 * returns online devices that are not yet stored as foreign records.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.Context;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class combine all IForeignDeviceDiscovery and treat it as one.
 * Usually call this class instead of each IForeignDeviceDiscovery object.
 */
public class ForeignDeviceDetectionAssistant implements IForeignDeviceDiscovery {
    private final static String TAG = ForeignDeviceDetectionAssistant.class.getSimpleName();

    private RemoteClientManager mRemoteClientManager;

    /**
     * Set by initialize and cleared by release; it guards release and getUnknownDeviceList.
     */
    private boolean mIsInitialized = false;

    /**
     * Delegate listener passed to delegates
     */
    DeviceDiscoveryListener mDelegateListener = new DeviceDiscoveryListener() {

        @Override
        public void updated() {
            // Runs on whatever thread the delegate reports from, and passes the update on only if
            // an outside listener is registered.
            notifyUpdate();
        }
    };

    /**
     * Proxy listener to deliver Delegate's changes
     */
    DeviceDiscoveryListener mListener;

    /**
     * List of IForeignDeviceDiscovery
     */
    private final Set<IForeignDeviceDiscovery> m3rdPartyDiscoveryDelegates = new HashSet<IForeignDeviceDiscovery>();

    /**
     * instance holder
     */
    private static class LazyHolder {
        /**
         * The holder idiom creates the instance on the first instance() call, and JVM class
         * initialization makes that creation happen once.
         */
        public static final ForeignDeviceDetectionAssistant sINSTANCE = new ForeignDeviceDetectionAssistant();
    }

    public static ForeignDeviceDetectionAssistant instance() {
        return LazyHolder.sINSTANCE;
    }

    private ForeignDeviceDetectionAssistant() {
        // Runs once, on the first instance() call. If the secondary loader was not enabled by
        // then, the set stays empty for the life of the process.
        IForeignDeviceDiscovery myDalegate =
                ForeignClassLoader.createLgDeviceDiscoveryInstance();
        if (myDalegate != null) {
            m3rdPartyDiscoveryDelegates.add(myDalegate);
            Logger.e(TAG, "createLgDeviceDiscoveryInstance : OK");
        }
        else {
            Logger.e(TAG, "createLgDeviceDiscoveryInstance : NG");
        }
    }

    @Override
    public void initialize(Context context) {
        // The application context must be a TvSideViewApplication; otherwise this cast throws.
        mRemoteClientManager = ((TvSideViewApplication)context.getApplicationContext()).getRemoteClientManager();

        for (IForeignDeviceDiscovery i : m3rdPartyDiscoveryDelegates) {
            i.initialize(context);
            i.registerListener(mDelegateListener);
        }
        mIsInitialized = true;
    }

    @Override
    public void release() {
        // The flag makes a second release, or a release before initialize, do nothing.
        if (mIsInitialized) {

            mIsInitialized = false;
            for (IForeignDeviceDiscovery i : m3rdPartyDiscoveryDelegates) {
                i.release();
                i.unregisterListener(mDelegateListener);
            }
        }
    }

    @Override
    public void registerListener(DeviceDiscoveryListener deviceDiscoveryListener) {
        // Only one outside listener is held, so registering replaces the previous one.
        mListener = deviceDiscoveryListener;
    }

    @Override
    public void unregisterListener(DeviceDiscoveryListener deviceDiscoveryListener) {
        // Clears the listener whichever one is passed.
        mListener = null;
    }

    @Override
    public Set<ForeignDeviceRecord> getOnlineDevices() {
        Set<ForeignDeviceRecord> set = new HashSet<ForeignDeviceRecord>();
        for (IForeignDeviceDiscovery dd : m3rdPartyDiscoveryDelegates) {
            // Duplicate records collapse according to ForeignDeviceRecord's equals and hashCode.
            set.addAll(dd.getOnlineDevices());
        }
        return set;
    }

    @Override
    public boolean isDeviceOnline(String uuid) {
        for (IForeignDeviceDiscovery dd : m3rdPartyDiscoveryDelegates) {
            if (dd.isDeviceOnline(uuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ForeignDeviceRecord getDeviceInfo(String uuid) {
        for (IForeignDeviceDiscovery dd : m3rdPartyDiscoveryDelegates) {
            // The first delegate that reports the uuid online answers. A device that no delegate
            // reports online yields null.
            if (dd.isDeviceOnline(uuid)) {
                return dd.getDeviceInfo(uuid);
            }
        }
        return null;
    }

    final void notifyUpdate() {
        if (mListener != null) {
            mListener.updated();
        }
    }

    public Collection<DeviceRecord> getUnknownDeviceList() {
        if (!mIsInitialized) {
            // Before initialize, mRemoteClientManager is still null, so an empty list is returned
            // instead.
            return new ArrayList<DeviceRecord>();
        }

        Map<String, DeviceRecord> onlineDeviceMap = new HashMap<String, DeviceRecord>();
        for (DeviceRecord onlineRecord : getOnlineDevices()) {
            // special checks for hidden feature
            if (!FeatureConfiguration.isLGTvControlAvailable()
                    && onlineRecord.getDeviceType() == DeviceType.LG_TV) {
                // LG_TV records are left out while the feature flag disables LG TV control.
                continue;
            }

            // Keyed by uuid, so when two online records share a uuid the later one wins.
            onlineDeviceMap.put(onlineRecord.getUuid(), onlineRecord);
        }

        for (DeviceRecord knownRecord : mRemoteClientManager
                .getRecordsByProtocol(ClientType.ClientProtocol.FOREIGN)) {
            // Drops devices already registered as foreign clients; for example, online A and B
            // with known B leaves only A.
            onlineDeviceMap.remove(knownRecord.getUuid());
        }

        // Returns the map's values view, which is backed by this local map.
        return onlineDeviceMap.values();
    }
}
