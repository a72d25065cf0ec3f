/*
 * Account record of user id, access token, user name and encKey, with a singleton adapter for JSON
 * conversion. The Java field userId maps to the JSON key userID, so that spelling must be kept on
 * both read and write; the other fields use their own names as keys. All four go through the plain
 * string helpers, and a null input yields null.
 */
package model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class UserAccount {
    public String userId;
    public String accessToken;
    public String userName;
    public String encKey;

    public static class UserAccountJsonAdapter implements JsonSerializer2<UserAccount> {
        public static final UserAccountJsonAdapter INSTANCE = new UserAccountJsonAdapter();

        @Override
        public UserAccount fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }
            UserAccount item = new UserAccount();
            item.userId = JsonUtils.getString(jsonObject, "userID");
            item.accessToken = JsonUtils.getString(jsonObject, "accessToken");
            item.userName = JsonUtils.getString(jsonObject, "userName");
            item.encKey = JsonUtils.getString(jsonObject, "encKey");
            return item;
        }

        @Override
        public JSONObject toJson(UserAccount item) {
            if(item == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "userID", item.userId);
            JsonUtils.putString(jsonObject, "accessToken", item.accessToken);
            JsonUtils.putString(jsonObject, "userName", item.userName);
            JsonUtils.putString(jsonObject, "encKey", item.encKey);
            return jsonObject;
        }
    }
}
