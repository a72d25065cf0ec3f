package com.draratro.csx.enclave.client.actionlog.part.encoder;

import com.draratro.csx.enclave.client.actionlog.part.ActionPart;
import com.draratro.csx.enclave.client.actionlog.part.CommonPart;
import com.draratro.csx.enclave.client.actionlog.part.ContentPart;
import com.draratro.csx.enclave.client.actionlog.part.common.CommonPartVer01;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.util.List;

/**
 * CommonPart to TSV encoder.
 */
public class CommonPartEncoder extends PartEncoder {

    /**
     * Leads the common part; action parts use "2" and content parts "3".
     */
    private static final String COMMONPART_ID = "1"; // Common message type ID

    private static final String TAG = CommonPartEncoder.class.getSimpleName(); // TAG for console log

    /**
     * Encode method.
     * 
     * encode() encodes CommonPart into TSV. @see {@link CommonPart}
     * 
     * @param common CommonPart type object.
     * @param action ActionPart type object.
     * @param contents ContentPart type object list.
     * @return Encoded String.
     */
    public static String encode(CommonPart common, ActionPart action, List<ContentPart> contents) {
        if (common == null) {
            Log.d(TAG, "Parameter error(CommonPart is null).");
            return null;
        }

        if (!common.validate()) {
            Log.d(TAG, "Validation fails");
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // Only CommonPartVer01 is encodable; any other CommonPart subclass yields null. The calls
        // below fix the field order; adding or removing one also means changing the count in
        // setNumberOfFieldsInCommonMsg.
        if (common instanceof CommonPartVer01) {
            CommonPartVer01 temp = (CommonPartVer01) common;

            // set common part ID
            setPartId(sb);

            // set number of fields
            setNumberOfFieldsInCommonMsg(sb, temp);

            // set time zone
            setTimeZone(sb, temp);

            // set time stamp
            setTimeStamp(sb, temp);

            // set number of part
            setNumberOfPart(sb, action, contents);

            // set location type
            setLocationType(sb, temp);

            // set location
            setLocation(sb, temp);

            // set network type
            setNetworkType(sb, temp);

            // set Csx GID
            setCsxGid(sb, temp);

            // set action entityID
            setActionEntityId(sb, temp);

            // set action entityID version
            setActionEntityIdVersion(sb, temp);

            // set related entityID
            setRelatedEntityId(sb, temp);

        } else {
            // not support common message version
            Log.d(TAG, "CommonPart version error : " + common.getClass().getSimpleName());
            return null;
        }

        // Application fields follow directly, since setRelatedEntityId already ended with a tab.
        // Only @TSVAppMsgIndex getters are emitted here; @TSVMsgIndex values of the common part
        // are not written.
        String fields = PartEncoder.encodeAppMsg(common);
        if (fields == null) {
            Log.d(TAG, "Application message encode error.");
            return null;
        }
        sb.append(fields);
        return sb.toString();
    }

    /**
     * Set partID to StringBuilder
     * 
     * @param sb StringBuilder
     */
    private static void setPartId(StringBuilder sb) {
        // set part Id
        sb.append(COMMONPART_ID);
        sb.append(TAB);
    }

    /**
     * Set number of common message's fields to StringBuilder.
     * 
     * It is 10 plus the number of related entity IDs.
     * 
     * @param sb StringBuilder
     * @param common CommonPartVer01 object.
     */

    private static void setNumberOfFieldsInCommonMsg(StringBuilder sb, CommonPartVer01 common) {
        // Counts the ten fixed fields written after it: time zone, time stamp, part count,
        // location type, location, network type, GID, entity ID, entity ID version and the
        // related-ID count. Each related ID adds one, so two IDs give 12.
        int numOfCommonFields = 10;
        if (common.getRelatedEntityId() != null) {
            numOfCommonFields = numOfCommonFields + common.getRelatedEntityId().size();
        }
        sb.append(numOfCommonFields);
        sb.append(TAB);
    }

    /**
     * Set time zone to StringBuilder.
     * 
     * @param sb StringBuilder
     * @param common CommonPartVer01 object
     */
    private static void setTimeZone(StringBuilder sb, CommonPartVer01 common) {
        sb.append(common.getTimeZone());
        sb.append(TAB);
    }

    /**
     * Set time stamp to StringBuilder.
     * 
     * @param sb StringBuilder.
     * @param common CommonPartVer01 object
     */
    private static void setTimeStamp(StringBuilder sb, CommonPartVer01 common) {
        sb.append(common.getTimeStamp());
        sb.append(TAB);
    }

    /**
     * Set number of parts (the action part, if any, plus the content parts) to StringBuilder.
     * 
     * @param sb StringBuilder.
     * @param action ActionPart object
     * @param contents ContentPart object list.
     */
    private static void setNumberOfPart(StringBuilder sb, ActionPart action, List<ContentPart> contents) {

        // Counts the parts sent with this common part. An action plus three contents gives 4; a
        // null action or a null list adds nothing.
        int numOfPart = 0;
        if (action != null) {
            numOfPart++;
        }

        if (contents != null) {
            numOfPart = numOfPart + contents.size();
        }

        sb.append(numOfPart);
        sb.append(TAB);
    }

    /**
     * Set location type to StringBuilder.
     * 
     * @param sb StringBuilder.
     * @param common CommonPartVer01 object
     */
    private static void setLocationType(StringBuilder sb, CommonPartVer01 common) {
        sb.append(common.getLocationType().getValue());
        sb.append(TAB);
    }

    /**
     * Set location to StringBuilder.
     * 
     * @param sb StringBuilder.
     * @param common CommonPartVer01 object
     */
    private static void setLocation(StringBuilder sb, CommonPartVer01 common) {
        sb.append(common.getLocation());
        sb.append(TAB);
    }

    /**
     * Set network type to StringBuilder.
     * 
     * @param sb StringBuilder.
     * @param common CommonPartVer01 object
     */
    private static void setNetworkType(StringBuilder sb, CommonPartVer01 common) {
        sb.append(common.getNetworkType().getValue());
        sb.append(TAB);
    }

    /**
     * Set CsxGID to StringBuilder.
     * 
     * @param sb StringBuilder.
     * @param common CommonPartVer01 object
     */
    private static void setCsxGid(StringBuilder sb, CommonPartVer01 common) {
        sb.append(common.getCsxGid());
        sb.append(TAB);
    }

    /**
     * Set action entityID to StringBuilder.
     * 
     * @param sb StringBuilder.
     * @param common CommonPartVer01 object
     */
    private static void setActionEntityId(StringBuilder sb, CommonPartVer01 common) {
        sb.append(common.getActionEntityId());
        sb.append(TAB);
    }

    /**
     * Set action entityID's version to StringBuilder.
     * 
     * @param sb StringBuilder.
     * @param common CommonPartVer01 object
     */
    private static void setActionEntityIdVersion(StringBuilder sb, CommonPartVer01 common) {
        sb.append(common.getActionEntityIdVersion());
        sb.append(TAB);
    }

    /**
     * Set related entityID to StringBuilder.
     * 
     * @param sb StringBuilder.
     * @param common CommonPartVer01 object
     */
    private static void setRelatedEntityId(StringBuilder sb, CommonPartVer01 common) {
        // Null and an empty list both write a count of 0 with no IDs after it. Each ID is followed
        // by a tab, so this field always ends with a tab.
        if (common.getRelatedEntityId() == null) {
            // no RelatedEntityId
            sb.append(0);
            sb.append(TAB);
        } else {
            // RelatedEntityId is set
            sb.append(common.getRelatedEntityId().size());
            sb.append(TAB);

            for (String temp : common.getRelatedEntityId()) {
                sb.append(temp);
                sb.append(TAB);
            }
        }
    }
}
