/*
 * Holds one row of the reservation selection list: its type, an optional ReservationData and a
 * display label. Each getter forwards to the reservation and returns null, 0 or false when there
 * is none, as for header rows.
 */
package com.draratro.tvsideview.functions.recording.reservation.select;

import com.draratro.tvsideview.common.recording.timer.ReservationData;

/**
 * 予約選択リストの一項目を示す。
 */
public class SelectItem {
    /**
     * リストの項目の種類。見出し（HEADER_*）は選択できない。
     */
    public static enum ItemType {
        ITEM_NEW,
        HEADER_MODIFY,
        ITEM_MODIFY,
        HEADER_OMAKASE,
        ITEM_OMAKASE;

        /**
         * Returns a new array on each call, in declaration order. The order matches ordinal().
         */
        public static ItemType[] allValues() {
            return new ItemType[]{
                    ITEM_NEW,
                    HEADER_MODIFY,
                    ITEM_MODIFY,
                    HEADER_OMAKASE,
                    ITEM_OMAKASE
            };
        }
    }

    public ItemType type;
    public ReservationData reservation;
    public String label;

    /**
     * The label is not set here and stays null until setLabel is called.
     */
    public SelectItem(ItemType type, ReservationData reservation) {
        this.type = type;
        this.reservation = reservation;
    }

    public String getChannelName() {
        if (reservation == null) {
            return null;
        }
        return reservation.getChannelName();
    }

    public int getDurationSec() {
        // With no reservation the duration is 0, so the time range is built from 0 seconds.
        if (reservation == null) {
            return 0;
        }
        return reservation.getCorrectedDurSec();
    }

    public String getStartDateTime() {
        if (reservation == null) {
            return null;
        }
        return reservation.getCorrectedStartDateTime();
    }

    public String getTitle() {
        if (reservation == null) {
            return null;
        }
        return reservation.getCorrectedTitle();
    }

    public String getLabel() {
        return label;
    }

    public ItemType getType() {
        return type;
    }

    public String getRepeat() {
        if (reservation == null) {
            return null;
        }
        return reservation.getRepeat();
    }

    public ReservationData getReservation() {
        return reservation;
    }

    /**
     * False when there is no reservation; otherwise it uses the reservation's overlap state.
     */
    public boolean isOverlapping() {
        if (reservation == null) {
            return false;
        }
        return reservation.getOverlapState();
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
