/*
 * Service identifiers, each returning a fixed string from getValue that differs from name(). For
 * example, PC_WITH_NASNE gives "PCWithNasne".
 */
package com.draratro.csx.bda.format.actionlog;

public enum ServiceId implements EnumBase {
  UNKNOWN("Unknown"),
  BD_RECORDER("BD_Recorder"),
  SOCIAL_TV("SocialTV"),
  SMASH("SMASH"),
  ARIAKE("ARIAKE"),
  BRAVIA_FY15("BraviaFY15"),
  BRAVIA_BI("BraviaBI"),
  SPOT("SPOT"),
  VEDETT("VEDETT"),
  PC_WITH_NASNE("PCWithNasne"),
  SONGPAL("SongPal"),;

  private String value;

  ServiceId(String value) {
    this.value = value;
  }

  @Override
  public String getValue() {
    return value;
  }

}
