/*
 * Runs a background Android service that drives a DLNA/UPnP control point through a DlnaApi
 * instance and exposes it to other components through a Binder stub. onCreate takes the Wi-Fi
 * multicast lock, gets the DlnaApi instance, points it at the app's database directory and opens
 * the service's private preferences. The first onStart merges start-Intent extras with those
 * preferences, pushes the settings into DlnaApi and starts it. It then launches two threads: one
 * repeatedly updates the device list, and one repeatedly hands the GENA observer to DlnaApi.
 * Binder calls forward to the same DlnaApi instance. onDestroy clears the shared running flag,
 * stops DlnaApi, joins both threads and releases the multicast lock.
 */
package com.draratro.huey.dlna;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Lifecycle callbacks configure and own the DlnaApi session and the two worker threads, while the
 * stub serves binder calls against it. The public constants act as projection column names, Intent
 * extra keys, preference keys and Cursor.respond() keys, so their string values matter more than
 * their Java names.
 */
public class UpnpServiceCp extends Service {
    /**
     * CONTENT_URI below is built from this authority, so changing it moves the URI too.
     */
    public static final String AUTHORITY = "com.draratro.tvsideview.huey.upnp";

    /**
     * Key of the per-device error column, the last entry of PROJECTION. The DEVICE_ERROR_CODE_*
     * numbers below share its prefix.
     */
    public static final String DEVICE_ERROR_CODE = "DEVICE_ERROR_CODE";

    /**
     * NONE is -1, which keeps it outside 0..6, the range the other codes use. A test for "no
     * error" must compare with -1, not 0, because 0 is CONNECT_ERROR.
     */
    public static final int DEVICE_ERROR_CODE_NONE = -1;
    public static final int DEVICE_ERROR_CODE_CONNECT_ERROR = 0;
    public static final int DEVICE_ERROR_CODE_CONNECT_TIMEOUT = 1;
    public static final int DEVICE_ERROR_CODE_NO_RESPONSE = 2;
    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_DEVICE = 3;
    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_CONTENT = 4;
    public static final int DEVICE_ERROR_CODE_FORBIDDEN = 5;
    public static final int DEVICE_ERROR_CODE_SERVER_ERROR = 6;

    /**
     * Key of the device state column, second to last in PROJECTION.
     */
    public static final String DEVICE_STATE = "DEVICE_STATE";

    /**
     * State codes run from 0 to 4. Here, unlike the error codes, the "unknown" value is 0 rather
     * than -1.
     */
    public static final int DEVICE_STATE_UNKNOWN = 0;
    public static final int DEVICE_STATE_ONLINE = 1;
    public static final int DEVICE_STATE_OFFLINE = 2;
    public static final int DEVICE_STATE_DISCONNECTED = 3;
    public static final int DEVICE_STATE_ERROR = 4;

    /**
     * Keys DEVICE_TYPE through MAX_BGMCOUNT each appear once in PROJECTION, and that list, not
     * this declaration order, fixes their column positions.
     */
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final String FRIENDLY_NAME = "FRIENDLY_NAME";
    public static final String HOST = "HOST";
    public static final String ICONLIST = "ICONLIST";
    public static final String LOCATION = "LOCATION";
    public static final String MAC_ADDRESS = "MAC_ADDRESS";
    public static final String MANUFACTURER = "MANUFACTURER";
    public static final String MANUFACTURER_URL = "MANUFACTURER_URL";
    public static final String MAX_BGMCOUNT = "MAX_BGMCOUNT";

    public static final String MODEL_DESCRIPTION = "MODEL_DESCRIPTION";
    public static final String MODEL_NAME = "MODEL_NAME";
    public static final String MODEL_NUMBER = "MODEL_NUMBER";
    public static final String MODEL_URL = "MODEL_URL";

    public static final String MUSIC_ROOT = "MUSIC_ROOT";
    /**
     * Unlike its neighbours, this key is lower case and is not a PROJECTION column. It names the
     * start-Intent extra and the preference that hold the interface name given to
     * DlnaApi.setNwInterface.
     */
    public static final String NETWORK_INTERFACE = "network_interface";
    public static final String PHOTO_ROOT = "PHOTO_ROOT";
    public static final String PRESENTATION_URL = "PRESENTATION_URL";
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final String SERVICE_TYPE = "SERVICE_TYPE";
    public static final String STANDARD_CDS = "STANDARD_CDS";
    public static final String STANDARD_DMR = "STANDARD_DMR";
    public static final String UDN = "UDN";
    public static final String UPC = "UPC";
    public static final String VIDEO_AUTO_SYNC_CONTAINER = "VIDEO_AUTO_SYNC_CONTAINER";
    public static final String VIDEO_LIVE_TUNER_CONTAINER = "VIDEO_LIVE_TUNER_CONTAINER";

    public static final String VIDEO_ROOT = "VIDEO_ROOT";
    public static final String X_AV_PHYSICAL_UNIT_INFO = "X_AV_PHYSIAL_UNIT_INFO";
    public static final String X_AV_SERVER_INFO = "X_AV_SERVER_INFO";
    public static final String X_DLNACAP = "X_DLNACAP";
    public static final String X_DLNADOC = "X_DLNADOC";
    public static final String X_WAKEUP_ON_LAN = "X_WAKEUP_ON_LAN";

    /**
     * Control point selectors are bit flags that can be OR-ed together. DMS_CP (1) and DMR_CP (2)
     * combine to 3, the default; adding GENERIC_DEVICE_CP (4) would give 7. NOT_START_ANY_CP is 0,
     * the empty mask. onStart passes the combined value to DlnaApi.start.
     */
    public static final int NOT_START_ANY_CP = 0;
    public static final int DMS_CP = 1;
    public static final int DMR_CP = 2;
    public static final int GENERIC_DEVICE_CP = 4;

    /**
     * Service indices 0 to 3 follow the same order as the ST_SERVICE_* strings further down.
     */
    public static final int SERVICE_CONTENT_DIRECTORY = 0;
    public static final int SERVICE_CONNECTION_MANAGER = 1;
    public static final int SERVICE_AV_TRANSPORT = 2;
    public static final int SERVICE_RENDERING_CONTROL = 3;

