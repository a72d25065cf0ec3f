package com.draratro.tvsideview.common.foreigndevice;

import com.draratro.tvsideview.common.util.Logger;

/**
 * Loader of 3rd party(foreign) device classes from the secondary dex.
 */
public class ForeignClassLoader {

    private static final String TAG = ForeignClassLoader.class.getSimpleName();
    /**
     * Null until enableForeignLib is called; while null, both create methods return null.
     */
    static ClassLoader m2ndDexClassLoader = null;

    /**
     * secondary dex must be loaded in order to access 3rd party device classes
     * in it
     * 
     * @param secondaryDexClassLoader
     */
    public static void enableForeignLib(ClassLoader secondaryDexClassLoader) {
        // Passing null disables foreign devices again.
        m2ndDexClassLoader = secondaryDexClassLoader;
    }

    /**
     * 3rd party device can be used if secondaryDexClassLoader is not null
     * 
     * @return
     */
    public static boolean isForeignLibAvailable() {
        return m2ndDexClassLoader != null;
    }

    /**
     * checks whether the LG discovery delegate can be loaded by the given loader
     * 
     * @param dexClassLoader
     * @return
     */
    public static boolean check(ClassLoader dexClassLoader) {
        // Uses the loader passed in rather than the stored one, so a loader can be tested before
        // enableForeignLib; a null loader throws NullPointerException.
        Class<?> t = null;
        try {
            t = dexClassLoader
                    .loadClass("com.draratro.tvsideview.common.foreigndevice.LgTvDiscoveryDelegate");
        } catch (ClassNotFoundException e) {
        }
        Logger.i(TAG, "LgTvDiscoveryDelegate is "
                + (t != null ? "" : "NOT ") + "found in primar dex");
        return t != null;
    }

    /**
     * IForeignDeviceDiscovery の Instance を生成
     * 
     * @return IForeignDeviceDiscovery null if failed to create instance
     */
    public static IForeignDeviceDiscovery createLgDeviceDiscoveryInstance() {
        // Without a loader, nothing is loaded and null is returned.
        if (!isForeignLibAvailable()) {
            Logger.e(TAG, "second dex was not loaded!");
            return null;
        }

        Class<?> t = null;
        try {
            t = m2ndDexClassLoader
                    .loadClass("com.draratro.tvsideview.common.foreigndevice.LgTvDiscoveryDelegate");
        } catch (ClassNotFoundException e) {
            // A missing class is only logged, so t stays null and the method returns null instead
            // of throwing.
            Logger.logException(
                    "can't find com.draratro.tvsideview.common.foreigndevice.LgTvDiscoveryDelegate",
                    e);
        }

        IForeignDeviceDiscovery instance = null;
        if (t != null) {
            try {
                // Needs an accessible no-argument constructor; exceptions thrown by that
                // constructor itself propagate to the caller.
                instance = (IForeignDeviceDiscovery) t.newInstance();
            } catch (InstantiationException e) {
                Logger.printStackTrace(e);
            } catch (IllegalAccessException e) {
                Logger.printStackTrace(e);
            }
        }
        return instance;
    }

    /**
     * IForeignDeviceControl の Instance を生成
     * 
     * @return IForeignDeviceControl null if failed to create instance
     */
    public static IForeignDeviceControl createLgDeviceControlInstance() {
        // Same steps as the discovery factory, for the control delegate.
        if (!isForeignLibAvailable()) {
            Logger.e(TAG, "second dex was not loaded!");
            return null;
        }

        Class<?> t = null;
        try {
            t = m2ndDexClassLoader
                    .loadClass("com.draratro.tvsideview.common.foreigndevice.LgTvControlDelegate");
        } catch (ClassNotFoundException e) {
            Logger.logException(
                    "can't find com.draratro.tvsideview.common.foreigndevice.LgTvControlDelegate",
                    e);
        }

        IForeignDeviceControl instance = null;
        if (t != null) {
            try {
                // Throws ClassCastException if the loaded class does not implement
                // IForeignDeviceControl.
                instance = (IForeignDeviceControl) t.newInstance();
            } catch (InstantiationException e) {
                Logger.printStackTrace(e);
            } catch (IllegalAccessException e) {
                Logger.printStackTrace(e);
            }
        }
        return instance;
    }
}
