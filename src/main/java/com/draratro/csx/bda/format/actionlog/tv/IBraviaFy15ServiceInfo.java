/*
 * Accessor contract for nine service fields, one setter and one getter each, implemented by
 * BraviaFy15ServiceInfo. Its nested LogResource enum supplies the strings that class ties its log
 * resource to.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.EnumBase;

public interface IBraviaFy15ServiceInfo {

  void setArea(Integer area);

  void setDeviceId(String deviceId);

  void setModelId(String modelId);

  void setProductId(String productId);

  void setRevision(String revision);

  void setCountryCode(String countryCode);

  void setLanguageCode(String languageCode);

  void setSoftwareVersionCode(String softwareVersionCode);

  void setTunerType(String tunerType);

  Integer getArea();

  String getDeviceId();

  String getModelId();

  String getProductId();

  String getRevision();

  String getCountryCode();

  String getLanguageCode();

  String getSoftwareVersionCode();

  String getTunerType();

  /**
   * getValue returns "Home", "Shop" or "Dev", not the constant names.
   */
  public enum LogResource implements EnumBase {
    HOME("Home"),
    SHOP("Shop"),
    DEV("Dev");

    private String value;

    LogResource(String value) {
      this.value = value;
    }

    @Override
    public String getValue() {
      return value;
    }

  }

}
