/*
 * Holds the descriptive strings, two state numbers and an icon list for one network device, as
 * plain fields behind getters and setters. The default constructor fills every string with an
 * empty string. The copy constructor rebuilds each string and the icon list from another
 * instance's getters. free drops every reference and frees the icon list; after that, getters
 * return null and the instance can no longer serve as a copy source.
 */
package com.draratro.huey.dlna;

/**
 * Provides information metadata about devices.
 */
class DeviceMetadata {

	/** URL to device description document. */
    private String location;

    /** MAC address of the device, if known. */
    private String mac_address;

    /** Host address associated with the network address. */
    private String host;

	
	
	
	/**
	 * Both integers start at 0 and are copied as they are by the copy constructor; free leaves
	 * them untouched.
	 */
	private int device_error_code;
	private int device_state;
	/**
	 * True after the default constructor, but forced to false by the copy constructor whatever the
	 * source holds.
	 */
	private boolean bTinyMode;
	
	
	/**
	 * The only field that is neither a String nor a primitive; free calls its own free before
	 * dropping it.
	 */
	private IconList iconList;
	/**
	 * Every String field from here down starts as an empty string, is set to null by free, and has
	 * one getter and one setter.
	 */
	private String device_type;
	private String service_type;
	private String x_wakeup_on_lan;
	private String friendly_name;
	private String manufacturer;
	private String manufacturer_url;
	private String model_description;
	private String model_name;
	private String model_number;
	private String model_url;
	private String serial_number;
	private String udn;
	private String upc;
	private String presentation_url;
	private String x_dlnacap;
	private String x_dlnadoc;
	private String x_av_physical_unit_info;
	private String x_av_server_info;
	private String standard_cds;
	private String music_root;
	private String photo_root;
	private String video_root;
	private String video_auto_sync_container;
	private String video_live_tuner_container;
	private String standard_dmr;
	private String max_bgmcount;

	


	/**
	 * Sets state and error code to 0 and bTinyMode to true, and takes the icon list from
	 * IconList's no-argument constructor.
	 */
	public DeviceMetadata() {
		// Empty strings rather than null let a new instance go straight into the copy constructor,
		// which cannot take null values.
		location = new String("");
        mac_address = new String("");
        host = new String("");

		device_error_code = 0;
		device_state = 0;
		bTinyMode = true;
		
		device_type = new String("");
		service_type = new String("");
		x_wakeup_on_lan = new String("");
		friendly_name = new String("");
		manufacturer = new String("");
		manufacturer_url = new String("");
		model_description = new String("");
		model_name = new String("");
		model_number = new String("");
		model_url = new String("");
		serial_number = new String("");
		udn = new String("");
		upc = new String("");
		presentation_url = new String("");
		x_dlnacap = new String("");
		x_dlnadoc = new String("");
		iconList = new IconList();
		x_av_physical_unit_info = new String("");
		x_av_server_info = new String("");
		standard_cds = new String("");
		music_root = new String("");
		photo_root = new String("");
		video_root = new String("");
		video_auto_sync_container = new String("");
		video_live_tuner_container = new String("");
		standard_dmr = new String("");
		max_bgmcount = new String("");
	}


