/*
 * Acts as the client side of a remote recording interface. Each public request method rejects a
 * null callback, packs its one parameter struct into a JSON argument array (left empty when there
 * is none), and passes the method name, arguments and CLIENT_VERSION to the inherited call
 * together with an anonymous CallbackProxy. That proxy's handleResult checks the reply array's
 * length, turns the JSON into recording structs with the static to* converters, and hands them to
 * the typed callback's returnCb; any malformed reply goes to the same callback's handleStatus as
 * ILLEGAL_RESPONSE. The DEF_ constants are shared templates that supply fallback values during
 * that conversion.
 */
package com.draratro.mexi.orb.client.recording.v1_0;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.recording.v1_0.Recording;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/**                                                                                
 * Client of the recording service. 
 * 
 */
public class RecordingClient extends OrbClient implements Recording{

    /** name of the client */
    private static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.recording.Recording";
    /** version of the client */
    private static final String CLIENT_VERSION = "1.0";

    /**
     * Default-constructed instance whose fields are passed as the fallback argument when reading
     * an AddScheduleResult. It is shared by every conversion, so changing its fields would change
     * the fallback seen by every later reply.
     */
    private static final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleResult DEF_ADDSCHEDULERESULT = new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleResult();

    /**
     * Fallback source for the eleven fields read in toSchedule; shared in the same way as
     * DEF_ADDSCHEDULERESULT.
     */
    private static final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule DEF_SCHEDULE = new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule();

    /**
     * Fallback source for the seven fields read in toConflictSchedule.
     */
    private static final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule DEF_CONFLICTSCHEDULE = new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule();

    /**
     * Fallback source for the single status field read in toRecordingStatus.
     */
    private static final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.RecordingStatus DEF_RECORDINGSTATUS = new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.RecordingStatus();

    /**
     * Fallback source for the seven fields read in toScheduleHistory.
     */
    private static final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory DEF_SCHEDULEHISTORY = new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory();

    /**
     * Constructor
     * @param serverBase
     * @param sharedInfo
     * @param timeout
     * @param protocol
     */
    public RecordingClient (URI serverBase, OrbSharedInfo sharedInfo, int timeout, Protocol protocol) {
        // Passes all four values straight to OrbClient; only this constructor chooses the
        // Protocol, while the three-argument one leaves that to OrbClient.
        super(serverBase, sharedInfo, timeout, protocol);
    }

    /**
     * Constructor
     * @param serverBase
     * @param sharedInfo
     * @param timeout
     */
    public RecordingClient (URI serverBase, OrbSharedInfo sharedInfo, int timeout) {
        // Same as above but without a Protocol, so OrbClient's own choice applies.
        super(serverBase, sharedInfo, timeout);
    }

    /**
     * Get client name(Interface name)
     */
    public final String getClientName () {
        // Final, so no subclass can report a different interface name.
        return CLIENT_NAME;
    }

    /**
     * Get client version
     */
    public final String getClientVersion () {
        // This is the same constant that every request passes to call, so the reported version and
        // the version sent with each request always match.
        return CLIENT_VERSION;
    }


    /**
     * A null input yields null rather than an empty struct, so returnCb can be handed null.
     * Otherwise only annotation is read, as an int, with DEF_ADDSCHEDULERESULT.annotation as its
     * fallback. Package-private, unlike toSchedule, so other classes in this package can reuse it.
     */
    static com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleResult toAddScheduleResult (JSONObject result) {
        com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleResult toObj = (result == null) ? null : new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleResult();
        if (toObj != null) {
            toObj.annotation = JsonUtil.getInt(result, "annotation", DEF_ADDSCHEDULERESULT.annotation);
        }
        return toObj;
    }

