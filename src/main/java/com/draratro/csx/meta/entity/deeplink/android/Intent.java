/*
 * Describes an Android intent as plain fields plus a typed list of extras; clone produces a copy
 * with its own extras list holding clones of the extras.
 */
package com.draratro.csx.meta.entity.deeplink.android;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draratro.csx.meta.Entity;

import java.util.ArrayList;
import java.util.List;

public class Intent extends Entity implements Cloneable {
	private static final long serialVersionUID = 8591505723608723805L;

	public String action;
	public String category;
	public String component;
	public String dataUrl;
	public String esn;
	public Integer flags;
	public String mimeType;
	/**
	 * Serialized under the name "package", which is a Java keyword and so cannot be the field
	 * name.
	 */
	@JsonProperty("package")
	public String pack;
	/**
	 * Each element records its class name in a "domain" property, which is resolved through
	 * Extra's subtype list on reading.
	 */
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
	public List<Extra> extras;

	@JsonIgnore
	@Override
	public Intent clone() {

		Intent cloned;
		try {
			cloned = (Intent) super.clone();

		} catch (CloneNotSupportedException e) {
			return null;
		}

		// A null list stays null in the copy rather than becoming empty.
		if (extras == null) {
			return cloned;
		}

		// A fresh list keeps the copy from sharing the original's list.
		cloned.extras = new ArrayList<Extra>();

		for (Extra extra : extras) {

			Extra cloned2 = extra.clone();

			// An extra whose clone fails is left out, so the copy can hold fewer extras, e.g.
			// three in and two out.
			if (cloned2 == null) {
				continue;
			}

			cloned.extras.add(cloned2);
		}

		return cloned;
	}
}
