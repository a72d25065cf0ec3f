/*
 * Turns a Throwable into the exception info record: it can step down to the deepest cause, picks
 * one stack frame, and copies class name, frame file and line, thread, description and the printed
 * stack trace into the record. parse runs getCause, then getStackTraceElementByPackageName, then
 * parseStackTrace. The parser holds one info object and fills and returns that same object on
 * every call.
 */
package com.draratro.csx.bda.actionlog.format.parser;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.bda.actionlog.format.CSXActionLog;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionParser<T extends CSXActionLog.ExceptionInfo> {

    /**
     * Class-name prefix used to prefer the app's own frames when choosing the reported frame.
     */
    private final String mPackageName;

    /**
     * Shared by all calls: each parseStackTrace overwrites every field, so an earlier result
     * changes when the parser is used again.
     */
    private final T mExceptionInfo;

    public ExceptionParser(@NonNull final Context context) {
        this(context, (T) new CSXActionLog.ExceptionInfo());
    }

    public ExceptionParser(@NonNull final Context context, @NonNull final T exceptionInfo) {

        // ensure the application context valid.
        CheckUtils.checkNotNullArgument(context, "context").getApplicationContext();

        mPackageName = context.getApplicationContext().getPackageName();
        mExceptionInfo = exceptionInfo;
    }

    /**
     * With recursive set, follows getCause until a throwable has no cause and returns that one;
     * for A caused by B caused by C it returns C. Otherwise, or for null, the argument comes back
     * unchanged.
     */
    public Throwable getCause(@NonNull final Throwable throwable, final boolean recursive) {
        return (recursive && (throwable != null) && (throwable.getCause() != null)) ? getCause(throwable.getCause(), recursive)
                : throwable;
    }

    @Nullable
    public StackTraceElement getStackTraceElementByPackageName(final Throwable throwable) {
        StackTraceElement ret = null;
        if (throwable != null) {
            final StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements.length != 0) {
                // prefer the first frame from the application's own package
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    if ((stackTraceElement != null) && stackTraceElement.getClassName().startsWith(mPackageName)) {
                        ret = stackTraceElement;
                        break;
                    }
                }
                // No frame from the app's package was found, so the topmost frame is used; the
                // result is null only for a null throwable or an empty trace.
                if (ret == null) {
                    ret = stackTraceElements[0];
                }
            }
        }
        return ret;
    }

    public T parse(@NonNull final Throwable throwable, final boolean fatal, final String threadName, final String description,
                   final boolean parseCause) {
        final Throwable throwableToBeParsed = getCause(throwable, parseCause);
        return parseStackTrace(throwableToBeParsed, getStackTraceElementByPackageName(throwableToBeParsed), fatal, threadName, description);
    }

    public T parseStackTrace(final Throwable throwable, final StackTraceElement stackTraceElement, final boolean fatal,
                             final String threadName, String description) {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);

        final String exception = throwable.getClass().getName();

        // Captures the whole printed trace, including any Caused by sections, as one string.
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        final String stackTrace = stringWriter.toString();
        String fileName = "<unknown>";
        Integer lineNumber = null;
        // An empty or null description is replaced by the throwable's localized message, which may
        // itself be null.
        if (StringUtils.isEmpty(description)) {
            description = throwable.getLocalizedMessage();
        }
        // Without a frame the file stays <unknown> and the line null; with one, the frame's values
        // are stored as is, which can be a null file name or a negative line number.
        if (stackTraceElement != null) {
            fileName = stackTraceElement.getFileName();
            lineNumber = stackTraceElement.getLineNumber();
        }
        mExceptionInfo.setFatal(fatal);
        mExceptionInfo.setException(exception);
        mExceptionInfo.setFileName(fileName);
        mExceptionInfo.setLineNumber(lineNumber);
        mExceptionInfo.setThread(threadName);
        mExceptionInfo.setStackTrace(stackTrace);
        mExceptionInfo.setDescription(description);

        return mExceptionInfo;
    }
}
