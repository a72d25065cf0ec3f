/*
 * Names the notification event kinds; getEventName matches the exact lowercase strings, returns
 * Undefined for any other value and throws NullPointerException on null.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

public enum RequestToNotifyEvent$EventName {
    Undefined("undefined"),
    Open("open"),
    Message("message"),
    Close("close");
    
    private final String name;

    RequestToNotifyEvent$EventName(String name) {
        this.name = name;
    }

    static RequestToNotifyEvent$EventName getEventName(String value) {
        for (RequestToNotifyEvent$EventName name : values()) {
            if (value.equals(name.name)) {
                return name;
            }
        }
        return Undefined;
    }
}
