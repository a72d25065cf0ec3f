/*
 * A content entry for a season that adds only its number, kept as text.
 */
package com.draratro.csx.meta.entity.video;

import com.draratro.csx.meta.Content;

public class Season extends Content {

	private static final long serialVersionUID = -2312239680455663930L;
	public String num;
	
}
