/*
 * Reports an HTTP failure with a Code that names the stage where it failed. The factory methods
 * copy the cause's message, or an empty string when the cause or its message is null. The cause
 * itself is not kept. errorStatusCode writes the number into the message, so 404 gives "HTTP
 * status code is 404".
 */
package jp.obnotia.sscore.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SSCoreHttpException extends Exception {

    public enum Code {
        REQUEST_FAILED,
        INVALID_REQUEST_PARAMETER,
        OPEN_CONNECTION_FAILED,
        ERROR_STATUS_CODE,
    }

    @NonNull
    public final Code code;

    public SSCoreHttpException(@NonNull Code code, final @NonNull String message) {
        super(message);
        this.code = code;
    }

    @NonNull
    public static SSCoreHttpException errorStatusCode(final int httpStatusCode) {
        return new SSCoreHttpException(Code.ERROR_STATUS_CODE, "HTTP status code is " + httpStatusCode);
    }

    @NonNull
    public static SSCoreHttpException invalidRequestParameter(final @Nullable Exception exception) {
        final String message = exception != null && exception.getMessage() != null ? exception.getMessage() : "";
        return new SSCoreHttpException(Code.INVALID_REQUEST_PARAMETER, message);
    }

    @NonNull
    public static SSCoreHttpException openConnectionFailed(final @Nullable Exception exception) {
        final String message = exception != null && exception.getMessage() != null ? exception.getMessage() : "";
        return new SSCoreHttpException(Code.OPEN_CONNECTION_FAILED, message);
    }

    @NonNull
    public static SSCoreHttpException requestFailed(final @Nullable Exception exception) {
        final String message = exception != null && exception.getMessage() != null ? exception.getMessage() : "";
        return new SSCoreHttpException(Code.REQUEST_FAILED, message);
    }

    @Override
    @NonNull
    public String toString() {
        // Prints, for example, "SSCoreHttpException { code: ERROR_STATUS_CODE, message: HTTP
        // status code is 404 }".
        return "SSCoreHttpException {" +
                " code: " + code.name() +
                ", message: " + getMessage() +
                " }";
    }

}
