/*
 * Maps a client and a country to a ServiceList, holding each link both as an id and as the
 * resolved object.
 */
package com.draratro.csx.meta.entity.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

public class ServiceMapping extends Identifier {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = 1L;

    public String clientId;

    public Client client;

    public String country;

    public String serviceListId;

    public ServiceList serviceList;

    /**
     * The flag is boxed, so it may be null, and JsonIgnore keeps it out of JSON.
     */
    @JsonIgnore
    public Boolean isDefault;

}
