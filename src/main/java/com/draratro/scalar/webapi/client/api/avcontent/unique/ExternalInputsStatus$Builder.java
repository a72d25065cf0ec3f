/*
 * Chained builder for ExternalInputsStatus. Setters overwrite one field each and return the
 * builder, and build creates a new instance from the current values. copy loads all five fields
 * from an existing status so it can be changed and rebuilt. Strings default to "" and connected
 * defaults to false.
 */
package com.draratro.scalar.webapi.client.api.avcontent.unique;

public class ExternalInputsStatus$Builder {
    
    String title = "";
    String uri = "";
    boolean connected = false;
    String label = "";
    String icon = "";
    
    public ExternalInputsStatus$Builder setTitle(String title) {
        this.title = title;
        return this;
    }
    
    public ExternalInputsStatus$Builder setUri(String uri) {
        this.uri = uri;
        return this;
    }
    
    public ExternalInputsStatus$Builder setConnected(boolean connected) {
        this.connected = connected;
        return this;
    }
    
    public ExternalInputsStatus$Builder setLabel(String label) {
        this.label = label;
        return this;
    }
    
    public ExternalInputsStatus$Builder setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public ExternalInputsStatus build() {
        return new ExternalInputsStatus(this);
    }
    
    /**
     * The connected field takes src.isConnected, and the other names match one to one. A null src
     * throws NullPointerException.
     */
    public ExternalInputsStatus$Builder copy(ExternalInputsStatus src) {
        this.title = src.title;
        this.uri = src.uri;
        this.connected = src.isConnected;
        this.label = src.label;
        this.icon = src.icon;
        return this;
    }
    
}
