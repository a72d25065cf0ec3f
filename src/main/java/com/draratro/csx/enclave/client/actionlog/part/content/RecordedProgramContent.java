/*
 * Recorded-program content part that only sets ContentTypeId.RECORDED_PROGRAM in its constructor;
 * it has no fields, and its validateMsg always returns true.
 */
package com.draratro.csx.enclave.client.actionlog.part.content;

import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart.ContentTypeId;

/**
 * Content Part Abstract class of Recorded Program content.
 */
public abstract class RecordedProgramContent extends ContentPart {

    public RecordedProgramContent() {
        setContentTypeId(ContentTypeId.RECORDED_PROGRAM);
    }

    @Override
    public final boolean validateMsg() {
        return true;
    }

}
