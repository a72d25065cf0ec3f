/*
 * Sink for DFLogger output, with one tagged method per severity plus one for exceptions.
 */
package com.draratro.scalar.devicefinder;

/**
 * Interface for logging.
 * 
 */
public interface Logger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void stacktrace(String tag, Throwable e);
}
