/*
 * Drives a recorder over XSRS SOAP calls on behalf of one DeviceRecord. Most request methods
 * follow the same path: check the network, resolve the host and headers from the record, build a
 * recording5 API object, and run one call as an IdTask on the shared thread pool. Results and
 * failures come back through the XsrsCallbacks listeners, mostly posted to a main-looper Handler.
 * An IOException becomes a network status and a SoapResponseException becomes its SOAP result
 * code. isNewModel, fed by the type that syncDeviceSettings stores, chooses between two variants
 * of several commands. Held remote keys rely on a static request counter and the requesting flag
 * to resend until release.
 */
package com.draratro.tvsideview.common.soap.xsrs;

import app.recording5.ChannelApi;
import app.recording5.ItemInfo;
import app.recording5.RecordingApi;
import app.recording5.RecordingInfo;
import app.recording5.RecordingItem;
import app.recording5.RecordingOffsetApi;
import app.recording5.RecordingSettings;
import app.recording5.RemoteApi;
import app.recording5.TimeSlots;
import app.soap.ConnectionResolver;
import app.soap.StatusListener;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.ProtocolClient;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.soap.SoapResponseException;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.AlternateCompletionListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.BooleanResultListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.CompleteListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.CompletionListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.EntryListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.FinishedListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.IdResultListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ItemListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ItemsListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.MessageListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.PairListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ProgramListListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ProgramListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ProgramUpdateListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ProgramsCompletedListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ProgressListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.RecordListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.ScheduleListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.StatusCompletionListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.StringResultListener;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks.TitleListener;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import app.didl.BrowseCallbacks;
import app.didl.ContentBrowser;

import app.tv.command.CreateRecordScheduleResponseBasic;
import app.tv.command.CreateRecordScheduleResponseFull;
import app.tv.command.GetConflictListResponse;
import app.tv.command.GetLiveChListResponse;
import app.tv.command.GetMediaInfoResponse;
import app.tv.command.GetPlayStatusResponse;
import app.tv.command.GetServiceStatusResponse;
import app.tv.command.PowerControlResponse;
import app.tv.command.RecordScheduleListResponse;
import app.tv.command.TitleDetailResponse;
import app.tv.command.TitleInfoExtResponse;
import app.tv.command.TitleInfoResponse;
import app.tv.command.TitleListResponse;

import dlna.metadata.ItemNode;
import dlna.metadata.MarkingId;
import dlna.metadata.ReservationCreator;
import dlna.metadata.ScheduledChannel;
import dlna.metadata.ScheduledCondition;
import dlna.metadata.ScheduledDuration;
import dlna.metadata.ScheduledStartTime;
import dlna.metadata.DesiredMatching;
import dlna.metadata.DesiredQualityMode;
import dlna.metadata.PortableRecordFile;
import dlna.metadata.PriorityFlag;
import dlna.metadata.RecordDestination;
import dlna.metadata.RecordingPath;
import dlna.metadata.Title;
import dlna.metadata.TitleAutoRemoveFlag;
import dlna.metadata.TitleNewFlag;
import dlna.metadata.TitleNewFlag2;
import dlna.metadata.TitleOverwriteMode;
import dlna.metadata.TitleProtectFlag;

import util.threads.IdTask;
import util.threads.ThreadPoolManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Each instance is bound to one DeviceRecord, which it reads for connection data and also writes
 * when device type, sizes, MAC address or cid are learned.
 */
public class XsrsClient implements ProtocolClient {

    public static final String TAG = XsrsClient.class.getSimpleName();

    /**
     * Model name checked in resolveDeviceType; only together with PVR control support does it lead
     * to the year-based parsing of the model description.
     */
    public static final String SONY_BDZ_MODEL = "Sony-BDZ";

    /**
     * Model name that turns Wake-on-LAN off in syncDeviceSettings and, with PVR control support,
     * maps to DeviceType.NASNE in resolveDeviceType.
     */
    public static final String NASNE_MODEL = "nasne";

    /**
     * Expected first dash-separated token of the model description before the year-based lookup in
     * resolveDeviceType is tried.
     */
    public static final String BDZ_PREFIX = "BDZ";

    /**
     * Page size shared by the schedule listing and the title listing; fetchPages also caps each
     * request at this many titles.
     */
    public static final int PAGE_SIZE = 100;

    /**
     * Character count the last UUID segment must have before syncDeviceSettings turns it into a
     * dash-separated MAC address.
     */
    public static final int MAC_HEX_LENGTH = 12;

    /**
     * The constants from here pair each XML-special ASCII character with the look-alike that
     * escapeXml puts in its place.
     */
    public static final String LESS_THAN = "<";

    public static final String FULLWIDTH_LESS_THAN = "＜";

    public static final String GREATER_THAN = ">";

    public static final String FULLWIDTH_GREATER_THAN = "＞";

    public static final String AMPERSAND = "&";

    public static final String FULLWIDTH_AMPERSAND = "＆";

    public static final String DOUBLE_QUOTE = "\"";

    public static final String RIGHT_DOUBLE_QUOTE = "”";

    public static final String APOSTROPHE = "'";

    public static final String RIGHT_SINGLE_QUOTE = "’";

    /**
     * Static, so every XsrsClient shares it. sendKeyOn bumps it for each key press, and a
     * RequestCallback compares its own code with it to learn whether it is still the newest
     * request.
     */
    public static int requestCounter = 1;

    /**
     * Built on the context's main looper, so every Runnable posted through it runs on the main
     * thread.
     */
    public final Handler handler;

    public final Context context;

    /**
     * Read for host, headers and type, and also mutated by getHddInfo, syncDeviceSettings and
     * connectAndLoad.
     */
    public final DeviceRecord deviceRecord;

    /**
     * True while a key is held. sendKeyOn sets it, and sendKeyOff or an error on the newest
     * request clears it. RequestCallback resends only while it stays true.
     */
    public boolean requesting;

    /**
     * Set in the constructor for records that isNasne matches; when true, getAllRecordings lists
     * the HDD and never asks for USBHDD.
     */
    public boolean hddOnly;

    /**
     * Used by connect and connectAndLoad; failures arrive through the inherited onStatus.
     */
    public interface SuccessCallback extends StatusListener {
        void onSuccess();
    }

