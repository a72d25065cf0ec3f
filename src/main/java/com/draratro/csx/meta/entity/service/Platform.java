/*
 * Platform entry that belongs to a Client. It holds a serviceId and a list of its services that is
 * hidden from JSON.
 */
package com.draratro.csx.meta.entity.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

import java.util.List;

public class Platform extends Identifier {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = 1L;

    /**
     * clientId and client describe the same link; nothing here keeps them in sync when one
     * changes.
     */
    public String clientId;

    public Client client;

    public String platform;

    public String serviceId;

    public String name;

    /** Service(Many側)との関連を逆引きする用 */
    @JsonIgnore
    public List<Service> serviceList;

}
