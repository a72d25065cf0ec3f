/*
 * A mutable node of a parsed XML tree holding name, prefix, text, attributes and ordered children,
 * with parent links kept by addChild. Lookups that miss return the shared EMPTY node or a default
 * instead of null, so calls can be chained, as in getChild("a").getText().
 */
package com.draratro.tvsideview.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class XMLTagItem {

    /**
     * EMPTY is still null while this constructor runs, so the sentinel's own parent is null. Any
     * change made to the sentinel is seen by every caller.
     */
    public static final XMLTagItem EMPTY = new XMLTagItem();

    public String prefix;
    public String name;
    public XMLTagItem parent = XMLTagItem.EMPTY;
    public LinkedList<XMLTagItem> children = new LinkedList<>();
    public Map<String, String> attributes = new HashMap<>();
    public String text = "";

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    public XMLTagItem getParent() {
        return parent;
    }

    /**
     * Returns the first child with that name, in insertion order.
     */
    public XMLTagItem getChild(String name) {
        for(XMLTagItem child :children){
            if(child.getName().equals(name)){
                return child;
            }
        }
        return XMLTagItem.EMPTY;
    }

    public List<XMLTagItem> getChildren(String name) {
        List<XMLTagItem> childList = new ArrayList<>();
        for(XMLTagItem child : children){
            if(child.getName().equals(name)){
                childList.add(child);
            }
        }
        return childList;
    }

    public String getAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return (value == null) ? defaultValue : value;
    }

    public String getText() {
        return text;
    }

    /**
     * Only empty text gives the default. Other non-numeric text, surrounding spaces included,
     * makes parseInt throw NumberFormatException.
     */
    public int getIntText(int defaultValue) {
        if(text.equals("")){
            return defaultValue;
        }
        return Integer.parseInt(text);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(XMLTagItem parent) {
        this.parent = parent;
    }

    /**
     * Links both sides, but does not remove the child from an earlier parent's list.
     */
    public void addChild(XMLTagItem tagItem) {
        children.add(tagItem);
        tagItem.setParent(this);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public static class IllegalXmlException extends Exception{
        private static final long serialVersionUID = 1L;
    }
}
