/*
 * Fetches the detail record for one program and merges it into the Program object passed in,
 * returning that same object. execute sends the request, and parseReply copies the title, subtitle
 * and description, then adds genres, missing image sizes and contributors. Any recommendations
 * array goes to Recommendations along with the channel list and date range kept from construction.
 * Existing fields are overwritten only by non-null reply values, so data already on the program
 * stays where the detail reply is silent.
 */
package com.draratro.epg.csx.io;

import android.util.Log;
import android.util.Pair;

import com.draratro.epg.Epg$Programs$Get;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Contributor;
import com.draratro.epg.model.Contributor;
import com.draratro.epg.model.Genre;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Programs$Get extends Request implements Epg$Programs$Get {
  /**
   * Target of the merge: parseReply changes this object in place and returns it, so the caller's
   * reference sees every change.
   */
  Program mProgram;
  List<Channel> mChannels;
  /**
   * Not read here; it is passed unchanged to Recommendations, which uses it only to filter
   * recommended airings by time.
   */
  Pair<Date, Date> mDateRange;

  public Programs$Get(Csx csx, Program program, List<Channel> channels, Pair<Date, Date> dateRange ) {
    super(csx);
    mProgram = program;
    mChannels = channels;
    mDateRange = dateRange;
  }

  @Override
  public Program execute() throws EpgException {
    // The reply is the raw JSON text; when Csx.debug() is set, it is logged in full before
    // parsing.
    String reply = executeRequest();
    if (Csx.debug()) Log.e(Programs.TAG, "reply:" + reply);
    return parseReply(reply);
  }

  private Program parseReply(String reply) throws EpgException {
    try {
      JSONObject j_root = new JSONObject(reply);

      String title = Util.getString( j_root, "title" );
      String subtitle = Util.getString( j_root, "subtitle" );

      // Prefers the long synopsis text and falls back to the short one only when a synopsis object
      // exists but has no long text.
      JSONObject j_synopsis = Util.getJSONObject( j_root, "synopsis" );
      String description = Util.getString( j_synopsis, "long" );
      if ( j_synopsis != null && description == null ) {
        description = Util.getString( j_synopsis, "short" );
      }

      // The null checks keep values set earlier, for example from the grid, when the detail reply
      // omits a field.
      if ( title != null ) mProgram.title(title);
      if ( subtitle != null ) mProgram.subtitle(subtitle);
      if ( description != null ) mProgram.description(description);

      JSONArray j_categories = Util.getJSONArray( j_root, "categories" );
      // The null check sits in the loop condition, so a missing categories array simply skips the
      // loop.
      for (int i = 0; j_categories != null && i < j_categories.length(); i++) {
        JSONObject j_info = j_categories.getJSONObject(i);

        JSONObject j_cat1 = Util.getJSONObject( j_info, "category" );
        JSONObject j_cat2 = Util.getJSONObject( j_info, "subcategory" );

        String id1 = Util.getIntInString( j_cat1, "id" );
        String value1 = Util.getString( j_cat1, "value" );
        String id2 = Util.getIntInString( j_cat2, "id" );
        String value2 = Util.getString( j_cat2, "value" );

        // An entry without a top-level id or value adds nothing, even if it has a subcategory.
        if (id1 == null || value1 == null) continue;

        // Entries that hasGenre already reports are skipped. A subcategory becomes a child only
        // when its id was read, and its value may still be null.
        if ( !mProgram.hasGenre( id1, value1, id2, value2 ) ) {
          Genre g1 = new Genre( id1, value1 );
          mProgram.genres().add( g1 );

          if (id2 != null) {
            Genre g2 = new Genre( id2, value2 );
            g1.children().add( g2 );
          }
        }
      }

      JSONObject j_images = Util.getJSONObject( j_root, "image_urls" );
      if (j_images != null) {
        // Each size is read only if the program lacks it, so images already on the program take
        // precedence over the detail reply's.
        String small = null, medium = null, large = null;

        // image sizes: 0 = small, 1 = medium, 2 = large
        if ( !mProgram.hasImage( 0 ) ) {
          small = Util.getString( j_images, "small" );
          if (small != null) {
            Image image = new Image( small ).type( "TVPROGRAM_IMAGE" ).size( 0 );
            mProgram.images().add(image);
          }
        }
        if ( !mProgram.hasImage( 1 ) ) {
          medium = Util.getString( j_images, "medium" );
          if (medium != null) {
            Image image = new Image( medium ).type( "TVPROGRAM_IMAGE" ).size( 1 );
            mProgram.images().add(image);
          }
        }
        if ( !mProgram.hasImage( 2 ) ) {
          large = Util.getString( j_images, "large" );
          if (large != null) {
            Image image = new Image( large ).type( "TVPROGRAM_IMAGE" ).size( 2 );
            mProgram.images().add(image);
          }
        }
      }

      JSONArray j_contributors = Util.getJSONArray( j_root, "contributors" );
      for (int i = 0; j_contributors != null && i < j_contributors.length(); i++) {
        JSONObject j_info = j_contributors.getJSONObject(i);

        // Contributors without an id are skipped; the name may stay null.
        String id = Util.getString( j_info, "id" );
        if (id == null) continue;
        String name = Util.getString( j_info, "name" );

        Contributor contributor = new Contributor(id);
        contributor.name(name);

        JSONObject j_images_c = Util.getJSONObject( j_info, "image_urls" );
        String small = Util.getString( j_images_c, "small" );
        String medium = Util.getString( j_images_c, "medium" );
        String large = Util.getString( j_images_c, "large" );

        // Unlike program images, every size present is added, because each Contributor is built
        // fresh here.
        if (small != null) {
          Image image = new Image(small).type("TVPROGRAM_IMAGE").size(0);
          contributor.images().add(image);
        }
        if (medium != null) {
          Image image = new Image(medium).type("TVPROGRAM_IMAGE").size(1);
          contributor.images().add(image);
        }
        if (large != null) {
          Image image = new Image(large).type("TVPROGRAM_IMAGE").size(2);
          contributor.images().add(image);
        }
        String type = Util.getString( j_info, "type" );
        String character = Util.getString( j_info, "character" );
        // A contribution needs both type and character; otherwise the contributor is added with no
        // contributions.
        if (type != null && character != null) {
          Contributor.Contribution cont = new Contributor.Contribution();
          cont.type(type).role(character);
          contributor.contributions().add(cont);
        }
        mProgram.contributors().add(contributor);
      }

      JSONArray j_recommended = Util.getJSONArray( j_root, "recommendations" );
      if (j_recommended != null) {
        Recommendations recommendations = new Recommendations(j_recommended, mChannels, mDateRange);
        ProgramFeed feed = recommendations.getRecommendations();
        // The feed is null when no recommendation has an id, and it is stored as returned.
        mProgram.recommendations(feed);
      }
      
    } catch ( JSONException e ) {
      // JSON errors are rethrown as EpgException wrapping the cause; the program may already hold
      // fields merged before the failure.
      if (Csx.debug()) e.printStackTrace();
      throw new EpgException(e);
    }
    return mProgram;
  }

  @Override
  protected String query() {
    // The detail URL is built from the service base, API key, user id and program id, for example
    // base + epg/detail?ak=K&userid=U&programid=P.
    String query = Csx.uri() + "epg/detail" +
        "?ak=" + Csx.key() +
        "&userid=" + csx().userId() +
        "&programid=" + mProgram.id();
    // The channels value comes from Csx.getChannelHashId(), not from mChannels; the list only
    // decides whether the parameter is sent.
    if (mChannels != null) {
      query += "&channels=" + Csx.getChannelHashId(); 
    }
    if (Csx.debug()) Log.e( Programs.TAG, "query:" + query );
    return query;
  }
}
