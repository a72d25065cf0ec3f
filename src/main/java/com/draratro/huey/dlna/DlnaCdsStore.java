/*
 * Defines the content URI scheme, column names and option names for a content provider of UPnP
 * content directory objects, whose columns are DIDL-Lite property names such as dc:title. It also
 * converts between a server UDN plus object ID and those URIs. The builders check their arguments,
 * URL-encode the object ID into a single path segment and may append a suffix such as metadata or
 * search. The parsers reverse this by reading path segments back out. getOptionBoolean reads query
 * flags with defaults, COLUMNAME_MAP links MediaStore audio columns to CDS columns, and the nested
 * Cursor class holds extra keys, respond names and status values.
 */
package com.draratro.huey.dlna;

import android.net.Uri;
import android.provider.MediaStore;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class DlnaCdsStore {

  public static final String AUTHORITY = "com.draratro.tvsideview.huey.cds";

  /**
   * Column names are DIDL-Lite element and attribute names, and an attribute of an element is
   * written element@attribute, as in res@duration. Only UID and RESPONSE_ORDER use underscore
   * names instead.
   */
  public static final String ID = "@id";
  public static final String TITLE = "dc:title";
  public static final String UID = "_id";
  public static final String PARENT_ID = "@parentID";
  public static final String CLASS = "upnp:class";
  public static final String RESTRICTED = "@restricted";
  public static final String CREATOR = "dc:creator";
  public static final String DATE = "dc:date";
  public static final String PROTOCOLINFO = "res@protocolInfo";
  public static final String ALBUM = "upnp:album";
  public static final String ARTIST = "upnp:artist";
  public static final String GENRE = "upnp:genre";
  public static final String ALBUM_ART = "upnp:albumArtURI";
  /**
   * Built from ALBUM_ART, this gives upnp:albumArtURI@dlna:profileID, the profile attribute of the
   * album art element.
   */
  public static final String PROFILE_ID = ALBUM_ART + "@dlna:profileID";
  public static final String DURATION = "res@duration";
  public static final String RESOLUTION = "res@resolution";
  public static final String RESPONSE_ORDER = "_num_";
  public static final String REF_ID = "@refID";

  public static final String RES = "res";
  public static final String OBJECT_CONTAINER = "object.container";
  public static final String OBJECT_CONTAINER_ALBUM_MUSIC_ALBUM = "object.container.album.musicAlbum";
  public static final String OBJECT_ITEM = "object.item";
  public static final String OBJECT_ITEM_IMAGE_ITEM = "object.item.imageItem";
  public static final String OBJECT_ITEM_AUDIO_ITEM = "object.item.audioItem";
  public static final String OBJECT_ITEM_VIDEO_ITEM = "object.item.videoItem";

  /**
   * OPTION_METADATA and OPTION_SEARCH are the path suffixes appended by getMetadataUri and
   * getSearchUri. OPTION_SYSTEM_UPDATE_ID and OPTION_BROWSE are the two query flags that
   * getOptionBoolean treats as true when absent.
   */
  public static final String OPTION_METADATA = "metadata";
  public static final String OPTION_SYSTEM_UPDATE_ID = "system_update_id";
  public static final String OPTION_BROWSE = "browse";
  public static final String OPTION_SEARCH = "search";
  public static final String OPTION_CLEAR_CACHE = "clear_cache";
  public static final String OPTION_WAIT_THREAD_TERMINATION = "wait_thread_termination";

  public static final String TYPE_METADATA = "vnd.android.cursor.item/vnd.cds.file";
  public static final String TYPE_OBJECT = "vnd.android.cursor.dir/vnd.cds.list";
  public static final String TYPE_SEARCH = "vnd.android.cursor.search/vnd.cds.list";

  public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

  public static Uri getObjectUri(String udn, String objectId) {
    if (udn == null || udn.length() == 0) {
      throw new IllegalArgumentException("udn is null or empty string");
    } else if (objectId == null || objectId.length() == 0) {
      throw new IllegalArgumentException("id is null or empty string");
    }

    return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + "/" + URLEncoder.encode(objectId));
  }

  /**
   * Same as getObjectUri with /metadata appended, so getIdFromUri still finds the ID as the second
   * segment.
   */
  public static Uri getMetadataUri(String udn, String objectId) {
    if (udn == null || udn.length() == 0) {
      throw new IllegalArgumentException("udn is null or empty string");
    } else if (objectId == null || objectId.length() == 0) {
      throw new IllegalArgumentException("id is null or empty string");
    }

    return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + "/" + URLEncoder.encode(objectId) + "/" + OPTION_METADATA);
  }

  public static Uri getPseudoSearchUri(String udn, String searchTarget) {
    if (udn == null || udn.length() == 0) {
      throw new IllegalArgumentException("udn is null or empty string");
    } else if (searchTarget == null || searchTarget.length() == 0) {
      throw new IllegalArgumentException("suffix is null or empty string");
    }

    return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + searchTarget + "/");
  }

  public static Uri getSearchUri(String udn, String objectId) {
    if (udn == null || udn.length() == 0) {
      throw new IllegalArgumentException("udn is null or empty string");
    } else if (objectId == null || objectId.length() == 0) {
      throw new IllegalArgumentException("id is null or empty string");
    }
    return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + "/" + URLEncoder.encode(objectId) + "/" + OPTION_SEARCH);
  }

  /**
   * Reads the second path segment in encoded form and decodes it with URLDecoder, the inverse of
   * the URLEncoder the builders use. Uri's own decoded segments would not work, because URLEncoder
   * turns a space into + and Uri decoding leaves + alone, so ID a b would come back as a+b. Fewer
   * than two segments throws IllegalArgumentException.
   */
  public static String getIdFromUri(Uri uri) {
    if (uri == null) {
      throw new IllegalArgumentException("uri is null");
    }
    List<String> segments = uri.getPathSegments();

    if (segments.size() < 2) {
      throw new IllegalArgumentException("Invalid Uri");
    }

    return URLDecoder.decode(getEncodedPathSegment(uri, 1));
  }

  /**
   * Splits the raw encoded path on / and counts only non-empty pieces, which skips the empty piece
   * before the leading slash. For /u/0%2F1/metadata, index 0 is u and index 1 is 0%2F1. Returns
   * null when there are no more than index non-empty pieces.
   */
  private static String getEncodedPathSegment(Uri uri, int index) {
    int count = 0;
    for (String segment : uri.getEncodedPath().split("/")) {
      if (segment.length() > 0 && count++ == index) {
        return segment;
      }
    }
    return null;
  }

  /**
   * Returns the first segment as Uri decodes it. The builders insert the UDN without URLEncoder,
   * so no URLDecoder step is applied here.
   */
  public static String getUdnFromUri(Uri uri) {
    if (uri == null) {
      throw new IllegalArgumentException("uri is null");
    }

    List<String> segments = uri.getPathSegments();

    if (segments.size() < 1) {
      throw new IllegalArgumentException("Invalid Uri");
    }
    return segments.get(0);
  }

  /**
   * Returns false for a null uri or a null name. A present parameter is true only if its value
   * equals true ignoring case, so 1 or yes give false. An absent parameter defaults to true for
   * system_update_id and browse, matched ignoring case, and to false for any other name.
   */
  public static boolean getOptionBoolean(Uri uri, String queryParam) {
    if (uri == null || queryParam == null) {
      return false;
    }

    String paramValue = uri.getQueryParameter(queryParam);

    if (paramValue != null) {
      return Boolean.valueOf(paramValue);
    } else {
      if (queryParam.equalsIgnoreCase(OPTION_SYSTEM_UPDATE_ID)
          || queryParam.equalsIgnoreCase(OPTION_BROWSE)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Public and mutable, and filled once in the static block below. Keys are MediaStore audio
   * column names and values are the matching CDS columns; for example, the MediaStore DATA column
   * maps to res.
   */
  public static final HashMap<String, String> COLUMNAME_MAP = new HashMap<String, String>();
  static {
    COLUMNAME_MAP.put(MediaStore.Audio.AudioColumns.TITLE, DlnaCdsStore.TITLE);
    COLUMNAME_MAP.put(MediaStore.Audio.AudioColumns.DATE_ADDED, DlnaCdsStore.DATE);
    COLUMNAME_MAP.put(MediaStore.Audio.AudioColumns.DATA, DlnaCdsStore.RES);
    COLUMNAME_MAP.put(MediaStore.Audio.AudioColumns.ALBUM, DlnaCdsStore.ALBUM);
    COLUMNAME_MAP.put(MediaStore.Audio.AudioColumns.ARTIST, DlnaCdsStore.ARTIST);
    COLUMNAME_MAP.put(MediaStore.Audio.AudioColumns.DURATION, DlnaCdsStore.DURATION);
  }

  /**
   * Although it is an inner class, it holds only compile-time constants, which can be read as
   * DlnaCdsStore.Cursor.NAME without any instance.
   */
  public class Cursor {
    public static final String EXTRA_BROWSE_STATUS = "BrowseStatus";
    public static final String EXTRA_BROWSE_ERROR = "BrowseError";
    public static final String EXTRA_ERROR_NUMBER = "ErrorNo";
    public static final String EXTRA_ERROR_MESSAGE = "ErrorMsg";
    public static final String EXTRA_TOTAL_MATCHES = "TotalMatches";

    public static final String RESPOND_METADATA_URI = "MetaDataURI";
    public static final String RESPOND_CLEAR_CACHE_ALL = "ClearCacheAll";
    public static final String RESPOND_CLEAR_CACHE_EXPIRED = "ClearCacheExpired";
    public static final String RESPOND_CLEAR_CACHE_OTHERS = "ClearCacheOthers";
    public static final String RESPOND_CLEAR_CACHE_UDN = "ClearCacheUDN";
    public static final String RESPOND_GET_STATUS = "GetBgThreadStatus";
    public static final String RESPOND_SET_STATUS = "SetBgThreadStatus";
    public static final String RESPOND_DUMP_CACHED_DATABASE = "DumpCachedDatabase";
    public static final String RESPOND_CLOSE_CURSOR = "CloseCursor";

    // Browse status values
    public static final String BROWSE_STATUS_INITIATED = "INITIATED";
    public static final String BROWSE_STATUS_RUNNING = "RUNNING";
    public static final String BROWSE_STATUS_FINISHED = "FINISHED";
    public static final String BROWSE_STATUS_ABORTED = "ABORTED";
    public static final String BROWSE_STATUS_SELECT_SERVER_ERROR = "SEVER_NOT_FOUND";

    public static final String BROWSE_STATUS_OK = "OK";

    // Background thread status values
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 0;
    public static final int STATUS_UNKNOWN = -1;
  }
}
