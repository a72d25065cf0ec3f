/*
 * Chooses the drawable and accessibility-text resources that mark a programme slot's reservation
 * state. Both icon methods validate their arguments and ask the app-wide ReservationStatusResolver
 * for the channel's status between the start and end times. They then map that status to a
 * drawable, and getReservationIconDescResId maps the small drawables back to descriptive strings.
 * NO_ICON, which is -1, signals that no icon applies.
 */
package com.draratro.tvsideview.util;

import android.content.Context;

import app.recording.core.ReservationStatusResolver;

import com.draratro.tvsideview.R;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.reservation.ReservationStatusType;
import com.draratro.util.ScreenUtil;

public class ReservationIconUtil {

    public static final String TAG = "s";

    /**
     * Returned for a null status, an unmapped status, or an unknown drawable passed to
     * getReservationIconDescResId.
     */
    public static final int NO_ICON = -1;

    /**
     * The channel is checked before the context, so when both are null the exception message names
     * the channel.
     */
    public static void validateArgs(Context context, EpgChannel target) throws IllegalArgumentException {
        if (target == null) {
            throw new IllegalArgumentException("Null Channel is not allowed");
        }

        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }
    }

    public static int getReservationIconResId(Context context, EpgChannel target, long startTime, long endTime) throws IllegalArgumentException {
        validateArgs(context, target);

        // A null status returns NO_ICON before the switch, which would otherwise throw
        // NullPointerException on a null enum.
        ReservationStatusType status = getReservationStatus(context, target, startTime, endTime);
        if (status == null) {
            return NO_ICON;
        }

        switch (status) {
            case RECORDING:
                return R.drawable.tvsideview_icon_record_s;
            case WHOLE:
                return R.drawable.tvsideview_icon_whole_reserve_s;
            case PART:
                return R.drawable.tvsideview_icon_partial_reserve_s;
            case REMINDER:
                return R.drawable.tvsideview_icon_reminder_s;
            default:
                break;
        }

        // OMAKASE is checked after the switch, and any other status falls through to NO_ICON.
        if (status == ReservationStatusType.OMAKASE) {
            return R.drawable.tvsideview_icon_omakase_reserve_s;
        }

        return NO_ICON;
    }

    /**
     * Recognises only the five small drawables returned by getReservationIconResId. The phone and
     * tablet drawables from getReservationIconForScreen fall to the default and yield NO_ICON.
     */
    public static int getReservationIconDescResId(int reservationIconResId) {
        switch (reservationIconResId) {
            case R.drawable.tvsideview_icon_record_s:
                return R.string.IDMR_TEXT_ALT_RECORDING;
            case R.drawable.tvsideview_icon_whole_reserve_s:
                return R.string.IDMR_TEXT_ALT_WHOLE_RESERVATION;
            case R.drawable.tvsideview_icon_partial_reserve_s:
                return R.string.IDMR_TEXT_ALT_PART_RESERVATION;
            case R.drawable.tvsideview_icon_reminder_s:
                return R.string.IDMR_TEXT_ALT_REMINDER_RESERVATION;
            case R.drawable.tvsideview_icon_omakase_reserve_s:
                return R.string.IDMR_TEXT_ALT_OMAKASE_RESERVATION;
            default:
                return NO_ICON;
        }
    }

    /**
     * Uses the same status mapping as getReservationIconResId, but each status picks a phone or a
     * non-phone drawable according to ScreenUtil.isPhoneScreen. The final -1 equals NO_ICON.
     */
    public static int getReservationIconForScreen(Context context, EpgChannel target, long startTime, long endTime) throws IllegalArgumentException {
        validateArgs(context, target);

        ReservationStatusType status = getReservationStatus(context, target, startTime, endTime);
        if (status == null) {
            return NO_ICON;
        }

        switch (status) {
            case RECORDING:
                if (ScreenUtil.isPhoneScreen(context)) {
                    return R.drawable.tvsideview_ico_ng_sub_recording_list;
                } else {
                    return R.drawable.tvsideview_ico_recording_list;
                }
            case WHOLE:
                if (ScreenUtil.isPhoneScreen(context)) {
                    return R.drawable.tvsideview_ico_ng_sub_recording_overlap;
                } else {
                    return R.drawable.tvsideview_ico_recording_overlap;
                }
            case PART:
                if (ScreenUtil.isPhoneScreen(context)) {
                    return R.drawable.tvsideview_ico_ng_sub_recording_partial_overlap;
                } else {
                    return R.drawable.tvsideview_ico_recording_partial_overlap;
                }
            case REMINDER:
                if (ScreenUtil.isPhoneScreen(context)) {
                    return R.drawable.tvsideview_ico_ng_sub_reminder_list;
                } else {
                    return R.drawable.tvsideview_ico_reminder_list;
                }
            default:
                break;
        }

        if (status == ReservationStatusType.OMAKASE) {
            if (ScreenUtil.isPhoneScreen(context)) {
                return R.drawable.tvsideview_ico_ng_sub_omakase_overlap;
            } else {
                return R.drawable.tvsideview_ico_omakase_overlap;
            }
        }

        return -1;
    }

    public static ReservationStatusType getReservationStatus(Context context, EpgChannel target, long startTime, long endTime) {
        // Performs no argument checks itself; both icon methods run validateArgs first. The
        // resolver is obtained with the application context, and the status is looked up by
        // channel URI, service ID, broadcasting type and the start and end times.
        ReservationStatusResolver statusResolver = ReservationStatusResolver.getInstance(context.getApplicationContext());
        return statusResolver.getReservationStatus(target.getUri(), target.getServiceId(), target.getBroadcastingType(), startTime, endTime);
    }
}
