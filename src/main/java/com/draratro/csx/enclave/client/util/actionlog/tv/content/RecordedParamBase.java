/*
 * Mutable holder for recording-reservation details: a reservation type, period and rate. Each is
 * stored exactly as passed to its setter, with no validation, and TvProgramBase keeps one of these
 * as its recorded parameters.
 */
package com.draratro.csx.enclave.client.util.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.tv.content.IRecordedParam;

public class RecordedParamBase implements IRecordedParam {

    /**
     * A null value means the setter was never called (or was given null); the getters return it
     * unchanged rather than substituting a default.
     */
    private ReservationType reservationType = null;
    private ReservationPeriod reservationPeriod = null;
    private ReservationRate reservationRate = null;

    public ReservationType getReservationType() {
        return reservationType;
    }

    public void setReservationType(ReservationType reservationType) {
        this.reservationType = reservationType;
    }

    public ReservationPeriod getReservationPeriod() {
        return reservationPeriod;
    }

    public void setReservationPeriod(ReservationPeriod reservationPeriod) {
        this.reservationPeriod = reservationPeriod;
    }

    public ReservationRate getReservationRate() {
        return reservationRate;
    }

    public void setReservationRate(ReservationRate reservationRate) {
        this.reservationRate = reservationRate;
    }

}
