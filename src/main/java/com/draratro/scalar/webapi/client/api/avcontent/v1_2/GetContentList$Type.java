/*
 * Values for the request's type field, with the sent string exposed through getValue;
 * NOT_SPECIFIED makes invoke omit the field.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

public enum GetContentList$Type {
    GENERAL("general"),
    PREFERRED("preferred"),
    NOT_SPECIFIED("");

    final String value;
    public String getValue() { return value; }

    GetContentList$Type(String _value) {
        value =_value;
    }
}
