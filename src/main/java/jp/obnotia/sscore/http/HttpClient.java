/*
 * Sends HTTP requests with HttpURLConnection, each on its own newly created single-thread
 * executor. request hands the work to executeRequest, which calls requestWithRetries; that method
 * opens and configures the connection through openConnection, reads the status, and passes the
 * outcome to the listener as a Result. The latest connection is kept in a shared field under this
 * object's lock, so cancel can disconnect it from another thread. Status codes 200 to 399 succeed,
 * and the response stream is left open for the caller. Other codes fail at once, while exceptions
 * thrown after the connection opens are retried.
 */
package jp.obnotia.sscore.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

final class HttpClient extends SSCoreHttpClient {

    /**
     * Holds the connection from the most recent openConnection call and is read by cancel. It
     * stays null until the first request.
     */
    @Nullable
    public HttpURLConnection connection;

    public HttpClient() {}

    /**
     * Caching, method, timeouts and headers are all set before anything connects, since
     * HttpURLConnection accepts these settings only before it connects. Only POST gets a body.
     * Absent or zero-length parameters send no body, and write failures are logged and rethrown.
     */
    public final @NonNull HttpURLConnection openConnection(@NonNull SSCoreHttpRequest request)
        throws IOException, SSCoreHttpRequest.InvalidRequestParameterException {

        final HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        // Pairs with the locked read in cancel, so cancel sees the newest connection.
        synchronized (this) {
            this.connection = connection;
        }
        connection.setUseCaches(request.useCaches);
        connection.setRequestMethod(request.method.name());
        connection.setConnectTimeout(request.connectTimeout.inMilliseconds);
        connection.setReadTimeout(request.readTimeout.inMilliseconds);

        try {
            // When no headers are present, unwrap throws NotPresentException, which is ignored,
            // and the request goes out without extra headers.
            Map<String, String> headers = ((SSCoreHttpRequest.Headers) request.headers.unwrap()).headers();
            for (String key : headers.keySet()) {
                connection.addRequestProperty(key, headers.get(key));
            }
        } catch (Optional.NotPresentException ignored) {
        }

        // GET parameters are not written here; any body goes out only for POST.
        if (request.method == SSCoreHttpRequest.Method.POST) {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            try {
                final byte[] data = ((SSCoreHttpRequest.Parameters) request.parameters.unwrap()).toData();
                // Skipping empty data avoids opening an output stream for a zero-length body.
                if (data.length > 0) {
                    BufferedOutputStream outputStream = null;
                    try {
                        outputStream = new BufferedOutputStream(connection.getOutputStream());
                        outputStream.write(data);
                        outputStream.flush();
                    } catch (IOException e) {
                        SSCoreLogger.DEFAULT.error("Failed to write data to output stream.");
                        throw e;
                    } finally {
                        // Close failures are only logged, so they never replace the outcome of the
                        // write.
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                SSCoreLogger.DEFAULT.error("Failed to close output stream.");
                            }
                        }
                    }
                }
            } catch (Optional.NotPresentException ignored) {
            }
        }

        // For POST with a body, getOutputStream has already connected, and this call is then
        // ignored.
        connection.connect();
        return connection;
    }

    /**
     * retryCount is the number of retries still left, and each recursive call reopens the
     * connection with one fewer. With request.retryCount 2, a request that keeps throwing makes up
     * to 3 attempts. Failures inside openConnection and error status codes return at once without
     * a retry.
     */
    public final @NonNull Result requestWithRetries(final @NonNull SSCoreHttpRequest request, int retryCount) {
        HttpURLConnection connection;
        try {
            connection = openConnection(request);
        } catch (SSCoreHttpRequest.InvalidRequestParameterException e) {
            SSCoreLogger.DEFAULT.error("Invalid request parameters.", e);
            return Result.failure(SSCoreHttpException.invalidRequestParameter(e));
        } catch (Exception e) {
            SSCoreLogger.DEFAULT.error("Failed to open connection.", e);
            return Result.failure(SSCoreHttpException.openConnectionFailed(e));
        }
        try {
            int statusCode = connection.getResponseCode();
            final String statusMessage = connection.getResponseMessage();
            SSCoreLogger.DEFAULT.debug("HTTP request finished. HTTP status code is " + statusCode + ". " + statusMessage);
            // For example, 404 disconnects and fails with ERROR_STATUS_CODE, with no retry, while
            // 304 counts as success.
            if (statusCode < 200 || statusCode >= 400) {
                connection.disconnect();
                return Result.failure(SSCoreHttpException.errorStatusCode(statusCode));
            }
            // The connection is not disconnected here, because its input stream now belongs to the
            // response.
            return Result.success(new SSCoreHttpResponse(statusCode, connection.getHeaderFields(), connection.getInputStream()));
        } catch (Exception e) {
            SSCoreLogger.DEFAULT.error("HTTP request failed.", e);
            connection.disconnect();
            if ( retryCount > 0 ) {
                // This prints the attempt number: with retryCount 3, the first retry has 3 left
                // and prints 1.
                SSCoreLogger.DEFAULT.debug("Retries HTTP request: " + (request.retryCount - retryCount + 1) + "count(s)");
                return requestWithRetries(request, retryCount - 1);
            } else {
                SSCoreLogger.DEFAULT.error("HTTP request finished with error.", e);
                return Result.failure(SSCoreHttpException.requestFailed(e));
            }
        }
    }

    /**
     * Runs on the executor thread, so the listener is called on that thread too.
     */
    private void executeRequest(final @NonNull SSCoreHttpRequest request, final @Nullable OnRequestCompleteListener listener) {
        SSCoreLogger.DEFAULT.debug("HTTP request is starting...");
        final Result result = requestWithRetries(request, request.retryCount);
        if (listener != null) {
            listener.onRequestCompleted(result);
        }
    }

    @Override
    public void cancel() {
        if (connection == null) return;

        // The disconnect runs on a separate thread so cancel does not block its caller, and the
        // task shuts its own executor down afterwards.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final HttpURLConnection connection;
        synchronized (this) {
            connection = this.connection;
        }
        executor.submit(() -> {
            try {
                connection.disconnect();
            } catch (Exception e) {
                SSCoreLogger.DEFAULT.error("Failed to disconnect.", e);
            } finally {
                executor.shutdown();
            }
        });
    }

    @Override
    public void request(@NonNull SSCoreHttpRequest request, @Nullable OnRequestCompleteListener listener) {
        // A fresh executor per call lets several requests run at once. Calling shutdown right
        // after submit still lets the queued task run, and the thread ends when it finishes.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> executeRequest(request, listener));
        executor.shutdown();
    }

}
