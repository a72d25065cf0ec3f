package com.draratro.mexi.orb.client.recording;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.recording.v1_0.AddScheduleCallback;
import com.draratro.scalar.webapi.service.recording.v1_0.DeleteScheduleCallback;
import com.draratro.scalar.webapi.service.recording.v1_0.GetConflictScheduleListCallback;
import com.draratro.scalar.webapi.service.recording.v1_0.GetHistoryListCallback;
import com.draratro.scalar.webapi.service.recording.v1_0.GetRecordingStatusCallback;
import com.draratro.scalar.webapi.service.recording.v1_0.GetScheduleListCallback;
import com.draratro.scalar.webapi.service.recording.v1_0.GetSupportedRepeatTypeCallback;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleRequest;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleResult;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ChannelSchedule;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.DeleteParam;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.RecordingStatus;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleListRange;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;

/**
 * Client implementation class for Recording.
 */
public class RecordingClient extends OrbClient {
    /**
     * Creates a new instance for a specified target party.
     *
     * @param target the URI of the target party
     */
    public RecordingClient(final URI target) {
        super(target);
    }

    /**
     * Creates a new instance for a specified target party and session context.
     *
     * @param target the URI of the target party
     * @param session the session that is to be associated with the endpoint
     */
    public RecordingClient(final URI target, final SessionContext session) {
        super(target, session);
    }

    // Converters for structures and enumerations.
    private static final AddScheduleRequest.Converter ADDSCHEDULEREQUEST_CONV_1_0 =
            new AddScheduleRequest.Converter();
    /**
     * Converters without the private modifier are visible to the whole package, so other classes
     * there can reuse them to decode the same result types. All converters are static and shared
     * by every client instance.
     */
    static final AddScheduleResult.Converter ADDSCHEDULERESULT_CONV_1_0 =
            new AddScheduleResult.Converter();
    private static final ChannelSchedule.Converter CHANNELSCHEDULE_CONV_1_0 =
            new ChannelSchedule.Converter();
    static final ConflictSchedule.Converter CONFLICTSCHEDULE_CONV_1_0 =
            new ConflictSchedule.Converter();
    private static final DeleteParam.Converter DELETEPARAM_CONV_1_0 =
            new DeleteParam.Converter();
    static final RecordingStatus.Converter RECORDINGSTATUS_CONV_1_0 =
            new RecordingStatus.Converter();
    static final Schedule.Converter SCHEDULE_CONV_1_0 =
            new Schedule.Converter();
    static final ScheduleHistory.Converter SCHEDULEHISTORY_CONV_1_0 =
            new ScheduleHistory.Converter();
    private static final ScheduleListRange.Converter SCHEDULELISTRANGE_CONV_1_0 =
            new ScheduleListRange.Converter();

    // Converters for structures and enumerations.
    private static final com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleRequest.Converter
        ADDSCHEDULEREQUEST_CONV_1_1 = new com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleRequest.Converter();
    /**
     * The 1.1 converters come from the v1_1 struct package and carry the same names with a _1_1
     * suffix. Each call below pairs its version string with converters from the same package.
     */
    static final com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleResult.Converter
        ADDSCHEDULERESULT_CONV_1_1 = new com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleResult.Converter();
    static final com.draratro.scalar.webapi.service.recording.v1_1.common.struct.Schedule.Converter
        SCHEDULE_CONV_1_1 = new com.draratro.scalar.webapi.service.recording.v1_1.common.struct.Schedule.Converter();
    private static final com.draratro.scalar.webapi.service.recording.v1_1.common.struct.ScheduleListRange.Converter
        SCHEDULELISTRANGE_CONV_1_1 = new com.draratro.scalar.webapi.service.recording.v1_1.common.struct.ScheduleListRange.Converter();


    // ------------------------------------------------------------------------
    // v1_0
    // ------------------------------------------------------------------------

    /**
     * Add reservation of recording.
     * @param addScheduleRequest : Recording request.
           * @param callback callback interface
     * @return a result of the request
     */
    public Status addSchedule(AddScheduleRequest addScheduleRequest, AddScheduleCallback callback) {
        // The short overload always forwards Integer.MIN_VALUE as the timeout, so every request
        // made without an explicit timeout passes that same value to call().
        return addSchedule(addScheduleRequest, callback, Integer.MIN_VALUE);
    }
    
