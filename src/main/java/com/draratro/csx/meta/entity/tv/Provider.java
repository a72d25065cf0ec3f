/*
 * TV provider entity with an order, a type, a city and channel numbers; zipcodes, area and country
 * are left out of JSON.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;

import java.util.List;

public class Provider extends Content {

    private static final long serialVersionUID = -7909022658016812728L;
    public Integer order;
    public ProviderType type;
    public String city;
    @JsonIgnore
    public String areaId;
    @JsonIgnore
    public String country;
    @JsonIgnore
    public List<ProviderZipcode> zipcodes;
    public List<ProviderChannelNum> providerChannelNums;

    /**
     * attribution は持たない
     */
    @Override
    @JsonIgnore
    public String getAttribution() {
        return null;
    }

    @Override
    public void setAttribution(String attribution) {
        // Do nothing.
    }
}
