/*
 * Maps scroll state to integer codes, 0 when not scrolled and 1 when scrolled. It implements
 * EnumBase and exposes each code through getValue.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview;

import com.draratro.csx.bda.format.actionlog.EnumBase;

/**
 * 通常の「viewは表示操作」なのか、「scrollは表示位置切り替え操作」なのかを識別するのに利用されます。
 */
public enum ScrollFlag implements EnumBase {
    NOT_SCROLLED(0),
    SCROLLED(1);
    private Integer value;

    private ScrollFlag(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
