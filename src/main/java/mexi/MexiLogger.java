package mexi;

import com.draratro.mexi.orb.client.OrbLog;

import java.net.URI;
import java.util.Objects;

/**
 * Log sink registered with the MEXI client library.
 */
public final class MexiLogger implements OrbLog.LogSink {

    public static final String LOG_PREFIX = "[MEXI] ";

    /**
     * Sets the state of logging.
     *
     * @param enabled true to enable logging, false to disable
     */
    public static void enableLogging(boolean enabled) {
        // A sink is passed to OrbLog.setSink only when enabling. Disabling just sets the flag.
        OrbLog.setEnabled(enabled);
        if (enabled) {
            OrbLog.setSink(new MexiLogger());
        }
    }

    /**
     * Sets if verbose logging is allowed.
     *
     * @param verbose true to allow verbose logging, false to disallow
     */
    public static void setVerbose(boolean verbose) {
        // Only sets the verbose flag and registers no sink, so it has no visible effect unless
        // logging is enabled.
        OrbLog.setVerbose(verbose);
    }

    /**
     * These overrides are empty, so messages reaching this sink produce no output.
     */
    @Override
    public void logException(String tag, Throwable e) {
    }

    @Override
    public void logVerbose(String tag, String message) {
    }

    @Override
    public void logDebug(String tag, String message) {
    }

    @Override
    public void logWarning(String tag, String message) {
    }

    @Override
    public void logExceptionWithUri(String tag, URI uri, Throwable e) {
        Objects.toString(uri);
    }

    @Override
    public void logError(String tag, String message) {
    }

}