    /**
     * Each ioctl code is a single distinct bit (16384 is 1 << 14, 32768 is 1 << 15), so the two
     * values never overlap.
     */
    public static final int IOCTL_START_CONTROL_POINT = 16384;
    public static final int IOCTL_STOP_CONTROL_POINT = 32768;

    /**
     * These service type strings have no trailing version field, which full UPnP service type
     * strings end with.
     */
    public static final String ST_SERVICE_CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory";
    public static final String ST_SERVICE_CONNECTION_MANAGER = "urn:schemas-upnp-org:service:ConnectionManager";
    public static final String ST_SERVICE_AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport";
    public static final String ST_SERVICE_RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl";

    /**
     * Bundle key under which the static capability helpers send the cursor's current row position
     * to Cursor.respond.
     */
    public static final String EXTRAS_CURSOR_POSITION = "cursorPosition";

    /**
     * Static, so the lifecycle callbacks of every instance of this class serialize on one lock.
     * onCreate, onStart and onDestroy each hold it for their whole body.
     */
    private static final Object mLock = new Object();
    /**
     * Column order of the device projection: LOCATION is index 0, DEVICE_STATE is 30 and
     * DEVICE_ERROR_CODE is 31, 32 entries in all. Code that reads columns by position depends on
     * this order, so inserting an entry shifts every later index by one.
     */
    public static final String[] PROJECTION = {
        LOCATION,
        HOST,
        MAC_ADDRESS,
        DEVICE_TYPE,
        SERVICE_TYPE,
        FRIENDLY_NAME,
        PRESENTATION_URL,
        MANUFACTURER,
        MANUFACTURER_URL,
        MODEL_DESCRIPTION,
        MODEL_NAME,
        MODEL_NUMBER,
        MODEL_URL,
        SERIAL_NUMBER,
        UDN,
        UPC,
        X_DLNADOC,
        X_DLNACAP,
        ICONLIST,
        X_AV_PHYSICAL_UNIT_INFO,
        X_AV_SERVER_INFO,
        STANDARD_CDS,
        VIDEO_ROOT,
        MUSIC_ROOT,
        PHOTO_ROOT,
        VIDEO_AUTO_SYNC_CONTAINER,
        VIDEO_LIVE_TUNER_CONTAINER,
        X_WAKEUP_ON_LAN,
        MAX_BGMCOUNT,
        STANDARD_DMR,
        DEVICE_STATE,
        DEVICE_ERROR_CODE
    };

    public static final String MEDIA_SERVER = "MediaServer";
    public static final String MEDIA_RENDERER = "MediaRenderer";
    /**
     * The content scheme, then AUTHORITY, then a single trailing slash, with no path segments.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" +
                                AUTHORITY + "/");

    /**
     * Keys for Cursor.respond() requests. The three capability helpers below put their key in the
     * request with a null value, then read a string array stored under the same key in the reply.
     */
    public static final String RESPOND_CLEAR_CDS_CACHE_ALL = "ClearCdsCacheAll";
    public static final String RESPOND_CLEAR_CDS_CACHE_OTHERS = "ClearCdsCacheOthers";
    public static final String RESPOND_CLEAR_CDS_CACHE_UDN = "ClearCdsCacheUdn";
    public static final String RESPOND_SET_CDS_CACHE_EXPIRE_DAYS = "SetCdsCacheExpireDays";
    public static final String RESPOND_GET_SERVICE_STATE_VARIABLES = "GetServiceStateVariables";
    public static final String RESPOND_GET_SYSTEM_UPDATE_ID = "GetSystemUpdateID";
    public static final String RESPOND_GET_ACTIONS = "GetActions";
    public static final String RESPOND_GET_SERVICES = "GetServices";
    public static final String RESPOND_GET_SEARCH_CAPABILITIES = "GetSearchCapabilities";
    public static final String RESPOND_GET_SORT_CAPABILITIES = "GetSortCapabilities";
    public static final String RESPOND_GET_DEVICE_CAPABILITIES = "GetDeviceCapabilities";
    public static final String RESPOND_GET_PROTOCOL_INFO = "GetProtocolInfo";
    /**
     * Bundle keys match by exact string, spaces and hyphens included, so rewording any of these
     * values breaks any peer that still uses the old text.
     */
    public static final String RESPOND_MSEARCH_TIMEOUT = "M-Search Timeout";
    public static final String RESPOND_MSEARCH_UDN = "M-Search with UDN";
    public static final String RESPOND_IOCTL_CONTROL_POINT = "Ioctl ControlPoint";
    public static final String RESPOND_IOCTL_GET_CONTROL_POINT_STATUS = "Ioctl GetControlPointStatus";

    /**
     * DEVICE_LISTUP_MODE is used three ways. As an Intent extra it holds MASK_OFFLINE_DEVICE or
     * UNMASK_OFFLINE_DEVICE as a string. As a preference it holds a boolean. onStart also hands it
     * to DlnaApi.setProperty with the matching string.
     */
    public static final String DEVICE_LISTUP_MODE = "DEVICE_LISTUP_MODE";
    public static final String MASK_OFFLINE_DEVICE = "MASK_OFFLINE_DEVICE";
    public static final String UNMASK_OFFLINE_DEVICE = "UNMASK_OFFLINE_DEVICE";
    /**
     * Each of these keys names a start-Intent extra and a preference with the same string.
     * getParameters(Intent) reads the extra and writes the preference; getParameters() reads the
     * preference back.
     */
    public static final String CONTROL_POINT_TYPE = "control_point_type";
    public static final String XAV_CLIENT_INFO_AV = "xav_client_info_av";
    public static final String XAV_CLIENT_INFO_HN = "xav_client_info_hn";
    public static final String XAV_CLIENT_INFO_CN = "xav_client_info_cn";
    public static final String XAV_CLIENT_INFO_MN = "xav_client_info_mn";
    public static final String XAV_CLIENT_INFO_MV = "xav_client_info_mv";
    public static final String EVENT_PORT_DMS_CP = "event_port_dms_cp";
    public static final String EVENT_PORT_DMR_CP = "event_port_dmr_cp";
    public static final String SOAP_NUM = "soap_num";
    /**
     * Read from the extras of a start that arrives while already running, where onStart parses it
     * only for a log message.
     */
    public static final String REFRESH_DEVICE_LIST = "refresh_device_list";
    /**
     * Loaded, merged and persisted like the other integer settings, with the same positive-value
     * guard on Intent input.
     */
    public static final String INITIAL_MSEARCH_TIME = "initial_msearch_time";

