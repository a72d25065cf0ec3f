/*
 * Immutable record of a title, uri, connection flag, label and icon, copied field by field from an
 * ExternalInputsStatus$Builder when it is constructed.
 */
package com.draratro.scalar.webapi.client.api.avcontent.unique;

public class ExternalInputsStatus {
    
    public final String title;
    public final String uri;
    public final boolean isConnected;
    public final String label;
    public final String icon;
    
    public ExternalInputsStatus(ExternalInputsStatus$Builder builder) {
        title = builder.title;
        uri = builder.uri;
        isConnected = builder.connected;
        label = builder.label;
        icon = builder.icon;
    }

}
