/*
 * Groups a season's images in four sizes and picks one URL from them for display.
 */
package com.draratro.csx.meta.entity.sakiroku;

import com.draratro.csx.meta.Identifier;
import com.draratro.csx.meta.entity.Image;

public class SeasonImage extends Identifier {

	private static final long serialVersionUID = -4823340642208740199L;
	/**
	 * Any of the four size slots may be null; getImageUrl accepts any combination.
	 */
	public Image large;
	public Image medium;
	public Image small;
	public Image thumbnail;

	/** Returns the URL of the largest image available, or null if there is none. */
	public String getImageUrl() {
		// Checks run from large down to thumbnail, so with only medium and small set, medium's url
		// is returned. A present image whose url is null still yields null, without falling
		// through to smaller sizes.
		if (large != null) {
			return large.url;
		} else if (medium != null) {
			return medium.url;
		} else if (small != null) {
			return small.url;
		} else if (thumbnail != null) {
			return thumbnail.url;
		}
		return null;
	}

	public Image getLarge() {
		return large;
	}

	public Image getMedium() {
		return medium;
	}

	public Image getSmall() {
		return small;
	}

	public Image getThumbnail() {
		return thumbnail;
	}

	public void setLarge(Image large) {
		this.large = large;
	}

	public void setMedium(Image medium) {
		this.medium = medium;
	}

	public void setSmall(Image small) {
		this.small = small;
	}

	public void setThumbnail(Image thumbnail) {
		this.thumbnail = thumbnail;
	}
}
