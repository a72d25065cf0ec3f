/*
 * Lists search service types keyed by service id strings. An incoming id or SearchEntry resolves
 * to a constant by comparing URI authorities rather than whole ids. extractAuthority parses the id
 * with android.net.Uri and falls back to the raw string when there is no authority. That fallback
 * is how INVALID's plain id still matches itself.
 */
package com.draratro.tvsideview.common.search;

import app.search.SearchEntry;

import android.net.Uri;

/**
 * Content Search Service's Service Type.<br />
 *
 */
public enum CssServiceType {
  INVALID("invalid"),
  TV_PROGRAM("service://tv"),
  VIDEO_UNLIMITED("service://qriocity_video"),
  MUSIC_UNLIMITED("service://qriocity_music"),
  REC_TITLE("local.service://rec_title"), // local
  YOUTUBE("local.service://youtube"), // local
  CRACKLE("service://crackle");

  private String serviceId;

  private CssServiceType(String serviceId)
  {
    this.serviceId = serviceId;
  }

  @Override
  public String toString()
  {
    return this.serviceId;
  }

  /**
   * サービスIDから CssServiceType を取得する.<br />
   * CssServiceType に登録されていない場合は CssServiceType.INVALID が返る.<br/>
   *
   * @param serviceId サービスID
   * @return CssServiceType. 登録されていない場合は CssServiceType.INVALID.
   */
  public static CssServiceType getValueById(final String serviceId)
  {
    final String authority = extractAuthority( serviceId );
    for ( CssServiceType status : values() ) {
      if ( status.getAuthority().equals( authority ) ) {
        return status;
      }
    }
    return CssServiceType.INVALID;
  }

  /**
   * SearchEntry から CssServiceType を取得する.<br />
   * CssServiceType に登録されていない場合は CssServiceType.INVALID が返る.<br />
   *
   * @param info SearchEntry
   * @return CssServiceType. 登録されていない場合は CssServiceType.INVALID.
   */
  public static CssServiceType getValueById(final SearchEntry info)
  {
    return getValueById( info.getUri() );
  }

  public static CssServiceType[] getAll()
  {
    return new CssServiceType[] {
        INVALID, TV_PROGRAM, VIDEO_UNLIMITED, MUSIC_UNLIMITED, REC_TITLE, YOUTUBE, CRACKLE
    };
  }

  public static String extractAuthority(final String serviceId)
  {
    if ( serviceId == null ) {
      return null;
    }
    final Uri serviceUri = Uri.parse( serviceId );
    final String authority = serviceUri.getAuthority();
    return authority != null ? authority : serviceId;
  }

  public String getAuthority()
  {
    return extractAuthority( serviceId );
  }

}
