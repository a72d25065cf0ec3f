/*
 * Plain data holder pairing a relative URL string with an array of protocol names.
 */
package com.draratro.mexi.webapi.serviceguide.v1_0.common.struct;

import com.draratro.mexi.webapi.annotation.ClassMeta;

@ClassMeta(ClassMeta.ClassType.DATA)
public class ServiceProtocol {
    public String relativeUrl;
    public String[] protocols;
}
