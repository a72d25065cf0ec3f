/*
 * Record of an external id from another system, carrying a season id and an episode number string.
 */
package com.draratro.csx.meta.entity.tv;

import com.draratro.csx.meta.Identifier;

/**
 * Metaと関係のある他のシステムの外部IDを表すエンティティクラスです
 */
public class Material extends Identifier {

    private static final long serialVersionUID = 7075206898777731078L;

    public String seasonId;
    public String episodeNum;
}