    /**
     * Default configuration until preferences or extras override it. It asks for both DMS and DMR
     * control points (3), the listed client-info strings with no HN value, the named network
     * interface, event ports 5000 and 5001, a SOAP count of 8 and an initial M-Search time of 2.
     */
    private static final int DEFAULT_CONTROL_POINT_TYPE = DMS_CP | DMR_CP;
    private static final String DEFAULT_XAV_CLIENT_INFO_AV = "5.0";
    private static final String DEFAULT_XAV_CLIENT_INFO_HN = null;
    private static final String DEFAULT_XAV_CLIENT_INFO_CN = "Example Corporation";
    private static final String DEFAULT_XAV_CLIENT_INFO_MN = "Huey";
    private static final String DEFAULT_XAV_CLIENT_INFO_MV = "1.0";
    private static final String DEFAULT_NETWORK_INTERFACE = "tiwlan0";
    /**
     * Separate default event ports for the DMS and DMR control points; onStart passes them to
     * setEventPort as a pair.
     */
    private static final int DEFAULT_EVENT_PORT_DMS_CP = 5000;
    private static final int DEFAULT_EVENT_PORT_DMR_CP = 5001;
    private static final int DEFAULT_SOAP_NUM = 8;
    private static final int DEFAULT_INITIAL_MSEARCH_TIME = 2;
    /**
     * Set in onCreate from DlnaApi.getInstance(). Most binder methods and both worker threads use
     * it. Android runs onCreate before onBind and onStart, so it is set before any of them can
     * run.
     */
    private DlnaApi mDlna;
    /**
     * Created in onCreate. Binder threads add and remove listeners on it while the GENA thread
     * passes it to DlnaApi.dlnaNotifyGenaEvents, so it is used from several threads at once.
     */
    private HueyGenaObserver mGenaObserver;
    /**
     * Worker threads, created by the first onStart and interrupted, joined and cleared by
     * onDestroy.
     */
    private Thread mGenaThread;
    private Thread mUpdateDeviceThread;
    /**
     * Both are obtained lazily by wifiLock, first from onCreate, and reused after that.
     */
    private WifiManager mWifiMgr;
    private WifiManager.MulticastLock mMulticastLock;
    /**
     * Private preferences named after the class's simple name, opened in onCreate before any
     * onStart reads them.
     */
    private SharedPreferences mPrefs;
    /**
     * Volatile because lifecycle callbacks and the interrupted update thread write it, while both
     * worker loops read it in their conditions. Clearing it ends each loop after its current pass.
     */
    private volatile boolean mRunning;
    /**
     * True masks offline devices. It is persisted under DEVICE_LISTUP_MODE as a boolean and given
     * to DlnaApi as MASK_OFFLINE_DEVICE or UNMASK_OFFLINE_DEVICE.
     */
    private boolean bMaskOfflineDevice = true;

    /**
     * Working settings. They start from the defaults, getParameters may overwrite them, and
     * onStart then pushes most of them into DlnaApi.
     */
    private int controlPointType = DEFAULT_CONTROL_POINT_TYPE;
    private String av = DEFAULT_XAV_CLIENT_INFO_AV;
    private String hn = DEFAULT_XAV_CLIENT_INFO_HN;
    private String cn = DEFAULT_XAV_CLIENT_INFO_CN;
    private String mn = DEFAULT_XAV_CLIENT_INFO_MN;
    private String mv = DEFAULT_XAV_CLIENT_INFO_MV;
    private String ifNames = DEFAULT_NETWORK_INTERFACE;
    private int port_dms_cp = DEFAULT_EVENT_PORT_DMS_CP;
    private int port_dmr_cp = DEFAULT_EVENT_PORT_DMR_CP;
    private int soapNum = DEFAULT_SOAP_NUM;
    private int initialMsearchTime = DEFAULT_INITIAL_MSEARCH_TIME;

    /**
     * Id passed to startForeground together with a Notification built with no content.
     */
    private static final int NOTIFICATION_ID_FOREGROUND = 1;
    /**
     * Service methods looked up by reflection, resolved once in the static initializer. A field is
     * null when the running platform lacks that method.
     */
    private static Method mSetForeground;
    private static Method mStartForeground;
    private static Method mStopForeground;

