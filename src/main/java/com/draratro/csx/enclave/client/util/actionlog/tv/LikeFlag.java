/*
 * Maps the like state to integer codes, 0 for unlike and 1 for like, read through getValue.
 */
package com.draratro.csx.enclave.client.util.actionlog.tv;

/**
 * このLike操作が通常の「Like」なのか、解除する場合の「Unlike」なのかを識別するのに利用されます。
 */
public enum LikeFlag {
    UNLIKE(0),
    LIKE(1);

    private Integer value;

    LikeFlag(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
