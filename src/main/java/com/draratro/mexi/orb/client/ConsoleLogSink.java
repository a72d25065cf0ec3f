/*
 * Writes every log call to standard output as a single line tagged with a one-letter level (D, E,
 * X, V, W). The two exception calls print a header line first, then the throwable's stack trace,
 * which printStackTrace sends to standard error.
 */
package com.draratro.mexi.orb.client;

import java.net.URI;

/**
 * The java console as an implementation of {@link OrbLog.LogSink}.
 */
public class ConsoleLogSink implements OrbLog.LogSink {

    @Override
    public void logDebug(String tag, String message) {
        this.print(tag, "D", message);
    }

    @Override
    public void logError(String tag, String message) {
        this.print(tag, "E", message);
    }

    @Override
    public void logException(String tag, Throwable e) {
        this.print(tag, "X", "Exception stack trace");
        e.printStackTrace();
    }

    @Override
    public void logExceptionWithUri(String tag, URI uri, Throwable e) {
        this.print(tag, "X", uri + " - Exception stack trace");
        e.printStackTrace();
    }

    @Override
    public void logVerbose(String tag, String message) {
        this.print(tag, "V", message);
    }

    @Override
    public void logWarning(String tag, String message) {
        this.print(tag, "W", message);
    }

    /**
     * Prints [MEXI][level] tag: message followed by the platform line separator; tag q, level W
     * and message hi give [MEXI][W] q: hi.
     */
    public final void print(String tag, String level, String message) {
        System.out.printf("[MEXI][%s] %s: %s%n", level, tag, message);
    }
}
