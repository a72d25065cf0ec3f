/*
 * Extends the inherited placement with a service id and a category id; both are optional strings
 * with declared bounds of 1 to 128, and the choose, link, play and playout actions build on this
 * class.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * Tvログのアクション詳細
 */
public class TvDetailedPlacement extends TvActionBase {

    /**
     * These are static final ints, so the getter annotations below can use them as constant
     * expressions.
     */
    public static final int PLACEMENT_SERVICEID_MAX_LENGTH = 128;
    public static final int PLACEMENT_SERVICEID_MIN_LENGTH = 1;
    public static final int PLACEMENT_CATEGORYID_MAX_LENGTH = 128;
    public static final int PLACEMENT_CATEGORYID_MIN_LENGTH = 1;

    /**
     * Both fields stay null until their setters run, and nothing in this class checks their
     * values.
     */
    private String placementServiceId = null;
    private String placementCategoryId = null;

    /**
     * @return サービス識別子
     */
    @Restriction(min = PLACEMENT_SERVICEID_MIN_LENGTH, max = PLACEMENT_SERVICEID_MAX_LENGTH)
    public String getPlacementServiceId() {
        return placementServiceId;
    }

    public void setPlacementServiceId(String placementServiceId) {
        this.placementServiceId = placementServiceId;
    }

    /**
     * @return カテゴリ識別子
     */
    @Restriction(min = PLACEMENT_CATEGORYID_MIN_LENGTH, max = PLACEMENT_CATEGORYID_MAX_LENGTH)
    public String getPlacementCategoryId() {
        return placementCategoryId;
    }

    public void setPlacementCategoryId(String placementCategoryId) {
        this.placementCategoryId = placementCategoryId;
    }

}
