package com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct;

/**
 * Plain data holder; title and uri are required, icon and data optional.
 */
public class Application
{
    public String title;
    public String uri;
    public String icon;
    public String data;
}
