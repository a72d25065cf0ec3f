package com.draratro.tvsideview.common.remoteaccess;

/**
 * RA接続状態の内部ステージ.
 */
public enum ConnectionStage {

    /**
     * The stage of connecting to the target device.
     * <ul><p>対象デバイスへの接続処理中。</p></ul>
     */
    CONNECTING(0),

    /**
     * The stage of connected.
     * <ul><p>接続完了のステージ。</p></ul>
     */
    CONNECTED(1),

    /**
     * The stage when it is detected disconnect.
     * <ul><p>切断を検知したステージ。</p></ul>
     */
    DISCONNECTED(2),

    /**
     * The stage when this is closing or already closed.
     */
    CLOSING(3);

    /**
     * The numeric code used for this stage, from 0 to 3.
     */
    private final long val;

    private ConnectionStage(long val) {
        this.val = val;
    }

    /**
     * 全ての値を配列として返します.
     *
     * @return 全ての値を配列として返します
     */
    public static ConnectionStage[] getAllStages() {
        // Must list every constant, in the order of their codes.
        return new ConnectionStage[]{CONNECTING, CONNECTED, DISCONNECTED, CLOSING};
    }

    /**
     * ConnectionStageのvalの取得.
     *
     * @param val TA値
     * @return ConnectionStage
     * @throws UndefinedEnumException 一致するvalの値なし
     */
    public static ConnectionStage getStage(long val) throws UndefinedEnumException {
        for (ConnectionStage stage : ConnectionStage.values()) {
            if (stage.val == val) {
                return stage;
            }
        }
        throw new UndefinedEnumException(val + " is not defined");
    }
}
