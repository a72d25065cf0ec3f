/*
 * Groups three EnumBase enums of reservation type, period and rate strings. Each constant keeps
 * the String that getValue returns. The interface declares no methods of its own.
 */
package com.draratro.csx.bda.format.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.EnumBase;

public interface IRecordedParam {
    public enum ReservationType implements EnumBase {
        RESERVATION_TYPE_MANUAL("RESERVATION_TYPE_MANUAL"),
        RESERVATION_TYPE_AUTO("RESERVATION_TYPE_AUTO"),
        /**
         * The value has a hyphen, "RESERVATION_TYPE_CHAN-TORU", which a Java identifier cannot
         * hold. That makes this the one constant in the file whose value differs from its name.
         */
        RESERVATION_TYPE_CHAN_TORU("RESERVATION_TYPE_CHAN-TORU");

        private String value;

        private ReservationType(String v) {
            value = v;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /**
     * Each value equals its constant's name, so getValue and name() give the same text for every
     * period.
     */
    public enum ReservationPeriod implements EnumBase {
        RESERVATION_PERIOD_ONCE("RESERVATION_PERIOD_ONCE"),
        RESERVATION_PERIOD_WEEKLY("RESERVATION_PERIOD_WEEKLY"),
        RESERVATION_PERIOD_MON_FRI("RESERVATION_PERIOD_MON_FRI"),
        RESERVATION_PERIOD_MON_SAT("RESERVATION_PERIOD_MON_SAT"),
        RESERVATION_PERIOD_DAYLY("RESERVATION_PERIOD_DAYLY"),
        RESERVATION_PERIOD_PROGRAMNAME("RESERVATION_PERIOD_PROGRAMNAME");

        private String value;

        private ReservationPeriod(String v) {
            value = v;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /**
     * As in ReservationPeriod, every value here equals its constant's name.
     */
    public enum ReservationRate implements EnumBase {
        CMH_REC_MODE_TS_DR("CMH_REC_MODE_TS_DR"),
        CMH_REC_MODE_TS_XR("CMH_REC_MODE_TS_XR"),
        CMH_REC_MODE_TS_XSR("CMH_REC_MODE_TS_XSR"),
        CMH_REC_MODE_TS_SR("CMH_REC_MODE_TS_SR"),
        CMH_REC_MODE_TS_LSR("CMH_REC_MODE_TS_LSR"),
        CMH_REC_MODE_TS_LR("CMH_REC_MODE_TS_LR"),
        CMH_REC_MODE_TS_ER("CMH_REC_MODE_TS_ER"),
        CMH_REC_MODE_TS_EER("CMH_REC_MODE_TS_EER");

        private String value;

        private ReservationRate(String v) {
            value = v;
        }

        @Override
        public String getValue() {
            return value;
        }
    }
}
