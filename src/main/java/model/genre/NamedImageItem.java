/*
 * Reads name, id and pic_url from a non-null JSON object with optString, so a missing key gives an
 * empty string rather than an exception.
 */
package model.genre;

import org.json.JSONObject;

public class NamedImageItem {

	public static final String PIC_URL_KEY = "pic_url";

	public static final String NAME_KEY = "name";

	public static final String ID_KEY = "id";

	public final String name;

	public final String id;

	public final String picUrl;

	public NamedImageItem(final JSONObject json) {
		this.name = json.optString(NAME_KEY);
		this.id = json.optString(ID_KEY);
		this.picUrl = json.optString(PIC_URL_KEY);
	}

}
