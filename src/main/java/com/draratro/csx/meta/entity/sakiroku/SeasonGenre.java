/*
 * Genre of a season that can nest child genres and gives itself an id on first request.
 */
package com.draratro.csx.meta.entity.sakiroku;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.ContentGenre;

import java.util.List;

public class SeasonGenre extends ContentGenre {

	private static final long serialVersionUID = -4652422385070141168L;
	public List<SeasonGenre> genres;

	/**
	 * Returns an existing id unchanged; otherwise stores uniqueHash() in id, so every later call
	 * returns that same value.
	 */
	@Override
	@JsonIgnore
	public String createId() {
		if (id != null) {
			return id;
		}
		id = uniqueHash();
		return id;
	}
}
