package com.draratro.model;

import com.draratro.csx.metafrontclient.util.Atom;
import com.draratro.image.ImageRequest;

/**
 * An abstract image.
 */
public abstract class Image extends Atom<String> {

	/**
	 * Creates an image.
	 * @param reference image reference
	 */
	public Image(final String reference) {

		// The reference is handed to Atom unchanged.
		super(reference);
	}

	/**
	 * Returns the request that loads this image.
	 * @return the image request
	 */
	public abstract ImageRequest request();

}
