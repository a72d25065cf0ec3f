/*
 * Holds the values DidlParser reads from one DIDL-Lite item. Text values are kept as strings and
 * the channel number as an int. The parser adds entries to the resource and long-description lists
 * through their getters.
 */
package upnp.didl;

import java.util.ArrayList;
import java.util.List;

public class DidlItem
{
	public String id;
	public String title;
	/**
	 * Starts as an empty list so DidlParser can add to getResources() without a null check; each
	 * res element that has text adds one entry, in document order.
	 */
	public List<ItemResource> resources = new ArrayList<>();
	/**
	 * Every longDescription element is appended, so repeated elements keep all their texts in
	 * order.
	 */
	public List<String> longDescriptions = new ArrayList<>();
	public String objectType;
	public String description;
	public String cogCount;
	public String chapterInfo;
	public String channelName;
	/**
	 * Stays 0 when no channel number element is seen, and becomes -1 when one is present but does
	 * not parse.
	 */
	public int channelNr;
	public String scheduledEndTime;
	public String scheduledStartTime;

	public List<String> getLongDescriptions()
	{
		return longDescriptions;
	}

	public List<ItemResource> getResources()
	{
		return resources;
	}

	public String getChannelName()
	{
		return channelName;
	}

	public int getChannelNr()
	{
		return channelNr;
	}

	public String getChapterInfo()
	{
		return chapterInfo;
	}

	public String getCogCount()
	{
		return cogCount;
	}

	public String getDescription()
	{
		return description;
	}

	public String getId()
	{
		return id;
	}

	public String getObjectType()
	{
		return objectType;
	}

	public String getScheduledEndTime()
	{
		return scheduledEndTime;
	}

	public String getScheduledStartTime()
	{
		return scheduledStartTime;
	}

	public String getTitle()
	{
		return title;
	}

	public void setChannelName(String channelName)
	{
		this.channelName = channelName;
	}

	/**
	 * Takes the raw element text: "101" stores 101, while "BS1", an empty string or null makes
	 * parseInt throw NumberFormatException and stores -1.
	 */
	public void setChannelNr(String channelNr)
	{
		try
		{
			this.channelNr = Integer.parseInt(channelNr);
		}
		catch (NumberFormatException e)
		{
			this.channelNr = -1;
		}
	}

	public void setChapterInfo(String chapterInfo)
	{
		this.chapterInfo = chapterInfo;
	}

	public void setCogCount(String cogCount)
	{
		this.cogCount = cogCount;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setObjectType(String objectType)
	{
		this.objectType = objectType;
	}

	public void setScheduledEndTime(String scheduledEndTime)
	{
		this.scheduledEndTime = scheduledEndTime;
	}

	public void setScheduledStartTime(String scheduledStartTime)
	{
		this.scheduledStartTime = scheduledStartTime;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