    /**
     * Copies eleven keys into a new Schedule, each key spelled exactly like its field. durationSec
     * is read as an int and the rest as strings. Renaming a field here without keeping the key
     * would silently yield the fallback value.
     */
    private static com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule toSchedule (JSONObject result) {
        com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule toObj = (result == null) ? null : new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule();
        if (toObj != null) {
            toObj.id = JsonUtil.getString(result, "id", DEF_SCHEDULE.id);
            toObj.type = JsonUtil.getString(result, "type", DEF_SCHEDULE.type);
            toObj.uri = JsonUtil.getString(result, "uri", DEF_SCHEDULE.uri);
            toObj.title = JsonUtil.getString(result, "title", DEF_SCHEDULE.title);
            toObj.channelName = JsonUtil.getString(result, "channelName", DEF_SCHEDULE.channelName);
            toObj.startDateTime = JsonUtil.getString(result, "startDateTime", DEF_SCHEDULE.startDateTime);
            toObj.durationSec = JsonUtil.getInt(result, "durationSec", DEF_SCHEDULE.durationSec);
            toObj.repeatType = JsonUtil.getString(result, "repeatType", DEF_SCHEDULE.repeatType);
            toObj.overlapStatus = JsonUtil.getString(result, "overlapStatus", DEF_SCHEDULE.overlapStatus);
            toObj.recordingStatus = JsonUtil.getString(result, "recordingStatus", DEF_SCHEDULE.recordingStatus);
            toObj.quality = JsonUtil.getString(result, "quality", DEF_SCHEDULE.quality);
        }
        return toObj;
    }

    /**
     * Null stays null, but an empty JSON array becomes a zero-length array, so callers must tell
     * these two apart. For example, a three-element reply gives a Schedule[3] filled in order from
     * index 0 to 2.
     */
    static com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule [] toScheduleArray (JSONArray result) {
        com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule [] toArray = null;
        if (result == null) {
            toArray = null;
        } else {
            // Sized once from result.length(), so output positions match input positions one to
            // one; an element that reaches toSchedule as null leaves a null slot.
            toArray = new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.Schedule [result.length()];
            for (int i = 0; i < result.length(); i++) {
                toArray[i] = toSchedule(JsonUtil.getObject(result, i));
            }
        }
        return toArray;
    }

    /**
     * Reads a smaller set than toSchedule (id, title, type, uri, startDateTime, durationSec,
     * repeatType), with only durationSec as an int.
     */
    private static com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule toConflictSchedule (JSONObject result) {
        com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule toObj = (result == null) ? null : new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule();
        if (toObj != null) {
            toObj.id = JsonUtil.getString(result, "id", DEF_CONFLICTSCHEDULE.id);
            toObj.title = JsonUtil.getString(result, "title", DEF_CONFLICTSCHEDULE.title);
            toObj.type = JsonUtil.getString(result, "type", DEF_CONFLICTSCHEDULE.type);
            toObj.uri = JsonUtil.getString(result, "uri", DEF_CONFLICTSCHEDULE.uri);
            toObj.startDateTime = JsonUtil.getString(result, "startDateTime", DEF_CONFLICTSCHEDULE.startDateTime);
            toObj.durationSec = JsonUtil.getInt(result, "durationSec", DEF_CONFLICTSCHEDULE.durationSec);
            toObj.repeatType = JsonUtil.getString(result, "repeatType", DEF_CONFLICTSCHEDULE.repeatType);
        }
        return toObj;
    }

    /**
     * Same null-versus-empty rule and index-for-index mapping as toScheduleArray, applied to
     * conflict entries.
     */
    static com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule [] toConflictScheduleArray (JSONArray result) {
        com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule [] toArray = null;
        if (result == null) {
            toArray = null;
        } else {
            toArray = new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ConflictSchedule [result.length()];
            for (int i = 0; i < result.length(); i++) {
                toArray[i] = toConflictSchedule(JsonUtil.getObject(result, i));
            }
        }
        return toArray;
    }

    /**
     * Null input gives null; otherwise only the string status is copied.
     */
    static com.draratro.scalar.webapi.service.recording.v1_0.common.struct.RecordingStatus toRecordingStatus (JSONObject result) {
        com.draratro.scalar.webapi.service.recording.v1_0.common.struct.RecordingStatus toObj = (result == null) ? null : new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.RecordingStatus();
        if (toObj != null) {
            toObj.status = JsonUtil.getString(result, "status", DEF_RECORDINGSTATUS.status);
        }
        return toObj;
    }

