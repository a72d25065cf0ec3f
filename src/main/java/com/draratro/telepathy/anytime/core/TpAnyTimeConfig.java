/*
 * Holds one static int constant, instanceMode, fixed at zero.
 */
package com.draratro.telepathy.anytime.core;

public class TpAnyTimeConfig {

    public static final int instanceMode = 0;

}
