/*
 * Content kinds, each with a fixed integer code, and Content.getTypeId points its Restriction at
 * this enum, which ties a content's type id to these codes. The codes fall in three separate
 * ascending ranges: 0x0000 to 0x002A, 0x03E9 to 0x03F8 and 0x2328 to 0x232E.
 */
package com.draratro.csx.bda.format.actionlog;

/**
 * getValue returns the fixed code below, not the ordinal. The codes skip 0x0007 and 0x0029.
 */
public enum ContentTypeId implements EnumBase {
  PRIVATE_FOR_APPLICATION(0x0000),
  APPLICATION(0x0001),
  AD(0x0002),
  MUSIC(0x0003),
  MOVIE(0x0004),
  WEB_SITE(0x0005),
  ERROR(0x0006),
  /**
   * Ordinal and code split here: CSX_WINDOW is the eighth constant, ordinal 7, but its code is
   * 0x0008, so mapping codes by position would misread every later entry.
   */
  CSX_WINDOW(0x0008),
  NONE(0x0009),
  BYTE_STREAMDATA_AMAZONS3(0x000A),
  QRIOCITY_VIDEO(0x000B),
  SEARCHFRONT_SEARCH_INFO(0x000C),
  PHOTO(0x000D),
  CONTAINER(0x000E),
  EXIF_PRINT(0x000F),
  FACIAL_RECOGNITION_RESULT_SUMMARY(0x0010),
  API(0x0011),
  CHANNEL(0x0012),
  PROGRAM(0x0013),
  INPUT(0x0014),
  CAST(0x0015),
  KEYWORD(0x0016),
  GRACENOTE_MUSIC(0x0017),
  GRACENOTE_MOVIE(0x0018),
  CHANNEL_MAPPING_INFO(0x0019),
  FACIAL_RECOGNITION_RESULT(0x001A),
  SPOT(0x001B),
  RSS(0x001C),
  FEED(0x001D),
  MESSAGE(0x001E),
  PACKAGE(0x001F),
  FEATURED(0x0020),
  CATEGORY(0x0021),
  SNS(0x0022),
  RANKING(0x0023),
  YML(0x0024),
  STORAGE(0x0025),
  API_INFO(0x0026),
  VIDEO(0x0027),
  RECORDED_PROGRAM(0x0028),
  DRADATEC_CONTENT(0x002A),
  TV_PROGRAM(0x03E9),
  DEVICE(0x03EA),
  SCREEN(0x03EB),
  SETTING(0x03EC),
  RUNNING(0x03ED),
  WORKOUT(0x03EE),
  ERROR_INFO(0x03EF),
  REPORT_INFO(0x03F0),
  EVENT(0x03F1),
  CHAPTER(0x03F2),
  WEB_PAGE(0x03F3),
  REMOTE_CONTENT(0x03F4),
  AXEL_SPRINGER_CONTENT(0x03F5),
  MEDIA_CONTENT(0x03F6),
  VIDEO_CONTENT(0x03F7),
  DISC_CONTENT(0x03F8),
  PROGRAM_CDN(0x2328),
  MUSIC_CDN(0x2329),
  VOICE_AGENT_CDN(0x232A),
  SONGPAL_MUSIC_META(0x232B),
  SONGPAL_MDC(0x232C),
  SONGPAL_APPLICATION_INFO(0x232D),
  SONGPAL_ERROR_INFO(0x232E),;

  /**
   * Set once by the constructor and handed out boxed by getValue.
   */
  private Integer value;

  ContentTypeId(Integer value) {
    this.value = value;
  }

  @Override
  public Integer getValue() {
    return value;
  }

}
