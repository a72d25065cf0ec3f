/*
 * Play action data on top of the detailed placement: a required output type and an optional tuning
 * protocol, each stored as a String and tied to an enum through @Restriction.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * Tv再生ログのデータ項目（「番組コンテンツに対する再生アクション」「サービスコンテンツに対する再生アクション」）
 */
public class TvPlayAction extends TvDetailedPlacement {

    /**
     * These are plain Strings, so the setters accept any text; the enums are linked only through
     * the getter annotations.
     */
    private String outputType = null;
    private String tuneProtocol = null;

    /**
     * @return 再生のタイプ
     */
    @Restriction(mandatory = true, clazz = OutputType.class)
    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    /**
     * @return チューニングプロトコル
     */
    @Restriction(clazz = TuneProtocol.class)
    public String getTuneProtocol() {
        return tuneProtocol;
    }

    public void setTuneProtocol(String tuneProtocol) {
        this.tuneProtocol = tuneProtocol;
    }

    /**
     * Tv再生のタイプ 列挙値定義
     */
    public enum OutputType implements EnumBase {
        /**
         * Each value string equals its constant name, so getValue gives the same text as name().
         */
        OUTPUT_TYPE_SELF("OUTPUT_TYPE_SELF"),
        OUTPUT_TYPE_DLNA("OUTPUT_TYPE_DLNA"),
        OUTPUT_TYPE_DLF("OUTPUT_TYPE_DLF"),
        ;

        private String value;

        private OutputType(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return this.value;
        }

    }

}
