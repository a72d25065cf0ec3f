/*
 * Shared string constants for messages between the wear side and the phone or tablet side: message
 * names, path strings, remote command names and JSON keys. A MsgToWear enum names the kinds of
 * message sent to the wear side. The Serializable Tv class holds one TV's name, uuid and image,
 * and converts to and from a JSONObject. Both conversion directions use the keys "name", "uuid"
 * and "image", so the two must be changed together.
 */
package com.draratro.tvsideview.wearcommon;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the constants that are common to wear and phone/tablet
 * 
 */
public class WearCommon {

    public static final String MESSAGE_TO_WEAR = "msgToWear";
    public static final String MESSAGE_TO_WEAR_DATA = "msgToWearData";
    public static final String VALUE_ON = "On";
    public static final String VALUE_OFF = "Off";

    public static final String PATH_REMOTE_CMD = "/remoteCmd";

    // TV power status
    public static final String KEY_TV_STATUS_ON_OFF = "tvStatusOnOff";
    public static final String KEY_TV_STATUS_UUID = "tvStatusUuid";
    public static final String PATH_TV_ON = "/tvOn";

    // bravia list
    public static final String PATH_BRAVIA_LIST = "/braviaList";

    public static final String PATH_TOAST = "/toast";
    public static final String PATH_TOAST_SHORT = "/toastShort";

    // progress
    public static final String PATH_PROGRESS = "/progress";

    // remote command keys
    public static final String CMD_CHANNEL_UP = "channelUp";
    public static final String CMD_CHANNEL_DOWN = "channelDown";
    public static final String CMD_CHANNEL_SET = "channelSet";
    public static final String CMD_VOLUME_UP = "volumeUp";
    public static final String CMD_VOLUME_DOWN = "volumeDown";
    public static final String CMD_POWER = "power";
    public static final String CMD_CHECK_TV_STATUS = "checkTvStatus";
    public static final String CMD_GET_REGISTERED_BRAVIA_DEVS = "getRegisteredBraviaDevs";
    public static final String KEY_WEAR_REMOTE_EXTRA = "wearRemoteExtra";

    public static final String CMD_START_EPG_ON_TV_SIDE_VIEW = "startEpgOnTvSideView";

    public static final String KEY_REMOTE = "remote";
    public static final String KEY_ACTION = "action";
    public static final String KEY_VALUE = "value";
    public static final String KEY_UUID = "uuid";

    /**
     * The enum to represent the message to wear
     * 
     */
    public static enum MsgToWear {
        TV_STATUS, BRAVIA_LIST, TOAST, TOAST_SHORT, PROGRESS, PROGRESS_DISMISS
    }

    /**
     * A simple class to store the information of TV
     * 
     */
    public static class Tv implements Serializable {

        /**
         * A fixed serial version keeps a serialized Tv readable for as long as its fields stay
         * compatible.
         */
        public static final long serialVersionUID = 8829548132893296045L;

        public String mName;
        public String mUuid;
        public String mImage;

        public Tv(String name, String uuid, String image) {
            mName = name;
            mUuid = uuid;
            mImage = image;
        }

        /**
         * Reads all three fields with getString, which throws JSONException when a key is absent,
         * so every key that toJsonObject writes must be present.
         */
        public Tv(JSONObject json) throws JSONException {
            mName = json.getString("name");
            mUuid = json.getString("uuid");
            mImage = json.getString("image");
        }

        /**
         * Writes the same three keys that the JSON constructor reads, so the output can be read
         * back into a Tv with the same fields; JSONObject.put with a null value removes the key
         * instead of storing it.
         */
        public JSONObject toJsonObject() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", mName);
            jsonObj.put("uuid", mUuid);
            jsonObj.put("image", mImage);

            return jsonObj;
        }

    }

}
