/*
 * Fetches the likes of many friends in one Graph API batch call and pairs each friend's name with
 * that friend's TV and movie likes. request builds one GET entry per friend, posts the entries as
 * the "batch" form field to the API root, and parse walks the response array by index. Friend i's
 * name is attached to element i, so the response order must match the friends list. Each element's
 * body string goes to GetLikes.parse, so the same 30-entry limit and category filter apply.
 */
package com.draratro.sel.espresso.io.sns.facebook;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.sns.Sns.snsFacebookFriends;
import com.draratro.sel.espresso.io.sns.Sns.snsFriendLikesItem;
import com.draratro.sel.espresso.io.sns.Sns.snsLikeItem;
import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.ServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetLikesBatched {
   private final String LOGTAG = "GetLikesBatched";
   private final String BASE_URI = "https://graph.facebook.com";

   ServiceApi service() {
      return Facebook.getInstance().service();
   }

   // Singleton
   private static class LazyHolder {
      public static final GetLikesBatched sINSTANCE = new GetLikesBatched();
   }

   public static GetLikesBatched getInstance() {
      return LazyHolder.sINSTANCE;
   }

   GetLikesBatched() {
   }

   private Uri getUrl() {
      // The batch endpoint is the API root itself, so no path is appended.
      Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
      return builder.build();
   }

   public List<snsFriendLikesItem> request(List<snsFacebookFriends> friends) {
      List<snsFriendLikesItem> like_items = null;
      JSONArrayExt batches = new JSONArrayExt();
      // Each entry is an object such as
      // {"method":"GET","relative_url":"12345/likes?limit=100&fields=category,name,id"}; an empty
      // friends list still posts an empty array.
      for (snsFacebookFriends friend : friends) {
         JSONObjectExt header = new JSONObjectExt();
         header.put("method", "GET");
         header.put("relative_url", friend.id + "/likes?limit=100&fields=category,name,id");
         batches.put(header);
      }
      Bundle data = new Bundle();
      data.putString("batch", batches.toString());
      String result = service().request(getUrl().toString(), "POST", data);
      // A null reply gives null without parsing, and a JSON error also ends as null.
      like_items = result == null ? null : parseWOException(result, friends);
      return like_items;
   }

   private List<snsFriendLikesItem> parseWOException(String input_json, List<snsFacebookFriends> friends) {
      List<snsFriendLikesItem> result = null;
      try {
         result = parse(input_json, friends);
      } catch (JSONException exception) {
      }
      return result;
   }

   private List<snsFriendLikesItem> parse(String input, List<snsFacebookFriends> friends) throws JSONException {
      List<snsFriendLikesItem> res = null;
      if (StringUtils.isEmpty(input)) {
         // nothing to parse
      } else {
         JSONArrayExt array = new JSONArrayExt(input);
         res = new ArrayList<snsFriendLikesItem>();
         // Loops over friends.size(), not the array length, so the response is expected to hold
         // one element per friend.
         for (int i = 0; i < friends.size(); ++i) {
            JSONObjectExt item = array.getJSONObject(i);
            if (item != null) {
               String body = item.getString("body");
               if (body != null) {
                  List<snsLikeItem> res_likes = GetLikes.getInstance().parse(body);
                  // Friends whose body gives no list are left out, so the result can be shorter
                  // than friends. A friend with no matching likes still appears, with an empty
                  // list.
                  if (res_likes != null) {
                     snsFriendLikesItem like_item = new snsFriendLikesItem();
                     like_item.likes = res_likes;
                     like_item.name = friends.get(i).name;
                     res.add(like_item);
                  }
               }
            }
         }
      }
      return res;
   }
}
