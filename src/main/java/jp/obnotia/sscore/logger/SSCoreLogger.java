/*
 * Builds log records and passes them to a replaceable listener, filtering by a per-instance
 * minimum level. Each public debug, warn or error call passes two early-exit checks, then captures
 * caller details from the current stack. From those details it formats a one-line message and
 * builds a record map that also holds level, tag, message, a local timestamp and the exception
 * text. Both go to the listener together, which by default discards them. Level starts at OFF, so
 * nothing reaches the listener until level is lowered.
 */
package jp.obnotia.sscore.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SSCoreLogger {

    @NonNull
    public static final SSCoreLogger DEFAULT = new SSCoreLogger("SSCore");

    @NonNull
    public static final SSCoreLogger DEVELOPMENT = new SSCoreLogger("SSCore-Dev",true);

    /**
     * Order matters because isLoggable compares ordinals: DEBUG is 0, the lowest, and OFF is 3,
     * above every real level.
     */
    public enum LogLevel {
        DEBUG, WARN, ERROR, OFF
    }

    /**
     * Threshold read on every logging call; with the default OFF every level is suppressed, and
     * with WARN only WARN and ERROR pass.
     */
    @NonNull
    public LogLevel level = LogLevel.OFF;

    @NonNull
    public final String tag;

    /**
     * Receives each call that passes filtering; message is the formatted line and logData is the
     * map from buildRecord.
     */
    public interface OnLogListener {
        void onLog(@NonNull LogLevel level,
                   @NonNull String tag,
                   @NonNull String message,
                   @Nullable Throwable exception,
                   @NonNull Map logData);
    }

    // The default listener produces no output.
    @NonNull
    public OnLogListener listener = (level, tag, message, exception, logData) -> level.ordinal();

    public SSCoreLogger(@NonNull final String tag) {
        this(tag,false);
    }

    public final boolean isDevelopment;

    public SSCoreLogger(@NonNull final String tag, final boolean isDevelopment) {
        this.tag = tag;
        this.isDevelopment = isDevelopment;
    }

    /**
     * Returns className, methodName, lineNumber and threadName as strings, with unknown for the
     * first three when the stack is too short to reach the caller.
     */
    public static HashMap collectCallerInfo() {
        final StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        if (stackTraces.length <= 4) {
            final HashMap callerInfo = new HashMap();
            callerInfo.put("className","unknown");
            callerInfo.put("methodName","unknown");
            callerInfo.put("lineNumber","unknown");
            callerInfo.put("threadName",Thread.currentThread().getName());
            return callerInfo;
        }
        // Index 4 is the code that called the public logging method.
        final StackTraceElement caller = stackTraces[4];
        final String fqcn = caller.getClassName();
        // Keeps the simple name, so a.b.Foo becomes Foo; with no dot lastIndexOf gives -1 and the
        // whole name is kept.
        final String className = fqcn.substring(fqcn.lastIndexOf(".") + 1);
        final String methodName = caller.getMethodName();
        final int lineNumber = caller.getLineNumber();
        final HashMap callerInfo = new HashMap();
        callerInfo.put("className",className);
        callerInfo.put("methodName",methodName);
        callerInfo.put("lineNumber",lineNumber + "");
        callerInfo.put("threadName",Thread.currentThread().getName());
        return callerInfo;
    }

    public static String formatMessage(final Object message,
                                        final HashMap callerInfo) {

        // Produces a line such as [Foo#bar:42][main] hello; a null message becomes an empty string
        // rather than the text null.
        return String.format(
                Locale.getDefault(),"[%s#%s:%s][%s] %s",
                callerInfo.get("className"),
                callerInfo.get("methodName"),
                callerInfo.get("lineNumber"),
                callerInfo.get("threadName"),
                message != null ? message.toString() : ""
        );
    }

    public final HashMap buildRecord(final LogLevel level,
                                final Object message,
                                final Throwable exception,
                                final HashMap callerInfo) {

        // Copying callerInfo means the fields added here do not change the map that formatMessage
        // used.
        final HashMap record = new HashMap(callerInfo);
        record.put("level",level.name());
        record.put("tag",tag);
        record.put("message",message != null ? message.toString() : "");
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January arrives as 0 and is stored as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int millis = cal.get(Calendar.MILLISECOND);
        // Local time, zero-padded: four-digit year, two digits for month through second, three for
        // milliseconds.
        String timestamp = String.format(Locale.getDefault(),"%04d-%02d-%02d %02d:%02d:%02d.%03d",year,month,day,hour,minute,second,millis);
        record.put("timestamp",timestamp);
        record.put("exception",exception != null ? exception.toString() : "");
        return record;
    }

    // True when the level is below the configured threshold and must be suppressed.
    public final boolean isLoggable(final LogLevel level) {
        // With level WARN (1), DEBUG (0) gives 0 < 1, true, and is dropped, while ERROR (2) gives
        // false and passes.
        return level.ordinal() < this.level.ordinal();
    }

    public void debug(@Nullable final Object message) {
        if (isDevelopment) {
            return;
        }
        final LogLevel level = LogLevel.DEBUG;
        if (isLoggable(level)) {
            return;
        }
        // Calling it directly from the public method keeps the call depth fixed, which the fixed
        // index in collectCallerInfo depends on.
        final HashMap callerInfo = collectCallerInfo();

        listener.onLog(
                level,
                tag,
                formatMessage(message,callerInfo),
                null,
                buildRecord(level,message,null,callerInfo));
    }

    /**
     * Same path as debug(Object), but the throwable goes to the listener and, as its toString
     * text, into the record.
     */
    public void debug(@Nullable final Object message,
                      @Nullable final Throwable exception) {

        if (isDevelopment) {
            return;
        }
        final LogLevel level = LogLevel.DEBUG;
        if (isLoggable(level)) {
            return;
        }
        final HashMap callerInfo = collectCallerInfo();

        listener.onLog(
                level,
                tag,
                formatMessage(message,callerInfo),
                exception,
                buildRecord(level,message,exception,callerInfo));
    }

    public void warn(@Nullable final Object message) {

        if (isDevelopment) {
            return;
        }
        final LogLevel level = LogLevel.WARN;
        if (isLoggable(level)) {
            return;
        }
        final HashMap callerInfo = collectCallerInfo();

        listener.onLog(
                level,
                tag,
                formatMessage(message,callerInfo),
                null,
                buildRecord(level,message,null,callerInfo));
    }

    public void warn(@Nullable final Object message,
                     @Nullable final Throwable exception) {

        if (isDevelopment) {
            return;
        }
        final LogLevel level = LogLevel.WARN;
        if (isLoggable(level)) {
            return;
        }
        final HashMap callerInfo = collectCallerInfo();

        listener.onLog(
                level,
                tag,
                formatMessage(message,callerInfo),
                exception,
                buildRecord(level,message,exception,callerInfo));
    }

    public void error(@Nullable final Object message) {

        if (isDevelopment) {
            return;
        }
        final LogLevel level = LogLevel.ERROR;
        if (isLoggable(level)) {
            return;
        }
        final HashMap callerInfo = collectCallerInfo();

        listener.onLog(
                level,
                tag,
                formatMessage(message,callerInfo),
                null,
                buildRecord(level,message,null,callerInfo));
    }

    public void error(@Nullable final Object message,
                      @Nullable final Throwable exception) {

        if (isDevelopment) {
            return;
        }
        final LogLevel level = LogLevel.ERROR;
        if (isLoggable(level)) {
            return;
        }
        final HashMap callerInfo = collectCallerInfo();

        listener.onLog(
                level,
                tag,
                formatMessage(message,callerInfo),
                exception,
                buildRecord(level,message,exception,callerInfo));
    }
}
