/*
 * Builds program requests bound to this data set's Csx: get creates a Programs$Get for a detail
 * lookup, and the list overloads create Programs$List grid requests. It also holds a debug
 * stopwatch whose start time is one static field shared by every caller.
 */
package com.draratro.epg.csx.io;

import android.util.Log;
import android.util.Pair;

import com.draratro.epg.Epg$Programs;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Program;

import java.util.Date;
import java.util.List;

public class Programs extends DataSet implements Epg$Programs {
  /**
   * Log tag used by the Programs$Get and Programs$List requests.
   */
  static final String TAG = Programs.class.getSimpleName();

  public Programs(Csx csx) {
    super(csx);
  }

  @Override
  public Programs$Get get(Program program, List<Channel> channels, Pair<Date, Date> dateRange ) {
    return new Programs$Get(csx(), program, channels, dateRange);
  }

  @Override
  public Programs$List list(List<Channel> channels) {
    return new Programs$List(csx(), channels);
  }

  @Override
  public Programs$List list(List<Channel> channels, Pair<Date, Date> dateRange) {
    // Without explicit paging, a (0, 0) pair is passed on.
    return new Programs$List(csx(), channels, dateRange,
                new Pair<Integer, Integer>(Integer.valueOf(0), Integer.valueOf(0)));
  }

  @Override
  public Programs$List list(List<Channel> channels, Pair<Date, Date> dateRange, Pair<Integer, Integer> paging ) {
    return new Programs$List(csx(), channels, dateRange, paging);
  }

  /**
   * Joins channel ids with commas: ids a, b, c give "a,b,c", and a null or empty list gives an
   * empty string.
   */
  private static String getChannelsIDs( List<Channel> channels ) {
    StringBuffer buff = new StringBuffer();

    if ( channels != null ) {
      int size = channels.size();

      for ( int i = 0; i < size; i++ ) {
        String s = channels.get(i).id();

        buff.append( channels.get(i).id() );
        if ( i < (size - 1) ) {
          buff.append( "," );
        }
      }
    }
    return buff.toString();
  }

  /*****    STOP WATCH        *****/
  static private long s_msec = 0L;
  public static void startStopWatch( String h ) {
    // The start time is recorded even when debugging is off; only the log line depends on
    // Csx.debug().
    s_msec = System.currentTimeMillis();
    if ( Csx.debug() ) {
      Log.e( "StopWatch", h + " started" );
    }
  }
  public static void checkStopWatch( String h ) {
    // Zero means the stopwatch was never started, so the first check starts it and reports about 0
    // ms.
    if ( s_msec == 0L ) {
      // start from this point if stop watch hasn't been started before
      s_msec = System.currentTimeMillis();
    }
    if ( Csx.debug() ) {
      long now = System.currentTimeMillis();

      long elapsed = (now - s_msec);
      Log.e( "StopWatch", h + " : elapsed time : " + elapsed + " msecs." );
    }
  }
}
