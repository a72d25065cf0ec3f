/*
 * Works out which recording destinations a device offers and the labels shown for them.
 * getDestinations picks a source list by the device's major type, then filterKnownDestinations
 * reduces it to the three recognized values in a fixed order, and toDisplayNames maps each result
 * to its string resource.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.recording.DestinationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DestinationValues
{
	public static final String DESTINATION_HDD = "HDD";

	// destination -> string resource id
	public static final Map<String, Integer> DISPLAY_STRING_IDS = Collections.unmodifiableMap(new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			put(DESTINATION_HDD, R.string.destination_hdd);
			put("USBHDD", R.string.destination_usb_hdd);
			put("BD", R.string.destination_bd);
		}
	});

	public static List<String> getDestinations(DeviceRecord device, String defaultDestination)
	{
		List<String> destinations = new ArrayList<String>();
		// BDR and NASNE devices use the allowed list for their device type, while every other
		// major type uses the device's own destination set.
		switch (device.getDeviceType().getMajorType()) {
		case BDR:
			// BD is offered only when it is already the chosen destination
			for(String destination : DestinationUtil.getAllowedDestinations(device.getDeviceType())) {
				if(destination.equals("BD")) {
					if("BD".equals(defaultDestination)) {
						destinations.add("BD");
					}
				} else {
					destinations.add(destination);
				}
			}
			break;
		case NASNE:
			destinations.addAll(DestinationUtil.getAllowedDestinations(device.getDeviceType()));
			break;
		default:
			destinations.addAll(device.getDestinationSet());
			break;
		}
		return filterKnownDestinations(destinations);
	}

	public static List<String> toDisplayNames(Context context, List<String> destinations)
	{
		List<String> names = new ArrayList<String>();
		for (String destination : destinations) {
			names.add(context.getString(DISPLAY_STRING_IDS.get(destination)));
		}
		return names;
	}

	/**
	 * Output order is always HDD, USBHDD, BD whatever the input order, and unknown or repeated
	 * entries are dropped; e.g. [BD, HDD, X, HDD] becomes [HDD, BD].
	 */
	public static List<String> filterKnownDestinations(List<String> available)
	{
		List<String> destinations = new ArrayList<String>();
		if (available.contains("HDD")) {
			destinations.add("HDD");
		}
		if (available.contains("USBHDD")) {
			destinations.add("USBHDD");
		}
		if (available.contains("BD")) {
			destinations.add("BD");
		}
		return destinations;
	}
}
