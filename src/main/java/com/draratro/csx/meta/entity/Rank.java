package com.draratro.csx.meta.entity;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draratro.csx.meta.Identifier;

/**
 * Metadata for rank
 *
 * @param <ANY> a target instance of  ranking
 */
public class Rank<ANY extends Identifier> extends Identifier {

    /**
     * Changing this UID breaks Java deserialization of earlier Rank data. order and score are
     * boxed, so either may be null.
     */
    private static final long serialVersionUID = 4525272450062238269L;

    /**
     * ranking order
     */
    public Integer order;

    /**
     * ranking score
     */
    public Long score;

    /**
     * An instance of any entity; its concrete type is named by the "domain" property.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public ANY item;

}
