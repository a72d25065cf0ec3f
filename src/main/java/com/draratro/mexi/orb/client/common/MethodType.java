package com.draratro.mexi.orb.client.common;

/**
 * Type of one method of the device, as "getMethodTypes" gives it: name, argument names and types,
 * and return type.
 */
public class MethodType {
    public String name;
    public String[] argNames;
    public String[] argTypes;
    public String returnType;
}
