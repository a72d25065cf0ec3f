/*
 * Adapts a Connect SDK ConnectableDevice to the app's IForeignDeviceControl interface. It turns
 * remote keys, pointer moves, text entry, channel tuning, app launches and input switching into
 * calls on the device's capability objects. A caller hands over the device with update() and a
 * Context with setContext(), then calls connect(). Once the device reports ready, the capability
 * objects are cached and the channel, app and input lists are fetched asynchronously. Public
 * methods and the SDK callbacks that change state synchronize on the delegate instance, so
 * controls, toggles and lists share one monitor; a disconnect from either side drops the cached
 * controls and empties the lists.
 */
package com.draratro.tvsideview.common.foreigndevice;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.ExternalInputControl;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.netcast.VirtualKeycodes;
import com.connectsdk.service.sessions.LaunchSession;
import com.draratro.tvsideview.common.ircc.Key;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.wearcommon.Control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Holds one device at a time in mLgTv. Most entry points first check that it is set; without it
 * they return false, null, an empty string or do nothing.
 */
public class LgTvControlDelegate implements IForeignDeviceControl {
    public static final String TAG = LgTvControlDelegate.class.getSimpleName();
    public static final boolean VERBOSE_DEVICE_INFO_LOG = false;

    /**
     * Action of the local broadcast sent when the device disconnects. The device id travels in the
     * "uuid" extra.
     */
    static final String ACTION_REQUEST_REMOTE_ACTIVITY_CLOSE_FOREIGN = "com.draratro.tvsideview.functions.remote.RemoteActivity.ACT_REQ_CLOSE_FOREIGN";

    public final static int MOUSE_DOWN = 2;
    public final static int MOUSE_UP = 1;
    public final static int MOUSE_MOVE = 4;
    public final static int MOUSE_CLICK = 5;

    /**
     * The device being driven. It is set by update() or onDeviceReady and cleared only in
     * onDeviceDisconnected.
     */
    ConnectableDevice mLgTv;
    /**
     * Flipped on each Input key press. False means the next press opens the input picker; true
     * means it closes the session kept in mInputPickerSession.
     */
    private boolean mInputToggle = false;
    public LaunchSession mInputPickerSession = null;
    /**
     * Local copies of the TV's 3D and mute states. getLgControls seeds them from the device, and
     * sendKey inverts them before sending the new value, so each press toggles.
     */
    boolean m3dToggle = false;
    boolean mMute = false;
    /**
     * Only one listener is held; registering another replaces it.
     */
    DeviceControlListener mListener = null;

    /**
     * mAppList keeps the device's order, while mAppNameList holds the same names sorted
     * case-insensitively. The two are therefore not index-aligned, and lookups go by name.
     */
    final List<AppInfo> mAppList = new ArrayList<AppInfo>();
    final List<String> mAppNameList = new ArrayList<String>();
    /**
     * Each Downloading flag is true while a fetch is in flight. During that time the getters
     * return an empty list and the download methods refuse to start a second fetch.
     */
    boolean mAppListDownloading = false;
    /**
     * mInputList and mInputNameList are filled together from one reply, with one
     * ForeignDeviceInput per ExternalInputInfo in the same order. They are matched later by id.
     */
    final List<ExternalInputInfo> mInputList = new ArrayList<ExternalInputInfo>();
    final List<ForeignDeviceInput> mInputNameList = new ArrayList<ForeignDeviceInput>();
    boolean mInputListDownloading = false;
    final List<ChannelInfo> mChannelList = new ArrayList<ChannelInfo>();
    boolean mChannelListDownloading = false;
    /**
     * Starts true. It is cleared when the device becomes ready, reports a capability update or is
     * found already connected, and set again in onDeviceDisconnected. sendKey only logs it.
     */
    boolean mDisconnected = true;

    Context mContext = null;

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Does nothing unless a device was supplied through update() first. It registers the
     * delegate's listener and wipes previous controls and lists, so entries from an earlier
     * session cannot survive into this one.
     */
    @Override
    public synchronized void connect() {
        FCLogger.i(TAG, "!!!!!!!! connect -> " + info());


        if (isThisValid()) {
            // Passes the device id to FCLogger before any connection events start arriving.
            FCLogger.addObserable(getTv().getId());
            getTv().addListener(mDeviceListener);
            clearLgControls();
            clearContentList();
            // When the device is already connected, the controls and content lists are fetched
            // here. Otherwise they are fetched from onDeviceReady or onCapabilityUpdated.
            if (getTv().isConnected()) {
                Logger.warn(TAG, "device already connected!");
                mDisconnected = false;
                getLgControls();
                downloadContentList();
            } else
                getTv().connect();
        }
    }

