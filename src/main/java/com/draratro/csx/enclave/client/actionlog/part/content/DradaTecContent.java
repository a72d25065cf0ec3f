/*
 * Front-meta content part whose constructor tags it as META_FRONT_CONTENT. Three string fields
 * (service ID, type and content ID) are stored under fixed keys through putMsg and read back
 * through getMsg and ActionLogCaster. Each getter carries a @TSVMsgIndex position from 1 to 3 and
 * a printable-ASCII length pattern. validateMsg adds no checks beyond these annotations.
 */
package com.draratro.csx.enclave.client.actionlog.part.content;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart.ContentTypeId;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Content Part Abstract class of front meta content.
 */
public abstract class DradaTecContent extends ContentPart {

    private static final String SERVICE_ID = "ServiceId";

    private static final String TYPE = "Type";

    private static final String CONTENT_ID = "ContentId";

    /**
     * Because the constructor sets the type ID, every subclass instance carries META_FRONT_CONTENT
     * before any field is set.
     */
    public DradaTecContent() {
        setContentTypeId(ContentTypeId.META_FRONT_CONTENT);
    }

    /**
     * Set ServiceId.
     *
     * @param serviceId
     *            Set ServiceId.
     */
    public final void setServiceId(final String serviceId) {
        putMsg(SERVICE_ID, serviceId);
    }

    /**
     * Get ServiceId.
     *
     * @return ServiceId
     */
    @TSVMsgIndex(1)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,256}$")
    public final String getServiceId() {
        // Accepts 0 to 256 characters from space to tilde, so an empty string matches but a tab or
        // a non-ASCII letter does not.
        return ActionLogCaster.object2String(getMsg(SERVICE_ID));

    }

    /**
     * Set Type.
     *
     * @param type
     *            Set Type.
     */
    public final void setType(final String type) {
        putMsg(TYPE, type);
    }

    /**
     * Get Type.
     *
     * @return Type
     */
    @TSVMsgIndex(2)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,128}$")
    public final String getType() {
        // Same character range as the service ID, but capped at 128 characters.
        return ActionLogCaster.object2String(getMsg(TYPE));

    }

    /**
     * Set ContentId.
     *
     * @param contentId
     *            Set ContentId.
     */
    public final void setContentId(final String contentId) {
        putMsg(CONTENT_ID, contentId);
    }

    /**
     * Get ContentId.
     *
     * @return ContentId
     */
    @TSVMsgIndex(3)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,128}$")
    public final String getContentId() {
        // Same 128-character limit as the type; the three indexes 1, 2 and 3 give the getters a
        // fixed order.
        return ActionLogCaster.object2String(getMsg(CONTENT_ID));

    }

    @Override
    public final boolean validateMsg() {
        return true;
    }

}
