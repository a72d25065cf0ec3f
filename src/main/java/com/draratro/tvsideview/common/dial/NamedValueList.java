/*
 * Mutable name and value pair with an ordered list of string items; name and value start null, and
 * getItems hands out the live list, so a caller's changes show up here.
 */
package com.draratro.tvsideview.common.dial;

import java.util.ArrayList;
import java.util.List;

public class NamedValueList {
    public final List<String> items;
    public String name;
    public String value;

    public NamedValueList() {
        items = new ArrayList<String>();
    }
    public void addItem(String string) {
        items.add(string);
    }
    public void clearItems() {
        items.clear();
    }
    public String getName() {
        return name;
    }
    public List<String> getItems() {
        return items;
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
