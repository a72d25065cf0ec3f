/*
 * Type values for getContentCount, each holding the string sent as "type"; NOT_SPECIFIED holds an
 * empty string and makes GetContentCount.invoke leave the key out.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_1;

/** getContentCount用のtype属性 */
public enum GetContentCount$Type {
    GENERAL("general"),

    PREFERRED("preferred"),

    NOT_SPECIFIED("");

    public String getValue() {
        return value;
    }

    final String value;

    GetContentCount$Type(String type) {
        this.value = type;
    }

}
