package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Item;

/**
 * Area within a country with a display order; its number and its country links are left out of
 * JSON.
 */
public class Area extends Item {

    private static final long serialVersionUID = -5519643439870954875L;
    @JsonIgnore
    public String num;
    public Integer order;
    @JsonIgnore
    public Country country;
    @JsonIgnore
    public String countryId;
}
