package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.content;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.content.CastContent;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Content part that handles data related to any content for cast.
 */

public class TvsvCastContent extends CastContent {
    /**
     * Key to access to GNID.
     */
    private static final String GNID = "gnid";

    /**
     * Get GNID.
     * 
     * @return GNID
     */
    @TSVAppMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,64}$")
    public final String getGnid() {
        // GNID has index 1 and allows 0 to 64 printable ASCII characters.
        return ActionLogCaster.object2String(getAppMsg(GNID));
    }

    /**
     * Set GNID.
     * 
     * @param gnid GNID
     */
    public final void setGnid(String gnid) {
        putAppMsg(GNID, gnid);
    }

    /**
     * Always reports the app message as valid. The override adds no check of its own.
     */
    @Override
    public boolean validateAppMsg() {
        return true;
    }

}
