package com.draratro.csx.bda.format.actionlog;

/**
 * Kinds of user id with fixed strings. DEVICE_ID gives "DeviceID", so use getValue rather than
 * name().
 */
public enum UidType implements EnumBase {
  CSXGID("CSXGID"),
  DEVICE_ID("DeviceID"),
  ANONYMOUS("Anonymous"),
  CSXGUID("CSXGUID"),
  ;

  private String value;

  UidType(String value) {
    this.value = value;
  }

  @Override
  public String getValue() {
    return value;
  }

}