	/**
	 * Each string field is rebuilt with new String, which throws NullPointerException on null. So
	 * the source must hold no null string, as happens after free or after a setter is given null.
	 */
	public DeviceMetadata(DeviceMetadata copy) {
		location = new String(copy.getLocation());
        mac_address = new String(copy.getMacAddress());
        host = new String(copy.getHost());

		device_error_code = copy.getDeviceErrorCode();
		device_state = copy.getDeviceState();
		bTinyMode = false;
		
		device_type = new String(copy.getDeviceType());
		service_type = new String(copy.getServiceType());
		x_wakeup_on_lan = new String(copy.getXWakeupOnLAN());
		friendly_name = new String(copy.getFriendlyName());
		manufacturer = new String(copy.getManufacturer());
		manufacturer_url = new String(copy.getManufacturerUrl());
		model_description = new String(copy.getModelDescription());
		model_name = new String(copy.getModelName());
		model_number = new String(copy.getModelNumber());
		model_url = new String(copy.getModelUrl());
		serial_number = new String(copy.getSerialNumber());
		udn = new String(copy.getUdn());
		upc = new String(copy.getUpc());
		presentation_url = new String(copy.getPresentationUrl());
		x_dlnacap = new String(copy.getXDlnaCap());
		x_dlnadoc = new String(copy.getXDlnaDoc());
		// The new list is built from the source's list through IconList's copy constructor instead
		// of sharing the reference.
		iconList = new IconList(copy.getIconList());
		x_av_physical_unit_info = new String(copy.getXAvPhysicalUnitInfo());
		x_av_server_info = new String(copy.getXAvServerInfo());
		standard_cds = new String(copy.getStandardCds());
		music_root = new String(copy.getMusicRoot());
		photo_root = new String(copy.getPhotoRoot());
		video_root = new String(copy.getVideoRoot());
		video_auto_sync_container = new String(copy.getVideoAutoSyncContainer());
		video_live_tuner_container = new String(copy.getVideoLiveTunerContainer());
		standard_dmr = new String(copy.getStandardDmr());
		max_bgmcount = new String(copy.getMaxBgmCount());
	}


	/**
	 * Does not reset device_error_code, device_state or bTinyMode. Afterwards getters return null,
	 * and passing this instance to the copy constructor throws.
	 */
	public void free() {
		// Location
		location = null;
        mac_address = null;
        host = null;

		// Derived Device Metadata
		device_type= null;
		service_type = null;
		x_wakeup_on_lan= null;
		friendly_name= null;
		manufacturer= null;
		manufacturer_url= null;
		model_description= null;
		model_name= null;
		model_number= null;
		model_url= null;
		serial_number= null;
		udn= null;
		upc= null;
		presentation_url= null;
		x_dlnacap= null;
		x_dlnadoc= null;
		// The null check lets free run twice: the second call finds iconList already null and
		// skips it.
		if (iconList != null) {
			iconList.free();
		}
		iconList = null;
		x_av_physical_unit_info= null;
		x_av_server_info= null;
		standard_cds= null;
		music_root= null;
		photo_root = null;
		video_root= null;
		video_auto_sync_container = null;
		video_live_tuner_container = null;
		standard_dmr= null;
		max_bgmcount= null;
	}


	/**
	 * Returns the value last stored by setDeviceErrorCode, which is 0 unless set or copied.
	 */
	public int getDeviceErrorCode() {
		return device_error_code;
	}


	public int getDeviceState() {
		return device_state;
	}


	public boolean isBTinyMode() {
		return bTinyMode;
	}


	/**
	 * This setter is the only way to turn the flag back to true on a copied instance.
	 */
	public void setBTinyMode(boolean value) {
		bTinyMode = value;
	}


	public void setDeviceErrorCode(int value) {
		device_error_code = value;
	}


	public void setDeviceState(int value) {
		device_state = value;
	}


	// Derived Device Metadata
	public String getDeviceType() {
		// Getters hand back the stored reference; after free they return null, not an empty
		// string.
		return device_type;
	}

	public String getServiceType() {
		return service_type;
	}

	public String getXWakeupOnLAN() {
		return x_wakeup_on_lan;
	}

