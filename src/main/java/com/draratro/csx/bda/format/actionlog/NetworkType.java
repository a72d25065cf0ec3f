/*
 * Network kinds, each with a display string. getType maps a numeric string code to that string
 * through a private lookup map built like LocationType's.
 */
package com.draratro.csx.bda.format.actionlog;

import java.util.HashMap;
import java.util.Map;

public enum NetworkType implements EnumBase {
  UNKNOWN("Unknown"),
  OFFLINE("Offline"),
  WIRED("Wired"),
  WIFI("Wifi"),
  THREEG("3G"),
  LTE("LTE");

  private String value;

  NetworkType(String value) {
    this.value = value;
  }

  @Override
  public String getValue() {
    return value;
  }

  private static Map<String, String> type = new HashMap<String, String>() {
    private static final long serialVersionUID = 1L;

    {
      put("0", UNKNOWN.getValue());
      put("1", OFFLINE.getValue());
      put("2", WIRED.getValue());
      put("3", WIFI.getValue());
      put("4", THREEG.getValue());
      put("5", LTE.getValue());
    }
  };

  /**
   * Codes "0" to "5" map directly, and any other key, null included, falls back to "Unknown". For
   * example "4" gives "3G", not "THREEG".
   */
  public static String getType(String networkTypeName) {
    return type.containsKey(networkTypeName)
        ? type.get(networkTypeName)
        : type.get("0");
  }
}
