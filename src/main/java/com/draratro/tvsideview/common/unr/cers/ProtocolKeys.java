/*
 * Collects the exact, case-sensitive strings used as field keys in protocol messages.
 * NotifyStatus.setStatus also uses STATUS as a key into StatusParams properties, so these
 * constants serve as property keys too.
 */
package com.draratro.tvsideview.common.unr.cers;

public class ProtocolKeys {

	public static final String ACTION = "action";
	public static final String VALUE = "value";
	/**
	 * Same string as StatusParams.TYPE, so either constant names the same property. If one is
	 * changed without the other, they name different properties.
	 */
	public static final String TYPE = "type";
	public static final String COMMAND = "command";
	public static final String NAME = "name";
	/**
	 * BUNDLED, MODEL_NAME, CID, GENERATION, AREA and LANG share their spelling with DeviceInfo2
	 * field names, as do REMOTE_TYPE, COUNTRY and LANGUAGE further down.
	 */
	public static final String BUNDLED = "bundled";
	public static final String CONTENT_URL = "contentUrl";
	public static final String MODEL_NAME = "modelName";
	public static final String CID = "cid";
	public static final String GENERATION = "generation";
	public static final String AREA = "area";
	/**
	 * LANG and LANGUAGE are two distinct keys, just as DeviceInfo2 keeps separate lang and
	 * language fields.
	 */
	public static final String LANG = "lang";
	public static final String CLASS = "class";
	public static final String STATUS_ITEM = "statusItem";
	/**
	 * NotifyStatus.setStatus reads this key to get the value of a party status, so renaming it
	 * changes what that lookup finds. STATUS_ITEM and STATUS_LIST are different keys.
	 */
	public static final String STATUS = "status";
	public static final String TEXT = "text";
	public static final String INFO_URL = "infoUrl";
	public static final String REGISTRATION_TYPE = "registrationType";
	public static final String IRCC = "ircc";
	public static final String DEVICE_ID = "deviceId";
	public static final String SYSTEM_INFORMATION = "systemInformation";
	public static final String WEB_SERVICE_LIST = "webServiceList";
	/**
	 * WEB_SERVICE_LIST and WEB_SERVICE are separate keys, one for the list and one for each entry.
	 */
	public static final String WEB_SERVICE = "webService";
	public static final String PRIORITY = "priority";
	/**
	 * Same string as StatusParams.SOURCE.
	 */
	public static final String SOURCE = "source";
	public static final String FUNCTION = "function";
	public static final String SUPPORT_FUNCTION = "supportFunction";
	public static final String FUNCTION_ITEM = "functionItem";
	public static final String DESCRIPTION = "description";
	/**
	 * MEDIA_TYPE and MEDIA_FORMAT repeat StatusParams constants with the same values, so both sets
	 * must change together to keep naming one property.
	 */
	public static final String MEDIA_TYPE = "mediaType";
	public static final String MEDIA_FORMAT = "mediaFormat";
	public static final String REMOTE_TYPE = "remoteType";
	public static final String DISPLAY_NUMBER = "displayNumber";
	public static final String URL = "url";
	public static final String ARTIST = "artist";
	public static final String DIRECTOR = "director";
	public static final String SCREEN_WRITER = "screenWriter";
	public static final String PRODUCER = "producer";
	public static final String RATING = "rating";
	public static final String MODE = "mode";
	public static final String DATE_RELEASE = "dateRelease";
	public static final String ACTOR = "actor";
	public static final String NOTE = "note";
	public static final String DURATION = "duration";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String ICON = "icon";
	/**
	 * ID, TITLE, SERVICE_URL, USER_AGENT, PRIORITY and DESCRIPTION share their spelling with
	 * WebServiceItem field names.
	 */
	public static final String ID = "id";
	public static final String COUNTRY = "country";
	public static final String LANGUAGE = "language";
	public static final String CATEGORY = "category";
	public static final String EDITION = "edition";
	public static final String GENRE = "genre";
	public static final String TRACK = "track";
	public static final String SUPPORT_SOURCE = "supportSource";
	public static final String SUPPORT_CONTENTS_CLASS = "supportContentsClass";
	public static final String STATUS_LIST = "statusList";
	public static final String BOOKMARK = "bookmark";
	public static final String ACTION_HEADER = "actionHeader";
	public static final String SERVICE_URL = "serviceUrl";
	public static final String USER_AGENT = "userAgent";
	public static final String ICON_DATA = "iconData";
	public static final String SERVICE_IMAGE_URL = "serviceImageUrl";
	/**
	 * Same string as StatusParams.TITLE.
	 */
	public static final String TITLE = "title";
	/**
	 * Shares its spelling with the default focus kept by WebServiceList.
	 */
	public static final String DEFAULT_FOCUS = "defaultFocus";
	public static final String IMAGE = "image";
	public static final String FIELD = "field";
	public static final String CONTENT_INFORMATION = "contentInformation";
	public static final String INFO_ITEM = "infoItem";
	public static final String SETTING_STYLE_URL = "settingStyleUrl";
	public static final String SERVICE_NAME = "serviceName";
	public static final String SERVICE_ID = "serviceId";
	public static final String ORIGINAL_NETWORK_ID = "originalNetworkId";
	public static final String TRANSPORT_STREAM_ID = "transportStreamId";
	public static final String INPUT_TYPE = "inputType";
	public static final String WOL_SUPPORT = "wolSupport";

}
