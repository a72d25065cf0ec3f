/*
 * Maps a device type to the set of recording quality codes it allows. BDR models are split by
 * DeviceType.isBDR12GorLater, NASNE has its own set, and every other major type gets an empty set.
 */
package com.draratro.tvsideview.common.util.recording;

import com.draratro.tvsideview.common.devicerecord.DeviceType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class QualityUtil {

	public static final String QUALITY_100 = "100";
	public static final String QUALITY_210 = "210";
	public static final String QUALITY_220 = "220";
	public static final String QUALITY_230 = "230";
	public static final String QUALITY_240 = "240";
	public static final String QUALITY_250 = "250";
	public static final String QUALITY_260 = "260";
	public static final String QUALITY_270 = "270";
	/**
	 * Same string as QUALITY_230, so any set that adds both holds it once.
	 */
	public static final String QUALITY_230_ALT = "230";
	
    public static final Set<String> BDR_QUALITIES = Collections.unmodifiableSet(new HashSet<String>() {
        private static final long serialVersionUID = 1L;
    {
        add(QUALITY_100);
        add(QUALITY_210);
        add(QUALITY_220);
        add(QUALITY_230);
        add(QUALITY_240);
        add(QUALITY_250);
        add(QUALITY_260);
    }});
    
    /**
     * BDR_QUALITIES plus "270", giving eight codes against seven.
     */
    public static final Set<String> BDR_12G_QUALITIES = Collections.unmodifiableSet(new HashSet<String>() {
        private static final long serialVersionUID = 1L;
    {
        add(QUALITY_100);
        add(QUALITY_210);
        add(QUALITY_220);
        add(QUALITY_230);
        add(QUALITY_240);
        add(QUALITY_250);
        add(QUALITY_260);
        add(QUALITY_270);
    }});
    
    /**
     * Holds two entries, "100" and "230".
     */
    public static final Set<String> NASNE_QUALITIES = Collections.unmodifiableSet(new HashSet<String>() {
        private static final long serialVersionUID = 1L;
    {
        add(QUALITY_100);
        add(QUALITY_230_ALT);
    }});
    
    
    /**	Get the quality setting items from parent device main category
     * 
     * 		@param type
     * 		@return Set<String> - allowed quality values
     */
	public static Set<String> getAllowedQualities(DeviceType type) {
	    if (type == null) {
	        throw new IllegalArgumentException("Null DeviceType is not allowed");
	    }

        // The default branch returns a new, modifiable empty set on each call, while the other
        // branches return shared read-only sets.
        switch (type.getMajorType()) {
		case BDR:
			if(DeviceType.isBDR12GorLater(type)) {
				return BDR_12G_QUALITIES;
			} else {
				return BDR_QUALITIES;
			}
		case NASNE:
			return NASNE_QUALITIES;
		default:
			return new HashSet<String>();
		}
	}
}
