/*
 * Logging sink with verbose, info, debug, warn and error levels plus exceptions, which SsdpLogger
 * forwards to.
 */
package ssdp;

public interface Logger2 {
    public void v(String tag, String msg);
    public void i(String tag, String msg);
    public void d(String tag, String msg);
    public void w(String tag, String msg);
    public void e(String tag, String msg);
    public void exception(String tag, Throwable tr);
}
