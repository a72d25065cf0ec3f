/*
 * Client-side access-control interface made up only of the ActRegister service interface.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.accesscontrol.v1_0;

import com.draratro.scalar.webapi.service.accesscontrol.v1_0.ActRegister;

public interface AccessControl extends ActRegister {
}
