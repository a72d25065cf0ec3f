/*
 * Requests the program grid for a time window and turns it into a flat ProgramFeed. query builds
 * the URL from the channel hash id held by Csx, a UTC start time and a duration in seconds taken
 * from the optional date range. execute sends the request, and parseReply walks the channels and
 * then their airings. Only channels whose id matches an entry in the list given at construction
 * are kept, and each airing becomes its own Program with one Airing, plus genres and images.
 */
package com.draratro.epg.csx.io;

import android.util.Log;
import android.util.Pair;

import com.draratro.epg.Epg$Programs$List;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Genre;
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

public final class Programs$List extends Request implements Epg$Programs$List {
  private final List<Channel> mChannels;
  /**
   * Optional: a null range, or a range with missing parts, falls back to now and one hour in
   * getStartDate and getDuration.
   */
  private Pair<Date, Date> mDateRange;

  Programs$List(Csx csx, List<Channel> channels) {
    super(csx);
    mChannels = channels;
  }

  Programs$List(Csx csx, List<Channel> channels, Pair<Date, Date> dateRange, Pair<Integer, Integer> paging ) {
    this( csx, channels );
    mDateRange = dateRange;
  }

  @Override
  public ProgramFeed execute() throws EpgException {
    String reply = executeRequest();
    if (Csx.debug()) Log.e(Programs.TAG, "reply:" + reply);
    return parseReply(reply);
  }

  @Override
  protected String query() {
    String chIDs = Csx.getChannelHashId();
    String startDate = getStartDate();
    String duration = getDuration();

    String query = null;

    // Without a channel hash id, no URL is built and null is returned.
    if( chIDs == null) {
      query = null;
    } else {
      query = Csx.uri() + "epg/grid" +
          "?channels=" + chIDs + 
          "&starttime=" + startDate +
          "&duration=" + duration +
          "&ak=" + Csx.key();

      if (Csx.debug()) Log.e(Programs.TAG, "query:" + query);
    }
    return query;
  }

  private String getStartDate() {
    String d = null;
    // A new formatter is made per call because SimpleDateFormat is not thread-safe. The pattern
    // has no zone, so after formatting in UTC a literal Z is appended by hand.
    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    sd.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Falls back to the current time when there is no range or no start.
    Date date = ( mDateRange != null && mDateRange.first != null ) ? mDateRange.first : new Date();
    d = sd.format( date ) + "Z";
    return d;
  }

  private String getDuration() {
    // The result is in seconds, not milliseconds. A range from 18:00 to 21:00 gives 10,800,000 ms
    // / 1000 = 10800; an end equal to or before the start keeps 3600.
    long duration = 60 * 60; // 1 hour by default
    if ( mDateRange != null && mDateRange.first != null && mDateRange.second != null && mDateRange.second.after( mDateRange.first ) ) {
      duration = (mDateRange.second.getTime() - mDateRange.first.getTime() ) / 1000;
    }
    return String.valueOf( duration );
  }

