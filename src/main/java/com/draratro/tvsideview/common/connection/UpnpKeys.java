/*
 * Collects the string keys for device description data: standard UPnP elements, several X_
 * extension blocks with their child keys, icon attributes and service entries. A key matches only
 * text with the same casing under String.equals, so "UDN" and "controlURL" must keep their exact
 * casing.
 */
package com.draratro.tvsideview.common.connection;

public class UpnpKeys {

    /**
     * friendlyName, modelName, modelDescription, UDN, iconList and serviceList below follow the
     * element names of the standard UPnP device description.
     */
    public static final String KEY_ROOT = "root";
    public static final String KEY_ACTION = "action";
    public static final String KEY_APP = "app";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_FRIENDLY_NAME = "friendlyName";
    public static final String KEY_MODEL_NAME = "modelName";
    public static final String KEY_MODEL_DESCRIPTION = "modelDescription";
    public static final String KEY_UDN = "UDN";
    public static final String KEY_ICON_LIST = "iconList";
    public static final String KEY_SERVICE_LIST = "serviceList";
    /**
     * The X_ keys name extension blocks outside the UPnP standard; the comment-headed groups
     * further down hold the keys for their child elements.
     */
    public static final String KEY_UNR_DEVICE_INFO = "X_UNR_DeviceInfo";
    public static final String KEY_RDIS_DEVICE_INFO = "X_RDIS_DeviceInfo";
    /* Scalar WebAPIのキー*/
    public static final String KEY_SCALAR_WEBAPI_DEVICE_INFO = "X_ScalarWebAPI_DeviceInfo";
    public static final String KEY_TRACKID_DEVICE_INFO = "X_TrackID_DeviceInfo";
    public static final String KEY_DIALEX_DEVICE_INFO = "X_DIALEX_DeviceInfo";
    public static final String KEY_DIALEX_DEVICE_ID = "X_DIALEX_DeviceID";
    public static final String KEY_DIALEX_DEVICE_TYPE = "X_DIALEX_DeviceType";
    public static final String KEY_PRODUCT_NAME = "productName";
    public static final String S_BRAS_NAMESPACE = "s-bras";

    /* iconListのキー */
    public static final String KEY_ID = "id";
    public static final String KEY_ICON = "icon";
    /**
     * icon_url uses an underscore, unlike the lowercase icon keys beside it.
     */
    public static final String KEY_ICON_URL = "icon_url";
    public static final String KEY_MIMETYPE = "mimetype";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_DEPTH = "depth";
    public static final String KEY_NAME = "name";
    public static final String KEY_OPTIONS = "options";

    // For X_Unr_DeviceInfo Element
    public static final String KEY_UNR_VERSION = "X_UNR_Version";
    public static final String KEY_CERS_URL = "X_CERS_URL";
    public static final String KEY_CERS_ACTION_LIST_URL = "X_CERS_ActionList_URL";
    public static final String KEY_REMOTE_TYPE = "X_Remote_Type";

    // For RDIS Element
    public static final String KEY_URL = "url";
    public static final String KEY_SERVICE = "service";
    public static final String KEY_SERVICE_TYPE = "serviceType";
    public static final String KEY_SERVICE_ID = "serviceId";
    /**
     * These three are complete URN-form identifier values, not element names like the keys around
     * them.
     */
    public static final String SERVICE_ID_IRCC = "urn:schemas-sony-com:serviceId:IRCC";
    public static final String SERVICE_ID_RENDERING_CONTROL = "urn:upnp-org:serviceId:RenderingControl";
    public static final String SERVICE_ID_PVR_CONTROL = "urn:s-bras-org:serviceId:X_PvrControl";
    /**
     * The uppercase URL suffix is part of the name and must match exactly.
     */
    public static final String KEY_CONTROL_URL = "controlURL";
    public static final String KEY_STATE = "state";
    public static final String KEY_SUPPORT_ACTION = "supportAction";
    public static final String KEY_RDIS_ENTRY_PORT = "X_RDIS_ENTRY_PORT";
    public static final String KEY_RDIS_SESSION_CONTROL = "X_RDIS_SESSION_CONTROL";
    public static final String KEY_RDIS_VERSION = "X_RDIS_Version";
    public static final String KEY_RDIS_KEEP_ALIVE = "X_RDIS_KEEP_ALIVE";

    // For Scalar Web API Element
    public static final String KEY_SCALAR_WEBAPI_VERSION = "X_ScalarWebAPI_Version";
    public static final String KEY_SCALAR_WEBAPI_BASE_URL = "X_ScalarWebAPI_BaseURL";
    public static final String KEY_SCALAR_WEBAPI_SERVICE_LIST = "X_ScalarWebAPI_ServiceList";
    public static final String KEY_SCALAR_WEBAPI_SERVICE_TYPE = "X_ScalarWebAPI_ServiceType";

    // For TrackId Element
    public static final String KEY_TRACKID_BASE_URL = "X_TrackID_BaseURL";

    //For Dial Element
    public static final String KEY_DIALEX_APPS_LIST_URL = "X_DIALEX_AppsListURL";

    public static final String VIDEO_LIVE_TUNER_CONTAINER = "videoLiveTunerContainer";
    public static final String VIDEO_AUTO_SYNC_CONTAINER = "videoAutoSyncContainer";
    public static final String KEY_TELEPATHY_ENABLED = "X_Telepathy_Enabled";
}
