/*
 * Playout action with two app message fields, cid and placement. Each setter stores its argument
 * under a fixed key, and the matching getter reads it back as a String.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.action;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.action.PlayoutAction;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Action for TvSideView on which a user have performed playout operation.
 */
public class TvsvPlayoutAction extends PlayoutAction {
    private static final String CID = "cid";
    private static final String PLACEMENT = "placement";

    // Getter and Setter methods for AppMsg
    @TSVAppMsgIndex(2)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getPlacement() {
        return ActionLogCaster.object2String(getAppMsg(PLACEMENT));
    }

    /**
     * The index annotations number cid 1 and placement 2, so the numbering is not the order in
     * which the getters appear here.
     */
    @TSVAppMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,41}$")
    public final String getCid() {
        // Cid allows up to 41 printable ASCII characters, placement up to 32.
        return ActionLogCaster.object2String(getAppMsg(CID));
    }

    public final void setPlacement(String placement) {
        putAppMsg(PLACEMENT, placement);
    }

    public final void setCid(String cid) {
        putAppMsg(CID, cid);
    }

    @Override
    public final boolean validateAppMsg() {
        return true;
    }
}
