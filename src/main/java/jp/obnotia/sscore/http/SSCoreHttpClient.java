package jp.obnotia.sscore.http;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.Serializable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import jp.obnotia.sscore.type.Result;

/**
 * {@link SSCoreHttpClient} is a minimal HTTP client.
 *
 * It provides basic HTTP request capabilities and allows developers to cancel an
 * ongoing request.
 */
public abstract class SSCoreHttpClient implements Serializable {

    public interface OnRequestCompleteListener {

        /**
         * Callback to notify that the request is complete.
         *
         * @param result The request result. If it's a success, it contains
         *               an {@link SSCoreHttpResponse}. Otherwise, it holds
         *               an {@link SSCoreHttpException}.
         */
        void onRequestCompleted(final @NonNull Result result);

    }

    /**
     * Cancel the current HTTP request.
     */
    public abstract void cancel();

    /**
     * Make an HTTP request on a background thread.
     *
     * @param request The HTTP request.
     * @param listener The listener to keep track of the request.
     */
    public abstract void request(final @NonNull SSCoreHttpRequest request,
                                 final @Nullable OnRequestCompleteListener listener);

    /**
     * Requires API 24, where CompletableFuture exists. complete() finishes the future normally
     * with the listener's Result, so failures must be read from the Result, not from get()
     * throwing.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public final @NonNull Future request(final @NonNull SSCoreHttpRequest request) {
        final CompletableFuture<Result> future = new CompletableFuture<>();
        request(request, future::complete);
        return future;
    }

}
