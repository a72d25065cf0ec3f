/*
 * Node of a parsed XML tree holding a tag name, body text, attributes, ordered children and a
 * parent link. NULL_TAG is a shared empty node that lookups return instead of null. Because its
 * body is "" and it has no children, chained calls such as getChild("a").getChild("b").getBody()
 * yield "" when a tag is missing.
 */
package com.draratro.scalar.webapi.client;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class XMLTagItem {

	private XMLTagItem mParent = null;
	private String mTagName;
	private final LinkedList<XMLTagItem> mChildList = new LinkedList<XMLTagItem>();
	private final Map<String, String> mAttributeMap = new HashMap<String, String>();
	private String mBody = "";

	void setName(String name) {
		mTagName = name;
	}

	String getName() {
		return mTagName;
	}
	
	void setBody(String b){
		this.mBody = b;
	}

	String getBody() {
		return this.mBody;
	}
	
	/**
	 * Parses the body as an int, for example "42" gives 42, or returns d when the body is empty. A
	 * non-numeric body throws NumberFormatException.
	 */
	int getBody(final int d){
		final int i;
		if(!TextUtils.isEmpty(this.mBody)){
			i = Integer.valueOf(this.mBody);
		}else{
			i = d;
		}
		return i;
	}

	void putAttribute(String name, String val) {
		mAttributeMap.put(name, val);
	}

	String getAttribute(String name, String defaultValue) {
		String v = mAttributeMap.get(name);
		if (v == null)
			v = defaultValue;
		return v;
	}

	void putChild(XMLTagItem child) {
		mChildList.add(child);
		// The back-link lets the parser return to this node when the child's end tag arrives.
		child.setParent(this);
	}

	/**
	 * Returns the first child with this name, in insertion order.
	 */
	XMLTagItem getChild(String name) {
		for (XMLTagItem i : mChildList) {
			if (i.getName().equals(name))
				return i;
		}

		return XMLTagItem.NULL_TAG;
	}
	
	/**
	 * Collects every matching child in document order, or returns an empty list.
	 */
	List<XMLTagItem> getChildList(String name){
		final List<XMLTagItem> res = new ArrayList<XMLTagItem>();
		for(XMLTagItem i : mChildList){
			if(i.getName().equals(name))
				res.add(i);
		}
		return res;
	}

	XMLTagItem getParent() {
		return mParent;
	}

	void setParent(XMLTagItem parent) {
		mParent = parent;
	}
	
	/**
	 * Represents null instance
	 */
	static final XMLTagItem NULL_TAG = new XMLTagItem();
}
