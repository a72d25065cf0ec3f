/*
 * Wraps a ScheduleClient to add, delete, modify and list recording schedules on a remote device.
 * It picks among API versions by checking which method versions are subscribed, and
 * ScheduleConverter maps a MediaInfo2 into each version's request type. connect must run first,
 * because it creates the client and runs the base initialization. The top-level operations check
 * initialized and opened state, reporting code 7 otherwise, and post a non-OK immediate client
 * status through the base post helpers. Blocking calls wait on a ValueSync that the client
 * callback fills, and schedule listing pages through results on a pool thread.
 */
package com.draratro.tvsideview.common.scalar;

import android.os.Handler;

import listener.ClientListener;
import listeners.RepeatTypeCallback;
import callbacks.DeviceInfoCallback;
import callbacks.ClientArrayCallback;
import callbacks.GroupCallback;
import callbacks.ItemCallback;
import callbacks.ResultCallback;
import app.callbacks2.BatchStatusCallback;
import app.callbacks2.StatusCallback;
import R.ObserverSource;
import ixrivan.AnnotationItem;
import ixrivan.ContentItem;
import ixrivan.PagingRequest;
import ixrivan.RecordingDetail;
import ixrivan.RecordingItem;
import ixrivan.ScheduledRecordingItem;
import app.model3.Annotation2;
import app.model3.PageRange;
import app.model3.Recording;
import app.model3.TimerEvent;
import app.recording4.ConflictInfo;
import app.recording4.RecordingInfo;
import app.schedule.ScheduleClient;
import util.threads.IdTask;
import util.threads.ThreadPoolManager;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.RegionCode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduleService extends ServiceImplBase {
    public static final String TAG = "i";
    private static final String METHOD_ADD_SCHEDULE = "addSchedule";
    private static final String METHOD_DELETE_SCHEDULE = "deleteSchedule";
    /**
     * Sent as delMode when buildDeleteRequest handles a schedule whose genre is set and is not the
     * once value.
     */
    private static final String PERNAMENT_DEL_MODE = "all";
    private static final String ONCE_DEL_MODE = "once";
    /**
     * Genre value for which neither delete builder sets a delMode.
     */
    private static final String REPEAT_TYPE_ONCE = "1";
    /**
     * Created by connect; the request methods dereference it with no null check.
     */
    public ScheduleClient client;

    /**
     * Stateless mappers from MediaInfo2 to the per-version request objects; each to* method only
     * delegates to the matching build* method.
     */
    public static class ScheduleConverter {
        public static RecordingItem toBasicRequest(MediaInfo2 mediaInfo) {
            return buildBasicRequest(mediaInfo);
        }

        public static Recording toExtendedRequest(MediaInfo2 mediaInfo) {
            return buildExtendedRequest(mediaInfo);
        }

        public static RecordingInfo toFullRequest(MediaInfo2 mediaInfo) {
            return buildFullRequest(mediaInfo);
        }

        public static ContentItem toUpdateRequest(MediaInfo2 mediaInfo) {
            return buildUpdateRequest(mediaInfo);
        }

        public static app.model3.ContentItem toDeleteRequest(MediaInfo2 mediaInfo) {
            return buildDeleteRequest(mediaInfo);
        }

        public static app.model3.ContentItem toOnceDeleteRequest(MediaInfo2 mediaInfo) {
            return buildOnceDeleteRequest(mediaInfo);
        }

        public static ScheduledRecordingItem toModifyRequest(MediaInfo2 mediaInfo) {
            return buildModifyRequest(mediaInfo);
        }

        /**
         * Copies category into uri and url into startDateTime unconditionally. It copies author,
         * description, genre and tag into title, type, repeatType and quality, and rating into
         * durationSec, only when each is set, so unset fields keep the request object's defaults.
         */
        public static RecordingItem buildBasicRequest(MediaInfo2 req) {
            RecordingItem item = new RecordingItem();
            item.uri = req.category;
            item.startDateTime = req.url;
            if (hasValue(req.author)) {
                item.title = req.author;
            }
            if (hasValue(req.description)) {
                item.type = req.description;
            }
            if (hasValue(req.genre)) {
                item.repeatType = req.genre;
            }
            if (hasValue(req.tag)) {
                item.quality = req.tag;
            }
            if (isSet(req.rating)) {
                item.durationSec = req.rating;
            }
            return item;
        }

        /**
         * Same mapping as buildBasicRequest plus summary into eventId.
         */
        public static Recording buildExtendedRequest(MediaInfo2 req) {
            Recording rec = new Recording();
            rec.uri = req.category;
            rec.startDateTime = req.url;
            if (hasValue(req.author)) {
                rec.title = req.author;
            }
            if (hasValue(req.description)) {
                rec.type = req.description;
            }
            if (hasValue(req.genre)) {
                rec.repeatType = req.genre;
            }
            if (hasValue(req.tag)) {
                rec.quality = req.tag;
            }
            if (isSet(req.rating)) {
                rec.durationSec = req.rating;
            }
            if (hasValue(req.summary)) {
                rec.eventId = req.summary;
            }
            return rec;
        }

        /**
         * Extends buildExtendedRequest's mapping with name into recordingId.
         */
        public static RecordingInfo buildFullRequest(MediaInfo2 req) {
            RecordingInfo info = new RecordingInfo();
            info.uri = req.category;
            info.startDateTime = req.url;
            if (hasValue(req.author)) {
                info.title = req.author;
            }
            if (hasValue(req.description)) {
                info.type = req.description;
            }
            if (hasValue(req.genre)) {
                info.repeatType = req.genre;
            }
            if (hasValue(req.tag)) {
                info.quality = req.tag;
            }
            if (isSet(req.rating)) {
                info.durationSec = req.rating;
            }
            if (hasValue(req.summary)) {
                info.eventId = req.summary;
            }
            if (hasValue(req.name)) {
                info.recordingId = req.name;
            }
            return info;
        }

        /**
         * Copies the string fields with no null checks, so a null source field is written as null;
         * only rating is guarded.
         */
        public static ContentItem buildUpdateRequest(MediaInfo2 req) {
            ContentItem item = new ContentItem();
            item.id = req.name;
            item.type = req.description;
            item.uri = req.category;
            item.title = req.author;
            item.startDateTime = req.url;
            if (isSet(req.rating)) {
                item.durationSec = req.rating;
            }
            return item;
        }

        /**
         * Every field is guarded. delMode becomes the all mode only for a non-null genre other
         * than "1": genre "2" gives delMode "all", while genre "1" or null leaves delMode at its
         * default.
         */
        public static app.model3.ContentItem buildDeleteRequest(MediaInfo2 req) {
            app.model3.ContentItem item = new app.model3.ContentItem();
            if (hasValue(req.name)) {
                item.id = req.name;
            }
            if (hasValue(req.description)) {
                item.type = req.description;
            }
            if (hasValue(req.category)) {
                item.uri = req.category;
            }
            if (hasValue(req.author)) {
                item.title = req.author;
            }
            if (hasValue(req.url)) {
                item.startDateTime = req.url;
            }
            if (isSet(req.rating)) {
                item.durationSec = req.rating;
            }
            if (hasValue(req.genre) && !req.genre.equals(REPEAT_TYPE_ONCE)) {
                item.delMode = PERNAMENT_DEL_MODE;
            }
            return item;
        }

        /**
         * Carries only the id plus delMode "once", under the same genre rule as
         * buildDeleteRequest.
         */
        public static app.model3.ContentItem buildOnceDeleteRequest(MediaInfo2 req) {
            app.model3.ContentItem item = new app.model3.ContentItem();
            if (hasValue(req.name)) {
                item.id = req.name;
            }
            if (hasValue(req.genre) && !req.genre.equals(REPEAT_TYPE_ONCE)) {
                item.delMode = ONCE_DEL_MODE;
            }
            return item;
        }

        /**
         * Sends only uri, startDateTime, title, durationSec and repeatType; description, tag,
         * summary and name are dropped.
         */
        public static ScheduledRecordingItem buildModifyRequest(MediaInfo2 req) {
            ScheduledRecordingItem item = new ScheduledRecordingItem();
            item.uri = req.category;
            item.startDateTime = req.url;
            if (hasValue(req.author)) {
                item.title = req.author;
            }
            if (isSet(req.rating)) {
                item.durationSec = req.rating;
            }
            if (hasValue(req.genre)) {
                item.repeatType = req.genre;
            }
            return item;
        }

        /**
         * Integer.MIN_VALUE marks an unset int, so 0 and other negative values are still copied.
         */
        public static boolean isSet(final int param) {
            return param != Integer.MIN_VALUE;
        }

        /**
         * Only null counts as absent; an empty string is copied.
         */
        public static boolean hasValue(final String param) {
            return param != null;
        }
    }

    public ScheduleService(Handler dispatcher) {
        super(dispatcher);
    }

    /**
     * Replaces any earlier client and runs the base initialization, so it must precede any
     * request.
     */
    public void connect(URI uri, CookieAwareClient httpClient) {
        client = new ScheduleClient(uri, httpClient);
        super.initialize();
    }

    /**
     * Checks deleteSchedule at version 1.1, the version whose request carries delMode.
     */
    public boolean supportsDeleteSchedule() {
        return isSubscribed(METHOD_DELETE_SCHEDULE, "1.1");
    }

    public final boolean supportsAddSchedule(String version) {
        return isSubscribed(METHOD_ADD_SCHEDULE, version);
    }

    /**
     * 日本リージョンかつaddSchedule API v.1.2をサポートしているかどうかの判定<br>
     */
    public boolean isJapanAddSupported(final DeviceRecord deviceRecord) {
        // A null record short-circuits to false before any subscription check.
        if (deviceRecord == null) {
            return false;
        }
        return (deviceRecord.getRegion() == RegionCode.JPN) && isSubscribed("addSchedule", "1.2");
    }

    @Override
    public com.draratro.mexi.orb.client.OrbClient getClient() {
        return client;
    }

    /**
     * Listener for queryScheduleStatus; onResult receives the annotation integer from whichever
     * addSchedule version ran.
     */
    public interface IntResultListener extends ErrorListener {
        void onResult(int param);

        @Override
        void onError(int param);
    }

    /**
     * 対応する最新のaddScheduleを呼び出す。
     * <br>コールバックlistener.onResult(int param)で結果を受け取る。
     */
    public void queryScheduleStatus(final MediaInfo2 mediaInfo, final IntResultListener listener) {
        // Prefers version 1.2, then 1.1, then the base call. Each request method returns the
        // client's immediate status as an int: a non-zero value is posted with postError, while
        // zero leaves reporting to the callback.
        if (isInitialized() && isOpened()) {
            int code;
            if (supportsAddSchedule("1.2")) {
                code = requestScheduleCodeV3(mediaInfo, listener);
            } else if (supportsAddSchedule("1.1")) {
                code = requestScheduleCodeV2(mediaInfo, listener);
            } else {
                code = requestScheduleCode(mediaInfo, listener);
            }
            if (code != 0) {
                postError(code, listener);
            }
            return;
        }
        // Reached when the service is not initialized or not opened.
        postError(7, listener);
    }

    /**
     * Base addSchedule: the callback forwards the annotation on success or the error code on
     * failure. The returned int is the client's immediate status.
     */
    public final int requestScheduleCode(final MediaInfo2 request, final IntResultListener listener) {
        final RecordingItem rec = ScheduleConverter.toBasicRequest(request);
        return client.addSchedule(rec, new DeviceInfoCallback() {
            @Override
            public void handleStatus(int errorCode, String errorMessage) {
                listener.onError(errorCode);
            }

            @Override
            public void onDeviceInfo(AnnotationItem result) {
                listener.onResult(result.annotation);
            }
        }).toInt();
    }

    /**
     * Version 1.1 path, using the extended request that adds eventId.
     */
    public final int requestScheduleCodeV2(final MediaInfo2 request, final IntResultListener listener) {
        final Recording rec = ScheduleConverter.toExtendedRequest(request);
        return client.addScheduleV11(rec, new StatusCallback() {
            @Override
            public void onEventReceived(final Annotation2 annotation) {
                listener.onResult(annotation.annotation);
            }

            @Override
            public void handleStatus(int error, String errorMessage) {
                listener.onError(error);
            }
        }).toInt();
    }

    /**
     * Version 1.2 path, using the full request; the result integer is the conflict info's
     * annotation field.
     */
    public final int requestScheduleCodeV3(final MediaInfo2 request, final IntResultListener listener) {
        final RecordingInfo rec = ScheduleConverter.toFullRequest(request);
        return client.addScheduleV12(rec, new ObserverSource() {
            @Override
            public void addObserver(ConflictInfo conflictInfo) {
                listener.onResult(conflictInfo.annotation);
            }

            @Override
            public void handleStatus(int error, String errorMessage) {
                listener.onError(error);
            }
        }).toInt();
    }

    /**
     * 予約を削除する
     */
    public void deleteScheduleEntry(final MediaInfo2 mediaInfo, final ClientListener listener) {
        if (isInitialized() && isOpened()) {
            Status rc;
            // Version 1.1 takes an array of items that can carry delMode, while older devices get
            // the update-style ContentItem. A non-OK immediate status is posted via postStatus.
            if (isSubscribed(METHOD_DELETE_SCHEDULE, "1.1")) {
                rc = deleteScheduleCurrent(mediaInfo, listener);
            } else {
                rc = deleteScheduleLegacy(mediaInfo, listener);
            }
            if (rc != Status.OK) {
                postStatus(rc, listener);
            }
            return;
        }
        postStatusCode(7, listener);
    }

    /**
     * Pre-1.1 delete; the listener is handed straight to the client.
     */
    public final Status deleteScheduleLegacy(final MediaInfo2 mediaInfo, final ClientListener listener) {
        final ContentItem rec = ScheduleConverter.toUpdateRequest(mediaInfo);
        return client.deleteSchedule(rec, listener);
    }

    /**
     * Wraps the single converted item in a one-element array, the form the 1.1 call takes.
     */
    public final Status deleteScheduleCurrent(final MediaInfo2 mediaInfo, final ClientListener listener) {
        final app.model3.ContentItem rec = ScheduleConverter.toDeleteRequest(mediaInfo);
        app.model3.ContentItem[] items = new app.model3.ContentItem[1];
        items[0] = rec;
        return client.deleteScheduleV11(items, listener);
    }

    /**
     * delModeに"once"を指定して予約を削除する（deleteSchedule v1.1が必要）
     */
    public void deleteScheduleOnce(final MediaInfo2 mediaInfo, final ClientListener listener) {
        if (isInitialized() && isOpened()) {
            // Without deleteSchedule 1.1, code 15 is posted and nothing is sent.
            if (!supportsDeleteSchedule()) {
                postStatusCode(15, listener);
                return;
            }
            app.model3.ContentItem[] items = {ScheduleConverter.toOnceDeleteRequest(mediaInfo)};
            Status status = client.deleteScheduleV11(items, listener);
            if (status != Status.OK) {
                postStatus(status, listener);
            }
            return;
        }
        postStatusCode(7, listener);
    }

    /**
     * Requests recording status; results reach the callback, and a non-OK immediate status is
     * posted instead.
     */
    public void sendScheduleRequest(final ItemCallback callback) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, callback);
            return;
        }
        Status status = client.getRecordingStatus(callback);
        if (status != Status.OK) {
            postStatus(status, callback);
        }
    }

    /**
     * Converts with toModifyRequest and delegates, so the state check happens in modifySchedule.
     */
    public void modifyScheduleItem(final MediaInfo2 media, final ClientArrayCallback callback) {
        modifySchedule(ScheduleConverter.toModifyRequest(media), callback);
    }

    /**
     * Sends the item to the client's conflict-schedule list call; results arrive on the callback.
     */
    public void modifySchedule(final ScheduledRecordingItem req, final ClientArrayCallback callback) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, callback);
            return;
        }
        Status status = client.getConflictScheduleList(req, callback);
        if (status != Status.OK) {
            postStatus(status, callback);
        }
    }

    /**
     * Calls the client's history list. range.min becomes startIndex and range.max becomes count,
     * so min 10 and max 20 asks for 20 items starting at index 10.
     */
    public void registerSchedule(final Range range, final ResultCallback callback) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, callback);
            return;
        }
        final PagingRequest req = new PagingRequest();
        req.count = range.max;
        req.startIndex = range.min;
        Status status = client.getHistoryList(req, callback);
        if (status != Status.OK) {
            postStatus(status, callback);
        }
    }

    /**
     * 非同期で予約一覧を取得する
     */
    public void fetchScheduleListAsync(final int pageCount, final ScheduleListener listener) {
        // The state check runs on the caller's thread; the version check and all paging run on a
        // pool thread.
        if (!isInitialized() || !isOpened()) {
            postError(7, listener);
            return;
        }
        // Page and completion callbacks are invoked directly on the pool thread. A
        // ScalarSyncException from any page ends paging and is routed through postError with its
        // code, so onAllLoaded is not called after a failure.
        ThreadPoolManager.getInstance().submit(new IdTask() {
            @Override
            public void run() {
                try {
                    boolean useV11 = isSubscribed("getScheduleList", "1.1");
                    if (useV11) {
                        fetchPagedNew(ScheduleService.this, pageCount, listener);
                    } else {
                        fetchPagedLegacy(ScheduleService.this, pageCount, listener);
                    }
                } catch (ScalarSyncException e) {
                    postError(e.getErrorCode(), listener);
                }
            }
        });
    }

    /**
     * Static indirection that runs the 1.1 paging loop on the given instance.
     */
    public static void fetchPagedNew(ScheduleService self, int pageCount, ScheduleListener listener) throws ScalarSyncException {
        self.pageNewSchedules(pageCount, listener);
    }

    /**
     * Static indirection that runs the pre-1.1 paging loop on the given instance.
     */
    public static void fetchPagedLegacy(ScheduleService self, int pageCount, ScheduleListener listener) throws ScalarSyncException {
        self.pageLegacySchedules(pageCount, listener);
    }

    /**
     * Blocks on one request per page, starting at index 0 and advancing by pageCount, and stops at
     * the first page shorter than pageCount. For pageCount 50 and 112 schedules, pages of 50, 50
     * and 12 come back at indexes 0, 50 and 100, and onAllLoaded gets all 112. With exactly 100
     * schedules, an empty third page ends the loop without reaching onPageLoaded. Termination
     * relies on a short page, so pageCount is expected to be positive.
     */
    public final void pageLegacySchedules(int pageCount, ScheduleListener listener) throws ScalarSyncException {
        List<MediaInfo2> fullList = new ArrayList<MediaInfo2>();
        int startIndex = 0;
        while (true) {
            List<MediaInfo2> pageResult = requestLegacyPage(startIndex, pageCount);
            if (pageResult.size() != 0) {
                listener.onPageLoaded(pageResult);
                fullList.addAll(pageResult);
            }
            boolean incomplete = pageResult.size() < pageCount;
            if (incomplete) {
                break;
            }
            startIndex = startIndex + pageCount;
        }
        listener.onAllLoaded(fullList);
    }

    /**
     * Makes getScheduleList blocking. The callback converts each RecordingDetail through
     * MediaInfo2.Builder and stores the list, or finishes the sync with the error code; this
     * thread waits on the sync before returning the value.
     */
    public final List<MediaInfo2> requestLegacyPage(int startIndex, int pageCount) throws ScalarSyncException {
        PagingRequest pageParams = new PagingRequest();
        pageParams.startIndex = startIndex;
        pageParams.count = pageCount;
        final ValueSync<List<MediaInfo2>> sync = new ValueSync<List<MediaInfo2>>();
        Status status = client.getScheduleList(pageParams, new GroupCallback() {
            @Override
            public void handleStatus(int error, String errorMessage) {
                sync.finish(error);
            }

            @Override
            public void onGroups(RecordingDetail[] list) {
                List<MediaInfo2> converted = new ArrayList<MediaInfo2>();
                for (RecordingDetail elem : list) {
                    converted.add(new MediaInfo2.Builder(elem).build());
                }
                sync.setValue(converted);
            }
        });
        // A non-OK immediate status finishes the sync here rather than waiting for the callback.
        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Same paging loop as pageLegacySchedules, driven by the 1.1 page request.
     */
    public final void pageNewSchedules(int pageCount, ScheduleListener listener) throws ScalarSyncException {
        List<MediaInfo2> fullList = new ArrayList<MediaInfo2>();
        int startIndex = 0;
        while (true) {
            List<MediaInfo2> pageResult = requestNewPage(startIndex, pageCount);
            if (pageResult.size() != 0) {
                listener.onPageLoaded(pageResult);
                fullList.addAll(pageResult);
            }
            boolean incomplete = pageResult.size() < pageCount;
            if (incomplete) {
                break;
            }
            startIndex = startIndex + pageCount;
        }
        listener.onAllLoaded(fullList);
    }

    /**
     * Blocking 1.1 page fetch; each TimerEvent is converted through MediaInfo2.Builder.
     */
    public final List<MediaInfo2> requestNewPage(int startIndex, int pageCount) throws ScalarSyncException {
        PageRange pageRange = new PageRange();
        pageRange.startIndex = startIndex;
        pageRange.count = pageCount;
        final ValueSync<List<MediaInfo2>> sync = new ValueSync<List<MediaInfo2>>();
        Status status = client.getScheduleListV11(pageRange, new BatchStatusCallback() {
            @Override
            public void handleStatus(int code, String s) {
                sync.finish(code);
            }

            @Override
            public void onEventsReceived(TimerEvent[] timerEvents) {
                List<MediaInfo2> converted = new ArrayList<MediaInfo2>();
                for (TimerEvent i : timerEvents) {
                    converted.add(new MediaInfo2.Builder(i).build());
                }
                sync.setValue(converted);
            }
        });

        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * 接続先端末が対応する録画の繰り返し種別を取得する
     *
     * @throws ScalarSyncException
     */
    public Set<String> getSupportedTypes() throws ScalarSyncException {
        // Because the caller waits for a value, a bad state is thrown as ScalarSyncException(7)
        // rather than posted.
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }
        final ValueSync<Set<String>> sync = new ValueSync<Set<String>>();
        Status status = client.getSupportedRepeatType(new RepeatTypeCallback() {
            @Override
            public void handleStatus(int error, String errorMessage) {
                sync.finish(error);
            }

            @Override
            public void onRepeatTypes(String[] types) {
                // Duplicate repeat types in the response collapse into one set entry.
                sync.setValue(new HashSet<String>(Arrays.asList(types)));
            }
        });
        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    /**
     * Listener for fetchScheduleListAsync: onPageLoaded receives each non-empty page in order, and
     * onAllLoaded receives their concatenation once paging ends.
     */
    public interface ScheduleListener extends ErrorListener {

        void onPageLoaded(List<MediaInfo2> resultList);

        void onAllLoaded(List<MediaInfo2> fullList);

        @Override
        void onError(int errorCode);
    }
}
