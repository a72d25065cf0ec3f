/*
 * Mutable holder for a renderer's volume and mute flag, plus an RcsStatus tag that the caller
 * sets.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

/**
 * RCSの状態情報を保持するデータクラスです。
 */
public class DmrRcsStateData {

    public static enum RcsStatus {
        VOLUME,
        MUTE;
    }

    /**
     * Null until setStatus is called.
     */
    public RcsStatus status;

    /**
     * -1 until setVolume stores a real level.
     */
    public int volume = -1;

    public boolean mute = false;

    /**
     * RCSステータスを取得します。
     * @return RCSステータス
     */
    public RcsStatus getStatus() {
        return status;
    }

    /**
     * 音量を取得します。
     * @return 音量
     */
    public int getVolume() {
        return volume;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * 状態を設定します。
     * @param status ステータス
     */
    public void setStatus(RcsStatus status) {
        this.status = status;
    }

    /**
     * 音量を設定します。
     * @param volume 音量
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

}
