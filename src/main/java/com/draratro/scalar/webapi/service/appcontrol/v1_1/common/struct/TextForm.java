package com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct;

/**
 * Plain data holder with a single field, text, that its converter treats as required.
 */
public class TextForm
{
    public String text;
}
