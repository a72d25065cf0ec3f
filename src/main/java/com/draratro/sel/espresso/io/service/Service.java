/*
 * Offers a lazily created singleton whose methods build one-message placeholder lists and map
 * YouTube video responses into Message lists. Static helpers alongside it cut ids and categories
 * out of slash-separated links, map a Message straight to a tempTrendsItem, and measure image
 * sizes against a fixed ideal size. None of these methods read or change shared mutable state, so
 * they can be called in any order.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.service.youku.GetVideosByCategory;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$VideoFeedResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV3$VideosListResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.V3.Video;

import java.util.ArrayList;
import java.util.List;

public class Service {
  private final String LOGTAG = Service.class.getSimpleName();
  
  private Service(){
  }

  /**
   * The JVM initializes this holder, and so creates the single Service, only when it is first
   * accessed. Class initialization guarantees this happens once, even across threads.
   */
  public static class LazyHolder{
    public static final Service sINSTANCE = new Service();

    private LazyHolder(){
    }
  }
  
  public static Service getInstance( ){
    return LazyHolder.sINSTANCE;
  }
  
  /**
   * Each call builds a new one-element list holding a placeholder message with a fixed id, title,
   * description and thumbnail, so a caller may change it without affecting later calls.
   * getLoginRequiredContent below works the same way.
   */
  public List<Message> getEmptyContent(){
	  List<Message> messages = new ArrayList<Message>();

	  Message empty = new Message();
	  empty.setId("1274237");
	  empty.setDate("");
	  empty.setTitle("No contents avaible");
	  empty.setDescription("No contents avaible");
	  empty.setThumbnail("http://b.vimeocdn.com/ps/127/423/1274237_300.jpg");
	  messages.add( empty );

	  return messages;
  }
  
  public List<Message> getLoginRequiredContent(){
	  List<Message> messages = new ArrayList<Message>();

	  Message empty = new Message();
	  empty.setId("1363195692");
	  empty.setDate("");
	  empty.setTitle("Login Required");
	  empty.setDescription("Please Login Using the Social Setup under Settings");
	  empty.setThumbnail("http://www.rheumatoidarthritis.com/ra/WebResources/images/lifeguide/thumbnails/overlay.png");
	  messages.add( empty );

	  return messages;
  }
  
  /**
   * Returns the text after the last slash of a link that contains crackle. It returns null for a
   * null input, for a link without that word or for a link without a slash; a link ending in a
   * slash gives an empty string.
   */
  public static String getCrackleIdfromCrackleLink(String link){
	if (link == null) {
		return null;
	};
	if (link.contains("crackle") == false) {
		return null;
	};
	int ind = link.lastIndexOf("/");
	if (ind == -1 ) {
		return null;
	};
	return link.substring(ind+1);
  }  

  /**
   * Unlike the method above, a link without a slash is returned whole as the id: a/b/c gives c,
   * and c gives c.
   */
  public static String getNetflixId(String link){
	if (link == null) {
		return null;
	};
	int ind = link.lastIndexOf("/");
	if (ind == -1 ) {
		return link;
	};
	return link.substring(ind+1);
  }
  
  /**
   * Takes the path segment just before the last one: a/b/c gives b, and b/c gives b. A link
   * without a slash gives null, and /c gives an empty string.
   */
  public static String getNetflixCategory(String link){
	if (link == null) {
		return null;
	};
	if (link.contains("/") == false) {
		return null;
	}
	
	int ind = link.lastIndexOf("/");
	String category = link.substring( 0 , ind ); 
	if (category.contains("/") == false) {
		return category;
	}
	int ind2 = category.lastIndexOf("/");

	return category.substring(ind2 + 1);
  }
  
  /**
   * Joins the two helpers above: a/b/c gives b/c, while c, whose category is null, gives just c.
   */
  public static String getNetflixCategoryPlusId(String link){
	if (link == null) {
		return null;
	};
	String nID = getNetflixId( link );
	String nCat = getNetflixCategory( link );
	
	if( nCat == null )
	    return nID;
	else
	    return nCat + "/" + nID;
  }
  
  /**
   * The week's most viewed Youku videos, or null when the service gives none.
   */
  public List<Message> getYoukuVideos(){
	  return new GetVideosByCategory().get();
  }

  /**
   * One message per video of a YouTube (v3) videos list: its id, title, description and view
   * count. A null response or one without items gives an empty list.
   */
  public List<Message> toMessages(ResponseTypesV3$VideosListResponse response){
	  List<Message> messages = new ArrayList<Message>();
	  if (response == null || response.items == null) {
		  return messages;
	  }
	  for (Video video : response.items) {
		  Message message = new Message();
		  message.setId(video.getId());
		  if (video.getSnippet() != null) {
			  message.setTitle(video.getSnippet().getTitle());
			  message.setDescription(video.getSnippet().getDescription());
		  }
		  // The view count is stored only when it is present, whereas the v2 mapping below always
		  // stores one.
		  if (video.getStatistics() != null && video.getStatistics().getViewCount() != null) {
			  message.putString("trends_view_count", video.getStatistics().getViewCount().toString());
		  }
		  messages.add(message);
	  }
	  return messages;
  }

  /**
   * One message per video of a YouTube (v2) video feed: its id, title, description, thumbnail,
   * player link and view count. A null response or one without items gives an empty list.
   */
  public List<Message> toMessages(ResponseTypesV2$VideoFeedResponse response){
	  List<Message> messages = new ArrayList<Message>();
	  if (response == null || response.data == null || response.data.items == null) {
		  return messages;
	  }
	  for (com.draratro.sel.espresso.io.service.youtube.Model.V2.Video video : response.data.items) {
		  Message message = new Message();
		  message.setId(video.id);
		  message.setTitle(video.title);
		  message.setDescription(video.description);
		  if (video.thumbnail != null) {
			  message.setThumbnail(video.thumbnail.hqDefault);
		  }
		  if (video.player != null) {
			  message.setLink(video.player.Default);
		  }
		  message.putString("trends_view_count", String.valueOf(video.viewCount));
		  messages.add(message);
	  }
	  return messages;
  }

  /**
   * Unlike Conv2TempTrend.convert in MessageTools, this takes provider and group exactly as
   * passed, with no fallback to the message's values. It also sets no channel, genre, time or
   * detail json fields.
   */
  public static Processor.tempTrendsItem toTempTrendsItem(Message item, String handler , String provider , String group){
	  Processor.tempTrendsItem tmpItem = new Processor.tempTrendsItem();
	  tmpItem.trends_asset_title = item.getTitle();
	  tmpItem.trends_asset_uri = item.getLink();
	  tmpItem.trends_content_handler = handler;
	  tmpItem.trends_asset_provider = provider;
	  tmpItem.trends_description = item.getDescription();
	  tmpItem.trends_release_date = item.getDate();
	  tmpItem.trends_preferred_img_uri = item.getThumbnail();
	  tmpItem.trends_asset_ranking = "0.3";
	  tmpItem.trends_asset_id = item.getId();
	  tmpItem.trends_group = group;
    
	  return tmpItem;
	  
  }
  
  /**
   * 理想サイズ (450x338) との差を対角線の長さで返す.
   */
    public static int getDiffFromIdeal(int width, int height){
    	// Truncated distance between the given size and 450x338: a 300x200 image gives hypot(150,
    	// 138) = 203.8, returned as 203. A size larger than the ideal scores the same as one
    	// smaller by the same amounts.
    	int baseWidth = 450;
    	int baseHeight = 338;
    	return (int) Math.hypot( baseWidth - width, baseHeight - height);
    }

    /**
     * 基準となる差 (1000x1000 の対角線の長さ) を返す.
     */
      public static int getBaseDiff( ){
      	// hypot(1000, 1000) = 1414.2, so this always returns 1414.
      	int baseWidth = 1000;
      	int baseHeight = 1000;
      	return (int) Math.hypot( baseWidth , baseHeight );
      }

}
