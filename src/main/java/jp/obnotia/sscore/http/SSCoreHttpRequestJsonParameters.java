/*
 * Builds JSON request parameters. toData gives the object's JSON text as bytes, which the client
 * sends as a POST body; for GET, the request builder appends them after "?" instead. The builder
 * fills one JSONObject, and build wraps that same object, so builder calls made after build change
 * parameters that were already built. The three put methods differ only in what they do when there
 * is no value or JSONObject rejects it.
 */
package jp.obnotia.sscore.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link SSCoreHttpRequestJsonParameters} is a basic implementation of {@link SSCoreHttpRequest.Parameters}.
 * It provides a builder to help construct a json object as http parameters.
 */
public final class SSCoreHttpRequestJsonParameters implements SSCoreHttpRequest.Parameters {

    public static final class Builder {

        @NonNull public final JSONObject json;

        public Builder() {
            this(new JSONObject());
        }

        public Builder(@NonNull final JSONObject json) {
            this.json = json;
        }

        @NonNull
        public SSCoreHttpRequestJsonParameters build() {
            return new SSCoreHttpRequestJsonParameters(json);
        }

        @NonNull
        public Builder withOptionalParameter(
                @NonNull final String key, final @Nullable Object value) {
            try {
                // A missing value and a value that JSONObject rejects are both swallowed here, and
                // the json is left unchanged.
                return withRequiredParameter(key, value);
            } catch (JSONException | Optional.NotPresentException ignored) {
                return this;
            }
        }

        @NonNull
        public Builder withOptionalParameterOrNull(
                @NonNull final String key, final @Nullable Object value) {
            try {
                // If JSONObject rejects the value, JSON null is stored in its place, so the key is
                // always present. A second failure is only logged.
                json.put(key, Optional.orElse(value, JSONObject.NULL));
            } catch (JSONException ignored) {
                try {
                    json.put(key, JSONObject.NULL);
                } catch (JSONException e) {
                    SSCoreLogger.DEVELOPMENT.error("Unexpected error.", e);
                }
            }
            return this;
        }

        @NonNull
        public Builder withRequiredParameter(
                @NonNull final String key, final @Nullable Object value)
                throws Optional.NotPresentException, JSONException {

            json.put(key, Optional.unwrap(value));
            return this;
        }

    }

    /**
     * This is the same object the builder filled, not a copy of it.
     */
    public final JSONObject json;

    public SSCoreHttpRequestJsonParameters(final JSONObject json) {
        this.json = json;
    }

    @NonNull
    @Override
    public byte[] toData() {
        return json.toString().getBytes();
    }

    @NonNull
    @Override
    public String toString() {
        return "SSCoreHttpRequestJsonParameters {\n" +
                "json: " + json + "\n}";
    }

}
