/*
 * Record action holding a placement string and an Integer reservation flag. Each setter stores its
 * value under the matching key in the inherited app message store, and each getter reads it back
 * with a conversion from ActionLogCaster.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.action;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.action.RecordAction;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Action for TvSideView on which a user have performed record operation.
 */
public class TvsvRecordAction extends RecordAction {

    private static final String PLACEMENT = "placement";
    private static final String RESERVATION_FLAG = "reservationFlag";

    // Getter and Setter methods for AppMsg
    @TSVAppMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getPlacement() {
        return ActionLogCaster.object2String(getAppMsg(PLACEMENT));
    }

    /**
     * Unlike placement, the flag getter has required = true and no pattern, and it converts
     * through object2Integer rather than object2String.
     */
    @TSVAppMsgIndex(2)
    @ValidateActionLog(required = true)
    public final Integer getReservationFlag() {
        return ActionLogCaster.object2Integer(getAppMsg(RESERVATION_FLAG));
    }

    public final void setPlacement(String placement) {
        putAppMsg(PLACEMENT, placement);
    }

    public final void setReservationFlag(Integer reservationFlag) {
        putAppMsg(RESERVATION_FLAG, reservationFlag);
    }

    @Override
    public boolean validateAppMsg() {
        // Always returns true, regardless of the stored values.
        return true;
    }
}
