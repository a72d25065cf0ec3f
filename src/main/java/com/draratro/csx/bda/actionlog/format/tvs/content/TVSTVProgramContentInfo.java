/*
 * Builds the content record for a TV program airing that an action log carries, with type id 1001.
 * Three regular expressions feed a table of 24 restrictions, one per key of the nested enum, and
 * the constructor hands that table to the ActionLog.ContentInfo base. Twenty-four fluent setters,
 * one per key, store values under the same key strings. Setters take Strings, boxed Integers or
 * Integer lists, matching the string, integer and integer-array restriction kinds, so a setter's
 * parameter type should follow the kind of its restriction.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

public class TVSTVProgramContentInfo extends ActionLog.ContentInfo<TVSTVProgramContentInfo> {
    private static final int CONTENT_TYPE_ID = 1001;
    /**
     * Accepts 1 to 10 digits, then at most one dot or hyphen, then up to 10 more digits: "4",
     * "4.1" and "011-2" match, and "4." also matches because the trailing digits may be absent,
     * while "-4" and "4.1.2" do not.
     */
    private static final String REGEX_NUMBER = "^[0-9]{1,10}[\\.\\-]{0,1}[0-9]{0,10}$";
    /**
     * Requires the exact shape yyyy-MM-ddTHH:mm:ss followed by a literal Z. Only digit counts and
     * separators are checked, so fractional seconds or an offset such as +09:00 fail, while a
     * month written as 13 still passes.
     */
    private static final String REGEX_TIME = "^[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}Z$";
    /**
     * Requires three dot-separated digit groups; the first two hold 0 to 5 digits and may be
     * empty, and the last holds 1 to 5. So "1.2.3" and "..7" match, but "1.2" and "1.2." do not.
     */
    private static final String REGEX_TRIP = "^([0-9]{0,5}\\.){2}[0-9]{1,5}$";
    /**
     * Plain string entries pass a null pattern, then 1 and an upper bound between 32 and 2048. The
     * five pattern-checked entries (channelNumber, trip, startTime, endTime, originalDispNum) pass
     * 0, 0 in those two slots instead. All 24 entries pass false as the second argument, and their
     * order follows the enum declaration.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[]{
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.airingId, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.programId, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.channelId, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.inputType, false, null, 1, 64),
        new CSXActionLogField.RestrictionInteger(TVSTVProgramContentInfoKey.eventId, false, 0, 65535),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.programName, false, null, 1, 2048),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.srvName, false, null, 1, 2048),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.channelNumber, false, REGEX_NUMBER, 0, 0),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.trip, false, REGEX_TRIP, 0, 0),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.startTime, false, REGEX_TIME, 0, 0),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.endTime, false, REGEX_TIME, 0, 0),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.originalDispNum, false, REGEX_NUMBER, 0, 0),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.signalSource, false, null, 1, 32),
        new CSXActionLogField.RestrictionArrayInteger(TVSTVProgramContentInfoKey.genres, false, 0, 15, 0, 3),
        new CSXActionLogField.RestrictionArrayInteger(TVSTVProgramContentInfoKey.detailGenres, false, 0, 255, 0, 3),
        new CSXActionLogField.RestrictionInteger(TVSTVProgramContentInfoKey.programLength, false, 0, 999),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.channelUri, false, null, 1, 256),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.airingUri, false, null, 1, 2048),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.reservationType, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.reservationPeriod, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.reservationRate, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.categoryType, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.reasonType, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSTVProgramContentInfoKey.reasonValue, false, null, 1, 128)
    };

    public TVSTVProgramContentInfo() {
        super(RESTRICTIONS);
    }

    /**
     * Returns the fixed id 1001, distinct from 1003, 1004, 1011 and 1015 used by the other content
     * records in this package.
     */
    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    /**
     * Like every setter below, stores the value under the key's keyName string through setObject
     * and returns this, so calls chain: new
     * TVSTVProgramContentInfo().setChannelId(c).setStartTime(t).
     */
    public TVSTVProgramContentInfo setAiringId(final String val) {
        setObject(TVSTVProgramContentInfoKey.airingId.keyName(), val);
        return this;
    }

    /**
     * Setters are declared in alphabetical order, while the restriction table and the enum follow
     * field order, so adding a key means touching all three places.
     */
    public TVSTVProgramContentInfo setAiringUri(final String val) {
        setObject(TVSTVProgramContentInfoKey.airingUri.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setCategoryType(final String val) {
        setObject(TVSTVProgramContentInfoKey.categoryType.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setChannelId(final String val) {
        setObject(TVSTVProgramContentInfoKey.channelId.keyName(), val);
        return this;
    }

    /**
     * Takes the channel number as a String, not an Integer, because REGEX_NUMBER admits a dot or
     * hyphen separator, as in "4-1", which an Integer could not hold.
     */
    public TVSTVProgramContentInfo setChannelNumber(final String val) {
        setObject(TVSTVProgramContentInfoKey.channelNumber.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setChannelUri(final String val) {
        setObject(TVSTVProgramContentInfoKey.channelUri.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setDetailGenres(final List<Integer> val) {
        setObject(TVSTVProgramContentInfoKey.detailGenres.keyName(), val);
        return this;
    }

    /**
     * Expects the same REGEX_TIME shape as startTime; nothing in this class compares the two
     * values.
     */
    public TVSTVProgramContentInfo setEndTime(final String val) {
        setObject(TVSTVProgramContentInfoKey.endTime.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setEventId(final Integer val) {
        setObject(TVSTVProgramContentInfoKey.eventId.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setGenres(final List<Integer> val) {
        setObject(TVSTVProgramContentInfoKey.genres.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setInputType(final String val) {
        setObject(TVSTVProgramContentInfoKey.inputType.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setOriginalDispNum(final String val) {
        setObject(TVSTVProgramContentInfoKey.originalDispNum.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setProgramId(final String val) {
        setObject(TVSTVProgramContentInfoKey.programId.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setProgramLength(final Integer val) {
        setObject(TVSTVProgramContentInfoKey.programLength.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setProgramName(final String val) {
        setObject(TVSTVProgramContentInfoKey.programName.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setReasonType(final String val) {
        setObject(TVSTVProgramContentInfoKey.reasonType.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setReasonValue(final String val) {
        setObject(TVSTVProgramContentInfoKey.reasonValue.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setReservationPeriod(final String val) {
        setObject(TVSTVProgramContentInfoKey.reservationPeriod.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setReservationRate(final String val) {
        setObject(TVSTVProgramContentInfoKey.reservationRate.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setReservationType(final String val) {
        setObject(TVSTVProgramContentInfoKey.reservationType.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setSignalSource(final String val) {
        setObject(TVSTVProgramContentInfoKey.signalSource.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setSrvName(final String val) {
        setObject(TVSTVProgramContentInfoKey.srvName.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setStartTime(final String val) {
        setObject(TVSTVProgramContentInfoKey.startTime.keyName(), val);
        return this;
    }

    public TVSTVProgramContentInfo setTrip(final String val) {
        setObject(TVSTVProgramContentInfoKey.trip.keyName(), val);
        return this;
    }

    /**
     * Holds 24 keys in restriction order. Each keyName returns the constant's own name, and
     * setObject receives that string rather than Enum.name(), so a renamed constant keeps its
     * stored key only if its keyName literal stays as it is.
     */
    public enum TVSTVProgramContentInfoKey implements CSXActionLogField.Key{
        airingId {
            @Override
            public String keyName() {
                return "airingId";
            }
        },
        programId {
            @Override
            public String keyName() {
                return "programId";
            }
        },
        channelId {
            @Override
            public String keyName() {
                return "channelId";
            }
        },
        inputType {
            @Override
            public String keyName() {
                return "inputType";
            }
        },
        eventId {
            @Override
            public String keyName() {
                return "eventId";
            }
        },
        programName {
            @Override
            public String keyName() {
                return "programName";
            }
        },
        srvName {
            @Override
            public String keyName() {
                return "srvName";
            }
        },
        channelNumber {
            @Override
            public String keyName() {
                return "channelNumber";
            }
        },
        trip {
            @Override
            public String keyName() {
                return "trip";
            }
        },
        startTime {
            @Override
            public String keyName() {
                return "startTime";
            }
        },
        endTime {
            @Override
            public String keyName() {
                return "endTime";
            }
        },
        originalDispNum {
            @Override
            public String keyName() {
                return "originalDispNum";
            }
        },
        signalSource {
            @Override
            public String keyName() {
                return "signalSource";
            }
        },
        genres {
            @Override
            public String keyName() {
                return "genres";
            }
        },
        detailGenres {
            @Override
            public String keyName() {
                return "detailGenres";
            }
        },
        programLength {
            @Override
            public String keyName() {
                return "programLength";
            }
        },
        channelUri {
            @Override
            public String keyName() {
                return "channelUri";
            }
        },
        airingUri {
            @Override
            public String keyName() {
                return "airingUri";
            }
        },
        reservationType {
            @Override
            public String keyName() {
                return "reservationType";
            }
        },
        reservationPeriod {
            @Override
            public String keyName() {
                return "reservationPeriod";
            }
        },
        reservationRate {
            @Override
            public String keyName() {
                return "reservationRate";
            }
        },
        categoryType {
            @Override
            public String keyName() {
                return "categoryType";
            }
        },
        reasonType {
            @Override
            public String keyName() {
                return "reasonType";
            }
        },
        reasonValue {
            @Override
            public String keyName() {
                return "reasonValue";
            }
        }
    }
}
