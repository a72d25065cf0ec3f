/*
 * Abstract content subtype adding a contributor's role, character name and ordering position.
 */
package com.draratro.csx.meta.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;

public abstract class ContentContributor extends Content {
    private static final long serialVersionUID = -5501354919811610029L;

    public String role;
    public String characterName;
    public Integer order;

    /**
     * Left out of JSON output; returns the attribution field inherited from Content.
     */
    @JsonIgnore
    public String getAttribution() {
        return this.attribution;
    }

}
