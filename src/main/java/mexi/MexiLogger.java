package mexi;

import com.draratro.mexi.orb.client.u_2;

import java.net.URI;
import java.util.Objects;

/**
 * Log sink registered with the MEXI client library.
 */
public final class MexiLogger implements u_2.a_2 {

    public static final String LOG_PREFIX = "[MEXI] ";

    /**
     * Sets the state of logging.
     *
     * @param enabled true to enable logging, false to disable
     */
    public static void enableLogging(boolean enabled) {
        // A sink is passed to u_2.l only when enabling. Disabling just sets the flag.
        u_2.k(enabled);
        if (enabled) {
            u_2.l(new MexiLogger());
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
        u_2.m(verbose);
    }

    /**
     * These overrides are empty, so messages reaching this sink produce no output.
     */
    @Override
    public void a(String tag, Throwable e) {
    }

    @Override
    public void b(String tag, String message) {
    }

    @Override
    public void c(String tag, String message) {
    }

    @Override
    public void d(String tag, String message) {
    }

    @Override
    public void e(String tag, URI uri, Throwable e) {
        Objects.toString(uri);
    }

    @Override
    public void f(String tag, String message) {
    }

}
