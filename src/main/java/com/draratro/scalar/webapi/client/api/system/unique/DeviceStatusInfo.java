/*
 * Parses the first entry of a JSON "result" array into an immutable pair of flags, both read from
 * the nested "internetTVLinkage" object. The static factory fills a Builder and calls build, which
 * hands the Builder to the constructor; Builder.copy lets a caller start from an existing instance
 * and change one flag.
 */
package com.draratro.scalar.webapi.client.api.system.unique;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class stores device status information.<br>
 * <br>
 * The following is typical JSON data.<br>
 * {<br>
 * "result": [{<br>
 * "internetTVLinkage": {<br>
 * "playingInternetTV": boolean,<br>
 * "showingKeyControlableGui": boolean<br>
 * }<br>
 * }]<br>
 * }<br>
 */
public class DeviceStatusInfo {
    public final boolean isPlayingInternetTV;
    public final boolean isShowingKeyControlableGui;
    
    public DeviceStatusInfo(
            final Builder builder) {
        isPlayingInternetTV = builder.playing;
        isShowingKeyControlableGui = builder.displaying;
    }
    
    public static DeviceStatusInfo createDeviceStatusInfo(
            final JSONObject json)
        throws JSONException {
        // Only element 0 is read and any further elements are ignored; a missing "result" key or
        // an empty array makes org.json throw JSONException.
        final JSONObject resultJSON = json
                .getJSONArray("result")
                .getJSONObject(0);
        
        // Both flags are required: if "internetTVLinkage" or either boolean key is absent, the
        // call throws JSONException rather than falling back to the Builder default of false.
        return new Builder()
                .setPlayingInternetTV(resultJSON
                        .getJSONObject("internetTVLinkage")
                        .getBoolean("playingInternetTV"))
                .setDisplayingKeyControlableGui(resultJSON
                        .getJSONObject("internetTVLinkage")
                        .getBoolean("showingKeyControlableGui"))
                .build();
    }
    
    public static class Builder {
        
        /**
         * Both flags default to false, so a Builder built without any setter calls yields false
         * for each.
         */
        boolean playing = false;
        boolean displaying = false;

        /** Sets playingInternetTV */
        public Builder setPlayingInternetTV(final boolean value) {
            playing = value;
            return this;
        }
        
        /** Sets showingKeyControlableGui */
        public Builder setDisplayingKeyControlableGui(final boolean value) {
            displaying = value;
            return this;
        }
        
        /** In order to duplicate the parameter.*/
        public Builder copy(
                final DeviceStatusInfo from) {
            playing = from.isPlayingInternetTV;
            displaying = from.isShowingKeyControlableGui;
            return this;
        }
        
        /** This returns DeviceStatusInfo by this parameter.*/
        public DeviceStatusInfo build() {
            return new DeviceStatusInfo(this);
        }
    }
}
