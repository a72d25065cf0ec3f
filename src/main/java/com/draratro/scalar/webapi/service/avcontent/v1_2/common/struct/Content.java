/*
 * Holds one content entry: its uri, title and display numbers, visibility settings, time and file
 * data, codec and duration details, and the subtitle and parental arrays. The nested Converter
 * maps it to and from a JSONObject field by field, and each key is spelled exactly as its field.
 * All fields are boxed types or arrays, so each one can be null. Both converter methods return
 * null for null input. The uri is handled as required on both sides, while every other field is
 * optional on write and given a fallback on read.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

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

	/**
	 * Leaves every field null, so a Content built directly starts with none of the fallbacks that
	 * fromJson supplies.
	 */
	public Content()
	{
	}

    public static class Converter extends JsonConverter<Content> {
    	public JSONObject toJson(Content obj)
    	{
    		JSONObject json;
    		if (obj == null) {
    			json = null;
    		}
    		else {
    			// The uri is the only field written through putRequired; the other 33 fields go
    			// through putOptional in declaration order.
    			json = new JSONObject();
    			putRequired(json, "uri",  obj.uri);
    			putOptional(json, "title",  obj.title);
    			putOptional(json, "index",  obj.index);
    			putOptional(json, "dispNum",  obj.dispNum);
    			putOptional(json, "originalDispNum",  obj.originalDispNum);
    			putOptional(json, "tripletStr",  obj.tripletStr);
    			putOptional(json, "programNum",  obj.programNum);
    			putOptional(json, "programMediaType",  obj.programMediaType);
    			putOptional(json, "directRemoteNum",  obj.directRemoteNum);
    			putOptional(json, "epgVisibility",  obj.epgVisibility);
    			putOptional(json, "channelSurfingVisibility",  obj.channelSurfingVisibility);
    			putOptional(json, "visibility",  obj.visibility);
    			putOptional(json, "startDateTime",  obj.startDateTime);
    			putOptional(json, "channelName",  obj.channelName);
    			putOptional(json, "fileSizeByte",  obj.fileSizeByte);
    			putOptional(json, "isProtected",  obj.isProtected);
    			putOptional(json, "isAlreadyPlayed",  obj.isAlreadyPlayed);
    			putOptional(json, "productID",  obj.productID);
    			putOptional(json, "contentType",  obj.contentType);
    			putOptional(json, "storageUri",  obj.storageUri);
    			putOptional(json, "videoCodec",  obj.videoCodec);
    			putOptional(json, "chapterCount",  obj.chapterCount);
    			putOptional(json, "durationSec",  obj.durationSec);
    			putOptional(json, "audioCodec",  obj.audioCodec);
    			putOptional(json, "audioFrequency",  obj.audioFrequency);
    			putOptional(json, "audioChannel",  obj.audioChannel);
    			putOptional(json, "subtitleLanguage",  obj.subtitleLanguage);
    			putOptional(json, "subtitleTitle",  obj.subtitleTitle);
    			putOptional(json, "parentalRating",  obj.parentalRating);
    			putOptional(json, "parentalSystem",  obj.parentalSystem);
    			putOptional(json, "parentalCountry",  obj.parentalCountry);
    			putOptional(json, "sizeMB",  obj.sizeMB);
    			putOptional(json, "createdTime",  obj.createdTime);
    			putOptional(json, "userContentFlag",  obj.userContentFlag);
    		}
    		return json;
    	}

    	public Content fromJson(JSONObject json)
    	{
    		Content obj;
    		if (json == null) {
    			obj = null;
    		}
    		else {
    			// Every field after uri passes a fallback matched to its type: an empty string for
    			// most strings, -1 for most Integer fields, false for the three Booleans and null
    			// for the string arrays.
    			obj = new Content();
    			// The two-argument getString takes no fallback, which pairs with uri being written
    			// through putRequired.
    			obj.uri                     = JsonUtil.getString  (json, "uri");
    			obj.title                   = JsonUtil.getString  (json, "title", "");
    			// The index is the one Integer field given 0 as its fallback; programNum,
    			// directRemoteNum, fileSizeByte, chapterCount and sizeMB below are given -1.
    			obj.index                   = JsonUtil.getInt     (json, "index", 0);
    			obj.dispNum                 = JsonUtil.getString  (json, "dispNum", "");
    			obj.originalDispNum         = JsonUtil.getString  (json, "originalDispNum", "");
    			obj.tripletStr              = JsonUtil.getString  (json, "tripletStr", "");
    			obj.programNum              = JsonUtil.getInt     (json, "programNum", -1);
    			obj.programMediaType        = JsonUtil.getString  (json, "programMediaType", "");
    			obj.directRemoteNum         = JsonUtil.getInt     (json, "directRemoteNum", -1);
    			// The visibility strings are the only strings with non-empty fallbacks: "auto"
    			// here, and "visible" for channelSurfingVisibility and visibility.
    			obj.epgVisibility           = JsonUtil.getString  (json, "epgVisibility", "auto");
    			obj.channelSurfingVisibility= JsonUtil.getString  (json, "channelSurfingVisibility", "visible");
    			obj.visibility              = JsonUtil.getString  (json, "visibility", "visible");
    			obj.startDateTime           = JsonUtil.getString  (json, "startDateTime", "");
    			obj.channelName             = JsonUtil.getString  (json, "channelName", "");
    			obj.fileSizeByte            = JsonUtil.getInt     (json, "fileSizeByte", -1);
    			obj.isProtected             = JsonUtil.getBoolean (json, "isProtected", false);
    			obj.isAlreadyPlayed         = JsonUtil.getBoolean (json, "isAlreadyPlayed", false);
    			obj.productID               = JsonUtil.getString  (json, "productID", "");
    			obj.contentType             = JsonUtil.getString  (json, "contentType", "");
    			obj.storageUri              = JsonUtil.getString  (json, "storageUri", "");
    			obj.videoCodec              = JsonUtil.getString  (json, "videoCodec", "");
    			obj.chapterCount            = JsonUtil.getInt     (json, "chapterCount", -1);
    			// The durationSec field is the only Double; it is read with getDouble and given
    			// -1.0, the Double form of the -1 used by most Integer fields.
    			obj.durationSec             = JsonUtil.getDouble  (json, "durationSec", -1.0);
    			// String arrays are given null rather than an empty array as their fallback, so
    			// code that reads audioCodec through parentalCountry must check each one for null
    			// before indexing or looping.
    			obj.audioCodec              = JsonUtil.getStringArray (json, "audioCodec", null);
    			obj.audioFrequency          = JsonUtil.getStringArray (json, "audioFrequency", null);
    			obj.audioChannel            = JsonUtil.getStringArray (json, "audioChannel", null);
    			obj.subtitleLanguage        = JsonUtil.getStringArray (json, "subtitleLanguage", null);
    			obj.subtitleTitle           = JsonUtil.getStringArray (json, "subtitleTitle", null);
    			obj.parentalRating          = JsonUtil.getStringArray (json, "parentalRating", null);
    			obj.parentalSystem          = JsonUtil.getStringArray (json, "parentalSystem", null);
    			obj.parentalCountry         = JsonUtil.getStringArray (json, "parentalCountry", null);
    			obj.sizeMB                  = JsonUtil.getInt     (json, "sizeMB", -1);
    			obj.createdTime             = JsonUtil.getString  (json, "createdTime", "");
    			// Reads happen in the same order as the declarations and the writes in toJson, so
    			// a new field should take the same position in all three lists.
    			obj.userContentFlag         = JsonUtil.getBoolean (json, "userContentFlag", false);
    		}
    		return obj;
    	}
    }
}
