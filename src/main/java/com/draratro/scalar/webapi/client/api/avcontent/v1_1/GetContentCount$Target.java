/*
 * Target values for getContentCount; NOT_SPECIFIED carries an empty string and makes
 * GetContentCount.invoke leave the key out.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_1;

/** getContentCount用のtarget属性 */
public enum GetContentCount$Target {
    ALL("all"),

    NOT_SPECIFIED("");

    public String getValue() {
        return value;
    }

    final String value;

    GetContentCount$Target(String target) {
        this.value = target;
    }

}
