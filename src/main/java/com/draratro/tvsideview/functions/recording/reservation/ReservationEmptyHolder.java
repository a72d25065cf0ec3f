/*
 * Declares an empty final class with no fields or methods.
 */
package com.draratro.tvsideview.functions.recording.reservation;

public final class ReservationEmptyHolder {

}
