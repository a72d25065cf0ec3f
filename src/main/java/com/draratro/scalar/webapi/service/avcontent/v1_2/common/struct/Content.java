package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

/**
 * Every field is boxed or an array, so a freshly constructed Content holds only nulls.
 */
public class Content
{
	public String    uri;
	public String    title;
	public Integer   index;
	public String    dispNum;
	public String    originalDispNum;
	public String    tripletStr;
	public Integer   programNum;
	public String    programMediaType;
	public Integer   directRemoteNum;
	public String    epgVisibility;
	public String    channelSurfingVisibility;
	public String    visibility;
	public String    startDateTime;
	public String    channelName;
	public Integer   fileSizeByte;
	public Boolean   isProtected;
	public Boolean   isAlreadyPlayed;
	public String    productID;
	public String    contentType;
	public String    storageUri;
	public String    videoCodec;
	public Integer   chapterCount;
	public Double    durationSec;
	/**
	 * These arrays are the only fields whose fromJson fallback is null; check them before use.
	 */
	public String[]  audioCodec;
	public String[]  audioFrequency;
	public String[]  audioChannel;
	public String[]  subtitleLanguage;
	public String[]  subtitleTitle;
	public String[]  parentalRating;
	public String[]  parentalSystem;
	public String[]  parentalCountry;
	public Integer   sizeMB;
	public String    createdTime;
	public Boolean   userContentFlag;

	public Content()
	{
	}
}
