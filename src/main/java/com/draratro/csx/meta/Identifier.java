/*
 * Adds a string id, creation and update timestamps and an md5 field, with lazy id generation and
 * content-based duplicate detection. uniqueHash joins the sorted field values and hashes the text
 * with StringUtil.createUuid, and isDuplicate compares two such results.
 */
package com.draratro.csx.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.UUID;

public class Identifier extends Entity {
	private static final long serialVersionUID = 6994294481990723740L;

	@JsonIgnore
	public Date cdtime;

	public String id;

	@JsonIgnore
	public String md5;

	@JsonIgnore
	public Date udtime;

	@JsonIgnore
	public String createId() {
		// An id is generated only when none is set, and it is stored, so repeated calls return the
		// same value.
		return id != null ? id : (id = StringUtil.createUuid(UUID.randomUUID().toString()));
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	@JsonIgnore
	public boolean isDuplicate(final Identifier identifier) {
		if (identifier == null) {
			return false;
		}
		if (!uniqueHash().equals(identifier.uniqueHash())) {
			return false;
		}
		return true;
	}

	@JsonIgnore
	public String uniqueHash() {
		final StringBuilder b = new StringBuilder();
		// The order from getSortedFields keeps the text stable for a class. Values are joined with
		// no separator, and a null field appends the text null.
		for (final Field field : getSortedFields()) {
			if (field.getName().equals("supplierVersion")) {
				continue;
			} else if (field.getName().equals("cdtime")) {
				continue;
			} else if (field.getName().equals("udtime")) {
				continue;
			}
			Object object = null;
			try {
				object = field.get(this);
			} catch (final Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}

			// A SupplierType field contributes its root() rather than its own text.
			if (object instanceof SupplierType) {
				final SupplierType s = (SupplierType) object;
				b.append(s.root());
			} else {
				b.append(object);
			}
		}
		return StringUtil.createUuid(b.toString());
	}
}
