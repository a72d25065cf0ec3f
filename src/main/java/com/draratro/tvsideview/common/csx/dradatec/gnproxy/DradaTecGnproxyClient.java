/*
 * Fetches work and contributor metadata through DradaTec detail APIs and converts it into the
 * app's profile, work and content models. The blocking methods reject empty ids, build an API
 * object with the default country and current language, execute it, and hand the result to a
 * converter. Each async method wraps a blocking fetch in a CancellableTask, submits it to the
 * shared thread pool and records it in pendingRequests under the returned id. The task posts a
 * Message to a Handler, which invokes the callback and removes the entry. A DradaTecException
 * inside a task is swallowed, so the callback receives null instead of an error.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.tvsideview.common.csx.dradatec.search.PoweredByType;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUrlApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.tvsideview.common.unr.CastInfo;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.txp.csx.dradatec.ImageUrl;
import com.draratro.txp.csx.dradatec.MetaCastInfo;
import com.draratro.txp.csx.dradatec.Response;

import app.search.SearchTextFormatter;
import util.threads.CancellableTask;
import util.threads.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class to make api call to Gracenote via Dradatec gnproxy api.
 *
 * Client class helps executing API call with DradaTec client, exception handing and conversion of DradaTec objects.
 *
 */
public class DradaTecGnproxyClient {
    public final static String TAG = "DradaTecGnproxyClient";
    public static String getTag() {
        return TAG;
    }

    /**
     * Maps each request id to its task. The async methods add entries and the result handlers
     * remove them, while isRequestCancelled reads them; the map is concurrent so these threads can
     * share it.
     */
    public Map<Integer, CancellableTask> pendingRequests = new ConcurrentHashMap<Integer, CancellableTask>();
    public final Response response;
    public final Context context;

    public DradaTecGnproxyClient(Context context) {
        this.context = context;
        this.response = new Response();
    }

    /**
     * Blocking call. DradaTecException is thrown for an empty or null supplier or id before any
     * API object is built.
     */
    public PersonProfile fetchPersonProfile(String supplier, String contributorId) throws DradaTecException {
        // requestContributor throws before any API object is built when an argument is empty; a
        // null Contributor becomes a null profile through the converter.
        Contributor contributor = requestContributor(supplier,contributorId);
        return PersonProfile.PersonProfileConverter.from(contributor);
    }

    /**
     * Same request path as fetchPersonProfile, but the result is converted to MetaCastInfo.
     */
    public MetaCastInfo fetchMetaCastInfo(String supplier, String contributorId) throws DradaTecException {
        Contributor contributor = requestContributor(supplier,contributorId);
        return MetaCastInfo.Converter.from(contributor);
    }

    public WorkInfo fetchWorkInfo(String supplier, String id) throws DradaTecException {
        // requestWork validates both arguments; WorkInfo.WorkConverter is then applied to whatever
        // Work the API returns.
        Work work = requestWork(supplier, id);
        return WorkInfo.WorkConverter.from(work);
    }

    /**
     * Calls cancel() on the pending task and returns what cancel() returns. An id that is unknown,
     * or already removed after its result was delivered, gives false.
     */
    public boolean isRequestCancelled(int requestId){
        CancellableTask task = pendingRequests.get(requestId);
        if(task != null){
            return task.cancel();
        }
        return false;
    }

    public ContentInfo toContentInfo(WorkInfo workInfo) {
        if(workInfo == null){
            return null;
        }

        // The season and episode labels are resolved through the stored Context on every call and
        // then handed to the formatter to build the subtitle.
        String seasonText = context.getString(CommonStringIds.GenreStringIds.seasonLabel);
        String epText = context.getString(CommonStringIds.GenreStringIds.episodeLabel);

        ContentInfo contentInfo = new ContentInfo();
        contentInfo.setId(workInfo.getSupplierId());
        contentInfo.setTitle(SearchTextFormatter.formatProgramTitle(workInfo));
        contentInfo.setSubTitle(SearchTextFormatter.formatEpisodeTitle(seasonText, epText, workInfo));
        contentInfo.setDurationSec(workInfo.getDuration());
        contentInfo.setDateRelease(workInfo.getReleaseDateText());
        contentInfo.setDescription(workInfo.getSummary());
        List<WorkGenreInfo> genres = workInfo.getGenres();
        // Only the first genre is kept; a null or empty list leaves the genre unset.
        if(genres != null && !genres.isEmpty()){
            contentInfo.setGenre(genres.get(0).getName());
        }

        List<CastEntry> castEntries = workInfo.getContributors();
        if(castEntries != null){
            // Every cast entry yields one CastInfo, even without ContributorDetails; in that case
            // only the role and character name are filled in.
            for (CastEntry entry : castEntries) {
                CastInfo castInfo = new CastInfo();
                ContributorDetails contributorDetails = entry.getContributor();
                if(contributorDetails !=null){
                    castInfo.setName(contributorDetails.getName());
                    castInfo.setId(contributorDetails.getId());

                    ImageUrl image = contributorDetails.getImage();
                    if(image != null){
                        // The icon gets the thumbnail URL and the full ImageUrl is kept as well;
                        // the null check matters because getThumbnailUrl dereferences its
                        // argument.
                        castInfo.setIconUrl(getThumbnailUrl(image));
                        castInfo.setImageUrl(image);
                    }

                    // The attribution is copied even when there is no image.
                    castInfo.setImageAttribution(contributorDetails.getAttribution());
                }

                castInfo.setRole(entry.getRole());
                castInfo.setCharacterName(entry.getCharacterName());

                contentInfo.addContributor(castInfo);
            }
        }

        ImageUrl image = workInfo.getImageUrl();
        if(image != null){
            contentInfo.setIconUrl(getThumbnailUrl(image));
            contentInfo.setImageUrl(image);
        }
        contentInfo.setImageAttribution(workInfo.getAttribution());

        return contentInfo;
    }

