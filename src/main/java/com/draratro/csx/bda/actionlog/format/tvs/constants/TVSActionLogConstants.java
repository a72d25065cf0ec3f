/*
 * Holds two string constants, a service id and its version, in a class whose private constructor
 * blocks instantiation.
 */
package com.draratro.csx.bda.actionlog.format.tvs.constants;

public final class TVSActionLogConstants {
    public static final String SERVICE_ID = "SocialTV";
    public static final String VERSION_OF_SERVICE = "1.15";

    private TVSActionLogConstants() {
    }
}
