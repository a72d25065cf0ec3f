/*
 * Builds one log line for a MetaException and writes it at the exception's own log level. The line
 * holds the exception's message, the request URI, the file and line where the failure began, and
 * the full stack trace.
 */
package com.draratro.csx.meta.commons.exception.util;

import com.draratro.csx.meta.commons.exception.base.MetaException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * MetaExceptionをメッセージ、リクエストURI、発生箇所、スタックトレースと合わせてログ出力する。
 */
public class MetaExceptionLogger {

    private MetaException exception;

    private MetaLogger logger;

    /*
     * ログに出力するリクエストURI
     */
    String uri = "";

    public MetaExceptionLogger(final MetaException exception) {
        this.logger = new MetaLogger();
        this.exception = exception;
    }

    public MetaExceptionLogger(final MetaException exception, final String uri) {
        this.logger = new MetaLogger();
        this.exception = exception;
        this.uri = uri;
    }

    private String createCustumLogMessage() {
        final String errorMessage = exception.getErrorMessage();
        final Throwable c = exception.getCause();
        final StackTraceElement[] stackTraces;
        // When a cause exists, the location comes from the cause's top frame, so it points where
        // the wrapped failure was thrown rather than where it was wrapped.
        if (c != null) {
            stackTraces = c.getStackTrace();
        } else {
            stackTraces = exception.getStackTrace();
        }
        final String classAndLine = stackTraces[0].getFileName() + ":" + stackTraces[0].getLineNumber();
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        pw.flush();
        final String result = sw.toString();

        // For example, message "not found", uri "/items" and frame Foo.java:42 give "not found
        // request:/items (Foo.java:42) " followed by the trace text.
        return String.format("%s %s (%s) %s", errorMessage, "request:" + uri, classAndLine, result);
    }

    public void logging() {
        logger.logging(exception.getLogLevel(), createCustumLogMessage(), exception);
    }
}
