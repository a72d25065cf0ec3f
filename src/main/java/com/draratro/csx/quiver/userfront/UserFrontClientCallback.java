package com.draratro.csx.quiver.userfront;

import com.draratro.csx.quiver.userfront.exception.UserFrontException;

import androidx.annotation.Nullable;

import okhttp3.Response;

/**
 * UserFront callback.
 */
public interface UserFrontClientCallback {
    /**
     * Called when execution is complete.
     *
     * @param exception exception of the execution, if any.
     * @param response response of the execution, if any.
     */
    void onComplete(@Nullable UserFrontException exception, @Nullable Response response);
}
