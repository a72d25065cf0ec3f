package com.draratro.tvsideview.common.csx.calutil.callback;

import com.draratro.tvsideview.common.csx.calutil.CUResult;

/**
 * Told the result of a post to the social services.
 */
public interface PostResultCallback {
    void onResult(CUResult result);
}
