/*
 * Version 1.1 content client interface exposing only the content-count operation.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.avcontent.v1_1;

import com.draratro.scalar.webapi.service.avcontent.v1_1.GetContentCount;

public interface AvContent extends GetContentCount {
}
