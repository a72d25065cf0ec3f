/*
 * Supplies the repeat-option keys a recording reservation may offer, chosen by device major type
 * and a code from 0x01 to 0x07, and turns those keys into localized labels or list positions.
 * getItemsForDevice routes to three fixed tables; for the CORETV type it copies its table and
 * prunes entries by the device's advertised repeat types or, when none are advertised, by
 * model-year and region checks. resourceIdByKey is shared by every lookup: a key with no entry
 * there is dropped by getLocalizedStrings, yields an empty string from getLocalizedString and -1
 * from indexOfValue. All tables are unmodifiable maps built with double-brace anonymous
 * subclasses.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.annotation.SuppressLint;
import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegionCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepeatValues {

    /**
     * Returns null for any major type other than the three handled. For the two non-CORETV types
     * the list is the table's own instance rather than a copy, and a code outside the table also
     * gives null.
     */
    public static List<String> getItemsForDevice(DeviceRecord deviceRecord, int code, boolean excludeTitle) {
        switch (deviceRecord.getDeviceType().getMajorType()) {
            case CORETV:
                return getItemsForCoreTv(deviceRecord, code, excludeTitle);
            case BDR:
                return bdrItemsByCode.get(code);
            case NASNE:
                return nasneItemsByCode.get(code);
            default:
                return null;
        }
    }

    public static List<String> getItemsForCoreTv(DeviceRecord deviceRecord, int code, boolean excludeTitle) {
        // Copied because the pruning below mutates the list, and the inner lists of the
        // unmodifiable map can still be changed in place.
        List<String> items = new ArrayList<>(braviaItemsByCode.get(code));

        Set<String> supportedTypes = deviceRecord.getSupportedRecRepeatTypes();

        if (excludeTitle) {
            items.remove("title");
        }

        // With no advertised set, the decision falls on model year and region: a JPN device of the
        // newer model years loses w26 and keeps title, while any other device keeps w26 and loses
        // title. For code 0x03 on a newer JPN device, the result is 1, title, w2, w15, w16, d.
        if (supportedTypes == null) {
            if (DeviceType.isBravia2015orLater(deviceRecord.getDeviceType()) && deviceRecord.getRegion() == RegionCode.JPN) {
                items.remove("w26");
            }
            if (!DeviceType.isBravia2015orLater(deviceRecord.getDeviceType()) || deviceRecord.getRegion() != RegionCode.JPN) {
                items.remove("title");
            }
        } else {
            // Iterates the untouched table list rather than items, so removing from items inside
            // the loop is allowed; any key absent from the advertised set is removed.
            for (String supportedSting : braviaItemsByCode.get(code)) {
                if (!supportedTypes.contains(supportedSting)) {
                    items.remove(supportedSting);
                }
            }
        }

        return items;
    }

    public static String getLocalizedString(Context context, String item) {
        Integer resources = resourceIdByKey.get(item);
        if (resources != null) {
            // Looks the key up a second time; the null check above keeps the Integer unboxing from
            // failing.
            return context.getString(resourceIdByKey.get(item));
        }
        return "";
    }

    public static int getResourceId(String value) {
        // The value must be a key of resourceIdByKey; an absent key yields null, and unboxing it
        // to int throws NullPointerException.
        return resourceIdByKey.get(value);
    }

    public static List<String> getLocalizedStrings(Context context, List<String> items) {
        ArrayList<String> names = new ArrayList<>();

        // Keys without a resource entry are skipped, so the result can be shorter than items and
        // its positions need not line up with them.
        for (String item : items) {
            if (resourceIdByKey.get(item) != null) {
                names.add(context.getString(resourceIdByKey.get(item)));
            }
        }

        return names;
    }

    public static int indexOfFirstWeekday(List<String> items) {
        if (items == null) return -1;

        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);

            // Only the seven keys w1 to w7 count; for 1, title, w2, w15, w16, d the answer is 2.
            // Returns -1 for null input or when none is present.
            switch(item) {
                case "w1":
                case "w2":
                case "w3":
                case "w4":
                case "w5":
                case "w6":
                case "w7":
                    return i;
            }
        }

        return -1;
    }

    public static int indexOfValue(List<String> items, String value) {
        // Matching is by resource id rather than by key text, so keys sharing a resource match
        // each other. Value title against 1, S001, w7, d returns 1, since S001 and title both map
        // to repeat_title.
        if (items == null || !resourceIdByKey.containsKey(value)) {
            return -1;
        }

        Integer resource = resourceIdByKey.get(value);

        if (resource == null) {
            return -1;
        }

        for (int i = 0; i < items.size(); i++) {
            if (resource.equals(resourceIdByKey.get(items.get(i)))) {
                return i;
            }
        }

        return -1;
    }

    public static boolean isOn(String value) {
        // True only for exactly the string 1; null and any other text give false.
        return "1".equals(value);
    }

	/**
	 * CORETV table, the only one holding title and w26; getItemsForCoreTv copies an entry before
	 * pruning it.
	 */
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, List<String>> braviaItemsByCode = Collections.unmodifiableMap(new HashMap<Integer, List<String>>() {
		// Needed because each anonymous subclass of a Serializable collection is itself
		// serializable.
		private static final long serialVersionUID = 1L;
		{
        // Only codes 0x03 to 0x06 carry both w15 and w26; 0x02 lacks w26, 0x07 lacks w15, and 0x01
        // has neither of those nor w16.
        put(0x01, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("title");
            add("w7");
            add("d");
        }});
        put(0x02, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("title");
            add("w1");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x03, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("title");
            add("w2");
            add("w15");
            add("w16");
            add("w26");
            add("d");
        }});
        put(0x04, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("title");
            add("w3");
            add("w15");
            add("w16");
            add("w26");
            add("d");
        }});
        put(0x05, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("title");
            add("w4");
            add("w15");
            add("w16");
            add("w26");
            add("d");
        }});
        put(0x06, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("title");
            add("w5");
            add("w15");
            add("w16");
            add("w26");
            add("d");
        }});
        put(0x07, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("title");
            add("w6");
            add("w16");
            add("w26");
            add("d");
        }});
    }});

	/**
	 * BDR table, returned as is by getItemsForDevice; S001 sits where the CORETV table has title
	 * and shares its label resource.
	 */
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, List<String>> bdrItemsByCode = Collections.unmodifiableMap(new HashMap<Integer, List<String>>() {
		private static final long serialVersionUID = 1L;
		{
        put(0x01, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
		{
            add("1");
            add("S001");
            add("w7");
            add("d");
        }});
        put(0x02, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("S001");
            add("w1");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x03, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("S001");
            add("w2");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x04, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("S001");
            add("w3");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x05, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("S001");
            add("w4");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x06, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("S001");
            add("w5");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x07, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("S001");
            add("w6");
            add("w16");
            add("d");
        }});
    }});

    /**
     * Third table, returned as is by getItemsForDevice; it has no S001 and no w26, so each list
     * equals the BDR list for the same code minus S001.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, List<String>> nasneItemsByCode = Collections.unmodifiableMap(new HashMap<Integer, List<String>>() {
		private static final long serialVersionUID = 1L;
		{
        put(0x01, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("w7");
            add("d");
        }});
        put(0x02, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("w1");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x03, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("w2");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x04, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("w3");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x05, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("w4");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x06, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("w5");
            add("w15");
            add("w16");
            add("d");
        }});
        put(0x07, new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
            add("1");
            add("w6");
            add("w16");
            add("d");
        }});
    }});

	/**
	 * Maps every repeat key to its label string resource; title and S001 share one resource, which
	 * is what lets indexOfValue match them across device tables.
	 */
	public static final Map<String, Integer> resourceIdByKey = Collections.unmodifiableMap(new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
        put("1" , R.string.repeat_once);
        put("w2", R.string.repeat_w2);
        put("w3", R.string.repeat_w3);
        put("w4", R.string.repeat_w4);
        put("w5", R.string.repeat_w5);
        put("w6", R.string.repeat_w6);
        put("w7", R.string.repeat_w7);
        put("w1", R.string.repeat_w1);
        put("d" , R.string.repeat_daily);
        put("title" , R.string.repeat_title);
        put("w15", R.string.repeat_w15);
        put("w16", R.string.repeat_w16);
        put("w26", R.string.repeat_w26);
        put("S001", R.string.repeat_title);
    }});
}
