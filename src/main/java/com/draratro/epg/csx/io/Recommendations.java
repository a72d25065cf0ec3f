/*
 * Turns the recommendations JSON array from a program detail reply into a ProgramFeed of new
 * Program objects. Each entry with an id gets its title, every listed image size and the airings
 * that fall inside the optional time window. An airing's channel comes from the supplied list when
 * the id matches; otherwise a bare Channel is created. The window is captured once in the
 * constructor and read by isAiringWithinTimeRange, where zero bounds mean no filtering.
 */
package com.draratro.epg.csx.io;

import android.util.Pair;

import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommendations {
  private JSONArray mJRecommendations;
  private List<Channel> mChannels;
  private long timeRangeStart = 0;  // epoch time (msec)
  private long timeRangeEnd   = 0;  // epoch time (msec)

  Recommendations(JSONArray jrecommendations,
                  List<Channel> channels, Pair<Date, Date> dateRange) {
    mJRecommendations = jrecommendations;
    mChannels = channels;

    // The window is kept only when both ends exist and the start precedes the end; otherwise both
    // bounds stay 0.
    if (dateRange != null
        && dateRange.first != null && dateRange.second != null
        && dateRange.first.before(dateRange.second)) {
      timeRangeStart = dateRange.first.getTime();
      timeRangeEnd = dateRange.second.getTime();
    }
  }

  public ProgramFeed getRecommendations() throws EpgException {
    ProgramFeed feed = null;

    try {
      for (int i = 0; mJRecommendations != null && i < mJRecommendations.length(); i++) {

        // recommended program level
        JSONObject jrecommended = mJRecommendations.getJSONObject(i);

        String id = Util.getString( jrecommended, "id" );
        // Entries without an id are skipped and do not cause the feed to be created.
        if (id == null) continue;

        Program program = new Program();
        program.id( id );

        String title = Util.getString( jrecommended, "title" );
        program.title( title );

        // Every size present is added, since the Program is new and has no images yet.
        JSONObject j_images = Util.getJSONObject( jrecommended, "image_urls" );
        String small = Util.getString( j_images, "small" );
        String medium = Util.getString( j_images, "medium" );
        String large = Util.getString( j_images, "large" );

        // image sizes: 0 = small, 1 = medium, 2 = large
        if ( small != null ) {
          Image image = (new Image( small )).type( "TVPROGRAM_IMAGE" ).size( 0 );
          program.images().add(image);
        }
        if ( medium != null ) {
          Image image = (new Image( medium )).type( "TVPROGRAM_IMAGE" ).size( 1 );
          program.images().add(image);
        }
        if ( large != null ) {
          Image image = (new Image( large )).type( "TVPROGRAM_IMAGE" ).size( 2 );
          program.images().add(image);
        }

        // Retrieve airing information (list)
        JSONArray airings = Util.getJSONArray( jrecommended, "airing" );
        for (int j = 0; airings != null && j < airings.length(); j++) {

          // recommended program airing level
          JSONObject airing = airings.getJSONObject(j);

          String startTimeString = Util.getString( airing, "starttime" );
          int duration = Util.getInt( airing, "duration" );
          String channelId = Util.getString( airing, "channelid" );

          // Adjust time to epoch time for comparison
          long startTime = getTime( startTimeString ); // epoch time (msec)
          // getTime throws EpgException on a missing or bad starttime. That is not a
          // JSONException, so it escapes the catch below and ends the whole parse. A duration of
          // 3600 puts the end 3,600,000 ms after the start.
          long endTime = duration * 1000 + startTime; // epoch time (msec)

          // If channel information is available, set.
          Channel channel;
          // Airings with no channel id, or outside the window, are dropped, but the program itself
          // is still added to the feed.
          if (channelId != null && isAiringWithinTimeRange(startTime, endTime)) {
            channel = getChannel( channelId );
            if (channel == null) {
              channel = new Channel( channelId );
            }
            // The program keeps the channel of its first kept airing.
            if (program.channel() == null) {
              program.channel( channel );
            }

            // Create airing object
            Airing newAiring = new Airing( program );
            newAiring
                .channel( channel )
                .startTime( startTime )
                .endTime( endTime );

            // Add to the recommended program object
            program.airings().add( newAiring );
          }
        }

        // The feed stays null until a recommendation with an id is found.
        if (feed == null) {
          feed = new ProgramFeed();
        }
        feed.add( program );
      }
    } catch ( JSONException e ) {
      if (Csx.debug()) e.printStackTrace();
      // The exception message is the whole recommendations array text rather than the cause.
      throw new EpgException( mJRecommendations.toString() );
    }
    return feed;
  }

  private boolean isAiringWithinTimeRange(long startTime, long endTime) {
    if (timeRangeStart == 0 || timeRangeEnd == 0) {
      return true;
    }
    // Overlap test: with an 18:00–20:00 window, an airing from 17:30 to 18:30 is kept, but one
    // starting at 20:00 is not, because its start is not before the window's end.
    return startTime < timeRangeEnd && endTime > timeRangeStart;
  }

  /**
   * Unlike the grid parser, a missing or unparseable time here throws instead of returning 0.
   */
  private long getTime( String datetime ) throws EpgException {
    if (datetime == null) {
      throw new EpgException( "no starttime" );
    }
    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    sd.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      Date date = sd.parse(datetime);
      return date.getTime();
    } catch( ParseException e ) {
      if (Csx.debug()) e.printStackTrace();
      throw new EpgException(datetime);
    }
  }

  /**
   * Linear search by id that returns null when there is no list or no match.
   */
  private Channel getChannel( String channelId ) {
    if (mChannels != null ) {
      for (int i = 0; i < mChannels.size(); i++) {
        if ( channelId.equals( mChannels.get(i).id() ) ) {
          return mChannels.get(i);
        }
      }
    } 
    return null;
  }
}
