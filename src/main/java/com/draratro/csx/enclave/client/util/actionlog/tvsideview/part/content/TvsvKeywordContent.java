/*
 * Keyword content with five string fields: URI, CLID, UUID, keyword source and source detail. Each
 * setter stores its argument under a fixed key in the inherited app message store, and the
 * matching getter reads it back as a String. The index annotations order the fields 1 to 5 as uri,
 * clid, uuid, keywordSource and sourceDetail, which differs from the order in which the methods
 * appear.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.content;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVAppMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.content.KeywordContent;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * Content part that handles data related to a keyword.
 */
public class TvsvKeywordContent extends KeywordContent {
    /**
     * Maximum length of URI.
     */
    public static final int URI_MAX_LENGTH = 256;

    /**
     * Key to access to URI.
     */
    private static final String URI = "uri";

    /**
     * Key to access to Source Detail.
     */
    private static final String SOURCE_DETAIL = "sourceDetail";

    /**
     * Key to access to UUID.
     */
    private static final String UUID = "uuid";

    /**
     * Key to access to CLID.
     */
    private static final String CLID = "clid";

    /**
     * Key to access to Keyword Source.
     */
    private static final String KEYWORD_SOURCE = "keywordSource";

    /**
     * Get URI.
     */
    @TSVAppMsgIndex(1)
    @ValidateActionLog(max = URI_MAX_LENGTH, min = 0)
    public final String getUri() {
        // URI is the only field here checked with min 0 and max URI_MAX_LENGTH (256) rather than a
        // pattern. The constant is public so callers can apply the same limit.
        return ActionLogCaster.object2String(getAppMsg(URI));
    }

    public final void setUri(String uri) {
        putAppMsg(URI, uri);
    }

    /**
     * Source detail allows up to 64 printable ASCII characters, twice the 32 allowed for clid,
     * uuid and keyword source.
     */
    @TSVAppMsgIndex(5)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,64}$")
    public final String getSourceDetail() {
        return ActionLogCaster.object2String(getAppMsg(SOURCE_DETAIL));
    }

    public final void setSourceDetail(String sourceDetail) {
        putAppMsg(SOURCE_DETAIL, sourceDetail);
    }

    /**
     * Carries index 3 even though it comes before clid, which has index 2.
     */
    @TSVAppMsgIndex(3)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getUuid() {
        return ActionLogCaster.object2String(getAppMsg(UUID));
    }

    public final void setUuid(String uuid) {
        putAppMsg(UUID, uuid);
    }

    @TSVAppMsgIndex(2)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getClid() {
        return ActionLogCaster.object2String(getAppMsg(CLID));
    }

    public final void setClid(String clid) {
        putAppMsg(CLID, clid);
    }

    @TSVAppMsgIndex(4)
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,32}$")
    public final String getKeywordSource() {
        return ActionLogCaster.object2String(getAppMsg(KEYWORD_SOURCE));
    }

    public final void setKeywordSource(String keywordSource) {
        putAppMsg(KEYWORD_SOURCE, keywordSource);
    }

    @Override
    public boolean validateAppMsg() {
        // Always returns true, whatever the five fields hold.
        return true;
    }
}