    /**
     * Detaches the listener before disconnecting, then clears the cached controls and content
     * lists itself. mLgTv is kept, so a later connect() works on the same device.
     */
    @Override
    public synchronized void disconnect() {
        FCLogger.i(TAG, "!!!!!!!! disconnect -> " + info());
        if (!isThisValid()) return;

        getTv().removeListener(mDeviceListener);
        getTv().disconnect();
        clearLgControls();
        clearContentList();
    }

    /**
     * Callbacks from the SDK. Each one that changes state takes the delegate's monitor, and the
     * failure, ready and disconnect callbacks call mListener only after leaving it, so the
     * listener runs without this delegate locked.
     */
    ConnectableDeviceListener mDeviceListener = new ConnectableDeviceListener() {
        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            synchronized (LgTvControlDelegate.this) {
                FCLogger.w(TAG, "onConnectionFailed" + "(" + ServiceCommandError.getError(error.getCode()) + ")" + " -> " + info());
                // On failure the listener is detached and the device disconnected, but mLgTv stays
                // set so connect() can be retried.
                if (getTv() != null) {
                    getTv().removeListener(mDeviceListener);
                    getTv().disconnect();
                }
            }
            if (mListener != null) {
                mListener.onConnectionFailed();
            }
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            FCLogger.i(TAG, "onPairingRequired" + " : " + pairingType + " -> " + info());
            // NONE needs no user action and is not reported. The boolean tells the listener
            // whether a PIN code is expected: a PIN_CODE request yields onPairingNeeded(true), and
            // any other non-NONE type yields false.
            if (pairingType != DeviceService.PairingType.NONE && mListener != null) {
                mListener.onPairingNeeded(DeviceService.PairingType.PIN_CODE == pairingType);
            }
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            synchronized (LgTvControlDelegate.this) {
                mDisconnected = false;
                FCLogger.i(TAG, "onDeviceReady" + " : " + printCapabilities(device.getCapabilities()) + " -> " + info());
                // The device object passed in replaces the cached one before the controls and
                // lists are fetched from it.
                mLgTv = device;
                getLgControls();
                downloadContentList();
            }
            if (mListener != null) {
                mListener.onConnectionSuccess();
            }
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            synchronized (LgTvControlDelegate.this) {
                mDisconnected = true;
                FCLogger.i(TAG, "onDeviceDisconnected" + " -> " + info());
                clearLgControls();
                clearContentList();
                // Asks the remote screen, through a local broadcast, to close for this device id.
                // This relies on setContext having been called.
                Intent intent = new Intent(LgTvControlDelegate.ACTION_REQUEST_REMOTE_ACTIVITY_CLOSE_FOREIGN);
                intent.putExtra("uuid", device.getId());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                // From here on isThisValid fails until update() or onDeviceReady supplies a device
                // again.
                mLgTv = null;
            }
            if (mListener != null) {
                mListener.onDisconnected();
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
            synchronized (LgTvControlDelegate.this) {
                // A capability update means the link is live, so the disconnected flag is cleared.
                if (mDisconnected) {
                    mDisconnected = false;                    
                }
                FCLogger.d(TAG, "onCapabilityUpdated" + " : added, removed: " + printCapabilities(added) + ", " + printCapabilities(removed) + " -> " + info());

                // Only the content lists are refreshed; the cached capability objects are left as
                // they are. The download methods skip any list already filled or in flight, so
                // repeated updates fetch only what is still missing.
                downloadContentList();
            }
        }

    };

    // Prints each capability with the parts it shares with the previous one shortened to dots.
    final String printCapabilities(List<String> capabilities) {
        // The output is built as a space-separated string in input order and wrapped in brackets
        // at the end.
        String res = "";
        String prev = null;
        Iterator<String> iter = capabilities.iterator();
        while (iter.hasNext()) {
            String cap = iter.next();
            // Dots become commas because TextUtils.split takes a regular expression, in which "."
            // alone would match every character.
            String capParts = cap.replace(".", ",");
            if (prev != null) {
                String cap_e = "";
                String[] l1 = TextUtils.split(prev, ",");
                String[] l2 = TextUtils.split(capParts, ",");
                if (l1 != null && l2 != null && l1.length > 0 && l2.length > 0) {
                    // Walks the segments: while a segment equals the previous capability's segment
                    // at the same position, a dot is added to the prefix. At the first difference,
                    // or once past the previous capability's length, the rest is appended with
                    // dots. After "Launcher.App", "Launcher.Browser.Params" becomes
                    // ".Browser.Params".
                    cap = null;
                    for (int i = 0; i < l2.length; i++) {
                        if (cap != null) {
                            cap += "." + l2[i];
                        } else {
                            if (i >= l1.length || !l1[i].equals(l2[i])) {
                                cap = cap_e + l2[i];
                            } else {
                                cap_e = cap_e + ".";
                            }
                        }
                    }
                }
                res = res + (res.isEmpty() ? "" : " ") + cap;
            } else {
                res = res + (res.isEmpty() ? "" : " ") + cap;
            }
            // The comparison base is always the previous full capability, not its shortened form.
            prev = capParts;
        }
        // For example, ["Launcher.App", "Launcher.App.List"] returns "[Launcher.App ..List]".
        return "[" + res + "]";
    }

