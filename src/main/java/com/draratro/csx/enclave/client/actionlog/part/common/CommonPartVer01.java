/*
 * Holds the common action-log fields as accessors over the inherited message store. Each setter
 * writes one value under a fixed string key with putMsg. Each getter reads that value back with
 * getMsg and converts it through ActionLogCaster. Most getters carry @ValidateActionLog with a
 * regex, a minimum or a required flag. The related-entity list has no such annotation, so
 * validateMsg checks its size and each element's pattern directly. Enum fields are stored by
 * constant name and parsed back with valueOf.
 */
package com.draratro.csx.enclave.client.actionlog.part.common;

import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.CommonPart;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogValidator;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ActionLog-Common-Ver01 Part.
 */
public abstract class CommonPartVer01 extends CommonPart {

    private static final String TAG = CommonPartVer01.class.getSimpleName();

    /**
     * Lower bound given to the version getter's annotation, which matches the setter javadoc's
     * note that the version is not negative.
     */
    private static final long ENTITYIDVERSION_MIN = 0L;

    /**
     * Largest number of related entity IDs that validateMsg accepts: a list of 5 passes and a list
     * of 6 fails the size check.
     */
    private static final long RELATEDENTITYID_MAX = 5L;

    /**
     * Lower bound for the TimeStamp getter's annotation, used there together with required = true.
     */
    private static final long TIMESTAMP_MIN = 0L;

    /**
     * Matches a sign followed by four digits, such as "+0900" or "-0500"; the trailing | adds an
     * empty alternative, so the empty string also matches.
     */
    private static final String REGEX_TIMEZONE = "(^[\\+?|\\-]{1}[0-9]{4}$)|";

    private static final String CSX_GID = "CSX-GID";

    /**
     * One S, three letters or digits, an @ and six letters or digits, for example "S1a2@b3c4d5".
     */
    private static final String REGEX_CSX_GID = "^S[0-9a-zA-Z]{3}@[0-9a-zA-Z]{6}$";

    /**
     * Message keys: each setter and getter pair below shares one of these strings, so changing a
     * key changes where both of them store and find the value.
     */
    private static final String LOCATION = "Location";

    private static final String LOCATION_TYPE = "LocationType";

    private static final String NETWORK_TYPE = "NetworkType";

    private static final String ACTION_ENTITYID = "ActionEntityID";

    private static final String ACTION_ENTITYID_VERSION = "VersionOfActionEntityID";

    private static final String RELATED_ENTITYID = "RelatedEntityID";

    private static final String TIME_STAMP = "TimeStamp";

    private static final String TIME_ZONE = "TimeZone";

    /**
     * LocationType type.
     */
    public enum LocationType {
        /**
         * The int given here is exposed by getValue, but setLocationType stores the constant's
         * name, for example "WGS84_GPS", not 4.
         */
        UNKNOWN(0),
        PRIVATE(1),
        COUNTRY(2),
        POSTCODE(3),
        WGS84_GPS(4),
        WGS84_MOBILEPHONECELLS(5),
        WGS84_OTHER(6);

        private int value;

        private LocationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * NetworkType type.
     */
    public enum NetworkType {
        /**
         * As with LocationType, the stored form is the constant name, for example "WIFI", not its
         * value 3.
         */
        UNKNOWN(0),
        OFFLINE(1),
        WIRED(2),
        WIFI(3),
        THIRD_GENERATION(4);

        private int value;

        private NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Set TimeZone.
     *
     * @param timeZone
     *            TimeZone format:"[\\+?|\\-]{1}[0-9]{4}"
     *            (Optional)
     */
    public final void setTimeZone(final String timeZone) {
        // No format check happens here; the pattern is attached only to getTimeZone through its
        // annotation.
        putMsg(TIME_ZONE, timeZone);
    }

    /**
     * Get TimeZone.
     *
     * @return TimeZone
     */
    @ValidateActionLog(regex = REGEX_TIMEZONE)
    public final String getTimeZone() {
        return ActionLogCaster.object2String(getMsg(TIME_ZONE));
    }

    /**
     * Time Stamp.
     *
     * @param timeStamp
     *            TimeStamp
     *            (Required)
     */
    public final void setTimeStamp(final Long timeStamp) {
        // Stored as given, null included; the required flag and the minimum sit on the getter.
        putMsg(TIME_STAMP, timeStamp);
    }

    /**
     * Time Stamp.
     *
     * @return TimeStamp
     */
    @ValidateActionLog(min = TIMESTAMP_MIN, required = true)
    public final Long getTimeStamp() {
        return ActionLogCaster.object2Long(getMsg(TIME_STAMP));
    }

    /**
     * LocationType.
     *
     * @param locationType
     *            LocationType {@link LocationType}
     *            (Required)
     */
    public final void setLocationType(final LocationType locationType) {
        // A null argument is ignored, so any previously stored type stays in place rather than
        // being cleared.
        if (locationType != null) {
            // The constant name is stored so that getLocationType can rebuild the constant with
            // valueOf.
            putMsg(LOCATION_TYPE, locationType.toString());
        }
    }

    /**
     * LocationType.
     *
     * @return LocationType {@link LocationType}
     */
    @ValidateActionLog(required = true)
    public final LocationType getLocationType() {
        String locationType = ActionLogCaster.object2String(getMsg(LOCATION_TYPE));
        LocationType type = null;
        if (locationType != null) {
            // valueOf throws IllegalArgumentException if the stored string is not an exact
            // constant name, for example "private" or "1".
            type = LocationType.valueOf(locationType);
        }
        return type;
    }

