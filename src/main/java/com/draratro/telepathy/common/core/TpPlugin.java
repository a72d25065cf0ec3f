/*
 * Two static wrappers that load and unload plugins through native calls and return the native int
 * result unchanged.
 */
package com.draratro.telepathy.common.core;

public class TpPlugin implements TpError {
    public final static int tpPluginLoad() {
        return jniTpPluginLoad();
    }

    public final static int tpPluginUnload() {
        return jniTpPluginUnload();
    }

    private static final native int jniTpPluginLoad();
    private static final native int jniTpPluginUnload();
}
