/*
 * Obtains a user id from the CSX service and stores it in the shared Csx client, where later
 * requests such as Contributors$Get append it as userid=. parseReply reads the userid field,
 * URL-encodes it as UTF-8, saves it via csx().userId() and wraps it in an Auth.
 */
package com.draratro.epg.csx.io;

import android.util.Log;

import com.draratro.epg.Epg$Credentials$Get;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Auth;
import com.draratro.epg.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class Credentials$Get extends Request implements Epg$Credentials$Get {

    public Credentials$Get(Csx csx) {
        super(csx);
    }

    @Override
    public Auth execute() {
        String reply = executeRequest();
        if (Csx.debug()) {
            Log.e(Credentials.TAG, "reply:" + reply);
        }
        return parseReply(reply);
    }

    private Auth parseReply(String reply) {
        Auth cred;
        try {
            JSONObject jsonReply = new JSONObject(reply);
            String userId = Util.getString(jsonReply, KEY_USER_ID);
            userId = URLEncoder.encode(userId, "UTF-8");
            csx().userId(userId);
        }
        catch (EpgException e) {
            // execute() declares no checked exceptions, so rethrow lets an EpgException leave it
            // anyway.
            throw rethrow(e);
        }
        catch (UnsupportedEncodingException e) {
            throw rethrow(new EpgException (e));
        }
        catch (JSONException e) {
            if (Csx.debug()) {
                e.printStackTrace();
            }
            throw rethrow(new EpgException (e));
        }
        cred = new Auth(new User(csx().userId()));
        return cred;
    }

    @Override
    protected String query() {
        String queryTerm = csx().uri() + "configuration/creategnuserid?ak="
                + csx().key() + "&clientid=" + csx().clientId() + "&clientidtag=" + csx().clientIdTag();
        if (Csx.debug()) {
            Log.e(Credentials.TAG, "query:" + queryTerm.replace("ak=" + csx().key(), "ak=***"));
        }
        return queryTerm;
    }

    private static final String KEY_USER_ID = "userid";

    /**
     * Throws the given checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast do nothing at runtime, and T is inferred as RuntimeException at
        // each call, so a checked exception escapes undeclared. The return type lets callers write
        // throw rethrow(...).
        throw (T) thrown;
    }

}
