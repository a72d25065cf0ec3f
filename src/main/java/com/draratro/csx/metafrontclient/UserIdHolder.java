/*
 * Keeps one user id in this app's private shared preferences and creates one through the
 * UserResource create call with the API key when none is stored. getUserId and expire both lock on
 * the class, so callers in one process see a single stored id, and the create request runs while
 * the lock is held.
 */
package com.draratro.csx.metafrontclient;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.csx.meta.resource.UserResource;

class UserIdHolder {

    private static final String PREF_KEY =
            "com.draratro.csx.metafrontclient.UserIdHolder.Preferences";
    private static final String KEY_USERID = "DradaTecUserID";

    private final SharedPreferences mPrefs;

    private final UserResource mUserResource;

    private final String mApiKey;

    public UserIdHolder(Context context, String apiKey, UserResource userResource) {
        mPrefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        mApiKey = apiKey;
        mUserResource = userResource;
    }

    public void expire() {
        synchronized (UserIdHolder.class) {
            SharedPreferences.Editor editor = mPrefs.edit();
            // Storing null removes the entry, so the next getUserId finds nothing and creates a
            // new id.
            editor.putString(KEY_USERID, null);
            editor.commit();
        }
    }

    public String getUserId() {
        synchronized (UserIdHolder.class) {
            String userId = mPrefs.getString(KEY_USERID, null);

            if (userId != null) {
                return userId;

            } else {
                // The new id is committed synchronously before it is returned, so later callers
                // read it instead of creating another.
                userId = mUserResource.create(mApiKey).id;
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString(KEY_USERID, userId);
                editor.commit();
                return userId;
            }
        }
    }
}
