/*
 * String constants for the on and off switch values.
 */
package com.draratro.tvsideview.common.scalar;

public final class SwitchState
{
    public static final String ON = "on";
    public static final String OFF = "off";
}
