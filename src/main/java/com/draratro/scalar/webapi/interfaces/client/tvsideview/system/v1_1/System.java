/*
 * Version 1.1 system client interface exposing only system-information retrieval.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.system.v1_1;

import com.draratro.scalar.webapi.service.system.v1_1.GetSystemInformation;

public interface System extends GetSystemInformation {
}
