/*
 * Video content part with two string fields, "id" and "servicetype", stored through putMsg and
 * read back through getMsg and ActionLogCaster; the constructor tags it as VIDEO. The getters take
 * @TSVMsgIndex positions 1 and 2 with printable-ASCII patterns of up to 128 characters each, and
 * validateMsg adds no checks.
 */
package com.draratro.csx.enclave.client.actionlog.part.content;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart.ContentTypeId;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Content Part Abstract class of video content.
 */
public abstract class VideoContent extends ContentPart {

    private static final String ID = "id";

    private static final String SERVICE_TYPE = "servicetype";

    public VideoContent() {
        setContentTypeId(ContentTypeId.VIDEO);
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
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,128}$")
    public final String getId() {
        // Up to 128 characters from space to tilde, so a 129-character id fails the pattern.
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
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,128}$")
    public final String getServiceType() {
        // Same 128-character limit as the id, unlike the 64 used by MusicContent.
        return ActionLogCaster.object2String(getMsg(SERVICE_TYPE));
    }

}
