/*
 * Sends a GET request to the URL from the subclass's query() and returns the whole response body,
 * read as UTF-8, as one string. The open connection is held in a volatile field, so abort() on
 * another thread can disconnect it. A blocked connect or read then fails and is rethrown as its
 * IOException.
 */
package com.draratro.epg.csx.io;

import android.util.Log;

import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public abstract class Request extends DataSet
{
	private static final String TAG = Request.class.getSimpleName();

	/**
	 * Applies to both the connect and the read phase, so each may wait up to 5 seconds.
	 */
	private static final int HTTP_TIMEOUT_MS = 5000;

	private volatile HttpsURLConnection mConnection;

	public Request(Csx csx)
	{
		super(csx);
	}

	public void abort()
	{
		// Read once into a local, so a reset of the field to null between the check and
		// disconnect() cannot cause a null dereference.
		HttpsURLConnection connection = mConnection;
		if (connection != null)
		{
			connection.disconnect();
		}
	}

	abstract protected String query();

	protected String executeRequest()
	{
		BufferedReader reader = null;
		mConnection = null;

		try
		{
			String query = query();

			// The query must be an https URL, since the connection is cast to HttpsURLConnection.
			mConnection = (HttpsURLConnection)new URL(query).openConnection();
			mConnection.setRequestMethod("GET");
			mConnection.setConnectTimeout(HTTP_TIMEOUT_MS);
			mConnection.setReadTimeout(HTTP_TIMEOUT_MS);
			mConnection.connect();

			int status = mConnection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				if (Csx.debug()) Log.e(TAG, "status:" + status + " msg:" + mConnection.getResponseMessage());
				throw new EpgException(mConnection.getResponseMessage());
			}

			reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream(), "UTF-8"));
			StringBuffer json = new StringBuffer();

			String line;
			// Line terminators are dropped, so a body of the two lines "{" and "}" is returned as
			// "{}".
			while ((line = reader.readLine()) != null)
				json.append(line);

			return json.toString();
		}
		catch (IOException e)
		{
			if (Csx.debug()) e.printStackTrace();
			throw Request.<RuntimeException>rethrow(e);
		}
		finally
		{
			if (reader != null)
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					throw Request.<RuntimeException>rethrow(e);
				}
			if (mConnection != null)
			{
				mConnection.disconnect();
				// Cleared so that a later abort() finds nothing to disconnect.
				mConnection = null;
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
