package com.draratro.tvsideview.common.dial;

import java.util.List;

/**
 * Application List source interface.
 *
 */
public interface AppListSource {
    /**
     * Application list listener.
     */
    interface AppListListener {
        /**
         * Called when the application list has been acquired.
         *
         * @param list the list of applications, may be null on error
         * @param code the request result code
         */
        void onAppList(final List<AppInfo> list, final ResultCode code);
    }

    /**
     * Acquires application list asynchronously.
     *
     * The request is asynchronous. Upon return the request may not be completed.
     * The resulting application list (and completion indication) is delivered through
     * a callback notification {@link AppListListener#onAppList(List, ResultCode)}.
     *
     * @param listener application list receiver
     * @return status code of the request
     */
    int loadAppListAsync(final AppListListener listener);

    /**
     * Refreshes application list asynchronously.
     *
     * The request is asynchronous. Upon return the request may not be completed.
     * The resulting application list (and completion indication) is delivered through
     * a callback notification {@link AppListListener#onAppList(List, ResultCode)}.
     *
     * @param listener application list receiver
     * @return status code of the request
     */
    int refreshAppListAsync(final AppListListener listener);
}