    /**
     * Binder stub. Its methods run on binder threads, not the main thread, and several can run at
     * once. Most forward straight to mDlna and return its int status, or a null or serialized byte
     * array in place of a result object.
     */
    private final IUpnpServiceCp.Stub mBinder = new IUpnpServiceCp.Stub() {
                                                                          @Override
                                                                          public int callSoapAction(
                                                                                                     String udn,
                                                                                                     String serviceType,
                                                                                                     String action,
                                                                                                     String[] argNames,
                                                                                                     String[] argValues) {
                                                                              // argNames and argValues are passed through as two
                                                                              // parallel arrays, and DlnaApi's int status is
                                                                              // returned unchanged.
                                                                              return mDlna.callSoapAction(
                                                                                                          udn,
                                                                                                          serviceType,
                                                                                                          action,
                                                                                                          argNames,
                                                                                                          argValues);
                                                                          }

                                                                          @Override
                                                                          public void clearAndRefreshDeviceList(
                                                                                                                 final int timeInSecond,
                                                                                                                 final String udn) {
                                                                              // The refresh runs on a new thread so this binder
                                                                              // call returns at once. Each call creates its own
                                                                              // thread, and nothing reports back to the caller
                                                                              // when the refresh ends.
                                                                              new Thread() {
                                                                                  @Override
                                                                                  public void run() {
                                                                                      mDlna.clearAndRefreshDeviceList(
                                                                                                                       timeInSecond,
                                                                                                                       udn);
                                                                                  }
                                                                              }.start();
                                                                          }

                                                                          @Override
                                                                          public void clearAndRefreshDmrList(
                                                                                                              final int timeInSecond,
                                                                                                              final String udn) {
                                                                              // Same fire-and-forget thread pattern as
                                                                              // clearAndRefreshDeviceList, calling DlnaApi's DMR
                                                                              // variant with the same time and udn.
                                                                              new Thread() {
                                                                                  @Override
                                                                                  public void run() {
                                                                                      mDlna.clearAndRefreshDmrList(
                                                                                                                    timeInSecond,
                                                                                                                    udn);
                                                                                  }
                                                                              }.start();
                                                                          }

                                                                          @Override
                                                                          public void clearAndRefreshDmsList(
                                                                                                              final int timeInSecond,
                                                                                                              final String udn) {
                                                                              // Same fire-and-forget thread pattern, calling
                                                                              // DlnaApi's DMS variant.
                                                                              new Thread() {
                                                                                  @Override
                                                                                  public void run() {
                                                                                      mDlna.clearAndRefreshDmsList(
                                                                                                                    timeInSecond,
                                                                                                                    udn);
                                                                                  }
                                                                              }.start();
                                                                          }

                                                                          @Override
                                                                          public String[] getCurrentTransportActions(
                                                                                                                      String udn,
                                                                                                                      int instanceId) {
                                                                              // Returns DlnaApi's string array as is, including
                                                                              // null, and does not serialize it.
                                                                              return mDlna.getCurrentTransportActions(
                                                                                                                       udn,
                                                                                                                       instanceId);
                                                                          }

                                                                          @Override
                                                                          public byte[] getDeviceCapabilities(
                                                                                                               String udn,
                                                                                                               int instanceId) {
                                                                              // A null capabilities object becomes a null byte
                                                                              // array. Otherwise it is serialized with toByteArray
                                                                              // for the caller to decode on its side.
                                                                              final DmrDeviceCapabilities s =
                                                                                      mDlna.getDeviceCapabilities(
                                                                                                                   udn,
                                                                                                                   instanceId);
                                                                              return s == null ? null :
                                                                                      s.toByteArray();
                                                                          }

                                                                          @Override
                                                                          public byte[] getDmrProtocolInfo(
                                                                                                            String udn) {
                                                                              // Uses the same mDlna.getProtocolInfo(udn) call as
                                                                              // getDmsProtocolInfo and getProtocolInfo, with the
                                                                              // same null-to-null handling.
                                                                              final ProtocolInfo p =
                                                                                      mDlna.getProtocolInfo(
                                                                                                             udn);
                                                                              return p == null ? null :
                                                                                      p.toByteArray();
                                                                          }

                                                                          @Override
                                                                          public byte[] getDmsProtocolInfo(
                                                                                                            String udn) {
                                                                              final ProtocolInfo p =
                                                                                      mDlna.getProtocolInfo(
                                                                                                             udn);
                                                                              return p == null ? null :
                                                                                      p.toByteArray();
                                                                          }

                                                                          @Override
                                                                          public int getLastError(
                                                                                                   String udn) {
                                                                              // Both error getters are keyed by udn alone and
                                                                              // forward DlnaApi's answer unchanged.
                                                                              return mDlna.getLastError(udn);
                                                                          }

                                                                          @Override
                                                                          public String getLastErrorMsg(
                                                                                                         String udn) {
                                                                              return mDlna.getLastErrorMsg(udn);
                                                                          }

                                                                          @Override
                                                                          public byte[] getMediaInfo(
                                                                                                      String udn,
                                                                                                      int instanceId) {
                                                                              // Same null-or-serialize pattern as the other
                                                                              // object-returning methods, here for the media info
                                                                              // of one transport instance.
                                                                              final MediaInfo info =
                                                                                      mDlna.getMediaInfo(
                                                                                                          udn,
                                                                                                          instanceId);
                                                                              return info == null ? null :
                                                                                      info.toByteArray();
                                                                          }

                                                                          @Override
                                                                          public int getMute(
                                                                                              String udn,
                                                                                              int instanceId,
                                                                                              String channel) {
                                                                              // The mute state comes back as DlnaApi's int, not a
                                                                              // boolean, so callers decode the number themselves.
                                                                              return mDlna.getMute(
                                                                                                    udn,
                                                                                                    instanceId,
                                                                                                    channel);
                                                                          }

                                                                          @Override
                                                                          public byte[] getPositionInfo(
                                                                                                         String udn,
                                                                                                         int instanceId) {
                                                                              // Position info is fetched per call and serialized
                                                                              // fresh each time; nothing is cached here.
                                                                              final PositionInfo s =
                                                                                      mDlna.getPositionInfo(
                                                                                                             udn,
                                                                                                             instanceId);
                                                                              return s == null ? null :
                                                                                      s.toByteArray();
                                                                          }

                                                                          @Override
                                                                          public byte[] getProtocolInfo(
                                                                                                         String udn) {
                                                                              final ProtocolInfo p =
                                                                                      mDlna.getProtocolInfo(
                                                                                                             udn);
                                                                              return p == null ? null :
                                                                                      p.toByteArray();
                                                                          }

                                                                          @Override
                                                                          public byte[] getTransportInfo(
                                                                                                          String udn,
                                                                                                          int instanceId) {
                                                                              final TransportInfo info =
                                                                                      mDlna.getTransportInfo(
                                                                                                              udn,
                                                                                                              instanceId);
                                                                              return info == null ?
                                                                                      null :
                                                                                      info.toByteArray();
                                                                          }

                                                                          @Override
                                                                          public byte[] getTransportSettings(
                                                                                                              String udn,
                                                                                                              int instanceId) {
                                                                              final TransportSettings info =
                                                                                      mDlna.getTransportSettings(
                                                                                                                  udn,
                                                                                                                  instanceId);
                                                                              return info == null ?
                                                                                      null :
                                                                                      info.toByteArray();
                                                                          }

                                                                          @Override
                                                                          public int getVolume(
                                                                                                String udn,
                                                                                                int instanceId,
                                                                                                String channel) {
                                                                              // getVolume and getVolumeDB forward to separate
                                                                              // DlnaApi calls with the same udn, instance and
                                                                              // channel arguments.
                                                                              return mDlna.getVolume(
                                                                                                      udn,
                                                                                                      instanceId,
                                                                                                      channel);
                                                                          }

                                                                          @Override
                                                                          public int getVolumeDB(
                                                                                                  String udn,
                                                                                                  int instanceId,
                                                                                                  String channel) {
                                                                              return mDlna.getVolumeDB(
                                                                                                        udn,
                                                                                                        instanceId,
                                                                                                        channel);
                                                                          }

                                                                          @Override
                                                                          public byte[] listPreset(
                                                                                                    String udn,
                                                                                                    int instanceId) {
                                                                              // A null preset list becomes null; otherwise it is
                                                                              // serialized with toByteArray.
                                                                              final PresetNameList info =
                                                                                      mDlna.listPreset(
                                                                                                        udn,
                                                                                                        instanceId);
                                                                              return info == null ?
                                                                                      null :
                                                                                      info.toByteArray();
                                                                          }

                                                                          @Override
                                                                          public int next(
                                                                                           String udn,
                                                                                           int instanceId) {
                                                                              // Transport commands here return DlnaApi's int
                                                                              // status directly, with no retry or translation.
                                                                              return mDlna.next(udn,
                                                                                                 instanceId);
                                                                          }

                                                                          @Override
                                                                          public int pause(
                                                                                            String udn,
                                                                                            int instanceId) {
                                                                              return mDlna.pause(udn,
                                                                                                  instanceId);
                                                                          }

                                                                          @Override
                                                                          public int play(
                                                                                           String udn,
                                                                                           int instanceId,
                                                                                           String speed) {
                                                                              // The speed is forwarded as the caller's string; no
                                                                              // parsing or check happens here.
                                                                              return mDlna.play(udn,
                                                                                                 instanceId,
                                                                                                 speed);
                                                                          }

                                                                          @Override
                                                                          public int previous(
                                                                                               String udn,
                                                                                               int instanceId) {
                                                                              return mDlna.previous(
                                                                                                     udn,
                                                                                                     instanceId);
                                                                          }

                                                                          @Override
                                                                          public void refreshDeviceList(
                                                                                                         final int timeInSecond,
                                                                                                         final String udn) {
                                                                              // Same fire-and-forget thread pattern: the binder
                                                                              // call returns before the refresh starts, and each
                                                                              // call creates a new thread.
                                                                              new Thread() {
                                                                                  @Override
                                                                                  public void run() {
                                                                                      mDlna.refreshDeviceList(
                                                                                                               timeInSecond,
                                                                                                               udn);
                                                                                  }
                                                                              }.start();
                                                                          }

                                                                          @Override
                                                                          public void refreshDmrList(
                                                                                                      final int timeInSecond,
                                                                                                      final String udn) {
                                                                              // New thread per call for the DMR list refresh, as
                                                                              // in refreshDeviceList.
                                                                              new Thread() {
                                                                                  @Override
                                                                                  public void run() {
                                                                                      mDlna.refreshDmrList(
                                                                                                            timeInSecond,
                                                                                                            udn);
                                                                                  }
                                                                              }.start();
                                                                          }

                                                                          @Override
                                                                          public void refreshDmsList(
                                                                                                      final int timeInSecond,
                                                                                                      final String udn) {
                                                                              // New thread per call for the DMS list refresh, as
                                                                              // in refreshDeviceList.
                                                                              new Thread() {
                                                                                  @Override
                                                                                  public void run() {
                                                                                      mDlna.refreshDmsList(
                                                                                                            timeInSecond,
                                                                                                            udn);
                                                                                  }
                                                                              }.start();
                                                                          }

                                                                          @Override
                                                                          public void registerGenaListener(
                                                                                                            IHueyGenaEventListener listener) {
                                                                              // Registration goes straight to the observer and
                                                                              // does not need onStart to have run. The observer
                                                                              // reaches DlnaApi only through the GENA thread,
                                                                              // which the first onStart creates.
                                                                              mGenaObserver.registerListener(listener);
                                                                          }

                                                                          @Override
                                                                          public int seek(
                                                                                           String udn,
                                                                                           int instanceId,
                                                                                           int unit,
                                                                                           String target) {
                                                                              // unit and target are forwarded as given; this
                                                                              // method does not check that target fits the unit.
                                                                              return mDlna.seek(udn,
                                                                                                 instanceId,
                                                                                                 unit,
                                                                                                 target);
                                                                          }

                                                                          @Override
                                                                          public int selectPreset(
                                                                                                   String udn,
                                                                                                   int instanceId,
                                                                                                   String presetName) {
                                                                              return mDlna.selectPreset(
                                                                                                         udn,
                                                                                                         instanceId,
                                                                                                         presetName);
                                                                          }

                                                                          @Override
                                                                          public int setAVTransportURI(
                                                                                                        String udn,
                                                                                                        int instanceId,
                                                                                                        String uri,
                                                                                                        String metaData) {
                                                                              // The URI and its metadata string are forwarded
                                                                              // together as one call.
                                                                              return mDlna.setAVTransportURI(
                                                                                                              udn,
                                                                                                              instanceId,
                                                                                                              uri,
                                                                                                              metaData);
                                                                          }

                                                                          @Override
                                                                          public int setMute(
                                                                                              String udn,
                                                                                              int instanceId,
                                                                                              String channel,
                                                                                              boolean desiredMute) {
                                                                              return mDlna.setMute(
                                                                                                    udn,
                                                                                                    instanceId,
                                                                                                    channel,
                                                                                                    desiredMute);
                                                                          }

                                                                          @Override
                                                                          public int setNextAVTransportURI(
                                                                                                            String udn,
                                                                                                            int instanceId,
                                                                                                            String nextUri,
                                                                                                            String nextMetaData) {
                                                                              // Same pass-through as setAVTransportURI, for the
                                                                              // next URI and its metadata.
                                                                              return mDlna.setNextAVTransportURI(
                                                                                                                  udn,
                                                                                                                  instanceId,
                                                                                                                  nextUri,
                                                                                                                  nextMetaData);
                                                                          }

                                                                          @Override
                                                                          public void setNwInterface(
                                                                                                      String ifNames) {
                                                                              // Changes DlnaApi's interface right away but leaves
                                                                              // ifNames and the stored preference alone. A later
                                                                              // fresh start therefore uses the persisted or
                                                                              // default interface again.
                                                                              mDlna.setNwInterface(ifNames);
                                                                          }

                                                                          @Override
                                                                          public int setPlayMode(
                                                                                                  String udn,
                                                                                                  int instanceId,
                                                                                                  String newPlayMode) {
                                                                              return mDlna.setPlayMode(
                                                                                                        udn,
                                                                                                        instanceId,
                                                                                                        newPlayMode);
                                                                          }

                                                                          @Override
                                                                          public int setProperty(
                                                                                                  String name,
                                                                                                  String defaultValue) {
                                                                              // The parameter named defaultValue is passed as the
                                                                              // property value; onStart uses the same DlnaApi call
                                                                              // for DEVICE_LISTUP_MODE.
                                                                              return mDlna.setProperty(
                                                                                                        name,
                                                                                                        defaultValue);
                                                                          }

                                                                          @Override
                                                                          public int setVolume(
                                                                                                String udn,
                                                                                                int instanceId,
                                                                                                String channel,
                                                                                                int desiredVolume) {
                                                                              return mDlna.setVolume(
                                                                                                      udn,
                                                                                                      instanceId,
                                                                                                      channel,
                                                                                                      desiredVolume);
                                                                          }

                                                                          @Override
                                                                          public int setVolumeDB(
                                                                                                  String udn,
                                                                                                  int instanceId,
                                                                                                  String channel,
                                                                                                  int desiredVolume) {
                                                                              return mDlna.setVolumeDB(
                                                                                                        udn,
                                                                                                        instanceId,
                                                                                                        channel,
                                                                                                        desiredVolume);
                                                                          }

                                                                          @Override
                                                                          public void setWifiMulticastLock(
                                                                                                            boolean f) {
                                                                              // Acquires the multicast lock for true and releases
                                                                              // it for false. Repeating the same value has no
                                                                              // further effect, because wifiLock checks isHeld
                                                                              // first.
                                                                              wifiLock(f);
                                                                          }

                                                                          @Override
                                                                          public int stop(
                                                                                           String udn,
                                                                                           int instanceId) {
                                                                              return mDlna.stop(udn,
                                                                                                 instanceId);
                                                                          }

                                                                          @Override
                                                                          public int subscribe(
                                                                                                String serviceId,
                                                                                                String duration) {
                                                                              return mDlna.subscribe(
                                                                                                      serviceId,
                                                                                                      duration);
                                                                          }

                                                                          @Override
                                                                          public void unregisterGenaListener(
                                                                                                              IHueyGenaEventListener lis) {
                                                                              // Removes the listener from the same observer that
                                                                              // registerGenaListener added it to.
                                                                              mGenaObserver.unregisterListener(lis);
                                                                          }

                                                                          @Override
                                                                          public int unsubscribe(
                                                                                                  int subId) {
                                                                              // Takes an int id, while subscribe above takes a
                                                                              // serviceId and a duration string; both return
                                                                              // DlnaApi's int.
                                                                              return mDlna.unsubscribe(subId);
                                                                          }
                                                                      };

