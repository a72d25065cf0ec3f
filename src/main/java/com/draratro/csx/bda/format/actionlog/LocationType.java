/*
 * Location kinds, each with a display string. getType turns a numeric string code into that
 * display string through a private lookup map.
 */
package com.draratro.csx.bda.format.actionlog;

import java.util.HashMap;
import java.util.Map;

public enum LocationType implements EnumBase {
  UNKNOWN("Unknown"),
  PRIVATE("Private"),
  COUNTRY("Country"),
  POSTCODE("Postcode"),
  COORDINATE_WGS84_GPS("Coordinate-WGS84-GPS"),
  COORDINATE_WGS84_MOBILEPHONECELLS("Coordinate-WGS84-MobilePhoneCells"),
  COORDINATE_WGS84_OTHER("Coordinate-WGS84-Other");

  private String value;

  LocationType(String value) {
    this.value = value;
  }

  @Override
  public String getValue() {
    return value;
  }

  /**
   * Filled by the initializer block of an anonymous HashMap subclass, which is why that subclass
   * has a serialVersionUID. Enum constants are built before this static field, so the getValue
   * calls here already see them.
   */
  private static Map<String, String> type = new HashMap<String, String>() {
    private static final long serialVersionUID = 1L;

    {
      put("0", UNKNOWN.getValue());
      put("1", PRIVATE.getValue());
      put("2", COUNTRY.getValue());
      put("3", POSTCODE.getValue());
      put("4", COORDINATE_WGS84_GPS.getValue());
      put("5", COORDINATE_WGS84_MOBILEPHONECELLS.getValue());
      put("6", COORDINATE_WGS84_OTHER.getValue());
    }
  };

  /**
   * Returns the string for codes "0" to "6" and falls back to the entry for "0" for any other key,
   * including null. For example "4" gives "Coordinate-WGS84-GPS" and "9" gives "Unknown".
   */
  public static String getType(String locationTypeName) {
    return type.containsKey(locationTypeName)
        ? type.get(locationTypeName)
        : type.get("0");
  }
}