    /**
     * durationSec and reasonId are the two int fields here; the other five are read as strings.
     */
    private static com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory toScheduleHistory (JSONObject result) {
        com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory toObj = (result == null) ? null : new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory();
        if (toObj != null) {
            toObj.id = JsonUtil.getString(result, "id", DEF_SCHEDULEHISTORY.id);
            toObj.title = JsonUtil.getString(result, "title", DEF_SCHEDULEHISTORY.title);
            toObj.channelName = JsonUtil.getString(result, "channelName", DEF_SCHEDULEHISTORY.channelName);
            toObj.startDateTime = JsonUtil.getString(result, "startDateTime", DEF_SCHEDULEHISTORY.startDateTime);
            toObj.durationSec = JsonUtil.getInt(result, "durationSec", DEF_SCHEDULEHISTORY.durationSec);
            toObj.reasonId = JsonUtil.getInt(result, "reasonId", DEF_SCHEDULEHISTORY.reasonId);
            toObj.reasonMsg = JsonUtil.getString(result, "reasonMsg", DEF_SCHEDULEHISTORY.reasonMsg);
        }
        return toObj;
    }

    /**
     * Same pattern as toScheduleArray: null gives null, an empty array gives a zero-length result,
     * and each slot i comes from element i.
     */
    static com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory [] toScheduleHistoryArray (JSONArray result) {
        com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory [] toArray = null;
        if (result == null) {
            toArray = null;
        } else {
            toArray = new com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleHistory [result.length()];
            for (int i = 0; i < result.length(); i++) {
                toArray[i] = toScheduleHistory(JsonUtil.getObject(result, i));
            }
        }
        return toArray;
    }

    /**
     * Works in the opposite direction to the readers above: it writes six DeleteParam fields, id
     * included, into a new JSONObject. A null param returns null, and deleteSchedule still puts
     * that null into its argument array.
     */
    private static JSONObject toJsObject (com.draratro.scalar.webapi.service.recording.v1_0.common.struct.DeleteParam param) {
        JSONObject jsObject = (param == null) ? null : new JSONObject();
        if (jsObject != null) {
            JsonUtil.put(jsObject, "id", param.id);
            JsonUtil.put(jsObject, "type", param.type);
            JsonUtil.put(jsObject, "uri", param.uri);
            JsonUtil.put(jsObject, "title", param.title);
            JsonUtil.put(jsObject, "startDateTime", param.startDateTime);
            JsonUtil.put(jsObject, "durationSec", param.durationSec);
        }
        return jsObject;
    }

    /**
     * Writes seven keys from AddScheduleRequest; unlike the DeleteParam writer it sends no id but
     * adds repeatType and quality.
     */
    private static JSONObject toJsObject (com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleRequest param) {
        JSONObject jsObject = (param == null) ? null : new JSONObject();
        if (jsObject != null) {
            JsonUtil.put(jsObject, "type", param.type);
            JsonUtil.put(jsObject, "uri", param.uri);
            JsonUtil.put(jsObject, "title", param.title);
            JsonUtil.put(jsObject, "startDateTime", param.startDateTime);
            JsonUtil.put(jsObject, "durationSec", param.durationSec);
            JsonUtil.put(jsObject, "repeatType", param.repeatType);
            JsonUtil.put(jsObject, "quality", param.quality);
        }
        return jsObject;
    }

    /**
     * Writes only stIdx and cnt; getHistoryList and getScheduleList both send their range through
     * this same writer.
     */
    private static JSONObject toJsObject (com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleListRange param) {
        JSONObject jsObject = (param == null) ? null : new JSONObject();
        if (jsObject != null) {
            JsonUtil.put(jsObject, "stIdx", param.stIdx);
            JsonUtil.put(jsObject, "cnt", param.cnt);
        }
        return jsObject;
    }

    /**
     * Writes five keys (uri, title, startDateTime, durationSec, repeatType) for the conflict
     * query.
     */
    private static JSONObject toJsObject (com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ChannelSchedule param) {
        JSONObject jsObject = (param == null) ? null : new JSONObject();
        if (jsObject != null) {
            JsonUtil.put(jsObject, "uri", param.uri);
            JsonUtil.put(jsObject, "title", param.title);
            JsonUtil.put(jsObject, "startDateTime", param.startDateTime);
            JsonUtil.put(jsObject, "durationSec", param.durationSec);
            JsonUtil.put(jsObject, "repeatType", param.repeatType);
        }
        return jsObject;
    }

