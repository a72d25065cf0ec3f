/*
 * A contributor to a work whose link ids and images are left out of JSON. Its images come in as a
 * map keyed by size name and are stored as a list.
 */
package com.draratro.csx.meta.entity.video;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.ContentContributor;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.common.ContributorImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkContributor extends ContentContributor {

	private static final long serialVersionUID = -4099668653601688166L;

	@JsonIgnore
	public String contributorId;

	@JsonIgnore
	public Work work;
	
	@JsonIgnore
	public String workId;

	@JsonIgnore
	public List<ContributorImage> images;

	@JsonIgnore
	public String contributorSupplierId;
	
	/**
	 * Each key is parsed by ImageSizeType.fromString into that image's size, which changes the
	 * map's images in place; a null map throws NullPointerException.
	 */
	public void setImages(Map<String, ContributorImage> images) {
		List<ContributorImage> images2 = new ArrayList<ContributorImage>();
		for(String key : images.keySet()) {
			ContributorImage image = images.get(key);
			image.size = ImageSizeType.fromString(key);
			images2.add(image);
		}
		this.images = images2;
	}
}
