/*
 * Base for guide entities: each is a string-keyed Atom whose subclass names its kind through
 * kind(); the no-argument constructor uses an empty id.
 */
package com.draratro.epg.model;

import android.os.Parcel;

import com.draratro.csx.metafrontclient.util.Atom;

public abstract class EpgObject extends Atom<String> {

	public static enum Kind {
		AIRING, CHANNEL, CONTRIBUTOR, GENRE, IMAGE, PROGRAM, PROVIDER, RANKING, RATING, USER, SIGNAL
	}

	public EpgObject() {
		super("");
	}

	public EpgObject(Parcel source) {
		super(source);
	}

	public EpgObject(String id) {
		super(id);
	}

	public abstract Kind kind();
}
