/*
 * Holds one contributor id, and its Restriction annotation marks it mandatory with bounds 1 to
 * 256. The setter stores the value without checks.
 */
package com.draratro.csx.bda.format.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvCastContentInfo {
    private String contributorId = null;

    public TvCastContentInfo() {

    }

    @Restriction(mandatory = true, max = 256L, min = 1L)
    public String getContributorId() {
        return contributorId;
    }

    public void setContributorId(String contributorId) {
        this.contributorId = contributorId;
    }

}
