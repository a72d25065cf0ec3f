/*
 * Drives a remote media renderer through a UPnP control-point service. It picks a resource the
 * renderer can play, sets it as the transport URI, issues play, pause, stop and seek, and watches
 * the renderer with a background polling thread. Setup runs create() then setSinkInfo(), which
 * fill the supported MIME type, profile and protocol sets that later rank candidate resources. A
 * queue of AvTransportUri entries holds what plays next, and the polling thread advances through
 * it when an item ends or a skip is requested. mStateLock serializes transport commands between
 * callers and the poller, while mThreadLock guards the poller's lifetime.
 */
package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Xml;

import com.draratro.huey.dlna.util.DomUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Instances are meant to come from create(), which fills mContext and mDmrUDN before any call that
 * queries the renderer; the service reference is static, so every instance talks through the one
 * passed to the most recent create().
 */
public class DlnaDmcPlayer {
    private static final String TAG = "Huey";
    /**
     * Verbose logging is decided once, when the class loads, from the log level of the class's
     * simple name, while messages themselves are written under TAG.
     */
    private static final boolean DEBUG =
            android.util.Log.isLoggable(DlnaDmcPlayer.class.getSimpleName(), android.util.Log.VERBOSE);

    /**
     * Interface definition of a callback to be invoked when the status of current media is changed.
     */
    public interface OnChangeListener {
        /**
         * Called to notify the stats change.
         *
         * @param mp the player whose current media has changed
         */
        void onChange(DlnaDmcPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked when playback of a media source has completed.
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during playback.
         *
         * @param mp the MediaPlayer that reached the end of the file
         */
        void onCompletion(DlnaDmcPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked when there has been an error during an asynchronous operation.
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp the MediaPlayer the error pertains to
         * @param what the type of error that has occurred
         * @param extra an extra code, specific to the error
         */
        void onError(DlnaDmcPlayer mp, int what, int extra);
    }

    /**
     * Message code for errors; the specific ERROR_* value travels in arg1 and reaches
     * OnErrorListener as extra, while its what argument is always MEDIA_ERROR.
     */
    public static final int MEDIA_ERROR = 100;
    /**
     * Codes passed as the extra argument of OnErrorListener; all sit just above ERROR_BASE, from
     * 10001 to 10007.
     */
    public static final int ERROR_REMOTE_EXCEPTION = 10001;
    public static final int ERROR_ILLEGAL_STATE = 10002;
    public static final int ERROR_NULL_TRANSPORTINFO = 10003;
    public static final int ERROR_NULL_POSITIONINFO = 10004;
    public static final int ERROR_SETDATASOURCE = 10005;
    public static final int ERROR_START = 10006;
    public static final int ERROR_TRANSITIONING_TIMEOUT = 10007;
    /**
     * Message code that ends a polling session; EventHandler calls OnCompletionListener and then
     * releases the wake lock taken by start().
     */
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;

    /**
     * Reads the first eight hex digits of a flags string as a 32-bit value and tests one bit:
     * flags "21100000..." with position 29 gives mask 0x20000000, and 0x21100000 & mask is
     * nonzero, so the result is true. Positions outside 0..31 log an error and give false; a
     * non-hex prefix throws NumberFormatException.
     */
    private static boolean isFlagsSet(String flags, int position) {
        if (position < 0 || position > 31) {
            Log.e(TAG, "isFlagsSet: invalid bit value: " + position);
            return false;
        }
        long mask = 1L << position;
        long value = Long.parseLong(flags.substring(0, Math.min(8, flags.length())), 16);
        return (mask & value) != 0;
    }
    /**
     * Message code sent after the poller has moved the renderer to the next queued item and seen
     * it reach the target state; routed to OnChangeListener.
     */
    private static final int MEDIA_CHANGE = 6;
    private static final int ERROR_BASE = 10000;
    /**
     * Polling interval bounds in milliseconds; adjustPollingInterval() picks a value between them,
     * and the minimum also serves as the pause between retries after failed queries.
     */
    private static final long DEFAULT_POLLING_INTERVAL = 3000;
    private static final long MINIMUM_POLLING_INTERVAL = 300;
    /**
     * Milliseconds the poller tolerates a stopped state while a queued item waits on an mBravia
     * renderer, and how long startWithLock() keeps retrying while the last error is 701.
     */
    private static final long BRAVIA_STOP_TIMEOUT = 7000;
    /**
     * Retry budget for repeated failures; since loops test retry-- < 0 or stop only below zero,
     * the count runs 20 down to -1, so the limit is reached on the 22nd consecutive failure.
     */
    private static final int RETRY_COUNT = 20;

    private static final String ERROR_ILLEGAL_ARGUMENT_EMPTY_CURSOR = "Empty cursor";
    private static final String ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES = "Preferred res not found";

    /**
     * Top-level type names used to sort renderer MIME types with contains() and to classify a
     * resource MIME type with equalsIgnoreCase().
     */
    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";
    private static final String IMAGE = "image";

    /**
     * Context for content-provider queries; set by create() and replaced on every setDataSource,
     * setNextDataSource and appendNextDataSource call.
     */
    private Context mContext;

    /**
     * UDN of the renderer; every service call targets it, and device rows in cursors are matched
     * against it ignoring case.
     */
    private String mDmrUDN;
    /**
     * Shared by all instances and overwritten by each create() call, even one that later fails;
     * the static getLastError() and getLastErrorMsg() read it directly.
     */
    private static IUpnpServiceCp mService = null;
    /**
     * AVTransport instance id passed to most service calls; it is never reassigned, so it stays 0,
     * the same literal the poller, waitForState() and prepareWithLock() pass.
     */
    private int mInstanceID = 0;

    /**
     * Built in the constructor on the constructing thread's looper, or the main looper if that
     * thread has none, and handed to each new polling thread.
     */
    private EventHandler mEventHandler;
    private OnCompletionListener mOnCompletionListener;
    private OnChangeListener mOnChangeListener;
    private OnErrorListener mOnErrorListener;

    /**
     * Filled by setSinkInfo() from the renderer's sink protocolInfo entries: full MIME types split
     * by top-level type, DLNA.ORG_PN profile names, and the protocol field of entries that carry a
     * profile. They are only added to, never cleared, and getPreferredLevel() and
     * isSupportedMimeType() read them to judge resources.
     */
    private final Set<String> mSupportedMimeTypesImage = new HashSet<String>();
    private final Set<String> mSupportedMimeTypesAudio = new HashSet<String>();
    private final Set<String> mSupportedMimeTypesVideo = new HashSet<String>();
    private final Set<String> mSupportedProfiles = new HashSet<String>();
    private final Set<String> mSupportedProtocols = new HashSet<String>();
    /**
     * Rank per profile name from the setProfilePriority methods; a supported profile not listed
     * here ranks 0, so any listed value above 0 beats it.
     */
    private final Map<String, Integer> mProfilePriority = new HashMap<String, Integer>();

    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Items to play after the current one; the head is what setNextAvTransportUri() offers and
     * what the poller or nextDataSourceForce() takes next. A concurrent queue because callers add
     * while the poller removes.
     */
    private ConcurrentLinkedQueue<AvTransportUri> mPlayList =
            new ConcurrentLinkedQueue<AvTransportUri>();
    /**
     * Fallback track length in milliseconds for renderers that report a zero duration; 0 means
     * none.
     */
    private int mDefaultTrackDuration = 0;

    /**
     * True once the current head of mPlayList has been sent with SetNextAVTransportURI; stops
     * setNextAvTransportUri() from resending until a new transport URI or a replaced queue clears
     * it.
     */
    private boolean mAlreadySetNextAvTransportUri = false;

    /**
     * Comma-joined allowed values of A_ARG_TYPE_SeekMode, fetched by the first seekTo() and cached
     * afterwards; seekTo() looks up units in it with contains().
     */
    private String mSeekModeAllowedValues = null;
    /**
     * Skip requests queued by nextDataSource(); each entry asks the poller to advance once, and
     * the poller drains them together on its next pass.
     */
    private final ConcurrentLinkedQueue<Integer>
    mStatePollingThreadController = new ConcurrentLinkedQueue<Integer>();

    private String mDmrManufacturer = null;
    /**
     * Whether the renderer takes SetNextAVTransportURI, decided once in getRendererInformations();
     * when true the poller expects the renderer to move to the queue head on its own and adopts it
     * when the reported track matches.
     */
    private Boolean mContinuousPlaybackSupported = false;
    /**
     * URI and metadata last accepted by SetAVTransportURI or adopted by the poller after the
     * renderer advanced; matchUri() compares the renderer's track URI with them to spot changes
     * made elsewhere.
     */
    private String mCurrentUri = null;
    private String mCurrentMetadataUri = null;
    /**
     * Attributes of the res element that matches the current URI, such as size, duration and
     * protocolInfo; createCountString() reads size and duration from it.
     */
    private Map<String, String> mMetadataMap = null;
    /**
     * Parameters of the fourth protocolInfo field of the current resource, e.g. DLNA.ORG_OP;
     * seekTo() uses them to choose a seek order.
     */
    private Map<String, String> mContentType = null;
    /**
     * Pending background music, resource URI to protocolInfo, set by setBgmSource(); read by
     * metadataUri() and consumed by getCurrentMetadataUri(), always under mBgmLock.
     */
    private Map<String, String> mBgmResList = null;
    private final Object mBgmLock = new Object();
    /**
     * Set by getRendererInformations() when the server info string holds the model marker it
     * checks; enables the stop tolerance in the poller and the count-first seek checks in
     * seekTo(). It is never reset to false.
     */
    private boolean mBravia = false;
    private String mAvServerInfo = null;
    /**
     * Track URI last read from position info; a change makes the poller reparse mMetadataDoc and
     * mMetadataMap.
     */
    private String mCurrentTrackUri = null;
    private Document mMetadataDoc = null;

    /**
     * Guards creating, starting and joining the polling thread. joinStatePollingThread() holds it
     * while waiting for the poller, so the poller itself only uses tryLock() and never blocks on
     * it.
     */
    private final ReentrantLock mThreadLock = new ReentrantLock();

    /**
     * Pair of a resource URI and its DIDL-Lite metadata string as sent to SetAVTransportURI or
     * SetNextAVTransportURI; neither field is reassigned after construction.
     */
    public class AvTransportUri {
        private String mUri;
        private String mUriMetaData;
        public AvTransportUri(String uri, String uriMetaData) {
            mUri = uri;
            mUriMetaData = uriMetaData;
        }
        public String uri() {
            return mUri;
        }
        public String uriMetaData() {
            return mUriMetaData;
        }
    };

    /**
     * Non-null from startStatePollingThread() until joinStatePollingThread(); it stays set after
     * the thread ends on its own, and isPlaying() reports only this field.
     */
    private StatePollingThread mStatePollingThread;
    private boolean mIsNextAVTransportURISupported = false;

    /**
     * Serializes transport commands with the poller: start(), pause(), stop() and prepare() take
     * it, and each polling pass holds it from its transport query until it sleeps. Being reentrant
     * lets the poller call start() and pause() while already holding it.
     */
    private final ReentrantLock mStateLock = new ReentrantLock();
    /**
     * Upper-cased current transport actions, reloaded after each successful SetAVTransportURI and,
     * while non-null, after play, pause and stop; seekTo() reads it to prefer byte seeking.
     */
    private Set<String> mTransportActions = null;
    /**
     * State the player last asked for: start records 1, pause 3, stop 0, and setAvTransportInfo()
     * records 6 when no URI is set and moves 6 to 0 once one is. The poller compares the
     * renderer's state with it to detect changes from outside.
     */
    private int mTargetState = 6;

    /**
     * Order in which seek units are tried: time units first by default, count and byte units first
     * when byte seeking is preferred; units the renderer does not allow are skipped.
     */
    private static final String[] mSeekUnitCheckOrderTime =
    {"REL_TIME", "ABS_TIME", "ABS_COUNT", "X_DLNA_REL_BYTE"};
    private static final String[] mSeekUnitCheckOrderCount =
    {"ABS_COUNT", "X_DLNA_REL_BYTE", "REL_TIME", "ABS_TIME"};

    /**
     * Maps a seek unit to the mode number handed to the service; createSeekUnitString() builds a
     * time string for modes 1 and 2 and a byte offset for 3 and 8. Only REL_TIME ignores case, and
     * unknown units give -1.
     */
    private static int seekTimeUnitToMode(String timeUnit) {
        if (timeUnit.equalsIgnoreCase("REL_TIME")) {
            return 2;
        } else if (timeUnit.equals("ABS_TIME")) {
            return 1;
        } else if (timeUnit.equals("ABS_COUNT")) {
            return 3;
        } else if (timeUnit.equals("X_DLNA_REL_BYTE")) {
            return 8;
        }
        return -1;
    }

    /**
     * Queries the service's device provider for media renderer rows, finds the row whose UDN
     * equals mDmrUDN ignoring case, and returns its value in the named column. Gives null when the
     * query fails, no row matches or the column does not exist; the finally block closes the
     * cursor on every path.
     */
    private String getDmrCursorColumn(Context context, String columnName) {
        ContentResolver cr = context.getContentResolver();
        // Selects rows whose device type holds the renderer type name between two colons.
        Cursor cursor = cr.query(UpnpServiceCp.CONTENT_URI,
                                 UpnpServiceCp.PROJECTION,
                                 UpnpServiceCp.DEVICE_TYPE + " like '%:" +
                                 UpnpServiceCp.MEDIA_RENDERER + ":%'", null, null);
        if (cursor == null) return null;
        try {
            if (!cursor.moveToFirst()) return null;
            do {
                if (cursor.getString(cursor.getColumnIndex(UpnpServiceCp.UDN))
                    .equalsIgnoreCase(mDmrUDN)) {
                        String result = null;
                        int columnIndex = cursor.getColumnIndex(columnName);
                        if (columnIndex >= 0) result = cursor.getString(columnIndex);
                        return result;
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * True when the manufacturer from the device row starts with the vendor prefix checked here;
     * such renderers lose continuous playback, are stopped before each queued item, and always
     * seek time-first.
     */
    private boolean isWindowsMediaDMR() {
        if (mDmrManufacturer != null &&
            mDmrManufacturer.startsWith("Microsoft")) return true;
        return false;
    }

    private boolean isNextAVTransportUriSupported() {
        boolean isSupported = mIsNextAVTransportURISupported;
        if (isWindowsMediaDMR()) isSupported = false;
        return isSupported;
    }

    /**
     * Joins the allowed values of the renderer's A_ARG_TYPE_SeekMode variable with commas, so
     * [REL_TIME, X_DLNA_REL_BYTE] becomes "REL_TIME,X_DLNA_REL_BYTE"; null when the variable is
     * not found.
     */
    private String getSeekModeAllowedValues() {
        StateVar stateVar = getStateVar(mDmrUDN, 2, "A_ARG_TYPE_SeekMode");
        if (stateVar == null) return null;
        final String[] timeMode = stateVar.getAllowedValues();
        StringBuilder sb = new StringBuilder();
        for (int i = 0, n = timeMode.length; i < n; i++) {
            if (i != 0) sb.append(",");
            sb.append(timeMode[i]);
        }
        return sb.toString();
    }

    /**
     * Finds the cursor position of the device row with the given UDN, then asks the cursor through
     * respond() for that device's state variables of the given service and returns the first whose
     * name matches ignoring case; null when the device, the reply array or the variable is
     * missing.
     */
    private StateVar getStateVar(String udn, int service, String stateVarName) {
        Context context = mContext;
        Uri uri = UpnpServiceCp.CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, UpnpServiceCp.PROJECTION, null, null, null);
        int position = -1;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(UpnpServiceCp.UDN);
            do {
                if (udn.equalsIgnoreCase(cursor.getString(columnIndex))) {
                    position = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        }
        if (position == -1) {
            cursor.close();
            return null;
        }
        Bundle params = new Bundle();
        final String key = UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES;
        params.putInt(key, service);
        params.putInt("cursorPosition", position);
        Bundle bundle = cursor.respond(params);
        // The reply bundle needs the StateVar class loader to unpack its parcelables.
        bundle.setClassLoader(StateVar.class.getClassLoader());
        Parcelable[] tmpArray = bundle.getParcelableArray(key);
        cursor.close();
        if (tmpArray == null) return null;
        for (int i = 0, n = tmpArray.length; i < n; i++) {
            StateVar stateVar = (StateVar)tmpArray[i];
            if (stateVar.getName().equalsIgnoreCase(stateVarName)) {
                return stateVar;
            }
        }
        return null;
    }

    /**
     * Sets mIsNextAVTransportURISupported when the matching renderer row lists
     * SetNextAVTransportURI among the actions of service index 2; it never clears the flag.
     * Returns quietly when the service, context, cursor or row is missing.
     */
    private final void getSupportedAction(Context context) {
        if (mService == null) return;
        if (context == null) return;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(UpnpServiceCp.CONTENT_URI,
                                 UpnpServiceCp.PROJECTION,
                                 UpnpServiceCp.DEVICE_TYPE + " like '%:" +
                                 UpnpServiceCp.MEDIA_RENDERER + ":%'", null, null);
        if (cursor == null) return;
        try {
            if (!cursor.moveToFirst()) return;
            do {
                if (cursor.getString(cursor.getColumnIndex(UpnpServiceCp.UDN))
                                        .equalsIgnoreCase(mDmrUDN)) {
                    Bundle params = new Bundle();
                    final String key = UpnpServiceCp.RESPOND_GET_ACTIONS;
                    params.putInt(key, 2);
                    Bundle bundle = cursor.respond(params);
                    bundle.setClassLoader(String.class.getClassLoader());
                    String[] actions = bundle.getStringArray(key);
                    if (actions != null) {
                        for (int i = 0; i < actions.length; i++) {
                            if (actions[i].equalsIgnoreCase("SetNextAVTransportURI")) {
                                mIsNextAVTransportURISupported = true;
                                break;
                            }
                        }
                    }
                    return;
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
    }

    /**
     * The constructor of DlnaDmcPlayer.
     *
     * <b>Note:</b> Use the create method to obtain a ready-to-use instance.
     */
    public DlnaDmcPlayer() {
        Looper looper;
        // The looper only governs messages posted to the handler; the poller calls
        // dispatchMessage(), which runs the listeners on the polling thread itself.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
    }

    /**
     * Uses a WakeLock to keep the CPU running while playing.
     *
     * @param context Context relevant to this MediaPlayer instance
     * @param mode the wake lock level flags, e.g.
     *             {@link android.os.PowerManager#PARTIAL_WAKE_LOCK PowerManager.PARTIAL_WAKE_LOCK}
     */
    public final void setWakeMode(Context context, int mode) {
        // Replaces any earlier wake lock but carries over whether it was held, so changing the
        // mode during playback keeps the CPU awake. ON_AFTER_RELEASE is always added to the mode,
        // and with reference counting off a single release() undoes any number of acquire() calls.
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, DlnaDmcPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld)
            mWakeLock.acquire();
    }

    /**
     * Sorts the MIME field, the third colon-separated field, of each sink entry by substring:
     * http-get:*:audio/mpeg:* lands in the audio set. Entries with fewer than three fields or
     * another type are dropped, and image is tested first.
     */
    private void setSupportedMimeType(String[] sink) {
        for (int i = 0; i < sink.length; i++) {
            String mime = getMimeType(sink[i]);
            if (mime != null) {
                if (mime.contains(IMAGE)) {
                    mSupportedMimeTypesImage.add(mime);
                } else if (mime.contains(AUDIO)) {
                    mSupportedMimeTypesAudio.add(mime);
                } else if (mime.contains(VIDEO)) {
                    mSupportedMimeTypesVideo.add(mime);
                }
            }
        }
    }

    /**
     * Records the DLNA.ORG_PN value of each sink entry and, only for entries that have one, its
     * protocol field: http-get:*:video/mpeg:DLNA.ORG_PN=X adds profile X and protocol http-get.
     */
    private void setSupportedProfile(String[] sink) {
        for (int i = 0, n = sink.length; i < n; i++) {
            final String profile = getFormatProfileName(getFormatProfile(sink[i]));
            if (profile != null) {
                mSupportedProfiles.add(profile);
                final String protocol = getProtocolName(sink[i]);
                if (protocol != null) mSupportedProtocols.add(protocol);
            }
        }
    }

    /**
     * Loads renderer details, then polls GetProtocolInfo until it returns a sink list, sleeping
     * MINIMUM_POLLING_INTERVAL between tries and giving up with IOException after 22 failures. A
     * last error whose value modulo 1000 is 403, such as 403 or 7403, aborts at once. Calling it
     * again only widens the supported sets.
     */
    public final void setSinkInfo() throws IOException {
        getRendererInformations(mContext);
        if (mService == null) {
            throw new IOException("UpnpServiceCp is null");
        }
        ProtocolInfo protocolInfo;
        try {
            for (int retry = RETRY_COUNT;; --retry) {
                protocolInfo = getProtocolInfo();
                if (protocolInfo != null && protocolInfo.getSink() != null) break;
                int errorCode = mService.getLastError(mDmrUDN);
                if ((errorCode % 1000) == 403) {
                    Log.e(TAG, "403:forbidden at GetProtocolInfo");
                    throw new IOException("403:forbidden at GetProtocolInfo");
                }
                if (retry < 0) {
                    Log.e(TAG, "ProtocolInfo is null");
                    throw new IOException("ProtocolInfo is null");
                }
                try {
                    Thread.sleep(MINIMUM_POLLING_INTERVAL);
                } catch (InterruptedException e) {
                    /* */
                }
            }
        } catch  (android.os.RemoteException e) {
            Log.e(TAG, "Error occured in setSinkInfo: ", e);
            throw new IOException("Error occured in setSinkInfo");
        }
        String[] sink = protocolInfo.getSink();
        if (sink == null) throw new IOException("SinkInfo is null");
        setSupportedMimeType(sink);
        setSupportedProfile(sink);
    }

    /**
     * Creates a new DlnaDmcPlayer instance.<br>
     * <b>Note:</b> Don't forget to call {@link #release()} when you've done with the player.
     * <br><br>
     * @param context the Context to use
     * @param service the UPnP control point service
     * @param UDN the UDN of the renderer device
     * @return null if it can not used as a DLNA device.
     */
    public static DlnaDmcPlayer create(Context context, IUpnpServiceCp service, String UDN) {
        // Without a service no player is made; otherwise the static service is replaced before the
        // player is built, which affects all existing instances.
        if (service == null) {
            Log.e(TAG, "UpnpServiceCp == null");
            return null;
        }
        mService = service;

        try {
            DlnaDmcPlayer player = new DlnaDmcPlayer();
            player.mContext = context;

            player.mDmrUDN = UDN;

            // Sink info must be loaded before any data source is set, because resource ranking
            // reads the sets it fills.
            player.setSinkInfo();

            // Stops the renderer if it is busy so the new player starts from a stopped state;
            // gives up quietly after ten rounds.
            player.prepare();
            return player;
        } catch (IOException ex) {
            Log.w(TAG, "create failed:", ex);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "create failed:", ex);
        } catch (SecurityException ex) {
            Log.e(TAG, "create failed:", ex);
        }
        return null;
    }

    /**
     * Asks the shared service for its last error with a null UDN; 0 when there is no service or
     * the remote call fails.
     */
    public static final int getLastError() {
        int ret = 0;
        if (mService != null) {
            try {
                ret = mService.getLastError(null);
            } catch (android.os.RemoteException ex) {
                Log.e(TAG, "Error occured in getLastError: ", ex);
            }
        }
        return ret;
    }

    /**
     * Same as getLastError() for the message; null when there is no service or the call fails.
     */
    public static final String getLastErrorMsg() {
        String msg = null;
        if (mService != null) {
            try {
                msg = mService.getLastErrorMsg(null);
            } catch (android.os.RemoteException ex) {
                Log.e(TAG, "Error occured in getLastErrorMsg: ", ex);
            }
        }
        return msg;
    }

    /**
     * Sets the handler of various notice of DlnaDmcPlayer.
     *
     * @param call the handler
     */
    public void setOnCompletionListener(OnCompletionListener call) {
        // One listener per kind: each setter replaces the previous one, and release() clears all
        // three.
        mOnCompletionListener = call;
    }

    /**
     * Sets the handler of a change of current media.
     *
     * @param call the handler
     */
    public void setOnChangeListener(OnChangeListener call) {
        mOnChangeListener = call;
    }

    /**
     * Sets the handler of errors.
     *
     * @param call the handler
     */
    public void setOnErrorListener(OnErrorListener call) {
        mOnErrorListener = call;
    }

    /**
     * The audio, image and video setters all write the same single map, so a profile ranked for
     * one type is ranked for the others too.
     */
    public final void setProfilePriorityAudio(final Map<String, Integer> map) {
        setProfilePriority(map);
    }

    public final void setProfilePriorityImage(final Map<String, Integer> map) {
        setProfilePriority(map);
    }

    public final void setProfilePriorityVideo(final Map<String, Integer> map) {
        setProfilePriority(map);
    }

    /**
     * Merges entries into mProfilePriority; existing keys are overwritten and keys not given are
     * kept.
     */
    public final void setProfilePriority(final Map<String, Integer> map) {
        for (final String key : map.keySet()) {
            mProfilePriority.put(key, map.get(key));
        }
    }

    /**
     * Sets the track duration used while playing when the renderer reports no duration.<br>
     * Set to 0 as there is no default duration.
     *
     * @param sec the default duration (sec)
     */
    public void setDefaultTrackDuration(int sec) {
        // Stored in milliseconds, so 5 becomes 5000.
        mDefaultTrackDuration = sec * 1000;
    }

    /**
     * Builds a DIDL-Lite item flagged as a slide show that lists one av:bgmURI element per pending
     * background music entry, with the map key as text and its value as protocolInfo. Any
     * serializer failure returns an empty string rather than partial XML. Unlike
     * getCurrentMetadataUri(), it reads the pending list without clearing it.
     */
    private final String metadataUri() {
        XmlSerializer serial = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serial.setOutput(writer);
            serial.startTag("", "DIDL-Lite");
            serial.attribute("", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
            serial.attribute("", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
            serial.attribute("", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
            serial.attribute("", "xmlns:av", "urn:schemas-sony-com:av");
            serial.startTag("", "item");
                serial.startTag("", "av:slideShow");
                    serial.text("1");
                serial.endTag("", "av:slideShow");
                // Held while iterating so setBgmSource() cannot swap the map midway.
                synchronized (mBgmLock) {
                    if (mBgmResList != null) {
                        for (final String key : mBgmResList.keySet()) {
                            serial.startTag("", "av:bgmURI");
                                serial.attribute("", "av:protocolInfo", mBgmResList.get(key));
                                serial.text(key);
                            serial.endTag("", "av:bgmURI");
                        }
                    }
                }
            serial.endTag("", "item");
            serial.endTag("", "DIDL-Lite");
            serial.endDocument();
        } catch (Exception ex) {
            return "";
        }
        return writer.toString();
    }

    /**
     * Routes the three message codes to the listeners; listener fields are read at dispatch time,
     * so one replaced or cleared by release() is no longer called.
     */
    public class EventHandler extends Handler {
        private DlnaDmcPlayer mMediaPlayer;

        public EventHandler(DlnaDmcPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MEDIA_PLAYBACK_COMPLETE:
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mMediaPlayer);
                stayAwake(false);
                return;
            case MEDIA_CHANGE:
                if (mOnChangeListener != null) mOnChangeListener.onChange(mMediaPlayer);
                return;
            case MEDIA_ERROR:
                // Here what is always MEDIA_ERROR; the specific ERROR_* code comes through as
                // extra from arg1.
                if (mOnErrorListener != null) mOnErrorListener.onError(mMediaPlayer, msg.what, msg.arg1);
                return;
            default:
                Log.e(TAG, "Unknown message type " + msg.what);
                return;
            }
        }
    }

    /**
     * Reads the server info and manufacturer columns of this renderer's row and its action list,
     * then enables continuous playback only when SetNextAVTransportURI exists and
     * isWindowsMediaDMR() is false.
     */
    private void getRendererInformations(Context context) {
        mAvServerInfo = getDmrCursorColumn(context, UpnpServiceCp.X_AV_SERVER_INFO);
        if (mAvServerInfo != null && mAvServerInfo.contains("mn=\"BRAVIA")) {
            mBravia = true;
        }
        mDmrManufacturer = getDmrCursorColumn(context, UpnpServiceCp.MANUFACTURER);
        getSupportedAction(context);
        mContinuousPlaybackSupported = isNextAVTransportUriSupported();
    }

    private void updateSurfaceScreenOn() {
    }

    /**
     * Returns the renderer's current transport actions upper-cased for case-free lookups; any
     * failure, including a null array, is logged and gives null, and while null, start, pause and
     * stop stop refreshing it.
     */
    private Set<String> getCurrentTransportActions() {
        try {
            final String[] transportActions = mService.getCurrentTransportActions(mDmrUDN, mInstanceID);
            Set<String> set = new HashSet<String>();
            for (int i = 0; i < transportActions.length; i++) {
                set.add(transportActions[i].toUpperCase());
            }
            return set;
        } catch (Exception ex) {
            Log.e(TAG, "getCurrentTransportActions: " + ex);
        }
        return null;
    }

    /**
     * Offers the head of mPlayList, without removing it, as the renderer's next URI, retrying
     * every 200 ms for about a second while the service answers 705 or 7504. Returns 0 on success
     * and marks it sent, the service code on other errors, and -1 when it was already sent, the
     * queue is empty or continuous playback is off.
     */
    private final int setNextAvTransportUri() {
        // When the head was already offered nothing is resent, and the method falls through to
        // return -1.
        if (mAlreadySetNextAvTransportUri == true) {
        } else if (mPlayList.size() > 0 && mContinuousPlaybackSupported) {
            final AvTransportUri playData = mPlayList.peek();
            if (playData == null) return -1;
            final long startTime = System.currentTimeMillis();
            int ret = 0;
            do {
                try {
                    ret = mService.setNextAVTransportURI(mDmrUDN, mInstanceID, playData.mUri, playData.mUriMetaData);
                    if (ret == 0) {
                        mAlreadySetNextAvTransportUri = true;
                        if (DEBUG) Log.d(TAG, "setNextAvTransportUri: " + playData.mUri);
                        return ret;
                    } else {
                        if (705 != ret && 7504 != ret) {
                            String msg = mService.getLastErrorMsg(mDmrUDN);
                            Log.e(TAG, "setNextAvTransportUri: Error(" + ret + "): " + msg);
                            return ret;
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            /* */
                        }
                        if (DEBUG) Log.d(TAG, "setNextAvTransportUri: " + ret + " retry");
                    }
                } catch (android.os.RemoteException ex) {
                    Log.e(TAG, "Error occured in setNextAVTransportURI: ", ex);
                    return ret;
                }
            } while (System.currentTimeMillis() - startTime < 1000);
            return ret;
        }

        return -1;
    }

    /**
     * Parses a metadata string as UTF-8 XML into a DOM; null input or any parse error gives null,
     * which callers treat as no metadata. The factory is not namespace aware, so later tag lookups
     * match literal element names.
     */
    public Document parseDidlLiteXml(String metadataUri) {
        if (metadataUri == null) return null;
        Document tmpMetadataDoc = null;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder b = f.newDocumentBuilder();
            InputStream is = new ByteArrayInputStream(metadataUri.getBytes("UTF-8"));
            tmpMetadataDoc = b.parse(is);
        } catch (Exception ex) {
            Log.e(TAG, "parseDidlLiteXml: " + ex.toString());
        }
        return tmpMetadataDoc;
    }

    /**
     * Watches the renderer after start(): it waits for state 1, then loops reading transport and
     * position info, sleeping while the current item plays. When an item ends or a skip is
     * requested it either puts the next queued item into the same state or reports completion and
     * exits. Its own state is only mFinished and mPausedStop; the rest lives in the outer player
     * and is shared with callers under mStateLock.
     */
    public class StatePollingThread extends Thread {
        private Handler mHandler;
        private Context mContext;
        /**
         * Ends every loop once set, either by requestTerminate() or by the thread itself after
         * completion or an exhausted retry budget.
         */
        private boolean mFinished = false;
        /**
         * True while the poller has settled on a stop where a pause or play was expected; while
         * set, a renderer in state 0 still counts as in progress rather than finished. Cleared as
         * soon as any state other than 0 is read.
         */
        private boolean mPausedStop = false;

        public StatePollingThread(Context context, Handler handler) {
            mContext = context;
            mHandler = handler;
        }

        private boolean matchUri(String uri, String curUri, String metaData) {
            if (uri == null) return false;
            if (curUri != null && uri.startsWith(curUri)) return true;
            int i = uri.indexOf("?");
            if (i < 0) i = uri.indexOf("&");
            if (metaData != null && metaData.contains(i > 0 ? uri.substring(0, i) : uri))
                return true;
            return false;
        }

        /**
         * Picks the next sleep from the remaining time: 3000 ms when at least that much remains,
         * otherwise a tenth of it, never below 300. Remain 2500 gives 250, raised to 300; remain 0
         * gives 300.
         */
        private long adjustPollingInterval(long sleep) {
            long interval = DEFAULT_POLLING_INTERVAL;
            if (sleep < DEFAULT_POLLING_INTERVAL) interval = sleep / 10;
            if (interval <= MINIMUM_POLLING_INTERVAL) return MINIMUM_POLLING_INTERVAL;
            return interval;
        }

        /**
         * Dispatches MEDIA_ERROR synchronously: dispatchMessage() calls handleMessage() on this
         * thread, so the error listener runs here, possibly while mStateLock is held. The msg text
         * only goes to the log.
         */
        private void notifyError(int what, String msg) {
            Message m = Message.obtain();
            m.what = MEDIA_ERROR;
            m.arg1 = what;
            m.obj = null;
            mHandler.dispatchMessage(m);
            Log.e(TAG, "MEDIA_ERROR: " + what + ": " + msg);
        }

        /**
         * Only raises the flag; joinStatePollingThread() also interrupts the thread so a sleep
         * ends at once.
         */
        public void requestTerminate() {
            mFinished = true;
        }

        /**
         * Re-reads the transport state every 300 ms for up to 30 s until it equals state; true on
         * a match, false on timeout, termination or a remote failure. A null transport info is
         * retried, and an interrupt ends the wait only when mFinished is set, otherwise it just
         * cuts one sleep short.
         */
        private boolean waitForState(int state) {
            final long startTime = System.currentTimeMillis();
            try {
                int curState = -1;
                while (mFinished == false &&
                       (System.currentTimeMillis() - startTime) < 30000) {
                    final TransportInfo tmpTransportInfo =
                        TransportInfo.blob2TransportInfo(mService.getTransportInfo(mDmrUDN, 0));
                    if (tmpTransportInfo == null) {
                        try {
                            Thread.sleep(MINIMUM_POLLING_INTERVAL);
                        } catch (InterruptedException ex) {
                            if (mFinished) return false;
                        }
                        continue;
                    }
                    curState = tmpTransportInfo.getState();
                    tmpTransportInfo.free();
                    if (curState == state) return true;
                    try {
                        Thread.sleep(MINIMUM_POLLING_INTERVAL);
                    } catch (InterruptedException ex) {
                        if (mFinished) return false;
                    }
                }
                if (mFinished == false)
                    Log.e(TAG, "waitForPlayingState: Can not detect: " + state + "("
                          + curState + ")");
            } catch (android.os.RemoteException ex) {
                Log.e(TAG, "Error occured in waitForState: ", ex);
            }
            return false;
        }

        @Override
        public void run() {
            // Waits up to 30 s for state 1 after start(); the result is ignored and polling begins
            // either way.
            waitForState(1);

            // Local-clock start of the current item; serves as the position when the renderer
            // gives no usable time, and is reset after each successful switch to the next item.
            long startTime = System.currentTimeMillis();
            // Each pass of the outer loop restarts the retry counter and the BRAVIA stop timer.
            polling:
            while (true) {
                // Deadline for tolerating a stopped state with a queued item on an mBravia
                // renderer; -1 means not yet started. Plain continue keeps it, while continue
                // polling resets it along with retry.
                long positionTime = -1;
                int retry = RETRY_COUNT;
                // Each pass holds mStateLock from the transport query until it sleeps or finishes;
                // every path that unlocks early sets locked to false so the finally block does not
                // unlock a second time.
                while (!mFinished) {
                    mStateLock.lock();
                    boolean locked = true;
                    try {
                        final TransportInfo tmpTransportInfo =
                            TransportInfo.blob2TransportInfo(mService.getTransportInfo(mDmrUDN, 0));
                        if (tmpTransportInfo == null) {
                            mStateLock.unlock();
                            locked = false;
                            try {
                                Thread.sleep(MINIMUM_POLLING_INTERVAL);
                            } catch (InterruptedException ex) {
                                // An interrupt here ends polling only when termination was
                                // requested; a skip request's interrupt merely shortens the sleep.
                                if (mFinished) {
                                    break polling;
                                }
                            }
                            // The budget is shared by every failure kind until the next continue
                            // polling refills it; with retry-- < 0 the error fires on the 22nd
                            // consecutive failure.
                            if (retry-- < 0) {
                                notifyError(ERROR_NULL_TRANSPORTINFO, "TransportInfo is NULL");
                                mFinished = true;
                            }
                            continue;
                        }
                        int curState = tmpTransportInfo.getState();
                        tmpTransportInfo.free();

                        // A stop that replaced a pause is forgotten once the renderer leaves state
                        // 0.
                        if (mPausedStop == true && curState != 0) {
                            mPausedStop = false;
                        }

                        // State 2, reported as transitioning on timeout, is waited out with short
                        // sleeps and the lock released; past the retry budget the poller reports
                        // ERROR_TRANSITIONING_TIMEOUT and ends.
                        if (curState == 2) {
                            mStateLock.unlock();
                            locked = false;
                            try {
                                Thread.sleep(MINIMUM_POLLING_INTERVAL);
                            } catch (InterruptedException ex) {
                                // continue polling restarts the outer loop, which refills retry
                                // and clears positionTime.
                                continue polling;
                            }
                            if (retry-- < 0) {
                                notifyError(ERROR_TRANSITIONING_TIMEOUT, "TRANSITIONING timeout");
                                mFinished = true;
                            }
                            continue;
                        }

                        // With a queued item, continuous playback and mBravia set, a stopped
                        // renderer is tolerated for up to BRAVIA_STOP_TIMEOUT, re-reading the
                        // state after each 300 ms sleep, before the stop is handled as the real
                        // end of the item.
                        if (curState == 0) {
                            if (mPlayList.size() > 0 &&
                                mContinuousPlaybackSupported == true &&
                                mBravia == true) {
                                if (positionTime == -1) {
                                    positionTime = System.currentTimeMillis() +
                                        BRAVIA_STOP_TIMEOUT;
                                }
                                try {
                                    Thread.sleep(MINIMUM_POLLING_INTERVAL);
                                } catch (InterruptedException ex) {
                                    /* */
                                }
                                if (positionTime > System.currentTimeMillis()) {
                                    mStateLock.unlock();
                                    locked = false;
                                    continue;
                                }
                                Log.e(TAG, "Bravia QuickFix: Timeout");
                            }
                        }

                        final PositionInfo tmpPositionInfo =
                            PositionInfo.blob2PositionInfo(mService.getPositionInfo(mDmrUDN, 0));
                        if (tmpPositionInfo == null) {
                            mStateLock.unlock();
                            locked = false;
                            try {
                                Thread.sleep(MINIMUM_POLLING_INTERVAL);
                            } catch (InterruptedException ex) {
                                continue polling;
                            }
                            if (retry-- < 0) {
                                notifyError(ERROR_NULL_POSITIONINFO, "PositionInfo is NULL");
                                mFinished = true;
                            }
                            continue;
                        }

                        final String tmpCurrentTrackUri = tmpPositionInfo.getTrackURI();
                        // Metadata is reparsed only when the reported track URI changes, compared
                        // ignoring case, so a steady track is parsed once.
                        if (mCurrentTrackUri == null || !mCurrentTrackUri.equalsIgnoreCase(tmpCurrentTrackUri)) {
                            mCurrentTrackUri = tmpCurrentTrackUri;
                            mMetadataDoc = parseDidlLiteXml(tmpPositionInfo.getTrackMetaData());
                            mMetadataMap = DlnaDmcPlayer.getMetadataForUri(mMetadataDoc, mCurrentTrackUri);
                        }

                        // When the renderer reports NOT_IMPLEMENTED or no time, parseTime() gives
                        // -1 and the position becomes wall time since startTime.
                        long currentPosition = DlnaDmcPlayer.parseTime(tmpPositionInfo.getRelTime());
                        if (currentPosition == -1) {
                            currentPosition = System.currentTimeMillis() - startTime;
                        }
                        // A zero duration, which includes unparsable text since parseTime() gives
                        // 0 on error, switches to mDefaultTrackDuration and wall-clock position:
                        // default 5000 ms with 4200 ms elapsed leaves remain 800.
                        long duration = DlnaDmcPlayer.parseTime(tmpPositionInfo.getTrackDuration());
                        if (duration == 0) {
                            duration = mDefaultTrackDuration;
                            currentPosition = System.currentTimeMillis() - startTime;
                        }

                        // remain goes negative only when the position passes the duration, which
                        // sends the poller to the end-of-item path; an unknown or zero duration
                        // counts as 0, so a playing renderer keeps being polled every 300 ms.
                        long remain = duration - currentPosition;
                        if (duration <= 0) remain = 0;

                        // Setting remain to -1 forces the end-of-item path while the item is still
                        // playing, so a pending skip always advances.
                        if (!mStatePollingThreadController.isEmpty()) {
                            // Skip requests collapse into one; drop the contents they skip over
                            while (mStatePollingThreadController.size() > 1) {
                                // The last queued item is never dropped, so more skips than queued
                                // items still land on that last one.
                                if (mPlayList.size() > 1) {
                                    mPlayList.remove();
                                }
                                mStatePollingThreadController.remove();
                            }
                            mStatePollingThreadController.remove();
                            remain = -1;
                        }

                        final String currentUri = tmpPositionInfo.getTrackURI();
                        // A track that matches neither the current item nor, with continuous
                        // playback, the queue head means the URI was changed outside this player:
                        // an error and completion are reported and polling ends. With continuous
                        // playback, a match on the head means the renderer advanced on its own and
                        // the next-item code adopts it.
                        if (!matchUri(currentUri, mCurrentUri, mCurrentMetadataUri)) {
                            if (mContinuousPlaybackSupported) {
                                if (mPlayList.size() == 0 || !matchUri(tmpPositionInfo.getTrackURI(),
                                                                       mPlayList.element().mUri,
                                                                       mPlayList.element().mUriMetaData)) {
                                    notifyError(ERROR_ILLEGAL_STATE,
                                                "currentURI is modified by someone");
                                    Message m = Message.obtain();
                                    m.what = MEDIA_PLAYBACK_COMPLETE;
                                    mHandler.dispatchMessage(m);
                                    if (DEBUG) Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                                    mFinished = true;
                                    continue;
                                }
                            } else {
                                notifyError(ERROR_ILLEGAL_STATE,
                                            "currentURI is modified by someone");
                                Message m = Message.obtain();
                                m.what = MEDIA_PLAYBACK_COMPLETE;
                                mHandler.dispatchMessage(m);
                                if (DEBUG) Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                                mFinished = true;
                                continue;
                            }
                        }

                        if (DEBUG) Log.d(TAG, "R: " + curState + ": " + remain + ": " + currentPosition + ": " + duration);

                        // Keeps waiting while the item is still in progress: renderer not stopped,
                        // or stopped in place of a pause, time left, and under continuous playback
                        // still on the current item. The lock is released before sleeping so
                        // callers can send commands meanwhile.
                        if ((curState != 0 || mPausedStop) &&
                            remain >= 0 &&
                            (mContinuousPlaybackSupported == false ||
                             matchUri(tmpPositionInfo.getTrackURI(),
                                      mCurrentUri,
                                      mCurrentMetadataUri))) {
                            mStateLock.unlock();
                            locked = false;
                            try {
                                Thread.sleep(adjustPollingInterval(remain));
                            } catch (InterruptedException ex) {
                                /* woken early, e.g. by nextDataSource() */
                            }
                            continue polling;
                        }

                        // The next item is brought to the state the renderer is in now, unless the
                        // checks below change it.
                        int targetState = curState;
                        if (curState == 2) {
                            targetState = mTargetState;
                        }

                        // With continuous playback, a state differing from mTargetState while
                        // items remain means someone else changed the transport, so the session
                        // ends with an error and completion. Without it, a stopped renderer means
                        // the item ended and the next one should play, unless the stop replaced a
                        // pause.
                        if (mContinuousPlaybackSupported == true) {
                            if (curState != mTargetState &&
                                mPausedStop == false && mPlayList.size() > 0) {
                                notifyError(ERROR_ILLEGAL_STATE,
                                            "transport state is modified by someone");
                                Message m = Message.obtain();
                                m.what = MEDIA_PLAYBACK_COMPLETE;
                                mHandler.dispatchMessage(m);
                                if (DEBUG) {
                                    Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                                }
                                mFinished = true;
                                continue;
                            }
                        } else if (curState != 0) {
                            // Without continuous playback, a renderer in neither 0, 1 nor 3 is
                            // treated as a stop in place of a pause, and the next item is left
                            // stopped.
                            if (curState != 1 && curState != 3) {
                                mPausedStop = true;
                                targetState = 0;
                            }
                        } else {
                            targetState = mPausedStop == false ? 1 : 0;
                        }

                        // Labelled so that a failed set of the next URI skips straight to the
                        // completion report below.
                        nextContent:
                        if (this.mFinished == false && mPlayList.size() > 0) {
                            // The item leaves the queue before it is tried, so a failing item is
                            // not retried.
                            AvTransportUri playData = mPlayList.remove();
                            // isWindowsMediaDMR() renderers are stopped first and treated as
                            // stopped, which forces an explicit SetAVTransportURI.
                            if (isWindowsMediaDMR()) {
                                prepareWithLock();
                                curState = 0;
                            }
                            // If the renderer already plays the dequeued item, it is adopted as
                            // current without another SetAVTransportURI, and the sent flag is
                            // cleared so the following queue item can be offered.
                            if (curState != 0 &&
                                matchUri(tmpPositionInfo.getTrackURI(),
                                         playData.uri(), playData.uriMetaData())) {
                                mCurrentUri =  playData.uri();
                                mCurrentMetadataUri = playData.uriMetaData();
                                mAlreadySetNextAvTransportUri = false;
                            } else {
                                // Otherwise the item is set explicitly; error 705 while the
                                // renderer is not stopped is retried once after a stop, and any
                                // other failure reports ERROR_SETDATASOURCE and ends the session.
                                int ret = setAvTransportInfo(mContext, playData.uri(), playData.uriMetaData());
                                if (ret != 0) {
                                    if (ret != 705 || curState == 0) {
                                        notifyError(ERROR_SETDATASOURCE,
                                                    "setDataSource failed: " +
                                                    ret + ": " + playData.uri() + ", " + playData.uriMetaData());
                                        break nextContent;
                                    }
                                    // stop and set data source again
                                    prepareWithLock();
                                    if (setAvTransportInfo(mContext, playData.uri(), playData.uriMetaData()) != 0) {
                                        notifyError(ERROR_SETDATASOURCE,
                                                    "setDataSource failed: " +
                                                    mService.getLastErrorMsg(mDmrUDN) + ": " +
                                                    playData.uri() + ", " + playData.uriMetaData());
                                        break nextContent;
                                    }
                                    curState = 0;
                                }
                            }
                            // Offers the new queue head at once so the renderer can move on by
                            // itself at the end of this item.
                            if (mContinuousPlaybackSupported) setNextAvTransportUri();

                            // start() and pause() run only if mThreadLock is free right now;
                            // otherwise the step is skipped and the wait below decides the
                            // outcome.
                            if (curState != targetState) {
                                try {
                                    switch (targetState) {
                                    case 1:
                                        if (mThreadLock.tryLock()) {
                                            try {
                                                DlnaDmcPlayer.this.start();
                                            } finally {
                                                mThreadLock.unlock();
                                            }
                                        }
                                        break;
                                    case 3:
                                        try {
                                            if (mThreadLock.tryLock()) {
                                                try {
                                                    pause();
                                                } finally {
                                                    mThreadLock.unlock();
                                                }
                                            }
                                        } catch (IllegalStateException ex) {
                                            // Pausing was refused; stay stopped or play first and then pause
                                            if (curState == 0) {
                                                mTargetState = 0;
                                                mPausedStop = true;
                                                targetState = 0;
                                            } else if (mThreadLock.tryLock()) {
                                                try {
                                                    DlnaDmcPlayer.this.start();
                                                    // start() can return before play has begun, so state
                                                    // 1 is awaited before pausing.
                                                    if (waitForState(1) == false) {
                                                        throw new IllegalStateException("Fail to enter PLAYING state before PAUSED_PLAYBACK");
                                                    }
                                                    pause();
                                                } finally {
                                                    mThreadLock.unlock();
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        Log.e(TAG, "Illegal target state: " + targetState);
                                        break;
                                    }
                                } catch (IllegalStateException ex) {
                                    notifyError(ERROR_START,
                                                "Fail to set state " +
                                                targetState + " for next coantent");
                                }
                            }
                            // Success means the renderer reached targetState within 30 s; then
                            // MEDIA_CHANGE is sent and the wall-clock origin restarts for the new
                            // item.
                            if (waitForState(targetState)) {
                                Message m = Message.obtain();
                                m.what = MEDIA_CHANGE;
                                mHandler.dispatchMessage(m);
                                if (DEBUG) Log.d(TAG, "StatePollingThread MEDIA_CHANGE");

                                startTime = System.currentTimeMillis();

                                mStateLock.unlock();
                                locked = false;
                                continue;
                            }
                            // Reached when the state never arrives; the completion report below
                            // follows.
                            notifyError(ERROR_ILLEGAL_STATE,
                                        "Can't put in target state: " + targetState);
                        }

                        // Reached when nothing is queued, termination was requested, or the next
                        // item could not be set or started: completion is reported and the thread
                        // winds down.
                        Message m = Message.obtain();
                        m.what = MEDIA_PLAYBACK_COMPLETE;
                        mHandler.dispatchMessage(m);
                        if (DEBUG) Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                        mFinished = true;
                    } catch (android.os.RemoteException ex) {
                        // A remote failure is reported, the lock released, and the pass retried
                        // after 300 ms until the shared retry budget runs out.
                        notifyError(ERROR_REMOTE_EXCEPTION,
                                    "Error occured in run: " + ex.toString());
                        if (locked) {
                            mStateLock.unlock();
                            locked = false;
                        }
                        try {
                            Thread.sleep(MINIMUM_POLLING_INTERVAL);
                        } catch (InterruptedException e) {
                            /* */
                        }
                        if (retry-- < 0) mFinished = true;
                        continue;
                    } finally {
                        if (locked) mStateLock.unlock();
                    }
                }
                // Reached only when the inner loop ends with mFinished set; every continue polling
                // path skips it.
                break;
            }
            if (DEBUG) Log.d(TAG, "StatePollingThread terminate");
        }
    }

    /**
     * Resolves a content URI to a cursor and delegates to the cursor overload, closing the cursor
     * afterwards; a null cursor makes that overload throw IllegalArgumentException.
     */
    public final int setDataSource(final Context context, ContentResolver contentResolver,
                                   final String uri) {
        final Uri used = Uri.parse(uri);

        final Cursor cursor = contentResolver.query(used, null, null, null, null);
        final int result;
        try {
            result = setDataSource(context, cursor);
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * Picks the resource with the highest getPreferredLevel() rank, skipping empty entries and
     * loopback hosts; a later entry needs a strictly higher rank, and HashMap iteration order is
     * unspecified. Ranks -1, 0 and 2 pick the rank-2 entry; if nothing ranks 0 or above, the first
     * resource whose MIME type the renderer lists is used.
     */
    private String getPreferredResName(Map<String, String> reslist) {
        String protocolInfo = null;
        String resName = null;
        int rank = -1;
        for (final String curProtocolInfo : reslist.keySet()) {
            final String curResName = reslist.get(curProtocolInfo);
            if (curResName.length() == 0 || curProtocolInfo.length() == 0) continue;

            // Resources served from the local loopback address cannot be reached by the renderer
            final String host = Uri.parse(curResName).getHost();
            if (host != null && (host.equalsIgnoreCase("127.0.0.1") == true)) continue;

            final int curRank = getPreferredLevel(curProtocolInfo);
            if (curRank > rank) {
                protocolInfo = curProtocolInfo;
                resName = curResName;
                rank = curRank;
            }
        }
        if (DEBUG) Log.v(TAG, "getPreferredResName(): protocolInfo=" + protocolInfo + " ,res=" + resName);
        if (resName == null) resName = getPreferredResNameByMimeType(reslist);
        return resName;
    }

    private String getPreferredResName(Cursor cursor) {
        return getPreferredResName(getRes(cursor));
    }

    private Map<String, String> getRes(Cursor cursor) {
        Map<String, String> reslist = new HashMap<String, String>();
        for (int index = 0; ; index++) {
            final String tagName = getResTagName(index);
            if (tagName == null) break;
            int columnIndex = cursor.getColumnIndex(tagName + "@protocolInfo");
            if (columnIndex < 0) break;
            final String protocolInfo = cursor.getString(columnIndex);
            if (protocolInfo == null || protocolInfo.length() == 0) break;
            columnIndex = cursor.getColumnIndex(tagName);
            if (columnIndex < 0) break;
            final String resName = cursor.getString(columnIndex);
            if (resName == null || resName.length() == 0) break;
            reslist.put(protocolInfo, resName);
        }
        if (DEBUG) {
            int i = 0;
            for (String key : reslist.keySet()) {
                Log.v(TAG, "getRes[" + i + "]: " + key + " : " + reslist.get(key));
                i++;
            }
        }
        return reslist;
    }

    /**
     * Index 0 is the bare RES column name; index n is RES followed by "-n".
     */
    private static String getResTagName(int index) {
        if (index == 0) return DlnaCdsStore.RES;
        return DlnaCdsStore.RES + "-" + index;
    }

    /**
     * Throws IllegalArgumentException for a null or empty cursor; otherwise pairs the preferred
     * resource of the current row with metadata built for that row.
     */
    private AvTransportUri getAvTransportUri(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_EMPTY_CURSOR);
        }
        return new AvTransportUri(getPreferredResName(cursor),
                                  getCurrentMetadataUri(cursor));
    }

    /**
     * Asks the cursor through respond() to build metadata for the row at its position, passing
     * pending background music as alternating URI and protocolInfo entries, so {u1=p1} becomes
     * [u1, p1]. The pending list is set to null under mBgmLock, so one setBgmSource() affects one
     * data source built this way; nothing pending passes a null array.
     */
    private String getCurrentMetadataUri(Cursor cursor) {
        Bundle param;
        synchronized(mBgmLock) {
            String[] uriList = null;
            if (mBgmResList != null) {
                uriList = new String[mBgmResList.size() * 2];
                int i = 0;
                for (String key : mBgmResList.keySet()) {
                    uriList[i++] = key;
                    uriList[i++] = mBgmResList.get(key);
                }
            }
            param = new Bundle();
            param.putStringArray("MetaDataURI", uriList);
            param.putInt("cursorPosition", cursor.getPosition());
            mBgmResList = null;
        }

        // getString() from Cursor.respond()
        return cursor.respond(param).getString("MetaDataURI");
    }

    public final int setDataSource(final Context context, Map<String, String> reslist) {
        // Clearing first means a new source always discards items queued for the old one.
        mPlayList.clear();
        // Uses slide-show metadata from metadataUri(), which includes any pending background
        // music; throws IllegalArgumentException when no resource qualifies.
        final String uri = getPreferredResName(reslist);
        if (uri == null) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES);
        }
        return setDataSource(context, uri, metadataUri());
    }

    public final int setDataSource(final Context context, Map<String, String> reslist, final String uriMetaData) {
        mPlayList.clear();
        final String uri = getPreferredResName(reslist);
        if (uri == null) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES);
        }
        return setDataSource(context, uri, uriMetaData);
    }

    public final int setDataSource(final Context context, Cursor cursor) {
        mPlayList.clear();
        if (cursor == null || cursor.getCount() == 0) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_EMPTY_CURSOR);
        }
        return setDataSource(context, getAvTransportUri(cursor));
    }

    private final int setDataSource(final Context context, AvTransportUri uri) {
        return setDataSource(context, uri.mUri, uri.mUriMetaData);
    }

    /**
     * Every public setDataSource ends here: the context is stored, the renderer is brought to a
     * stop and the URI set, returning the service code, 0 on success.
     */
    private final int setDataSource(final Context context, final String uri, final String uriMetaData) {
        mContext = context;
        prepare();

        return setAvTransportInfo(context, uri, uriMetaData);
    }

    /**
     * Replaces the whole queue with one item and offers it at once; returns 0 whatever the offer
     * does, because the poller sets the item explicitly later if the renderer did not advance to
     * it.
     */
    private final int setNextDataSource(final Context context, final AvTransportUri uri) {
        if (DEBUG) Log.d(TAG, "setNextDataSource: " + uri.mUri);
        // add to queue
        mContext = context;
        mPlayList.clear();
        mPlayList.add(uri);
        mAlreadySetNextAvTransportUri = false;
        setNextAvTransportUri();
        return 0;
    }

    /**
     * Adds to the tail; only the head is ever offered, so the offer here does nothing when the
     * head was already sent.
     */
    private final int appendNextDataSource(final Context context, final AvTransportUri uri) {
        if (DEBUG) Log.d(TAG, "appendNextDataSource: " + uri.mUri);
        // add to queue
        mContext = context;
        mPlayList.add(uri);
        setNextAvTransportUri();
        return 0;
    }

    public final int appendNextDataSource(final Context context, Cursor cursor) {
        return appendNextDataSource(context, getAvTransportUri(cursor));
    }

    public final int appendNextDataSource(final Context context, Map<String, String> reslist) {
        return appendNextDataSource(context, reslist, "");
    }

    /**
     * Appends a content to the list played after the current one.
     *
     * @param context
     * @param reslist the map of protocolInfo to resource URI
     * @param uriMetaData the metadata of the content
     */
    public final int appendNextDataSource(final Context context, Map<String, String> reslist, final String uriMetaData) {
        final String uri = getPreferredResName(reslist);
        if (uri == null) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES);
        }
        return appendNextDataSource(context, new AvTransportUri(uri, uriMetaData));
    }

