/*
 * Static helpers read optional typed properties from org.json objects and turn JSON type errors
 * into EpgException; a debug logger for long text sits beside them. Each getter returns its
 * default (null or 0) when the object is null, the key is absent or its value is JSON null. When
 * the value cannot be read as the requested type, it throws with the whole object's text as the
 * message.
 */
package com.draratro.epg.csx.io;

import android.util.Log;

import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Util
{
	// Returns null if the property is not specified.
	static String getString(JSONObject json, String name) throws EpgException
	{
		String val = null;
		if (json != null && json.isNull(name) == false)
			try
			{
				val = json.getString(name);
			}
			catch (JSONException e)
			{
				if (Csx.debug()) e.printStackTrace();
				throw new EpgException(json.toString());
			}
		return val;
	}

	// Returns 0 if the property is not specified.
	static int getInt(JSONObject json, String name) throws EpgException
	{
		int val = 0;
		if (json != null && json.isNull(name) == false)
			try
			{
				val = json.getInt(name);
			}
			catch (JSONException e)
			{
				if (Csx.debug()) e.printStackTrace();
				throw new EpgException(json.toString());
			}
		return val;
	}

	// Returns 0 if the property is not specified.
	static long getLong(JSONObject json, String name) throws EpgException
	{
		long val = 0;
		if (json != null && json.isNull(name) == false)
			try
			{
				val = json.getLong(name);
			}
			catch (JSONException e)
			{
				if (Csx.debug()) e.printStackTrace();
				throw new EpgException(json.toString());
			}
		return val;
	}

	// Same as String.valueOf(JSONObject.getInt()). Returns null if not specified.
	static String getIntInString(JSONObject json, String name) throws EpgException
	{
		String val = null;
		if (json != null && json.isNull(name) == false)
			try
			{
				// For {"id": 42} this yields "42", while a missing id yields null rather than "0".
				val = String.valueOf(json.getInt(name));
			}
			catch (JSONException e)
			{
				if (Csx.debug()) e.printStackTrace();
				throw new EpgException(json.toString());
			}
		return val;
	}

	static JSONObject getJSONObject(JSONObject json, String name) throws EpgException
	{
		JSONObject val = null;
		if (json != null && json.isNull(name) == false)
			try
			{
				val = json.getJSONObject(name);
			}
			catch (JSONException e)
			{
				if (Csx.debug()) e.printStackTrace();
				throw new EpgException(json.toString());
			}
		return val;
	}

	static JSONArray getJSONArray(JSONObject json, String name) throws EpgException
	{
		JSONArray val = null;
		if (json != null && json.isNull(name) == false)
			try
			{
				val = json.getJSONArray(name);
			}
			catch (JSONException e)
			{
				if (Csx.debug()) e.printStackTrace();
				throw new EpgException(json.toString());
			}
		return val;
	}

	/**
	 * Logs only when Csx.debug() is on, and splits text longer than 4000 characters into numbered
	 * chunks of at most that size.
	 */
	public static void logFullMessage(String TAG, StringBuffer sb)
	{
		if (sb != null)
		{
			int max = sb.length();
			// Text of exactly 4000 characters is logged whole by the else branch.
			if (max > 4000)
			{
				// For 9500 characters count is 2: chunks 0 and 1 cover 0-4000 and 4000-8000, and
				// chunk 2, whose end of 12000 passes the length, takes the rest from 8000.
				int count = max / 4000;
				for (int i = 0; i <= count; i++)
				{
					int end = 4000 * (i + 1);

					if (end >= sb.length())
					{
						if (Csx.debug()) Log.v(TAG, "chunk " + i + " of " + count + ":" + sb.substring(4000 * i));
					}
					else
					{
						if (Csx.debug()) Log.v(TAG,
								"chunk " + i + " of " + count + ":" + sb.substring(4000 * i, 4000 * (i + 1)));
					}
				}
			}
			else
			{
				if (Csx.debug()) Log.v(TAG, sb.toString());
			}
		}
	}

}
