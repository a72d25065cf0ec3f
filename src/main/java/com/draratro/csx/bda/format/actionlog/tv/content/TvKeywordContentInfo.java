/*
 * Holds a keyword, its source and a source detail as Strings, each bounded by its getter's
 * Restriction annotation. Only the keyword is mandatory, and it has the widest range, 1 to 1024.
 * The source allows up to 32 and the detail up to 64.
 */
package com.draratro.csx.bda.format.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvKeywordContentInfo {
    private String keyword = null;
    private String keywordSource = null;
    private String sourceDetail = null;

    public TvKeywordContentInfo() {

    }

    @Restriction(mandatory = true, max = 1024L, min = 1L)
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    @Restriction(max = 32L, min = 1L)
    public String getKeywordSource() {
        return keywordSource;
    }

    public void setKeywordSource(String keywordSource) {
        this.keywordSource = keywordSource;
    }


    @Restriction(max = 64L, min = 1L)
    public String getSourceDetail() {
        return sourceDetail;
    }

    public void setSourceDetail(String sourceDetail) {
        this.sourceDetail = sourceDetail;
    }

}
