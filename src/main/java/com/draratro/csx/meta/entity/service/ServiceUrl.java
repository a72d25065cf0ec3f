/*
 * Named URL that services point to through serviceUrlId. serviceList, hidden from JSON, leads back
 * to those Service rows.
 */
package com.draratro.csx.meta.entity.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

import java.util.List;

public class ServiceUrl extends Identifier {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = 3351879499565130618L;

    public String url;

    /** Service(Many側)との関連を逆引きする用 */
    @JsonIgnore
    public List<Service> serviceList;

    public String name;

}
