/*
 * Maps the numeric state codes 0 to 3 of the port forward service to enum constants. getState
 * looks for an exact match and throws UndefinedEnumException for any other code, for example 4 or
 * -1.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * ポートフォワードサービスの状態
 */
public enum PortForwardState {
    /**
     * 初期化状態
     */
    INITIALIZING(0x00),

    /**
     * 準備状態
     */
    READY(0x01),

    /**
     * 終了中状態
     */
    FINALIZING(0x02),

    /**
     * 致命的なエラー状態
     */
    FATAL(0x03);

    /**
     * Private, so the code is read only by getState's lookup.
     */
    private final long val;

    PortForwardState(long v) {
        val = v;
    }

    public static PortForwardState[] getAll() {
        return new PortForwardState[]{
                INITIALIZING,
                READY,
                FINALIZING,
                FATAL
        };
    }

    public static PortForwardState getState(long e) throws UndefinedEnumException {
        for(PortForwardState s : PortForwardState.values()) {
            if(s.val == e) {
                return s;
            }
        }
        throw new UndefinedEnumException(e + " is not defined");
    }
}
