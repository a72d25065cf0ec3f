/*
 * Logging contract with numeric levels from 2 (verbose) to 6 (error), where a higher number means
 * more severe, and a print that takes a tag and a message.
 */
package com.draratro.csx.enclave.client.logging;

public interface ILog {
    static final int LEVEL_VERBOSE = 2;
    static final int LEVEL_DEBUG = 3;
    static final int LEVEL_INFO = 4;
    static final int LEVEL_WARN = 5;
    static final int LEVEL_ERROR = 6;

    boolean isLoggable();

    boolean isLoggable(int level);

    void print(String tag, String msg, int level);
}
