/*
 * Converts Work entries from a metadata ResultArray into Processor.tempTrendsItem records, and
 * repeats the Message id extraction from MessageTools. Conv2TempTrend is built with an optional
 * Android Context plus handler, provider and group; add passes each non-null Work through convert
 * and appends the results to a list the caller owns. convert first fills basic fields straight
 * from the Work. Only when a Context was given does it then build a WorkViewBase through
 * WorkViewFactory to fill display fields, link data and a serialized copy of the whole Work.
 */
package com.draratro.sel.espresso.io.service;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.Score;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.tvsideview.common.viewtype.WorkViewBase;
import com.draratro.txp.util.ObjectSerializer;

import view.work.WorkViewFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WorkTools{
	  /**
	   * Same contract as MessageTools.getVideoIds: it returns null for a null or empty input and
	   * skips null entries.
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
	   * Work に含まれる情報を TempTrandsItem に変換する
	   */
	  public static class Conv2TempTrend{

		  // コンバータで必要とするパラメータ
		  String content_handler = null;
		  String content_provider = null;
		  /* package */ int content_limit = 0;
		  /* package */ String content_group = null;
		  /**
		   * May be null, in which case convert returns before anything that needs a work view.
		   */
		  private final Context context;
		  
		  public Conv2TempTrend(Context context, String handler, String provider, String group){
			  this.context = context;
			  this.content_handler = handler;
			  this.content_provider = provider;
			  this.content_group = group;
		  }

            /**
             * Appends to and returns the caller's items list. A null source or null items returns
             * items without adding anything.
             */
            public List<Processor.tempTrendsItem> add(ResultArray<Work> source, List<Processor.tempTrendsItem> items , String[] typeInfo){
		  if( source == null || items == null ) return items;
		  
		  for( Work m : source.items ){
			  if( m == null ) continue;
			  Processor.tempTrendsItem item  = convert(m,typeInfo);
			  if( item == null ) continue; // null 値は破棄
			  items.add( item );
		  }
		  return items;
	  }
	  
            public Processor.tempTrendsItem convert(Work item, String[] typeInfo){
            Processor.tempTrendsItem tmpItem = new Processor.tempTrendsItem();
            tmpItem.trends_asset_title = item.name;
            // The asset uri holds the deep link in ObjectSerializer form. The same string later
            // becomes the channel id in the detail json.
            tmpItem.trends_asset_uri = ObjectSerializer.serialize(item.deepLink);
            tmpItem.trends_content_handler = this.content_handler;
            tmpItem.trends_description = item.subtitle;
            tmpItem.trends_release_date = item.releaseDate2;

            {   // preferred_img_uri 
	            // Each image overwrites the uri until a MEDIUM one is found. The result is
	            // therefore the first MEDIUM image's url, or the last image's url when none is
	            // MEDIUM; with no images this field is not set here.
	            if (item.images != null && item.images.size() > 0 ){
	            	item.images.size();
		        	for( Image i : item.images ){
		        		Objects.toString( i.size );
		        		if( i.size == ImageSizeType.MEDIUM ){
				        	tmpItem.trends_preferred_img_uri = i.url;
		        			break;
		        		}
			        	tmpItem.trends_preferred_img_uri = i.url;
		        	}
		        }
	        }

            tmpItem.trends_asset_ranking = "0.3";

            {   // channel_infomation
	        	tmpItem.trends_asset_id = item.id;
	            tmpItem.trends_channel_name = item.episode;
	            // The unique id starts as the work id and may get a tag suffix below. Group and
	            // provider come only from the constructor, even when null, with no per-item
	            // fallback.
	            tmpItem.trends_channel_unique_id = tmpItem.trends_asset_id;
	            tmpItem.trends_group = this.content_group;
	            tmpItem.trends_asset_provider = this.content_provider;
	        }

            // A null duration leaves trends_duration null; a duration of 90 seconds gives the
            // string 90000.
            if( item.duration != null ){
            	// 秒をミリ秒に変換.
            	tmpItem.trends_duration = String.valueOf(item.duration*1000);
            }else{
            	tmpItem.trends_duration = null;
            }
		  
	          // typeInfo only decides whether the custom tag is used. With no typeInfo, the tag
	          // becomes the broadcast type and, when it is not empty, a suffix on the unique id,
	          // so id w1 with tag live gives w1_live. When typeInfo is given, neither field is set
	          // here.
	          if( typeInfo==null || typeInfo.length == 0 ){

	        	  // custom に入っている
	        	  if( item.custom != null ) {
		  			  tmpItem.trends_vod_detail_json.trends_broadcast_type = item.custom.tag;
		  			  if (!TextUtils.isEmpty(item.custom.tag)) {
		  				  tmpItem.trends_channel_unique_id = item.id + "_" + item.custom.tag;
		  			  }
	        	  }
	          }

            // Only the first score whose type is view is used, and its value is stored as a
            // string.
            if( item.scores != null && item.scores.size() > 0 ){
            	for( Score s : item.scores ){
                    if( s.type.equals("view") ){
                	        tmpItem.trends_vod_detail_json.trends_view_count = String.valueOf(s.score);
                        break; 
                    }
                }
            }
		                                                                             
            tmpItem.trends_vod_detail_json.trends_channelID = tmpItem.trends_asset_uri;

            // Without a Context the item is returned here, so none of the view-derived fields,
            // link fields or the serialized Work below are filled.
            if (this.context == null) {
	    	  return tmpItem;
            }

		  
            WorkViewBase workView = WorkViewFactory.createWorkView(this.context, item);
		  
            tmpItem.trends_vod_detail_json.trends_dynamic_vod_title = workView.getTitle();          
            
            // The text element is optional; when it is absent, the three info1 fields are left
            // unset.
            if (workView.getTextElement() != null) {
		    	tmpItem.trends_vod_detail_json.trends_dynamic_vod_info1_text = workView.getTextElement().getName();
		    	tmpItem.trends_vod_detail_json.trends_dynamic_vod_info1_start_time = workView.getTextElement().getStart();
		    	tmpItem.trends_vod_detail_json.trends_dynamic_vod_info1_end_time = workView.getTextElement().getEnd();
            }
            tmpItem.trends_vod_detail_json.trends_dynamic_vod_info2 = workView.getSubtitle();

            tmpItem.trends_vod_detail_json.trends_dynamic_vod_list_thumbnail_url = workView.getImageUrl();
            tmpItem.trends_vod_detail_json.trends_dynamic_vod_tile_thumenbil_url = workView.getThumbnailImageUrl();
            tmpItem.trends_vod_detail_json.trends_dynamic_vod_default_thumbnail_type_id = workView.getDefaultThumbnailType().getId();

            tmpItem.trends_vod_detail_json.trends_dynamic_vod_logo_url = workView.getLogoImageUrl();

            tmpItem.trends_vod_detail_json.trends_category_thumbnail_suffix = null;

            // 詳細画面の URL
            if( item.actions != null ){
                // The detail url is copied only when actions, its detail entry and a non-empty url
                // are all present.
                if( item.actions.detail != null ){
                    if( !TextUtils.isEmpty( item.actions.detail.url ) ){
                        tmpItem.trends_vod_links_json.work_detail_url = item.actions.detail.url;
                    }
                }
            }

            {   // DeepLink
                if( item.deepLink != null ){

                    // Mobile向け Deeplinkのデータを取得する.
                    tmpItem.trends_vod_links_json.deeplink_param_mobile = ObjectSerializer.serialize( item.deepLink );
                }

                // Device 向け のものも存在する
                if( item.pairedDevices != null ){
                    // pairedDevices is serialized only when its runtime object implements
                    // Serializable; otherwise no device deep link is stored.
                    if( item.pairedDevices instanceof Serializable){
                        Serializable ser = (Serializable)item.pairedDevices;
                        tmpItem.trends_vod_links_json.deeplink_param_devices = ObjectSerializer.serialize( ser );
                    }
                }
            }

            // The whole Work is stored in serialized form next to the fields taken from it.
            tmpItem.trends_work = ObjectSerializer.serialize( item );
            tmpItem.trends_genre_name = null;
        
            return tmpItem;
		  
	  }

		  public void limit(int limit_number){
			  this.content_limit = limit_number;
		  }
	  }

}