    /**
     * Device-list poller. The inner loop runs while cnt < 1, so each outer pass sleeps 100 ms once
     * and then calls updateDeviceList. The period is 100 ms plus the update's own duration.
     * Raising the bound to 10 would give about one second between updates while still checking
     * mRunning every 100 ms.
     */
    private Runnable mUpdateDeviceTask = new Runnable() {
                                           public void run() {
                                               int cnt = 0;
                                               Log.v("UpnpServiceCp", "run");
                                               while (mRunning) {
                                                   cnt = 0;
                                                   while (mRunning && cnt < 1) {
                                                       try {
                                                           // An interrupt from onDestroy during this sleep
                                                           // throws here. An interrupt that lands during
                                                           // updateDeviceList stays pending, so the next sleep
                                                           // throws at once.
                                                           Thread.sleep(100);
                                                       } catch (InterruptedException e) {
                                                           // Clearing mRunning ends the outer loop, but the
                                                           // break only leaves the inner loop, so
                                                           // updateDeviceList still runs once more before the
                                                           // thread exits.
                                                           mRunning = false;
                                                           break;
                                                       }
                                                       cnt++;
                                                   }
                                                   mDlna.updateDeviceList();
                                               }
                                           }
                                       };

    /**
     * Calls dlnaNotifyGenaEvents back to back with no sleep of its own, so each call's duration
     * sets the loop's pace. The loop ends once mRunning is false and the current call returns; an
     * interrupt has effect only if that call responds to it.
     */
    private Runnable mGenaTask = new Runnable() {
                                       @Override
                                       public void run() {
                                           while (mRunning) {
                                               mDlna.dlnaNotifyGenaEvents(mGenaObserver);
                                           }
                                       }
                                   };

