package standin.scalar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a TV on the home network that speaks the web API (an outside host, not rebuilt).
 * It listens on loopback only: it answers SSDP M-SEARCH requests on a UDP port, serves its device
 * description over HTTP, and answers the JSON-RPC calls the client makes to its "system",
 * "accessControl" and "appControl" services from the request and its own state (power, its Wake-on-LAN setting ({@link #offerWolMode}), the PIN it
 * shows, the registered clients, the methods each service offers, its remote's IRCC codes, the
 * text field on its screen, its applications; a launch it refuses, {@link #refuseLaunches}; the port of its RDIS daemon, {@link #offerRdis}). It takes IRCC key codes over SOAP and keeps the
 * names of the keys pressed, the text typed and the application launched. Set up as a recorder,
 * it also serves its recorded titles: ContentDirectory Browse of a title's metadata (one MPEG-2
 * stream at {@link #streamUrl}, or a copy-once title with its copy for mobiles, {@link #setMobileCopy}) and the title's info (X_GetTitleInfo, no details; X_GetTitleInfoExt, its title and recording start). A TV with a
 * recorder ({@link #offerRecording}) also offers the "recording" service: it stores the timers it
 * is sent (addSchedule; their start in Japan time with a numeric offset, their channel named as the service it receives with that uri), lists them (getScheduleList), deletes one by its id (deleteSchedule) and
 * names the stored ones a new timer overlaps (getConflictScheduleList), and lists the recordings that failed with their reasons (getHistoryList, {@link #holdFailedRecording}); it records to a USB HDD,
 * whose state its system service gives (getStorageList) and whose titles avContent lists (getContentList of
 * usb:recStorage, {@link #holdRecording}). A recorder with a live
 * tuner ({@link #offerLiveTuner}) names its live tuner container in its description, lists the
 * terrestrial services its tuner receives (X_GetLiveChList: their ids and play status, both ways)
 * and answers a Browse of a service's tuning object ("TUNTRD_" and the id) with the live channel:
 * one DTCP-IP stream (AVC, SD, for mobiles) at {@link #liveUrl}; a service it does not receive is no such object
 * (701). A BD recorder with XSRS scheduled recording ({@link #offerScheduledRecording}) describes
 * itself as one (a 2018 model) and lists the schedules it holds ({@link #holdSchedule}: set by the
 * user, or automatic ones the recorder set itself) by X_GetRecordScheduleList, a page at a time from
 * the StartingIndex and RequestedCount asked (or refuses them, {@link #refuseSchedules}); it keeps a schedule it is
 * sent (X_CreateRecordSchedule) and changes one's repeat (X_UpdateRecordSchedule). A TV with data-broadcast
 * web apps ({@link #offerLorraTro}) offers the "lorraTro" service: its broadcast type, the
 * connection mode, and the web-app events it is given ({@link #openWebApp}), one for each
 * long-polling requestToNotifyEvent; it serves each web app's page (its title) at the path of its
 * address, such as its own {@link #webAppUrl}. A TV that receives broadcast services ({@link #receive}) offers
 * the "avContent" channel list (its schemes, sources and each source's channels, a page at a time),
 * turns to the one it is told to play (setPlayContent, then named by getPlayingContentInfo, {@link #getShowing}),
 * and keeps the channel visibilities and favourite lists it is sent (in standby, {@link #standby},
 * it answers them that its display is off). Its recorder says by X_GetServiceStatus whether it
 * can stream or dub a title now, or why not ({@link #busy}); it plays a title it is asked to
 * (X_PlayControlTitle, {@link #getPlayingTitle}) and gives its power and play status (X_GetPlayStatus). A BD recorder or
 * nasne also answers its HTTP API (JSON): its software version, its HDD power saving mode and mobile bitrate, each read
 * and set ({@link #listenAtApiPort}: also at the port the device serves it at). While it runs, the settings {@link #SEARCH_ADDRESS_SETTING} (where the
 * discovery sends M-SEARCH) and {@link #LOCATION_SETTING} (its description URL) point at it.
 */
public class TvStandIn {

    /** The setting of the SSDP searcher: where M-SEARCH requests go ("host:port"). */
    public static final String SEARCH_ADDRESS_SETTING = "ssdp.search.address";
    /** The setting that holds the description URL of the running stand-in. */
    public static final String LOCATION_SETTING = "scalar.tv.location";

    public static final String UDN = "uuid:00000000-0000-1000-8000-standintv001";
    public static final String FRIENDLY_NAME = "BRAVIA";
    public static final String MODEL = "STANDIN-TV1";
    /** The recorder's USB HDD, as its system and avContent services name it. */
    private static final String USB_STORAGE = "usb:recStorage";
    /** The size of its USB HDD in MB. */
    private static final int USB_STORAGE_MB = 476940;
    /** The URI of the one application the TV offers. */
    public static final String APP_URI = "com.standin.intent:video";

    /**
     * The keys of its remote, by IRCC name: those of the remote layouts' IRCC keys, the key table
     * (Key) and the widget's commands (Command) of the program, but the home theatre's (BDV:).
     */
    private static final String[] KEY_NAMES = {"Up", "Down", "Left", "Right", "Confirm", "Return", "Options", "Home",
        "TopMenu", "PopUpMenu", "Num1", "Num2", "Num3", "Num4", "Num5", "Num6", "Num7", "Num8", "Num9", "Num0",
        "Num12", "Digital", "BS", "CS", "TvSatellite", "TenKey", "DOT", "Play", "Stop", "Pause", "Forward", "Rewind",
        "Next", "Prev", "Advance", "Replay", "Mute", "Display", "VolumeUp", "VolumeDown", "Eject", "Favorites",
        "Audio", "SubTitle", "Yellow", "Blue", "Red", "Green", "Function", "Angle", "ChannelUp", "ChannelDown",
        "Input", "PowerOff", "TvPower"};

    private final Map<String, String> mRegistered = new HashMap<String, String>();
    private final String mPin = "4321";
    private boolean mPowerOn = true;
    /** Its Wake-on-LAN setting (getWolMode/setWolMode, offered by {@link #offerWolMode}); null: none. */
    private Boolean mWol;
    /** The remote's keys: name and IRCC code (13 bytes, Base64), as getRemoteControllerInfo gives them. */
    private final Map<String, String> mKeys = new java.util.LinkedHashMap<String, String>();
    /** Each service's methods: name and version, as getMethodTypes lists them. */
    private final Map<String, String[][]> mMethods = new HashMap<String, String[][]>();
    private final java.util.List<String> mPressed = new java.util.ArrayList<String>();
    private String mTextForm = "";
    private String mActiveApp;
    private String mGeneration = "1.0.0";
    private String mInterfaceVersion = "1.0.0";
    /** The host its SSDP answers give in LOCATION; loopback unless set. */
    private volatile String mAnnouncedHost = InetAddress.getLoopbackAddress().getHostAddress();
    private boolean mRecorder;
    private boolean mMobileCopy;
    /** The timers set on its recorder, in the order they were added (JSON as getScheduleList gives them). */
    private final java.util.List<JSONObject> mTimers = new java.util.ArrayList<JSONObject>();
    /** The titles its recorder recorded to its USB HDD (JSON as getContentList 1.2 gives them). */
    private final java.util.List<JSONObject> mRecordings = new java.util.ArrayList<JSONObject>();
    /** The recordings that failed, newest last (JSON as getHistoryList gives them). */
    private final java.util.List<JSONObject> mFailures = new java.util.ArrayList<JSONObject>();
    /** The last timer id handed out. */
    private int mTimerIds;
    /** The error code addSchedule answers instead of storing the timer; 0: none. */
    private int mAddError;
    /** The port of the TV's RDIS daemon its description names (no session control); 0: none. */
    private int mRdisPort;
    /** The error code setActiveApp answers instead of launching; 0: none. */
    private int mLaunchError;
    /** The terrestrial services its live tuner receives: service id and name. */
    private final Map<Integer, String> mLiveChannels = new java.util.LinkedHashMap<Integer, String>();
    /** The recorder is a BD recorder with XSRS scheduled recording. */
    private boolean mScheduledRecording;
    private boolean mNasne;
    /** The TV takes remote access (X_Telepathy_Enabled in its description). */
    private boolean mRemoteAccess;
    /**
     * The schedules on its recorder (XSRS): id, title, start, creator ("1100": the recorder itself),
     * duration, channel id, broadcasting type, repeat condition, channel name (null: it names none).
     */
    private final java.util.List<String[]> mSchedules = new java.util.ArrayList<String[]>();
    /** The titles on its recorder's disk (XSRS): id, title, start, protected ("1") or not ("0"). */
    private final java.util.List<String[]> mTitles = new java.util.ArrayList<String[]>();
    /** The ids of the titles it marks new. */
    private final java.util.Set<String> mNewTitles = new java.util.HashSet<String>();
    /** The title its recorder plays (X_PlayControlTitle), with the operation; null: none. */
    private volatile String mPlayingTitle;
    private volatile String mPlayOperation;
    /** Why the recorder cannot stream or dub a title now (X_GetServiceStatus causeID); 0: it can. */
    private volatile int mBusyCause;
    /** X_GetRecordScheduleList is refused (403): the recorder does not take this phone. */
    private volatile boolean mSchedulesRefused;
    /** The TV's external inputs (JSON as getCurrentExternalInputsStatus gives them); null: none offered. */
    private JSONArray mInputs;
    /** What the TV shows now (JSON as getPlayingContentInfo gives it); null: nothing yet. */
    private JSONObject mPlaying;
    /** The web-app events not yet handed out (JSON as requestToNotifyEvent gives them). */
    private final java.util.List<JSONObject> mWebAppEvents = new java.util.ArrayList<JSONObject>();
    /** The pages of the web apps opened, by the path of their address. */
    private final Map<String, String> mWebAppPages = new java.util.concurrent.ConcurrentHashMap<String, String>();
    /** The area of its broadcasts ("JPN": a Japanese TV) getSystemInformation gives; none unless set. */
    private String mArea;
    /** The broadcast services it receives, in channel order (JSON as getContentList 1.2 gives them). */
    private final java.util.List<JSONObject> mChannels = new java.util.ArrayList<JSONObject>();
    /** Its favourite lists ("fav:tv?id=1" to "4"): the uris of their channels, as setFavoriteContentList set them. */
    private final Map<String, JSONArray> mFavourites = new HashMap<String, JSONArray>();

    public TvStandIn() {
        // Each key of its remote: the IRCC code of category 1 and the key's number.
        for (String name : KEY_NAMES) {
            mKeys.put(name, Base64.getEncoder().encodeToString(
                    new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, (byte) (mKeys.size() + 1), 3}));
        }
        mMethods.put("system", new String[][] {{"getSystemInformation", "1.0"}, {"getRemoteControllerInfo", "1.0"},
                {"getPowerStatus", "1.0"}, {"setPowerStatus", "1.0"}, {"getInterfaceInformation", "1.0"}});
        mMethods.put("accessControl", new String[][] {{"actRegister", "1.0"}});
        mMethods.put("appControl", new String[][] {{"getTextForm", "1.0"}, {"setTextForm", "1.0"},
                {"getApplicationList", "1.0"}, {"setActiveApp", "1.0"}});
    }
    private HttpServer mHttp;
    private SsdpResponder mSsdp;
    /** The HTTP API at the device's own port ({@link #API_PORT}); null unless listening there. */
    private HttpServer mApi;

    /** The port a BD recorder or nasne serves its HTTP API at. */
    public static final int API_PORT = 64210;
    /** Its HTTP API's settings: the HDD power saving mode (0: off) and the mobile bitrate. */
    private int mHddPowerSaving;
    private int mMobileBitrate;

    /** Starts the HTTP and SSDP listeners on free loopback ports and publishes the settings. */
    public synchronized void start() throws IOException {
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        mHttp = HttpServer.create(new InetSocketAddress(loopback, 0), 8);
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mHttp.start();
        mSsdp = new SsdpResponder(UDN, () -> "http://" + mAnnouncedHost + ":" + mHttp.getAddress().getPort() + "/dd.xml");
        System.setProperty(LOCATION_SETTING, location());
    }

    /**
     * Not synchronized: stopping the HTTP server waits for its dispatcher, which may be answering
     * a request that waits for this stand-in's lock.
     */
    public void stop() {
        System.clearProperty(LOCATION_SETTING);
        if (mSsdp != null) {
            mSsdp.close();
        }
        if (mHttp != null) {
            mHttp.stop(0);
        }
        if (mApi != null) {
            mApi.stop(0);
        }
    }

    /**
     * The recorder's HTTP API is also answered at {@link #API_PORT} of this machine, where the
     * phone asks a recorder found on the home network (at its announced host) for it.
     */
    public synchronized void listenAtApiPort() throws IOException {
        mApi = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), API_PORT), 8);
        mApi.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mApi.start();
    }

    /** The PIN the TV shows on its screen while a client registers. */
    public String getPin() {
        return mPin;
    }

    /**
     * The phone was registered with the PIN before: the TV knows its client id. Returns the auth
     * cookie ("auth=...") the TV handed out then.
     */
    public synchronized String pair(String clientId) {
        final String token = UUID.randomUUID().toString();
        mRegistered.put(clientId, token);
        return "auth=" + token;
    }

    /** The names of the keys pressed (IRCC START codes received), in order. */
    public synchronized java.util.List<String> getPressedKeys() {
        return new java.util.ArrayList<String>(mPressed);
    }

    /** The model generation getSystemInformation gives ("6.0.0": a 2024 model); 1.0.0 unless set. */
    public synchronized void setGeneration(String generation) {
        mGeneration = generation;
    }

    /**
     * The web API version getInterfaceInformation gives: 1.0.0 (a TV that registers clients with a
     * PIN) unless set; from 3.0.0 a TV that registers clients by auto pairing.
     */
    public synchronized void setInterfaceVersion(String interfaceVersion) {
        mInterfaceVersion = interfaceVersion;
    }

    /**
     * The host its SSDP answers name in LOCATION. Discovery lists a TV it does not know only at a
     * LAN or "0.0.0.0" (this machine) address, never at a loopback one.
     */
    public synchronized void setAnnouncedHost(String host) {
        mAnnouncedHost = host;
    }

    /** The text in the TV's text field. */
    public synchronized String getTextForm() {
        return mTextForm;
    }

    /** The URI of the application last launched by setActiveApp. */
    public synchronized String getActiveApp() {
        return mActiveApp;
    }

    /** The title of the broadcast service it shows (as getPlayingContentInfo names it); null: none. */
    public synchronized String getShowing() {
        return mPlaying == null ? null : mPlaying.optString("title", null);
    }

    /** The TV has a recorder: its description and method list offer the "recording" service. */
    public synchronized void offerRecording() {
        mMethods.put("recording", new String[][] {{"addSchedule", "1.0"}, {"getConflictScheduleList", "1.0"},
                {"getScheduleList", "1.0"}, {"deleteSchedule", "1.0"}, {"getHistoryList", "1.0"}});
        // it records to its USB HDD, whose state its system service gives
        java.util.List<String[]> methods = new java.util.ArrayList<String[]>(java.util.Arrays.asList(mMethods.get("system")));
        methods.add(new String[] {"getStorageList", "1.1"});
        mMethods.put("system", methods.toArray(new String[0][]));
    }

    /** A title the recorder recorded to its USB HDD (an hour of channel 1 from start, 7,000 MB), not yet played. */
    public synchronized void holdRecording(String title, String start) throws JSONException {
        mRecordings.add(new JSONObject().put("uri", USB_STORAGE + "?id=" + (mRecordings.size() + 1)).put("title", title)
                .put("channelName", "Channel 1").put("startDateTime", start).put("durationSec", 3600).put("sizeMB", 7000)
                .put("isAlreadyPlayed", false).put("storageUri", USB_STORAGE));
    }

    /** A timer set on the recorder earlier (an hour on channel 1 from start, once). */
    public synchronized void holdTimer(String title, String start) throws JSONException {
        mTimers.add(new JSONObject().put("id", String.valueOf(++mTimerIds)).put("type", "record").put("title", title)
                .put("uri", "tv:isdbt?trip=32736.32736.1024&srvName=Channel%201").put("channelName", "Channel 1").put("startDateTime", start)
                .put("durationSec", 3600).put("repeatType", "1").put("overlapStatus", "notOverlapped").put("recordingStatus", "notStarted"));
    }

    /** A recording that failed on the recorder (an hour on channel 1 from start), with the reason the TV gives. */
    public synchronized void holdFailedRecording(String title, String start, int reasonId, String reasonMsg) throws JSONException {
        mFailures.add(new JSONObject().put("id", String.valueOf(mFailures.size() + 1)).put("title", title).put("channelName", "Channel 1")
                .put("startDateTime", start).put("durationSec", 3600).put("reasonId", reasonId).put("reasonMsg", reasonMsg));
    }

    /**
     * The TV runs the web apps of its data broadcast (ARIB): its description and method list offer
     * the "lorraTro" service.
     */
    public synchronized void offerLorraTro() {
        mMethods.put("lorraTro", new String[][] {{"getLorraTroServerInfo", "1.0"}, {"setConnectionMode", "1.0"},
                {"requestToNotifyEvent", "1.0"}, {"sendMessage", "1.0"}});
    }

    /**
     * The TV shows this broadcast service (uri as "tv:dvbt?trip=..&srvName=.."): its description
     * and method list offer the "avContent" service, whose getPlayingContentInfo names it.
     */
    public synchronized void watch(String uri, String serviceName) throws JSONException {
        mMethods.put("avContent", new String[][] {{"getPlayingContentInfo", "1.0"}});
        mPlaying = new JSONObject().put("uri", uri).put("source", uri.substring(0, uri.indexOf('?'))).put("title", serviceName);
    }

    /**
     * The TV has external inputs with these titles, HDMI ports 1, 2, ...: its "avContent" service
     * (with what it lists already) lists them (getCurrentExternalInputsStatus).
     */
    public synchronized void offerInputs(String... titles) throws JSONException {
        mInputs = new JSONArray();
        for (int i = 0; i < titles.length; i++) {
            mInputs.put(new JSONObject().put("uri", "extInput:hdmi?port=" + (i + 1)).put("title", titles[i])
                    .put("connection", true).put("label", "").put("icon", "meta:hdmi"));
        }
        java.util.List<String[]> methods = new java.util.ArrayList<String[]>();
        if (mMethods.containsKey("avContent")) {
            methods.addAll(java.util.Arrays.asList(mMethods.get("avContent")));
        }
        methods.add(new String[] {"getCurrentExternalInputsStatus", "1.0"});
        mMethods.put("avContent", methods.toArray(new String[0][]));
    }

    /** The TV is turned off with its own remote: it goes to standby (getPowerStatus), until setPowerStatus turns it on. */
    public synchronized void standby() {
        mPowerOn = false;
    }

    /** The TV has a Wake-on-LAN setting, on or off: its system service offers getWolMode and setWolMode. */
    public synchronized void offerWolMode(boolean enabled) {
        mWol = enabled;
        java.util.List<String[]> methods = new java.util.ArrayList<String[]>(java.util.Arrays.asList(mMethods.get("system")));
        methods.add(new String[] {"getWolMode", "1.0"});
        methods.add(new String[] {"setWolMode", "1.0"});
        mMethods.put("system", methods.toArray(new String[0][]));
    }

    /** The TV takes remote access from away: its description says so (X_Telepathy_Enabled). */
    public synchronized void offerRemoteAccess() {
        mRemoteAccess = true;
    }

    /** Whether its Wake-on-LAN is on. */
    public synchronized boolean isWolEnabled() {
        return Boolean.TRUE.equals(mWol);
    }

    /** Whether the TV is on (not in standby). */
    public synchronized boolean isPowerOn() {
        return mPowerOn;
    }

    /**
     * The area its getSystemInformation gives, and its region ("JPN": a Japanese TV, whose remote
     * type is the Japanese one; a 2015 or later model names it by its region).
     */
    public synchronized void setArea(String area) {
        mArea = area;
    }

    /**
     * The TV receives this broadcast service (uri as "tv:isdbt?trip=..&srvName=..", shown in the
     * guide as the TV decides, "auto"): its method list offers the "avContent" channel list
     * (getSchemeList, getSourceList, getContentCount 1.1, getContentList 1.2), which lists it under
     * its source as a TV service ("tv") with its broadcast triplet, and the channel settings (setTvContentVisibility, setFavoriteContentList).
     */
    public synchronized void receive(String uri, String dispNum, String name) throws JSONException {
        final java.util.List<String[]> methods = new java.util.ArrayList<String[]>(java.util.Arrays.asList(
                mMethods.containsKey("avContent") ? mMethods.get("avContent") : new String[0][]));
        if (mChannels.isEmpty()) {
            methods.addAll(java.util.Arrays.asList(new String[][] {{"getSchemeList", "1.0"}, {"getSourceList", "1.0"},
                    {"getContentCount", "1.1"}, {"getContentList", "1.2"}, {"setTvContentVisibility", "1.0"},
                    {"setFavoriteContentList", "1.0"}, {"setPlayContent", "1.0"}}));
        }
        mMethods.put("avContent", methods.toArray(new String[0][]));
        // a TV service ("tv"), with its broadcast triplet as its uri names it (trip=ONID.TSID.SID)
        final String trip = uri.replaceFirst(".*[?&]trip=([^&]*).*", "$1");
        mChannels.add(new JSONObject().put("uri", uri).put("title", name).put("dispNum", dispNum).put("index", mChannels.size())
                .put("programMediaType", "tv").put("tripletStr", trip).put("visibility", "visible").put("epgVisibility", "auto").put("channelSurfingVisibility", "visible"));
    }

    /** How the guide shows the channel with this uri ("visible", "invisible", "auto"), as set last; null if it receives none. */
    public synchronized String getEpgVisibility(String uri) {
        for (JSONObject channel : mChannels) {
            if (channel.optString("uri").equals(uri)) {
                return channel.optString("epgVisibility");
            }
        }
        return null;
    }

    /** The broadcast opens a web app: the next requestToNotifyEvent hands out its "open" event. */
    public synchronized void openWebApp(String url, String title, String desc) throws JSONException {
        mWebAppEvents.add(new JSONObject().put("eventName", "open").put("url", url).put("title", title).put("desc", desc));
        mWebAppPages.put(java.net.URI.create(url).getPath(), "<!DOCTYPE html><html><head><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + desc + "</p></body></html>");
    }

    /** The address of a web app's page on its own HTTP server (once started), served once the app is opened. */
    public String webAppUrl(String name) {
        return httpBase() + "/" + name;
    }

    /** The timers stored on the recorder (each with its id, type, uri, title, startDateTime, durationSec). */
    public synchronized java.util.List<JSONObject> getTimers() {
        return new java.util.ArrayList<JSONObject>(mTimers);
    }

    /** The TV takes cursor input: its description names its RDIS daemon's port, with no session control. */
    public synchronized void offerRdis(int port) {
        mRdisPort = port;
    }

    /** From now on setActiveApp refuses every launch with this error code (0: launches again). */
    public synchronized void refuseLaunches(int errorCode) {
        mLaunchError = errorCode;
    }

    /** From now on addSchedule refuses every timer with this error code (0: accepts again). */
    public synchronized void refuseTimers(int errorCode) {
        mAddError = errorCode;
    }

    /**
     * From now on the recorder is busy for this cause (999: another one, as a stream it already
     * serves), which X_GetServiceStatus gives for any title (0: free again).
     */
    public void busy(int cause) {
        mBusyCause = cause;
    }

    /** The title its recorder plays (X_PlayControlTitle) and how it was asked ("resumeplay", ...), or null. */
    public String[] getPlayingTitle() {
        return mPlayingTitle == null ? null : new String[] {mPlayingTitle, mPlayOperation};
    }

    /** Whether its recorder's disk holds the title with this id (XSRS; holdTitle, X_DeleteTitle). */
    public synchronized boolean holdsTitle(String id) {
        for (String[] t : mTitles) {
            if (t[0].equals(id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isRegistered(String clientId) {
        return mRegistered.containsKey(clientId);
    }

    private String httpBase() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mHttp.getAddress().getPort();
    }

    /** The TV records to its own disk: its description lists its ContentDirectory and PvrControl services. */
    public synchronized void setRecorder(boolean recorder) {
        mRecorder = recorder;
    }

    /**
     * The recorder keeps a copy-once title with its copy for mobiles: a title's metadata lists its
     * HD stream and the MP4 copy for mobiles at {@link #mobileUrl} (both DTCP-IP, one copy left); its
     * description names its container of copies for mobiles, and its title list marks each title's
     * copy for mobiles (portableRecordFile, target MOB).
     */
    public synchronized void setMobileCopy(boolean mobileCopy) {
        mMobileCopy = mobileCopy;
    }

    /** Where the copy for mobiles of a recorded title is served. */
    public String mobileUrl(String objectId) {
        return httpBase() + "/mobile/" + objectId;
    }

    /**
     * The TV is a BD recorder with XSRS scheduled recording: its description names it "Sony-BDZ"
     * (model description "BDZ-201810") and offers X_ScheduledRecording beside its recorder services;
     * as a recorder it has no web API, so discovery takes it for an XSRS recorder alone.
     */
    public synchronized void offerScheduledRecording() {
        mRecorder = true;
        mScheduledRecording = true;
    }

    /**
     * The recorder is a nasne: its description names the model "nasne" and offers X_ScheduledRecording
     * beside its recorder services (its schedules and titles, as a BD recorder's); as a recorder it
     * has no web API, so discovery takes it for an XSRS recorder alone.
     */
    public synchronized void offerAsNasne() {
        mRecorder = true;
        mNasne = true;
    }

    /**
     * A schedule on the recorder (an hour on channel 1 from start, once); auto: an automatic one
     * the recorder set itself (creator 1100), else one the user set (creator 1000).
     */
    public synchronized void holdSchedule(String title, String start, boolean auto) {
        mSchedules.add(new String[] {String.valueOf(mSchedules.size() + 1), title, start, auto ? "1100" : "1000", "3600", "1024", "2", "1", "Channel 1"});
    }

    /**
     * A title recorded on its disk (an hour of channel 1 from start, by a timer the user set: creator
     * 1000), listed by X_GetTitleList; id as the recorder names it ("0x" and eleven hex digits), its
     * stream the one Browse answers.
     */
    public synchronized void holdTitle(String id, String title, String start) {
        mTitles.add(new String[] {id, title, start, "0"});
    }

    /** The title is marked new (not yet played: titleNewFlag 1) in the title list, as a recorder marks one. */
    public synchronized void markNew(String id) {
        mNewTitles.add(id);
    }

    /**
     * From now on the recorder refuses to list its schedules (HTTP 403), as a recorder does for a
     * phone it was not registered with under its owner's account.
     */
    public void refuseSchedules() {
        mSchedulesRefused = true;
    }

    /** The recorder has a live tuner that receives this terrestrial service. */
    public synchronized void offerLiveTuner(int serviceId, String name) {
        mLiveChannels.put(serviceId, name);
    }

    /** Where the live stream of a service its tuner receives is served. */
    public String liveUrl(int serviceId) {
        return httpBase() + "/live/" + serviceId;
    }

    /** Where the stream of a recorded title is served. */
    public String streamUrl(String objectId) {
        return httpBase() + "/content/" + objectId;
    }

    public String location() {
        return httpBase() + "/dd.xml";
    }

    /** The base URL of the web API services, as the description gives it. */
    public String baseUrl() {
        return httpBase() + "/webapi";
    }

    private void serve(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/dd.xml")) {
            send(exchange, 200, "text/xml", description());
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && mWebAppPages.containsKey(path)) {
            send(exchange, 200, "text/html; charset=utf-8", mWebAppPages.get(path));
            return;
        }
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/ircc")) {
            send(exchange, ircc(read(exchange.getRequestBody())), "text/xml", "");
            return;
        }
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/upnp/") && mRecorder) {
            final String body = read(exchange.getRequestBody());
            if (mSchedulesRefused && body.contains("X_GetRecordScheduleList")) {
                send(exchange, 403, "text/xml; charset=\"utf-8\"", "");
                return;
            }
            final String action = body.replaceFirst("(?s).*<u:(X_\\w+)[ >].*", "$1");
            if (path.equals("/upnp/xsrs") && (body.contains("X_CreateRecordSchedule") || body.contains("X_UpdateRecordSchedule")
                    || action.equals("X_DeleteTitle") || action.equals("X_UpdateTitle"))) {
                final String answer = action.endsWith("Title") ? changeTitle(action, body) : keepSchedule(body);
                send(exchange, answer.contains("UPnPError") ? 500 : 200, "text/xml; charset=\"utf-8\"", answer);
                return;
            }
            final String answer = recorderAction(path, body);
            if (answer == null) {
                send(exchange, 500, "text/xml; charset=\"utf-8\"", standin.dlna.MediaServerStandIn.fault(701, "No such object"));
                return;
            }
            send(exchange, 200, "text/xml; charset=\"utf-8\"", answer);
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && mNasne && path.startsWith("/recorded/")) {
            final byte[] map = recordedMap(path, exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(map == null ? 404 : 200, map == null ? -1 : map.length);
            exchange.getResponseBody().write(map == null ? new byte[0] : map);
            exchange.close();
            return;
        }
        if ((mNasne || mScheduledRecording) && (path.startsWith("/status/") || path.startsWith("/config/"))) {
            final String answer = api(path, read(exchange.getRequestBody()));
            send(exchange, answer == null ? 404 : 200, "application/json", answer == null ? "" : answer);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith("/webapi/")) {
            send(exchange, 404, "text/plain", "");
            return;
        }
        final String service = path.substring("/webapi/".length());
        try {
            final JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            final String method = request.getString("method");
            final JSONArray params = request.optJSONArray("params");
            final JSONObject response = new JSONObject();
            response.put("id", request.get("id"));
            final int status = call(exchange, service, method, params == null ? new JSONArray() : params, response);
            if (response.has("error") && response.getJSONArray("error").getInt(0) == 40000) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            send(exchange, status, "application/json", status == 200 ? response.toString() : "");
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", "");
        }
    }

    /** Answers one call into response; returns the HTTP status. */
    private synchronized int call(HttpExchange exchange, String service, String method, JSONArray params,
            JSONObject response) throws JSONException {
        if (method.equals("getMethodTypes") && mMethods.containsKey(service)) {
            final JSONArray results = new JSONArray();
            for (String[] m : mMethods.get(service)) {
                results.put(new JSONArray().put(m[0]).put(new JSONArray()).put(new JSONArray()).put(m[1]));
            }
            response.put("results", results);
            return 200;
        }
        if (service.equals("accessControl") && method.equals("actRegister")) {
            return actRegister(exchange, params, response);
        }
        if (service.equals("appControl")) {
            if (!isAuthorized(exchange)) {
                return 403;
            }
            if (method.equals("getTextForm")) {
                response.put("result", new JSONArray().put(mTextForm));
                return 200;
            }
            if (method.equals("setTextForm")) {
                mTextForm = params.getString(0);
                response.put("result", new JSONArray().put(0));
                return 200;
            }
            if (method.equals("getApplicationList")) {
                response.put("result", new JSONArray().put(new JSONArray()
                        .put(new JSONObject().put("title", "Stand-in Video").put("uri", APP_URI).put("icon", ""))));
                return 200;
            }
            if (method.equals("setActiveApp")) {
                if (mLaunchError != 0) {
                    response.put("error", new JSONArray().put(mLaunchError).put(method));
                    return 200;
                }
                mActiveApp = params.getJSONObject(0).getString("uri");
                response.put("result", new JSONArray());
                return 200;
            }
        }
        if (service.equals("system")) {
            if (method.equals("getSystemInformation")) {
                final JSONObject info = new JSONObject();
                info.put("product", "TV");
                info.put("region", mArea != null ? mArea : "XX");
                info.put("language", "eng");
                info.put("model", MODEL);
                info.put("serial", "0000001");
                info.put("macAddr", "02:00:00:00:00:01");
                info.put("name", FRIENDLY_NAME);
                info.put("generation", mGeneration);
                info.putOpt("area", mArea);
                response.put("result", new JSONArray().put(info));
                return 200;
            }
            if (method.equals("getInterfaceInformation")) {
                response.put("result", new JSONArray().put(new JSONObject().put("productCategory", "tv")
                        .put("productName", FRIENDLY_NAME).put("modelName", MODEL).put("serverName", "")
                        .put("interfaceVersion", mInterfaceVersion)));
                return 200;
            }
            if (method.equals("getRemoteControllerInfo")) {
                final JSONArray codes = new JSONArray();
                for (Map.Entry<String, String> key : mKeys.entrySet()) {
                    codes.put(new JSONObject().put("name", key.getKey()).put("value", key.getValue()));
                }
                response.put("result", new JSONArray().put(new JSONObject().put("bundled", true).put("type", "RM-STANDIN")).put(codes));
                return 200;
            }
            if (method.equals("getPowerStatus")) {
                response.put("result", new JSONArray().put(new JSONObject().put("status", mPowerOn ? "active" : "standby")));
                return 200;
            }
            if (method.equals("setPowerStatus")) {
                if (!isAuthorized(exchange)) {
                    return 403;
                }
                mPowerOn = params.getJSONObject(0).getBoolean("status");
                response.put("result", new JSONArray());
                return 200;
            }
            if (method.equals("getStorageList") && mMethods.containsKey("recording")) {
                // its USB HDD, mounted, less the recordings on it
                int free = USB_STORAGE_MB;
                for (JSONObject recording : mRecordings) {
                    free -= recording.getInt("sizeMB");
                }
                response.put("result", new JSONArray().put(new JSONArray().put(new JSONObject().put("uri", USB_STORAGE)
                        .put("deviceName", "USB HDD").put("mounted", "mounted").put("wholeCapacityMB", USB_STORAGE_MB)
                        .put("freeCapacityMB", free).put("isAvailable", "true"))));
                return 200;
            }
            if (method.equals("getWolMode") && mWol != null) {
                response.put("result", new JSONArray().put(new JSONObject().put("enabled", mWol)));
                return 200;
            }
            if (method.equals("setWolMode") && mWol != null) {
                if (!isAuthorized(exchange)) {
                    return 403;
                }
                mWol = params.getJSONObject(0).getBoolean("enabled");
                response.put("result", new JSONArray());
                return 200;
            }
        }
        if (service.equals("avContent") && method.equals("getCurrentExternalInputsStatus") && mInputs != null) {
            response.put("result", new JSONArray().put(mInputs));
            return 200;
        }
        if (service.equals("avContent") && method.equals("getPlayingContentInfo") && mPlaying != null) {
            response.put("result", new JSONArray().put(mPlaying));
            return 200;
        }
        if (service.equals("avContent") && !mChannels.isEmpty()) {
            final JSONObject asked = params.optJSONObject(0);
            if (!mPowerOn) {
                // in standby its screen and tuners are off: 40005, display is off
                response.put("error", new JSONArray().put(40005).put("Display Is Turned off"));
                return 200;
            }
            if (method.equals("getSchemeList") || method.equals("getSourceList")) {
                // the schemes ("tv") or a scheme's sources ("tv:isdbt") of the channels it receives
                final java.util.Set<String> names = new java.util.LinkedHashSet<String>();
                for (JSONObject channel : mChannels) {
                    final String source = channel.getString("uri").substring(0, channel.getString("uri").indexOf('?'));
                    if (method.equals("getSchemeList")) {
                        names.add(source.substring(0, source.indexOf(':')));
                    } else if (source.startsWith(asked.optString("scheme") + ":")) {
                        names.add(source);
                    }
                }
                final JSONArray list = new JSONArray();
                for (String name : names) {
                    list.put(new JSONObject().put(method.equals("getSchemeList") ? "scheme" : "source", name));
                }
                response.put("result", new JSONArray().put(list));
                return 200;
            }
            if (method.equals("getContentCount") || method.equals("getContentList")) {
                // the channels of one source, or of one favourite list
                final String source = asked.optString("source");
                final JSONArray all = new JSONArray();
                // the titles on its recorder's USB HDD
                for (int i = 0; source.equals(USB_STORAGE) && i < mRecordings.size(); i++) {
                    all.put(mRecordings.get(i));
                }
                for (JSONObject channel : mChannels) {
                    boolean listed = channel.getString("uri").startsWith(source + "?");
                    final JSONArray favourites = mFavourites.get(source);
                    for (int i = 0; favourites != null && i < favourites.length(); i++) {
                        listed |= favourites.getString(i).equals(channel.getString("uri"));
                    }
                    if (listed) {
                        all.put(channel);
                    }
                }
                if (method.equals("getContentCount")) {
                    response.put("result", new JSONArray().put(new JSONObject().put("count", all.length())));
                    return 200;
                }
                final JSONArray page = new JSONArray();
                final int from = asked.optInt("stIdx", 0);
                for (int i = from; i < all.length() && i < from + asked.optInt("cnt", 50); i++) {
                    page.put(all.get(i));
                }
                response.put("result", new JSONArray().put(page));
                return 200;
            }
            if (method.equals("setPlayContent")) {
                if (!isAuthorized(exchange)) {
                    return 403;
                }
                // it turns to the service it receives with that uri and shows it from then on; another: error 3
                for (JSONObject channel : mChannels) {
                    final String uri = channel.getString("uri");
                    if (uri.equals(asked.optString("uri"))) {
                        mPlaying = new JSONObject().put("uri", uri).put("source", uri.substring(0, uri.indexOf('?')))
                                .put("title", channel.getString("title"));
                        response.put("result", new JSONArray());
                        return 200;
                    }
                }
                response.put("error", new JSONArray().put(3).put("Illegal Argument"));
                return 200;
            }
            if (method.equals("setTvContentVisibility") || method.equals("setFavoriteContentList")) {
                if (!isAuthorized(exchange)) {
                    return 403;
                }
                if (method.equals("setFavoriteContentList")) {
                    mFavourites.put(asked.getString("favSource"), asked.getJSONArray("contents"));
                }
                // one parameter a channel: the visibilities sent are kept
                for (int i = 0; method.equals("setTvContentVisibility") && i < params.length(); i++) {
                    for (JSONObject channel : mChannels) {
                        if (channel.getString("uri").equals(params.getJSONObject(i).getString("uri"))) {
                            for (String key : new String[] {"visibility", "epgVisibility", "channelSurfingVisibility"}) {
                                if (!params.getJSONObject(i).optString(key).isEmpty()) {
                                    channel.put(key, params.getJSONObject(i).getString(key));
                                }
                            }
                        }
                    }
                }
                response.put("result", new JSONArray());
                return 200;
            }
        }
        if (service.equals("recording") && mMethods.containsKey("recording")) {
            if (!isAuthorized(exchange)) {
                return 403;
            }
            if (method.equals("addSchedule")) {
                if (mAddError != 0) {
                    response.put("error", new JSONArray().put(mAddError).put(method));
                    return 200;
                }
                final JSONObject asked = params.getJSONObject(0);
                final JSONObject timer = new JSONObject();
                timer.put("id", String.valueOf(++mTimerIds));
                for (String key : new String[] {"type", "uri", "title", "startDateTime", "durationSec", "repeatType", "quality"}) {
                    timer.putOpt(key, asked.opt(key));
                }
                // The TV keeps the start in its own form: Japan time with a numeric offset.
                final long start = time(asked.optString("startDateTime"));
                if (start != -1) {
                    final java.text.SimpleDateFormat tvTime = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
                    tvTime.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
                    timer.put("startDateTime", tvTime.format(new java.util.Date(start)));
                }
                // it names the timer's channel as it names the service it receives with that uri
                for (JSONObject channel : mChannels) {
                    if (channel.getString("uri").equals(asked.optString("uri"))) {
                        timer.put("channelName", channel.getString("title"));
                    }
                }
                timer.put("overlapStatus", "notOverlapped");
                timer.put("recordingStatus", "notStarted");
                mTimers.add(timer);
                // annotation 1: a terrestrial TV program
                response.put("result", new JSONArray().put(new JSONObject().put("annotation", 1)));
                return 200;
            }
            if (method.equals("getScheduleList")) {
                final JSONObject paging = params.optJSONObject(0);
                final int from = paging == null ? 0 : paging.optInt("stIdx", 0);
                final int count = paging == null ? 100 : paging.optInt("cnt", 100);
                final JSONArray page = new JSONArray();
                for (int i = from; i < mTimers.size() && i < from + count; i++) {
                    page.put(mTimers.get(i));
                }
                response.put("result", new JSONArray().put(page));
                return 200;
            }
            if (method.equals("getHistoryList")) {
                final JSONObject paging = params.optJSONObject(0);
                final int from = paging == null ? 0 : paging.optInt("stIdx", 0);
                final int count = paging == null ? 100 : paging.optInt("cnt", 100);
                final JSONArray page = new JSONArray();
                for (int i = from; i < mFailures.size() && i < from + count; i++) {
                    page.put(mFailures.get(i));
                }
                response.put("result", new JSONArray().put(page));
                return 200;
            }
            if (method.equals("deleteSchedule")) {
                final String id = params.getJSONObject(0).optString("id");
                for (JSONObject timer : mTimers) {
                    if (timer.optString("id").equals(id)) {
                        mTimers.remove(timer);
                        response.put("result", new JSONArray());
                        return 200;
                    }
                }
                // no such timer: illegal argument
                response.put("error", new JSONArray().put(3).put(method));
                return 200;
            }
            if (method.equals("getConflictScheduleList")) {
                final JSONObject asked = params.getJSONObject(0);
                final long start = time(asked.optString("startDateTime"));
                final long end = start + asked.optLong("durationSec") * 1000L;
                final JSONArray overlapping = new JSONArray();
                for (JSONObject timer : mTimers) {
                    final long from = time(timer.optString("startDateTime"));
                    if (from < end && start < from + timer.optLong("durationSec") * 1000L) {
                        overlapping.put(timer);
                    }
                }
                response.put("result", new JSONArray().put(overlapping));
                return 200;
            }
        }
        if (service.equals("lorraTro") && mMethods.containsKey("lorraTro")) {
            if (method.equals("getLorraTroServerInfo")) {
                response.put("result", new JSONArray().put(new JSONObject().put("broadcastType", "arib").put("specVersion", "1.0")));
                return 200;
            }
            if (method.equals("setConnectionMode")) {
                response.put("result", new JSONArray().put(new JSONObject().put("timeoutSec", 60)));
                return 200;
            }
            if (method.equals("requestToNotifyEvent")) {
                if (mWebAppEvents.isEmpty()) {
                    // Nothing happened on the broadcast: 40000, on which the client asks again
                    // (serve answers it after a short wait).
                    response.put("error", new JSONArray().put(40000).put("no event"));
                    return 200;
                }
                response.put("result", new JSONArray().put(mWebAppEvents.remove(0)));
                return 200;
            }
            if (method.equals("sendMessage")) {
                response.put("result", new JSONArray());
                return 200;
            }
        }
        response.put("error", new JSONArray().put(12).put(method));
        return 200;
    }

    /**
     * The recorder's HTTP API: its software version, and its HDD power saving mode and mobile
     * bitrate, read (status) or set from the form posted (config, "mode=" or "bitrateInfo=");
     * errorcode 0 is success. Returns null for a path it does not serve.
     */
    private synchronized String api(String path, String form) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("errorcode", 0);
            if (path.equals("/status/softwareVersionGet")) {
                answer.put("softwareVersion", "0250");
            } else if (path.equals("/status/HDDPowerSavingModeGet")) {
                answer.put("mode", mHddPowerSaving);
            } else if (path.equals("/status/mobileBitrateInfoGet")) {
                answer.put("bitrateInfo", mMobileBitrate);
            } else if (path.equals("/config/HDDPowerSavingModeSet") && form.startsWith("mode=")) {
                mHddPowerSaving = Integer.parseInt(form.substring("mode=".length()));
            } else if (path.equals("/config/mobileBitrateInfoSet") && form.startsWith("bitrateInfo=")) {
                mMobileBitrate = Integer.parseInt(form.substring("bitrateInfo=".length()));
            } else {
                return null;
            }
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
        return answer.toString();
    }

    /** An ISO 8601 time with its offset ("2026-12-15T20:00:00+09:00" or "+0900") in ms; -1 if it is none. */
    private static long time(String iso) {
        for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssZ"}) {
            try {
                return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).parse(iso).getTime();
            } catch (java.text.ParseException e) {
                // the other form
            }
        }
        return -1;
    }

    /**
     * actRegister: without the PIN the TV shows it and refuses (401); with "Authorization: Basic"
     * of ":" and the PIN it registers the client and hands out the auth cookie.
     */
    private int actRegister(HttpExchange exchange, JSONArray params, JSONObject response) throws JSONException {
        final String clientId = params.getJSONObject(0).getString("clientid");
        final String expected = "Basic " + Base64.getEncoder().encodeToString((":" + mPin).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")) && !mRegistered.containsKey(clientId)) {
            return 401;
        }
        final String token = UUID.randomUUID().toString();
        mRegistered.put(clientId, token);
        exchange.getResponseHeaders().add("Set-Cookie", "auth=" + token + "; Path=/; Max-Age=1209600");
        response.put("result", new JSONArray());
        return 200;
    }

    /** X_SendIRCC: the START code of a key the remote has is noted as pressed; others get 500. */
    private synchronized int ircc(String body) {
        final int start = body.indexOf("<IRCCCode>");
        final int end = body.indexOf("</IRCCCode>");
        if (start < 0 || end < start) {
            return 500;
        }
        final byte[] sent = Base64.getDecoder().decode(body.substring(start + "<IRCCCode>".length(), end).trim());
        for (Map.Entry<String, String> key : mKeys.entrySet()) {
            final byte[] code = Base64.getDecoder().decode(key.getValue());
            if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(sent, 2, 12), java.util.Arrays.copyOfRange(code, 2, 12))) {
                if (sent[0] == 0) {
                    mPressed.add(key.getKey());
                }
                return 200;
            }
        }
        return 500;
    }

    private boolean isAuthorized(HttpExchange exchange) {
        final String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return false;
        }
        for (String token : mRegistered.values()) {
            if (cookie.contains("auth=" + token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The copy count and the two DTCP-IP resources of a copy-once title with a copy for mobiles
     * (its DTCP-IP server takes remote access at DTCP1RAPORT).
     */
    private String dtcpCopies(String objectId) {
        final String dtcp = "http-get:*:application/x-dtcp1;DTCP1HOST=127.0.0.1;DTCP1PORT=5990;DTCP1RAPORT=5991;CONTENTFORMAT=";
        final String flags = ";DLNA.ORG_FLAGS=00001000000000000000000000000000;DTCP.COM_FLAGS=C0";
        return "<av:COGCount xmlns:av=\"urn:schemas-sony-com:av\">1</av:COGCount>"
                + "<res protocolInfo=\"" + dtcp + "video/mpeg:DLNA.ORG_PN=DTCP_MPEG_TS_JP_T" + flags + "\" duration=\"00:30:00\""
                + " bitrate=\"2500000\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" dlna:cleartextSize=\"4500000000\">"
                + streamUrl(objectId) + "</res>"
                + "<res protocolInfo=\"" + dtcp + "video/mp4:DLNA.ORG_PN=DTCP_AVC_MP4_BP_VGA_30_AAC" + flags + "\" duration=\"00:30:00\""
                + " bitrate=\"300000\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" dlna:cleartextSize=\"600000000\""
                + " xmlns:av=\"urn:schemas-sony-com:av\" av:mp4MoovStartOffset=\"2048\">"
                + mobileUrl(objectId) + "</res>";
    }

    /** The live channel of a service its tuner receives (DIDL item), or null. */
    private synchronized String liveChannel(String objectId) {
        if (!objectId.startsWith("TUNTRD_")) {
            return null;
        }
        final Integer serviceId;
        try {
            serviceId = Integer.valueOf(objectId.substring("TUNTRD_".length()));
        } catch (NumberFormatException e) {
            return null;
        }
        final String name = mLiveChannels.get(serviceId);
        if (name == null) {
            return null;
        }
        return "<item id=\"" + objectId + "\" parentID=\"0/video/LiveTuner/DTTB\" restricted=\"1\"><dc:title>" + name + "</dc:title>"
                + "<upnp:class>object.item.videoItem.videoBroadcast</upnp:class><upnp:channelName>" + name + "</upnp:channelName>"
                + "<res protocolInfo=\"http-get:*:application/x-dtcp1;DTCP1HOST=127.0.0.1;DTCP1PORT=5990;CONTENTFORMAT=video/mpeg:"
                + "DLNA.ORG_PN=DTCP_AVC_TS_SD_30_JP_AAC_T;DLNA.ORG_FLAGS=00001000000000000000000000000000\">" + liveUrl(serviceId) + "</res></item>";
    }

    /** X_GetLiveChList: the terrestrial (2) services its live tuner receives, each playable both ways (3). */
    private synchronized String liveChannelList(String body) {
        final StringBuilder ids = new StringBuilder();
        final StringBuilder status = new StringBuilder();
        if (body.contains("<BroadcastType>2</BroadcastType>")) {
            for (Integer serviceId : mLiveChannels.keySet()) {
                ids.append(ids.length() == 0 ? "" : "_").append(serviceId);
                status.append(status.length() == 0 ? "" : "_").append(3);
            }
        }
        final String list = "<liveChList><channelNum>" + (ids.length() == 0 ? 0 : mLiveChannels.size()) + "</channelNum><channelList>" + ids
                + "</channelList><channelPropertyList>" + status + "</channelPropertyList></liveChList>";
        return "<u:X_GetLiveChListResponse xmlns:u=\"urn:schemas-s-bras-org:service:X_PvrControl:1\"><Result>"
                + list.replace("<", "&lt;").replace(">", "&gt;") + "</Result></u:X_GetLiveChListResponse>";
    }

    /** The name of the service with this channel id ("0x0410" or "1040") its tuner receives, or null. */
    private String channelName(String channelId) {
        try {
            return mLiveChannels.get(Integer.decode(channelId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** X_GetRecordScheduleList: the page of its schedules from StartingIndex, at most RequestedCount. */
    private synchronized String scheduleList(String body) {
        final java.util.List<String> items = new java.util.ArrayList<String>();
        for (String[] s : mSchedules) {
            items.add("<item id=\"" + s[0] + "\"><title>" + s[1] + "</title>"
                    + "<scheduledStartDateTime>" + s[2] + "</scheduledStartDateTime>"
                    + "<scheduledDuration>" + s[4] + "</scheduledDuration><scheduledConditionID>" + s[7] + "</scheduledConditionID>"
                    + "<scheduledChannelID broadcastingType=\"" + s[6] + "\">" + s[5] + "</scheduledChannelID>"
                    + (s[8] == null ? "" : "<scheduledChannelName>" + s[8] + "</scheduledChannelName>") + "<conflictID>1</conflictID>"
                    + "<reservationCreatorID>" + s[3] + "</reservationCreatorID>"
                    + "<recordingFlag>0</recordingFlag></item>");
        }
        return page(body, "X_GetRecordScheduleListResponse", items);
    }

    /**
     * X_CreateRecordSchedule (and 2): the schedule its item gives (title, start, kept in Japan time
     * with a numeric offset, duration, channel, repeat condition; the channel's name if its tuner receives that service)
     * is kept as one the user set and listed from then on; X_UpdateRecordSchedule (and 2): the repeat condition of the schedule the
     * item names is changed. The answer holds the schedule, or a fault: an item without title,
     * start or channel is an invalid value (803), one naming no schedule it holds 804.
     */
    private synchronized String keepSchedule(String body) {
        final String item = body.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        final String action = body.replaceFirst("(?s).*<u:(X_\\w+RecordSchedule2?)[ >].*", "$1");
        final String condition = field(item, "<scheduledConditionID>([^<]*)");
        String[] kept = null;
        if (action.startsWith("X_Create")) {
            final long start = time(String.valueOf(field(item, "<scheduledStartDateTime>([^<]*)")));
            final String title = field(item, "<title>([^<]*)");
            final String channel = field(item, "<scheduledChannelID[^>]*>([^<]*)");
            if (title == null || start == -1 || channel == null) {
                return standin.dlna.MediaServerStandIn.fault(803, "Invalid value");
            }
            final java.text.SimpleDateFormat recorderTime = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
            recorderTime.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
            final String type = field(item, "broadcastingType=\"(\\d+)");
            final String duration = field(item, "<scheduledDuration>([^<]*)");
            kept = new String[] {String.valueOf(mSchedules.size() + 1), title, recorderTime.format(new java.util.Date(start)), "1000",
                    duration == null ? "0" : duration, channel, type == null ? "2" : type, condition == null ? "1" : condition, channelName(channel)};
            mSchedules.add(kept);
        }
        for (String[] s : mSchedules) {
            if (kept == null && s[0].equals(field(item, "<item id=\"([^\"]*)"))) {
                kept = s;
                s[7] = condition == null ? s[7] : condition;
            }
        }
        if (kept == null) {
            return standin.dlna.MediaServerStandIn.fault(804, "No such record schedule ID");
        }
        final String result = "<itemList><item id=\"" + kept[0] + "\"><title>" + kept[1] + "</title><scheduledStartDateTime>" + kept[2]
                + "</scheduledStartDateTime><scheduledDuration>" + kept[4] + "</scheduledDuration></item></itemList>";
        return envelope("<u:" + action + "Response"
                + " xmlns:u=\"urn:schemas-xsrs-org:service:X_ScheduledRecording:2\">"
                + (action.startsWith("X_Create") ? "<RecordScheduleID>" + kept[0] + "</RecordScheduleID>" : "") + "<Result>"
                + escape(result)
                + "</Result><UpdateID>" + mSchedules.size() + "</UpdateID></u:" + action + "Response>");
    }

    /**
     * X_DeleteTitle: the title it names is deleted from its disk, and no longer listed (a protected
     * title is refused: 877); X_UpdateTitle: the title its item names is protected or not as the
     * item's titleProtectFlag says, and the answer holds the title. A title it does not hold: 874.
     */
    private synchronized String changeTitle(String action, String body) {
        final String item = body.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        final String id = field(item, action.equals("X_DeleteTitle") ? "<TitleID>([^<]*)" : "<item id=\"([^\"]*)");
        for (String[] t : mTitles) {
            if (!t[0].equals(id)) {
                continue;
            }
            if (action.equals("X_DeleteTitle")) {
                if (t[3].equals("1")) {
                    return standin.dlna.MediaServerStandIn.fault(877, "Protected title");
                }
                mTitles.remove(t);
                return envelope("<u:X_DeleteTitleResponse xmlns:u=\"urn:schemas-xsrs-org:service:X_ScheduledRecording:2\"></u:X_DeleteTitleResponse>");
            }
            final String protect = field(item, "<titleProtectFlag>([^<]*)");
            t[3] = protect == null ? t[3] : protect;
            final String result = "<itemList><item id=\"" + t[0] + "\"><title>" + t[1] + "</title><titleProtectFlag>" + t[3]
                    + "</titleProtectFlag></item></itemList>";
            return envelope("<u:X_UpdateTitleResponse xmlns:u=\"urn:schemas-xsrs-org:service:X_ScheduledRecording:2\"><Result>"
                    + escape(result)
                    + "</Result></u:X_UpdateTitleResponse>");
        }
        return standin.dlna.MediaServerStandIn.fault(874, "No such title ID");
    }

    /** The first group of the pattern in the text, or null where it is not found or empty. */
    private static String field(String text, String pattern) {
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile(pattern).matcher(text);
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : null;
    }

    /** X_GetTitleList (and 2): the page of the titles on its disk (HDD; a USB disk holds none) from StartingIndex. */
    private synchronized String titleList(String body) {
        final java.util.List<String> items = new java.util.ArrayList<String>();
        for (int i = 0; !body.contains("USBHDD") && i < mTitles.size(); i++) {
            final String[] t = mTitles.get(i);
            items.add("<item id=\"" + t[0] + "\"><title>" + t[1] + "</title>"
                    + "<scheduledStartDateTime>" + t[2] + "</scheduledStartDateTime><scheduledDuration>3600</scheduledDuration>"
                    + "<scheduledChannelName>Channel 1</scheduledChannelName><reservationCreatorID>1000</reservationCreatorID>"
                    + "<recordDestinationID>HDD</recordDestinationID><titleProtectFlag>" + t[3] + "</titleProtectFlag>"
                    + (mNewTitles.contains(t[0]) ? "<titleNewFlag>1</titleNewFlag>" : "")
                    + (mMobileCopy ? "<portableRecordFile target=\"MOB\">1</portableRecordFile>" : "") + "</item>");
        }
        return page(body, "X_GetTitleListResponse", items);
    }

    /** An XSRS list answer: the items from StartingIndex, at most RequestedCount, with the counts. */
    private static String page(String body, String response, java.util.List<String> all) {
        final java.util.regex.Matcher from = java.util.regex.Pattern.compile("<StartingIndex>(\\d+)</StartingIndex>").matcher(body);
        final java.util.regex.Matcher count = java.util.regex.Pattern.compile("<RequestedCount>(\\d+)</RequestedCount>").matcher(body);
        final int start = from.find() ? Integer.parseInt(from.group(1)) : 0;
        final int end = Math.min(all.size(), start + (count.find() ? Integer.parseInt(count.group(1)) : all.size()));
        final StringBuilder items = new StringBuilder("<itemList>");
        for (int i = start; i < end; i++) {
            items.append(all.get(i));
        }
        items.append("</itemList>");
        return "<u:" + response + " xmlns:u=\"urn:schemas-xsrs-org:service:X_ScheduledRecording:2\"><Result>"
                + escape(items.toString())
                + "</Result><NumberReturned>" + Math.max(0, end - start) + "</NumberReturned><TotalMatches>" + all.size()
                + "</TotalMatches><UpdateID>1</UpdateID></u:" + response + ">";
    }

    /**
     * Browse (BrowseMetadata) of a title or a live channel on /upnp/cds, X_GetLiveChList and
     * X_GetTitleInfo(Ext) on /upnp/pvr. Returns null for a live channel its tuner does not receive or
     * a title it does not hold.
     */
    private String recorderAction(String path, String body) {
        final String answer;
        if (path.equals("/upnp/cds")) {
            final java.util.regex.Matcher id = java.util.regex.Pattern.compile("<ObjectID>(.*?)</ObjectID>").matcher(body);
            final String objectId = id.find() ? id.group(1) : "";
            final String live = liveChannel(objectId);
            if (live == null && objectId.startsWith("TUN")) {
                return null;
            }
            final String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                    + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                    + (live != null ? live + "</DIDL-Lite>" : "<item id=\"" + objectId + "\" parentID=\"0\" restricted=\"1\"><dc:title>Recorded title</dc:title>"
                    + "<upnp:class>object.item.videoItem</upnp:class>"
                    + (mMobileCopy ? dtcpCopies(objectId) : "<res protocolInfo=\"http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_TS_JP_T;DLNA.ORG_OP=01\" duration=\"00:30:00.000\">"
                    + streamUrl(objectId) + "</res>") + "</item></DIDL-Lite>");
            answer = "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
                    + escape(didl)
                    + "</Result><NumberReturned>1</NumberReturned><TotalMatches>1</TotalMatches><UpdateID>1</UpdateID>"
                    + "</u:BrowseResponse>";
        } else if (body.contains("X_GetLiveChList")) {
            answer = liveChannelList(body);
        } else if (path.equals("/upnp/xsrs") && body.contains("X_GetRecordScheduleList")) {
            answer = scheduleList(body);
        } else if (path.equals("/upnp/xsrs") && body.contains("X_GetTitleList")) {
            answer = titleList(body);
        } else if (body.contains("X_GetPlayStatus")) {
            final String status = "<playStatus><powerstatus>" + (isPowerOn() ? "PowerOn" : "Standby") + "</powerstatus><playstatus>"
                    + (mPlayingTitle != null ? "Playing</playstatus><item>" + mPlayingTitle + "</item>" : "Stopped</playstatus>")
                    + "</playStatus>";
            answer = "<u:X_GetPlayStatusResponse xmlns:u=\"urn:schemas-s-bras-org:service:X_PvrControl:1\"><Result>"
                    + status.replace("<", "&lt;").replace(">", "&gt;") + "</Result></u:X_GetPlayStatusResponse>";
        } else if (body.contains("X_PlayControlTitle")) {
            final java.util.regex.Matcher title = java.util.regex.Pattern.compile("<TitleID>(.*?)</TitleID>").matcher(body);
            final java.util.regex.Matcher operation = java.util.regex.Pattern.compile("<Operation>(.*?)</Operation>").matcher(body);
            if (title.find()) {
                mPlayOperation = operation.find() ? operation.group(1) : null;
                mPlayingTitle = title.group(1);
            }
            answer = "<u:X_PlayControlTitleResponse xmlns:u=\"urn:schemas-s-bras-org:service:X_PvrControl:1\"></u:X_PlayControlTitleResponse>";
        } else if (body.contains("X_GetServiceStatus")) {
            final String status = "<serviceStatus><isCapable>1</isCapable><isAvailable>" + (mBusyCause == 0 ? 1 : 0)
                    + "</isAvailable><causeID>" + mBusyCause + "</causeID></serviceStatus>";
            answer = "<u:X_GetServiceStatusResponse xmlns:u=\"urn:schemas-s-bras-org:service:X_PvrControl:1\"><Result>"
                    + status.replace("<", "&lt;").replace(">", "&gt;") + "</Result></u:X_GetServiceStatusResponse>";
        } else if (body.contains("X_GetTitleInfoExt")) {
            return titleInfoExt(field(body, "<TitleID>([^<]*)"));
        } else {
            answer = "<u:X_GetTitleInfoResponse xmlns:u=\"urn:schemas-s-bras-org:service:X_PvrControl:1\">"
                    + "</u:X_GetTitleInfoResponse>";
        }
        return envelope(answer);
    }

    /**
     * X_GetTitleInfoExt: the summary of a title on its disk (its title, the start of its recording,
     * never edited); null for a title it does not hold.
     */
    private synchronized String titleInfoExt(String id) {
        for (String[] t : mTitles) {
            if (t[0].equals(id)) {
                final String info = "<titleInfo><eventSummary>" + t[1] + "</eventSummary><recordStartDate>" + t[2]
                        + "</recordStartDate><editCount>0</editCount></titleInfo>";
                return envelope("<u:X_GetTitleInfoExtResponse xmlns:u=\"urn:schemas-s-bras-org:service:X_PvrControl:1\"><Result>"
                        + escape(info) + "</Result></u:X_GetTitleInfoExtResponse>");
            }
        }
        return null;
    }

    /** Text as it stands in an XML element: its markup characters escaped. */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A SOAP answer: the action's response in its envelope. */
    private static String envelope(String answer) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + answer + "</s:Body></s:Envelope>";
    }

    private String description() {
        return "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device>"
                + "<deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>"
                + "<friendlyName>" + FRIENDLY_NAME + "</friendlyName>"
                + "<modelName>" + (mScheduledRecording ? "Sony-BDZ" : mNasne ? "nasne" : MODEL) + "</modelName>"
                + (mScheduledRecording ? "<modelDescription>BDZ-201810</modelDescription>" : "")
                + "<UDN>" + UDN + "</UDN>"
                + (mLiveChannels.isEmpty() ? "" : "<videoLiveTunerContainer>0/video/LiveTuner</videoLiveTunerContainer>")
                + (mMobileCopy ? "<videoAutoSyncContainer>0/video/AutoSync</videoAutoSyncContainer>" : "")
                + "<serviceList><service><serviceId>urn:schemas-sony-com:serviceId:IRCC</serviceId>"
                + "<controlURL>" + httpBase() + "/ircc</controlURL></service>"
                + (mRecorder ? "<service><serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                        + "<controlURL>" + httpBase() + "/upnp/cds</controlURL></service>"
                        + "<service><serviceId>urn:s-bras-org:serviceId:X_PvrControl</serviceId>"
                        + "<controlURL>" + httpBase() + "/upnp/pvr</controlURL></service>" : "")
                + (mScheduledRecording || mNasne ? "<service><serviceId>urn:xsrs-org:serviceId:X_ScheduledRecording</serviceId>"
                        + "<controlURL>" + httpBase() + "/upnp/xsrs</controlURL></service>" : "")
                + "</serviceList>"
                + (mRemoteAccess ? "<X_Telepathy_Enabled>1</X_Telepathy_Enabled>" : "")
                + (mRdisPort != 0 ? "<X_RDIS_DeviceInfo><X_RDIS_ENTRY_PORT>" + mRdisPort + "</X_RDIS_ENTRY_PORT>"
                        + "<X_RDIS_SESSION_CONTROL>false</X_RDIS_SESSION_CONTROL></X_RDIS_DeviceInfo>" : "")
                + (mScheduledRecording || mNasne ? "" : "<X_ScalarWebAPI_DeviceInfo>"
                + "<X_ScalarWebAPI_Version>1.0</X_ScalarWebAPI_Version>"
                + "<X_ScalarWebAPI_BaseURL>" + baseUrl() + "</X_ScalarWebAPI_BaseURL>"
                + "<X_ScalarWebAPI_ServiceList>"
                + "<X_ScalarWebAPI_ServiceType>system</X_ScalarWebAPI_ServiceType>"
                + "<X_ScalarWebAPI_ServiceType>accessControl</X_ScalarWebAPI_ServiceType>"
                + "<X_ScalarWebAPI_ServiceType>appControl</X_ScalarWebAPI_ServiceType>"
                + (mMethods.containsKey("recording") ? "<X_ScalarWebAPI_ServiceType>recording</X_ScalarWebAPI_ServiceType>" : "")
                + (mMethods.containsKey("avContent") ? "<X_ScalarWebAPI_ServiceType>avContent</X_ScalarWebAPI_ServiceType>" : "")
                + (mMethods.containsKey("lorraTro") ? "<X_ScalarWebAPI_ServiceType>lorraTro</X_ScalarWebAPI_ServiceType>" : "")
                + "</X_ScalarWebAPI_ServiceList>"
                + "</X_ScalarWebAPI_DeviceInfo>")
                + "</device></root>";
    }

    /**
     * A nasne's map data of a recorded title (its HTTP API, asked with the title's id and
     * mobileFlag 1 for the copy for mobiles): PMTMapGet gives the streams of the title's PMT (stream
     * type and PID, three bytes each), SEMapDataGet its entry points, one a minute of the 30 (the
     * time in 90 kHz ticks and the byte offset in the stream, eight bytes each).
     */
    private static byte[] recordedMap(String path, String query) {
        if (query == null || !query.contains("id=")) {
            return null;
        }
        final boolean mobile = query.contains("mobileFlag=1");
        if (path.equals("/recorded/PMTMapGet")) {
            return new byte[] {(byte) (mobile ? 0x1b : 0x02), 0x01, 0x00, 0x0f, 0x01, 0x10};
        } else if (path.equals("/recorded/SEMapDataGet")) {
            final java.nio.ByteBuffer map = java.nio.ByteBuffer.allocate(30 * 16);
            for (long minute = 0; minute < 30; minute++) {
                map.putLong(minute * 60 * 90000).putLong((mobile ? 600000000L : 4500000000L) * minute / 30);
            }
            return map.array();
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // A client that asks to close is told so; the JDK server closes such a connection without
        // saying it, and the JDK client then pools it and loses the next POST it sends on it.
        if ("close".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Connection"))) {
            exchange.getResponseHeaders().set("Connection", "close");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
