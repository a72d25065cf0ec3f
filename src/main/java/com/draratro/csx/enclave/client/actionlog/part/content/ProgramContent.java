/*
 * Program content part that only sets ContentTypeId.PROGRAM in its constructor; it adds no fields,
 * and its validateMsg always returns true.
 */
package com.draratro.csx.enclave.client.actionlog.part.content;

import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart.ContentTypeId;

/**
 * Content Part Abstract class of Program content.
 */
public abstract class ProgramContent extends ContentPart {

    public ProgramContent() {
        setContentTypeId(ContentTypeId.PROGRAM);
    }

    @Override
    public final boolean validateMsg() {
        return true;
    }

}
