/*
 * Records the disc in use: its kind, plus a media type and a media format string. The kind is
 * stored as a String but restricted through the nested Type enum and marked mandatory, so it is
 * expected to equal one of the getValue strings CD, DVD or BD. The other two fields carry length
 * limits on their getters. Setters perform no checks.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * Disc。
 */
public class TvsDiscContentInfo {

    /**
     * mediaTypeの最小文字列長。
     */
    public static final int MEDIATYPE_MIN_LENGTH = 1;
    /**
     * mediaTypeの最大文字列長。
     */
    public static final int MEDIATYPE_MAX_LENGTH = 16;

    /**
     * mediaFormatの最小文字列長。
     */
    public static final int MEDIAFORMAT_MIN_LENGTH = 1;
    /**
     * mediaFormatの最大文字列長。
     */
    public static final int MEDIAFORMAT_MAX_LENGTH = 32;

    /**
     * ディスクの種類。
     */
    private String type = null;
    /**
     * BD/DVDメディアの媒体種別。
     */
    private String mediaType = null;
    /**
     * BD/DVDメディアのフォーマット（読み込み・書き込み可）。
     */
    private String mediaFormat = null;

    /**
     * コンストラクタ。
     */
    public TvsDiscContentInfo() {
    }

    /**
     * ディスクの種類を取得する。
     * @return ディスクの種類
     */
    @Restriction(clazz = TvsDiscContentInfo.Type.class, mandatory = true)
    public String getType() {
        // This is the only getter in the class marked mandatory, so the media type and media
        // format may stay null.
        return type;
    }

    /**
     * ディスクの種類を設定する。
     * @param type ディスクの種類
     */
    public void setType(String type) {
        // Pass Type.TYPE_DVD.getValue() to store DVD; a lowercase dvd would not equal any
        // constant's value.
        this.type = type;
    }

    /**
     * BD/DVDメディアの媒体種別を取得する。
     * @return BD/DVDメディアの媒体種別
     */
    @Restriction(min = MEDIATYPE_MIN_LENGTH, max = MEDIATYPE_MAX_LENGTH)
    public String getMediaType() {
        // Media type allows 1 to 16 characters.
        return mediaType;
    }

    /**
     * BD/DVDメディアの媒体種別を設定する。
     * @param mediaType BD/DVDメディアの媒体種別
     */
    public void setMediaType(String mediaType) {
        // Stored without a length check.
        this.mediaType = mediaType;
    }

    /**
     * BD/DVDメディアのフォーマット（読み込み・書き込み可）を取得する。
     * @return BD/DVDメディアのフォーマット（読み込み・書き込み可）
     */
    @Restriction(min = MEDIAFORMAT_MIN_LENGTH, max = MEDIAFORMAT_MAX_LENGTH)
    public String getMediaFormat() {
        // Media format allows 1 to 32 characters.
        return mediaFormat;
    }

    /**
     * BD/DVDメディアのフォーマット（読み込み・書き込み可）を設定する。
     * @param mediaFormat BD/DVDメディアのフォーマット（読み込み・書き込み可）
     */
    public void setMediaFormat(String mediaFormat) {
        // Stored as given.
        this.mediaFormat = mediaFormat;
    }

    /**
     * ディスクの種類のEnum。
     */
    public static enum Type implements EnumBase {
        /**
         * CDの場合。
         * <br>ディスクの種類がCDの場合に適用される。
         */
        TYPE_CD("CD"),
        /**
         * DVDの場合。
         * <br>ディスクの種類がDVDの場合に適用される。
         */
        TYPE_DVD("DVD"),
        /**
         * BDの場合。
         * <br>ディスクの種類がBDの場合に適用される。
         */
        TYPE_BD("BD");
        /**
         * 値。
         */
        private String value;
        /**
         * コンストラクタ。
         * @param value 値
         */
        private Type(String value) {
            // Each constant keeps the exact string that the type field is compared against.
            this.value = value;
        }
        /**
         * 値の取得。
         * @return 値
         */
        public String getValue() {
            // TYPE_BD, for example, yields BD here.
            return value;
        }
    }

}
