/*
 * Holds a CSX user account of four strings for the device: user id, access token, user name and
 * key. The nested Converter writes them to a JSON object under keys equal to the field names and
 * reads them back from one.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * CSX user account handed to the device.
 */
public class CsxUserAccount
{
    public String userID;
    public String accessToken;
    public String userName;
    public String encKey;

    public static class Converter extends JsonConverter<CsxUserAccount> {
        @Override
        public JSONObject toJson(CsxUserAccount userAccount)
        {
            // A null account gives a null JSON object, so callers must check for null.
            if (userAccount == null) {
                return null;
            }

            JSONObject jsonobj = new JSONObject();

            // All four keys are written through putRequired, in the order userID, accessToken,
            // userName, encKey.
            putRequired(jsonobj, "userID", userAccount.userID);
            putRequired(jsonobj, "accessToken", userAccount.accessToken);
            putRequired(jsonobj, "userName", userAccount.userName);
            putRequired(jsonobj, "encKey", userAccount.encKey);

            return jsonobj;
        }

        @Override
        public CsxUserAccount fromJson(JSONObject jsonobj)
        {
            // A null JSON object gives a null account, mirroring toJson.
            if (jsonobj == null) {
                return null;
            }

            CsxUserAccount userAccount = new CsxUserAccount();

            // Each field is read under the key toJson writes it with, so the two methods stay
            // paired by key name.
            userAccount.userID = JsonUtil.getString(jsonobj, "userID");
            userAccount.accessToken = JsonUtil.getString(jsonobj, "accessToken");
            userAccount.userName = JsonUtil.getString(jsonobj, "userName");
            userAccount.encKey = JsonUtil.getString(jsonobj, "encKey");

            return userAccount;
        }
    }
}
