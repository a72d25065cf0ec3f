package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.EnumBase;

/**
 * AxelSpringerContentInfoのインターフェース。
 */
public interface ITvsAxelSpringerContentInfo {

    /**
     * 番組情報取得URIの名称。
     *
     * @return 番組情報取得URIの名称
     */
    public String getSrvName();

    /**
     * 番組情報取得URIの名称。
     *
     * @param srvName 番組情報取得URIの名称
     */
    public void setSrvName(String srvName);

    /**
     * isTrailerのEnum。
     */
    public static enum IsTrailer implements EnumBase {
        /**
         * 非予告の場合。
         * <br>isTrailerの値が0の場合に適用される。
         */
        NOT_TRAILER(0),
        /**
         * 予告の場合。
         * <br>isTrailerの値が1の場合に適用される。
         */
        TRAILER(1);
        /**
         * 値。
         */
        private Integer value;
        /**
         * コンストラクタ。
         * @param value 値
         */
        private IsTrailer(Integer value) {
            // The code is an Integer because TvsAxelSpringerContentInfo stores isTrailer as a raw
            // Integer, not as this enum. 0 means not a trailer and 1 a trailer.
            this.value = value;
        }
        /**
         * 値の取得。
         * @return 値
         */
        public Integer getValue() {
            return value;
        }
    }

    /**
     * flagのEnum。
     */
    public static enum AvailableFlag implements EnumBase {
        /**
         * データなしの場合。
         * <br>flagの値が0の場合に適用される。
         */
        NOT_AVAILABLE(0),
        /**
         * データありの場合。
         * <br>flagの値が1の場合に適用される。
         */
        AVAILABLE(1);
        /**
         * 値。
         */
        private Integer value;
        /**
         * コンストラクタ。
         * @param value 値
         */
        private AvailableFlag(Integer value) {
            this.value = value;
        }
        /**
         * 値の取得。
         * @return 値
         */
        public Integer getValue() {
            // This code is shared by trailerAvailableFlag, ratingAvailableFlag and
            // relatedAvailableFlag, whose getters name this enum in their restriction.
            return value;
        }
    }

}
