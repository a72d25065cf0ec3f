package com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct;

/**
 * Plain data holder; only uri is required when written to JSON.
 */
public class AppDetail
{
    public String uri;
    public String data;
}
