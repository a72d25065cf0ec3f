/*
 * Static wrappers that forward logging setup and time-log calls directly to native functions and
 * return their int results. Two parallel sets exist, one for the log and one for the operation
 * log, each with a file setter and a level setter taking a target and a level. No argument is
 * checked here, so null strings reach native code as is.
 */
package com.draratro.telepathy.common.core;

public class TpLog implements TpError {
    public static int tpLogSetFile(String file) {
        return jniTpLogSetFile(file);
    }

    public static int tpLogSetLevel(int target, int level) {
        return jniTpLogSetLevel(target, level);
    }

    public static int tpLogSetMsgPrefix(String prefix) {
        return jniTpLogSetMsgPrefix(prefix);
    }

    public static int tpOpeLogSetFile(String file) {
        return jniTpOpeLogSetFile(file);
    }

    public static int tpOpeLogSetLevel(int target, int level) {
        return jniTpOpeLogSetLevel(target, level);
    }

    public static int tpTimeLog(int type, int category, String msg) {
        return jniTpTimeLog(type, category, msg);
    }

    private static final native int jniTpLogSetFile(String file);
    private static final native int jniTpLogSetLevel(int target, int level);
    private static final native int jniTpLogSetMsgPrefix(String prefix);
    private static final native int jniTpOpeLogSetFile(String file);
    private static final native int jniTpOpeLogSetLevel(int target, int level);
    private static final native int jniTpTimeLog(int type, int category, String msg);
}
