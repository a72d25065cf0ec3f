/*
 * Error type for cloud config loading. Its Code says whether the connection, the HTTP response or
 * the response body failed. Static factories build each kind with a message, and toString prints
 * the code and message together.
 */
package jp.obnotia.sscore.cloudconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SSCoreCloudConfigException extends Exception {

    public enum Code {
        CONNECTION_ERROR, INVALID_RESPONSE, INVALID_FORMAT_FOR_RESPONSE
    }

    public SSCoreCloudConfigException(@NonNull Code code) {
        super();
        this.code = code;
    }

    @NonNull
    public static SSCoreCloudConfigException invalidResponse() {
        return new SSCoreCloudConfigException(Code.INVALID_RESPONSE);
    }

    public SSCoreCloudConfigException(@NonNull Code code, @NonNull String message) {
        super(message);
        this.code = code;
    }

    @NonNull
    public static SSCoreCloudConfigException invalidResponse(int statusCode) {
        return new SSCoreCloudConfigException(
                Code.INVALID_RESPONSE,
                "HTTP status code is " + statusCode
        );
    }

    /**
     * Only the wrapped exception's message is kept, or "" when the exception or its message is
     * null; the exception is not attached as the cause.
     */
    @NonNull
    public static SSCoreCloudConfigException connectionError(@Nullable Exception exception) {
        String message = (exception != null) && (exception.getMessage() != null)
                ? exception.getMessage()
                : "";

        return new SSCoreCloudConfigException(
                Code.CONNECTION_ERROR,
                message
        );
    }

    @NonNull
    public static SSCoreCloudConfigException invalidFormatForResponseData(@Nullable Exception exception) {
        String message = (exception != null) && (exception.getMessage() != null)
                ? exception.getMessage()
                : "";

        return new SSCoreCloudConfigException(
                Code.INVALID_FORMAT_FOR_RESPONSE,
                message
        );
    }

    @NonNull
    @Override
    public String toString() {
        // Example: connectionError on an exception with message "timeout" prints
        // SSCoreCloudConfigException { code: CONNECTION_ERROR, message: timeout }.
        return "SSCoreCloudConfigException { code: " + code.name() + ", message: " + getMessage() + " }";
    }

    @NonNull
    public final Code code;
}
