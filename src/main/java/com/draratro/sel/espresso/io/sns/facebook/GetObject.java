/*
 * Looks up Graph API object details (cover image, likes, picture, starring, username and link) for
 * one id, or for many ids in one request. Both paths require a signed-in service. The multi-id
 * path first asks for every id. If the reply names aliases that do not exist, those ids are
 * dropped and the rest are fetched again through HttpHelper rather than the service, before the
 * reply is parsed into a map keyed by id. JSON errors are swallowed and yield null throughout.
 */
package com.draratro.sel.espresso.io.sns.facebook;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsFacebookObjectInfo;
import com.draratro.sel.espresso.util.HttpHelper;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.ServiceApi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class GetObject {
   private final String LOGTAG = "FacebookGetObject";
   private final String BASE_URI = "https://graph.facebook.com";

   ServiceApi service() {
      return Facebook.getInstance().service();
   }

   // Singleton
   private static class LazyHolder {
      public static final GetObject sINSTANCE = new GetObject();
   }

   public static GetObject getInstance() {
      return LazyHolder.sINSTANCE;
   }

   GetObject() {
   }

   private Uri getUrl(String name) {
      Uri.Builder builder = Uri.parse(BASE_URI).buildUpon().appendPath(name);
      builder.appendQueryParameter("fields", "likes,username,link,cover");
      return builder.build();
   }

   public snsFacebookObjectInfo request(String name) {
      snsFacebookObjectInfo facebookobjectinfo = null;
      if (service().isSignedIn()) {
         String input_json = service().request(getUrl(name).toString());
         facebookobjectinfo = parseWOException(input_json);
      }
      return facebookobjectinfo;
   }

   private snsFacebookObjectInfo parseWOException(String input_json) {
      snsFacebookObjectInfo result = null;
      try {
         result = parse(input_json);
      } catch (JSONException exception) {
      }
      return result;
   }

   private snsFacebookObjectInfo parse(String input) throws JSONException {
      snsFacebookObjectInfo result = null;
      if (StringUtils.isEmpty(input)) {
         // nothing to parse
      } else {
         JSONObjectExt root = new JSONObjectExt(input);
         result = new snsFacebookObjectInfo();
         // cover is a nested object, so its source is read only when the key is present; otherwise
         // cover_source is left unset.
         if (root.has("cover")) {
            result.cover_source = root.getJSONObject("cover").getString("source");
         }
         result.likes = root.getString("likes");
         result.picture = root.getString("picture");
         result.starring = root.getString("starring");
         result.username = root.getString("username");
         result.link = root.getString("link");
      }
      return result;
   }

   private Uri getUrl(String[] name) {
      Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
      // All ids go into one ids parameter (for example a,b before encoding), so a single reply
      // holds one object per id.
      builder.appendQueryParameter("ids", StringUtils.join(",", name));
      builder.appendQueryParameter("fields", "likes,username,link,cover");
      return builder.build();
   }

   public HashMap<String, snsFacebookObjectInfo> request(String[] ids) {
      HashMap<String, snsFacebookObjectInfo> result = null;
      HttpHelper httphelper = new HttpHelper();
      if (service().isSignedIn()) {
         String input_json = service().request(getUrl(ids).toString());
         if (input_json != null) {
            // get error IDs and remove them
            String[] errorIds = checkError(input_json);
            // When no alias error is found, the first reply is parsed as it is.
            if ((errorIds != null) && (errorIds.length > 0)) {
               // remove goes through a HashSet, so the retried ids lose their order and any
               // duplicates.
               ids = remove(ids, errorIds);

               // Returns null when every id was unknown, or when the retry brings no reply.
               if ((ids != null) && (ids.length > 0)) {
                  input_json = httphelper.execute(getUrl(ids).toString());
                  if (input_json == null) {
                     return null;
                  }
               } else {
                  return null;
               }
            }
            // ids may be the reduced set here, so the map only has keys for ids that survived the
            // retry.
            result = parseWOException(ids, input_json);
         }
      }
      return result;
   }

   private HashMap<String, snsFacebookObjectInfo> parseWOException(String[] ids, String input_json) {
      HashMap<String, snsFacebookObjectInfo> result = null;
      try {
         result = parse(ids, input_json);
      } catch (JSONException exception) {
      }
      return result;
   }

   private HashMap<String, snsFacebookObjectInfo> parse(String[] ids, String input) throws JSONException {
      HashMap<String, snsFacebookObjectInfo> result = null;
      if (StringUtils.isEmpty(input)) {
         // nothing to parse
      } else {
         JSONObjectExt root = new JSONObjectExt(input);
         // A reply carrying an error object yields a null map.
         if (root.has("error")) {
            String error_message = root.getJSONObject("error").getString("message");
            if (error_message != null) {
             }
         } else {
            result = new HashMap<String, snsFacebookObjectInfo>();
            for (String id : ids) {
               // Ids whose lookup gives null are skipped, so the map may hold fewer entries than
               // there are ids.
               JSONObjectExt info = root.getJSONObject(id);
               if (info != null) {
                  snsFacebookObjectInfo res = new snsFacebookObjectInfo();
                  if (info.has("cover")) {
                     res.cover_source = info.getJSONObject("cover").getString("source");
                  }
                  res.likes = info.getString("likes");
                  res.picture = info.getString("picture");
                  res.starring = info.getString("starring");
                  res.username = info.getString("username");
                  res.link = info.getString("link");
                  result.put(id, res);
               }
            }
         }
      }
      return result;
   }

   /**
    * Scans the raw reply for the alias error phrase and returns the comma-separated ids that
    * follow it, up to the next double quote. For example, "do not exist: x,y\"" gives {"x","y"}.
    * Returns null when the phrase is absent.
    */
   private String[] checkError(String input_json) {
      String[] errorIds = null;
      if (input_json.contains("the aliases you requested do not exist: ")) {
         int start = input_json.indexOf("the aliases you requested do not exist: ")
               + ("the aliases you requested do not exist: ").length();
         // end is measured in the substring, so it is an offset from start; hence start + end
         // below.
         int end = input_json.substring(start).indexOf("\"");
         errorIds = input_json.substring(start, start + end).split(",");
      }
      return errorIds;
   }

   /**
    * Returns org minus every entry of remove. The order follows HashSet iteration, not org.
    */
   private String[] remove(String[] org, String[] remove) {
      List<String> list = Arrays.asList(org);
      Set<String> set = new HashSet<String>(list);
      for (int i = 0; i < remove.length; ++i) {
         set.remove(remove[i]);
      }
      return set.toArray(new String[0]);
   }
}
