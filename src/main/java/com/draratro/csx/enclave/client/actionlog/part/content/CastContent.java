/*
 * Cast content part that tags itself with ContentTypeId.CAST in its constructor and adds no
 * fields; its validateMsg always returns true.
 */
package com.draratro.csx.enclave.client.actionlog.part.content;

import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart.ContentTypeId;

/**
 * Content Part Abstract class of cast content.
 */
public abstract class CastContent extends ContentPart {

    public CastContent() {
        setContentTypeId(ContentTypeId.CAST);
    }

    @Override
    public final boolean validateMsg() {
        return true;
    }

}
