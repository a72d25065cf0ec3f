/*
 * Runs content-directory browses against a device and turns the replies into callback events or
 * RxJava streams. Callback browses go through sendBrowseRequest, which resolves host and headers
 * and then hands a BrowseTask to the shared thread pool. The task makes the blocking SOAP call and
 * posts the outcome back through the Handler, so callbacks fire on the thread that built this
 * object. The Observable methods reuse that path, except getTickList, which calls BrowseRequest
 * directly on the subscribing thread and converts each chapter time string to 45 kHz ticks.
 */
package app.didl;

import app.content.BrowseParser;
import app.content.ChapterParser;
import app.devices.DeviceRecordUtils;
import app.didl.BrowseCallbacks.MetadataCallback;
import app.soap.ConnectionResolver;

import dornelix.BrowseFlagParam;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.soap.SoapResponseException;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import util.threads.IdTask;
import util.threads.ThreadPoolManager;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ContentBrowser {

    public static final String TAG = "d";
    /**
     * Clock rate for tick values: 45000 ticks per second, so one millisecond is 45 ticks.
     */
    public static final double TICKS_PER_SECOND = 45000.0;
    public final Context context;
    public final RemoteClientManager remoteClientManager;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object; that thread must have a Looper, and every posted result runs on it.
     */
    public final Handler handler = new Handler();

    public ContentBrowser(Context context) {
        this.context = context;
        this.remoteClientManager = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager();
    }

    /**
     * Rejects a request before any network work when no host resolves or the header map is null or
     * empty. Those ERR_UNKNOWN callbacks run synchronously on the caller's thread, while later
     * results arrive through the Handler.
     */
    public final void sendBrowseRequest(DeviceRecord device, String objectId, ServerAttribute attr,
                                        BrowseFlagParam flag, MetadataCallback callback) {
        String baseUrl = ConnectionResolver.resolveHost(device, attr);
        if (baseUrl == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        Map<String, String> headers = ConnectionResolver.getHeaders(device, attr);
        if (headers == null || headers.isEmpty()) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }

        // The task runs on a pool thread and reports through the Handler, so this call returns
        // before any result exists.
        ThreadPoolManager.getInstance().submit(
                new BrowseTask(this, baseUrl, attr, headers, objectId, flag, callback, device));
    }

    public void browseMetadata(DeviceRecord device, ServerAttribute attr, MetadataCallback callback) {
        // Asks for the metadata of object ID "0" itself.
        sendBrowseRequest(device, "0", attr, new BrowseFlagParam("BrowseMetadata"), callback);
    }

    // Scales a millisecond value to 45 kHz clock ticks.
    public final int secondsToTicks(double seconds) {
        // Example: 1500 ms gives 1.5 × 45000 = 67500 ticks. The cast truncates toward zero, and a
        // result beyond int range saturates at Integer.MAX_VALUE, which happens after about 47722
        // seconds.
        return (int) ((seconds / 1000.0) * TICKS_PER_SECOND);
    }

    // Accepts "s" or "s.ms" time strings.
    public final int parseTimeCode(String timeStr) {
        // Splits on a literal dot, and the digits after it are added as a millisecond count, so
        // "12.345" becomes 12345 ms and then 555525 ticks.
        String[] parts = timeStr.split("\\.");
        if (parts.length == 2) {
            int ms = Integer.parseInt(parts[0]) * 1000;
            ms += Integer.parseInt(parts[1]);
            return secondsToTicks(ms);
        }
        // With no dot, or more than one, the whole string must parse as an integer of seconds:
        // "90" gives 90000 ms and 4050000 ticks, while "1.2.3" throws NumberFormatException.
        return secondsToTicks(Integer.parseInt(timeStr) * 1000);
    }

    /**
     * Nothing happens until subscription, and the lookup and SOAP call then block the subscribing
     * thread, since no scheduler is set here. The stream emits one list of tick values in the
     * order of the chapter strings, or an empty list when the metadata has no path or the reply
     * has no chapter list.
     */
    public Observable<List<Integer>> getTickList(final String deviceUuid, final BrowseMetadataInfo metadata,
                                                 final ServerAttribute attr) {
        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                DeviceRecord device = getClientManager(ContentBrowser.this).getRecord(deviceUuid);
                String baseUrl = ConnectionResolver.resolveHost(device, attr);
                if (baseUrl == null) {
                    ContentBrowser.getTag();
                    subscriber.onError(new SoapResponseException(SoapStatus.ERR_UNKNOWN));
                    return;
                }

                Map<String, String> headers = ConnectionResolver.getHeaders(device, attr);
                // Missing or empty headers end in ERR_UNKNOWN, the same result as an unresolved
                // host.
                if (headers != null && !headers.isEmpty()) {
                    String path = metadata.getPath();
                    if (path == null) {
                        subscriber.onNext(new ArrayList<String>());
                        subscriber.onCompleted();
                        return;
                    }

                    BrowseRequest request = new BrowseRequest(baseUrl, attr, headers);
                    try {
                        ChapterParser.ChapterList chapters = request.fetchMetadata(path);
                        subscriber.onNext(chapters != null ? chapters.chapterPoints : new ArrayList<String>());
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        ContentBrowser.getTag();
                        e.toString();
                        // IO failures are reported as a socket timeout for a loopback attribute
                        // and as a general network error otherwise, the same mapping BrowseTask
                        // uses.
                        if (ConnectionResolver.isLoopbackAttribute(attr)) {
                            subscriber.onError(new SoapResponseException(SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT));
                        } else {
                            subscriber.onError(new SoapResponseException(SoapStatus.ERR_NETWORK));
                        }
                    } catch (SoapResponseException e) {
                        ContentBrowser.getTag();
                        e.toString();
                        subscriber.onError(e);
                    }
                } else {
                    ContentBrowser.getTag();
                    subscriber.onError(new SoapResponseException(SoapStatus.ERR_UNKNOWN));
                }
            }
        }).flatMap(new Func1<List<String>, Observable<String>>() {
            @Override
            public Observable<String> call(List<String> items) {
                // Flattens the single list into its strings so each is converted separately;
                // toList then gathers the results back into one list.
                return Observable.from(items);
            }
        }).map(new Func1<String, Integer>() {
            @Override
            public Integer call(String timeStr) {
                // A malformed time string throws here, and map turns that into onError for the
                // whole list.
                return ContentBrowser.parseTimeToTicks(ContentBrowser.this, timeStr);
            }
        }).toList();
    }

    /**
     * Emits one metadata item and completes, or fails with a SoapResponseException carrying the
     * status. Success and request failures arrive on the Handler's thread; early host or header
     * failures arrive on the subscribing thread.
     */
    public Observable<BrowseMetadataInfo> browseMetadataObservable(final String deviceUuid,
                                                                   final String objectId,
                                                                   final ServerAttribute attr) {
        return Observable.create(new Observable.OnSubscribe<BrowseMetadataInfo>() {
            @Override
            public void call(Subscriber<? super BrowseMetadataInfo> subscriber) {
                DeviceRecord device = getClientManager(ContentBrowser.this).getRecord(deviceUuid);
                // The object ID is rewritten before browsing: through DidlUtils.buildPvrUrl when
                // DeviceRecordUtils.isNasne holds for the device, and through
                // DidlUtils.parseVideoIdentifier otherwise.
                String uri = DeviceRecordUtils.isNasne(device) ? DidlUtils.buildPvrUrl(objectId) : DidlUtils.parseVideoIdentifier(objectId);

                ContentBrowser.browse(ContentBrowser.this, device, uri, attr, new BrowseFlagParam("BrowseMetadata"),
                        new MetadataCallback() {
                            @Override
                            public void onStatus(SoapStatus status) {
                                subscriber.onError(new SoapResponseException(status));
                            }

                            @Override
                            public void onMetadata(BrowseMetadataInfo metadata) {
                                subscriber.onNext(metadata);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onMetadataList(ArrayList<BrowseMetadataInfo> list) {
                            }
                        });
            }
        });
    }

    public void browseMetadataDevice(String deviceUuid, String objectId, ServerAttribute attr,
                                     MetadataCallback callback) {
        DeviceRecord device = this.remoteClientManager.getRecord(deviceUuid);
        // Uses the same object-ID rewrite as browseMetadataObservable, after looking the device up
        // by UUID.
        String uri = DeviceRecordUtils.isNasne(device) ? DidlUtils.buildPvrUrl(objectId) : DidlUtils.parseVideoIdentifier(objectId);
        sendBrowseRequest(device, uri, attr, new BrowseFlagParam("BrowseMetadata"), callback);
    }

    /**
     * Passes the object ID unchanged; a flag whose getFlag() is not "BrowseMetadata" sends the
     * parsed list to onMetadataList.
     */
    public void browseDevice(String deviceUuid, String objectId, ServerAttribute attr,
                             BrowseFlagParam flag, MetadataCallback callback) {
        DeviceRecord device = this.remoteClientManager.getRecord(deviceUuid);
        sendBrowseRequest(device, objectId, attr, flag, callback);
    }

    /**
     * Holds everything one browse needs, runs the blocking fetch on a pool thread and posts one
     * notifier per outcome: result, SOAP error or network error.
     */
    class BrowseTask extends IdTask {
        private final ContentBrowser browser;
        private final String baseUrl;
        private final Map headers;
        private final String objectId;
        private final BrowseFlagParam flag;
        private final MetadataCallback callback;
        private final ServerAttribute attribute;
        private final DeviceRecord record;

        BrowseTask(ContentBrowser browser, String baseUrl, ServerAttribute attribute, Map headers,
                   String objectId, BrowseFlagParam flag, MetadataCallback callback, DeviceRecord record) {
            this.browser = browser;
            this.baseUrl = baseUrl;
            this.attribute = attribute;
            this.headers = headers;
            this.objectId = objectId;
            this.flag = flag;
            this.callback = callback;
            this.record = record;
        }

        public void run() {
            BrowseRequest request = new BrowseRequest(this.baseUrl, this.attribute, this.headers);
            BrowseParser.BrowseResult result;
            try {
                result = request.fetchBrowse(this.objectId, this.flag);
            } catch (IOException e) {
                ContentBrowser.getTag();
                e.toString();
                ContentBrowser.getHandler(this.browser).post(new NetworkErrorNotifier(this));
                return;
            } catch (SoapResponseException e) {
                ContentBrowser.getTag();
                e.toString();
                ContentBrowser.getHandler(this.browser).post(new SoapErrorNotifier(this, e));
                return;
            }

            // Parsing of the reply XML is left to ResultNotifier, so it runs on the Handler's
            // thread rather than the pool thread.
            String xml = result.result;
            ContentBrowser.getHandler(this.browser).post(new ResultNotifier(this, xml));
        }

        private class ResultNotifier implements Runnable {
            private final BrowseTask task;
            private final String xml;

            ResultNotifier(BrowseTask task, String xml) {
                this.task = task;
                this.xml = xml;
            }

            public void run() {
                // The flag string picks the parser: "BrowseMetadata" yields one item from
                // fromParentAndMetadata, and any other flag yields a list from
                // DidlUtils.parseMetadataList. Both parsers receive the device record's UUID.
                if (this.task.flag.getFlag().equals("BrowseMetadata")) {
                    this.task.callback.onMetadata(BrowseMetadataInfo.fromParentAndMetadata(this.task.record.getUuid(), this.xml));
                } else {
                    this.task.callback.onMetadataList(DidlUtils.parseMetadataList(this.task.record.getUuid(), this.xml));
                }
            }
        }

        private class SoapErrorNotifier implements Runnable {
            private final BrowseTask task;
            private final SoapResponseException exception;

            SoapErrorNotifier(BrowseTask task, SoapResponseException exception) {
                this.task = task;
                this.exception = exception;
            }

            public void run() {
                // Forwards the status code carried by the exception unchanged.
                this.task.callback.onStatus(this.exception.getSoapResultCode());
            }
        }

        private class NetworkErrorNotifier implements Runnable {
            private final BrowseTask task;

            NetworkErrorNotifier(BrowseTask task) {
                this.task = task;
            }

            public void run() {
                if (ConnectionResolver.isLoopbackAttribute(this.task.attribute)) {
                    this.task.callback.onStatus(SoapStatus.ERR_NETWORK_SOCKET_TIMEOUT);
                } else {
                    this.task.callback.onStatus(SoapStatus.ERR_NETWORK);
                }
            }
        }
    }

    /**
     * Static accessors that the inner and anonymous classes use to reach this object's fields and
     * methods.
     */
    public static RemoteClientManager getClientManager(ContentBrowser browser) {
        return browser.remoteClientManager;
    }

    public static Handler getHandler(ContentBrowser browser) {
        return browser.handler;
    }

    public static void browse(ContentBrowser browser, DeviceRecord device, String objectId,
                              ServerAttribute attr, BrowseFlagParam flag, MetadataCallback callback) {
        browser.sendBrowseRequest(device, objectId, attr, flag, callback);
    }

    public static int parseTimeToTicks(ContentBrowser browser, String timeStr) {
        return browser.parseTimeCode(timeStr);
    }

    public static String getTag() {
        return TAG;
    }
}
