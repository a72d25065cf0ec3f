/*
 * Callback told that a function ran, with its data bundle and execution state.
 */
package com.draratro.tvsideview.functions;

import android.os.Bundle;

import com.draratro.tvsideview.common.activitylog.ExecuteType;

public interface FunctionActionListener {
    public void onFunctionExecuted(Bundle data, ExecuteType executeState);
}
