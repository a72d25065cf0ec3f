/*
 * Maps a renderer transport state onto one of four AvtStatus values held in a mutable holder. The
 * state can come from GENA event text, matched case-insensitively, or from the numeric state of a
 * TransportInfo. In both cases a null source gives null and any unmatched state gives STOPPED.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

import com.draratro.huey.dlna.TransportInfo;

/**
 * AVTの状態情報を保持するデータクラスです。
 */
public class DmrAvtStateData {

    /**
     * AVTステータスです。
     */
    public static enum AvtStatus {
        PLAYING,
        STOPPED,
        TRANSITIONING,
        PAUSED_PLAYBACK;
    }

    /**
     * Mutable through setStatus, so one instance can be updated in place.
     */
    public AvtStatus status;

    /**
     * コンストラクタ
     * @param status AVTステータス
     */
    public DmrAvtStateData(AvtStatus status) {
        this.status = status;
    }

    /**
     * GENAイベントからAVTステータスを解析します。<br>
     * @param sValue AVTステータスのテキスト
     * @return AVTステータス
     */
    public static DmrAvtStateData fromString(String sValue) {

        if (sValue == null) {
            return null;
        }

        // Recording states fold into the playback ones: RECORDING becomes PLAYING, and
        // PAUSED_RECORDING becomes PAUSED_PLAYBACK.
        if (sValue.equalsIgnoreCase("PLAYING") || sValue.equalsIgnoreCase("RECORDING")) {
            return new DmrAvtStateData(AvtStatus.PLAYING);
        } else if (sValue.equalsIgnoreCase("STOPPED")) {
            return new DmrAvtStateData(AvtStatus.STOPPED);
        } else if (sValue.equalsIgnoreCase("TRANSITIONING")) {
            return new DmrAvtStateData(AvtStatus.TRANSITIONING);
        } else if (sValue.equalsIgnoreCase("PAUSED_PLAYBACK") || sValue.equalsIgnoreCase("PAUSED_RECORDING")) {
            return new DmrAvtStateData(AvtStatus.PAUSED_PLAYBACK);
        }
        // Any unrecognized text is treated as STOPPED, the same as fromTransportInfo, which falls back
        // to STOPPED.
        return new DmrAvtStateData(AvtStatus.STOPPED);
    }

    /**
     * TransportInfoからAVTステータスを解析します。<br>
     * @param info TransportInfo
     * @return AVTステータス
     */
    public static DmrAvtStateData fromTransportInfo(TransportInfo info) {
        if (info == null) {
            return null;
        }

        // Codes 1 and 5 become PLAYING, 2 becomes TRANSITIONING, and 3 and 4 become
        // PAUSED_PLAYBACK; any other code, such as 0 or 6, falls through to STOPPED.
        int sValue = info.getState();

        switch (sValue) {
            case 1:
            case 5:
                return new DmrAvtStateData(AvtStatus.PLAYING);
            case 2:
                return new DmrAvtStateData(AvtStatus.TRANSITIONING);
            case 3:
            case 4:
                return new DmrAvtStateData(AvtStatus.PAUSED_PLAYBACK);
        }
        return new DmrAvtStateData(AvtStatus.STOPPED);
    }

    /**
     * AVTステータスを取得します。
     * @return AVTステータス
     */
    public AvtStatus getStatus() {
        return status;
    }

    /**
     * AVTステータスを設定します。
     * @param status AVTステータス
     */
    public void setStatus(AvtStatus status) {
        this.status = status;
    }

}
