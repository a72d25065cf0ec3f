package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import java.io.Serializable;

/**
 * One related item (an external link) of a work or a track. Kept in lists by WorkInfo,
 * WorkSummary and TrackInfo and serialized with them.
 */
public class RelatedItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
