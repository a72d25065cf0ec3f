/*
 * Enumerates the broadcast signal kinds that a channel triplet can be tagged with.
 */
package com.draratro.csx.meta.entity.tv;

/**
 * チャンネルのEPGデータに使う放送電波種別
 */
public enum ChannelTripletType {
    DVBT, DVBS, DVBC, ATSC, ISDB, ISDBT, ISDBBS, ISDBCS, DVBSJ;
}