    /**
     * Location.
     *
     * @param location
     *            location format:"[\\u0020-\\u007E]{0,64}"
     *            (Optional)
     */
    public final void setLocation(final String location) {
        putMsg(LOCATION, location);
    }

    /**
     * Location.
     *
     * @return Location
     */
    @ValidateActionLog(regex = "^[\\u0020-\\u007E]{0,64}$")
    public final String getLocation() {
        return ActionLogCaster.object2String(getMsg(LOCATION));
    }

    /**
     * NetworkType.
     *
     * @param networkType
     *            NetworkType {@link NetworkType}
     *            (Required)
     */
    public final void setNetworkType(final NetworkType networkType) {
        // Same null handling as setLocationType: a null argument leaves the existing entry
        // untouched.
        if (networkType != null) {
            putMsg(NETWORK_TYPE, networkType.toString());
        }
    }

    /**
     * NetworkType.
     *
     * @return NetworkType {@link NetworkType}
     */
    @ValidateActionLog(required = true)
    public final NetworkType getNetworkType() {
        String networkType = ActionLogCaster.object2String(getMsg(NETWORK_TYPE));
        NetworkType type = null;
        if (networkType != null) {
            // Same parsing as getLocationType; an unknown name such as "LTE" throws
            // IllegalArgumentException.
            type = NetworkType.valueOf(networkType);
        }
        return type;
    }

    /**
     * CSX-GID.
     *
     * @param csxGid
     *            CSX-GID format:^S[0-9a-zA-Z]{3}@[0-9a-zA-Z]{6}$
     *            (Required)
     */
    public final void setCsxGid(final String csxGid) {
        putMsg(CSX_GID, csxGid);
    }

    /**
     * CSX-GID.
     *
     * @return CSX-GID
     */
    @ValidateActionLog(regex = REGEX_CSX_GID, required = true)
    public final String getCsxGid() {
        return ActionLogCaster.object2String(getMsg(CSX_GID));
    }

    /**
     * Action Entity ID.
     *
     * @param actionEntityId
     *            Action Entity ID format:"[0-9a-fA-F]{16}"
     *            (Required)
     */
    public final void setActionEntityId(final String actionEntityId) {
        putMsg(ACTION_ENTITYID, actionEntityId);
    }

    /**
     * Action Entity ID.
     *
     * @return Action Entity ID
     */
    @ValidateActionLog(regex = "^[0-9a-fA-F]{16}$", required = true)
    public final String getActionEntityId() {
        return ActionLogCaster.object2String(getMsg(ACTION_ENTITYID));
    }

    /**
     * Version of Action Entity ID.
     *
     * @param actionEntityIdVersion
     *            Version of Action Entity ID, not negative
     *            (Required)
     */
    public final void setActionEntityIdVersion(final Integer actionEntityIdVersion) {
        putMsg(ACTION_ENTITYID_VERSION, actionEntityIdVersion);
    }

    /**
     * Version of Action Entity ID.
     *
     * @return Version of Action Entity ID
     */
    @ValidateActionLog(min = ENTITYIDVERSION_MIN, required = true)
    public final Integer getActionEntityIdVersion() {
        return ActionLogCaster.object2Integer(getMsg(ACTION_ENTITYID_VERSION));
    }

    /**
     * Related Entity ID.
     *
     * @param relatedEntityId
     *            Related Entity ID format:"[0-9a-fA-F]{16}"
     *            (Optional)
     */
    public final void setRelatedEntityId(final List<String> relatedEntityId) {
        putMsg(RELATED_ENTITYID, relatedEntityId);
    }

    /**
     * Related Entity ID.
     *
     * @return Related Entity ID, or null if unset, empty or holding a non-string element
     */
    @SuppressWarnings("unchecked")
    public final List<String> getRelatedEntityId() {
        Object msg = getMsg(RELATED_ENTITYID);
        List<String> entityId = null;
        // Anything other than a List, including an absent entry, yields null.
        if (msg instanceof List) {
            List<Object> objEntityId = (List<Object>) msg;
            // An empty list also yields null, so callers never receive an empty list.
            if (!objEntityId.isEmpty()) {
                // A new list is built, so changes to the returned list do not touch the stored
                // one.
                entityId = new ArrayList<String>();
                for (Object relatedId : objEntityId) {
                    String id = ActionLogCaster.object2String(relatedId);
                    // If ActionLogCaster cannot turn one element into a String, the whole list is
                    // discarded and null is returned rather than a partial copy.
                    if (id == null) {
                        return null;
                    }
                    entityId.add(id);
                }
            }
        }
        return entityId;
    }


    @Override
    public final boolean validateMsg() {
        List<String> relatedEntityId = getRelatedEntityId();

        if (relatedEntityId != null) {
            // check relatedEntityID list size
            if (RELATEDENTITYID_MAX < relatedEntityId.size()) {
                Log.e(TAG, "Related entity ID list size over");
                return false;
            }

            // check each relatedEntityID elements
            for (String id : relatedEntityId) {
                // Each ID must be exactly 16 hex digits, for example "0123456789abcdef"; the first
                // bad one ends the loop with false.
                if (!ActionLogValidator.validate(id, "^[0-9a-fA-F]{16}$")) {
                    Log.e(TAG, "Related entity ID validation failed");
                    return false;
                }
            }
        }

        return true;
    }

}
