package com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct;

/**
 * Plain data holder; level is the only field its converter treats as optional.
 */
public class ClientInfo
{
    public String clientid;
    public String nickname;
    public String level;
}
