/*
 * Routes notice messages to one process-wide Logger kept in a static field, and notice calls made
 * with no logger set do nothing. setLogger replaces the target. Each notice call reads the field
 * once into a local, so the null check and the call use the same reference.
 */
package jp.obnotia.sscore.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SSCoreNoticeLogger {

    public interface Logger {
        void notice(@Nullable final Object message,
                    @Nullable final Throwable exception);
    }

    public static final class AndroidLogger implements Logger {

        public final String tag;

        public AndroidLogger(@NonNull final String tag) {
            this.tag = tag;
        }

        @Override
        public void notice(@Nullable final Object message,
                           @Nullable final Throwable exception) {

            if (message != null) {
                message.toString();
            }
        }
    }

    public static Logger logger = null;

    public static void notice(@Nullable final Object message) {
        // Delegates with a null throwable so both overloads share one path.
        notice(message,null);
    }

    public static void notice(@Nullable final Object message,
                              @Nullable final Throwable exception) {

        final Logger logger = SSCoreNoticeLogger.logger;
        if (logger != null) {
            logger.notice(message,exception);
        }
    }

    public synchronized static void setLogger(@Nullable final Logger logger) {
        SSCoreNoticeLogger.logger = logger;
    }
}
