/*
 * Receives a storage mount outcome together with a numeric status code.
 */
package app.storage;

import com.draratro.tvsideview.common.recording.storage.StorageMountResult;

public interface MountResultListener {
    void onResult(StorageMountResult mountResult, int code);
}
