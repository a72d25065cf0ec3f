/*
 * Keyword content part holding one string under the "Keyword" key; the constructor tags it as
 * KEYWORD and validateMsg adds no checks. Unlike the other content parts, its getter's annotation
 * uses min and max bounds instead of a regex.
 */
package com.draratro.csx.enclave.client.actionlog.part.content;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart.ContentTypeId;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Content Part Abstract class of KeywordContent.
 */
public abstract class KeywordContent extends ContentPart {

    /**
     * Public, and also the max bound in getKeyword's annotation, so changing this value moves
     * both.
     */
    public static final int KEYWORD_MAX_LENGTH = 1024;

    private static final String KEYWORD = "Keyword";

    public KeywordContent() {
        setContentTypeId(ContentTypeId.KEYWORD);
    }

    /**
     * Set keyword.
     *
     * @param keyword
     *            Set keyword.
     */
    public final void setKeyword(final String keyword) {
        putMsg(KEYWORD, keyword);
    }

    /**
     * Get keyword.
     *
     * @return keyword
     */
    @TSVMsgIndex(1)
    @ValidateActionLog(min = 0L, max = KEYWORD_MAX_LENGTH)
    public final String getKeyword() {
        return ActionLogCaster.object2String(getMsg(KEYWORD));

    }

    @Override
    public final boolean validateMsg() {
        return true;
    }

}
