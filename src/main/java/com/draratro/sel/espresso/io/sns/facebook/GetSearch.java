/*
 * Searches Graph API pages by text and returns the id of the first result whose name matches the
 * text and whose category fits the kind wanted. The search goes through HttpHelper, not the shared
 * service, and has no sign-in check. Among at most 10 results, a movie search needs a category
 * containing "Movie" and any other search needs one containing "Tv show". The result is null when
 * the reply is missing, empty or malformed, or has no match.
 */
package com.draratro.sel.espresso.io.sns.facebook;

import android.net.Uri;

import com.draratro.sel.espresso.util.HttpHelper;
import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.ServiceApi;

import org.json.JSONException;

public class GetSearch {
   private final String LOGTAG = "FacebookGetSearch";
   private final String BASE_URI = "https://graph.facebook.com/search";

   ServiceApi service() {
      return Facebook.getInstance().service();
   }

   // Singleton
   private static class LazyHolder {
      public static final GetSearch sINSTANCE = new GetSearch();
   }

   public static GetSearch getInstance() {
      return LazyHolder.sINSTANCE;
   }

   GetSearch() {
   }

   private Uri getUrl(String text) {
      // Gives for example .../search?q=Heat&type=page&limit=10&fields=id,name,category, with the
      // text encoded by Uri.Builder.
      Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
      builder.appendQueryParameter("q", text);
      builder.appendQueryParameter("type", "page");
      builder.appendQueryParameter("limit", "10");
      builder.appendQueryParameter("fields", "id,name,category");
      return builder.build();
   }

   public String request(String text, boolean isMovie) {
      String result = null;
      HttpHelper httphelper = new HttpHelper();
      String input_json = httphelper.execute(getUrl(text).toString());
      // A null reply skips parsing and gives null.
      result = input_json == null ? null : parseWOException(input_json, text, isMovie);
      return result;
   }

   private String parseWOException(String input_json, String text, boolean isMovie) {
      String result = null;
      try {
         result = parse(input_json, text, isMovie);
      } catch (JSONException exception) {
      }
      return result;
   }

   public String parse(String input, String name, boolean isMovie) throws JSONException {
      String result = null;
      if (StringUtils.isEmpty(input)) {
         // nothing to parse
      } else {
         JSONObjectExt root = new JSONObjectExt(input);
         JSONArrayExt dataArray = root.getJSONArray("data");
         // A null data array leaves the result null.
         if (dataArray != null) {
            final int size = dataArray.length();
            // The cap of 10 matches the limit parameter sent in the URL.
            for (int i = 0; (i < 10) && (i < size); ++i) {
               JSONObjectExt dataItem = dataArray.getJSONObject(i);
               if (dataItem != null) {
                  String item_name = dataItem.getString("name");
                  String item_category = dataItem.getString("category");
                  String item_id = dataItem.getString("id");
                  // Names are compared through StringUtils.compareOnlyLetters, and only a name
                  // match leads to the category check.
                  if (StringUtils.compareOnlyLetters(item_name, name)) {
                     if (isMovie) {
                        if (item_category.contains("Movie")) {
                           result = item_id;
                           // The first match wins, and later results are not examined.
                           break;
                        }
                     } else {
                        if (item_category.contains("Tv show")) {
                           result = item_id;
                           break;
                        }
                     }
                  }
               }
            }
         }
      }
      return result;
   }
}
