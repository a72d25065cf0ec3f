/*
 * Contract for per-device title operations; results arrive as a RecordingKey through a callback,
 * except getTitleInfo, which returns an Observable.
 */
package app.recording2;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording5.RecordingItem;

import rx.Observable;

public interface TitleService {
    void setTitleFlag(String uuid, String titleId, int favorite, Callbacks.Callback1<RecordingKey> callback);

    void changeNewFlag(String uuid, String titleId, int favorite, Callbacks.Callback1<RecordingKey> callback1);

    void setTitleNewFlag(String uuid, String titleId, Callbacks.Callback1<RecordingKey> callback);

    void setTitleProtection(String uuid, String titleId, Callbacks.Callback1<RecordingKey> callback);

    /**
     * Takes titleId before uuid, the reverse of the other methods.
     */
    Observable<RecordingItem> getTitleInfo(String titleId, String uuid);

    void deleteTitle(String uuid, String titleId, Callbacks.Callback1<RecordingKey> callback);
}