    final ConnectableDevice getTv() {
        return mLgTv;
    }

    /**
     * Returns the device's toString() form, or null when no device is held.
     */
    @Override
    public synchronized String saveToString() {
        if (getTv() != null) {
            return getTv().toString();
        }
        return null;
    }

    @Override
    public synchronized void loadFromString(String param) {
        if (getTv() != null) {
        }
    }

    /**
     * Returns an empty string rather than null when no device is held.
     */
    @Override
    public synchronized String getIpAddress() {
        return getTv() != null ? getTv().getIpAddress() : "";
    }


    private PowerControl mPowerCtrl;
    private KeyControl mKeyCtrl;
    private VolumeControl mVolumeCtrl;
    private TextInputControl mTxtInputCtrl;
    private MouseControl mMouseCtrl;
    private TVControl mTvCtrl;
    private Launcher mLauncher;
    private MediaControl mMediaCtrl;
    private ExternalInputControl mExtInputCtrl;

    /**
     * Caches each capability object of the current device; any of them is null when the device
     * lacks it, and the user-facing methods check the one they need before use. It is called from
     * onDeviceReady and from connect() when the device is already connected. It then starts the
     * mute and 3D reads, the mouse connection and the text input subscription.
     */
    final void getLgControls() {
        Logger.info(TAG, ">>>>>>>>>>>> getLgControls()");
        if (getTv() == null)
            return;

        mLauncher = getTv().getLauncher();
        mMediaCtrl = getTv().getMediaControl();
        mTvCtrl = getTv().getTVControl();
        mVolumeCtrl = getTv().getVolumeControl();
        mTxtInputCtrl = getTv().getTextInputControl();
        mMouseCtrl = getTv().getMouseControl();
        mExtInputCtrl = getTv().getExternalInputControl();
        mPowerCtrl = getTv().getPowerControl();
        mKeyCtrl = getTv().getKeyControl();

        if (mVolumeCtrl != null) {
            // The mute and 3D reads are asynchronous. Until they answer, or if they fail, the
            // toggles keep their current values, which are false on a fresh instance.
            mVolumeCtrl.getMute(new VolumeControl.MuteListener() {

                @Override
                public void onSuccess(Boolean arg0) {
                    synchronized (LgTvControlDelegate.this) {
                        Logger.debug(TAG, "initial Mute state = " + arg0);
                        mMute = arg0.booleanValue();
                    }
                }

                @Override
                public void onError(ServiceCommandError arg0) {
                }

            });
        }

        if (mTvCtrl != null) {
            mTvCtrl.get3DEnabled(new TVControl.State3DModeListener() {
                @Override
                public void onSuccess(Boolean arg0) {
                    synchronized (LgTvControlDelegate.this) {
                        Logger.debug(TAG, "initial 3D state = " + arg0);
                        m3dToggle = arg0.booleanValue();
                    }
                }

                @Override
                public void onError(ServiceCommandError arg0) {
                }

            });
        }
        
        if (mMouseCtrl != null) {
            // Opens the pointer channel up front so the mouse methods can act at once;
            // clearLgControls closes it.
            mMouseCtrl.connectMouse();
        } else {
            Logger.warn(TAG, "mMouseCtrl is null.");
        }        

        // Subscribes only when the device advertises TextInputControl.Subscribe. Each status
        // update from the TV broadcasts a request to show the keyboard tab.
        if (mTxtInputCtrl != null && getTv().hasCapability(TextInputControl.Subscribe)) {
            mTxtInputCtrl.subscribeTextInputStatus(new TextInputControl.TextInputStatusListener() {
                @Override
                public void onSuccess(TextInputStatusInfo arg0) {
                    synchronized (LgTvControlDelegate.this) {
                        Logger.debug(TAG, "TextInputStatusListener::onSuccess");
                        requestKeyboardTab();
                    }
                }

                @Override
                public void onError(ServiceCommandError arg0) {
                    Logger.warn(TAG, "TextInputStatusListener::onError");
                }
            });
        }
    }

    /**
     * Forwards the PIN to the held device, for use after the listener has received
     * onPairingNeeded(true).
     */
    @Override
    public synchronized void sendPinCode(String pin) {
        Logger.info(TAG, "sendPinCode" + " -> " + info());

        if (!isThisValid()) return;

        getTv().sendPairingKey(pin);
    }

