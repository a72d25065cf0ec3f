/*
 * Jackson fills these public fields from one video object; nested objects absent from the JSON
 * stay null and a missing viewCount stays 0.
 */
package com.draratro.sel.espresso.io.service.youtube.Model.V2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One video entry of a V2 (gdata) feed.
 */
public class Video {
	public String id;
	public String title;
	public String description;
	public Thumbnail thumbnail;
	public Player player;
	public long viewCount;

	public static class Thumbnail {
		public String hqDefault;
	}

	public static class Player {
		/**
		 * default is a Java keyword, so the JSON key is mapped onto a field with another name.
		 */
		@JsonProperty("default")
		public String Default;
	}
}
