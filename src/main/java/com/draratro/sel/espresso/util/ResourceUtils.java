/*
 * Reads an XML resource of <entry key="..."> elements nested in <map> into an insertion-ordered
 * map. Each entry's text is taken as the name of a string resource, and that string's value is
 * stored. A missing key attribute, or any parse or lookup exception, returns null instead of a
 * partial map.
 */
package com.draratro.sel.espresso.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;

public class ResourceUtils {
	public static LinkedHashMap<String, String> getHashMapResource(Context context, int hashMapResId) {
		LinkedHashMap<String, String> map = null;
		XmlResourceParser parser = context.getResources().getXml(hashMapResId);
		try {
			String key = null, value = null;
			LinkedHashMap<String, String> entries = null;

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String name = null;

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("map"))
						entries = new LinkedHashMap<String, String>();
					else if (name.equals("entry"))
						if ((key = parser.getAttributeValue(null, "key")) == null) {
							parser.close();
							return null;
						}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// An entry whose text names no string resource, or that has no text, is stored
					// with a null value; the reset keeps values from carrying over to the next
					// entry.
					if (name.equals("entry")) {
						entries.put(key, value);
						key = value = null;
					}
					break;
				case XmlPullParser.TEXT:
					if (key != null) {
						String text = parser.getText();
						
						int stringId = context.getResources().getIdentifier(text,
								"string", context.getPackageName());
						// getIdentifier returns 0 when no string has that name; for example, the
						// text "app_name" resolves only if a string resource named app_name
						// exists.
						if (stringId > 0)
							value = context.getResources().getString(stringId);						
					}
					break;

				default:
					break;
				}

				eventType = parser.next();
			}
			// Only a fully parsed map is returned
			map = entries;
		} catch (Exception e) {
		} finally {
			parser.close();
		}
		return map;
	}
}
