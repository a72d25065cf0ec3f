/*
 * Holds three link strings for a video item, converts the object to and from bytes with
 * FastSerializer, and copies its non-null fields into an Atom under keys named after the fields.
 */
package com.draratro.sel.espresso.model;

import com.draratro.csx.metafrontclient.util.Atom;
import com.draratro.util.FastSerializer;

import java.io.Serializable;

public class TrendsVodLinks implements Serializable {

	private static final long serialVersionUID = 2845057265870948009L;

	public String work_detail_url;
	public String deeplink_param_mobile;
	public String deeplink_param_devices;

	public static byte[] serialize(TrendsVodLinks obj) {
		return new FastSerializer<TrendsVodLinks>().serialize(obj);
	}

	public byte[] serialize() {
		return TrendsVodLinks.serialize(this);
	}

	public static TrendsVodLinks deserialize(byte[] bytes) {
		TrendsVodLinks obj = new FastSerializer<TrendsVodLinks>().deserialize(bytes);
		// A null result from the serializer becomes an empty instance with all three fields null,
		// so callers never receive null here.
		if (obj == null) obj = new TrendsVodLinks();
		return obj;
	}

	public void loadTo(Atom<?> atom) {
		// Null fields are skipped rather than written, so any value the Atom already holds under
		// that key stays.
		if (work_detail_url != null)atom.putString("work_detail_url", work_detail_url);
		if (deeplink_param_mobile != null)atom.putString("deeplink_param_mobile", deeplink_param_mobile);
		if (deeplink_param_devices != null)atom.putString("deeplink_param_devices", deeplink_param_devices);
	}

	public TrendsVodLinks stripped() {
		// Returns this same instance, not a copy, with no field removed.
		return this;
	}

}
