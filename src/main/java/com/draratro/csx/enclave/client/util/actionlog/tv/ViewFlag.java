/*
 * Maps the playback state to integer codes, 0 for stop and 1 for start, read through getValue.
 */
package com.draratro.csx.enclave.client.util.actionlog.tv;

/**
 * このPlayout操作が通常の「視聴操作」なのか、終了する場合の「停止操作」なのかを識別するのに利用されます。
 */
public enum ViewFlag {
    STOP(0),
    START(1);

    private Integer value;

    ViewFlag(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
