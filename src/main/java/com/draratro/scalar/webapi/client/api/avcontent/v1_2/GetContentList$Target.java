/*
 * Values for the request's target field; NOT_SPECIFIED carries an empty value and makes invoke
 * leave the field out.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

public enum GetContentList$Target {
    ALL("all"),
    NOT_SPECIFIED("");

    final String value;
    GetContentList$Target(String _value) {
        value =_value;
    }
}
