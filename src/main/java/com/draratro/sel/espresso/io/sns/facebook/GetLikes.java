/*
 * Fetches the likes of one user from the Graph API and keeps only TV shows and movies. The URL
 * asks for category, name and id with a limit of 100, but parsing looks at no more than the first
 * 30 entries. parse is public so GetLikesBatched can reuse it on each batch response body. The
 * request path wraps parse and turns a JSONException into null.
 */
package com.draratro.sel.espresso.io.sns.facebook;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsLikeItem;
import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.ServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetLikes {
   private final String LOGTAG = "GetLikes";
   private final String BASE_URI = "https://graph.facebook.com";

   ServiceApi service() {
      return Facebook.getInstance().service();
   }

   // Singleton
   private static class LazyHolder {
      public static final GetLikes sINSTANCE = new GetLikes();
   }

   public static GetLikes getInstance() {
      return LazyHolder.sINSTANCE;
   }

   GetLikes() {
   }

   private Uri getUrl(String userId) {
      Uri.Builder builder = Uri.parse(BASE_URI).buildUpon().appendPath(userId);
      builder.appendPath("likes");
      builder.appendQueryParameter("fields", "category,name,id");
      builder.appendQueryParameter("limit", "100");
      return builder.build();
   }

   public List<snsLikeItem> request(String userId) {
      return parseWOException(service().request(getUrl(userId).toString()));
   }

   private List<snsLikeItem> parseWOException(String input_json) {
      List<snsLikeItem> result = null;
      try {
         result = parse(input_json);
      } catch (JSONException exception) {
      }
      return result;
   }

   public List<snsLikeItem> parse(String input) throws JSONException {
      List<snsLikeItem> result = null;
      if (StringUtils.isEmpty(input)) {
         // nothing to parse
      } else {
         // Non-empty input always yields a list, so a user with no TV or movie likes gives an
         // empty list, not null.
         result = new ArrayList<snsLikeItem>();
         JSONObjectExt root = new JSONObjectExt(input);
         JSONArrayExt items = root.getJSONArray("data");
         final int total = items.length();
         // only the first 30 likes are checked; only TV shows and movies are kept
         for (int i = 0; (i < 30) && (i < total); ++i) {
            JSONObjectExt item = items.getJSONObject(i);
            if (item != null) {
               snsLikeItem like = new snsLikeItem();
               like.name = item.getString("name");
               like.category = item.getString("category");
               like.link_id = item.getString("id");
               // Every parsed like is tagged with the "facebook" provider.
               like.provider = "facebook";
               // String.contains is case-sensitive, so the exact casing "Tv show" or "Movie" is
               // needed; for example, category "Movie" is kept and "Book" is dropped.
               if (like.category.contains("Tv show") || like.category.contains("Movie")) {
                  result.add(like);
               }
            }
         }
      }
      return result;
   }
}
