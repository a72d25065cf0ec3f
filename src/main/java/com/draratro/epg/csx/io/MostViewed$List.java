/*
 * Requests the ranking/view endpoint and turns its JSON reply into a ProgramFeed of viewed TV
 * programs. execute() gets the reply text from the inherited executeRequest() and hands it to
 * parseReply(), while query() builds the URL. Each TV item becomes a Program, reused through
 * getProgram when its id repeats, so duplicate items merge into one entry with accumulated
 * airings, images and genres. Unlike the popular ranking, the ranking records a view count, and
 * popularity comes from a top-level string score. getChannel maps airings onto the caller's
 * Channel objects, and mLogoChannels gives each Channel instance at most one logo per request
 * object.
 */
package com.draratro.epg.csx.io;

import android.util.Log;
import android.util.Pair;

import com.draratro.epg.Epg$MostViewed$List;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Genre;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.epg.model.Ranking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MostViewed$List extends Request implements Epg$MostViewed$List {

	/**
	 * Sent as max_results in query(); stays 10 unless the five-argument constructor replaces it.
	 */
	private int mMaxResults = 10;

	/** @see MostViewed#SERVICE_TV */
	private final String mService;
	/**
	 * May be null; null leaves the channels, viewer and country parameters out of query() and
	 * makes getChannel always return null.
	 */
	private List<Channel> mChannels;
	/** Channels that already received a logo from this request. */
	private final Set<Channel> mLogoChannels = Collections
			.newSetFromMap(new IdentityHashMap<Channel, Boolean>());

	/**
	 * Base constructor: the channel list stays null and the result count stays at 10.
	 */
	MostViewed$List(Csx csx, String service) {
		super(csx);
		mService = service;
	}
	
	/**
	 * Keeps the caller's channel list so parsed airings can point at the same Channel objects the
	 * caller already holds.
	 */
	MostViewed$List(Csx csx, String service, List<Channel> channels, Pair<Date, Date> timeline) {
		this(csx, service);
		mChannels = channels;
		if (timeline != null && timeline.first != null && timeline.second != null && timeline.first.before(timeline.second)) {
		}
	}

	/**
	 * Same as the four-argument form but replaces the default result count, e.g. 25 yields
	 * "&max_results=25".
	 */
	MostViewed$List(Csx csx, String service, List<Channel> channels, Pair<Date, Date> timeline, int maxResults) {
		this(csx, service, channels, timeline);
		mMaxResults = maxResults;
	}

	/**
	 * Fetches and parses in one call. In debug builds the full reply is logged before parsing, and
	 * JSON errors surface as EpgException.
	 */
	@Override
	public ProgramFeed execute() throws EpgException {
		if (Csx.debug()) Log.d(MostViewed.TAG, "execute()");
		String reply = executeRequest();
		if (Csx.debug()) {
			Log.d(MostViewed.TAG, "reply:");
			Util.logFullMessage(MostViewed.TAG, new StringBuffer(reply));
		}
		ProgramFeed feed = parseReply(reply);

		return feed;
	}

	/**
	 * Builds a fresh ProgramFeed on each call. Any JSONException, including an "items" entry that
	 * is not an object, aborts the whole parse and drops the items already read.
	 */
	private ProgramFeed parseReply(String jsonString) throws EpgException {
		if (Csx.debug()) Log.d(MostViewed.TAG, "parseReply()");	

		ProgramFeed feed = new ProgramFeed();
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			
			Util.getInt(jsonObj, "start_index");
			Util.getInt(jsonObj, "total_results");
			Util.getInt(jsonObj, "num_results");
			
			JSONArray jsonArray = Util.getJSONArray(jsonObj, "items");
			// A missing "items" array yields an empty feed rather than an error.
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject aJSONObject = jsonArray.getJSONObject(i);
					String service = Util.getString(aJSONObject, "service");
					// Items of any other service are skipped; they are logged only in debug
					// builds.
					if (MostViewed.SERVICE_TV.equals(service)) {
						
						String programId = Util.getString(aJSONObject, "id");
						String title = Util.getString(aJSONObject, "title");
						String subtitle = Util.getString(aJSONObject, "subtitle");
						String season = Util.getString(aJSONObject, "season");
						String episode = Util.getString(aJSONObject, "episode");
						Util.getString(aJSONObject, "total_episode_num");
						// Unlike the numeric ranking fields, score is read as a string from the
						// item itself and parsed further down.
						String score = Util.getString(aJSONObject, "score");

						JSONObject rankingObject = Util.getJSONObject(aJSONObject, "ranking");
						long rank = Util.getLong(rankingObject, "rank");
						// The ranking holds rank and view count; no score goes into it here.
						long views = Util.getLong(rankingObject, "view");
						
						Ranking ranking = new Ranking().rank(rank).views(views);
						
						Util.getString(aJSONObject, "media_type");
						Util.getString(aJSONObject, "image_attribution");
						
						// Items without an id are dropped, since programs are matched and merged
						// by id.
						if (programId != null) {
							Program program = null;
							
							// Reuses an earlier Program with the same id: title, subtitle, season,
							// episode and ranking are overwritten by the later item, while
							// airings, images and genres accumulate.
							program = getProgram(feed, programId);
							if (program == null) {
								program = new Program();
								program.id(programId);
								feed.programs().add(program);
							}
							
							program.title(title);
							program.subtitle(subtitle);
							program.season(season);
							program.episode(episode);
							// A missing score leaves popularity unchanged. An unparsable one, e.g.
							// "n/a", is logged in debug builds and also ignored, so a merged item
							// keeps the earlier item's value.
							if (score != null) {
								try {
									program.popularity(Double.valueOf(score).doubleValue());
								} catch (NumberFormatException e) {
									if (Csx.debug()) Log.e(MostViewed.TAG, "invalid score - " + score);
								}
							}
							program.ranking(ranking);

							/*
						"airings": [
						            {
						                "starttime": "2012-08-23T14:00:00",
						                "uuid": "", 
						                "duration": 3000, 
						                "channelid": "GX-DATALOT-GX_C_4", 
						                "clid": "ClId2401-5A30930201", 
						                "channelgnid": "GX-DATALOT-GX_C_4", 
						                "channelname": "Channel4", 
						                "logourls": {
						                    "large": "...", 
						                    "medium": "...", 
						                    "small": "..."
						                }
						            }, 
						            ...
						*/
							JSONArray airingArray = Util.getJSONArray(aJSONObject, "airings");
							if (airingArray != null) {
								for (int k = 0; k < airingArray.length(); k++) {
									JSONObject aAiringObject = airingArray.getJSONObject(k);
									
									String startTimeString = Util.getString(aAiringObject, "starttime");
									int duration = Util.getInt(aAiringObject, "duration");
									long startTime = getTime(startTimeString);
									// duration is in seconds and is turned into milliseconds, e.g.
									// 3000 gives endTime = startTime + 3,000,000 (50 minutes). A
									// missing or unparsable starttime gives startTime 0, so
									// endTime is then just the duration in ms.
									long endTime = startTime + duration * 1000;
									String channelId = Util.getString(aAiringObject, "channelid");
									
									Util.getString(aAiringObject, "uuid");
									Util.getString(aAiringObject, "clid");
									Util.getString(aAiringObject, "channelgnid");
									Util.getString(aAiringObject, "channelname");
									
									// Airings without a channel id are skipped entirely, with no
									// log.
									if (channelId != null) {
										Channel channel = getChannel(channelId); // to retrieve proper Channel instance
										// An id not in the caller's list gets a new Channel; a
										// repeated unknown id gets a separate instance each time.
										if (channel == null) {
											channel = new Channel(channelId);
										}
										// The program keeps the channel of its first airing with a
										// channel id; later airings and merged items do not change
										// it.
										if (program.channel() == null) {
											program.channel(channel);
										}
										JSONObject logoObject = Util.getJSONObject(aAiringObject, "logourls");
										String small = Util.getString(logoObject, "small");
										// add() on the identity set returns false once this exact
										// Channel instance has a logo, so a caller-supplied
										// channel gets one logo per request; a freshly created
										// Channel is always new to the set.
										if (small != null && mLogoChannels.add(channel)) {
											Image image = new Image(small).type("TVPROGRAM_IMAGE").size(0);
											channel.images().add(image);
										}
										
										// Each airing links back to its program and carries the
										// resolved channel and the computed times.
										Airing airing = new Airing(program).channel(channel).startTime(startTime).endTime(endTime);
										program.airings().add(airing);
									}
								}
							} else {
								if (Csx.debug()) Log.w(MostViewed.TAG, "airings is null.");
							}
							
							
							/*
						"image_urls": {
				        	"small": "http://localhost/API/X...",
				            "medium": "http://localhost/API/X...",
				            "large": "http://localhost/API/X...",
				            "xlarge": "http://localhost/API/X...",
				            "thumbnail": "http://localhost/API/X..."
				        }
							*/
							JSONObject poster = Util.getJSONObject(aJSONObject, "image_urls");
							// Each poster size is added only if the program lacks it, so with
							// merged items the first item that supplied a size keeps it. Here
							// thumbnail maps to size 5, small to 0, medium to 1, large to 2 and
							// xlarge to 3.
							if (!program.hasImage(5)) {
								String thumbnail = Util.getString(poster, "thumbnail");
								if (thumbnail != null) {
									Image image = new Image(thumbnail).type("TVPROGRAM_IMAGE").size(5);
									program.images().add(image);
								}
							}
							if (!program.hasImage(0)) {
								String small = Util.getString(poster, "small");
								if (small != null) {
									Image image = new Image(small).type("TVPROGRAM_IMAGE").size(0);
									program.images().add(image);
								}
							}
							if (!program.hasImage(1)) {
								String medium = Util.getString(poster, "medium");
								if (medium != null) {
									Image image = new Image(medium).type("TVPROGRAM_IMAGE").size(1);
									program.images().add(image);
								}
							}
							if (!program.hasImage(2)) {
								String large = Util.getString(poster, "large");
								if (large != null) {
									Image image = new Image(large).type("TVPROGRAM_IMAGE").size(2);
									program.images().add(image);
								}
							}
							if (!program.hasImage(3)) {
								String xlarge = Util.getString(poster, "xlarge");
								if (xlarge != null) {
									Image image = new Image(xlarge).type("TVPROGRAM_IMAGE").size(3);
									program.images().add(image);
								}
							}
							
							/*
						"categories": [
						               {
						                   "category": {
						                       "id": "2", 
						                       "value": "Series"
						                   }, 
						                   "subcategory": {
						                       "id": "20", 
						                       "value": "Search"
						                   }
						               }, 
						               { ... }, ...
						],
							 */
							JSONArray categoryArray = Util.getJSONArray(aJSONObject, "categories");
							if (categoryArray != null) {
								for (int m = 0; m < categoryArray.length(); m++) {
									JSONObject aCategoryObject = categoryArray.getJSONObject(m);
									
									JSONObject categoryObject = Util.getJSONObject(aCategoryObject, "category");
									String cid = Util.getIntInString(categoryObject, "id");
									String name = Util.getString(categoryObject, "value");
									
									JSONObject subcategoryObject = Util.getJSONObject(aCategoryObject, "subcategory");
									String cChildId = Util.getIntInString(subcategoryObject, "id");
									String cChildName = Util.getString(subcategoryObject, "value");
									
									// A genre needs both a category id and a value. hasGenre keeps
									// the same category and subcategory pair from being added
									// twice, and a child genre is attached only when the
									// subcategory id is present.
									if (cid != null && name != null && !program.hasGenre(cid, name, cChildId, cChildName)) {
										Genre genre = new Genre(cid, name);
										if (cChildId != null) {
											Genre childGenre = new Genre(cChildId, cChildName);
											genre.addChild(childGenre);
										}
										program.genres().add(genre);
									}
								}
							} else {
								if (Csx.debug()) Log.w(MostViewed.TAG, "categories is null.");
							}

						} else {
							if (Csx.debug()) Log.e(MostViewed.TAG, "id is null. Ignoring this item...");
						}

					} else {
						if (Csx.debug()) Log.e(MostViewed.TAG, "Unsupported service type - " + service);
					}
				}
			}

		} catch (JSONException e) {
			if (Csx.debug()) e.printStackTrace();
			// Wraps the JSON error so callers see only EpgException; no partial feed is returned.
			throw new EpgException(e);
		}
		return feed;
	}

	/**
	 * Builds the ranking/view URL from the key, result count and service, and returns null when
	 * Csx has no channel hash id. For TV with a non-null channel list it also appends the channel
	 * hash id, includes_viewer_zero_contents=true and this instance's Csx country.
	 */
	@Override
	protected String query() {
		String query = Csx.uri() + "ranking/view?ak=" + Csx.key() + "&max_results=" + mMaxResults + "&service=" + mService;

		if (Csx.getChannelHashId() == null) {
			query = null;
		} else {
			if (MostViewed.SERVICE_TV.equals(mService) && mChannels != null) { // TV
				query += "&channels=" + Csx.getChannelHashId() + "&includes_viewer_zero_contents=true&country=" + csx().country();
			}
			if (Csx.debug()) Log.d(MostViewed.TAG, "query:" + query);
		}
		return query;
	}

	
	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss" as UTC into epoch milliseconds; null or unparsable input
	 * gives 0. A new formatter is built per call, so calls share no formatter state.
	 */
	protected long getTime(String string) {
		long ret = 0;
		if (string == null) {
			return ret;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = sdf.parse(string);
			ret = date.getTime();
		} catch (ParseException e) {
			if (Csx.debug()) Log.e(MostViewed.TAG, e.getMessage());
			if (Csx.debug()) e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Linear search by id that returns the first matching Channel from the caller's list, or null.
	 * channelId must be non-null, which parseReply checks first.
	 */
	protected Channel getChannel(String channelId) {
		if (mChannels != null) {
			for (int i=0; i<mChannels.size(); i++) {
				if (channelId.equals(mChannels.get(i).id())) {
					return mChannels.get(i);
				}
			}
		}
		return null;
	}
	
	/** retrieve proper Program instance from given ProgramFeed */
	private Program getProgram(ProgramFeed feed, String id) {
		// Linear scan over the feed built so far; null means the id has not been seen yet in this
		// reply.
		Program result = null;
		List<Program> programs = feed.programs();
		for (int i=0; i<programs.size(); i++) {
			if (id.equals(programs.get(i).id())) {
				result = programs.get(i);
				break;
			}
		}
		return result;
	}
}