    public final Contributor requestContributor(String supplier, String contributorId) throws DradaTecException{
        // TextUtils.isEmpty treats null and "" alike, so both are rejected with InvalidParameter
        // before any network work is done.
        if(TextUtils.isEmpty(supplier) || TextUtils.isEmpty(contributorId)){
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        // Country and language are looked up on every request rather than cached in this client.
        CountryType countryType = DradaTecUtils.defaultCountry();
        LanguageType languageType = DradaTecUtils.currentLanguage();

        ContributorDetailApi api = new ContributorDetailApi(supplier,contributorId, languageType,countryType);
        return api.execute();
    }

    public int fetchPersonProfileAsync(final String contentId, final ProfileCallback callback){
        // The Handler is created on the calling thread, so this must be called from a thread that
        // has a Looper, and the callback then runs on that thread.
        final ProfileResultHandler handler = new ProfileResultHandler(callback, pendingRequests);

        CancellableTask task = new CancellableTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = null;
                try{
                    PersonProfile profile = fetchPersonProfile(PoweredByType.Gracenote.value(), contentId);
                    msg.obj = profile;
                }catch (DradaTecException ex){
                    // the result stays null
                }
                // The handler removes the pendingRequests entry keyed by arg1, so this id must
                // match the one submit returns.
                msg.arg1 = getId();
                // Cancellation is checked only after the blocking fetch has finished. A failed
                // fetch is still sent as SUCCESS with a null obj, so callbacks must handle null.
                if (isCancelled()) {
                    msg.what = ReturnType.CANCEL.toInt();
                } else {
                    msg.what = ReturnType.SUCCESS.toInt();
                }
                handler.sendMessage(msg);
            }
        };
        int requestId = ThreadPoolManager.getInstance().submit(task);
        // The returned id is the handle a caller passes to isRequestCancelled.
        pendingRequests.put(requestId, task);
        return requestId;
    }

    public int fetchContentInfoAsync(final String contentId, final MUnrClient.ContentInfoCallback callback){
        final ContentResultHandler handler = new ContentResultHandler(callback, pendingRequests);

        CancellableTask task = new CancellableTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = null;
                try{
                    WorkInfo work = fetchWorkInfo(PoweredByType.Gracenote.value(), contentId);

                    // Conversion runs on the worker thread, so the handler receives a ready
                    // ContentInfo; toContentInfo reads string resources through the stored
                    // Context.
                    msg.obj = toContentInfo(work);
                }catch (DradaTecException ex){
                    // the result stays null
                }
                msg.arg1 = getId();
                if (isCancelled()) {
                    msg.what = ReturnType.CANCEL.toInt();
                } else {
                    msg.what = ReturnType.SUCCESS.toInt();
                }
                handler.sendMessage(msg);
            }
        };
        int requestId = ThreadPoolManager.getInstance().submit(task);
        pendingRequests.put(requestId, task);
        return requestId;
    }

    public int fetchWorkInfoAsync(final String contentId, final WorkCallback callback){
        final WorkResultHandler handler = new WorkResultHandler(callback, pendingRequests);

        CancellableTask task = new CancellableTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = null;
                try{
                    WorkInfo work = fetchWorkInfo(PoweredByType.Gracenote.value(), contentId);
                    // Unlike fetchContentInfoAsync, this delivers the WorkInfo without converting
                    // it.
                    msg.obj = work;
                }catch (DradaTecException ex){
                    // the result stays null
                }
                msg.arg1 = getId();
                if (isCancelled()) {
                    msg.what = ReturnType.CANCEL.toInt();
                } else {
                    msg.what = ReturnType.SUCCESS.toInt();
                }
                handler.sendMessage(msg);
            }
        };
        int requestId = ThreadPoolManager.getInstance().submit(task);
        pendingRequests.put(requestId, task);
        return requestId;
    }

    public final Work requestWork(String supplier, String id) throws DradaTecException {
        if(TextUtils.isEmpty(supplier) || TextUtils.isEmpty(id)){
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        CountryType countryType = DradaTecUtils.defaultCountry();
        LanguageType languageType = DradaTecUtils.currentLanguage();

        WorkDetailApi api = new WorkDetailApi(supplier,id, languageType,countryType);
        return api.execute();
    }

    public Work requestWorkById(String workId) throws DradaTecException{
        if(TextUtils.isEmpty(workId)){
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        // Unlike requestWork, this passes no supplier, country or language; only workId identifies
        // the request.
        final DradaTecUrlApi<Work> api = new DradaTecUrlApi<>(DradaTecApi.HttpMethod.GET,workId, null, new Work[0]);
        return api.execute();
    }

    /**
     * Throws NullPointerException for a null imageUrl, so every caller in this class checks for
     * null first.
     */
    public final String getThumbnailUrl(ImageUrl imageUrl){
        return imageUrl.getThumbnailUrl();
    }

    public Response getResponse(){
        return this.response;
    }

    /**
     * Holds the callback and the request map weakly, so a pending request does not keep them
     * alive. If either has been collected, the message is dropped and its map entry is not
     * removed.
     */
    public static class WorkResultHandler extends Handler {
        public WeakReference<WorkCallback> callback;
        public WeakReference<Map<Integer, CancellableTask>> pendingRequests;

        public WorkResultHandler(WorkCallback callback, Map<Integer, CancellableTask> requests){
            this.callback = new WeakReference<WorkCallback>(callback);
            this.pendingRequests = new WeakReference<Map<Integer, CancellableTask>>(requests);
        }

        @Override
        public void handleMessage(Message msg){
            WorkCallback callback = this.callback.get();
            Map<Integer, CancellableTask> pendingRequests = this.pendingRequests.get();
            if(callback != null && pendingRequests != null){
                if (msg.what == ReturnType.CANCEL.toInt()) {
                    callback.onCancelNotify();
                } else {
                    callback.onResult((WorkInfo)msg.obj);
                }
                // The entry is removed only after the callback returns.
                pendingRequests.remove(msg.arg1);
            }
        }
    }

    public interface WorkCallback{
        public void onResult(WorkInfo workInfo);
        public void onCancelNotify();
    }

    public static class ProfileResultHandler extends Handler {
        public WeakReference<ProfileCallback> callback;
        public WeakReference<Map<Integer, CancellableTask>> pendingRequests;

        public ProfileResultHandler(ProfileCallback callback, Map<Integer, CancellableTask> requests){
            this.callback = new WeakReference<ProfileCallback>(callback);
            this.pendingRequests = new WeakReference<Map<Integer, CancellableTask>>(requests);
        }

        @Override
        public void handleMessage(Message msg){
            ProfileCallback callback = this.callback.get();
            Map<Integer, CancellableTask> pendingRequests = this.pendingRequests.get();
            if(callback != null && pendingRequests != null){
                if (msg.what == ReturnType.CANCEL.toInt()) {
                    callback.onCancelNotify();
                } else {
                    callback.onResult((PersonProfile)msg.obj);
                }
                pendingRequests.remove(msg.arg1);
            }
        }
    }

    public interface ProfileCallback{
        public void onResult(PersonProfile profile);
        public void onCancelNotify();
    }

    public static class ContentResultHandler extends Handler {
        public WeakReference<MUnrClient.ContentInfoCallback> callback;
        public WeakReference<Map<Integer, CancellableTask>> pendingRequests;

        public ContentResultHandler(MUnrClient.ContentInfoCallback callback, Map<Integer, CancellableTask> requests){
            this.callback = new WeakReference<>(callback);
            this.pendingRequests = new WeakReference<>(requests);
        }

        @Override
        public void handleMessage(Message msg){
            MUnrClient.ContentInfoCallback callback = this.callback.get();
            Map<Integer, CancellableTask> pendingRequests = this.pendingRequests.get();
            if(callback != null && pendingRequests != null){
                if (msg.what == ReturnType.CANCEL.toInt()) {
                    callback.onCancelNotify();
                } else {
                    // The second argument to onContentInfo is always null from this client.
                    callback.onContentInfo((ContentInfo)msg.obj, null);
                }
                pendingRequests.remove(msg.arg1);
            }
        }
    }

    /**
     * Return type status code.
     */
    public enum ReturnType {
        /**
         * The tasks in this class send only SUCCESS and CANCEL; the handlers treat every what
         * value other than CANCEL as a result.
         */
        SUCCESS(0),
        CANCEL(1),
        ERROR(2);

        private int mIntValue;

        private ReturnType(int value) {
            mIntValue = value;
        }

        public static ReturnType[] getAll() {
            return new ReturnType[] {
                    SUCCESS,
                    CANCEL,
                    ERROR
            };
        }

        public int toInt() {
            return mIntValue;
        }
    }

}
