/*
 * Holds a season's description text and list of contributors as an Identifier subtype, with
 * accessors over the public fields.
 */
package com.draratro.csx.meta.entity.sakiroku;

import com.draratro.csx.meta.Identifier;

import java.util.List;

public class SeasonDetail extends Identifier {

	private static final long serialVersionUID = 8832590894226147563L;
	public List<SeasonContributor> contributors;
	public String description;

	/**
	 * Despite the singular name, this returns or replaces the whole contributors list.
	 */
	public List<SeasonContributor> getContributor() {
		return contributors;
	}

	public String getDescription() {
		return description;
	}

	public void setContributor(List<SeasonContributor> contributors) {
		this.contributors = contributors;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