  private ProgramFeed parseReply( String reply ) throws EpgException {
    // Start time for the elapsed-time log written in debug mode at the end.
    long start = System.currentTimeMillis();

    ProgramFeed feed = new ProgramFeed();
    try {
      JSONObject j_root = new JSONObject(reply);
      JSONArray j_channels = Util.getJSONArray( j_root, "channels" );
      if (j_channels != null) {
        for (int i = 0; i < j_channels.length(); i++) {
          JSONObject j_ch_info = j_channels.getJSONObject(i);

          String channel_id = Util.getString( j_ch_info, "id" );
          if (channel_id != null) {
            // Channels missing from mChannels are skipped together with their airings; when
            // mChannels is null, every channel is skipped.
            Channel channel = getChannel( channel_id );
            if (channel != null) {
              JSONArray j_programs = Util.getJSONArray( j_ch_info, "airings" );
              if (j_programs != null) {
                for (int j = 0; j < j_programs.length(); j++) {
                  JSONObject j_pr_info = j_programs.getJSONObject(j);

                  String id = Util.getString( j_pr_info, "id" );
                  String title = Util.getString( j_pr_info, "title" );
                  String subtitle = Util.getString( j_pr_info, "subtitle" );

                  // Airings without an id are dropped; the title may be null.
                  if (id == null) continue;

                  Program program = new Program( id, title, channel );
                  // The program is added to the feed first and then filled in, which works because
                  // the feed holds this same object.
                  feed.programs().add( program );
                  program.subtitle(subtitle);

                  String score = Util.getString( j_pr_info, "score" );
                  // A non-numeric score is logged in debug mode and leaves popularity unset.
                  if (score != null) {
                    try {
                      double popularity =  Double.valueOf(score).doubleValue();
                      program.popularity(popularity);
                    } catch ( NumberFormatException e ) {
                      if (Csx.debug()) Log.e( Programs.TAG, "bad score: " + score );
                    }
                  }

                  // Only the short synopsis is used here, whereas the detail request prefers the
                  // long one.
                  if ( program.description() == null ) {
                    JSONObject j_synopsis = Util.getJSONObject( j_pr_info, "synopsis" );
                    String desc = Util.getString( j_synopsis, "short" );
                    program.description(desc);
                  }

                  String time = Util.getString( j_pr_info, "starttime" );
                  // A missing or unparseable start time leaves 0, the epoch, instead of failing
                  // the parse.
                  long startTime = 0L;
                  if (time != null) {
                    startTime = getTime( time );
                  }
                  int duration = Util.getInt( j_pr_info, "duration" );

                  // The program was just created, so the hasImage checks only keep a size from
                  // being added twice.
                  JSONObject j_images = Util.getJSONObject( j_pr_info, "image_urls" );
                  String small = null, medium = null, large = null;

                  // image sizes: 0 = small, 1 = medium, 2 = large
                  if ( !program.hasImage( 0 ) ) {
                    small = Util.getString( j_images, "small" );
                    if (small != null) {
                      Image image = (new Image( small )).type( "TVPROGRAM_IMAGE" ).size( 0 );
                      program.images().add(image);
                    }
                  }
                  if ( !program.hasImage( 1 ) ) {
                    medium = Util.getString( j_images, "medium" );
                    if (medium != null) {
                      Image image = (new Image( medium )).type( "TVPROGRAM_IMAGE" ).size( 1 );
                      program.images().add(image);
                    }
                  }
                  if ( !program.hasImage( 2 ) ) {
                    large = Util.getString( j_images, "large" );
                    if (large != null) {
                      Image image = (new Image( large )).type( "TVPROGRAM_IMAGE" ).size( 2 );
                      program.images().add(image);
                    }
                  }

                  // The end time is start plus duration seconds times 1000; for example, a
                  // duration of 1800 gives start + 1,800,000 ms.
                  Airing airing = new Airing( program ).channel(channel).startTime(startTime).endTime( startTime + duration * 1000 );
                  program.airings().add(airing);

                  JSONArray j_categories = Util.getJSONArray( j_pr_info, "categories" );
                  // Genres follow the same rules as the detail parser: the top-level id and value
                  // are required, and a subcategory is attached as a child when its id exists.
                  for (int k = 0; j_categories != null && k < j_categories.length(); k++) {
                    JSONObject j_cat_info = j_categories.getJSONObject(k);
                    JSONObject j_cat1 = Util.getJSONObject( j_cat_info,"category" );
                    String id1 = Util.getIntInString( j_cat1, "id" );
                    String value1 = Util.getString( j_cat1, "value" );
                    JSONObject j_cat2 = Util.getJSONObject( j_cat_info, "subcategory" );
                    String id2 = Util.getIntInString( j_cat2, "id" );
                    String value2 = Util.getString( j_cat2, "value" );

                    if (id1 == null || value1 == null) continue;

                    if ( !program.hasGenre( id1, value1, id2, value2 ) ) {
                      Genre g1 = new Genre(id1, value1);
                      if (id2 != null) g1.addChild( new Genre(id2, value2) );
                      program.genres().add( g1 );
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch ( JSONException ex ) {
      if (Csx.debug()) ex.printStackTrace();
      throw new EpgException(ex);
    }

    if (Csx.debug()) 
      Log.e( "StopWatch", "parse reply end for ProgramFeed : elapsed time : " + (System.currentTimeMillis() - start) + " msecs." ); 

    return feed;
  }

  /**
   * Linear search by id that returns null when mChannels is null or nothing matches. channel_id
   * must be non-null, which parseReply checks before calling.
   */
  protected Channel getChannel( String channel_id ) {  
    if (mChannels != null ) {
      for (int i = 0; i < mChannels.size(); i++) {
        if ( channel_id.equals( mChannels.get(i).id() ) ) {
          return mChannels.get(i);
        }
      }
    } 

    return null;
  }

  /**
   * Parses the pattern in UTC. parse ignores trailing text, so a trailing Z is accepted. On
   * ParseException it logs in debug mode and returns 0.
   */
  protected long getTime( String datetime ) {
    long d = 0L;
    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    sd.setTimeZone(TimeZone.getTimeZone("UTC"));

    try {
      Date date = sd.parse(datetime);
      d = date.getTime();
    } catch( ParseException e ) {
      if (Csx.debug()) Log.e( Programs.TAG, e.getMessage() );
      if (Csx.debug()) e.printStackTrace();
    }
    return d;
  }
}
