/*
 * Maps a device type to the set of recording destinations it supports: "HDD", "USBHDD" or "BD".
 */
package com.draratro.tvsideview.common.util.recording;

import com.draratro.tvsideview.common.devicerecord.DeviceType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DestinationUtil {
	
	public static final String DESTINATION_HDD     = "HDD";
    public static final String DESTINATION_USB_HDD = "USBHDD";
    public static final String DESTINATION_BD      = "BD";
	
	/**
	 * Each set is filled through an anonymous HashSet subclass, hence the serialVersionUID. Each
	 * is wrapped unmodifiable, so callers cannot change the shared constants.
	 */
	public static final Set<String> CORETV_DESTINATIONS = Collections.unmodifiableSet(new HashSet<String>() {
        private static final long serialVersionUID = 1L;
    {
        add(DESTINATION_USB_HDD);
	}});

    public static final Set<String> BDR_DESTINATIONS = Collections.unmodifiableSet(new HashSet<String>() {
        private static final long serialVersionUID = 1L;
    {
        add(DESTINATION_HDD);
        add(DESTINATION_USB_HDD);
        add(DESTINATION_BD);
    }});
    
    public static final Set<String> NASNE_DESTINATIONS = Collections.unmodifiableSet(new HashSet<String>() {
        private static final long serialVersionUID = 1L;
    {
        add(DESTINATION_USB_HDD);
    }});

	//** Get the destination (recording location) items from parent device main category
	public static Set<String> getAllowedDestinations(DeviceType type) throws IllegalArgumentException {
	    if (type == null ) {
            throw new IllegalArgumentException("Null DeviceType is not allowed");
	    }
	    
		// A null type throws IllegalArgumentException. Unlisted major types, and BDR models
		// outside the five named ones, get a new, modifiable empty set on each call, unlike the
		// shared read-only sets.
		switch (type.getMajorType()) {
		case CORETV:
			return CORETV_DESTINATIONS;
		case BDR:
			switch (type) {
			case BDR10G:
			case BDR12G:
			case BDR15G:
			case BDR17G:
			case BDR13_7G:
				return BDR_DESTINATIONS;
			default:
				return new HashSet<String>();
			}
		case NASNE:
			return NASNE_DESTINATIONS;
		default: 
			return new HashSet<String>();
		}
	}
}
