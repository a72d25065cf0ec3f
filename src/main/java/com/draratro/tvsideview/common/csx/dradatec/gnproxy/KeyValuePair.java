/*
 * Mutable holder for one string key and one string value, reachable both as public fields and
 * through getters and setters.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

public class KeyValuePair {

    public String key;

    public String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