    /**
     * Loads every setting from preferences, using the current field values as defaults, so a key
     * that was never stored leaves its field unchanged. DEVICE_LISTUP_MODE is read as a boolean
     * here, matching the putBoolean in getParameters(Intent).
     */
    private void getParameters() {
        bMaskOfflineDevice = mPrefs
                .getBoolean(DEVICE_LISTUP_MODE, bMaskOfflineDevice);
        controlPointType = mPrefs.getInt(CONTROL_POINT_TYPE, controlPointType);
        ifNames = mPrefs.getString(NETWORK_INTERFACE, ifNames);
        av = mPrefs.getString(XAV_CLIENT_INFO_AV, av);
        hn = mPrefs.getString(XAV_CLIENT_INFO_HN, hn);
        cn = mPrefs.getString(XAV_CLIENT_INFO_CN, cn);
        mn = mPrefs.getString(XAV_CLIENT_INFO_MN, mn);
        mv = mPrefs.getString(XAV_CLIENT_INFO_MV, mv);
        port_dms_cp = mPrefs.getInt(EVENT_PORT_DMS_CP, port_dms_cp);
        port_dmr_cp = mPrefs.getInt(EVENT_PORT_DMR_CP, port_dmr_cp);
        soapNum = mPrefs.getInt(SOAP_NUM, soapNum);
        initialMsearchTime = mPrefs.getInt(INITIAL_MSEARCH_TIME,
                                            initialMsearchTime);
    }

