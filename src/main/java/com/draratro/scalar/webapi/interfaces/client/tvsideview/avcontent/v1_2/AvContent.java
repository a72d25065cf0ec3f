/*
 * Version 1.2 content client interface exposing only the content-list operation.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.avcontent.v1_2;

import com.draratro.scalar.webapi.service.avcontent.v1_2.GetContentList;

public interface AvContent extends GetContentList {
}