    /**
     * addSchedule
     * @param r_params parameters of this request
     * @param callback callback to notify the result of the request
     */
    public int addSchedule (final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleRequest r_params, final com.draratro.scalar.webapi.service.recording.v1_0.AddScheduleCallback callback) {
        // check the arguments
        if (callback == null) {
            // Without a callback no reply could be delivered, so nothing is built or sent and the
            // status is returned right away.
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // create the arguments array
        JSONArray args = new JSONArray();

        // arguments
        JsonUtil.put(args, toJsObject(r_params));

        // send the request
        int res = call("addSchedule", args, CLIENT_VERSION, callback, new CallbackProxy(callback) {
            // Invoked through the proxy given to call with the reply's result array; this reply is
            // expected to hold exactly one object.
            public void handleResult(JSONArray result) {
                // A null reply, or an array of zero or two or more elements, goes to the else
                // branch, so returnCb never sees partial data. For example, [ {annotation:3} ]
                // passes and [] does not.
                if (result != null && result.length() == 1) {
                    try {
                        // Both the extraction and returnCb itself run inside the try, so a
                        // JsonArgumentException thrown by either is caught below.
                        callback.returnCb(toAddScheduleResult(JsonUtil.getObject(result, 0)));
                    } catch (JsonArgumentException je) {
                        // Reports a failed conversion with the same ILLEGAL_RESPONSE code as a
                        // wrong length, but carries the exception message, so the two cases can
                        // still be told apart.
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), je.getMessage());
                    }
                }  else {
                    // The fixed message marks a shape failure, as opposed to a conversion failure.
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }

        }).toInt();

        // res is only the int form of what call returned; the reply's data reaches the caller
        // solely through callback.
        return res;

    }

    /**
     * deleteSchedule
     * @param d_params parameters of this request
     * @param callback callback to notify the result of the request
     */
    public int deleteSchedule (final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.DeleteParam d_params, final com.draratro.scalar.webapi.service.recording.v1_0.DeleteScheduleCallback callback) {
        // check the arguments
        if (callback == null) {
            // Same early rejection as addSchedule; nothing is sent.
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // create the arguments array
        JSONArray args = new JSONArray();

        // arguments
        JsonUtil.put(args, toJsObject(d_params));

        // send the request
        int res = call("deleteSchedule", args, CLIENT_VERSION, callback, new CallbackProxy(callback) {
            // For a delete, success carries no payload.
            public void handleResult(JSONArray result) {
                // Unlike every other request here, the reply must be an empty array; even one
                // element is treated as ILLEGAL_RESPONSE.
                if (result != null && result.length() == 0) {
                    try {
                        // returnCb takes no argument and is still inside the try, so a
                        // JsonArgumentException thrown from it is redirected to handleStatus on
                        // the same callback.
                        callback.returnCb();
                    } catch (JsonArgumentException je) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), je.getMessage());
                    }
                }  else {
                    // Covers both a null reply and any non-empty array.
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }

        }).toInt();

