package com.draratro.csx.enclave.client.actionlog.util;

import com.draratro.csx.enclave.client.IEnclaveWrapper;
import com.draratro.csx.enclave.client.account.information.IAccountInformation;
import com.draratro.csx.enclave.client.actionlog.IActionLog;
import com.draratro.csx.enclave.client.actionlog.part.ActionPart;
import com.draratro.csx.enclave.client.actionlog.part.CommonPart;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.actionlog.part.common.CommonPartVer01;
import com.draratro.csx.enclave.client.actionlog.part.common.CommonPartVer01.LocationType;
import com.draratro.csx.enclave.client.actionlog.part.common.CommonPartVer01.NetworkType;
import com.draratro.csx.enclave.client.actionlog.part.encoder.ActionPartEncoder;
import com.draratro.csx.enclave.client.actionlog.part.encoder.CommonPartEncoder;
import com.draratro.csx.enclave.client.actionlog.part.encoder.ContentPartEncoder;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActionLogger is an abstract class to generate common message and send ActionLog messages to Enclave framework. 
 * Only network type should be decided by subclass of this class.
 *
 * This ActionLogger class automatically collects necessary information from OS and Enclave framework and form
 * a common message. By adding ActionLog message, one ActionLog is generated and sent to Enclave framework.
 */
public abstract class ActionLogger {

    private static final String TAG = ActionLogger.class.getSimpleName(); // Tag for console log.
    /**
     * Written into every common part by setCommonMsg.
     */
    private static final int ACTIONENTITYID_VERSION = 1; // action entity ID version

    /**
     * Keys read from the application property JSON. All three must be present or setCommonMsg
     * fails.
     */
    private static final String KEY_GID = "gid";
    private static final String KEY_ENTITYID = "entity_id";
    private static final String KEY_SERIAL = "serial";

    private IEnclaveWrapper wrapper = null; // instance of enclave framework.
    private String serial = null; // serial ID of enclave account.

    // network type, decided by subclass
    protected abstract NetworkType getNetworkType();

    /**
     * Initialize a enclave wrapper object. 
     * 
     * @param wrapper instance of enclave wrapper.
     * @return error code.
     */
    protected int init(IEnclaveWrapper wrapper) {
        // Null is accepted and 0 still returned. Later calls that need the wrapper then return an
        // error code.
        this.wrapper = wrapper;
        return 0;
    }

    /**
     * Get Time zone.
     * 
     * @return time zone. (e.g. +0900, +0130, etc)
     */
    private String getTimeZone() {

        // getRawOffset excludes daylight saving time, so the standard offset is sent all year.
        int timeZone = TimeZone.getDefault().getRawOffset();

        StringBuilder sb = new StringBuilder();

        // The sign is written separately and the offset made positive, so both number fields
        // format without a minus sign.
        if (timeZone < 0) {
            // convert to plus value
            timeZone = timeZone * (-1);
            sb.append("-");
        } else {
            sb.append("+");
        }

        // Hours, then the remaining minutes, each two digits. E.g. 19800000 ms gives "+0530" and
        // -12600000 ms gives "-0330".
        sb.append(String.format("%02d", timeZone / (60 * 60 * 1000))).append(String.format("%02d", timeZone % (60 * 60 * 1000) / (60 * 1000)));

        return sb.toString();
    }

    /**
     * obtain application property from enclave account manager.
     * 
     * @param args object to hold application property.
     * @return error code.
     */
    private int getApplicationProperty(JSONObject[] args) {

        // Fails without touching args when no wrapper was given to init.
        if (wrapper == null) {
            Log.e(TAG, "getWrapper error.");
            return 201392391;
        }

        IAccountInformation intf = wrapper.getApi(IAccountInformation.class);
        if (intf == null) {
            Log.e(TAG, "getApi error.");
            return 201392393;
        }

        // args is a one-element array that the interface fills. Its nonzero code is returned
        // unchanged.
        int ret = intf.getApplicationProperty(args);
        if (ret != 0) {
            Log.e(TAG, "getApplicationProperty error.");
            return ret;
        }

        // A zero return with no object filled in still counts as a failure.
        if (args[0] == null) {
            Log.e(TAG, "Application property error.");
            return 201392391;
        }

        return 0;
    }

    /**
     * Get serial number of account information.
     * 
     * @return serial ID of account.
     */
    protected String getSerial() {
        // Null until setCommonMsg has read a serial. After that it keeps the last value read.
        return serial;
    }

