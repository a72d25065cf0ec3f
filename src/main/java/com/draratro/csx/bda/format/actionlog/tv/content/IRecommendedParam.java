/*
 * Declares a getter and setter for a reason value, plus two EnumBase enums that list reason types
 * and categories as strings.
 */
package com.draratro.csx.bda.format.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.EnumBase;

/**
 * レコメンド系パラメータ
 */
public interface IRecommendedParam {
    String getReasonValue();
    void setReasonValue(String reasonValue);


    /** reason固有のパラメータ&#95;タイプ */
    public enum ReasonType implements EnumBase {
        PROGRAM("program"),

        CONTRIBUTOR("contributor");

        private String value;

        private ReasonType(String v) {
            value = v;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /** reason固有のパラメータ&#95;カテゴリ */
    public enum CategoryType implements EnumBase {
        /**
         * Each value keeps the constant's words with only the first letter upper case, e.g.
         * RECOMMEND_CAST gives "Recommend_cast".
         */
        MOSTVIEWED("Mostviewed"), // 視聴頻度
        HABITUAL("Habitual"), // 視聴頻度(長期的)

        RECOMMEND_CONTENT("Recommend_content"), // コンテンツ
        RECOMMEND_CAST("Recommend_cast"), // cast
        RECOMMEND_PEOPLE("Recommend_people"), // ピープル
        RECOMMEND_UNKNOWN("Recommend_unknown"), // 不明

        /**
         * This one breaks the pattern above: RECOMMEND_POPULAR gives "Popular", not
         * "Recommend_popular".
         */
        RECOMMEND_POPULAR("Popular")
        ;

        private String value;

        private CategoryType(String v) {
            value = v;
        }

        @Override
        public String getValue() {
            return value;
        }
    }
}
