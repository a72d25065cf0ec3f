/*
 * Mutable name and value string pair; both stay null after the no-argument constructor until a
 * setter or the public field assigns them.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

public  class StringPair {
    public String name;

    public String value;

    public StringPair() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
