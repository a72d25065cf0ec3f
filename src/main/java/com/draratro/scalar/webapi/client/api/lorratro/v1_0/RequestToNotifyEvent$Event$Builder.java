/*
 * Collects response fields through chained setters and turns them into an Event with build. build
 * copies the current field values, so setter calls made later do not change an Event already
 * built.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

class RequestToNotifyEvent$Event$Builder {
    String desc;
    RequestToNotifyEvent$EventName eventName = RequestToNotifyEvent$EventName.Undefined;
    boolean isAutoOpen;
    String message;
    String title;
    String url;

    /**
     * url, title and desc default to empty strings and isAutoOpen to false, but message stays null
     * until setMessage is called.
     */
    RequestToNotifyEvent$Event$Builder() {
        this.url = "";
        this.title = "";
        this.desc = "";
        this.isAutoOpen = false;
    }

    /**
     * An unmatched name becomes Undefined, and a null name throws NullPointerException.
     */
    final RequestToNotifyEvent$Event$Builder setEventName(String eventName) {
        this.eventName = RequestToNotifyEvent$EventName.getEventName(eventName);
        return this;
    }

    final RequestToNotifyEvent$Event$Builder setUrl(String url) {
        this.url = url;
        return this;
    }

    final RequestToNotifyEvent$Event$Builder setTitle(String title) {
        this.title = title;
        return this;
    }

    final RequestToNotifyEvent$Event$Builder setDescription(String description) {
        this.desc = description;
        return this;
    }

    final RequestToNotifyEvent$Event$Builder setIsAutoOpen(boolean isAutoOpen) {
        this.isAutoOpen = isAutoOpen;
        return this;
    }

    final RequestToNotifyEvent$Event$Builder setMessage(String message) {
        this.message = message;
        return this;
    }

    final RequestToNotifyEvent$Event build() {
        return new RequestToNotifyEvent$Event(this);
    }
}
