/*
 * Music content part with two string fields, "id" and "servicetype", stored through putMsg and
 * read through getMsg and ActionLogCaster; the constructor tags it as MUSIC. The getters take
 * @TSVMsgIndex positions 1 and 2 and printable-ASCII patterns, and validateMsg adds no further
 * checks.
 */
package com.draratro.csx.enclave.client.actionlog.part.content;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart.ContentTypeId;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Content Part Abstract class of music content.
 */
public abstract class MusicContent extends ContentPart {

    /**
     * Same key strings as VideoContent, but the length limits below differ.
     */
    private static final String ID = "id";

    private static final String SERVICE_TYPE = "servicetype";

    public MusicContent() {
        setContentTypeId(ContentTypeId.MUSIC);
    }

    @Override
    public final boolean validateMsg() {
        return true;
    }

    /**
     * Set id.
     *
     * @param id
     *            id.
     */
    public final void setId(final String id) {
        putMsg(ID, id);
    }

    /**
     * Get id.
     *
     * @return id
     */
    @TSVMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,256}$")
    public final String getId() {
        // Allows up to 256 printable ASCII characters, twice the VideoContent id limit.
        return ActionLogCaster.object2String(getMsg(ID));
    }

    /**
     * Set servicetype.
     *
     * @param servicetype
     *            servicetype.
     */
    public final void setServiceType(final String servicetype) {
        putMsg(SERVICE_TYPE, servicetype);
    }

    /**
     * Get servicetype.
     *
     * @return servicetype
     */
    @TSVMsgIndex(2)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,64}$")
    public final String getServiceType() {
        // Capped at 64 characters, while VideoContent allows 128.
        return ActionLogCaster.object2String(getMsg(SERVICE_TYPE));
    }

}