    /**
     * Chooses the path in sendRemoteKey: ON starts a repeating send, OFF stops it, and HIT sends
     * the key once.
     */
    public enum REMOTE_KEY_STATE {
        ON,
        OFF,
        HIT
    }

    /**
     * Years matched by resolveDeviceType against the first four digits after the BDZ prefix. A
     * year with no constant here, such as 2020, ends at UNDEFINED_BDR.
     */
    public static class ModelYear {
        public static final int YEAR_2013 = 2013;
        public static final int YEAR_2014 = 2014;
        public static final int YEAR_2015 = 2015;
        public static final int YEAR_2016 = 2016;
        public static final int YEAR_2017 = 2017;
        public static final int YEAR_2018 = 2018;
        public static final int YEAR_2019 = 2019;
        public static final int YEAR_2021 = 2021;
        public static final int YEAR_2022 = 2022;
    }

    /**
     * Handler and hddOnly are fixed here. The same DeviceRecord object is used for the client's
     * whole lifetime and is changed in place by later calls.
     */
    public XsrsClient(Context context, DeviceRecord deviceRecord) {
        this.context = context;
        this.deviceRecord = deviceRecord;
        handler = new Handler(context.getMainLooper());
        if (app.devices.DeviceRecordUtils.isNasne(deviceRecord)) {
            hddOnly = true;
        }
    }

