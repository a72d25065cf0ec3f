/*
 * Extends TvServiceInfo with TVS device and session properties: identifiers, OS version, country
 * and language codes, device type lists, screen ids, logged-in services and display modes. Each
 * property is a nullable private field with a plain getter and setter. The getter carries a
 * @Restriction that states its bounds (mandatory flag, length range, regex or list size), drawn
 * from the constants declared at the top. The setters do no checking of their own, so a value
 * outside those bounds is stored exactly as given.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.tv.TvServiceInfo;

import java.util.List;

public class TvsServiceInfo extends TvServiceInfo {

	/**
	 * Length bounds come in MIN/MAX pairs used by the getter annotations below; a MIN of 1 puts an
	 * empty string outside the allowed range.
	 */
	public static final int ADID_MIN_LENGTH = 1;
	public static final int ADID_MAX_LENGTH = 256;
	public static final int CLIENTID_MAX_LENGTH = 128;
	public static final int CLIENTID_MIN_LENGTH = 1;
	/**
	 * The 255 here matches the upper count in DEVICEID_REGEX, but the deviceId getter is bounded
	 * by that regex rather than by this constant.
	 */
	public static final int DEVICEID_MAX_LENGTH = 255;
	public static final int OSVERSION_MAX_LENGTH = 128;
	public static final int OSVERSION_MIN_LENGTH = 1;
	public static final int DEVICETYPE_MAX_LENGTH = 128;
	/**
	 * The LIST_SIZE values cap how many entries a list may hold (30), separate from the per-value
	 * length range of 1 to 128.
	 */
	public static final int DEVICETYPE_LIST_SIZE = 30;
	public static final int DEVICETYPE_MIN_LENGTH = 1;
	public static final int DEVICETYPENAME_MAX_LENGTH = 128;
	public static final int DEVICETYPENAME_LIST_SIZE = 30;
	public static final int DEVICETYPENAME_MIN_LENGTH = 1;
	public static final int PROVIDER_ID_MAX_LENGTH = 128;
	public static final int PROVIDER_ID_MIN_LENGTH = 1;
	public static final int SCREEN_ID_MAX_LENGTH = 128;
	public static final int SCREEN_ID_MIN_LENGTH = 1;
	public static final int LOGGDIN_SERVICE_MAX_LENGTH = 128;
	public static final int LOGGDIN_SERVICE_MIN_LENGTH = 1;
	public static final int XPERIA_GEN_MAX_LENGTH = 64;
	public static final int XPERIA_GEN_MIN_LENGTH = 1;
	public static final int SPLITMODE_TYPE_MAX_LENGTH = 16;
	public static final int SPLITMODE_TYPE_MIN_LENGTH = 1;
	public static final int ROTATION_TYPE_MAX_LENGTH = 16;
	public static final int ROTATION_TYPE_MIN_LENGTH = 1;

	/**
	 * Exactly three uppercase letters: "JPN" matches, while "jpn" and "JP" do not; the language
	 * pattern requires three lowercase letters instead.
	 */
	public static final String COUNTRY_CODE_REGEX = "^[A-Z]{3}$";
	public static final String LANGUAGE_CODE_REGEX = "^[a-z]{3}$";
	/**
	 * Both device id patterns are identical and allow 1 to 255 characters from the class, so an
	 * empty id or one of 256 characters fails.
	 */
	public static final String DEVICEID_REGEX = "^[0-9a-zA-Z-_]{1,255}$";
	public static final String CAL_DEVICEID_REGEX = "^[0-9a-zA-Z-_]{1,255}$";

	/**
	 * One to five digits: "42" and "00042" match, "123456" does not; eventId is kept as a String,
	 * so leading zeros survive.
	 */
	public static final String REGEX_EVENT_ID = "^[0-9]{1,5}$";

	/**
	 * Every field starts as null and stays null until its setter is called.
	 */
	private String adId = null;
	private Boolean isAdIdOptIn = null;

	private String clientId = null;
	private String deviceId = null;
	private String calDeviceId = null;
	private String osVersion = null;
	private String countryCode = null;
	private String languageCode = null;
	private List<String> deviceTypeList = null;
	private List<String> deviceTypeNameList = null;
	private String currentScreenId = null;
	private String previousScreenId = null;
	private List<String> loggedInService = null;
	private String eventId = null;
	private String providerId = null;
	private String xperiaGeneration = null;
	private String splitmodeType = null;
	private String rotationType = null;

	@Restriction(min = ADID_MIN_LENGTH, max = ADID_MAX_LENGTH)
	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	/**
	 * isAdIdOptIn is the only property whose getter is explicitly marked as not mandatory.
	 */
	@Restriction(mandatory = false)
	public Boolean getIsAdIdOptIn() {
		return isAdIdOptIn;
	}

	public void setIsAdIdOptIn(Boolean isAdIdOptIn) {
		this.isAdIdOptIn = isAdIdOptIn;
	}

	@Restriction(min = CLIENTID_MIN_LENGTH, max = CLIENTID_MAX_LENGTH)
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * deviceId, osVersion, countryCode and languageCode are the properties whose getters set
	 * mandatory = true.
	 */
	@Restriction(mandatory = true, regex = DEVICEID_REGEX)
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Restriction(regex = CAL_DEVICEID_REGEX)
	public String getCalDeviceId() {
		return calDeviceId;
	}

	public void setCalDeviceId(String calDeviceId) {
		this.calDeviceId = calDeviceId;
	}

	@Restriction(mandatory = true, min = OSVERSION_MIN_LENGTH, max = OSVERSION_MAX_LENGTH)
	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	@Restriction(mandatory = true, regex = COUNTRY_CODE_REGEX)
	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	@Restriction(mandatory = true, regex = LANGUAGE_CODE_REGEX)
	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	@Restriction(min = DEVICETYPE_MIN_LENGTH, max = DEVICETYPE_MAX_LENGTH, maxListSize = DEVICETYPE_LIST_SIZE)
	public List<String> getDeviceTypeList() {
		return deviceTypeList;
	}

	/**
	 * The setter keeps the caller's list reference itself, so later changes to that list are
	 * visible through the getter.
	 */
	public void setDeviceTypeList(List<String> deviceTypeList) {
		this.deviceTypeList = deviceTypeList;
	}

	@Restriction(min = DEVICETYPENAME_MIN_LENGTH, max = DEVICETYPENAME_MAX_LENGTH, maxListSize = DEVICETYPENAME_LIST_SIZE)
	public List<String> getDeviceTypeNameList() {
		return deviceTypeNameList;
	}

	public void setDeviceTypeNameList(List<String> deviceTypeNameList) {
		this.deviceTypeNameList = deviceTypeNameList;
	}

	@Restriction(min = SCREEN_ID_MIN_LENGTH, max = SCREEN_ID_MAX_LENGTH)
	public String getCurrentScreenId() {
		return currentScreenId;
	}

	public void setCurrentScreenId(String currentScreenId) {
		this.currentScreenId = currentScreenId;
	}

	@Restriction(min = SCREEN_ID_MIN_LENGTH, max = SCREEN_ID_MAX_LENGTH)
	public String getPreviousScreenId() {
		return previousScreenId;
	}

	public void setPreviousScreenId(String previousScreenId) {
		this.previousScreenId = previousScreenId;
	}

	/**
	 * Unlike the two device type lists, loggedInService has a length range but no maxListSize.
	 */
	@Restriction(min = LOGGDIN_SERVICE_MIN_LENGTH, max = LOGGDIN_SERVICE_MAX_LENGTH)
	public List<String> getLoggedInService() {
		return loggedInService;
	}

	public void setLoggedInService(List<String> loggedInService) {
		this.loggedInService = loggedInService;
	}

	@Restriction(regex = REGEX_EVENT_ID)
	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	@Restriction(min = PROVIDER_ID_MIN_LENGTH, max = PROVIDER_ID_MAX_LENGTH)
	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	@Restriction(min = XPERIA_GEN_MIN_LENGTH, max = XPERIA_GEN_MAX_LENGTH)
	public String getXperiaGeneration() {
		return xperiaGeneration;
	}

	public void setXperiaGeneration(String xperiaGeneration) {
		this.xperiaGeneration = xperiaGeneration;
	}

	/**
	 * The order of max and min in the annotation has no effect; the range is still 1 to 16, as it
	 * is for rotationType.
	 */
	@Restriction(max = SPLITMODE_TYPE_MAX_LENGTH, min = SPLITMODE_TYPE_MIN_LENGTH)
	public String getSplitmodeType() {
		return splitmodeType;
	}

	public void setSplitmodeType(String splitmodeType) {
		this.splitmodeType = splitmodeType;
	}

	@Restriction(max = ROTATION_TYPE_MAX_LENGTH, min = ROTATION_TYPE_MIN_LENGTH)
	public String getRotationType() {
		return rotationType;
	}

	public void setRotationType(String rotationType) {
		this.rotationType = rotationType;
	}

}
