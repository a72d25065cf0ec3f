/*
 * Builds query-style parameters with every value stored as a String, and encodes them as
 * "k1=v1&k2=v2". Values are URL-encoded as UTF-8, while keys are written as given. Pairs follow
 * HashMap iteration order, not insertion order. The builder's map is passed directly to the built
 * object, so builder calls made after build show up in it. For GET, the request builder appends
 * this text after "?"; for POST, the client sends it as the body.
 */
package jp.obnotia.sscore.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.obnotia.sscore.type.Optional;

public final class SSCoreHttpRequestQueryParameters implements SSCoreHttpRequest.Parameters {

    public static final class Builder {

        @NonNull public final HashMap<String, String> parameters;

        public Builder() {
            this(new HashMap<>());
        }

        public Builder(final @NonNull Map<String, ?> parameters) {
            this.parameters = new HashMap<>();
            for (final Map.Entry<String, ?> param: parameters.entrySet()) {
                // Concatenating with "" turns a null value into the string "null".
                this.parameters.put(param.getKey(), param.getValue() + "");
            }
        }

        @NonNull
        public SSCoreHttpRequestQueryParameters build() {
            return new SSCoreHttpRequestQueryParameters(parameters);
        }

        @NonNull
        public Builder withOptionalParameter(
                @NonNull final String key, final @Nullable Object value) {
            try {
                return withRequiredParameter(key, value);
            } catch (Optional.NotPresentException ignored) {
                return this;
            }
        }

        @NonNull
        public Builder withOptionalParameterOrEmpty(
                @NonNull final String key, final @Nullable Object value) {
            // Without a value, the key is kept with an empty value and encodes as "key=".
            parameters.put(key, "" + Optional.<Object>orElse(value, ""));
            return this;
        }

        @NonNull
        public Builder withRequiredParameter(
                @NonNull final String key,
                final @Nullable Object value) throws Optional.NotPresentException {
            parameters.put(key, "" + Optional.unwrap(value));
            return this;
        }

    }

    public final Map<String, String> parameters;

    public SSCoreHttpRequestQueryParameters(final @NonNull HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public final String toQueryString() throws UnsupportedEncodingException {
        final StringBuilder output = new StringBuilder();
        for (final Map.Entry<String, String> param : parameters.entrySet()) {
            // Every pair except the first gets a separator. An empty map gives an empty string, so
            // a POST sends no body.
            if (output.length() > 0)
                output.append("&");
            output.append(param.getKey());
            output.append("=");
            // URLEncoder turns spaces into "+", so "a b&c" encodes as "a+b%26c".
            output.append(URLEncoder.encode(param.getValue(), "utf-8"));
        }
        return output.toString();
    }

    @Override
    @NonNull
    public byte[] toData() throws SSCoreHttpRequest.InvalidRequestParameterException {
        try {
            return toQueryString().getBytes();
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is turned into the request-level exception, so
            // callers handle a single type.
            throw new SSCoreHttpRequest.InvalidRequestParameterException(e.toString());
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "SSCoreHttpRequestQueryParameters {\n" +
                "parameters: " + parameters + "\n}";
    }

}
