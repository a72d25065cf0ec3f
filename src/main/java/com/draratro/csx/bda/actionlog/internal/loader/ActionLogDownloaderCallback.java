/*
 * Callback for a finished data loader request; it receives the request together with a
 * DataLoaderException and a DataLoaderResult.
 */
package com.draratro.csx.bda.actionlog.internal.loader;

import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderException;

public interface ActionLogDownloaderCallback {

    void onComplete(DataLoaderRequest request, DataLoaderException error, DataLoaderResult result);
}