	public String getFriendlyName() {
		return friendly_name;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getManufacturerUrl() {
		return manufacturer_url;
	}

	public String getModelDescription() {
		return model_description;
	}

	public String getModelName() {
		return model_name;
	}

	public String getModelNumber() {
		return model_number;
	}

	public String getModelUrl() {
		return model_url;
	}

	public String getSerialNumber() {
		return serial_number;
	}

	public String getUdn() {
		return udn;
	}

	public String getUpc() {
		return upc;
	}

	public String getPresentationUrl() {
		return presentation_url;
	}

	public String getXDlnaCap() {
		return x_dlnacap;
	}

	public String getXDlnaDoc() {
		return x_dlnadoc;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public IconList getIconList() {
		return iconList;
	}

	public String getXAvPhysicalUnitInfo() {
		return x_av_physical_unit_info;
	}

	public String getXAvServerInfo() {
		return x_av_server_info;
	}

	public String getStandardCds() {
		return standard_cds;
	}

	public String getMusicRoot() {
		return music_root;
	}

	public String getPhotoRoot() {
		return photo_root;
	}

	public String getVideoRoot() {
		return video_root;
	}

	public String getVideoAutoSyncContainer() {
		return video_auto_sync_container;
	}

	public String getVideoLiveTunerContainer() {
		return video_live_tuner_container;
	}

	public String getMaxBgmCount() {
		return max_bgmcount;
	}

	public String getStandardDmr() {
		return standard_dmr;
	}


   // Derived Device Metadata
    
	public void setDeviceType(String value) {
		// Setters store the reference they are given, null included; a null value here later
		// breaks the copy constructor.
		device_type = value;
	}

	public void setServiceType(String value) {
		service_type = value;
	}

	public void setXWakeupOnLAN(String value) {
		x_wakeup_on_lan = value;
	}

	public void setFriendlyName(String value) {
		friendly_name = value;
	}

	public void setManufacturer(String value) {
		manufacturer = value;
	}

	public void setManufacturerUrl(String value) {
		manufacturer_url = value;
	}

	public void setModelDescription(String value) {
		model_description = value;
	}

	public void setModelName(String value) {
		model_name = value;
	}

	public void setModelNumber(String value) {
		model_number = value;
	}

	/**
	 * Despite the underscore in its name, this setter writes model_url, which getModelUrl reads
	 * back.
	 */
	public void setModel_url(String value) {
		model_url = value;
	}

	public void setSerialNumber(String value) {
		serial_number = value;
	}

	public void setUdn(String value) {
		udn = value;
	}

	public void setUpc(String value) {
		upc = value;
	}

	public void setPresentationUrl(String value) {
		presentation_url = value;
	}

	public void setXDlnaCap(String value) {
		x_dlnacap = value;
	}

	public void setXDlnaDoc(String value) {
		x_dlnadoc = value;
	}

	/**
	 * The list is kept by reference, so free on this object also calls free on the caller's list.
	 */
	public void setIconList(IconList value) {
		iconList = value;
	}

	public void setXAvPhysicalUnitInfo(String value) {
		x_av_physical_unit_info = value;
	}

	public void setXAvServerInfo(String value) {
		x_av_server_info = value;
	}

	public void setStandardCds(String value) {
		standard_cds = value;
	}

	public void setMusicRoot(String value) {
		music_root = value;
	}

	public void setPhotoRoot(String value) {
		photo_root = value;
	}

	public void setVideoRoot(String value) {
		video_root = value;
	}

	public void setVideoAutoSyncContainer(String value) {
		video_auto_sync_container = value;
	}

	public void setVideoLiveTunerContainer(String value) {
		video_live_tuner_container = value;
	}

	public void setStandardDmr(String value) {
		standard_dmr = value;
	}

	public void setMaxBgmCount(String value) {
		max_bgmcount = value;
	}


   // DeviceLocation
    
	public String getLocation() {
		// Location, MAC address and host are read and written like the other strings, and the copy
		// constructor copies them first.
		return location;
	}

	public String getMacAddress() {
		return mac_address;
	}

	public String getHost() {
		return host;
	}
	
	
	/**
	 * Stores the value as given; no check is made on the host's format.
	 */
	public void setHost(String value) {
		host = value;
	}

	public void setLocation(String value) {
		location = value;
	}

	/**
	 * Kept as a plain string; the address is not parsed or normalised here.
	 */
	public void setMacAddress(String value) {
		mac_address = value;
	}


}
