/*
 * Carries chapter and comment metadata for a program connection: four text fields, a start-time
 * string and two Long values, all null until set. Each getter declares its limit through
 * @Restriction. The text fields get string lengths, the start time gets the
 * PROGRAM_START_TIME_REGEX pattern, and the two Long fields get the range 0 to Long.MAX_VALUE.
 * Setters store values unchecked, so these limits take effect only where the getter annotations
 * are read.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * 番組接続時のチャプター・コメントメタ情報
 */
public class TvsChapterContentInfo {

    /**
     * 扱えるlongの最小値。
     */
    public static final long LONG_MIN = 0L;

    /**
     * 扱えるlongの最大値。
     */
    public static final long LONG_MAX = Long.MAX_VALUE;

    /**
     * ジャンルの最小文字数。
     */
    public static final int GENRE_MIN_LENGTH = 1;

    /**
     * ジャンルの最大文字数。
     */
    public static final int GENRE_MAX_LENGTH = 128;

    /**
     * サービスIDの最小文字数。
     */
    public static final int SERVICEID_MIN_LENGTH = 1;

    /**
     * サービスIDの最大文字数。
     */
    public static final int SERVICEID_MAX_LENGTH = 128;

    /**
     * 番組名の最小文字数。
     */
    public static final int PROGRAM_NAME_MIN_LENGTH = 1;

    /**
     * 番組名の最大文字数。
     */
    public static final int PROGRAM_NAME_MAX_LENGTH = 256;

    /**
     * チャプター名の最小文字数。
     */
    public static final int CHAPTER_NAME_MIN_LENGTH = 1;

    /**
     * チャプター名の最大文字数。
     */
    public static final int CHAPTER_NAME_MAX_LENGTH = 256;

    /**
     * ISO8601標準での日時表現の正規表現。
     */
    public static final String PROGRAM_START_TIME_REGEX =
        "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(((\\+|\\-)\\d{2}:?\\d{2})|Z)";

    /**
     * ジャンル。
     */
    private String genre = null;

    /**
     * サービスID。
     */
    private String serviceId = null;

    /**
     * 番組名。
     */
    private String programName = null;

    /**
     * 番組開始時刻。
     */
    private String programStartTime = null;

    /**
     * 番組尺。
     */
    private Long programLength = null;

    /**
     * チャプター名。
     */
    private String chapterName = null;

    /**
     * チャプター開始時間。
     */
    private Long chapterStartTime = null;

    /**
     * コンストラクタ
     */
    public TvsChapterContentInfo() {
    }

    /**
     * ジャンルを取得する。
     * @return ジャンル
     */
    @Restriction(min = GENRE_MIN_LENGTH, max = GENRE_MAX_LENGTH)
    public String getGenre() {
        // Genre allows 1 to 128 characters.
        return genre;
    }

    /**
     * ジャンルを設定する。
     * @param genre ジャンル
     */
    public void setGenre(String genre) {
        // Stored as given; an empty genre is accepted here even though it falls below the getter's
        // minimum.
        this.genre = genre;
    }

    /**
     * サービスIDを取得する。
     * @return サービスID
     */
    @Restriction(min = SERVICEID_MIN_LENGTH, max = SERVICEID_MAX_LENGTH)
    public String getServiceId() {
        // The service ID is kept as a String here and bounded by length, 1 to 128 characters,
        // rather than by numeric value.
        return serviceId;
    }

    /**
     * サービスIDを設定する。
     * @param serviceId サービスID
     */
    public void setServiceId(String serviceId) {
        // A numeric ID has to be turned into text by the caller before it is stored.
        this.serviceId = serviceId;
    }

    /**
     * 番組名を取得する。
     * @return 番組名
     */
    @Restriction(min = PROGRAM_NAME_MIN_LENGTH, max = PROGRAM_NAME_MAX_LENGTH)
    public String getProgramName() {
        // Program names and chapter names both allow up to 256 characters.
        return programName;
    }

    /**
     * 番組名を設定する。
     * @param programName 番組名
     */
    public void setProgramName(String programName) {
        // Stored without a length check.
        this.programName = programName;
    }

    /**
     * 番組開始時刻を取得する。
     * @return 番組開始時刻
     */
    @Restriction(regex = PROGRAM_START_TIME_REGEX)
    public String getProgramStartTime() {
        // The pattern needs a date of four, two and two digits joined by dashes, then a T, then a
        // time of three two-digit groups joined by colons. After that comes a zone that is either
        // Z or a sign with four digits whose middle colon is optional. So +09:00, +0900 and -05:30
        // all match, while a value with no zone does not.
        return programStartTime;
    }

    /**
     * 番組開始時刻を設定する。
     * @param programStartTime 番組開始時刻
     */
    public void setProgramStartTime(String programStartTime) {
        // The string is kept as text and is never parsed into a time value here.
        this.programStartTime = programStartTime;
    }

    /**
     * 番組尺を取得する。
     * @return 番組尺
     */
    @Restriction(min = LONG_MIN, max = LONG_MAX)
    public Long getProgramLength() {
        // Bounded from 0 to Long.MAX_VALUE, so a negative length such as -1 falls outside while
        // any non-negative long fits; the unit is not fixed in this class.
        return programLength;
    }

    /**
     * 番組尺を設定する。
     * @param programLength 番組尺
     */
    public void setProgramLength(Long programLength) {
        // Null is allowed because the field is a Long rather than a long.
        this.programLength = programLength;
    }

    /**
     * チャプター名を取得する。
     * @return チャプター名
     */
    @Restriction(min = CHAPTER_NAME_MIN_LENGTH, max = CHAPTER_NAME_MAX_LENGTH)
    public String getChapterName() {
        // Chapter names allow 1 to 256 characters, the same as program names.
        return chapterName;
    }

    /**
     * チャプター名を設定する。
     * @param chapterName チャプター名
     */
    public void setChapterName(String chapterName) {
        // Stored without a length check.
        this.chapterName = chapterName;
    }

    /**
     * チャプター開始時間を取得する。
     * @return チャプター開始時間
     */
    @Restriction(min = LONG_MIN, max = LONG_MAX)
    public Long getChapterStartTime() {
        // Uses the same 0 to Long.MAX_VALUE range as programLength; nothing here checks the
        // chapter start against the program length.
        return chapterStartTime;
    }

    /**
     * チャプター開始時間を設定する。
     * @param chapterStartTime チャプター開始時間
     */
    public void setChapterStartTime(Long chapterStartTime) {
        // Stored as given, so a start beyond the program length is accepted.
        this.chapterStartTime = chapterStartTime;
    }

}