    /**
     * Merges a start Intent's extras into the fields and writes accepted values back. A null
     * Intent, as the platform passes on a sticky restart, falls back to reading preferences. An
     * Intent without extras returns at once and reads no preferences, leaving the current fields.
     * An Intent with extras overrides only the keys it carries, and stored values for the other
     * keys are not read.
     */
    private void getParameters(final Intent intent) {
        if (intent == null) {
            getParameters();
            return;
        }
        final Bundle b = intent.getExtras();
        if (b == null) {
            return;
        }
        final SharedPreferences.Editor e = mPrefs.edit();
        String key;
        String value;
        int i;
        // An unrecognized or absent string leaves bMaskOfflineDevice as it was. Unlike every other
        // key, it is still written to preferences in all cases.
        key = DEVICE_LISTUP_MODE;
        value = b.getString(key);
        if (value != null) {
            if (value.contentEquals(MASK_OFFLINE_DEVICE)) {
                bMaskOfflineDevice = true;
            } else if (value.contentEquals(UNMASK_OFFLINE_DEVICE)) {
                bMaskOfflineDevice = false;
            }
        }
        e.putBoolean(key, bMaskOfflineDevice);
        key = CONTROL_POINT_TYPE;
        i = b.getInt(key, -1);
        // A missing key reads as -1, so a start Intent without control_point_type keeps the
        // previous type, as does any negative value. An explicit 0 sets NOT_START_ANY_CP and
        // stores it.
        if (0 <= i) {
            controlPointType = i;
            e.putInt(key, i);
        }
        // String settings accept any non-null extra, including an empty string. An absent key
        // reads as null and keeps the field and the stored preference.
        key = NETWORK_INTERFACE;
        value = b.getString(key);
        if (value != null) {
            ifNames = value;
            e.putString(key, value);
        }
        key = XAV_CLIENT_INFO_AV;
        value = b.getString(key);
        if (value != null) {
            av = value;
            e.putString(key, value);
        }
        key = XAV_CLIENT_INFO_HN;
        value = b.getString(key);
        if (value != null) {
            hn = value;
            e.putString(key, value);
        }
        key = XAV_CLIENT_INFO_CN;
        value = b.getString(key);
        if (value != null) {
            cn = value;
            e.putString(key, value);
        }
        key = XAV_CLIENT_INFO_MN;
        value = b.getString(key);
        if (value != null) {
            mn = value;
            e.putString(key, value);
        }
        key = XAV_CLIENT_INFO_MV;
        value = b.getString(key);
        if (value != null) {
            mv = value;
            e.putString(key, value);
        }
        // getInt(key) gives 0 for an absent key, so the 0 < i test both skips missing extras and
        // rejects zero or negative values. For example, event_port_dms_cp = 0 keeps the current
        // port. A port sent as the string "5002" also reads as 0 and is ignored, since
        // Bundle.getInt returns the default for a value of another type.
        key = EVENT_PORT_DMS_CP;
        i = b.getInt(key);
        if (0 < i) {
            port_dms_cp = i;
            e.putInt(key, i);
        }
        key = EVENT_PORT_DMR_CP;
        // The same positive-only rule applies to the DMR port, the SOAP count and the initial
        // M-Search time below.
        i = b.getInt(key);
        if (0 < i) {
            port_dmr_cp = i;
            e.putInt(key, i);
        }
        key = SOAP_NUM;
        i = b.getInt(key);
        if (0 < i) {
            soapNum = i;
            e.putInt(key, i);
        }
        key = INITIAL_MSEARCH_TIME;
        i = b.getInt(key);
        if (0 < i) {
            initialMsearchTime = i;
            e.putInt(key, i);
        }

        // commit writes the batch synchronously on the calling thread, here inside onStart while
        // mLock is held, and returns only after the write.
        e.commit();
    }

