/*
 * Carries out title operations for a device reached through a ScalarClient, keeping a local
 * RecordingDao in step with it. Each changing operation parses the numeric title id and turns it
 * into a content URI from the local store. It then sends one request through the client's AV
 * content service. Only in the listener's onSuccess does it write the same change to the local
 * store and report 0. A missing client or an unparsable title id is reported as -1 at once, device
 * status codes pass through unchanged, and setTitleFlag and changeNewFlag make no device call.
 */
package app.recording2;

import listener.ClientListener;
import app.recording.RecordingDao;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording.core.ScalarClientProvider;
import app.recording5.RecordingItem;

import android.content.Context;

import com.draratro.tvsideview.common.recording.RecResponseException;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.scalar.ContentClient;
import com.draratro.tvsideview.common.scalar.ScalarClient;

import rx.Observable;
import rx.functions.Func1;

public class ScalarTitleService implements TitleService {

    private static final String TAG = "d";

    /**
     * Local recording store, used to map a (uuid, numeric id) pair to a content URI and to keep
     * played, protected and deleted state per title.
     */
    private final RecordingDao scalarClient;
    /**
     * Asked for the device's ScalarClient on every call, so a client that appears or disappears
     * between calls is picked up.
     */
    private final ScalarClientProvider clientProvider;

    public ScalarTitleService(Context context, ScalarClientProvider clientProvider) {
        scalarClient = new RecordingDao(context);
        this.clientProvider = clientProvider;
    }

    @Override
    public void setTitleFlag(String uuid, String titleId, int favorite, Callbacks.Callback1<RecordingKey> callback) {
        // Completes synchronously with 0; neither the device nor the local store is touched.
        callback.onResult(new RecordingKey(0));
    }

    @Override
    public void changeNewFlag(String uuid, String titleId, int favorite, Callbacks.Callback1<RecordingKey> callback1) {
        RecordingLog.logDebug(TAG, "changeNewFlag is not implemented.");
        callback1.onResult(new RecordingKey(0));
    }

    @Override
    public void setTitleNewFlag(String uuid, String titleId, final Callbacks.Callback1<RecordingKey> callback) {
        // A non-numeric or null id yields null here and fails fast with -1 before any store lookup
        // or device call.
        final Integer scalarId = parseScalarId(titleId);
        if (scalarId == null) {
            callback.onResult(new RecordingKey(-1));
            return;
        }
        // Looked up before the client check, so the store is read even when the request is then
        // refused for a missing client.
        String contentUri = scalarClient.getFileUri(uuid, scalarId);

        ClientListener listener = new ClientListener() {

            @Override
            public void handleStatus(int res, String message) {
                callback.onResult(new RecordingKey(res));
            }

            @Override
            public void onSuccess() {
                // The local played mark is set only after the device confirms, so a failed request
                // leaves the store unchanged.
                scalarClient.setAlreadyPlayed(uuid, scalarId, true);
                callback.onResult(new RecordingKey(0));
            }
        };
        ScalarClient client = clientProvider.getScalarClient(uuid);
        if (client == null) {
            callback.onResult(new RecordingKey(-1));
        } else {
            client.getAvContentService().playContent(contentUri, listener);
        }
    }

    @Override
    public void setTitleProtection(String uuid, String titleId, final Callbacks.Callback1<RecordingKey> callback) {
        final Integer scalarId = parseScalarId(titleId);
        if (scalarId == null) {
            callback.onResult(new RecordingKey(-1));
            return;
        }
        final String contentUri = scalarClient.getFileUri(uuid, scalarId);

        // Protection toggles: the current value is read from the local store once and captured, so
        // the value sent to the device is the one stored on success; e.g. stored false sends and
        // then stores true.
        final boolean protect = !scalarClient.isProtected(uuid, scalarId);
        ClientListener listener = new ClientListener() {

            @Override
            public void handleStatus(int res, String message) {
                callback.onResult(new RecordingKey(res));
            }

            @Override
            public void onSuccess() {
                RecordingLog.logDebug(TAG, "setTitleProtection succeed. scalarId = " + scalarId);
                scalarClient.setProtected(uuid, scalarId, protect);
                callback.onResult(new RecordingKey(0));
            }
        };
        ScalarClient client = clientProvider.getScalarClient(uuid);
        if (client == null) {
            callback.onResult(new RecordingKey(-1));
        } else {
            client.getAvContentService().setContentFlag(contentUri, protect,
                    listener);
        }
    }

    @Override
    public Observable<RecordingItem> getTitleInfo(String titleId, String uuid) {
        ScalarClient client = clientProvider.getScalarClient(uuid);
        if (client == null) {
            // A missing client surfaces as an error emission, not a callback, since this method
            // reports through its Observable.
            return Observable.error(new RecResponseException(-1));
        }
        ContentClient scalarService = client.getAvContentService();
        if (!scalarService.supportsContentList()) {
            // Devices without content-list support yield one empty RecordingItem instead of an
            // error.
            return Observable.just(new RecordingItem());
        }
        // Only the first item fetched for the title is used; its segmentId becomes the title and
        // its segmentName the description.
        return scalarService.fetchFirstItem(titleId)
                .map(new Func1<ChannelInfo, RecordingItem>() {
                    @Override
                    public RecordingItem call(ChannelInfo channel) {
                        RecordingItem item = new RecordingItem();
                        item.setTitle(channel.segmentId);
                        item.setDescription(channel.segmentName);
                        return item;
                    }
                });
    }

    @Override
    public void deleteTitle(String uuid, String titleId, final Callbacks.Callback1<RecordingKey> callback) {
        final Integer scalarId = parseScalarId(titleId);
        if (scalarId == null) {
            callback.onResult(new RecordingKey(-1));
            return;
        }
        String contentUri = scalarClient.getFileUri(uuid, scalarId);

        ClientListener listener = new ClientListener() {

            @Override
            public void handleStatus(int res, String message) {
                callback.onResult(new RecordingKey(res));
            }

            @Override
            public void onSuccess() {
                RecordingLog.logDebug(TAG, "DeleteTitle succeed. scalarId = " + scalarId);
                // The local row is removed only after the device accepts the request, so a refused
                // delete keeps the title listed.
                scalarClient.deleteScalar(uuid, scalarId);
                callback.onResult(new RecordingKey(0));
            }
        };
        ScalarClient client = clientProvider.getScalarClient(uuid);
        if (client == null) {
            callback.onResult(new RecordingKey(-1));
        } else {
            client.getAvContentService().sendContentUri(contentUri, listener);
        }
    }

    /**
     * Example: "42" gives 42, while "4x" and null both give null, because Integer.parseInt throws
     * NumberFormatException for each.
     */
    private Integer parseScalarId(String titleId) {
        Integer id;
        try {
            id = Integer.parseInt(titleId);
        } catch (NumberFormatException e) {
            return null;
        }
        return id;
    }
}
