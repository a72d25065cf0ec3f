/*
 * Immutable item of a content list with uri, title and index. GetContentList.onSuccess builds each
 * one with exactly one of tv, usb or video set, chosen by uri prefix, and leaves the other two
 * null.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

public class GetContentList$Content {
    public final String uri;
    public final String title;
    public final int index;
    public final GetContentList$TVContent tv;
    public final GetContentList$UsbContent usb;
    public final GetContentList$VideoContent video;
    GetContentList$Content(String _uri, String _title, int _index, GetContentList$TVContent _tv, GetContentList$UsbContent _usb, GetContentList$VideoContent _video) {
        uri = _uri;
        title = _title;
        index = _index;
        tv = _tv;
        usb = _usb;
        video = _video;
    }
}
