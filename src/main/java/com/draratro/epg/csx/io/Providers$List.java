/*
 * Looks up TV service providers for the configured country, optionally narrowed by a postal code.
 * The postal code is URL-encoded once at construction and appended by query as zipcode. execute
 * sends the request, and parseReply turns each services entry that has an id into a Provider in a
 * ProviderFeed.
 */
package com.draratro.epg.csx.io;

import android.util.Log;

import com.draratro.epg.Epg$Providers$List;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Provider;
import com.draratro.epg.model.ProviderFeed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Providers$List extends Request implements Epg$Providers$List {

  private String mPostalCode;

  Providers$List(Csx csx, String postalCode) {
    super(csx);
    try {
      // The raw value is assigned before encoding, so it remains if encoding throws. URLEncoder
      // turns a space into '+', so "12 34" becomes "12+34".
      mPostalCode = postalCode;
      if (mPostalCode != null) {
        mPostalCode = URLEncoder.encode(mPostalCode, "UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
      if (Csx.debug())
        e.printStackTrace();
    }
  }

  @Override
  public ProviderFeed execute() throws EpgException {
    String reply = executeRequest();
    if (Csx.debug())
      Log.e(Providers.TAG, "reply:" + reply);
    return parseReply(reply);
  }

  @Override
  protected String query() {
    String query = Csx.uri() + "service_provider" +
        "?ak=" + Csx.key() +
        "&country=" + csx().country();
    // With a null postal code, the zipcode parameter is left out.
    if (mPostalCode != null) {
      query += "&zipcode=" + mPostalCode;
    }
    if (Csx.debug())
      Log.e(Providers.TAG, "query:" + query);
    return query;
  }

  private ProviderFeed parseReply(String reply) throws EpgException {
    ProviderFeed feed = new ProviderFeed();
    try {
      JSONObject j_root = new JSONObject(reply);

      JSONArray j_providers = Util.getJSONArray(j_root, "services");

      Provider provider = null;
      // A missing services array gives an empty feed rather than an error. Entries without an id
      // are skipped, and the name may be null.
      for (int i = 0; j_providers != null && i < j_providers.length(); i++) {
        JSONObject j_part = j_providers.getJSONObject(i);
        String id = Util.getString(j_part, "id");
        String name = Util.getString(j_part, "name");

        if (id == null)
          continue;

        provider = new Provider(id, name);
        feed.providers().add(provider);
      }
    } catch (JSONException e) {
      // Malformed JSON is rethrown as EpgException wrapping the cause.
      if (Csx.debug())
        e.printStackTrace();
      throw new EpgException(e);
    }
    return feed;
  }
}
