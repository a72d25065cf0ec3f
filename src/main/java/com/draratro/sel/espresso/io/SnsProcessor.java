/*
 * Runs social-network enrichment tasks as an eagerly built singleton. Each public method fetches
 * data through the io.sns Sns client and writes the results through ProcessorDbHelper into the
 * temp trends table or the friends interests table. Most tasks check the inherited
 * mCancelRequested flag before starting and inside their loops, and every int-returning method
 * returns 0 whatever happens. Some tasks read fields that others fill in. The GetGlue object key
 * set by finGetGlueObjforUnpopularPrograms drives the checkin counts and object lookups, and the
 * Twitter handles stored by getAltImagesOnTempTrendsTable are what getSnsTwitterUserLikes matches
 * against.
 */
package com.draratro.sel.espresso.io;

import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.common.Types;
import com.draratro.sel.espresso.io.sns.Sns;
import com.draratro.sel.espresso.io.sns.Sns.snsFacebookFriends;
import com.draratro.sel.espresso.io.sns.Sns.snsFriendLikesItem;
import com.draratro.sel.espresso.io.sns.Sns.snsGetGlueInteractions;
import com.draratro.sel.espresso.io.sns.Sns.snsGlueFindObjectsResult;
import com.draratro.sel.espresso.io.sns.Sns.snsGlueOjbectInfo;
import com.draratro.sel.espresso.io.sns.Sns.snsLikeItem;
import com.draratro.sel.espresso.io.sns.Sns.snsPopularItem;
import com.draratro.sel.espresso.io.sns.Sns.snsTweetUsersShowResult;
import com.draratro.sel.espresso.io.sns.Sns.snsTwitterActivityVolume;
import com.draratro.log.SLog;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.FriendsInterests;
import com.draratro.sel.espresso.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public final class SnsProcessor extends Processor  {
	
	private static final String TAG = SnsProcessor.class.getSimpleName();
	
	/**
	 * Created at class load; the private constructor leaves getInstance as the only way to reach
	 * it.
	 */
	private static SnsProcessor sINSTANCE = new SnsProcessor();
	
	public static SnsProcessor getInstance() {
		return sINSTANCE;
	}
	
	private SnsProcessor() {
	}
	
	/**
	 * Fetches the likes of the signed-in user ("me"). When the list is non-null, it rebinds the DB
	 * helper to Processor's content resolver before saving. A null list writes nothing.
	 */
	public int getSnsUserLikes() {
    	// get SNS user's likes
		if (!mCancelRequested) {
    		List<Sns.snsLikeItem> likes = Sns.getInstance().getSnsUserLikes("me");
    		if (likes != null) {
        		ProcessorDbHelper.getInstance().setContentResolver(Processor.getInstance().getContentResolver());
    			ProcessorDbHelper.getInstance().saveSnsUserLikes(likes);
    		}
		}
		return 0;
	}

	/**
	 * Rebuilds the friends interests table. The whole table is deleted first, then the friends
	 * list is fetched and all their likes are requested in one batched call, and each friend's
	 * likes are saved under that friend's name. A null friends or likes list leaves the table
	 * empty, and a cancel midway leaves it partly filled.
	 */
	public int getSnsFriendsLikes() {
    	// get SNS user's friends' likes
		if (!mCancelRequested) {
			// Clean up the DB
			Processor.getInstance().getContentResolver().delete(EspressoProviderContract.FriendsInterests.CONTENT_URI, null, null);
			List<Sns.snsFacebookFriends> friendsInfo = Sns.getInstance().getSnsUserFriends();
			if (friendsInfo != null) {
				List<Sns.snsFriendLikesItem> likesItems = Sns.getInstance().getFacebookLikesBatched(friendsInfo);
				if (likesItems != null) {
					for(Sns.snsFriendLikesItem item : likesItems) {
						if (!mCancelRequested) {
							ProcessorDbHelper.getInstance().saveSnsFriendsLikes(item.likes, item.name);
						} else {
							break;
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Fetches GetGlue popularity items and saves them after rebinding the helper's resolver; a
	 * null list writes nothing.
	 */
	public int getSnsGetGluePopular() {
    	// get SNS getglue popularity
		if (!mCancelRequested) {
    		List<Sns.snsPopularItem> items = Sns.getInstance().getSnsPopularity();
    		if (items != null) {
        		ProcessorDbHelper.getInstance().setContentResolver(Processor.getInstance().getContentResolver());
    			ProcessorDbHelper.getInstance().saveSnsPopularity(items);
    		}
		}
		return 0;
	}
	
	/**
	 * Attaches a GetGlue object key to each airing trends row that lacks one. titleToObjectMap
	 * caches results per title: a title maps to null until a search finds a match. Later rows with
	 * the same title then reuse a found key with no new request, and a title whose search failed
	 * is not searched again in this run.
	 */
	public int finGetGlueObjforUnpopularPrograms() {
    	// get glue object for unpopular program
		if (!mCancelRequested) {
    		long currentTime = System.currentTimeMillis();
    		HashMap<String, String> titleToObjectMap = new HashMap<String, String>();
    		List<Processor.tempTrendsItem> trendsItems = ProcessorDbHelper.getInstance().getTempTrendsItems(null, null);
    		for (Processor.tempTrendsItem item : trendsItems) {
    			// Only rows with an empty getglue key that pass the airing-window check are
    			// searched. Whether category L1 contains "movie" is passed along to the search.
    			if (StringUtils.isEmpty(item.trends_sns_detail_json.getglue) && checkProgramNow(currentTime, item)) {
    				boolean isMovie = false;
    				if (!StringUtils.isEmpty(item.trends_categoryL1)) {
    					if (item.trends_categoryL1.toLowerCase(Locale.US).contains("movie")) {
    						isMovie = true;
    					}
    				}
    				
    				// Title seen before: copy its key if one was found and skip the default below;
    				// a cached null falls through to that default.
    				if (titleToObjectMap.containsKey(item.trends_asset_title)) {
    					if (!StringUtils.isEmpty(titleToObjectMap.get(item.trends_asset_title))) {
    						item.trends_sns_detail_json.getglue = titleToObjectMap.get(item.trends_asset_title); 
    						item.trends_sns_detail_json.trends_postable_services = "facebook,twitter,getglue";
    						ProcessorDbHelper.getInstance().updateTempTrendsItem(item);
    						continue;
    					}
    				} else {
    					// The title is marked as searched before the remote call, so a search with
    					// no match stays cached as null.
    					titleToObjectMap.put(item.trends_asset_title, null);
    				
    					// Let's see if we can find the object on GetGlue
    					List<Sns.snsGlueFindObjectsResult> findObjects = Sns.getInstance().getGlueFindObjects(item.trends_asset_title, isMovie);
    					if (findObjects != null) {
    						if (findObjects.size() > 0)  {
    							// Let's run through the list to see if any match completely
    							for(Sns.snsGlueFindObjectsResult result :findObjects ) {
    								// The first result that compareOnlyLetters accepts against the
    								// row's title wins; its key is stored on the row and cached
    								// for the title.
    								if (StringUtils.compareOnlyLetters(result.title, item.trends_asset_title)) {
    									item.trends_sns_detail_json.getglue = result.key;
    									item.trends_sns_detail_json.trends_postable_services = "facebook,twitter,getglue";
    									ProcessorDbHelper.getInstance().updateTempTrendsItem(item);
    									titleToObjectMap.put(item.trends_asset_title, result.key);
    									break;
    								}
    							}
    						}
    					}
    				}
    			}
    			
    			// Runs for every row, including rows skipped above. A row still without postable
    			// services gets facebook and twitter, with getglue added when it has a key.
    			if (StringUtils.isEmpty(item.trends_sns_detail_json.trends_postable_services)) {
    				
    				item.trends_sns_detail_json.trends_postable_services = "facebook,twitter";
                    if (!StringUtils.isEmpty(item.trends_sns_detail_json.getglue)) {
                        item.trends_sns_detail_json.trends_postable_services += ",getglue";
                    }
    	    		ProcessorDbHelper.getInstance().updateTempTrendsItem(item);
    	    	}
    		}
		}
		return 0;
	}
	
	public int getGetGlueUserCheckinHistory() {
		// This is the com.draratro.sns Sns, not the imported io.sns Sns. An empty user name skips the
		// whole task.
		String userName = com.draratro.sns.Sns.getInstance().service("getglue").username();
		// get getglue user's checkin history
		if (!mCancelRequested && !StringUtils.isEmpty(userName)) {
			// The user's own GetGlue objects come first, then each friend's objects are appended
			// to the same list, so the counts below cover the user and friends together. A null
			// list for the user skips the rest.
			List<Sns.snsGetGlueInteractions> items = Sns.getInstance().getGlueUserObjects(userName);
			if (items != null) {
				// get the connections for the user
				List<String> friends = Sns.getInstance().getGlueUserFriends(userName);
				if (friends != null && friends.size() > 0) {
					for(String friend:friends) {
						// fetch GetGlue objects for each friend and store in items
						List<Sns.snsGetGlueInteractions> friendsItems = Sns.getInstance().getGlueUserObjects(friend);
						if (friendsItems != null && friendsItems.size() > 0) {
							items.addAll(friendsItems);
						}
					}
				}
				// Counts interactions per object key. For example, the user plus two friends
				// checking in to object K gives K -> 3.
				HashMap<String, Integer> objectsMap = new HashMap<String, Integer>();
				for(Sns.snsGetGlueInteractions item : items) {
					Integer num = objectsMap.get(item.objectKey);
					if (num == null) {
						objectsMap.put(item.objectKey, 1);
					} else {
						objectsMap.put(item.objectKey, num+1);
					}
				}
				
				List<Processor.tempTrendsItem> trendsItems = ProcessorDbHelper.getInstance().getTempTrendsItems(null, null);
				for (Processor.tempTrendsItem item : trendsItems) {
					if (!mCancelRequested) {
						// Check if we have a object for the trendItem
						if (!StringUtils.isEmpty(item.trends_sns_detail_json.getglue)) { 
							// Only rows whose key appears in the counts are updated, storing the
							// count as a string; other rows keep their previous value.
							Integer matches = objectsMap.get(item.trends_sns_detail_json.getglue);
							if (matches != null) {
								item.trends_sns_detail_json.trends_getglue_my_checkedin_cnt = matches.toString();
								ProcessorDbHelper.getInstance().updateTempTrendsItem(item);
					    	}
						}
					} else {
						break;
					}
		    	}
			}
		}
		return 0;
	}
	
	/**
	 * Enriches airing trends rows in several passes over one list. updateRecordFlag marks which
	 * indices changed, and only those rows are written back at the end. The GetGlue pass must come
	 * first, because it fills the Twitter handles and Facebook link ids that the friends-likes and
	 * follower-count passes then read.
	 */
	public int getAltImagesOnTempTrendsTable() {
    	// get SNS getglue alt images
		if (!mCancelRequested) {
    		// Get all records from temp_trends table
    		List<Processor.tempTrendsItem> items = ProcessorDbHelper.getInstance().getTempTrendsItems(null, null);
    		if (items != null) {
    			// Boolean array elements start as null, so they are set to false explicitly; the
    			// final write-back unboxes them.
    			Boolean[] updateRecordFlag = new Boolean[items.size()];
    			for(int i=0; i < items.size(); i++) {
    				updateRecordFlag[i] = false;
    			}
    			HashSet<String> facebookIds = new HashSet<String>();
    			HashSet<String> twitterHandles = new HashSet<String>();
    			HashSet<String> titles = new HashSet<String>();
    			List<String> titleList = new ArrayList<String>();
    			List<Boolean> isMovieList = new ArrayList<Boolean>();
    			long currentTime = System.currentTimeMillis();
    			for(int i=0; i < items.size() && !mCancelRequested; i++) {
    				Processor.tempTrendsItem item = items.get(i);
    				if (!checkProgramNow(currentTime, item)) continue;
    				
					if (StringUtils.isEmpty(item.trends_sns_detail_json.trends_interest_link_id)
							&& !titles.contains(item.trends_asset_title)) {
						titles.add(item.trends_asset_title);
						titleList.add(item.trends_asset_title);
						if (!StringUtils.isEmpty(item.trends_categoryL1)) {
							if (item.trends_categoryL1.toLowerCase(Locale.US).contains("movie")) {
								isMovieList.add(true);
							} else {
								isMovieList.add(false);
							}
						} else {
							isMovieList.add(false);
						}
					}
    			}
    			
    			// Caches GetGlue object info per key, including null results, so each key is
    			// fetched at most once per run.
    			HashMap map = new HashMap<String, Sns.snsGlueOjbectInfo>();
    			for(int i=0; i < items.size() && !mCancelRequested; i++) {
    				Processor.tempTrendsItem item = items.get(i);
    				if (!checkProgramNow(currentTime, item)) continue;
    				
    				if (!StringUtils.isEmpty(item.trends_sns_detail_json.getglue)) {
    					Sns.snsGlueOjbectInfo objectInfo = null;
    					// check if we used the getglue object in a previous loop
    					if (map.containsKey(item.trends_sns_detail_json.getglue))
    					{
    						objectInfo = (Sns.snsGlueOjbectInfo)map.get(item.trends_sns_detail_json.getglue);
    					} else {
	    					objectInfo = Sns.getInstance().getGlueObjectGet(item.trends_sns_detail_json.getglue);
	    					map.put(item.trends_sns_detail_json.getglue, objectInfo);
    					}
						// Twitter handle, hashtag and checkin count overwrite existing values
						// whenever the object has them. The link id and alt image are filled only
						// when empty, and the Facebook handle becomes the link id only if it
						// passes StringUtils.isInteger.
						if (objectInfo != null) {
							if (!StringUtils.isEmpty(objectInfo.twitterHandle)) {
								item.trends_sns_detail_json.trends_interest_twitter_handle = objectInfo.twitterHandle;
								updateRecordFlag[i] = true;
								
								twitterHandles.add(item.trends_sns_detail_json.trends_interest_twitter_handle);
							}
							if (!StringUtils.isEmpty(objectInfo.hashtag)) {
								item.trends_sns_detail_json.trends_interest_twitter_hashtag = objectInfo.hashtag;
								updateRecordFlag[i] = true;
							}
							if (!StringUtils.isEmpty(objectInfo.checkedIn)) {
								item.trends_sns_detail_json.trends_getglue_checkedin_cnt = objectInfo.checkedIn;
								updateRecordFlag[i] = true;
							}
							
							if (!StringUtils.isEmpty(objectInfo.facebookHandle) 
									&& StringUtils.isEmpty(item.trends_sns_detail_json.trends_interest_link_id)) {
								if (StringUtils.isInteger(objectInfo.facebookHandle)) {
									// set trends_interest_link_id = facebookHandle
									item.trends_sns_detail_json.trends_interest_link_id = objectInfo.facebookHandle;
									
									updateRecordFlag[i] = true;
									
									facebookIds.add(item.trends_sns_detail_json.trends_interest_link_id);
								}
							}
							if (StringUtils.isEmpty(item.trends_alt_img_uri)) {
								item.trends_alt_img_uri = objectInfo.image;
								updateRecordFlag[i] = true;
							}
						}
					}
				}
    			
    			// Friend names are looked up first by asset title and then by Facebook link id.
    			// Unlike the other passes, this one covers every row, not only airing ones.
    			HashMap<String, String> friendsInfoMap = ProcessorDbHelper.getInstance().getFriendsLikes();
    			
    			for(int i=0; i < items.size() && !mCancelRequested; i++) {
    				Processor.tempTrendsItem item = items.get(i);
    				String friendsName = null;
    				friendsName = friendsInfoMap.get(item.trends_asset_title);
    				if (friendsName == null && !StringUtils.isEmpty(item.trends_sns_detail_json.trends_interest_link_id)) {
    					friendsName = friendsInfoMap.get(item.trends_sns_detail_json.trends_interest_link_id);
    				}
    				if (friendsName != null) {
    					item.trends_sns_detail_json.trends_friends_name = friendsName;
    					updateRecordFlag[i] = true;
    				}
    			}
    			
    			// Get twitter follower count
    			String[] handleList = twitterHandles.toArray(new String[0]);
    			// Makes one lookup for all distinct handles collected above. Results are read with
    			// each row's handle lowercased in the default locale.
    			HashMap<String, Sns.snsTweetUsersShowResult> resultMap = Sns.getInstance().getTwitterUsersLookup(handleList); 
				if (resultMap != null) {
					for(int i=0; i < items.size() && !mCancelRequested; i++) {
						Processor.tempTrendsItem item = items.get(i);
						if (!StringUtils.isEmpty(item.trends_sns_detail_json.trends_interest_twitter_handle)) {
							// get followers count to trends.trends_facebook_likes_cnt
							Sns.snsTweetUsersShowResult result = resultMap.get(item.trends_sns_detail_json.trends_interest_twitter_handle.toLowerCase(Locale.getDefault()));
							if (result != null) {
								if (!StringUtils.isEmpty(result.followers_count)) {
									// The follower count goes into the Facebook likes field only
									// when that field is empty, yet the row is flagged for update
									// either way.
									if (StringUtils.isEmpty(item.trends_sns_detail_json.trends_facebook_likes_cnt)) {
										item.trends_sns_detail_json.trends_facebook_likes_cnt = result.followers_count;
									}
									updateRecordFlag[i] = true;
								}
							}
						}
					}
				}
				
				// The activity-frequency step runs only when the epg_country preference, which
				// defaults to "us", holds some other value.
				if (!AppConfig.getSharedPreference().getString("epg_country", "us").equals("us")) {
					// get Twitter frequency
					HashMap<String, Sns.snsTwitterActivityVolume> activityMap = new HashMap<String, Sns.snsTwitterActivityVolume>();
	    			for(int i=0; i < items.size() && !mCancelRequested; i++) {
	    				Processor.tempTrendsItem item = items.get(i);
	    				if (!checkProgramNow(currentTime, item)) continue;

	    				// Makes one request per distinct airing title. Titles with a null or zero
	    				// frequency are not stored, so a later row with the same title requests
	    				// them again.
	    				if (!activityMap.containsKey(item.trends_asset_title)) {
	    					String title = StringUtils.removeSpecialChars(item.trends_asset_title);
	    					Sns.snsTwitterActivityVolume volume = Sns.getInstance().getTwitterActivityFrequency(title);
	    					if (volume != null && volume.frequency > 0) {
	    						activityMap.put(item.trends_asset_title, volume);
	    					}
	    				}
	    			}
	    			
					// Sorts titles busiest first. The TreeMap is used only for iteration order;
					// values are read from activityMap, because the comparator never reports
					// equality.
					SnsProcessor$ValueComparator bvc =  new SnsProcessor$ValueComparator(this, activityMap);
				    TreeMap<String,Sns.snsTwitterActivityVolume> sorted_map = new TreeMap<String,Sns.snsTwitterActivityVolume>(bvc);
				    sorted_map.putAll(activityMap);

				    SLog.i(TAG, "sorted_map.keySet().size() = " + sorted_map.keySet().size());
				    int numRecords = sorted_map.keySet().size();
				    int numCount = 0;
				    for(String key : sorted_map.keySet())
					{
						if (key != null) {
							if (activityMap.get(key) != null) {
								// The weight is the rank fraction times 100, truncated. With 4
								// titles, ranks 0 to 3 give weights 0, 25, 50 and 75, so the
								// busiest title gets 0.
								double percentile = (double)numCount/(double)numRecords;
								activityMap.get(key).weight = (int)(percentile*100); 
								SLog.i(TAG, key+", "+activityMap.get(key).cnt+", "+ activityMap.get(key).frequency + ", percentile = "+ activityMap.get(key).weight);
							}
						}
						numCount++;
					}
					
	    			for(int i=0; i < items.size() && !mCancelRequested; i++) {
	    				Processor.tempTrendsItem item = items.get(i);
	    				if (!checkProgramNow(currentTime, item)) continue;

	    				Sns.snsTwitterActivityVolume volume = activityMap.get(item.trends_asset_title);
	    				if (volume != null) {
	    					item.trends_sns_detail_json.trends_twitter_activitys_cnt = volume.weight+"";
	    					updateRecordFlag[i] = true;
	    				}
	    			}
				}
				
				// Writes back only flagged rows and stops at cancel, so a cancelled run may save
				// only some of them.
				for(int i=0; i < items.size() && !mCancelRequested; i++) {
					Processor.tempTrendsItem item = items.get(i);
					if (updateRecordFlag[i]) {
						ProcessorDbHelper.getInstance().updateTempTrendsItem(item);
					}
				}
    		}
		}
		return 0;
	}
	
	/**
	 * Hands a non-null object id to the DB helper after rebinding its resolver; a null id does
	 * nothing.
	 */
	public int getGlueAddCheckin(String objectId) {
		// Add new checkin to DB
		if (null!=objectId) {
    		ProcessorDbHelper.getInstance().setContentResolver(Processor.getInstance().getContentResolver());
    		ProcessorDbHelper.getInstance().findSnsObjectId(objectId);
		}
		return 0;
	}
	
	/**
	 * For each of the user's Twitter friends found by lookup, raises the ranking of the first
	 * trends row whose stored Twitter handle matches the friend's screen name, ignoring case.
	 * Several friends matching the same row raise it several times. trends_asset_ranking must
	 * parse as a float.
	 */
	public int getSnsTwitterUserLikes() {
    	// get SNS twitter user's likes
		if (!mCancelRequested) {
			List<String> screenNames = Sns.getInstance().getSnsTwitterFriends();
    		if (screenNames != null && screenNames.size() != 0) {
    			String[] screenNameList = screenNames.toArray(new String[0]);
        		HashMap<String, Sns.snsTweetUsersShowResult> resultMap = Sns.getInstance().getTwitterUsersLookup(screenNameList);
    			if (resultMap != null) {
    				List<Processor.tempTrendsItem> items = ProcessorDbHelper.getInstance().getTempTrendsItems(null, null);
    	    		if (items != null && items.size() != 0) {
    					for(String screenName:screenNames) {
    						if (!mCancelRequested) {
								if (!StringUtils.isEmpty(screenName)) {
									// The lookup result is read with the screen name lowercased in
									// the default locale; friends with no result are skipped.
									Sns.snsTweetUsersShowResult result = resultMap.get(screenName.toLowerCase(Locale.getDefault()));
									if (result != null) {
										// got a friend with likes
										for(Processor.tempTrendsItem item: items) {
											if (!StringUtils.isEmpty(result.screen_name) 
													&& !StringUtils.isEmpty(item.trends_sns_detail_json.trends_interest_twitter_handle)
													&& result.screen_name.equalsIgnoreCase(item.trends_sns_detail_json.trends_interest_twitter_handle)) {
												// Increase ranking with Twitter weight
												if ((Float.parseFloat(item.trends_asset_ranking) + Types.WEIGHT_TWITTER) > 1) {
													item.trends_asset_ranking = "1"; 
												} else {
													item.trends_asset_ranking = Float.toString(Float.parseFloat(item.trends_asset_ranking) + Types.WEIGHT_TWITTER);
												}
												// update DB
												if (StringUtils.isEmpty(item.trends_sns_detail_json.trends_popularity_provider))
												{
													item.trends_sns_detail_json.trends_popularity_provider = "twitter";
												}
												ProcessorDbHelper.getInstance().updateTempTrendsItem(item);
												break;
											}
										}
									}
								}
							} else {
								break;
							}
    	    			}
    	    		}
    			}
    		}
		}
		return 0;
	}
	
	/**
	 * Returns true when the title contains any listed domain; a null title returns false.
	 */
	private boolean checkIsInBlackList(String title) {
		boolean found = false;
		String[] banList = {"wikimedia.org", "secretsinstereo.com", "wordpress.com"};
		if (title != null) {
			for(String banItem:banList) {
				if (title.contains(banItem)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * Only rebinds the DB helper to Processor's content resolver; nothing is loaded here.
	 */
	public void loadSnsCachedTrendsItem() {
		ProcessorDbHelper.getInstance().setContentResolver(Processor.getInstance().getContentResolver());
	}
	
	/**
	 * Treats a row as airing unless it has already ended or starts after the end of the current
	 * half-hour slot. Rows missing either time always count as airing. For example, at 10:10 the
	 * time rounds down to 10:00 and the window ends at 10:30, so a show starting 10:25 counts and
	 * one starting 10:35 does not. Both times are parsed with Long.parseLong and compared against
	 * currentTimeMillis.
	 */
	private boolean checkProgramNow(long currentTime, Processor.tempTrendsItem item) {
		boolean returnVal = true;
		if (item!= null && !StringUtils.isEmpty(item.trends_starttime) && !StringUtils.isEmpty(item.trends_endtime)) {
			long starttime = Long.parseLong(item.trends_starttime);
			long endtime = Long.parseLong(item.trends_endtime);
			long windowEnd = currentTime - (currentTime%1800000L);
			windowEnd += 1800000L; // To fetch images for the upcoming future 
			if (endtime <= currentTime || starttime > windowEnd) { 
				// Not currently playing
				returnVal = false;
			}
		}
		return returnVal;
	}
	
}
