/*
 * Maps Chan☆TORU numeric result codes to named statuses. getChanToruStatus looks up by code and
 * getChanToruStatusFromOrdinal by declaration position, and both fall back to ERR_UNKNOWN for
 * anything they cannot match, so callers never receive null.
 */
package com.draratro.tvsideview.common.chantoru;

public enum ChanToruStatus {
    SUCCESS(0),
    ERR_UNKNOWN(-1),
    ERR_NETWORK(-2),
    WARNING_MEDIA_ALERT(100),
    ERR_SERVER_MAINTENANCE(10001),
    ERR_SERVER_INVALID_TOKEN(10002),
    ERR_SERVER_EXPIRED_TOKEN(10003),
    ERR_SERVER_LOGIN_FAILED(10004),
    ERR_UNLOGINED(30005),
    ERR_REACHED_LIMIT_DEVICE(30009),
    ERR_UNUSABLE_ID_OR_NO_RECORDER_IN_ACCOUNT(30010),
    ERR_UNUSABLE_ID_IN_ACCOUNT(30011),
    ERR_NO_REGISTERED_DEVICE(30015),
    ERR_ALREADY_REGISTERED_DEVICE(30016),
    ERR_RECORDER_UNREGISTERED(4),
    ERR_CONNECTION_ERROR_WITH_RECORDER(7),
    ERR_CONNECTION_TIMEOUT_WITH_RECORDER_RETRY(16),
    ERR_CONNECTION_TIMEOUT_WITH_RECORDER(41),
    ERR_RECORDER_BOOT(3010),
    ERR_RECORDER_SERVER_MAINTENANCE(3012),
    ERR_RECORDER_ACCESS(3013),
    ERR_SERVER_MEMORY_CACHE(3014),
    ERR_NO_RECORDER(3015),
    ERR_INVALID_ARG(803),
    ERR_NO_RESERVATION_TITLE(804),
    ERR_RESERVED_TITLE(805),
    ERR_UNAVAILABLE_OPERATION(820),
    ERR_DUPLICATED_RESERVATION(830),
    ERR_RESTRICTED_CONTENT(831),
    ERR_FILLED_R1(832),
    ERR_CANNOT_RECORD_PROGRAM(834),
    ERR_REACHED_LIMIT_RESERVATION(836),
    ERR_RECORDER_BOOTING(845),
    ERR_MODIFIED_RESERVATION(853),
    ERR_INVALID_RESERVATION(860),
    ERR_NOT_EXIST_REC_CONTENT(874),
    ERR_RECORDING_CONTENT(875),
    ERR_PLAYING_CONTENT(876),
    ERR_PROTECTED_TITLE(877),
    ERR_INVALID_POWER_STATUS(880),
    ERR_POWER_TRANSITION_TO_POWER_ON(881),
    ERR_NEED_DIALOG_INPUT_ACTVILA_HDRL_TITLE(882),
    ERR_SAME_PROGRAM_ALREADY_RESERVED(884);

    /**
     * Public and not final, so it can be reassigned outside the enum.
     */
    public int mValue;

    ChanToruStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear scan in declaration order, returning the first constant whose code equals value; for
     * example 830 gives ERR_DUPLICATED_RESERVATION and an unlisted 999 gives ERR_UNKNOWN.
     */
    static public ChanToruStatus getChanToruStatus(int value) {
        for (ChanToruStatus status : ChanToruStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return ERR_UNKNOWN;
    }

    /**
     * Ordinals follow declaration order, not the numeric codes: ordinal 3 gives
     * WARNING_MEDIA_ALERT (code 100), so reordering the constants changes what stored ordinals
     * decode to.
     */
    static public ChanToruStatus getChanToruStatusFromOrdinal(int ord) {
        // With 43 constants, valid ordinals are 0 to 42; for example 43 or -1 gives ERR_UNKNOWN.
        if (ord < 0 || ChanToruStatus.values().length <= ord) {
            return ERR_UNKNOWN;
        }
        return ChanToruStatus.values()[ord];
    }
}
