/*
 * Holds one res element: its URI, protocolInfo wrapped in ProtocolInfo2, and its duration,
 * bitrate, size and moov offset. The setters take the raw strings DidlParser reads. Size is
 * converted to a long, with -1 for missing or bad input, and duration is converted to milliseconds
 * on request.
 */
package upnp.didl;

import android.net.Uri;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ItemResource
{
	public ItemResource()
	{
		uri = null;
		duration = null;
		size = -1;
		moovStartOffset = null;
		protocolInfo = null;
	}

	public String getBitrate()
	{
		return bitrate;
	}

	public long getSize()
	{
		return size;
	}

	public String getDurationText()
	{
		return duration;
	}

	public static long parseTime(String text)
	{
		// Parsing in UTC makes the epoch-based millisecond value equal the elapsed time, so
		// "01:30:00" gives 5400000; text that fails to parse returns -1.
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			return formatter.parse(text).getTime();
		}
		catch (ParseException e)
		{
			return -1;
		}
	}

	public long getDurationMillis()
	{
		// A missing duration yields 0, distinct from the -1 that parseTime returns for text it
		// cannot parse.
		return (duration == null) ? 0 : parseTime(duration);
	}

	public String getMoovStartOffset()
	{
		return moovStartOffset;
	}

	/**
	 * <res>のprotocolInfo属性を解析した情報。
	 */
	public ProtocolInfo2 getProtocolInfo()
	{
		return protocolInfo;
	}

	/**
	 * URIのqueryパラメータ"quality"の最初の値。無ければnull。
	 */
	public String getQuality()
	{
		if ( uri == null )
			return null;
		// Only the first value counts, so "?quality=hd&quality=sd" gives "hd".
		List<String> values = uri.getQueryParameters("quality");
		if ( values != null && values.size() > 0 )
			return values.get(0);
		else
			return null;
	}

	/**
	 * @return <res>のテキストから得たURI
	 */
	public Uri getUri()
	{
		return uri;
	}

	public void setBitrate(String bitrate)
	{
		this.bitrate = bitrate;
	}

	public void setSize(String sizeStr)
	{
		try
		{
			// "1048576" stores 1048576, while null, empty or non-numeric text makes parseLong
			// throw and stores -1.
			this.size = Long.parseLong(sizeStr);
		}
		catch (NumberFormatException e)
		{
			this.size = -1;
		}
	}

	public void setDurationText(String durationText)
	{
		this.duration = durationText;
	}

	public void setMoovStartOffset(String moov)
	{
		this.moovStartOffset = moov;
	}

	public void setProtocolInfo(String protocolInfo)
	{
		this.protocolInfo = new ProtocolInfo2(protocolInfo);
	}

	public void setUri(String uriText)
	{
		this.uri = Uri.parse(uriText);
	}


	public String bitrate;

	public String duration;

	public long size;

	public String moovStartOffset;

	/**
	 * protocolInfoの4要素が詰まったオブジェクト
	 */
	public ProtocolInfo2 protocolInfo;

	public Uri uri;
}
