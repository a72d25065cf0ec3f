/*
 * Maps the reservation state to integer codes, 0 for a cancellation and 1 for a reservation,
 * matching the two Operation Flag values in Const.
 */
package com.draratro.csx.enclave.client.util.actionlog.tv;

/**
 * このReservation操作が通常の「予約操作」なのか、キャンセルする場合の「キャンセル操作」なのかを識別するのに利用されます。
 */
public enum ReservationFlag {
    CANCELLATION(0),
    RESERVATION(1);

    private Integer value;

    ReservationFlag(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
