package com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct;

/**
 * Plain data holder whose only field, encKey, is optional in JSON.
 */
public class TextFormEncKey
{
    public String encKey;
}