        // Returns the send status; the outcome arrives only through callback.
        return res;

    }

    /**
     * getConflictScheduleList
     * @param channelSchedule parameters of this request
     * @param callback callback to notify the result of the request
     */
    public int getConflictScheduleList (final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ChannelSchedule channelSchedule, final com.draratro.scalar.webapi.service.recording.v1_0.GetConflictScheduleListCallback callback) {
        // check the arguments
        if (callback == null) {
            // Rejected before channelSchedule is converted or sent.
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // create the arguments array
        JSONArray args = new JSONArray();

        // arguments
        JsonUtil.put(args, toJsObject(channelSchedule));

        // send the request
        int res = call("getConflictScheduleList", args, CLIENT_VERSION, callback, new CallbackProxy(callback) {
            // Expects one element, and that element must itself be an array of conflict entries.
            public void handleResult(JSONArray result) {
                // The length check applies to the outer reply array, not to the list inside it; a
                // reply of [[]] passes and yields an empty list.
                if (result != null && result.length() == 1) {
                    try {
                        // getArray reads element 0 as an array; toConflictScheduleArray then maps
                        // it index for index, so an empty list arrives as a zero-length array
                        // rather than null.
                        callback.returnCb(toConflictScheduleArray(JsonUtil.getArray(result, 0)));
                    } catch (JsonArgumentException je) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), je.getMessage());
                    }
                }  else {
                    // Reached for a null reply or an outer array whose length is not 1.
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }

        }).toInt();

        // Send status only; the list comes through callback.
        return res;

    }

    /**
     * getHistoryList
     * @param range parameters of this request
     * @param callback callback to notify the result of the request
     */
    public int getHistoryList (final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleListRange range, final com.draratro.scalar.webapi.service.recording.v1_0.GetHistoryListCallback callback) {
        // check the arguments
        if (callback == null) {
            // Rejected before range is converted.
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // create the arguments array
        JSONArray args = new JSONArray();

        // arguments
        JsonUtil.put(args, toJsObject(range));

        // send the request
        int res = call("getHistoryList", args, CLIENT_VERSION, callback, new CallbackProxy(callback) {
            // Same one-element outer array as getConflictScheduleList, holding history entries.
            public void handleResult(JSONArray result) {
                if (result != null && result.length() == 1) {
                    try {
                        // Each entry passes through toScheduleHistory, so missing keys take the
                        // DEF_SCHEDULEHISTORY values, and reasonId and durationSec come back as
                        // ints.
                        callback.returnCb(toScheduleHistoryArray(JsonUtil.getArray(result, 0)));
                    } catch (JsonArgumentException je) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), je.getMessage());
                    }
                }  else {
                    // The same fixed message as the other requests, used for a wrong length or a
                    // null reply.
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }

        }).toInt();

        // Send status only; the history list comes through callback.
        return res;

    }

    /**
     * getRecordingStatus
     * @param callback callback to notify the result of the request
     */
    public int getRecordingStatus (final com.draratro.scalar.webapi.service.recording.v1_0.GetRecordingStatusCallback callback) {
        // check the arguments
        if (callback == null) {
            // The only request with no parameter struct, so the argument array sent to call stays
            // empty.
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // create the arguments array
        JSONArray args = new JSONArray();

        // send the request
        int res = call("getRecordingStatus", args, CLIENT_VERSION, callback, new CallbackProxy(callback) {
            // Even with no arguments sent, the reply must still be a one-element array.
            public void handleResult(JSONArray result) {
                if (result != null && result.length() == 1) {
                    try {
                        // Element 0 is read as an object and reduced to its status string; a
                        // JsonArgumentException from extraction or returnCb is caught below.
                        callback.returnCb(toRecordingStatus(JsonUtil.getObject(result, 0)));
                    } catch (JsonArgumentException je) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), je.getMessage());
                    }
                }  else {
                    // Covers a null reply or any length other than 1.
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }

        }).toInt();

        // Send status only.
        return res;

    }

    /**
     * getScheduleList
     * @param range parameters of this request
     * @param callback callback to notify the result of the request
     */
    public int getScheduleList (final com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleListRange range, final com.draratro.scalar.webapi.service.recording.v1_0.GetScheduleListCallback callback) {
        // check the arguments
        if (callback == null) {
            // Rejected before range is converted; this shares its range writer with
            // getHistoryList.
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // create the arguments array
        JSONArray args = new JSONArray();

        // arguments
        JsonUtil.put(args, toJsObject(range));

        // send the request
        int res = call("getScheduleList", args, CLIENT_VERSION, callback, new CallbackProxy(callback) {
            // Expects one element holding the array of schedules.
            public void handleResult(JSONArray result) {
                if (result != null && result.length() == 1) {
                    try {
                        // Each element becomes a full Schedule through toSchedule; an empty inner
                        // array yields a zero-length Schedule array.
                        callback.returnCb(toScheduleArray(JsonUtil.getArray(result, 0)));
                    } catch (JsonArgumentException je) {
                        callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), je.getMessage());
                    }
                }  else {
                    // Same shape-failure report as the other requests.
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }

        }).toInt();

        // The int form of call's status; schedules reach the caller only through
        // callback.returnCb.
        return res;

    }

}
