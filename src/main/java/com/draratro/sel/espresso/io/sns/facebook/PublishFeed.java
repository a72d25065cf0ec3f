/*
 * Posts a message, optionally with a link, to the signed-in user's feed through the Graph API.
 * getUrl places message, link and name in the query string of the feed URL, and request sends that
 * URL as a POST. The reply body is never read, so success only means the service returned
 * something non-null.
 */
package com.draratro.sel.espresso.io.sns.facebook;

import android.net.Uri;

import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.ServiceApi;

import org.json.JSONException;

public class PublishFeed {
	private final String LOGTAG = PublishFeed.class.getSimpleName();
	private final String BASE_URI = "https://graph.facebook.com/me/feed";
	
	PublishFeed() {}
	public static PublishFeed getInstance() {
		return LazyHolder.sINSTANCE;
	}
	private static class LazyHolder {
		public static final PublishFeed sINSTANCE = new PublishFeed();
	}

	/**
	 * A null or empty message or link is left out of the URL. For a link without the Facebook
	 * host, name falls back to "." when null and caption is always "."; for example, a link with a
	 * null name gives name=. and caption=. in the URL.
	 */
	private Uri getUrl(String message, String link, String name) {

	   	Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		if(!StringUtils.isEmpty(message)) {
			builder.appendQueryParameter("message", message);
		}
		if(!StringUtils.isEmpty(link)) {
			builder.appendQueryParameter("link", link);
		   // Links outside Facebook get a placeholder name and caption
		   if(!link.contains("www.facebook.com")) {
            builder.appendQueryParameter("name", name==null ? "." : name);
            builder.appendQueryParameter("caption", ".");
		   }
		}

		return builder.build();
	}

	public boolean request(String message, String link, String name) {
		String uri = getUrl(message, link, name).toString();

      String feed = service().request(uri, "POST");

		parseWOException(feed);						
      // true means the POST produced any non-null reply; its content is not checked.
      return feed != null;
   }

    private void parseWOException(String feed) {
      try {
         if(true) {
            parse(feed);
         }
      } catch (JSONException e) {
      }
    }


	private void parse(String feed) throws JSONException {

		if(StringUtils.isEmpty(feed)) { return ;}
   }	
   ServiceApi service(){
      return Facebook.getInstance().service();
   }
}