    /**
     * Add reservation of recording.
     * @param addScheduleRequest : Recording request.
           * @param callback callback interface
     * @param timeout uri connection timeout
     * @return a result of the request
     */
    public Status addSchedule(AddScheduleRequest addScheduleRequest, AddScheduleCallback callback, int timeout) {
        // A null callback is rejected before any parameters are built, so no request is sent and
        // the caller gets an exception instead of a Status.
        if(null == callback) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // Parameters are sent as a positional JSON array, and the request object is its only
        // element.
        JSONArray params = new JSONArray();

        JsonUtil.put(params, ADDSCHEDULEREQUEST_CONV_1_0.toJson(addScheduleRequest));

        // The version string "1.0" goes with the v1_0 converters used for both the request and the
        // result; changing one without the others mixes struct versions.
        return call("addSchedule", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray result) {
                // A valid reply holds exactly one element, the result object. Anything else,
                // including a null array, is reported through handleStatus with ILLEGAL_RESPONSE,
                // and returnCb is never called for that reply.
                if(result == null || result.length() != 1){
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // The single element is decoded as one AddScheduleResult using the 1.0 converter.
                callback.returnCb(ADDSCHEDULERESULT_CONV_1_0.fromJson(JsonUtil.getObject(result, 0)));
            }
        }, timeout);
    }

    /**
     * Delete specified reservation information of recording schedule.
     * @param deleteParam : Recording schedule information.
           * @param callback callback interface
     * @return a result of the request
     */
    public Status deleteSchedule(DeleteParam deleteParam, DeleteScheduleCallback callback) {
        // Forwards Integer.MIN_VALUE as the timeout, as the other short overloads do.
        return deleteSchedule(deleteParam, callback, Integer.MIN_VALUE);
    }
    
    /**
     * Delete specified reservation information of recording schedule.
     * @param deleteParam : Recording schedule information.
           * @param callback callback interface
     * @param timeout uri connection timeout
     * @return a result of the request
     */
    public Status deleteSchedule(DeleteParam deleteParam, DeleteScheduleCallback callback, int timeout) {
        if(null == callback) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        JsonUtil.put(params, DELETEPARAM_CONV_1_0.toJson(deleteParam));

        return call("deleteSchedule", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray result) {
                // Unlike the other calls, a successful delete must come back as an empty array. A
                // reply carrying any value, or a null reply, goes to handleStatus with
                // ILLEGAL_RESPONSE and returnCb is not called.
                if(result == null || result.length() != 0){
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // Success carries no result values
                callback.returnCb();
            }
        }, timeout);
    }

    /**
     * Get conflict schedule list corresponding specified recording time.
     * @param channelSchedule : Get conflict schedule list request.
           * @param callback callback interface
     * @return a result of the request
     */
    public Status getConflictScheduleList(ChannelSchedule channelSchedule, GetConflictScheduleListCallback callback) {
        return getConflictScheduleList(channelSchedule, callback, Integer.MIN_VALUE);
    }
    
    /**
     * Get conflict schedule list corresponding specified recording time.
     * @param channelSchedule : Get conflict schedule list request.
           * @param callback callback interface
     * @param timeout uri connection timeout
     * @return a result of the request
     */
    public Status getConflictScheduleList(ChannelSchedule channelSchedule, GetConflictScheduleListCallback callback, int timeout) {
        if(null == callback) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        JsonUtil.put(params, CHANNELSCHEDULE_CONV_1_0.toJson(channelSchedule));

        return call("getConflictScheduleList", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray result) {
                if(result == null || result.length() != 1){
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // The single element must be a JSON array, and each entry is decoded as a
                // ConflictSchedule.
                List<ConflictSchedule> conflictSchedules = CONFLICTSCHEDULE_CONV_1_0.fromJsonArray(JsonUtil.getArray(result, 0));
                // A null list from the converter is passed on as a null array, not an empty one,
                // so the callback has to handle both null and zero-length results.
                ConflictSchedule[] conflictSchedulesArray = conflictSchedules == null ? null : conflictSchedules.toArray(new ConflictSchedule[conflictSchedules.size()]);
                callback.returnCb(conflictSchedulesArray);
            }
        }, timeout);
    }

    /**
     * Get history list with specified range.
     * @param scheduleListRange : Range condition.
           * @param callback callback interface
     * @return a result of the request
     */
    public Status getHistoryList(ScheduleListRange scheduleListRange, GetHistoryListCallback callback) {
        return getHistoryList(scheduleListRange, callback, Integer.MIN_VALUE);
    }
    
    /**
     * Get history list with specified range.
     * @param scheduleListRange : Range condition.
           * @param callback callback interface
     * @param timeout uri connection timeout
     * @return a result of the request
     */
    public Status getHistoryList(ScheduleListRange scheduleListRange, GetHistoryListCallback callback, int timeout) {
        if(null == callback) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        JsonUtil.put(params, SCHEDULELISTRANGE_CONV_1_0.toJson(scheduleListRange));

        return call("getHistoryList", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray result) {
                if(result == null || result.length() != 1){
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                List<ScheduleHistory> scheduleHistories = SCHEDULEHISTORY_CONV_1_0.fromJsonArray(JsonUtil.getArray(result, 0));
                // Same rule as for conflict schedules: a null list stays null, and a non-null list
                // is copied into an array of exactly its size.
                ScheduleHistory[] scheduleHistoriesArray = scheduleHistories == null ? null : scheduleHistories.toArray(new ScheduleHistory[scheduleHistories.size()]);
                callback.returnCb(scheduleHistoriesArray);
            }
        }, timeout);
    }

    /**
     * Get status of currently active recording schedule.
     * @param callback callback interface
     * @return a result of the request
     */
    public Status getRecordingStatus(GetRecordingStatusCallback callback) {
        return getRecordingStatus(callback, Integer.MIN_VALUE);
    }
    
    /**
     * Get status of currently active recording schedule.
     * @param callback callback interface
     * @param timeout uri connection timeout
     * @return a result of the request
     */
    public Status getRecordingStatus(GetRecordingStatusCallback callback, int timeout) {
        if(null == callback) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // This call takes no arguments, so an empty parameter array is sent.
        JSONArray params = new JSONArray();

        return call("getRecordingStatus", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray result) {
                if(result == null || result.length() != 1){
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // The single element is decoded as one RecordingStatus object.
                callback.returnCb(RECORDINGSTATUS_CONV_1_0.fromJson(JsonUtil.getObject(result, 0)));
            }
        }, timeout);
    }

    /**
     * Get schedule list with specified range.
     * @param scheduleListRange : Range condition.
           * @param callback callback interface
     * @return a result of the request
     */
    public Status getScheduleList(ScheduleListRange scheduleListRange, GetScheduleListCallback callback) {
        return getScheduleList(scheduleListRange, callback, Integer.MIN_VALUE);
    }
    
    /**
     * Get schedule list with specified range.
     * @param scheduleListRange : Range condition.
           * @param callback callback interface
     * @param timeout uri connection timeout
     * @return a result of the request
     */
    public Status getScheduleList(ScheduleListRange scheduleListRange, GetScheduleListCallback callback, int timeout) {
        if(null == callback) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        JsonUtil.put(params, SCHEDULELISTRANGE_CONV_1_0.toJson(scheduleListRange));

        return call("getScheduleList", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray result) {
                if(result == null || result.length() != 1){
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                List<Schedule> schedules = SCHEDULE_CONV_1_0.fromJsonArray(JsonUtil.getArray(result, 0));
                // A null list is handed to the callback as null, not as an empty array.
                Schedule[] schedulesArray = schedules == null ? null : schedules.toArray(new Schedule[schedules.size()]);
                callback.returnCb(schedulesArray);
            }
        }, timeout);
    }

    /**
     * Get supported repeat type.
     * @param callback callback interface
     * @return a result of the request
     */
    public Status getSupportedRepeatType(GetSupportedRepeatTypeCallback callback) {
        return getSupportedRepeatType(callback, Integer.MIN_VALUE);
    }
    
    /**
     * Get supported repeat type.
     * @param callback callback interface
     * @param timeout uri connection timeout
     * @return a result of the request
     */
    public Status getSupportedRepeatType(GetSupportedRepeatTypeCallback callback, int timeout) {
        if(null == callback) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // No arguments are needed, so the parameter array stays empty.
        JSONArray params = new JSONArray();

        return call("getSupportedRepeatType", params, "1.0", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray result) {
                if(result == null || result.length() != 1){
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // The single element is read as a string array and handed to the callback as
                // returned.
                callback.returnCb(JsonUtil.getStringArray(result, 0));
            }
        }, timeout);
    }

    // ------------------------------------------------------------------------
    // v1_1
    // ------------------------------------------------------------------------

    /**
     * Add reservation of recording.
     * @param addScheduleRequest : Recording request.
           * @param callback callback interface
     * @return a result of the request
     */
    public Status addSchedule(com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleRequest addScheduleRequest, com.draratro.scalar.webapi.service.recording.v1_1.AddScheduleCallback callback) {
        // The v1_0 and v1_1 overloads share method names and differ only in parameter types. The
        // static types of the arguments therefore pick the API version: the imported v1_0 types
        // send "1.0" and the fully qualified v1_1 types send "1.1". A call with two null literals
        // is ambiguous and does not compile.
        return addSchedule(addScheduleRequest, callback, Integer.MIN_VALUE);
    }
    
    /**
     * Add reservation of recording.
     * @param addScheduleRequest : Recording request.
           * @param callback callback interface
     * @param timeout uri connection timeout
     * @return a result of the request
     */
    public Status addSchedule(com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleRequest addScheduleRequest, com.draratro.scalar.webapi.service.recording.v1_1.AddScheduleCallback callback, int timeout) {
        if(null == callback) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        JsonUtil.put(params, ADDSCHEDULEREQUEST_CONV_1_1.toJson(addScheduleRequest));

        // Sends version "1.1", encoding with the v1_1 request converter and decoding with the
        // matching v1_1 result converter.
        return call("addSchedule", params, "1.1", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray result) {
                if(result == null || result.length() != 1){
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                // The result is decoded with the 1.1 converter, so the callback receives the v1_1
                // AddScheduleResult type.
                callback.returnCb(ADDSCHEDULERESULT_CONV_1_1.fromJson(JsonUtil.getObject(result, 0)));
            }
        }, timeout);
    }

    /**
     * Get schedule list with specified range.
     * @param scheduleListRange : Range condition.
           * @param callback callback interface
     * @return a result of the request
     */
    public Status getScheduleList(com.draratro.scalar.webapi.service.recording.v1_1.common.struct.ScheduleListRange scheduleListRange, com.draratro.scalar.webapi.service.recording.v1_1.GetScheduleListCallback callback) {
        // Resolves to the 1.1 method only because the arguments carry v1_1 types.
        return getScheduleList(scheduleListRange, callback, Integer.MIN_VALUE);
    }
    
    /**
     * Get schedule list with specified range.
     * @param scheduleListRange : Range condition.
           * @param callback callback interface
     * @param timeout uri connection timeout
     * @return a result of the request
     */
    public Status getScheduleList(com.draratro.scalar.webapi.service.recording.v1_1.common.struct.ScheduleListRange scheduleListRange, com.draratro.scalar.webapi.service.recording.v1_1.GetScheduleListCallback callback, int timeout) {
        if(null == callback) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        JsonUtil.put(params, SCHEDULELISTRANGE_CONV_1_1.toJson(scheduleListRange));

        // Version "1.1" here must stay paired with the v1_1 range and schedule converters.
        return call("getScheduleList", params, "1.1", new CallbackProxy(callback) {
            @Override
            public void handleResult(JSONArray result) {
                if(result == null || result.length() != 1){
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }

                List<com.draratro.scalar.webapi.service.recording.v1_1.common.struct.Schedule> schedules = SCHEDULE_CONV_1_1.fromJsonArray(JsonUtil.getArray(result, 0));
                // Same null-versus-empty rule as the 1.0 schedule list, but with v1_1 Schedule
                // elements.
                com.draratro.scalar.webapi.service.recording.v1_1.common.struct.Schedule[] schedulesArray = schedules == null ? null : schedules.toArray(new com.draratro.scalar.webapi.service.recording.v1_1.common.struct.Schedule[schedules.size()]);
                callback.returnCb(schedulesArray);
            }
        }, timeout);
    }
}
