package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

/**
 * Selects a source plus a paged window of stIdx and cnt.
 */
public class ContentListSource {
    public String source;
    public Integer stIdx;
    public Integer cnt;
    public String type;
}
