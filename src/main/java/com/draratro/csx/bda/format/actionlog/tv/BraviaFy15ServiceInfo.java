/*
 * Service info for one TV device family: area, identifiers, locale codes, software and tuner
 * details, and a log resource, each held as a nullable field with plain accessors. Validation
 * rules sit on the getters as Restriction annotations built from the constants here, so editing a
 * constant changes the annotated rule. Every field starts null. Model, product, revision, country
 * code, language code and log resource are the getters marked mandatory. csxguid, calDeviceId and
 * logResource are not part of IBraviaFy15ServiceInfo.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class BraviaFy15ServiceInfo extends TvServiceInfo implements IBraviaFy15ServiceInfo {

  /**
   * These become the max and min of the Restriction on getArea, giving area a range of 10 to 62.
   * Unlike the length constants below, they are public.
   */
  public static final int AREA_MAX = 62;
  public static final int AREA_MIN = 10;

  /**
   * Each MAX and MIN pair below feeds the max and min of one getter's Restriction. For example,
   * getDeviceId gets 255 and 1.
   */
  private static final int DEVICE_ID_MAX_LENGTH = 255;
  private static final int DEVICE_ID_MIN_LENGTH = 1;

  private static final int MODEL_ID_MAX_LENGTH = 32;
  private static final int MODEL_ID_MIN_LENGTH = 1;

  private static final int PRODUCT_ID_MAX_LENGTH = 32;
  private static final int PRODUCT_ID_MIN_LENGTH = 1;

  private static final int REVISION_MAX_LENGTH = 32;
  private static final int REVISION_MIN_LENGTH = 1;

  /**
   * Anchored patterns that require exactly three letters, uppercase for country and lowercase for
   * language. "JPN" fits the first, "jpn" fits the second, and "JP" fits neither.
   */
  public static final String COUNTRY_CODE_REGEX = "^[A-Z]{3}$";
  public static final String LANGUAGE_CODE_REGEX = "^[a-z]{3}$";

  /**
   * Describes a run of 16 to 20 digits. Unlike the two patterns above, it has no ^ and $ anchors.
   */
  private static final String CSX_GUID_REGEX = "[0-9]{16,20}";

  private static final int CAL_DEVICE_ID_MAX_LENGTH = 255;
  private static final int CAL_DEVICE_ID_MIN_LENGTH = 1;

  private static final int SOFTWARE_VERSION_CODE_MAX_LENGTH = 128;
  private static final int SOFTWARE_VERSION_CODE_MIN_LENGTH = 1;

  private static final int TUNER_TYPE_MAX_LENGTH = 128;
  private static final int TUNER_TYPE_MIN_LENGTH = 1;

  private Integer area = null;
  private String deviceId = null;
  private String modelId = null;
  private String productId = null;
  private String revision = null;
  private String countryCode = null;
  private String languageCode = null;

  private String csxguid = null;
  private String calDeviceId = null;
  private String softwareVersionCode = null;
  private String tunerType = null;

  private String logResource = null;

  public BraviaFy15ServiceInfo() {}

  @Override
  @Restriction(max = AREA_MAX, min = AREA_MIN)
  public Integer getArea() {
    return area;
  }

  @Override
  public void setArea(final Integer area) {
    this.area = area;
  }

  @Override
  @Restriction(max = DEVICE_ID_MAX_LENGTH, min = DEVICE_ID_MIN_LENGTH)
  public String getDeviceId() {
    return deviceId;
  }

  @Override
  public void setDeviceId(final String deviceId) {
    this.deviceId = deviceId;
  }

  @Override
  @Restriction(mandatory = true, max = MODEL_ID_MAX_LENGTH, min = MODEL_ID_MIN_LENGTH)
  public String getModelId() {
    return modelId;
  }

  @Override
  public void setModelId(final String modelId) {
    this.modelId = modelId;
  }

  @Override
  @Restriction(mandatory = true, max = PRODUCT_ID_MAX_LENGTH, min = PRODUCT_ID_MIN_LENGTH)
  public String getProductId() {
    return productId;
  }

  @Override
  public void setProductId(final String productId) {
    this.productId = productId;
  }

  @Override
  @Restriction(mandatory = true, max = REVISION_MAX_LENGTH, min = REVISION_MIN_LENGTH)
  public String getRevision() {
    return revision;
  }

  @Override
  public void setRevision(final String revision) {
    this.revision = revision;
  }

  @Override
  @Restriction(mandatory = true, regex = COUNTRY_CODE_REGEX)
  public String getCountryCode() {
    return countryCode;
  }

  @Override
  public void setCountryCode(final String countryCode) {
    this.countryCode = countryCode;
  }

  @Override
  @Restriction(mandatory = true, regex = LANGUAGE_CODE_REGEX)
  public String getLanguageCode() {
    return languageCode;
  }

  @Override
  public void setLanguageCode(final String languageCode) {
    this.languageCode = languageCode;
  }

  /**
   * This getter is not declared in IBraviaFy15ServiceInfo, so code holding only the interface type
   * cannot read or set it. The same holds for calDeviceId and logResource.
   */
  @Restriction(regex = CSX_GUID_REGEX)
  public String getCsxguid() {
    return csxguid;
  }

  public void setCsxguid(final String csxguid) {
    this.csxguid = csxguid;
  }

  @Restriction(max = CAL_DEVICE_ID_MAX_LENGTH, min = CAL_DEVICE_ID_MIN_LENGTH)
  public String getCalDeviceId() {
    return calDeviceId;
  }

  public void setCalDeviceId(final String calDeviceId) {
    this.calDeviceId = calDeviceId;
  }

  @Override
  @Restriction(max = SOFTWARE_VERSION_CODE_MAX_LENGTH, min = SOFTWARE_VERSION_CODE_MIN_LENGTH)
  public String getSoftwareVersionCode() {
    return softwareVersionCode;
  }

  @Override
  public void setSoftwareVersionCode(final String softwareVersionCode) {
    this.softwareVersionCode = softwareVersionCode;
  }

  @Override
  @Restriction(max = TUNER_TYPE_MAX_LENGTH, min = TUNER_TYPE_MIN_LENGTH)
  public String getTunerType() {
    return tunerType;
  }

  @Override
  public void setTunerType(final String tunerType) {
    this.tunerType = tunerType;
  }

  /**
   * Mandatory, with clazz set to LogResource, which ties this plain String to the values that enum
   * returns from getValue, such as "Home".
   */
  @Restriction(clazz = LogResource.class, mandatory = true)
  public String getLogResource() {
    return logResource;
  }

  public void setLogResource(final String logResource) {
    this.logResource = logResource;
  }

}
