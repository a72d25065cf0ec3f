/*
 * Turns lists of Message objects into id lists and into Processor.tempTrendsItem records.
 * Conv2TempTrend is built once with a handler, an optional provider and an optional group. Its add
 * method then feeds each non-null message through convert and appends the results to a list the
 * caller owns. A provider or group given to the constructor overrides the value carried by each
 * message; when it is null, the message's own value is used.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.Processor;

import java.util.ArrayList;
import java.util.List;

public class MessageTools {

  /**
   * Returns null, not an empty list, for a null or empty input. Null entries are skipped, so a
   * list holding only nulls yields an empty list, while a message whose id is null still adds a
   * null entry.
   */
  public static List<String> getVideoIds( List<Message> message ){
	  if( message == null ){
		  return null;
	  }
	  if( message.size() == 0 ){
		  return null;
	  }

	  List<String> videoIds = new ArrayList<String>();
	  
	  for( Message item : message ){
		  if( item == null ) continue;
		  videoIds.add( item.getId() );
	  }
	  return videoIds;
  }
  
  /**
   * Message に含まれる情報を TempTrandsItem に変換する
   */
  public static class Conv2TempTrend{

	  // コンバータで必要とするパラメータ
	  String content_handler = null;
	  String content_provider = null;
	  /* package */ int content_limit = 0;
	  /* package */ String content_group = null;

	  public Conv2TempTrend(String handler, String provider, String group){
		  this.content_handler = handler;
		  this.content_provider = provider;
		  this.content_group = group;
	  }
	  
	  /**
	   * Appends into the given items list and returns that same list. With a null source or null
	   * items nothing is added and items is returned as passed.
	   */
	  public List<Processor.tempTrendsItem> add( List<Message> source, List<Processor.tempTrendsItem> items , String[] typeInfo){
		  if( source == null || items == null ) return items;
		  
		  for( Message m : source ){
			  if( m == null ) continue;
			  Processor.tempTrendsItem item  = convert( m  , typeInfo);
			  if( item == null ) continue; // null 値は破棄
			  items.add( item );
		  }
		  return items;
	  }
	  
	  public Processor.tempTrendsItem convert( Message item  , String[] typeInfo){
		  Processor.tempTrendsItem tmpItem = new Processor.tempTrendsItem();
		  tmpItem.trends_vod_detail_json.trends_programId = item.getProgramId();
		  tmpItem.trends_asset_title = item.getTitle();
		  tmpItem.trends_asset_uri = item.getLink();
		  tmpItem.trends_content_handler = this.content_handler;
		  tmpItem.trends_description = item.getDescription();
		  tmpItem.trends_release_date = item.getDate();
		  tmpItem.trends_preferred_img_uri = item.getThumbnail();
		  tmpItem.trends_asset_ranking = "0.3";
		  tmpItem.trends_asset_id = item.getId();
		  tmpItem.trends_channel_name = item.getChannelName();
		  tmpItem.trends_channel_unique_id = item.getUniqueId();
		  // Genre keys that are absent become empty strings. The main genre is written both on the
		  // item and in its detail json.
		  if(item.getGenre() != null) {
	            tmpItem.trends_categoryL1 = item.getGenre().getString("mainGenre", "");
	            tmpItem.trends_vod_detail_json.trends_categoryL1 = tmpItem.trends_categoryL1;
	            tmpItem.trends_categoryL2 = item.getGenre().getString("subGenre", "");
	        }

		  if( this.content_group == null ){
			  tmpItem.trends_group = item.getGroup();
		  }else{
			  tmpItem.trends_group = this.content_group;
		  }

		  if( this.content_provider == null ){
			  tmpItem.trends_asset_provider = item.getProvider();
		  }else{
			  tmpItem.trends_asset_provider = this.content_provider;
		  }
		  tmpItem.trends_starttime = item.getStartTime();
		  tmpItem.trends_endtime = item.getEndTime();
		  tmpItem.trends_duration = String.valueOf(item.getDuration());
		  tmpItem.trends_vod_detail_json.trends_nice_count = item.getString("trends_nice_count");
		  tmpItem.trends_vod_detail_json.trends_rec_index = item.getString("trends_rec_index");
		  tmpItem.trends_vod_detail_json.trends_is_new = item.getString("trends_is_new");
		  tmpItem.trends_vod_detail_json.trends_is_protected = item.getString("trends_is_protected");
		  tmpItem.trends_vod_detail_json.trends_auto_internal = item.getString("trends_auto_internal");

		  // For the youtube group, the first typeInfo entry becomes the broadcast type and is
		  // appended to the unique id: unique id abc with typeInfo {live} gives abc_live. Other
		  // groups, or a null or empty typeInfo, keep the plain unique id.
		  if(tmpItem.trends_group.equals("youtube"))
		  {
			  if (typeInfo != null && typeInfo.length > 0){
				  tmpItem.trends_vod_detail_json.trends_broadcast_type = typeInfo[0];
				  tmpItem.trends_channel_unique_id = item.getUniqueId() + "_" + typeInfo[0];
			  }
		  }
		  tmpItem.trends_vod_detail_json.trends_view_count = item.getString("trends_view_count");
		  tmpItem.trends_vod_detail_json.trends_is_liked = item.getString("trends_is_liked");
		  tmpItem.trends_vod_detail_json.trends_signal = item.getSignal();
		  // The channel id in the detail json mirrors the asset uri, which was taken from the
		  // message link.
		  tmpItem.trends_vod_detail_json.trends_channelID = tmpItem.trends_asset_uri;
		  
		  return tmpItem;
		  
	  }

	  public void limit(int limit_number){
		  this.content_limit = limit_number;
	  }
  }
  
}
