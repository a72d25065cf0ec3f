/*
 * Looks up a page id for each of several search terms in a single round trip to the Graph API.
 * request builds a JSON array holding one GET sub-request per query, posts it as the "batch"
 * parameter, and passes the reply text to parse. parse walks the reply array in query order, takes
 * each entry's "body" and delegates it to GetSearch's parse along with the matching query and
 * pages flag. The result maps each query to the id found; null means there was no reply, the reply
 * was empty, or the JSON could not be read.
 */
package com.draratro.sel.espresso.io.sns.facebook;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.ServiceApi;

import java.util.HashMap;

import org.json.JSONException;

public class GetSearchBatched {
	private final String LOGTAG = GetSearchBatched.class.getSimpleName();
	private final String BASE_URI = "https://graph.facebook.com";
	
	GetSearchBatched() {}
	public static GetSearchBatched getInstance() {
		return LazyHolder.sINSTANCE;
	}
	private static class LazyHolder {
		public static final GetSearchBatched sINSTANCE = new GetSearchBatched();
	}

	/**
	 * The URL is the bare API root with no path or parameters, because each sub-request carries
	 * its own relative_url inside the batch.
	 */
	private Uri getUrl() {
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		return builder.build();
	}
	/**
	 * queries and pages are read by the same index in parse, so pages must be at least as long as
	 * queries.
	 */
	public HashMap<String, String> request(String[] queries, Boolean[] pages) {
		
		// One page search per query, sent together as a single batch request
		JSONArrayExt batches = new JSONArrayExt();
      for (String query : queries) {
    	JSONObjectExt json = new JSONObjectExt();
			json.put("method", "GET");
			// Uri.encode escapes the term so spaces or ampersands in it cannot split this
			// sub-request's query string; each search asks for at most ten pages with id, name and
			// category.
			json.put("relative_url", "search?type=page&limit=10&fields=id,name,category&q=" + Uri.encode(query));
			batches.put(json);
      }

		Bundle params = new Bundle();
		params.putString("batch", batches.toString());

		String uri = getUrl().toString();

		String feed = service().request(uri, "POST", params);
		if(feed == null) { return null; }

		return parseWOException(feed, queries, pages);						
	 }

    private HashMap<String, String> parseWOException(String feed, String[] queries, Boolean[] pages) {
      HashMap<String, String> result = null;
      try {
         if(true) {
            result = parse(feed, queries, pages);
         }
      } catch (JSONException e) {
      }
      return result;
    }


	private HashMap<String, String> parse(String feed, String[] queries, Boolean[] pages) throws JSONException {
		if(StringUtils.isEmpty(feed)) {return null;}
		
		JSONArrayExt batches = new JSONArrayExt(feed);
      HashMap<String, String> result = new HashMap<String, String>();
		// Reply entry i is matched to queries[i] by position. Entries that are missing, have no
		// body, or give no id are skipped, so the map can hold fewer keys than there are queries.
		// A repeated query keeps the id from its last match.
		for(int i=0;i<queries.length;i++) {
			JSONObjectExt root = batches.getJSONObject(i);
			if(root == null) { continue; }
			String body = root.getString("body");
			if(body == null) { continue; }
			String id = GetSearch.getInstance().parse(body, queries[i], pages[i]);
			if(id != null) {
			   result.put(queries[i], id);
			}
		}
		return result;
	}
   ServiceApi service(){
      return Facebook.getInstance().service();
   }
}
