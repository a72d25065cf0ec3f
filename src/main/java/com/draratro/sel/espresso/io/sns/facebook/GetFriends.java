/*
 * Fetches the signed-in user's friends from the Graph API me/friends endpoint and maps up to 30
 * entries to name and id records. The request goes through the shared service, the JSON text it
 * returns is parsed here, and any JSONException is swallowed so that callers see null instead.
 */
package com.draratro.sel.espresso.io.sns.facebook;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsFacebookFriends;
import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.ServiceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetFriends {
   private final String LOGTAG = "GetFriends";
   private final String BASE_URI = "https://graph.facebook.com";

   ServiceApi service() {
      return Facebook.getInstance().service();
   }

   // Singleton
   private static class LazyHolder {
      public static final GetFriends sINSTANCE = new GetFriends();
   }

   public static GetFriends getInstance() {
      return LazyHolder.sINSTANCE;
   }

   GetFriends() {
   }

   private Uri getUrl() {
      Uri.Builder builder = Uri.parse(BASE_URI).buildUpon().appendPath("me");
      builder.appendPath("friends");
      return builder.build();
   }

   public List<snsFacebookFriends> request() {
      return parseWOException(service().request(getUrl().toString()));
   }

   /**
    * Returns null both for empty input and for malformed JSON, so a null result does not tell the
    * two apart.
    */
   private List<snsFacebookFriends> parseWOException(String input_json) {
      List<snsFacebookFriends> friends = null;
      try {
         friends = parse(input_json);
      } catch (JSONException exception) {
      }
      return friends;
   }

   private List<snsFacebookFriends> parse(String input) throws JSONException {
      List<snsFacebookFriends> friends = null;
      if (StringUtils.isEmpty(input)) {
         // nothing to parse
      } else {
         // A non-empty reply always gives a list, possibly empty, rather than null.
         friends = new ArrayList<snsFacebookFriends>();
         JSONObjectExt root = new JSONObjectExt(input);
         JSONArrayExt items = root.getJSONArray("data");
         final int total = items.length();
         // at most 30 friends are taken
         for (int i = 0; (i < 30) && (i < total); ++i) {
            JSONObjectExt item = items.getJSONObject(i);
            // A skipped null entry still uses one of the 30 indices; for example, 30 entries with
            // two nulls give 28 friends.
            if (item != null) {
               snsFacebookFriends friend = new snsFacebookFriends();
               friend.name = item.getString("name");
               friend.id = item.getString("id");
               friends.add(friend);
            }
         }
      }
      return friends;
   }
}