    /**
     * Set common message of ActionLog.
     * 
     * This method is supposed to be called before sending ActionLog to Enclave framework by calling send().
     * 
     * @param common CommonPart to be filled.
     * @param associationEntityIds association entity IDs
     * @return error code.
     */
    protected int setCommonMsg(CommonPart common, List<String> associationEntityIds) {
        int ret = 0;

        // Only CommonPartVer01 can be filled. Null fails here too, since instanceof is false for
        // null.
        if (!(common instanceof CommonPartVer01)) {
            Log.e(TAG, "Parameter error.");
            return 201392389;
        }

        CommonPartVer01 temp = (CommonPartVer01) common;

        common.clearMsg();

        //
        // automatically forms common message by calling following methods:
        //

        // Set time zone, e.g. +0900
        temp.setTimeZone(getTimeZone());

        // Set time stamp, e.g. 1319423958158(millisecond from 1970/01/01)
        temp.setTimeStamp(new Date().getTime());

        // Set Location type, COUNTRY is used.
        temp.setLocationType(LocationType.COUNTRY);

        // Set Location, it's ISO3166 country code. e.g. ISO3166 country code for Japan is "JPN".
        temp.setLocation(Locale.getDefault().getISO3Country());

        // Set Network type
        NetworkType netType = getNetworkType();
        // A subclass that returns null still gets a network type written.
        if (netType == null) {
            temp.setNetworkType(NetworkType.UNKNOWN);
        } else {
            temp.setNetworkType(netType);
        }

        // Set Csx GUID, serial, entity ID
        JSONObject[] args = new JSONObject[1];
        ret = getApplicationProperty(args);
        if (ret != 0) {
            Log.e(TAG, "getCsxGid error.");
            return ret;
        }

        // gid and entity_id are set before serial is read. A missing key can leave the part partly
        // filled and serial unchanged from an earlier call.
        try {
            // set Csx GUID
            temp.setCsxGid(args[0].getString(KEY_GID));

            // set entity ID
            temp.setActionEntityId(args[0].getString(KEY_ENTITYID));

            // get serial
            serial = args[0].getString(KEY_SERIAL);

        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
            return 201392391;
        }

        // Set action entity ID version
        temp.setActionEntityIdVersion(ACTIONENTITYID_VERSION);

        // Set association entity IDs. This field is optional.
        if (associationEntityIds != null && associationEntityIds.size() > 0) {
            // An empty list is treated like null and leaves the field unset. The encoder then
            // writes a related-ID count of 0.
            temp.setRelatedEntityId(associationEntityIds);
        }

        return 0;
    }

    /**
     * Pass encoded ActionLog messages to the addActionLog method of Enclave API.
     * 
     * @param common encoded common message.
     * @param action encoded action message.
     * @param contents encoded content messages.
     * @return 0 if successfully finished, otherwise error code.
     */
    private int addActionLog(String common, String action, String[] contents) {
        // Same wrapper and interface checks as getApplicationProperty, with the same error codes.
        if (wrapper == null) {
            Log.e(TAG, "getWrapper error.");
            return 201392391;
        }

        // get action log instance from enclave
        IActionLog intf = wrapper.getApi(IActionLog.class);
        if (intf == null) {
            Log.e(TAG, "getApi error.");
            return 201392393;
        }

        // add custom log
        return intf.addActionLog(common, action, contents);
    }

    /**
     * Send ActionLog messages to Enclave framework.
     * 
     * A set of ActionLog messages is sent to Enclave framework. This method encodes three message parts into TSV and invoke
     * addActionLog method of Enclave API. This method won't call setCommonMsg. It only encodes input data.
     * 
     * @param common CommonPart
     * @param action ActionPart input object.
     * @param contents ContentPart input list object. 
     * @return 0 if successfully finished, otherwise error code.
     */
    protected int send(CommonPart common, ActionPart action, List<ContentPart> contents) {

        // The common part is encoded with the action and contents because it records their count.
        // A null action, or a null or empty contents list, fails in the encoders below. So a
        // successful send always has an action and at least one content, and the count is 1 plus
        // the number of contents.
        String commonData = CommonPartEncoder.encode(common, action, contents);
        if (commonData == null) {
            return 201392389;
        }

        String actionData = ActionPartEncoder.encode(action);
        if (actionData == null) {
            return 201392389;
        }

        String[] contentData = null;
        contentData = ContentPartEncoder.encode(contents);
        if (contentData == null) {
            return 201392389;
        }

        // add custom log
        return addActionLog(commonData, actionData, contentData);
    }

    /**
     * Enable or disable upload.
     * 
     * @param upload true if upload should be turned on, false if off should be set.
     * @return 0 if successfully finished, otherwise error code.
     */
    private int setEnabled(boolean upload) {
        if (wrapper == null) {
            Log.e(TAG, "getWrapper error.");
            return 201392391;
        }

        // get action log instance from enclave
        IActionLog intf = wrapper.getApi(IActionLog.class);
        if (intf == null) {
            Log.e(TAG, "getApi error.");
            return 201392393;
        }

        // The interface's result is returned unchanged.
        if (upload) {
            return intf.enableUpload();
        } else {
            return intf.disableUpload();
        }
    }

    /**
     * Enable upload.
     * 
     * @return error code. 0 is returned if successfully finished.
     */
    protected int enableUpload() {
        // enable upload and return
        return setEnabled(true);
    }

    /**
     * Disable upload.
     * 
     * @return error code. 0 is returned if successfully finished.
     */
    protected int disableUpload() {
        // disable upload and return
        return setEnabled(false);
    }
}
