/*
 * Names the two tuning protocols, by channel URI or by channel number, and each carries a String
 * value through EnumBase.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;

/**
 * Tvチューニングプロトコル種別定義
 */
public enum TuneProtocol implements EnumBase {

    /** チャンネルURIチューニングプロトコル */
    CHANNEL_URI("CHANNEL_URI"),
    /** チャンネル番号チューニングプロトコル */
    CHANNEL_NUM("CHANNEL_NUM");

    private String value;

    private TuneProtocol(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        // Returns the string given to the constant, which is its own name; for example,
        // CHANNEL_NUM yields CHANNEL_NUM.
        return this.value;
    }

}
