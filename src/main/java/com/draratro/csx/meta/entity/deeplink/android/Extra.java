/*
 * Abstract base for typed intent extras: each subclass fixes a type code through getType, and the
 * listed subtypes let Jackson map a type name back to a class when reading an extras list.
 */
package com.draratro.csx.meta.entity.deeplink.android;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.draratro.csx.meta.Entity;

@JsonSubTypes({ @JsonSubTypes.Type(BooleanExtra.class), @JsonSubTypes.Type(IntArrayExtra.class),
		@JsonSubTypes.Type(IntExtra.class), @JsonSubTypes.Type(LongExtra.class),
		@JsonSubTypes.Type(LongArrayExtra.class), @JsonSubTypes.Type(FloatExtra.class),
		@JsonSubTypes.Type(FloatArrayExtra.class), @JsonSubTypes.Type(StringExtra.class),
		@JsonSubTypes.Type(UriExtra.class), @JsonSubTypes.Type(ComponentNameExtra.class) })
public abstract class Extra extends Entity implements Cloneable {
	private static final long serialVersionUID = 1027474741370814947L;

	public String key;
	// Set during construction by calling the subclass override, which works because the overrides
	// return constants and read no subclass field, e.g. new IntExtra("n", 5).type is "ei".
	public String type = getType();

	public abstract String getType();

	@JsonIgnore
	@Override
	public Extra clone() {
		try {
			return (Extra) super.clone();

		} catch (CloneNotSupportedException e) {
			// Null signals a refused clone, and Intent.clone leaves such extras out.
			return null;
		}
	}
}