    /**
     * The SOAP request methods share this shape. The three checks below report synchronously on
     * the caller's thread and return. The call then runs on the pool, and its outcome is posted to
     * the main-thread handler. Here the index goes to RecordingApi.deleteRecording, and only
     * completion is reported.
     */
    public void cancelRecording(final String index, final CompletionListener callback) {
        // Checked before any host lookup, so an offline device fails at once with ERR_NETWORK and
        // nothing is submitted to the pool.
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        // The attribute is kept for postNetworkErrorAsync, which uses it to choose between a
        // socket-timeout status and a plain network status.
        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        // An empty header map is treated like a missing host: the listener gets ERR_UNKNOWN and no
        // request is made.
        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                try {
                    api.deleteRecording(index);
                } catch (IOException ex) {
                    // Each failure path returns at once, so onCompleted is never posted after an
                    // error; the listener gets at most one of onStatus or onCompleted.
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted();
                    }
                });
            }
        };

        // submit returns at once, so the caller cannot assume the device has acted when this
        // method returns.
        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Reads the recorder id with RemoteApi.getPostMetaRecorderId and posts it to onId.
     * connectAndLoad relies on this for newer device types to fill the record's cid.
     */
    public void getDeviceName(final IdResultListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RemoteApi api = new RemoteApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final String name;
                try {
                    name = api.getPostMetaRecorderId();
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onId(name);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Sends index and num unchanged to RecordingOffsetApi.setRecordingOffset. Nothing is checked
     * here; a pair the device rejects comes back as its SOAP result code through onStatus.
     */
    public void deleteRecorded(final int index, final int num, final AlternateCompletionListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingOffsetApi api = new RecordingOffsetApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                try {
                    api.setRecordingOffset(index, num);
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted();
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Collects every reservation schedule into one list and hands it to onItems in a single call,
     * after all pages are read.
     */
    public void getAllReservations(final ItemsListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                try {
                    fetchAll();
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }
            }

            // Pages through the schedules until the reported total is reached
            public final void fetchAll() throws IOException, SoapResponseException {
                // Accumulates across pages, so the listener sees one combined list rather than one
                // batch per page.
                final List<RecordScheduleListResponse.ScheduleItem> result = new ArrayList<RecordScheduleListResponse.ScheduleItem>();

                // Advanced by numberReturned, not by PAGE_SIZE, so a short page still moves the
                // offset correctly. Example: totalMatches 230 gives requests at 0, 100 and 200
                // that return 100, 100 and 30, and the loop stops at 230.
                int nextIndex = 0;
                int totalMatches;

                // The do-while always makes one request, even when the total is zero, because that
                // first reply is where totalMatches is learned.
                do {
                    final RecordScheduleListResponse.ScheduleListResult data;
                    // Newer models use fetchRecordingsSince and older ones fetchRecordingsInRange,
                    // both with the same offset and page size.
                    if (isNewModel(deviceRecord.getDeviceType())) {
                        data = api.fetchRecordingsSince(nextIndex, PAGE_SIZE);
                    } else {
                        data = api.fetchRecordingsInRange(nextIndex, PAGE_SIZE);
                    }
                    nextIndex += data.numberReturned;
                    totalMatches = data.totalMatches;

                    RecordScheduleListResponse.ScheduleItem[] list = data.items;
                    // A page with null or empty items adds nothing to the result but still
                    // advances the offset by numberReturned.
                    if (list != null && list.length != 0) {
                        for (RecordScheduleListResponse.ScheduleItem schedule : list) {
                            result.add(schedule);
                        }
                    }
                } while (nextIndex < totalMatches);

                // Unlike most results in this class, onItems is called directly on the pool thread
                // and not posted through the handler.
                callback.onItems(result);
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Streams recorded titles page by page through onPrograms: HDD first, then USBHDD unless
     * hddOnly is set. onCompleted is posted once at the end.
     */
    public void getAllRecordings(final ProgramsCompletedListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                try {
                    // The total is read first with a one-title request, then fetchPages walks it.
                    // An error in either step ends the whole listing before USBHDD is tried.
                    fetchPages(fetchTotalCount("HDD"), "HDD");
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                if (!hddOnly) {
                    try {
                        fetchPages(fetchTotalCount("USBHDD"), "USBHDD");
                    } catch (IOException ex) {
                        postNetworkErrorAsync(attribute, callback);
                        return;
                    } catch (SoapResponseException ex) {
                        // A USB HDD the device cannot process is skipped
                        if (ex.getSoapResultCode() != SoapStatus.ERR_XSRS_CANNOT_PROCESS_REQUEST) {
                            postSoapErrorAsync(ex, callback);
                            return;
                        }
                    }
                }

                // Reached after the HDD pages and any USBHDD pages. It is also reached when USBHDD
                // is rejected with ERR_XSRS_CANNOT_PROCESS_REQUEST, so the HDD titles still count
                // as a finished listing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted();
                    }
                });
            }

            // Asks for a single title only to learn the total count
            public final int fetchTotalCount(String storage) throws IOException, SoapResponseException {
                // Same two-way choice as in fetchPages: addRecordingReservationRepeat for newer
                // models and addRecordingReservation otherwise, here with start 0 and count 1.
                return (isNewModel(deviceRecord.getDeviceType())
                        ? api.addRecordingReservationRepeat(storage, 0, 1)
                        : api.addRecordingReservation(storage, 0, 1)).totalMatches;
            }

            // Example: num 250 sends requests for 100, 100 and 50 titles and calls onPrograms
            // three times on the pool thread, each time with that page's titles only.
            public final void fetchPages(int num, String storage) throws IOException, SoapResponseException {
                // An empty storage still produces one onPrograms call with an empty list, so the
                // listener hears once from each storage that is listed.
                if (num == 0) {
                    callback.onPrograms(new ArrayList<RecordingInfo>());
                    return;
                }

                int from = 0;
                while (from < num) {
                    // The request size is the remainder capped at PAGE_SIZE, so the last request
                    // never asks past num.
                    int count = num - from;
                    if (count >= PAGE_SIZE) {
                        count = PAGE_SIZE;
                    }
                    final TitleListResponse.TitleListResult data;
                    if (isNewModel(deviceRecord.getDeviceType())) {
                        data = api.addRecordingReservationRepeat(storage, from, count);
                    } else {
                        data = api.addRecordingReservation(storage, from, count);
                    }
                    from += data.numberReturned;

                    // A new list is made for each page, so a list handed to the listener is not
                    // reused by later pages.
                    List<RecordingInfo> result = new ArrayList<RecordingInfo>();
                    for (RecordingInfo title : data.items) {
                        result.add(title);
                    }
                    callback.onPrograms(result);
                }
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Refreshes the capacity figures on this client's deviceRecord for the storage named by hdd,
     * then posts onCompleted.
     */
    public void getHddInfo(final DeviceRecord device, final String hdd, final StatusCompletionListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                GetMediaInfoResponse.MediaInfo2 data;
                try {
                    data = api.fetchRecordingByTitle(hdd);

                    // Only the exact strings HDD and USBHDD store anything. Any other value still
                    // runs the fetch and reports onCompleted without changing the record.
                    if ("HDD".equals(hdd)) {
                        // The record is updated on the pool thread before onCompleted is posted,
                        // so the listener can read the new sizes from deviceRecord.
                        deviceRecord.setRecMainHddRemainSize(data.remaining);
                        deviceRecord.setRecMainHddTotalSize(data.total);
                        deviceRecord.setRecMainHddRecordableRemainSize(data.recordableRemaining);
                    } else if ("USBHDD".equals(hdd)) {
                        // Only the USB branch records the mounted flag; the main HDD has no such
                        // field here.
                        deviceRecord.setRecIsUsbHddMounted(data.mounted);
                        deviceRecord.setRecUsbHddRemainSize(data.remaining);
                        deviceRecord.setRecUsbHddTotalSize(data.total);
                        deviceRecord.setRecUsbHddRecordableRemainSize(data.recordableRemaining);
                    }
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted();
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);

    }

    /**
     * Wraps getProgramDetail in an Observable that emits the excluded list of the fetched settings
     * once and then completes. Each subscription starts a new request.
     */
    public Observable<List<Integer>> getRecordedIds(final String index) {
        return Observable.create(new Observable.OnSubscribe<RecordingSettings>() {
            @Override
            public void call(final Subscriber<? super RecordingSettings> subscriber) {
                // getProgramDetail delivers through the main-thread handler, so onNext and onError
                // reach the subscriber there. The early synchronous failures are the exception:
                // they arrive on the subscribing thread.
                getProgramDetail(index, new RecordListener() {
                    @Override
                    public void onRecord(RecordingSettings record) {
                        subscriber.onNext(record);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onStatus(SoapStatus status) {
                        // The status is wrapped in SoapResponseException, so subscribers see an Rx
                        // error instead of a listener callback.
                        subscriber.onError(new SoapResponseException(status));
                    }
                });
            }
        }).map(new Func1<RecordingSettings, List<Integer>>() {
            @Override
            public List<Integer> call(RecordingSettings settings) {
                // May be null, because the fallback in getProgramDetail sets the excluded list to
                // null when the device returns no data.
                return settings.getExcluded();
            }
        });
    }

    /**
     * Fetches one title's info with RecordingApi.fetchDeviceInfo and copies it field by field into
     * a RecordingSettings, using the pairings below, before posting it to onRecord.
     */
    public void getProgramDetail(final String index, final RecordListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                TitleInfoResponse.TitleInfoData data;
                try {
                    data = api.fetchDeviceInfo(index);
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                final RecordingSettings settings = new RecordingSettings();
                // A null response is not treated as an error; it yields the fallback settings
                // instead.
                if (data != null) {
                    settings.setPaddingBefore(data.chapterNum);
                    settings.setExcluded(data.chapterTimes);
                    settings.setPaddingAfter(data.resumePoint);
                    settings.setEnabled(data.dlnaFlag);
                    settings.setLocked(data.remoteViewFlag);
                    settings.setChannelId(data.recordStartDate);
                    settings.setQuality(data.editCount);

                } else {
                    // Default values
                    settings.setPaddingBefore(0);
                    settings.setExcluded(null);
                    settings.setPaddingAfter(0);
                    settings.setEnabled(true);
                    // The only fallback that depends on the record: the lock flag mirrors
                    // isRemotePlayRegistered. The two paddings fall back to 0 and quality to -1.
                    settings.setLocked(deviceRecord.isRemotePlayRegistered());
                    settings.setChannelId(null);
                    settings.setQuality(-1);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRecord(settings);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Fetches title detail text and posts the summary plus the detail strings joined with no
     * separator. Example: details ["A", "B"] become "AB".
     */
    public void getProgramTitles(final String index, final PairListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final TitleDetailResponse.TitleDetail data;

                try {
                    data = api.fetchChannelInfo(index);
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                List<String> temp = data.details;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < temp.size(); i++) {
                    sb.append(temp.get(i));
                }
                final String summary = data.summary;
                final String details = sb.toString();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPair(summary, details);
                    }
                });

            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Sends a TitleProtectFlag built from status for the title at index, and posts the program the
     * device returns to onProgram.
     */
    public void getProtectionInfo(final String index, final boolean status, final ProgramListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final RecordingInfo program;

                try {
                    program = api.sendCommandWithParams(index, new TitleProtectFlag(status));
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                // When the device returns no program, the listener is told through onStatus.
                if (program == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStatus(SoapStatus.ERR_UNKNOWN);
                        }
                    });
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgram(program);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Same as getReservationDetail without the extra RecordingPath field.
     */
    public void getReservation(final RecordingInfo recordingInfo, final ProgramListListener callback) {
        getReservationDetail(recordingInfo, false, callback);
    }

    /**
     * Asks the device for the conflicts of a prospective reservation built from recordingInfo, and
     * passes the returned items to onPrograms.
     */
    public void getReservationDetail(final RecordingInfo recordingInfo, final boolean isCheckBDRZ, final ProgramListListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }
            }

            private void execute() throws IOException, SoapResponseException {
                // Each setter gets the wrapper shown beside it. setReservationWithOptions fills
                // the same first four fields the same way, so change both together to keep them
                // matched.
                final ItemNode param = new ItemNode();
                param.setItemId(new ItemNode.ItemId(recordingInfo.getTitle()));
                param.setAlbumInfo(new ScheduledStartTime(recordingInfo.getRecordedPath()));
                param.setArtistInfo(new ScheduledDuration(recordingInfo.getIndex()));
                param.setDirectorInfo(new ScheduledChannel(recordingInfo.getCategory(), recordingInfo.getDuration(), recordingInfo.getSize()));
                // With isCheckBDRZ the fixed RecordingPath value is added; without it, that field
                // is left unset.
                if (isCheckBDRZ) {
                    param.setSeriesInfo(new RecordingPath("R2_V01"));
                }
                final GetConflictListResponse.ConflictListData data;
                // Newer models use fetchRecordingStatus and others fetchRecordingDetails; both
                // take the same ItemNode.
                if (isNewModel(deviceRecord.getDeviceType())) {
                    data = api.fetchRecordingStatus(param);
                } else {
                    data = api.fetchRecordingDetails(param);
                }
                // Called on the pool thread rather than through the handler.
                callback.onPrograms(data.items);
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Passes page and num straight to fetchRecordingOffset. The returned channel id and channel
     * property id lists are wrapped in a TimeSlots for onEntry.
     */
    public void getRecordedList(final int page, final int num, final EntryListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingOffsetApi api = new RecordingOffsetApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final GetLiveChListResponse.ChannelListData data;

                try {
                    data = api.fetchRecordingOffset(page, num);
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                final TimeSlots result = new TimeSlots(data.channelIds, data.channelPropertyIds);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEntry(result);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Calls RecordingApi.cancelRecording with the index and reports only completion; no data comes
     * back to the listener.
     */
    public void getRecordingInfo(final String index, final CompleteListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                try {
                    api.cancelRecording(index);
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted();
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Fetches extended title info for the index and posts its titleSummary to onSchedule.
     */
    public void getRecordingStatus(final String index, final ScheduleListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final TitleInfoExtResponse.TitleInfoExtData data;
                try {
                    // Newer models use setRecordingReservation and the others setRecordingTimer;
                    // both take only the index.
                    if (isNewModel(deviceRecord.getDeviceType())) {
                        data = api.setRecordingReservation(index);
                    } else {
                        data = api.setRecordingTimer(index);
                    }
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                final RecordingItem item = data.titleSummary;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSchedule(item);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    public DeviceRecord getDeviceRecord() {
        return deviceRecord;
    }

    /**
     * Sends category to RemoteApi.fetchRemoteInfo and posts the powerStatus string from the
     * response to onMessage.
     */
    public void getServiceName(final String category, final MessageListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RemoteApi api = new RemoteApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final PowerControlResponse.PowerStatusData data;
                try {
                    data = api.fetchRemoteInfo(category);
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                final String message = data.powerStatus;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessage(message);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Reads play state through ChannelApi.fetchChannelList. It posts an ItemInfo built from power
     * status, play status, item, chapter number and position.
     */
    public void getStorageInfo(final ItemListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final ChannelApi api = new ChannelApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final GetPlayStatusResponse.PlayStatus data;
                try {
                    data = api.fetchChannelList();
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                final ItemInfo item = new ItemInfo(data.powerStatus, data.playStatus, data.item, data.chapterNumber, data.position);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItem(item);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Posts the boolean from RemoteApi.isRemoteAccessPermitted to onResult.
     */
    public void getStatusFlag(final BooleanResultListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RemoteApi api = new RemoteApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final boolean result;
                try {
                    result = api.isRemoteAccessPermitted();
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Dispatches on keyState; a null keyState throws NullPointerException in the switch. No
     * network check happens here: sendKeyOn and sendCommandByHit do their own, and sendKeyOff
     * needs none.
     */
    public void sendRemoteKey(final String key, final REMOTE_KEY_STATE keyState, final FinishedListener callback) {
        switch (keyState) {
            case ON:
                sendKeyOn(key, callback);
                break;
            case OFF:
                sendKeyOff(callback);
                break;
            case HIT:
                sendCommandByHit(key, callback);
                break;
        }
    }

    /**
     * Starts a held-key sequence. A new request number is taken and the key is sent with a
     * RequestCallback carrying that number. The callback resends after each completion while the
     * key stays held.
     */
    public final void sendKeyOn(final String key, final FinishedListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        // Wraps to 1 instead of overflowing, so 0 and negative numbers are never used as codes.
        if (requestCounter == Integer.MAX_VALUE) {
            requestCounter = 1;
        } else {
            requestCounter++;
        }

        // The number is captured now. A later sendKeyOn changes requestCounter, and that makes
        // this callback stop resending.
        final FinishedListener internalListener = new RequestCallback(requestCounter, callback, key);

        // Set before the first send, so the first completion already finds the key held.
        requesting = true;
        XsrsRequestExecutor.getInstance(context).sendRequest(deviceRecord, key, internalListener);

        // The caller is notified right away; the key keeps being resent while it is held
        callback.onCompleted();
    }

    /**
     * Only clears the flag. A request already in flight still completes and reaches the listener,
     * but its RequestCallback then sends nothing more.
     */
    public final void sendKeyOff(final FinishedListener callback) {
        requesting = false;
        callback.onCompleted();
    }

    /**
     * An inner class, so it reads the requestCounter, requesting flag, context and deviceRecord of
     * the client that created it.
     */
    public class RequestCallback extends CodedCallback {
        private final FinishedListener callback;

        private final String command;

        public RequestCallback(int code, FinishedListener callback, String command) {
            super(code);
            this.callback = callback;
            this.command = command;
        }

        @Override
        public void onStatus(SoapStatus status) {
            // Only the newest request may clear the flag, so an error from a superseded request
            // leaves a newer held key running.
            if (code == requestCounter) {
                requesting = false;
            }
            callback.onStatus(status);
        }

        @Override
        public void onCompleted() {
            // Resend while this is still the latest request and the key is held
            if (code == requestCounter && requesting) {
                // Passes itself again with the same code, so the loop lasts until the key is
                // released, superseded by a newer press, or fails.
                XsrsRequestExecutor.getInstance(context).sendRequest(deviceRecord, command, this);
            }
            // The listener gets onCompleted for each finished send, in addition to the one
            // sendKeyOn gives at the start.
            callback.onCompleted();
        }
    }

    /**
     * Sends the key once with the caller's own listener. It touches neither requestCounter nor
     * requesting, so a held-key sequence keeps running alongside it.
     */
    public void sendCommandByHit(final String key, final FinishedListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        XsrsRequestExecutor.getInstance(context).sendRequest(deviceRecord, key, callback);
    }

    /**
     * Passes channel, the quality string and freq to ChannelApi.updateChannel, and reports only
     * completion.
     */
    public void setChannel(final String channel, final String ch_quality, final int freq, final FinishedListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final ChannelApi api = new ChannelApi(host, attribute, headers);

        final IdTask task = new IdTask() {
            @Override
            public void run() {
                try {
                    api.updateChannel(channel, ch_quality, freq);
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted();
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Sets the new-flag of the title at index and posts the program the device returns to
     * onProgramUpdate.
     */
    public void setRecordMode(final String index, final int mode, final ProgramUpdateListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final RecordingInfo program;

                try {
                    // Newer models get the int mode as TitleNewFlag2. Older ones get only a
                    // boolean that is true just when mode is 1, so a mode of 2 reaches them as
                    // false.
                    if (isNewModel(deviceRecord.getDeviceType())) {
                        program = api.sendCommand(index, new TitleNewFlag2(mode));
                    } else {
                        program = api.sendCommandWithOptions(index, new TitleNewFlag(mode == 1));
                    }
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }

                // As with protection info, a missing program is reported to the listener through
                // onStatus.
                if (program == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStatus(SoapStatus.ERR_UNKNOWN);
                        }
                    });
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgramUpdate(program);
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Creates a reservation from recordingInfo, adding optional fields only when present. The
     * result is the new schedule id through onResult, or a warning status.
     */
    public void setReservation(final RecordingInfo recordingInfo, final boolean toOverwrite, final StringResultListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }
            }

            private void execute() throws IOException, SoapResponseException {
                final ItemNode param = new ItemNode();
                param.setItemId(new ItemNode.ItemId(recordingInfo.getTitle()));
                param.setDescriptionInfo(new PriorityFlag(toOverwrite));
                param.setActorInfo(new ScheduledCondition(recordingInfo.getGenre()));
                param.setProgramInfo(new DesiredQualityMode(recordingInfo.getMetaId()));
                String folderId = recordingInfo.getFolderId();
                // Folder, codec and recording code are skipped when null or empty. The description
                // is skipped only when null, so an empty description is still sent.
                if (folderId != null && !folderId.isEmpty()) {
                    param.setPlaybackInfo(new RecordDestination(folderId));
                }
                String description = recordingInfo.getDescription();
                if (description != null) {
                    param.setPageInfo(new PortableRecordFile(description));
                }
                String videoCodec = recordingInfo.getVideoCodec();
                if (videoCodec != null && !videoCodec.isEmpty()) {
                    param.setDataInfo(new MarkingId(videoCodec));
                }
                String recordingCode = recordingInfo.getRecordingCode();
                if (recordingCode != null && !recordingCode.isEmpty()) {
                    param.setRecordingInfo(new ReservationCreator(recordingCode));
                }
                final CreateRecordScheduleResponseBasic.CreateRecordScheduleBasicData data;
                // Only newer models receive the url and image path fields and use fetchTunerList;
                // the others use fetchTunerStatus.
                if (isNewModel(deviceRecord.getDeviceType())) {
                    String url = recordingInfo.getUrl();
                    if (url != null && !url.isEmpty()) {
                        param.setScheduleInfo(new TitleOverwriteMode(url));
                    }
                    String imagePath = recordingInfo.getImagePath();
                    if (imagePath != null && !imagePath.isEmpty()) {
                        param.setAutoRemoveFlag(new TitleAutoRemoveFlag(imagePath));
                    }
                    data = api.fetchTunerList(param);
                } else {
                    data = api.fetchTunerStatus(param);
                }
                // A null warning flag counts as success. "2" and every other value except "0" are
                // reported through onStatus instead of the schedule id. The response parser keeps
                // mediaRemainAlertID in station and the item id (the schedule id) in title.
                SoapStatus status = toWarningStatus(data.scheduleData.getStation());
                // Both outcomes are delivered on the pool thread, not through the handler.
                if (status == SoapStatus.SUCCESS) {
                    callback.onResult(data.scheduleData.getTitle());
                    return;
                }
                callback.onStatus(status);
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Fuller reservation variant. It adds the escaped, byte-limited episode title, category
     * matching and an optional RecordingPath, and returns recordScheduleId through onTitle.
     */
    public void setReservationWithOptions(final RecordingInfo recordingInfo, final boolean toOverwrite, final boolean isCheckBDRZ, final TitleListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RecordingApi api = new RecordingApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    postSoapErrorAsync(ex, callback);
                    return;
                }
            }

            private void execute() throws IOException, SoapResponseException {
                final ItemNode param = new ItemNode();
                param.setItemId(new ItemNode.ItemId(recordingInfo.getTitle()));
                param.setAlbumInfo(new ScheduledStartTime(recordingInfo.getRecordedPath()));
                param.setArtistInfo(new ScheduledDuration(recordingInfo.getIndex()));
                param.setDirectorInfo(new ScheduledChannel(recordingInfo.getCategory(), recordingInfo.getDuration(), recordingInfo.getSize()));
                param.setDescriptionInfo(new PriorityFlag(toOverwrite));
                // escapeXml runs before truncation, so the byte limit counts the replacement
                // characters, each of which takes 3 UTF-8 bytes instead of 1. getEpisodeTitle must
                // not return null, since replace on null throws NullPointerException.
                String programTitle = escapeXml(recordingInfo.getEpisodeTitle());
                // The limit is 240 UTF-8 bytes. Example: a title of 100 characters that each
                // encode to 3 bytes keeps its first 80 characters.
                param.setDateInfo(new Title(truncateToBytes(programTitle, 240, "UTF-8")));
                // Category is used twice: in the ScheduledChannel above and here together with the
                // sub-genre.
                param.setChannelInfo(new DesiredMatching(recordingInfo.getCategory(), recordingInfo.getSubGenre()));
                param.setActorInfo(new ScheduledCondition(recordingInfo.getGenre()));
                param.setProgramInfo(new DesiredQualityMode(recordingInfo.getMetaId()));
                if (isCheckBDRZ) {
                    param.setSeriesInfo(new RecordingPath("R2_V01"));
                }
                String folderId = recordingInfo.getFolderId();
                // The description is sent only when a folder id is set and that id is exactly HDD;
                // other folders never get it.
                if (folderId != null && !folderId.isEmpty()) {
                    param.setPlaybackInfo(new RecordDestination(folderId));
                    String description = recordingInfo.getDescription();
                    if (description != null && folderId.equals("HDD")) {
                        param.setPageInfo(new PortableRecordFile(description));
                    }
                }
                String videoCodec = recordingInfo.getVideoCodec();
                if (videoCodec != null && !videoCodec.isEmpty()) {
                    param.setDataInfo(new MarkingId(videoCodec));
                }
                final CreateRecordScheduleResponseFull.CreateRecordScheduleResponseData data;
                if (isNewModel(deviceRecord.getDeviceType())) {
                    String url = recordingInfo.getUrl();
                    if (url != null && !url.isEmpty()) {
                        param.setScheduleInfo(new TitleOverwriteMode(url));
                    }
                    String imagePath = recordingInfo.getImagePath();
                    if (imagePath != null && !imagePath.isEmpty()) {
                        param.setAutoRemoveFlag(new TitleAutoRemoveFlag(imagePath));
                    }
                    data = api.fetchScheduledItems(param);
                } else {
                    data = api.fetchRecordedItems(param);
                }
                SoapStatus status = toWarningStatus(data.scheduleData.getStation());
                if (status == SoapStatus.SUCCESS) {
                    // The id comes from recordScheduleId on this response, not from the
                    // scheduleData title used by setReservation.
                    callback.onTitle(data.recordScheduleId);
                    return;
                }
                callback.onStatus(status);
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Live start with a destination. Over a loopback attribute the DLF mode is used instead of
     * DLNA.
     */
    public void startLiveDLNA(final String cid, final String destination, final ProgressListener callback) {
        startRecordingWithMode(cid, "LIVE", null, null, destination,
                TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord)) ? "DLF" : "DLNA", callback);
    }

    public void startLiveRecording(final String cid, final ProgressListener callback) {
        startRecordingWithMode(cid, "LIVE", null, null, null, "DLF", callback);
    }

    /**
     * Uses MOVE mode with a title index and a destination, and no interval.
     */
    public void startMoveSavingOption(final String cid, final String index, final String destination, final ProgressListener callback) {
        startRecordingWithMode(cid, "TITLE", index, null, destination, "MOVE", callback);
    }

    /**
     * The passcode is passed in the intervalTime position of startRecordingWithMode.
     */
    public void startTitleDlna(final String cid, final String index, final String passcode, final String destination, final ProgressListener callback) {
        startRecordingWithMode(cid, "TITLE", index, passcode, destination,
                TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(deviceRecord)) ? "DLF" : "DLNA", callback);
    }

    /**
     * DLF title start with an interval and no destination.
     */
    public void startTitleRecording(final String cid, final String index, final String interval, final ProgressListener callback) {
        startRecordingWithMode(cid, "TITLE", index, interval, null, "DLF", callback);
    }

    /**
     * Asks the device to register a remote session and reports one outcome: onStart, onProgress
     * with a cause id, or onStatus. The parameter order here differs from registerRemoteDevice's,
     * where intervalTime comes before tunerId, so map positions carefully when adding callers.
     */
    public final void startRecordingWithMode(final String cid, final String purpose, final String tunerId, final String intervalTime, final String tunerChannel, final String directRecMode, final ProgressListener callback) {
        if (!NetworkUtil.isConnected(context)) {
            callback.onStatus(SoapStatus.ERR_NETWORK);
            return;
        }

        final ServerAttribute attribute = DeviceRecordUtils.getServerAttribute(deviceRecord);
        final String host = ConnectionResolver.resolveHost(deviceRecord, attribute);
        if (host == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final Map<String, String> headers = ConnectionResolver.getHeaders(deviceRecord, attribute);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        final RemoteApi api = new RemoteApi(host, attribute, headers);
        final IdTask task = new IdTask() {
            @Override
            public void run() {
                final GetServiceStatusResponse.ServiceStatus data;
                try {
                    data = api.registerRemoteDevice(cid, purpose, intervalTime, tunerId, tunerChannel, directRecMode);
                } catch (IOException ex) {
                    postNetworkErrorAsync(attribute, callback);
                    return;
                } catch (SoapResponseException ex) {
                    // A device answering ERR_NOT_IMPLEMENTS is treated as able to start, so
                    // onStart is posted instead of an error.
                    if (ex.getSoapResultCode() == SoapStatus.ERR_NOT_IMPLEMENTS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart();
                            }
                        });
                    } else {
                        postSoapErrorAsync(ex, callback);
                    }
                    return;
                }

                // Capable but not available means the device declined for now, and its cause id
                // goes to onProgress. Any other combination leads to onStart.
                if (data.capable && !data.available) {
                    final int causeId = data.causeId;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(causeId);
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
            }
        };

        ThreadPoolManager.getInstance().submit(task);
    }

    /**
     * Runs syncDeviceSettings, then connect browses metadata. On success it sets wifiEverUsed and
     * fills the cid from the device name or the display name, then calls callback.onSuccess.
     */
    public void connectAndLoad(final SuccessCallback callback) {
        syncDeviceSettings();

        final IdResultListener serverName = new IdResultListener() {
            @Override
            public void onId(String id) {
                // The id the device reports replaces any cid already on the record.
                deviceRecord.setCid(id);
                callback.onSuccess();
            }

            @Override
            public void onStatus(SoapStatus status) {
                // The connection itself succeeded; the missing name is ignored
                callback.onSuccess();
            }
        };

        final SuccessCallback browse = new SuccessCallback() {
            @Override
            public void onSuccess() {
                deviceRecord.setWifiEverUsed(true);
                // Newer types ask the device for its id and finish inside serverName. Older ones
                // use the display name and finish here.
                if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())) {
                    getDeviceName(serverName);
                    return;
                }

                final String displayName = app.devices.DeviceRecordUtils.getDisplayName(deviceRecord);
                // An empty display name leaves the existing cid untouched.
                if (!TextUtils.isEmpty(displayName)) {
                    deviceRecord.setCid(displayName);
                }
                callback.onSuccess();
            }

            @Override
            public void onStatus(SoapStatus status) {
                // Connection failures pass through unchanged, and no name lookup is tried.
                callback.onStatus(status);
            }
        };

        connect(browse);
    }

    /**
     * Copies four values from the connection info onto the record. Unless the client type supports
     * SCALAR, it then derives the device type, the MAC address and Wake-on-LAN support.
     */
    public final void syncDeviceSettings() {
        final DeviceConnectionInfo info = deviceRecord.getConnectionInfo();
        deviceRecord.setPvrControl(info.tunerSupported);
        deviceRecord.setModelDescription(info.irccUrl);
        deviceRecord.setAvVideoLiveTuner(info.autoSyncSupported);
        deviceRecord.setAvVideoAutoSync(info.telepathySupported);

        // For SCALAR-capable clients the copied values are all that is set; device type and MAC
        // address stay as they were.
        if (deviceRecord.getClientType().isSupportedProtocol(ClientType.ClientProtocol.SCALAR)) {
            return;
        }

        // Reads back the PVR flag and model description just copied, so the setters above must run
        // first.
        final DeviceType type = resolveDeviceType(deviceRecord.isPvrControl(), deviceRecord.getModelName(), deviceRecord.getModelDescription());
        deviceRecord.setDeviceType(type);

        // getUuid must not return null here, since split on null throws NullPointerException.
        String udn = deviceRecord.getUuid();

        // The MAC address is taken from the last segment of the UUID
        String[] target = udn.split("-");
        // A UUID without dashes yields one segment, the whole string, which passes only if it is
        // twelve characters long.
        char[] mac = target[target.length - 1].toCharArray();

        // Only a segment of exactly twelve hex digits is taken as a MAC address
        if (mac.length == MAC_HEX_LENGTH) {
            // Dashes go after indexes 1, 3, 5, 7 and 9, giving six two-character groups joined by
            // five dashes. Only the length is checked, not the characters themselves.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < MAC_HEX_LENGTH; i++) {
                sb.append(mac[i]);
                if (i % 2 == 1 && i < MAC_HEX_LENGTH - 1) {
                    sb.append("-");
                }
            }

            // Wake-on-LAN is enabled for every model except NASNE_MODEL, and only when a MAC
            // address was found; otherwise the earlier setting stays.
            if (NASNE_MODEL.equals(deviceRecord.getModelName())) {
                deviceRecord.setWolSupported(false);
            } else {
                deviceRecord.setWolSupported(true);
            }
            deviceRecord.setMacAddress(sb.toString());
        }

        // Runs for every non-SCALAR record, even without a MAC address, and overrides the copied
        // auto-sync flag for newer types.
        if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())) {
            deviceRecord.setAvVideoAutoSync(true);
        }
    }

    /**
     * Maps model name and description to a DeviceType. Example: with PVR support, model
     * SONY_BDZ_MODEL and description BDZ-201905 split into BDZ and 201905. That gives year 2019,
     * which is not one of the listed exceptions, so the result is BDR15G.
     */
    public static DeviceType resolveDeviceType(boolean isPvrControlSupported, String model, String description) {
        if (isPvrControlSupported && SONY_BDZ_MODEL.equals(model)) {
            // description must be non-null here, and the year parse needs the second token to
            // start with four digits, or substring or parseInt throws.
            String[] target = description.split("-");
            if (BDZ_PREFIX.equals(target[0])) {
                // A description that is just BDZ has one token and falls through to UNDEFINED_BDR.
                if (target.length >= 2) {
                    // The first four digits after the prefix are the model year
                    int year = Integer.parseInt(target[1].substring(0, 4));
                    if ((year == ModelYear.YEAR_2013) || (year == ModelYear.YEAR_2014)) {
                        return DeviceType.BDR10G;
                    }
                    if ((year == ModelYear.YEAR_2015) || (year == ModelYear.YEAR_2016) || (year == ModelYear.YEAR_2017) || (year == ModelYear.YEAR_2018)) {
                        return DeviceType.BDR12G;
                    }
                    if ((year == ModelYear.YEAR_2019) || (year == ModelYear.YEAR_2021)) {
                        // These exact descriptions stay BDR12G despite their 2019 or 2021 year;
                        // any other description from those years is BDR15G.
                        if (description.equals("BDZ-201910") || description.equals("BDZ-201911-A") || description.equals("BDZ-202104")) {
                            return DeviceType.BDR12G;
                        }
                        return DeviceType.BDR15G;
                    }
                    if (year == ModelYear.YEAR_2022) {
                        // Within 2022 only this exact description is BDR13_7G; the rest are
                        // BDR17G.
                        if (description.equals("BDZ-202211")) {
                            return DeviceType.BDR13_7G;
                        }
                        return DeviceType.BDR17G;
                    }
                }

                // Reached for BDZ descriptions whose year is not listed, such as 2020 or 2023.
                return DeviceType.UNDEFINED_BDR;
            }

            // A device with this model name whose description lacks the BDZ prefix falls back to
            // DeviceType.getType.
            return DeviceType.getType(description);
        }

        if (isPvrControlSupported && NASNE_MODEL.equals(model)) {
            return DeviceType.NASNE;
        }

        // Any other model, or no PVR support, is resolved from the description alone.
        return DeviceType.getType(description);
    }

    /**
     * Returns whether the device type uses the newer variants of the XSRS commands.
     *
     * @param type target model device type
     * @return true for the newer models
     */
    public static boolean isNewModel(DeviceType type) {
        // A null type throws NullPointerException in the switch. Only BDR17G and BDR13_7G return
        // true; every other type, including UNDEFINED_BDR, uses the older commands.
        switch (type) {
            case BDR17G:
            case BDR13_7G:
                return true;
        }
        return false;
    }

    /**
     * Nothing to release: the client holds no open connection, and each request builds its own API
     * object.
     */
    @Override
    public void release() {
    }

    /**
     * Reports XSRS as the protocol this client speaks.
     */
    @Override
    public ClientType.ClientProtocol getType() {
        return ClientType.ClientProtocol.XSRS;
    }

    /**
     * Maps an IOException to a status on the main thread: ERR_NETWORK_SOCKET_TIMEOUT over a
     * loopback attribute, ERR_NETWORK otherwise. With a null handler, attribute or callback
     * nothing is posted, and the listener is never told.
     */
    public final void postNetworkErrorAsync(final ServerAttribute attribute, final StatusListener callback) {
        if (handler == null || attribute == null || callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TelepathyConnectUtil.isLoopbackAttribute(attribute)) {
                    callback.onStatus(SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT);
                } else {
                    callback.onStatus(SoapStatus.ERR_NETWORK);
                }
            }
        });
    }

    /**
     * Forwards the SOAP result code carried by the exception. It returns without a word on a null
     * handler or callback, as postNetworkErrorAsync does.
     */
    public final void postSoapErrorAsync(final SoapResponseException ex, final StatusListener callback) {
        if (handler == null || callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStatus(ex.getSoapResultCode());
            }
        });
    }

    /**
     * Confirms the device answers by browsing metadata over the EXTERNAL attribute. A metadata
     * reply means success and a status means failure; both are posted to the main thread.
     */
    public final void connect(final SuccessCallback callback) {
        final ContentBrowser browser = new ContentBrowser(context);
        final BrowseCallbacks.MetadataCallback listener = new BrowseCallbacks.MetadataCallback() {
            @Override
            public void onStatus(final SoapStatus status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(status);
                    }
                });
            }

            @Override
            public void onMetadata(BrowseMetadataInfo info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            // List results are ignored; only a single metadata reply signals success.
            @Override
            public void onMetadataList(ArrayList<BrowseMetadataInfo> list) {
            }
        };
        browser.browseMetadata(deviceRecord, ServerAttribute.EXTERNAL, listener);
    }

    public final SoapStatus toWarningStatus(String text) {
        SoapStatus result = SoapStatus.SUCCESS;
        if (text != null) {
            switch (text) {
                case "0":
                    result = SoapStatus.SUCCESS;
                    break;
                case "2":
                    result = SoapStatus.WARNING_MEDIA_ALERT_SQV_USBHDD;
                    break;
                default:
                    // "1" and any unknown flag
                    result = SoapStatus.WARNING_MEDIA_ALERT_HDD_REMAIN_NOT_ENOUGH;
                    break;
            }
        }
        return result;
    }

    /**
     * Example: Tom & "Jerry" becomes Tom ＆ ”Jerry”. The order of the replacements does not matter,
     * because no replacement contains a character that a later step replaces.
     */
    public final String escapeXml(String title) {
        // Replace XML special characters with look-alike characters
        return title.replace(LESS_THAN, FULLWIDTH_LESS_THAN)
            .replace(GREATER_THAN, FULLWIDTH_GREATER_THAN)
            .replace(AMPERSAND, FULLWIDTH_AMPERSAND)
            .replace(DOUBLE_QUOTE, RIGHT_DOUBLE_QUOTE)
            .replace(APOSTROPHE, RIGHT_SINGLE_QUOTE);
    }

    /**
     * Returns in limited to the prefix whose encoding fits in maxbytes. in must start at position
     * 0, because flip takes the position reached by encode as the new limit.
     */
    public final CharBuffer truncateBuffer(CharsetEncoder encoder, CharBuffer in, int maxbytes) {
        // If the buffer will definitely fit in no matter what, just return it.
        if (maxbytes >= encoder.maxBytesPerChar() * in.limit()) {
            return in;
        }

        // Make a byte buffer with a capacity of the limit.
        ByteBuffer out = ByteBuffer.allocate(maxbytes);

        // reset clears any state left in the encoder before this encode starts.
        encoder.reset();

        CoderResult result = null;
        if (in.hasRemaining()) {
            // Encode as many characters as fit into the byte buffer.
            result = encoder.encode(in, out, true);
        } else {
            result = CoderResult.UNDERFLOW;
        }
        // On overflow the tail did not fit and flush is skipped; the characters encoded so far
        // still set the limit through flip.
        if (result.isUnderflow()) {
            encoder.flush(out);
        }

        // Limit the char buffer to the characters that were encoded.
        in.flip();
        return in;
    }

    /**
     * Worked example with UTF-8, whose encoder reports at most 3 bytes per char. 80 characters
     * against 240 bytes return at once, since 240 >= 240. 81 ASCII characters pass that check,
     * encode in 81 bytes and are all kept.
     */
    public final String truncateToBytes(String input, int maxbytes, String charset) {
        CharsetEncoder encoder = Charset.forName(charset).newEncoder();

        // If the buffer will definitely fit in no matter what, just return it.
        if (maxbytes >= (encoder.maxBytesPerChar() * input.length())) {
            return input;
        }

        // Make a char buffer with a capacity of the limit.
        CharBuffer in = CharBuffer.wrap(new char[Math.min(input.length(), maxbytes)]);

        // Put as many chars as possible into the char buffer.
        input.getChars(0, Math.min(input.length(), in.length()), in.array(), 0);

        // Return the truncated string.
        return truncateBuffer(encoder, in, maxbytes).toString();
    }

    /**
     * Gives RequestCallback the fixed request number it compares with requestCounter.
     */
    public abstract class CodedCallback implements FinishedListener {

        public final int code;

        public CodedCallback(int code) {
            this.code = code;
        }
    }

}
