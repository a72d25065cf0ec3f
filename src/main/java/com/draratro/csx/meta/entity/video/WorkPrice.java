package com.draratro.csx.meta.entity.video;

import com.draratro.csx.meta.Identifier;

/**
 * Video work price definition.
 */
@Deprecated
public class WorkPrice extends Identifier {

    /** Generated Serial Version ID */
    public static final long serialVersionUID = -5768946532596976704L;

    /** Work */
    public Work work;

    /** Work ID */
    public String workId;

    /** Price */
    public String price;

    /** Lisence */
    public String lisence;
}