    /**
     * Set the next content in preparation for gapless playback.
     *
     * @param context
     * @param cursor the cursor positioned on the content
     */
    public final int setNextDataSource(final Context context, Cursor cursor) {
        return setNextDataSource(context, getAvTransportUri(cursor));
    }

    public final int setNextDataSource(final Context context, Map<String, String> reslist) {
        return setNextDataSource(context, reslist, "");
    }

    /**
     * Set the next content in preparation for gapless playback.
     *
     * @param context
     * @param reslist the map of protocolInfo to resource URI
     * @param uriMetaData the metadata of the content
     */
    public final int setNextDataSource(final Context context, Map<String, String> reslist, final String uriMetaData) {
        final String uri = getPreferredResName(reslist);
        if (uri == null) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES);
        }
        return setNextDataSource(context, new AvTransportUri(uri, uriMetaData));
    }

    /**
     * Sets the renderer's transport URI, retrying every 200 ms for about a second on codes 705 and
     * 7504. On success it records the URI as current, reparses the metadata and the matching res
     * attributes, splits the protocolInfo attribute's fourth field into content-type parameters,
     * and reloads the transport actions. Returns the last service code.
     */
    private final int setAvTransportInfo(final Context context,
                                         String uri,
                                         String uriMetaData) {
        // A null or empty URI clears the transport, sending both URI and metadata empty.
        if (TextUtils.isEmpty(uri)) {
            uri = "";
            uriMetaData = "";
        }

        int ret = 0;
        long startTime = System.currentTimeMillis();
        do {
            try {
                ret = mService.setAVTransportURI(mDmrUDN, mInstanceID, uri, uriMetaData);
                if (ret == 0) {
                    mAlreadySetNextAvTransportUri = false;
                    mCurrentUri = uri;
                    mCurrentMetadataUri = uriMetaData;
                    mMetadataDoc = null;
                    mMetadataMap = null;
                    mContentType = null;
                    if (mCurrentMetadataUri != null && mCurrentMetadataUri.length() > 0) {
                        mMetadataDoc = parseDidlLiteXml(mCurrentMetadataUri);
                        mMetadataMap = getMetadataForUri(mMetadataDoc, mCurrentUri);
                    }
                    if (mMetadataMap != null) {
                        String value = mMetadataMap.get("protocolInfo");
                        if (value != null) {
                            // http-get:*:video/mp4:DLNA.ORG_OP=01 splits into four fields, and the
                            // fourth parses to {DLNA.ORG_OP=01}.
                            String[] tmpArray = value.split(":");
                            if (tmpArray != null && tmpArray.length >= 4) {
                                mContentType = parseHeader(tmpArray[3]);
                            }
                        }
                    }
                    mTransportActions = getCurrentTransportActions();
                    if (DEBUG) Log.d(TAG, "setDataSource/SetTransportURI(" + uri + "): OK" + "(" + ret);
                    break;
                } else {
                    if (705 != ret && 7504 != ret) {
                        String msg = mService.getLastErrorMsg(mDmrUDN);
                        Log.e(TAG, "setAVTransportURI: Error(" + ret + "): " + msg);
                        break;
                    }
                    try  {
                        Thread.sleep(200);
                    } catch (InterruptedException e) { /* */ }
                    if (DEBUG) Log.d(TAG, "setDataSource/SetTransportURI: " + ret + " retry");
                }
            } catch  (android.os.RemoteException ex) {
                Log.e(TAG, "Error occured in setAVTransportURI: ", ex);
                break;
            }
        } while (System.currentTimeMillis() - startTime < 1000);

        // mCurrentUri changes only on success, so a failed call keeps the previous URI; with no
        // URI the target becomes 6, and a URI loaded while at 6 moves it to 0, while other targets
        // are kept.
        if (TextUtils.isEmpty(mCurrentUri)) mTargetState = 6;
        else if (mTargetState == 6) mTargetState = 0;

        return ret;
    }

    /**
     * Check the playing status.
     *
     * @return true while the playback state is being polled
     */
    public boolean isPlaying() {
        // Reports whether a polling thread object exists, not what the renderer is doing.
        if (mStatePollingThread != null) {
            return true;
        }
        return false;
    }

    /**
     * Skip to the next content.
     *
     * @return false when next content does not exist. It usually returns true.
     */
    public boolean nextDataSource() {
        // Without a poller the skip happens here synchronously; with one, a skip token is queued
        // and the thread interrupted so its sleep ends and it advances on the next pass. False
        // when nothing is queued or, synchronously, when the next URI cannot be set.
        if (mStatePollingThread == null) return nextDataSourceForce();
        // Keeps the emptiness check and the token add together among concurrent callers.
        synchronized(mStatePollingThreadController) {
            if (mPlayList.size() <= 0 ||
                mStatePollingThread == null) return false;

            mStatePollingThreadController.add(1);
            mStatePollingThread.interrupt();
        }
        return true;
    }

    /**
     * Dequeues the head and sets it as transport URI, then offers the new head as next URI; the
     * item is consumed even when setting fails, and playback is not started.
     */
    private boolean nextDataSourceForce() {
        if (mPlayList.size() <= 0) return false;

        final AvTransportUri nextUri = mPlayList.remove();
        final int ret = setAvTransportInfo(mContext, nextUri.uri(), nextUri.uriMetaData());
        if (ret != 0) {
            return false;
        }
        if (mContinuousPlaybackSupported) setNextAvTransportUri();
        return true;
    }

    /**
     * Starts or resumes playback at normal speed.
     * @throws IllegalStateException if it is called in an invalid state
     */
    public final void start() {
        // Plays at speed "1" under mStateLock; throws IllegalStateException when the renderer
        // still refuses after the retries in startWithLock().
        final String playSpeed = "1";
        mStateLock.lock();
        try {
            startWithLock(playSpeed);
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Starts or resumes playback.
     * @throws IllegalStateException if it is called in an invalid state
     *
     * @param playSpeed Playback speed for the player
     */
    public final void start(String playSpeed) {
        mStateLock.lock();
        try {
            startWithLock(playSpeed);
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Takes the wake lock, then sends Play, retrying every 200 ms while the last error is 701, 705
     * or 7504: up to 7 s when it is 701, otherwise 2 s. Another nonzero error ends the retries.
     * Failure throws IllegalStateException with the service's message; success records target 1
     * and starts the poller if none runs.
     */
    private final void startWithLock(String playSpeed) {
        int ret = -1;
        stayAwake(true);
        long startTime = System.currentTimeMillis();
        int errorCode = 0;
        do {
            try {
                ret = mService.play(mDmrUDN, mInstanceID, playSpeed);
                if (mTransportActions != null) {
                    mTransportActions = getCurrentTransportActions();
                }
            } catch (IllegalStateException ex) {
                /* */
            } catch  (android.os.RemoteException ex) {
                Log.e(TAG, "Error occured in start: ", ex);
                break;
            }
            if (0 == ret) {
                break;
            }
            if (0 != ret) {
                try {
                    errorCode = mService.getLastError(mDmrUDN);
                } catch  (android.os.RemoteException ex) {
                    Log.e(TAG, "Error occured in start: ", ex);
                }
                if (701 != errorCode &&
                    705 != errorCode &&
                    7504 != errorCode) {
                    try {
                        String msg = mService.getLastErrorMsg(mDmrUDN);
                        Log.e(TAG, "start: Error(" + errorCode + "): " + msg);
                    } catch (android.os.RemoteException ex) {
                        /* */
                    }
                    if (errorCode != 0) break;
                } else {
                    try  {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) { /* */ }
                    if (DEBUG) Log.d(TAG, "start: " + errorCode + " retry");
                }
            }
        } while (System.currentTimeMillis() - startTime <
                 (errorCode == 701 ? BRAVIA_STOP_TIMEOUT : 2000));
        try {
            String msg = mService.getLastErrorMsg(mDmrUDN);
            if (ret != 0) {
                throw new IllegalStateException(msg);
            }
        } catch (android.os.RemoteException e) {
            Log.e(TAG, "Error occured in start: ", e);
        }

        mTargetState = 1;
        startStatePollingThread();

        if (DEBUG) Log.d(TAG, "start() ret=" + ret);
    }

    /**
     * Checked once without the lock for the common running case and again under mThreadLock so two
     * callers cannot start two pollers; a finished thread is replaced. When the poller itself
     * calls start(), it finds itself alive and returns here.
     */
    private void startStatePollingThread() {
        if (mStatePollingThread != null && mStatePollingThread.isAlive()) return;
        mThreadLock.lock();
        try {
            if (mStatePollingThread == null || !mStatePollingThread.isAlive()) {
                mStatePollingThread = new StatePollingThread(mContext, mEventHandler);
                mStatePollingThread.start();
            }
        } finally {
            mThreadLock.unlock();
        }
    }

    /**
     * Pauses playing the content.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public final void pause() {
        mStateLock.lock();
        try {
            pauseWithLock();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Drops the wake lock before asking; a nonzero result throws IllegalStateException and leaves
     * mTargetState unchanged, and the poller catches that to fall back to stopping or playing
     * first.
     */
    private final void pauseWithLock() {
        stayAwake(false);
        try {
            int ret = mService.pause(mDmrUDN, mInstanceID);
            if (ret != 0) {
                String msg = mService.getLastErrorMsg(mDmrUDN);
                throw new IllegalStateException(msg);
            }
            if (mTransportActions != null) {
                mTransportActions = getCurrentTransportActions();
            }
        } catch  (android.os.RemoteException e) {
            Log.e(TAG, "Error occured in stop: ", e);
        }

        mTargetState = 3;
    }

    /**
     * Stops playing the content.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public final void stop() {
        // The poller is joined before mStateLock is taken, since a polling pass may hold that lock
        // and the join would then never return; the join inside stopWithLock() normally finds
        // nothing left.
        joinStatePollingThread();
        mStateLock.lock();
        try {
            stopWithLock();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Target 0 is recorded even when the remote call fails, but not when the renderer rejects the
     * stop.
     */
    private final void stopWithLock() {
        stayAwake(false);
        joinStatePollingThread();
        try {
            int ret = mService.stop(mDmrUDN, mInstanceID);
            if (ret != 0) {
                String msg = mService.getLastErrorMsg(mDmrUDN);
                throw new IllegalStateException(msg);
            }
            if (mTransportActions != null) {
                mTransportActions = getCurrentTransportActions();
            }
        } catch  (android.os.RemoteException e) {
            Log.e(TAG, "Error occured in stop: ", e);
        }

        mTargetState = 0;
    }

    public final void prepare() {
        mStateLock.lock();
        try {
            prepareWithLock();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Sends Stop and re-reads the state every 200 ms until the renderer reports 0 or 6, info is
     * missing, or ten rounds have passed. Used before setting a new URI and by the poller for
     * isWindowsMediaDMR() renderers; it never throws and ignores the Stop result.
     */
    private final void prepareWithLock() {
        // Ensure stopped state
        int count = 0;
        TransportInfo tmpTransportInfo;
        while (true) {
            // Reset each round so the free() after the loop only frees info from a round that
            // broke out without freeing it.
            tmpTransportInfo = null;
            if (count >= 10) break;
            try {
                tmpTransportInfo = TransportInfo.blob2TransportInfo(mService.getTransportInfo(mDmrUDN, 0));
                if (tmpTransportInfo == null) break;
                if (tmpTransportInfo.getState() == 0 ||
                    tmpTransportInfo.getState() == 6)
                    break;
                mService.stop(mDmrUDN, mInstanceID);
                tmpTransportInfo.free();
            } catch  (android.os.RemoteException e) {
                Log.e(TAG, "Error occured in prepare: ", e);
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                /* */
            }
            count++;
        }
        if (tmpTransportInfo != null) tmpTransportInfo.free();
        return;
    }

    /**
     * Acquires or releases only when the held state differs, so repeated calls with the same value
     * change nothing.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        updateSurfaceScreenOn();
    }

    /**
     * Flags the poller, interrupts its sleep and waits for it to end, all under mThreadLock so no
     * new poller starts meanwhile. Called from the poller itself, it skips the join, which could
     * never finish, and only clears the field.
     */
    private void joinStatePollingThread() {
        mThreadLock.lock();
        try {
            if (mStatePollingThread != null) {
                mStatePollingThread.requestTerminate();
                mStatePollingThread.interrupt();
                try {
                    if (mStatePollingThread != Thread.currentThread()) mStatePollingThread.join();
                } catch (InterruptedException e) {
                    // continue
                }
                mStatePollingThread = null;
            }
        } finally {
            mThreadLock.unlock();
        }
    }

    /**
     * Releases resources associated with this DlnaDmcPlayer object.
     */
    public final void release() {
        // Ends polling and drops the wake lock and listeners; the renderer is not stopped and
        // keeps its current state.
        joinStatePollingThread();
        stayAwake(false);
        updateSurfaceScreenOn();

        mOnCompletionListener = null;
        mOnChangeListener = null;
        mOnErrorListener = null;
    }

    /**
     * Stops state polling and clears the current transport URI of the renderer.
     */
    public void reset() {
        // Clears the renderer's transport URI, which also sets mTargetState to 6, and drops
        // messages still queued on the event handler.
        joinStatePollingThread();
        setAvTransportInfo(mContext, "", "");
        stayAwake(false);
        mEventHandler.removeCallbacksAndMessages(null);
        return;
    }

    /**
     * Seeks to specified time position. If it fails, an IOException is thrown.
     */
    public void seekTo(int msec) throws IllegalStateException, IOException {
        // Needs a context from create() or setDataSource().
        if (mContext == null) {
            throw new IllegalStateException("Context is null");
        }
        // Allowed seek modes are read once and cached for the player's life; a renderer without
        // the variable gets IOException.
        if (mSeekModeAllowedValues == null) {
            mSeekModeAllowedValues = getSeekModeAllowedValues();
            if (mSeekModeAllowedValues == null) throw new IOException("Seek not supported");
        }

        // Time units go first unless one of the checks below prefers byte counts.
        String timeCheckList[] = mSeekUnitCheckOrderTime;

        // Prefer byte based seek when the renderer only offers that
        if (mTransportActions != null && !mTransportActions.contains("X_DLNA_SEEKTIME") &&
            mTransportActions.contains("X_DLNA_SEEKBYTE")) timeCheckList = mSeekUnitCheckOrderCount;

        // Only on an mBravia renderer while no poller runs: content whose DLNA.ORG_OP is exactly
        // "01" goes count-first; without a two-character OP value, flags with bit 30 clear and bit
        // 29 set do the same.
        if (mContentType != null &&
            mBravia == true && mStatePollingThread == null) {
            String orgOpString = mContentType.get("DLNA.ORG_OP");
            if (orgOpString != null && orgOpString.length() == 2) {
                if ((orgOpString.charAt(0) == '0') && (orgOpString.charAt(1) == '1')) {
                    timeCheckList = mSeekUnitCheckOrderCount;
                }
            } else {
                String orgFlags = mContentType.get("DLNA.ORG_FLAGS");
                if (orgFlags != null &&
                    (isFlagsSet(orgFlags, 30) == false) &&
                    isFlagsSet(orgFlags, 29)) {
                    timeCheckList = mSeekUnitCheckOrderCount;
                }
            }
        }
        // isWindowsMediaDMR() renderers always use time-first order, overriding the checks above.
        if (isWindowsMediaDMR()) {
            timeCheckList = mSeekUnitCheckOrderTime;
        }
        try {
            int ret = -1;
            // Tries, in order, each unit the renderer allows and for which a target can be built;
            // the first zero result returns. Byte targets need size and duration metadata and are
            // skipped without them. If every attempt fails, IOException carries the last service
            // message, code and result.
            for (int i = 0, n = timeCheckList.length; i < n; i++) {
                final String timeUnit = timeCheckList[i];
                if (mSeekModeAllowedValues.contains(timeUnit) == false) continue;
                final int seekMode = seekTimeUnitToMode(timeUnit);
                final String seekTarget = createSeekUnitString(msec, seekMode);
                if (seekTarget == null) continue;
                ret = mService.seek(mDmrUDN, mInstanceID, seekMode, seekTarget);
                if (ret == 0) {
                    if (DEBUG) Log.d(TAG, "seek: " + mInstanceID + ", " + seekMode + ", " + seekTarget);
                    return;
                }
            }
            throw new IOException("Seek failed: " + mService.getLastErrorMsg(mDmrUDN) + ": " + mService.getLastError(mDmrUDN) + ": " + ret);
        } catch  (android.os.RemoteException ex) {
            throw new IOException("Seek failed: " + ex.toString());
        }
    }

    /**
     * Left-pads with zeros to num characters: (7, 2) gives "07" and (123, 2) stays "123".
     */
    private static final String zeroPad(int src, int num) {
        String str = String.valueOf(src);
        if (str.length() < num) {
            char[] tmp = new char[num];
            for (int i = 0; i < num; i++) tmp[i] = '0';
            str.getChars(0, str.length(), tmp, num - str.length());
            str = new String(tmp);
        }
        return str;
    }

    /**
     * Modes 1 and 2 get an H:MM:SS time, modes 3 and 8 a byte offset; any other mode gives null so
     * seekTo() moves on.
     */
    private String createSeekUnitString(int msec, final int seekMode)
        throws RemoteException {
        switch(seekMode) {
        case 1:
        case 2:
            return createTimeString(msec);
        case 3:
        case 8:
            return createCountString(msec);
        default:
            break;
        }
        return null;
    }

    /**
     * Converts a time to a byte offset by proportion, size times msec over duration: size
     * 1,000,000, duration 200,000 ms and msec 50,000 give "250000". Missing track metadata is
     * fetched once from position info; a missing or non-positive size or duration gives null.
     */
    private String createCountString(int msec) {
        if (mCurrentTrackUri == null) {
            try {
                final byte[] data = mService.getPositionInfo(mDmrUDN, mInstanceID);
                final PositionInfo positionInfo = PositionInfo.blob2PositionInfo(data);
                if (positionInfo == null) return null;
                mCurrentTrackUri = positionInfo.getTrackURI();
                mMetadataDoc = parseDidlLiteXml(positionInfo.getTrackMetaData());
                positionInfo.free();
                mMetadataMap = DlnaDmcPlayer.getMetadataForUri(mMetadataDoc, mCurrentTrackUri);
            } catch (android.os.RemoteException ex) {
                return null;
            }
        }
        if (mMetadataMap == null) return null;

        BigInteger fileSize = BigInteger.ZERO;
        int duration = 0;
        try {
            String sizeStr = mMetadataMap.get("size");
            fileSize = new BigInteger(sizeStr);
            duration = parseTime(mMetadataMap.get("duration"));
        } catch (Exception ex) {
            /* */
        }
        if (fileSize.compareTo(BigInteger.ZERO) <= 0 || duration <= 0) return null;
        long offset = (long)(fileSize.doubleValue() * msec / duration);
        return String.valueOf(offset);
    }

    /**
     * Hours are not padded and the fraction appears only when nonzero: 3723045 ms gives
     * "1:02:03.045" and 60000 gives "0:01:00".
     */
    private static String createTimeString(int msec) {
        int second = msec / 1000;
        int mili = msec % 1000;
        int minute = second / 60;
        second = second % 60;
        int hour = minute / 60;
        minute = minute % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(hour);
        sb.append(":");
        sb.append(zeroPad(minute, 2));
        sb.append(":");
        sb.append(zeroPad(second, 2));
        if (mili != 0) {
            sb.append(".");
            sb.append(zeroPad(mili, 3));
        }
        return sb.toString();
    }

    /**
     * Finds the res value equal to the part of uri before its first '&' and returns the attributes
     * of the res element at that same index as a name-to-value map. Null when the document or uri
     * is missing, nothing matches, or the match has no attributes.
     */
    private static Map<String, String> getMetadataForUri(Document metaDataDoc, String uri) {
        if (metaDataDoc == null || uri == null) return null;
        String[] strArray = uri.split("&");
        if (strArray.length < 1) return null;
        int index = 0;
        String[] res = DomUtil.getNodeValuesByTagName(metaDataDoc, "res");
        if (res == null) return null;
        final int length = res.length;
        for (int i = 0; i < length; i++) {
            if (res[i].equals(strArray[index])) {
                NodeList list = metaDataDoc.getElementsByTagName("res");
                NamedNodeMap attr = list.item(i).getAttributes();
                final int numAttr = attr.getLength();
                if (numAttr == 0) return null;
                Map<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < numAttr; j++) {
                    Node node = attr.item(j);
                    map.put(node.getNodeName(), node.getNodeValue());
                }
                return map;
            }
        }
        return null;
    }

    /**
     * Splits a protocolInfo fourth field at ';' into key=value pairs; a first part without '=' is
     * stored under mimeType, and parts with no value or several '=' signs, such as "a=b=c", are
     * dropped.
     */
    private static Map<String, String> parseHeader(String header) {
        if (header == null) return null;
        String[] strarray = header.split(";");
        if (strarray.length == 0) return null;
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < strarray.length; i++) {
            String[] strarraySub = strarray[i].split("=");
            if (i == 0 && (strarraySub.length == 1)) {
                map.put("mimeType", strarray[0]);
            } else if (strarraySub.length == 2) {
                map.put(strarraySub[0], strarraySub[1]);
            }
        }
        return map;
    }

    /**
     * Ten to the num, used to scale a decimal fraction: "50" has two digits, so 50 * 1000 / 100
     * gives 500 ms.
     */
    private static int pow10(int num) {
        int ret = 1;
        for (int i = 0; i < num; i++) ret *= 10;
        return ret;
    }

    /**
     * Parses times split on '.', ':' or '/' into milliseconds: H:MM:SS.F, H:MM:SS, M:SS, plain
     * seconds, and H:MM:SS.N/D. "1:02:03.5" gives 3723500 and "0:00:01.1/4" gives 1250. Null or
     * NOT_IMPLEMENTED gives -1; unparsable text is logged and gives 0.
     */
    public static int parseTime(String time) {
        if (time == null || time.equalsIgnoreCase("NOT_IMPLEMENTED")) return -1;
        int ret = 0;
        try {
            String[] strarray = time.split("[.:/]");
            switch(strarray.length) {
            case 0: {
                return 0;
            }
            case 4: {
                ret = (Integer.parseInt(strarray[0]) * 60 + Integer.parseInt(strarray[1])) * 60
                    + Integer.parseInt(strarray[2]);
                ret *= 1000;
                ret += (Integer.parseInt(strarray[3]) * 1000 / pow10(strarray[3].length()));
                break;
            }
            case 3: {
                ret = (Integer.parseInt(strarray[0]) * 60 + Integer.parseInt(strarray[1])) * 60
                    + Integer.parseInt(strarray[2]);
                ret *= 1000;
                break;
            }
            case 2: {
                ret = Integer.parseInt(strarray[0]) * 60 + Integer.parseInt(strarray[1]);
                ret *= 1000;
                break;
            }
            case 1: {
                ret = Integer.parseInt(strarray[0]);
                ret *= 1000;
                break;
            }
            default: {
                // Fraction given as numerator/denominator
                if (Integer.parseInt(strarray[4]) == 0) {
                    ret = (Integer.parseInt(strarray[0]) * 60 + Integer.parseInt(strarray[1])) * 60
                        + Integer.parseInt(strarray[2]);
                    ret *= 1000;
                    ret += (Integer.parseInt(strarray[3]) * 1000 / pow10(strarray[3].length()));
                    break;
                }
                ret = (Integer.parseInt(strarray[0]) * 60 + Integer.parseInt(strarray[1])) * 60
                    + Integer.parseInt(strarray[2]);
                ret *= 1000;
                ret += (Integer.parseInt(strarray[3]) * 1000 / Integer.parseInt(strarray[4]));
                break;
            }
            }
        } catch (Exception ex) {
            Log.e(TAG, time + ": " + ex.toString());
            return 0;
        }
        return ret;
    }

    /**
     * Ranks one protocolInfo: -1 unless both its DLNA.ORG_PN profile and its protocol appear in
     * the renderer's sink lists; otherwise the configured priority for that profile, or 0. MIME
     * type plays no part here, only in the fallback.
     */
    private int getPreferredLevel(final String protocolInfo) {
        final String format = getFormatProfile(protocolInfo);
        final String profile = getFormatProfileName(format);
        if (profile == null) return -1;
        if (!mSupportedProfiles.contains(profile)) return -1;
        final String protocol = getProtocolName(protocolInfo);
        if (protocol == null || !mSupportedProtocols.contains(protocol)) return -1;
        if (mProfilePriority.containsKey(profile)) {
            return mProfilePriority.get(profile);
        }
        return 0;
    }

    /**
     * Fallback when no resource ranks: the first resource, in map iteration order, whose MIME
     * subtype the renderer lists under the same top-level type.
     */
    private String getPreferredResNameByMimeType(Map<String, String> reslist) {
        for (final String protocolInfo : reslist.keySet()) {
            final String resName = reslist.get(protocolInfo);
            if (isSupportedMimeType(getMimeType(protocolInfo))) return resName;
        }
        return null;
    }

    /**
     * Splits at '/' or ';', so audio/mpeg;x=y gives audio and mpeg, then checks the subtype
     * against the set for that top-level type.
     */
    private boolean isSupportedMimeType(String type) {
        if (type == null) return false;
        String[] strAry = type.split("/|;");
        if (strAry.length >= 2) {
            if (strAry[0].equalsIgnoreCase(IMAGE)) {
                return isSupported(mSupportedMimeTypesImage, strAry[1]);
            } else if (strAry[0].equalsIgnoreCase(AUDIO)) {
                return isSupported(mSupportedMimeTypesAudio, strAry[1]);
            } else if (strAry[0].equalsIgnoreCase(VIDEO)) {
                return isSupported(mSupportedMimeTypesVideo, strAry[1]);
            }
        }
        if (DEBUG) Log.v(TAG, "isSupportedMimeType: " + type + " false");
        return false;
    }

    /**
     * A renderer entry with subtype * accepts every subtype of its type.
     */
    private boolean isSupported(final Set<String> set, String value) {
        for (String str : set) {
             String[] strAry = str.split("/|;");
             if (strAry.length >= 2 &&
                 (strAry[1].equalsIgnoreCase(value) ||
                  strAry[1].equals("*"))) return true;
        }
        return false;
    }

    /**
     * Third colon-separated field of a protocolInfo, e.g. video/mp4; null with fewer fields.
     */
    private String getMimeType(final String protocolInfo) {
        String[] strArray = protocolInfo.split(":");
        if (strArray.length < 3) return null;
        return strArray[2];
    }

    /**
     * Fourth colon-separated field, holding the ';'-separated DLNA parameters; null with fewer
     * fields.
     */
    private String getFormatProfile(final String protocolInfo) {
        String[] strArray = protocolInfo.split(":");
        if (strArray.length < 4) return null;
        return strArray[3];
    }

    /**
     * Returns the DLNA.ORG_PN value, so "DLNA.ORG_PN=X;DLNA.ORG_OP=01" gives X; null when absent.
     */
    private String getFormatProfileName(final String format) {
        if (format == null) return null;
        String[] strArray = format.split(";");
        for (int i = 0; i < strArray.length; i++) {
            String[] subArray = strArray[i].split("=");
            if (subArray.length == 2 &&
                    subArray[0].equalsIgnoreCase("DLNA.ORG_PN")) {
                return subArray[1];
            }
        }
        return null;
    }

    /**
     * First colon-separated field, e.g. http-get.
     */
    private String getProtocolName(final String protocolInfo) {
        String[] strArray = protocolInfo.split(":");
        if (strArray.length == 0) return null;
        return strArray[0];
    }

    /**
     * Gets the current position information.
     *
     * @return the position information, or null on failure
     */
    public final PositionInfo getCurrentPosition() {
        try {
            return PositionInfo.blob2PositionInfo(mService.getPositionInfo(mDmrUDN, mInstanceID));
        } catch  (android.os.RemoteException e) {
            Log.e(TAG, "Error occured in getPositionInfo: ", e);
        }
        return null;
    }

    /**
     * Gets the duration of the content.
     *
     * @return the duration in milliseconds
     */
    public final int getDuration() {
        // Track duration in ms from fresh position info; -1 for NOT_IMPLEMENTED, missing info or a
        // failed call, and 0 for unparsable text.
        try {
            final byte[] data = mService.getPositionInfo(mDmrUDN, mInstanceID);
            final PositionInfo info = PositionInfo.blob2PositionInfo(data);
            if (info != null) return parseTime(info.getTrackDuration());
        } catch (android.os.RemoteException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Get State info.
     *
     * @return the state
     */
    public final TransportInfo getTransportInfo() {
        // Unlike the poller's copies, the info returned here is not freed by this class.
        try {
            return TransportInfo.blob2TransportInfo(mService.getTransportInfo(mDmrUDN, mInstanceID));
        } catch  (android.os.RemoteException e) {
            Log.e(TAG, "Error occured in getTransportInfo: ", e);
        }
        return null;
    }

    /**
     * Gets the current content media infomation.
     *
     * @return the infomation
     */
    public MediaInfo getMediaInfo() {
        try {
            final byte[] data = mService.getMediaInfo(mDmrUDN, mInstanceID);
            if (data == null) return null;
            return MediaInfo.blob2MediaInfo(data);
        } catch (Exception ex) {
            Log.e(TAG, "getMediaInfo: " + ex.toString());
        }
        return null;
    }

    /**
     * Gets the protocol informations which DMR can provide.
     *
     * @return the information
     */
    public ProtocolInfo getProtocolInfo() {
        // Any failure gives null; setSinkInfo() retries on null.
        try {
            return ProtocolInfo.blob2ProtocolInfo(mService.getDmrProtocolInfo(mDmrUDN));
        } catch (Exception ex) {
            Log.e(TAG, "getProtocolInfo: " + ex.toString());
        }
        return null;
    }

    /**
     * Gets the max background music count which the DMR can provide.
     *
     * @return the max count
     */
    public int getMaxBgmCount(Context context) {
        // A missing or non-numeric column gives -1.
        final String result = getDmrCursorColumn(context, UpnpServiceCp.MAX_BGMCOUNT);
        if (result != null) {
            try {
                return Integer.valueOf(result);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Set the background music resources used by the next data source.
     *
     * @param context
     * @param reslist the map of resource URI to protocolInfo
     * @return 0 if the request is accepted, -1 if the DMR can not take that many resources.
     */
    public final int setBgmSource(Context context, Map<String, String> reslist) {
        // Stores the list for the next metadata build; when the renderer allows fewer entries it
        // returns -1 and keeps the old list. With the maximum unknown (-1), any non-null list,
        // even an empty one, is rejected, and null clears the pending list.
        if (reslist != null) {
            if (getMaxBgmCount(context) < reslist.size()) return -1;
        }
        synchronized(mBgmLock) {
            mBgmResList = reslist;
        }
        return 0;
    }
}
