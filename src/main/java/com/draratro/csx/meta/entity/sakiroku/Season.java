/*
 * Holds one season's metadata as a Content subtype: its genres, image set, network and full name,
 * first-aired range, domain, its Program items, a detail record and a 4K flag. The fields are
 * public and also exposed through bean-style accessors that read and write them directly.
 */
package com.draratro.csx.meta.entity.sakiroku;

import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.entity.tv.Program;

import java.util.Date;
import java.util.List;

public class Season extends Content {

	private static final long serialVersionUID = -8721176492965673509L;

	public List<SeasonGenre> genres;
	public SeasonImage images;
	public String networkName;
	public String completeName;
	/**
	 * The getters return these Date fields as stored, so a caller that changes a returned Date
	 * also changes this season's value.
	 */
	public Date firstAiredStart;
	public Date firstAiredEnd;
	public String domain;
	public List<Program> items;
	public SeasonDetail detail;
	/**
	 * This is a primitive, so it is false until it is set.
	 */
	public boolean broadcast4k;

	public String getCompleteName() {
		return completeName;
	}

	public SeasonDetail getDetail() {
		return detail;
	}

	public String getDomain() {
		return domain;
	}

	public Date getFirstAiredEnd() {
		return firstAiredEnd;
	}

	public Date getFirstAiredStart() {
		return firstAiredStart;
	}

	public List<SeasonGenre> getGenres() {
		return genres;
	}

	/**
	 * Reads and writes the id inherited from Content, so bean tools see it as a property of the
	 * season.
	 */
	public String getId() {
		return id;
	}

	public List<Program> getItems() {
		return items;
	}

	public String getNetworkName() {
		return networkName;
	}

	/**
	 * The accessor uses the boolean is-prefix, so bean tooling sees the property as broadcast4k.
	 */
	public boolean isBroadcast4k() {
		return broadcast4k;
	}

	public void setBroadcast4k(boolean broadcast4k) {
		this.broadcast4k = broadcast4k;
	}

	public void setCompleteName(String name) {
		this.completeName = name;
	}

	public void setDetail(SeasonDetail detail) {
		this.detail = detail;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setFirstAiredEnd(Date firstAiredEnd) {
		this.firstAiredEnd = firstAiredEnd;
	}

	public void setFirstAiredStart(Date firstAiredStart) {
		this.firstAiredStart = firstAiredStart;
	}

	public void setGenres(List<SeasonGenre> genres) {
		this.genres = genres;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Only a setter is declared for images; reads go through the public field.
	 */
	public void setImages(SeasonImage images) {
		this.images = images;
	}

	public void setItems(List<Program> items) {
		this.items = items;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

}
