package com.draratro.tvsideview.common.dial;

/**
 * Application launcher interface.
 *
 */
public interface AppLauncher {
    /**
     * Result listener for launching application.
     */
    interface ResultListener {
        /**
         * Called with the application launch result.
         *
         * @param code application launch result
         * @param path application location URI (if available)
         */
        void onResult(ResultCode code, String path);
    }

    /**
     * Launches the application specified by id.
     *
     * @param uuid device id
     * @param id application id
     * @param callback application launching result listener
     * @return status code of the request
     *
     */
    int launch(final String uuid, final String id, final ResultListener callback);
}
