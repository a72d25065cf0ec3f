/*
 * Client record with a client code and a name, plus the Platform and ServiceMapping rows that
 * refer to it, which JsonIgnore keeps out of JSON.
 */
package com.draratro.csx.meta.entity.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

import java.util.List;

public class Client extends Identifier {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = 1L;

    public String client;

    public String name;

    /** Platform(Many側)との関連を逆引きする用 */
    @JsonIgnore
    public List<Platform> platformList;

    /** ServiceMapping(Many側)との関連を逆引きする用 */
    @JsonIgnore
    public List<ServiceMapping> serviceMappingList;
}
