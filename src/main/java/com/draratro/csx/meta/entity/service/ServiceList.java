/*
 * Named list of services. Its ServiceOrder rows place services in the list, and its ServiceMapping
 * rows tie it to clients; both are hidden from JSON.
 */
package com.draratro.csx.meta.entity.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

import java.util.List;

public class ServiceList extends Identifier {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = 1L;

    public String name;

    /** ServiceOrder(Many側)との関連を逆引きする用 */
    @JsonIgnore
    public List<ServiceOrder> serviceOrderList;

    /** ServiceMapping(Many側)との関連を逆引きする用 */
    @JsonIgnore
    public List<ServiceMapping> serviceMappingList;

}
