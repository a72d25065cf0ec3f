package jp.obnotia.sscore.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jp.obnotia.sscore.type.Optional;

/**
 * Immutable description of one request; normally made through Builder.
 */
public final class SSCoreHttpRequest {

    public static final class InvalidRequestParameterException extends Exception {
        public InvalidRequestParameterException(final @NonNull String message) {
            super(message);
        }
    }

    public enum Method {
        GET, POST
    }

    public static final class Timeout {

        /**
         * Zero means no timeout for HttpURLConnection connect and read timeouts.
         */
        public static final Timeout INFINITE = Timeout.inMilliseconds(0);

        public final int inMilliseconds;

        public Timeout(final int inMilliseconds) {
            this.inMilliseconds = inMilliseconds;
        }

        @NonNull
        public static Timeout inSeconds(final int seconds) {
            // int arithmetic: 5 seconds gives 5000. Values above 2147483 seconds overflow.
            return new Timeout(seconds * 1000);
        }

        @NonNull
        public static Timeout inMilliseconds(final int milliseconds) {
            return new Timeout(milliseconds);
        }

        @NonNull
        @Override
        public String toString() {
            return inMilliseconds + "ms";
        }

    }

    public static final class Headers {

        @NonNull public final HashMap<String, String> headerMap;

        public Headers() {
            headerMap = new HashMap<>();
        }

        public Headers(final @NonNull Map<String, String> map) {
            headerMap = new HashMap<>(map);
        }

        @NonNull
        public Headers addedOrReplaced(final @NonNull String key, final @Nullable Object value) {
            // Works on a copy and returns a new Headers, leaving this one unchanged.
            final HashMap<String, String> map = new HashMap<>(headerMap);
            try {
                map.put(key, String.valueOf(Optional.unwrap(value)));
            } catch (Optional.NotPresentException ignored) {
                // An absent value removes the key instead of storing null.
                map.remove(key);
            }
            return new Headers(map);
        }

        /**
         * @return A map containing the HTTP headers.
         */
        @NonNull
        public Map<String, String> headers() {
            // Returns a copy, so changes made by the caller do not reach this object.
            return new HashMap<>(headerMap);
        }

    }

    public interface Parameters {
        @NonNull byte[] toData() throws InvalidRequestParameterException;
    }

    public static final class Builder {

        @NonNull public final String url;
        @Nullable public Headers headers;
        @NonNull public Method method = Method.GET;
        @Nullable public Parameters parameters;
        /**
         * Defaults are a 5 s connect timeout, a 10 s read timeout, no caches and no retries.
         */
        @NonNull public Timeout connectTimeout = Timeout.inSeconds(5);
        @NonNull public Timeout readTimeout = Timeout.inSeconds(10);
        public boolean useCaches = false;
        public int retryCount = 0;

        public Builder(final @NonNull String url) {
            this.url = url;
        }

        @NonNull
        public SSCoreHttpRequest build() throws MalformedURLException, InvalidRequestParameterException {
            String urlString = url;
            // A GET query is sent in the URL: base "u" with parameters {q: "x y"} becomes
            // "u?q=x+y". The parameters are still stored, but openConnection ignores them for GET.
            if (method == Method.GET && parameters != null) {
                urlString += "?" + new String(parameters.toData(), StandardCharsets.UTF_8);
            }
            // Optional.of receives the nullable headers and parameters. A null value makes unwrap
            // throw later.
            return new SSCoreHttpRequest(
                    new URL(urlString), method, Optional.of(headers), Optional.of(parameters),
                    connectTimeout, readTimeout, useCaches, retryCount
            );
        }

        /**
         * Sets the timeout to be used when opening a communications link to
         * the resource. If the timeout expires before the connection can be
         * established, an exception will be thrown. A timeout of zero is
         * interpreted as an infinite timeout.
         *
         * @param timeout The timeout as a {@link Timeout}.
         */
        @NonNull
        public Builder withConnectTimeout(@NonNull Timeout timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        @NonNull
        public Builder withHeaders(final @Nullable Headers headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Sets the HTTP method. Defaults to GET.
         *
         * @param method The {@link Method} to use.
         */
        @NonNull
        public Builder withMethod(final @NonNull Method method) {
            this.method = method;
            return this;
        }

        @NonNull
        public Builder withParameters(final @Nullable Parameters parameters) {
            this.parameters = parameters;
            return this;
        }

        /**
         * Sets the read timeout. A non-zero value specifies the timeout when
         * reading from the input stream once a connection is established to
         * a resource. A timeout of zero is interpreted as an infinite timeout.
         *
         * @param timeout The timeout as a {@link Timeout}.
         */
        @NonNull
        public Builder withReadTimeout(@NonNull Timeout timeout) {
            this.readTimeout = timeout;
            return this;
        }

        /**
         * Sets how many times a failed HTTP request is retried.
         *
         * @param retries The number of times to retry a failed HTTP request.
         */
        @NonNull
        public Builder withRetryCount(int retries) {
            // Counts extra attempts after the first. Only failures after the connection opens are
            // retried.
            this.retryCount = retries;
            return this;
        }

        @NonNull
        public Builder withUseCaches(boolean useCaches) {
            this.useCaches = useCaches;
            return this;
        }

    }

    @NonNull public final URL url;
    @NonNull public final Method method;
    @NonNull public final Optional headers;
    @NonNull public final Optional parameters;
    @NonNull public final Timeout connectTimeout;
    @NonNull public final Timeout readTimeout;
    public final boolean useCaches;
    public final int retryCount;

    public SSCoreHttpRequest(
            final @NonNull URL url,
            final @NonNull Method method,
            final @NonNull Optional headers,
            final @NonNull Optional parameters,
            final @NonNull Timeout connectTimeout,
            final @NonNull Timeout readTimeout,
            final boolean useCaches,
            final int retryCount) {

        this.url = url;
        this.method = method;
        this.headers = headers;
        this.parameters = parameters;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.useCaches = useCaches;
        this.retryCount = retryCount;
    }

    @NonNull
    @Override
    public String toString() {
        return "SSCoreHttpRequest {\n" +
                "url: " + url + ",\n" +
                "method: " + method.name() + ",\n" +
                "headers: " + headers + ",\n" +
                "parameters: " + parameters + ",\n" +
                "connectTimeout: " + connectTimeout + ",\n" +
                "readTimeout: " + readTimeout + ",\n" +
                "useCaches: " + useCaches + ",\n" +
                "retryCount: " + retryCount + ",\n" +
                "}";
    }
}
