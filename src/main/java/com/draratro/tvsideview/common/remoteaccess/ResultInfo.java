package com.draratro.tvsideview.common.remoteaccess;

/**
 * Result of WebApiProxyClient.getServiceInfo. The request is not implemented by the service, so
 * no result carries any data.
 */
public class ResultInfo {
}
