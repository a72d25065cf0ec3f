/*
 * Read-only snapshot of one notification event, created only from the builder; message can be null
 * if setMessage was never called, unlike url, title and desc.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

public class RequestToNotifyEvent$Event {
    public final RequestToNotifyEvent$EventName eventName;
    public final String url;
    public final String title;
    public final String desc;
    public final boolean isAutoOpen;
    public final String message;

    RequestToNotifyEvent$Event(RequestToNotifyEvent$Event$Builder builder) {
        this.eventName = builder.eventName;
        this.url = builder.url;
        this.title = builder.title;
        this.desc = builder.desc;
        this.isAutoOpen = builder.isAutoOpen;
        this.message = builder.message;
    }
}