    /**
     * Disconnects the mouse before dropping the reference, since once the field is null there is
     * no handle left to close it with.
     */
    final void clearLgControls() {
        if (mMouseCtrl != null) {
            mMouseCtrl.disconnectMouse();
        }

        mLauncher = null;
        mMediaCtrl = null;
        mTvCtrl = null;
        mVolumeCtrl = null;
        mTxtInputCtrl = null;
        mMouseCtrl = null;
        mExtInputCtrl = null;
        mPowerCtrl = null;
        mKeyCtrl = null;
    }
    
    /**
     * Searches mChannelList, so it returns false until downloadChannelList has filled it. The
     * first pass looks for an exact major/minor match by FCUtils.isChannelSame; the second takes
     * the first channel whose major number passes FCUtils.isChannelSimilar. It returns true once
     * setChannel is issued, without waiting for the result.
     */
    @Override
    public synchronized boolean tuneByChannelNum(String ch) {
        String chStr = "tuneByChannelNum";
        Logger.info(TAG, chStr + " : " + ch + " -> " + info());

        if (!isThisValid()) return false;

        if (getTv().getTVControl() != null) {
            printAvaiableChannels();
            for (ChannelInfo info : mChannelList) {
                int majCH = info.getMajorNumber();
                int minCH = info.getMinorNumber();
                if (FCUtils.isChannelSame(ch, majCH, minCH)) {
                    getTv().getTVControl().setChannel(info, null);
                    try {
                        Logger.info(TAG, "tune : " + ch + ", " + info.toJSONObject().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            // This fallback runs only when no exact match exists, so an exact match always beats a
            // major-only match that appears earlier in the list.
            for (ChannelInfo info : mChannelList) {
                int majCH = info.getMajorNumber();
                if (FCUtils.isChannelSimilar(ch, majCH)) {
                    getTv().getTVControl().setChannel(info, null);
                    try {
                        Logger.info(TAG, "tune(alternative) : " + ch + ", " + info.toJSONObject().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }                
            }
            Logger.info(TAG, chStr + " : " + ch + " is not available in your LG target TV");
        } else {
            Logger.error(TAG, "getTv().getTVControl() == null");
        }
        return false;
    }
    
    /**
     * Unlike tuneByChannelNum, a single pass applies both tests to each channel, so any channel
     * passing either test makes the number available.
     */
    @Override
    public synchronized boolean isChannelAvailable(String ch) {
        String chStr = "tuneByChannelNum";
        Logger.info(TAG, chStr + " : " + ch + " -> " + info());

        if (!isThisValid()) return false;

        if (getTv().getTVControl() != null) {
            printAvaiableChannels();
            for (ChannelInfo info : mChannelList) {
                    int majCH = info.getMajorNumber();
                    int minCH = info.getMinorNumber();
                if (FCUtils.isChannelSame(ch, majCH, minCH)) {
                    return true;
                }
                if (FCUtils.isChannelSimilar(ch, majCH)) {
                    return true;
                }
            }

            Logger.info(TAG, "isChannelAvailable" + " : " + ch + " is not available in your LG target TV");
        } else {
            Logger.error(TAG, "getTv().getTVControl() == null");
        }
        return false;
    }

    /**
     * Builds a comma-separated list of "major", or "major.minor" when the minor number is
     * non-zero, and skips repeats through the set. For example, channels 7.0, 7.1 and 7.0 give
     * "7,7.1".
     */
    final String printAvaiableChannels() {
        String id = "";
        Set<String> chIds = new HashSet<String>();
        for (ChannelInfo info : mChannelList) {
            int majCH = info.getMajorNumber();
            int minCH = info.getMinorNumber();
            String com_ch = majCH + (minCH == 0 ? "" : ("." + minCH));
            if (chIds.add(com_ch)) {
                id = id.length() == 0 ? id + com_ch : id + "," + com_ch;
            } 
        }
        Logger.debug(TAG, "available : " + id);
        return id;
    }
    

    @Override
    public void registerListener(DeviceControlListener listener) {
        mListener = listener;
    }

    /**
     * The argument is not compared; any call clears the one held listener.
     */
    @Override
    public void unregisterListener(DeviceControlListener listener) {
        mListener = null;
    }

    final String info() {
        return info(getTv());
    }

    /**
     * Formats a device for logs, for example "(TV, Connected)", or "device == null" when there is
     * none.
     */
    public static String info(ConnectableDevice device) {
        return device != null ? "(" + device.getFriendlyName() + ", " + (device.isConnected() ? "Connected" : "NotConnected") + ")" : "device == null";
    }

    /**
     * Logs an error when no device is held. The entry points that need mLgTv use it as their
     * guard.
     */
    private boolean isThisValid() {
        if (this.getTv() == null) {
            Logger.error(TAG, "isThisValid : NO");
        }
        return this.getTv() != null;
    }

    /**
     * True only when a device is held and it has a service with that name.
     */
    @Override
    public synchronized boolean hasService(String service) {
	    return this.getTv() != null && this.getTv().getServiceByName(service) != null;
	}
	
	private static final String ACTION_SHOW_REMOTE_KEYBOARD = "com.draratro.tvsideview.functions.remote.RemoteActivity.ACT_SHOW_REMOTE_KEYBOARD";

	/**
	 * Needs mContext; without it the request is only logged. It is called from the text input
	 * subscription while the monitor is held.
	 */
	final void requestKeyboardTab() {
	     if (mContext != null) {
	     	Logger.warn(TAG, "requestKeyboardTab");
	        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_SHOW_REMOTE_KEYBOARD));
        } else {
	     	Logger.warn(TAG, "requestKeyboardTab -- no context set");        	
        }
    }

    /**
     * Empties both lists of each pair and resets its flag. A reply that arrives later from an
     * earlier fetch will still refill the lists.
     */
    final void clearContentList() {


        mChannelList.clear();
        mChannelListDownloading = false;
        mAppList.clear();
        mAppNameList.clear();
        mAppListDownloading = false;
        mInputList.clear();
        mInputNameList.clear();
        mInputListDownloading = false;
    }


    /**
     * Each list is fetched only when the device advertises its capability. The helpers recheck the
     * capability and also skip lists that are already filled or being fetched.
     */
    final void downloadContentList() {
        Logger.info(TAG, "downloadContentList");

        if (!isThisValid()) return;

        if (getTv().hasCapability(TVControl.Channel_List)) {
            downloadChannelList();
        }
        
        if (getTv().hasCapability(Launcher.App_List)) {
            downloadAppList();
        }
        if (getTv().hasCapability(ExternalInputControl.List)) {
            downloadInputList();
        }
    }

    final void printAppList() {
        String applist = "";
        for (int i = 0; i < mAppList.size(); i++) {
            AppInfo app = mAppList.get(i);
            applist = applist.length() == 0 ? applist + app.getName() : applist + "," + app.getName();
        }
        Logger.debug(TAG, "apps = " + applist);
    }

    /**
     * While a fetch is running, a fresh empty list is returned. Otherwise it returns the
     * delegate's own sorted name list, which a later download clears and refills in place.
     */
    @Override
    public synchronized List<String> getAppList() {
        return mAppListDownloading ? new ArrayList<String>() : mAppNameList;
    }

    /**
     * Uses an exact, case-sensitive name match against the device-ordered list. It returns null
     * while a fetch is in progress or when no app matches.
     */
    private AppInfo findAppInfo(String appName) {
        if (this.mAppListDownloading) {
            return null;
        }

        for (int i = 0; i < mAppList.size(); i++) {
            AppInfo app = mAppList.get(i);
            if (app.getName().equals(appName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Returns true whether or not the app is found or launched; the launch result only reaches the
     * log.
     */
    @Override
    public synchronized boolean launchApplication(final String appName) {
        Logger.info(TAG, "launchApplication: " + appName);
        final AppInfo info = findAppInfo(appName);
        if (info != null && mLauncher != null) {
            mLauncher.launchAppWithInfo(info, null, new Launcher.AppLaunchListener() {
                @Override
                public void onError(ServiceCommandError error) {
                    Logger.warn(TAG, "falied launching: " + info.getName());
                }

                @Override
                public void onSuccess(LaunchSession launchSession) {
                    Logger.info(TAG, "successfully launched: " + info.getName());
                }
            });
        } else {
            Logger.warn(TAG, "app not found?: " + info);
        }
        return true;
    }

    /**
     * Fetches only when the list is empty and no fetch is pending. The flag is set before the
     * request so a second call during the wait is refused. Both callbacks clear it, so a failed
     * fetch can be retried.
     */
    private void downloadAppList() {
        Logger.info(TAG, "downloadAppList");
        if (mAppList.size() <= 0 && !mAppListDownloading) {
            if (getTv().hasCapability(Launcher.App_List)) {
                mAppListDownloading = true;
                getTv().getLauncher().getAppList(new Launcher.AppListListener() {
                    @Override
                    public void onSuccess(List<AppInfo> apps) {
                        synchronized (LgTvControlDelegate.this) {
                            Logger.info(TAG, "getAppList : onSuccess");
                            mAppList.clear();
                            mAppNameList.clear();

                            // Both lists are rebuilt from the same reply; only the name list is
                            // sorted afterwards.
                            for (int i = 0; i < apps.size(); i++) {
                                AppInfo app = apps.get(i);
                                String name = app.getName();
                                mAppList.add(app);
                                mAppNameList.add(name);
                            }
                            Collections.sort(mAppNameList, new Comparator<String>() {
                                @Override
                                public int compare(String lhs, String rhs) {
                                    return (lhs.compareToIgnoreCase(rhs));
                                }
                            });

                            printAppList();
                            mAppListDownloading = false;
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        synchronized (LgTvControlDelegate.this) {
                            FCLogger.e(TAG, "getAppList : onError");
                            mAppListDownloading = false;
                        }
                    }
                });
            } else {
                Logger.warn(TAG, "app list capability = " + getTv().hasCapability(Launcher.App_List));
            }
        } else {
            Logger.warn(TAG, "app list already being acquired");
        }
    }


    /**
     * Follows the same guard and flag pattern as downloadAppList. It reaches the TV control
     * through getTv() rather than mTvCtrl, so it does not depend on getLgControls having run.
     */
    private void downloadChannelList() {
        Logger.debug(TAG, "downloadChannelList");
        if (mChannelList.size() <= 0 && !mChannelListDownloading) {
            if (getTv().hasCapability(TVControl.Channel_List)) {
                mChannelListDownloading = true;
                getTv().getTVControl().getChannelList(new TVControl.ChannelListListener() {

                    @Override
                    public void onError(ServiceCommandError error) {
                        synchronized (LgTvControlDelegate.this) {
                            FCLogger.e(TAG, "getChannelList : onError");
                            mChannelListDownloading = false;
                        }
                    }

                    @Override
                    public void onSuccess(List<ChannelInfo> channels) {
                        synchronized (LgTvControlDelegate.this) {
                            mChannelList.clear();
                            for (ChannelInfo info : channels) {
                                mChannelList.add(info);
                            }
                            
                            String str = printAvaiableChannels();
                            // Logs at most the first 20 characters followed by "..."; a
                            // 30-character list is cut to 20.
                            FCLogger.addLog(TAG, "getChannelList - onSuccess : " + (str.length() >= 20 ? (str.substring(0, 20) + "...") : str));
                            mChannelListDownloading = false;
                        }

                    }
                });
            } else {
                Logger.warn(TAG, "channel list capability = " + getTv().hasCapability(TVControl.Channel_List));
            }
        } else {
            Logger.warn(TAG, "channel list already being acquired");
        }
    }

    final void printInputList() {
        for (int i = 0; i < mInputList.size(); i++) {
            ExternalInputInfo input = mInputList.get(i);
            Logger.debug(TAG, "input = " + input.getName() + ", url = " + input.getIconURL());
        }
    }

    /**
     * Follows the same rule as getAppList: empty while fetching, otherwise the delegate's own
     * list.
     */
    @Override
    public synchronized List<ForeignDeviceInput> getInputList() {
        return mInputListDownloading ? new ArrayList<ForeignDeviceInput>() : mInputNameList;
    }

    /**
     * Matches by id and returns the first hit. It returns null when nothing matches, including
     * while the list is still empty.
     */
    private ExternalInputInfo findInputInfo(ForeignDeviceInput foreign) {
        Iterator<ExternalInputInfo> iterator = mInputList.iterator();
        while (iterator.hasNext()) {
            ExternalInputInfo info = iterator.next();
            if (info.getId().equals(foreign.getId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns true in every case. The switch is sent only when the input is found, the control
     * exists and the device advertises ExternalInputControl.Set.
     */
    @Override
    public synchronized boolean selectInput(ForeignDeviceInput input) {
        Logger.info(TAG, "changeInput: " + input.getId());
        final ExternalInputInfo info = findInputInfo(input);
        if (info == null || mExtInputCtrl == null) {
            Logger.warn(TAG, "input not found?: " + info);
            return true;
        }
        if (getTv().hasCapability(ExternalInputControl.Set)) {
            mExtInputCtrl.setExternalInput(info, null);
        }
        return true;
    }

    private void downloadInputList() {
        Logger.info(TAG, "downloadInputList");
        if (mInputList.size() <= 0 && !mInputListDownloading) {
            if (getTv().hasCapability(ExternalInputControl.List)) {
                mInputListDownloading = true;

                getTv().getExternalInputControl().getExternalInputList(new ExternalInputControl.ExternalInputListListener() {
                    @Override
                    public void onSuccess(List<ExternalInputInfo> inputs) {
                        synchronized (LgTvControlDelegate.this) {
                            Logger.info(TAG, "getExternalInputList : onSuccess");
                            mInputList.clear();
                            mInputNameList.clear();
                            for (ExternalInputInfo info : inputs) {
                                // Each ForeignDeviceInput carries the name, id and icon URL. Its
                                // id is what findInputInfo uses to get back to the matching
                                // ExternalInputInfo.
                                ForeignDeviceInput input = new ForeignDeviceInput(info.getName(), info.getId(), info.getIconURL());
                                mInputList.add(info);
                                mInputNameList.add(input);
                            }
                            printInputList();
                            mInputListDownloading = false;
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        synchronized (LgTvControlDelegate.this) {
                            Logger.warn(TAG, "getExternalInputList : onError");
                            mInputListDownloading = false;
                        }

                    }
                });
            } else {
                Logger.warn(TAG, "input list capability = " + getTv().hasCapability(ExternalInputControl.List));
            }
        } else {
            Logger.warn(TAG, "input list already being acquired");
        }
    }

    /**
     * Replaces the device without connecting, listening or clearing anything. param must be a
     * ConnectableDevice, or the cast throws ClassCastException. Call this before connect().
     */
    @Override
    public synchronized void update(Object param) {
        Logger.debug(TAG, "update");
        mLgTv = (ConnectableDevice) param;
    }

    /* Returns true if the key was handled by one of the LG controls.
     */
    @Override
    public synchronized boolean sendKey(String key, Control control, int defaultResult) {
        // Tries the groups in a fixed order: input picker, TV control, key control, volume, media,
        // then power. The first match returns true, and a group whose control is null is skipped
        // with a warning. Most keys act only for HIT or ON, but volume and media keys act for any
        // control value. defaultResult is only logged.
        boolean res = false;
        Logger.info(TAG, "sendKey: " + key + ", " + control + ", " + defaultResult + " -> " + info());
        if (!isThisValid()) return res;

        // A disconnected state is logged but does not stop the key from being sent.
        if (mDisconnected) {
            Logger.error(TAG, "was disconnected");
        }

        if (key == null) {
            return res;
        }

        if (mExtInputCtrl != null) {
            // For example, the first press launches the picker and later stores its session; the
            // second press closes that session; the third opens it again.
            if ((Control.HIT == control || Control.ON == control) && key.equals("Input")) {
                if (!mInputToggle) {
                    mExtInputCtrl.launchInputPicker(new Launcher.AppLaunchListener() {
                        @Override
                        public void onError(ServiceCommandError error) {
                        }

                        @Override
                        public void onSuccess(LaunchSession obj) {
                            synchronized (LgTvControlDelegate.this) {
                                mInputPickerSession = obj;
                            }
                        }

                    });
                } else {
                    mExtInputCtrl.closeInputPicker(mInputPickerSession, null);
                }
                // The toggle flips immediately, before the picker launch reports back.
                mInputToggle = (mInputToggle ? false : true);
                return true;
            }
        } else {
            Logger.warn(TAG, "no ExternalInputControls!");
        }

        if (mTvCtrl != null) {
            if (Control.HIT == control || Control.ON == control) {
                if (key.equals("Mode3D")) {
                    // The new 3D state is the inverse of the cached one and is stored before it is
                    // sent; a cached false sends true.
                    mTvCtrl.set3DEnabled(m3dToggle = (m3dToggle ? false : true), null);
                    return true;
                }
                if (key.equals("ChannelUp")) {
                    mTvCtrl.channelUp(null);
                    return true;
                }

                if (key.equals("ChannelDown")) {
                    mTvCtrl.channelDown(null);
                    return true;
                }
            }
        } else {
            Logger.warn(TAG, "no TvControls!");
        }

        if (mKeyCtrl != null) {
            if (Control.HIT == control || Control.ON == control) {
                if (key.equals(Key.HOME.getName())) {
                    mKeyCtrl.home(null);
                    return true;
                }
                if (key.equals(Key.CANCEL.getName())) {
                    mKeyCtrl.back(null);
                    return true;
                }
                if (key.equals(Key.UP.getName())) {
                    mKeyCtrl.up(null);
                    return true;
                }
                if (key.equals(Key.DOWN.getName())) {
                    mKeyCtrl.down(null);
                    return true;
                }
                if (key.equals(Key.LEFT.getName())) {
                    mKeyCtrl.left(null);
                    return true;
                }
                if (key.equals(Key.RIGHT.getName())) {
                    mKeyCtrl.right(null);
                    return true;
                }
                if (key.equals(Key.CONFIRM.getName())) {
                    mKeyCtrl.ok(null);
                    return true;
                }
                if (key.equals(Key.OPTION.getName())) {
                    // Keys without a dedicated KeyControl method are sent as virtual key codes:
                    // Option maps to QUICK_MENU, DOT to DASH, and NEXT and PREV to the skip codes.
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.QUICK_MENU.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM0.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_0.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM1.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_1.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM2.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_2.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM3.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_3.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM4.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_4.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM5.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_5.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM6.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_6.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM7.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_7.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM8.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_8.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NUM9.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.NUMBER_9.getCode(), null);
                    return true;
                }
                if (key.equals(Key.DOT.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.DASH.getCode(), null);
                    return true;
                }
                if (key.equals(Key.NEXT.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.SKIP_FORWARD.getCode(), null);
                    return true;
                }
                if (key.equals(Key.PREV.getName())) {
                    mKeyCtrl.sendKeyCode(VirtualKeycodes.SKIP_BACKWARD.getCode(), null);
                    return true;
                }
            }
        } else {
            Logger.warn(TAG, "no KeyControls!");
        }

        // Volume keys are not limited to HIT or ON, so each call with these keys sends one step
        // whatever the control value.
        if (mVolumeCtrl != null) {
            if (key.equals(Key.VOLPLUS.getName())) {
                mVolumeCtrl.volumeUp(null);
                return true;
            }
            if (key.equals(Key.VOLMINUS.getName())) {
                mVolumeCtrl.volumeDown(null);
                return true;
            }
            if (key.equals(Key.MUTING.getName())) {
                // Mute is toggled from the locally held state, and the result is sent as an
                // absolute value rather than as a toggle command.
                mMute = (mMute ? false : true);
                Logger.info(TAG, "mute == " + mMute);
                mVolumeCtrl.setMute(mMute, null);
                return true;
            }
        } else {
            Logger.warn(TAG, "no VolumeControls!");
        }

        if (mMediaCtrl != null) {
            if (key.equals(Key.PLAY.getName())) {
                mMediaCtrl.play(null);
                return true;
            }
            if (key.equals(Key.STOP.getName())) {
                mMediaCtrl.stop(null);
                return true;
            }
            if (key.equals(Key.PAUSE.getName())) {
                mMediaCtrl.pause(null);
                return true;
            }
            if (key.equals(Key.FF.getName())) {
                mMediaCtrl.fastForward(null);
                return true;
            }
            if (key.equals(Key.FR.getName())) {
                mMediaCtrl.rewind(null);
                return true;
            }
        } else {
            Logger.warn(TAG, "no MediaControls!");
        }

        if (mPowerCtrl != null) {
            // Power off is the only power action; like the key group, it requires HIT or ON.
            if ((Control.HIT == control || Control.ON == control) && key.equals("PowerOff")) {
                mPowerCtrl.powerOff(null);
                return true;
            }
        } else {
            Logger.warn(TAG, "no PowerControls!");
        }


        // res is never changed, so reaching this point returns false and marks the key as
        // unhandled.
        return res;
    }

    /**
     * The pointer methods return true even when no mouse control is cached. The move and scroll
     * deltas are passed to the SDK unchanged.
     */
    @Override
    public synchronized boolean sendMouseMove(double dX, double dY) {
        if (mMouseCtrl != null) {
	        mMouseCtrl.move(dX, dY);
        } else {
            Logger.warn(TAG, "no Mouse Control!");
        }
        return true;
    }

    @Override
    public synchronized boolean sendMouseClick() {
        if (mMouseCtrl != null) {
	        mMouseCtrl.click();
        } else {
            Logger.warn(TAG, "no Mouse Control!");
        }
        return true;
    }

    @Override
    public synchronized boolean sendMouseScroll(double dX, double dY) {
        if (mMouseCtrl != null) {
	        mMouseCtrl.scroll(dX, dY);
        } else {
            Logger.warn(TAG, "no Mouse Control!");
        }
        return true;
    }

    /**
     * The text methods report true whether or not a text input control exists.
     */
    @Override
    public synchronized boolean sendText(String text) {
        Logger.debug(TAG, "sendText: " + text + " -> " + info());        
        if (mTxtInputCtrl != null) {
	        mTxtInputCtrl.sendText(text);
        } else {
            Logger.warn(TAG, "no Text Input Control!");
        }
        return true;
    }

    @Override
    public synchronized boolean sendDelete() {
        Logger.debug(TAG, "sendDelete" + " -> " + info());
        if (mTxtInputCtrl != null) {
	        mTxtInputCtrl.sendDelete();
        } else {
            Logger.warn(TAG, "no Text Input Control!");
        }
        return true;
    }

    @Override
    public synchronized boolean sendEnter() {
        Logger.debug(TAG, "sendEnter" + " -> " + info());
        if (mTxtInputCtrl != null) {
	        mTxtInputCtrl.sendEnter();
        } else {
            Logger.warn(TAG, "no Text Input Control!");
        }
        return true;
    }

    /**
     * Cancels pairing on the held device; no listener call follows from here.
     */
    @Override
    public synchronized void cancelPairing() {
        Logger.debug(TAG, "cancelPairing" + " -> " + info());
        if (!isThisValid()) return;

        getTv().cancelPairing();
    }
}
