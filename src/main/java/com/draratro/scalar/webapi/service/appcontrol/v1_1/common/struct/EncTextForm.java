package com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct;

/**
 * Plain data holder; encKey is optional in JSON, and text is required.
 */
public class EncTextForm
{
    public String encKey;
    public String text;
}
