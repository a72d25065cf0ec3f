/*
 * Holds four callback interfaces. Each pairs its own result method, taking ItemInfo, nothing,
 * RecordingSettings or an error message, with a shared onItem(RecordingKey).
 */
package app.recording.query;

import app.recording.core.RecordingKey;
import app.recording5.RecordingSettings;
import app.recording5.ItemInfo;

public class CallbackContracts {

    public interface ListCallback {
        void onResult(ItemInfo info);
        void onItem(RecordingKey k);
    }

    public interface CompletionCallback {
        void onCompleted();
        void onItem(RecordingKey k);
    }

    public interface ItemCallback {
        void onResult(RecordingSettings s);
        void onItem(RecordingKey k);
    }

    public interface StringCallback {
        void onError(String message);
        void onItem(RecordingKey k);
    }
}
