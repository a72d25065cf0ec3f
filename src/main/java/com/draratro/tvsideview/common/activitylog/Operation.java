/*
 * Describes one playback or recording operation for the action log: a Type, an execution time, an
 * operation id, a playback position, a video title and a program id. The constructor validates
 * through the setters in order. Type must be non-null, time must parse strictly as
 * yyyy-MM-dd'T'HH:mm:ss, and position must parse as hh:mm:ss. Any failure throws
 * IllegalArgumentException and no object is returned. Type maps each constant to an int id, and
 * getType maps an id back.
 */
package com.draratro.tvsideview.common.activitylog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 再生操作データ構造
 *
 */
public class Operation {

    /** 再生・録画に関する種別 */
    public static enum Type {
        /**
         * Ids come in start/stop pairs within each range, for example START_LIVE 101 and STOP_LIVE
         * 102. All ids are distinct, which getType depends on.
         */
        PLAY(1), STOP(2),

        START_LIVE(101), STOP_LIVE(102),

        PLAY_REMOTE(201), STOP_REMOTE(202),

        PLAY_LIVE_REMOTE(301), STOP_LIVE_REMOTE(302),

        PLAY_DL_FILE(401), STOP_DL_FILE(402),

        ADD_START(1001), ADD_STOP(1002), ADD_STOP_WITH_LINK_CLICK(1003),

        WIRELESS_TRANSFER(2001);

        private int mId;
        private Type(int id) { mId = id; };
        public int getId() { return mId; }

        /**
         * Scans the constants linearly and returns null for an id with no match, so getType(1003)
         * gives ADD_STOP_WITH_LINK_CLICK and getType(3) gives null.
         */
        public static Type getType(int id) {
            for (Type t : values()) {
                if (t.getId() == id)
                    return t;
            }
            return null;
        }
        /**
         * Builds a new array on every call, in declaration order, so callers may change it without
         * affecting the enum.
         */
        public static Type[] getAll() {
            return  new Type[] {
                    PLAY,
                    STOP,
                    START_LIVE,
                    STOP_LIVE,
                    PLAY_REMOTE,
                    STOP_REMOTE,
                    PLAY_LIVE_REMOTE,
                    STOP_LIVE_REMOTE,
                    PLAY_DL_FILE,
                    STOP_DL_FILE,
                    ADD_START,
                    ADD_STOP,
                    ADD_STOP_WITH_LINK_CLICK,
                    WIRELESS_TRANSFER
            };
        }
    }

    public Type type;
    public String time;
    /**
     * Stored separately from type, and nothing checks it against type.getId().
     */
    public int operationId;
    public String position;
    public String videoTitle;
    public String programId;

    /**
     * 再生操作からコンストラクトする
     * @param type 操作種別
     * @param time 実行時刻
     * @param position 再生位置
     * @param videoTitle 動画タイトル
     * @param programId プログラムID
     */
    public Operation(Type type, String time, int operationId, String position, String videoTitle, String programId) {
        // validate
        setType(type);
        // setType has already rejected null, so a null type fails before the time string is ever
        // parsed.
        setTime(time);
        setOperationId(operationId);
        // The position string is parsed but never converted, so the original text is what gets
        // stored.
        setPosition(position); // "hh:mm:ss"
        setVideoTitle(videoTitle);
        setProgramId(programId);
    }

    /** 動画タイトル */
    public String getVideoTitle() {
        return videoTitle;
    }

    /** 動画ID */
    public String getProgramId() {
        return programId;
    }

    /** 再生位置 */
    public String getPosition() {
        return position;
    }

    /** 実行時刻 */
    public String getTime() {
        return time;
    }

    /**
     * 操作種別ID
     * @return 操作種別ID
     */
    public int getOperationId() {
        return operationId;
    }

    /**
     * 再生操作種別
     * @return {@link Type}
     */
    public Type getType() {
        return type;
    }

    /**
     * 動画タイトルを設定する
     * @param videoTitle 動画タイトル
     */
    public final void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * プログラムIDを設定する
     * @param programId プログラムID
     */
    public final void setProgramId(String programId) {
        this.programId = programId;
    }

    /**
     * 再生位置を設定する
     * 時間形式は以下の通り
     * 00:00:00
     * @param position 再生位置
     */
    public final void setPosition(String position) {
        // Leniency is left at its default here, unlike setTime, so out-of-range values such as
        // "13:75:00" parse. Text lacking a third colon-separated field, such as "12:30", throws.
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("hh:mm:ss");
        try {
            formatter.parse(position);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Illegal format:" + position + ", position sould be formatted by \"hh:mm:ss\"");
        }
        // Assigned only after the parse succeeds, so a rejected value leaves the previous
        // position.
        this.position = position;
    }

    /**
     * 実行時刻を設定する
     * 時間形式は以下の通り
     * 2012-07-18T18:53:05
     * @param time 実行時刻
     */
    public final void setTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
        // Strict mode rejects impossible dates such as "2012-02-30T00:00:00". Text after a valid
        // leading date and time is ignored by parse.
        formatter.setLenient(false);
        try {
            formatter.parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Illegal format:" + time + ", time sould be formatted by \"yyyy-mm-dd'T'hh:mm:ss\"");
        }
        this.time = time;
    }

    /**
     * 操作種別IDを設定する
     * @param operationId 操作種別ID
     */
    public final void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    /**
     * 操作種別を設定する
     * @param type 操作種別
     */
    public final void setType(Type type) {
        // Only type is null-checked here, while videoTitle and programId accept null.
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        this.type = type;
    }
}