    /**
     * Asks a device cursor for the current row's capabilities through Cursor.respond. The request
     * carries the row position under EXTRAS_CURSOR_POSITION and the capability key with a null
     * value. The answer is the string array the cursor puts under that key. A cursor whose
     * respond() leaves the key out yields null, because getStringArray returns null for missing
     * keys.
     */
    public static String[] getDeviceCapabilities(final Cursor cursor) {
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRAS_CURSOR_POSITION, cursor.getPosition());
        bundle.putString(RESPOND_GET_DEVICE_CAPABILITIES, null);
        return cursor.respond(bundle).getStringArray(RESPOND_GET_DEVICE_CAPABILITIES);
    }

    /**
     * Same request-and-read pattern as getDeviceCapabilities, keyed by
     * RESPOND_GET_SEARCH_CAPABILITIES.
     */
    public static String[] getSearchCapabilities(final Cursor cursor) {
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRAS_CURSOR_POSITION, cursor.getPosition());
        bundle.putString(RESPOND_GET_SEARCH_CAPABILITIES, null);
        return cursor.respond(bundle).getStringArray(RESPOND_GET_SEARCH_CAPABILITIES);
    }

    /**
     * Same pattern again, keyed by RESPOND_GET_SORT_CAPABILITIES.
     */
    public static String[] getSortCapabilities(final Cursor cursor) {
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRAS_CURSOR_POSITION, cursor.getPosition());
        bundle.putString(RESPOND_GET_SORT_CAPABILITIES, null);
        return cursor.respond(bundle).getStringArray(RESPOND_GET_SORT_CAPABILITIES);
    }

    /**
     * Switches foreground state through the reflected methods: startForeground or stopForeground
     * when they were found, otherwise setForeground. Every invocation failure is swallowed, so the
     * caller gets no signal when the switch does not happen.
     */
    private void setServiceForeground(final boolean foreground) {
        if (foreground) {
            // Prefer startForeground(int, Notification); fall back to setForeground(boolean).
            if (mStartForeground != null) {
                try {
                    // The return after this call keeps setForeground from also running when
                    // startForeground exists.
                    mStartForeground.invoke(this, NOTIFICATION_ID_FOREGROUND,
                                             new Notification());
                } catch (Exception e) {
                }
                return;
            }
            // Fallback for platforms where startForeground and stopForeground were not both
            // resolved.
            if (mSetForeground != null) {
                try {
                    mSetForeground.invoke(this, true);
                } catch (Exception e) {
                }
            }
        } else {
            if (mStopForeground != null) {
                try {
                    // The true argument asks stopForeground to remove the foreground notification
                    // as well.
                    mStopForeground.invoke(this, true);
                } catch (Exception e) {
                }
                return;
            }
            if (mSetForeground != null) {
                try {
                    mSetForeground.invoke(this, false);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Creates the WifiManager and its multicast lock on first use, then acquires or releases the
     * lock. MulticastLock is reference counted by default, so the isHeld checks keep at most one
     * acquisition outstanding that a single release undoes. For example, wifiLock(true) twice then
     * wifiLock(false) once leaves the lock released. If getSystemService gives null, nothing is
     * held and the next call tries again.
     */
    private void wifiLock(final boolean f) {
        if (mWifiMgr == null) {
            mWifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        if (mMulticastLock == null) {
            if (mWifiMgr != null) {
                mMulticastLock = mWifiMgr.createMulticastLock("UpnpServiceCp");
            }
        }
        if (mMulticastLock != null) {
            if (f) {
                if (mMulticastLock.isHeld() == false) {
                    mMulticastLock.acquire();
                }
            } else {
                if (mMulticastLock.isHeld()) {
                    mMulticastLock.release();
                }
            }
        }
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        // Returns the same stub for every bind, whatever the Intent. Binding does not start the
        // control point; that happens in onStart.
        return mBinder;
    }

    @Override
    public final void onCreate() {
        // mRunning starts false so that the first onStart takes the configure-and-start branch.
        synchronized (mLock) {
            Log.v("UpnpServiceCp", "onCreate");
            mRunning = false;
            // The multicast lock is taken here at creation, before DlnaApi starts, and held until
            // onDestroy.
            wifiLock(true);
            mDlna = DlnaApi.getInstance();
            mGenaObserver = new HueyGenaObserver();
            // getDatabasePath resolves a file name inside the app's database directory, and
            // getParent strips that name, leaving the directory path that DlnaApi receives.
            final String dbFile = this.getDatabasePath("_").getParent();
            mDlna.setDbDir(dbFile);
            // The preference file name is the class's simple name, UpnpServiceCp, in private mode.
            mPrefs = this.getSharedPreferences(getClass().getSimpleName(),
                                                Context.MODE_PRIVATE);
        }
    }

    @Override
    public final void onDestroy() {
        synchronized (mLock) {
            Log.v("UpnpServiceCp", "onDestroy...");
            // mRunning is cleared first so neither worker loop begins another pass once the stop
            // and interrupts below happen.
            mRunning = false;
            // DlnaApi is stopped before the joins. The GENA thread can exit only after its current
            // dlnaNotifyGenaEvents call returns.
            mDlna.stop();
            // The joins run while mLock is held, so any other lifecycle callback of this class
            // waits until both threads have ended or a join is interrupted.
            if ((mUpdateDeviceThread != null) && mUpdateDeviceThread.isAlive()) {
                mUpdateDeviceThread.interrupt();
                try {
                    // An interrupt of the destroying thread during join is swallowed and teardown
                    // continues.
                    mUpdateDeviceThread.join();
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
            mUpdateDeviceThread = null;
            if ((mGenaThread != null) && mGenaThread.isAlive()) {
                mGenaThread.interrupt();
                try {
                    mGenaThread.join();
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
            mGenaThread = null;
            // The multicast lock taken in onCreate is released last, after the joins.
            wifiLock(false);
            super.onDestroy();
            Log.v("UpnpServiceCp", "onDestroy...done");
        }
    }

    @Override
    public final void onStart(final Intent intent, final int startId) {
        synchronized (mLock) {
            Log.v("UpnpServiceCp", "onStart");
            if (mRunning == false) {
                getParameters(intent);
                mRunning = true;
                // DlnaApi is configured in a fixed order: listing mode, client info, network
                // interface, SOAP count and event ports. Every setter runs before start.
                mDlna.setProperty(
                                   DEVICE_LISTUP_MODE,
                                   bMaskOfflineDevice ? MASK_OFFLINE_DEVICE
                                           : UNMASK_OFFLINE_DEVICE);
                mDlna.setXAvClientInfo(av, hn, cn, mn, mv);
                mDlna.setNwInterface(ifNames);
                mDlna.setSoapNum(soapNum);
                mDlna.setEventPort(port_dms_cp, port_dmr_cp);
                // start receives the control point bit mask, for example 3 for DMS plus DMR, or 0
                // for NOT_START_ANY_CP.
                mDlna.start(controlPointType);
                // Called after DlnaApi.start and before the worker threads exist, with zero and
                // null for every other argument.
                DmsCursor.notifyDeviceListChanged(
                        0,
                        null,
                        null, null, null, null);
                // Named threads make these workers easy to pick out in thread dumps. They inherit
                // the daemon status of the thread that creates them.
                mUpdateDeviceThread = new Thread(null, mUpdateDeviceTask,
                                                  "UpdateDeviceService");
                mUpdateDeviceThread.start();
                mGenaThread = new Thread(null, mGenaTask, "GenaService");
                mGenaThread.start();
            } else {
                // Reached for a start while already running. Extras other than REFRESH_DEVICE_LIST
                // are ignored, so new settings take effect only after the service is destroyed and
                // started again.
                final Bundle b = intent.getExtras();
                if (b != null) {
                    final String s = b
                            .getString(REFRESH_DEVICE_LIST);
                    if (s != null) {
                        // Only logs: no refresh happens here, and the parsed number is used just
                        // to build the message.
                        Log.e("UpnpServiceCp", "NEVERREACHED: RefreshDeviceList("
                                + Integer.valueOf(s) + ")");
                    }
                }
            }
        }
    }

    static {
        // startForeground and stopForeground are resolved in one try block. If either is missing,
        // both end up null and setServiceForeground falls back to setForeground in both
        // directions.
        try {
            mStartForeground = Service.class
                    .getMethod("startForeground", new Class[] {
                            int.class,
                            Notification.class
                    });
            mStopForeground = Service.class
                    .getMethod("stopForeground", new Class[] {boolean.class });
        } catch (NoSuchMethodException e) {
            mStartForeground = mStopForeground = null;
        }
        try {
            // setForeground is looked up on its own, so whether it is found does not depend on the
            // other two.
            mSetForeground = Service.class
                    .getMethod("setForeground", new Class[] {boolean.class });
        } catch (NoSuchMethodException e) {
            mSetForeground = null;
        }
    }
}
