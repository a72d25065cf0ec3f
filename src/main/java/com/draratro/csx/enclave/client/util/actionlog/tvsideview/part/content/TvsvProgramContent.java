/*
 * Program content adding a single uuid field, stored by setUuid under the "uuid" key and read back
 * by getUuid as a String.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.content;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.content.ProgramContent;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Content part that handles data related to a program for TvSideView.
 */
public class TvsvProgramContent extends ProgramContent {

    private static final String UUID = "uuid";

    // Setter and Getter for AppMsg
    @TSVAppMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getUuid() {
        // The annotations cap the value at 32 printable ASCII characters, space through tilde, and
        // give it index 1.
        return ActionLogCaster.object2String(getAppMsg(UUID));
    }

    public final void setUuid(String uuid) {
        putAppMsg(UUID, uuid);
    }

    @Override
    public boolean validateAppMsg() {
        // Always returns true, regardless of the stored uuid.
        return true;
    }

}
