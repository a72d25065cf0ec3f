/*
 * Records a selection as an optional id and placement. Each is a string with a length bound
 * declared on its getter from the constants below.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsSelectAction {

    @Restriction(max = ID_MAXIMUM, min = ID_MINMUM)
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    @Restriction(max = PLACEMENT_MAXIMUM, min = PLACEMENT_MINIMUM)
    public String getPlacement() {
        return placement;
    }
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * The id takes 1 to 128 characters and the placement 1 to 64. The annotations reference these
     * constants by the names exactly as written.
     */
    public static final int ID_MAXIMUM                    = 128;
    public static final int ID_MINMUM                     = 1;
    public static final int PLACEMENT_MAXIMUM             = 64;
    public static final int PLACEMENT_MINIMUM             = 1;

    private String id = null;
    private String placement = null;
}
