/*
 * Adapts IrccClient's HTTP response callback into an IrccResult for an IrccResultListener. Each
 * response is mapped to a StatusCode, and the client ID is passed through as the result's message.
 */
package com.draratro.tvsideview.common.ircc;

import com.draratro.txp.http.HttpResponse;

public class StatusCallbackAdapter implements ResponseHandler {
    public static final String TAG = "a";

    public final IrccResultListener listener;

    /**
     * A null listener is refused at construction, so onResponse and wraps can use it without
     * checks.
     */
    public StatusCallbackAdapter(IrccResultListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse result, String clientId) {
        IrccResult r = new IrccResult();
        r.message = clientId;

        // Three transport failures collapse to NetworkError, and any response not listed, such as
        // an InternalServerError with an unhandled code, becomes IrccError.
        switch (result) {
            case OK:
                r.status = StatusCode.OK;

                break;
            case RequestTimeout:
            case NetworkError:
            case SocketTimeoutError:
                r.status = StatusCode.NetworkError;
                break;
            case ApplicationException:
                r.status = StatusCode.ApplicationException;
                break;
            case ServiceUnavailable:
                r.status = StatusCode.UnavailableError;
                break;
            case NotAcceptable:
                r.status = StatusCode.NotAcceptable;
                break;
            case Forbidden:
                r.status = StatusCode.Forbidden;
                break;
            default:
                // 上記以外のレスポンスを受け取った場合は、 IRCCError 発生とする。
                r.status = StatusCode.IrccError;
                break;
        }

        listener.onResult(r);
    }

    public IrccResultListener getListener() {
        return listener;
    }

    /**
     * このアダプタが指定したリスナーを保持しているか確認します。
     *
     * @param original リスナー
     * @return リスナーが同一なら true
     */
    public boolean wraps(IrccResultListener original) {
        // Compares with equals, so a listener whose class overrides equals can match a different
        // instance; null never matches.
        if (original == null) {
            return false;
        }
        return (listener.equals(original) ? true : false);
    }
}
