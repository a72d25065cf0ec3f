/*
 * Facade over the Graph API request classes in this package; each public method forwards to the
 * singleton of one request class. The sign-in state comes from the service returned by
 * CsxFacebook.getInstance(), which the request classes also reach through service() here. Reads of
 * likes, friends and batched likes return null when the user is not signed in, while batched
 * search returns an empty map instead. Publishing and single search make no sign-in check here.
 */
package com.draratro.sel.espresso.io.sns.facebook;

import com.draratro.sel.espresso.io.sns.Sns.snsFacebookFriends;
import com.draratro.sel.espresso.io.sns.Sns.snsFacebookObjectInfo;
import com.draratro.sel.espresso.io.sns.Sns.snsFriendLikesItem;
import com.draratro.sel.espresso.io.sns.Sns.snsLikeItem;
import com.draratro.sel.espresso.io.sns.csxproxy.CsxFacebook;
import com.draratro.sns.ServiceApi;

import java.util.HashMap;
import java.util.List;

public class Facebook {
   private final String LOGTAG = "FacebookIF";

   /**
    * Package-private because every request class in this package calls it to get its service, so
    * all of them go through CsxFacebook.getInstance().
    */
   ServiceApi service() {
	   return CsxFacebook.getInstance();
   }

   // Singleton
   private static class LazyHolder {
      /**
       * The holder class is loaded only on the first getInstance call, so the instance is created
       * once, on first use, under the JVM's class-initialisation locking.
       */
      public static final Facebook sINSTANCE = new Facebook();
   }

   public static Facebook getInstance() {
      return LazyHolder.sINSTANCE;
   }

   Facebook() {
   }

   public List<snsLikeItem> getLikes(String userId) {
      // Stays null when signed out or when GetLikes returns null, so callers must handle a null
      // list.
      List<snsLikeItem> likes = null;
      if (service().isSignedIn()) {
         List<snsLikeItem> listLikes = GetLikes.getInstance().request(userId);
         if (listLikes != null) {
            likes = listLikes;
         }
      }
      return likes;
   }

   public snsFacebookObjectInfo getFacebookObjectInfo(String id) {
      // Both branches make the same call, so "me" is treated like any other id.
      return id.equals("me") ? GetObject.getInstance().request(id) : GetObject.getInstance().request(id);
   }

   public HashMap<String, snsFacebookObjectInfo> getFacebookObjectInfo(String[] ids) {
      return GetObject.getInstance().request(ids);
   }

   public List<snsFacebookFriends> getFriends() {
      List<snsFacebookFriends> friends = null;
      if (service().isSignedIn()) {
         List<snsFacebookFriends> listFriends = GetFriends.getInstance().request();
         if (listFriends != null) {
            friends = listFriends;
         }
      }
      return friends;
   }

   public boolean publishFeed(String accesstoken, String message, String friendId) {
      return PublishFeed.getInstance().request(accesstoken, message, friendId);
   }

   public void publishLikes(String accesstoken) {
      PublishLikes.getInstance().request(accesstoken);
   }

   public String getSearch(String text, boolean isMovie) {
      return GetSearch.getInstance().request(text, isMovie);
   }

   public List<snsFriendLikesItem> getLikesBatched(List<snsFacebookFriends> friends) {
      // Null when signed out or when the batch request or its parsing fails.
      List<snsFriendLikesItem> like_items = null;
      if (service().isSignedIn()) {

         List<snsFriendLikesItem> list = GetLikesBatched.getInstance().request(friends);
         if (list != null) {
            like_items = list;
         }
      }
      return like_items;
   }

   public HashMap<String, String> getSearchBatched(String[] titles, Boolean[] isTVs) {
      if (!service().isSignedIn()) {
         return new HashMap<String, String>();
      } else {
         return GetSearchBatched.getInstance().request(titles, isTVs);
      }
   }
}
