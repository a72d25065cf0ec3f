/*
 * Package-private contract for ad networking. init receives an Android Context and stop ends the
 * sender. sendLog takes a JSON string, and notifyError reports an error code with an optional spot
 * id and message. ContentFetchListener hands back parsed XmlResponse results or an error code.
 */
package com.elvovia.ad;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Map;

interface RequestSender {

    void init(final Context context);

    void stop();

    /**
     * Carries the spot id, the format, the wait before the next request in milliseconds, a request
     * count, the callbacks, and optional user data that may be null.
     */
    void sendRequest(RequestInfo requestInfo, FiveAdFormat fiveAdFormat, String adSpotId, long timeToWaitUntilNextRequestMsec, boolean refreshContent, int requestCount, RequestCallback requestCallback, RequestHandler requestHandler, @Nullable Map<String, String> userData);

    void sendLog(final String json);

    void notifyError(@Nullable String adSpotId, FiveAdListener.ErrorCode errorCode, @Nullable String errMsg);

    interface ContentFetchListener {
        void onContentSuccess(XmlResponse xmlResponse);

        void onContentResourceSuccess(XmlResponse xmlResponse);

        void onError(FiveAdListener.ErrorCode ecode);
    }
}
