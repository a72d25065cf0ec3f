package app.upnp;

import ssdp.Logger2;

/**
 * This class does not output.
 */
public class NullLogger implements Logger2 {

    /**
     * Every method discards its input, so SSDP messages and exceptions are lost while this logger
     * is installed.
     */
    @Override
    public void d(String tag, String message) {
        // No output.
    }

    @Override
    public void v(String tag, String message) {
        // No output.
    }

    @Override
    public void i(String tag, String message) {
        // No output.
    }

    @Override
    public void w(String tag, String message) {
        // No output.
    }

    @Override
    public void e(String tag, String message) {
        // No output.
    }

    @Override
    public void exception(String tag, Throwable throwable) {
        // No output.
    }
}
