/*
 * Mutable holder for the client ID that queued commands pass to listeners.
 */
package com.draratro.tvsideview.common.ircc;

public class ValueHolder implements ClientIdHolder {
    public String value;

    @Override
    public void setClientId(String value) {
        this.value = value;
    }

    @Override
    public String getClientId() {
        return value;
    }
}
