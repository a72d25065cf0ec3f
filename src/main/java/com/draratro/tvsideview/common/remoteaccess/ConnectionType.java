package com.draratro.tvsideview.common.remoteaccess;

/**
 * 接続種別.
 */
public enum ConnectionType {

    /**
     * UPnP/IGD + Direct TCP.
     */
    UPNP_IGD_AND_DIRECT_TCP(0),

    /**
     * Direct TCP.
     */
    DIRECT_TCP(1),

    /**
     * STUN.
     */
    STUN(2),

    /**
     * Relay TCP.
     */
    RELAY_TCP(3);

    /**
     * The connection type's number in TP, from 0 to 3.
     */
    final long val;

    private ConnectionType(long val) {
        this.val = val;
    }

    /**
     * 全ての接続種別を返します.
     * @return 全ての接続種別
     */
    public static ConnectionType[] getAllTypes() {
        return new ConnectionType[]{UPNP_IGD_AND_DIRECT_TCP, DIRECT_TCP, STUN, RELAY_TCP};
    }

    /**
     * TPの値から接続種別を取得します.
     * @param val TPの値
     * @return TPの値から取得した接続種別
     * @throws UndefinedEnumException 一致するval値なし
     */
    public static ConnectionType getType(long val) throws UndefinedEnumException {
        for (ConnectionType type : values()) {
            if (type.val == val) {
                return type;
            }
        }
        throw new UndefinedEnumException(val + " is not defined");
    }
}
