/*
 * Client for a remote schedule and recording service, built on OrbClient. Each operation sends a
 * method name, a version string and a JSONArray of parameters through sendRequest, and returns the
 * Status that sendRequest gives. Results reach the caller through an anonymous ResultHandler. Its
 * onResult checks the response size, decodes the response with the matching serializer and passes
 * it to the caller's callback. A size mismatch goes to handleStatus with Status.ILLEGAL_RESPONSE
 * instead. Each operation has a short overload that forwards Integer.MIN_VALUE as the timeout, and
 * a null callback throws IllegalArgumentException before anything is sent.
 */
package app.schedule;

import app.callbacks2.BatchStatusCallback;
import app.callbacks2.StatusCallback;
import app.model3.Annotation2;
import app.model3.PageRange;
import app.model3.Recording;
import app.model3.TimerEvent;
import app.recording4.ConflictInfo;
import app.recording4.RecordingInfo;
import callbacks.ClientArrayCallback;
import callbacks.DeviceInfoCallback;
import callbacks.GroupCallback;
import callbacks.ItemCallback;
import callbacks.ResultCallback;

import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.ResultHandler;
import com.draratro.mexi.webapi.Status;

import java.net.URI;
import java.util.List;

import listener.ClientListener;
import listeners.RepeatTypeCallback;

import org.json.JSONArray;

import json.JsonUtils;

import R.ObserverSource;

import ixrivan.AnnotationItem;
import ixrivan.ContentItem;
import ixrivan.PagingRequest;
import ixrivan.ProgramItem;
import ixrivan.RecordingDetail;
import ixrivan.RecordingFailure;
import ixrivan.RecordingItem;
import ixrivan.ScheduledRecordingItem;
import ixrivan.StatusResponse;

public class ScheduleClient extends OrbClient {
	public ScheduleClient(URI serviceUri) {
		super(serviceUri);
	}

	/**
	 * Same as the one-argument form, but it also passes the given CookieAwareClient to the
	 * OrbClient constructor.
	 */
	public ScheduleClient(URI serviceUri, CookieAwareClient client) {
		super(serviceUri, client);
	}

	public Status addSchedule(RecordingItem deviceId, final DeviceInfoCallback callback) {
		// Integer.MIN_VALUE is passed as the timeout when the caller gives none; every short
		// overload below does the same.
		return addSchedule(deviceId, callback, Integer.MIN_VALUE);
	}

	public Status addSchedule(RecordingItem deviceId, final DeviceInfoCallback callback, int timeout) {
		// The result handler below calls this callback directly, so it must be non-null; when it
		// is null, the request is never sent.
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray _params = new JSONArray();
		// The request carries exactly one parameter, the serialized RecordingItem.
		JsonUtils.addObject(_params, RecordingItem.RecordingItemSerializer.INSTANCE.toJson(deviceId));

		// "1.0" selects the method version; addScheduleV11 and addScheduleV12 send the same
		// "addSchedule" name with "1.1" and "1.2", each with different parameter and result types.
		return sendRequest("addSchedule", _params, "1.0", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				// A valid reply holds exactly one element; a null, empty or longer array goes to
				// handleStatus with ILLEGAL_RESPONSE, and onDeviceInfo is not called.
				if (response==null || response.length() !=1 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					// Element 0 is fetched with getObject and decoded as an AnnotationItem.
					callback.onDeviceInfo(AnnotationItem.AnnotationItemSerializer.INSTANCE.fromJson(JsonUtils.getObject(response, 0)));
				}
			}
		},timeout);

	}

	public Status addScheduleV11(Recording recordingItem, final StatusCallback callback) {
		return addScheduleV11(recordingItem, callback, Integer.MIN_VALUE);
	}

	public Status addScheduleV11(Recording recordingItem, final StatusCallback callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray _params = new JSONArray();
		JsonUtils.addObject(_params, Recording.IxriVanAdapter.INSTANCE.toJson(recordingItem));

		return sendRequest("addSchedule", _params, "1.1", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				if (response==null || response.length() !=1 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					// Version 1.1 decodes its single element as an Annotation2 and delivers it
					// through onEventReceived.
					callback.onEventReceived(Annotation2.AnnotationJsonAdapter.INSTANCE.fromJson(JsonUtils.getObject(response, 0)));
				}
			}
		},timeout);

	}

	public Status addScheduleV12(RecordingInfo ixriVan, final ObserverSource callback) {
		return addScheduleV12(ixriVan, callback, Integer.MIN_VALUE);
	}

	public Status addScheduleV12(RecordingInfo ixriVan, final ObserverSource callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray _params = new JSONArray();
		JsonUtils.addObject(_params, RecordingInfo.RecordingInfoJsonConverter.INSTANCE.toJson(ixriVan));

		return sendRequest("addSchedule", _params, "1.2", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				if (response==null || response.length() !=1 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					// Version 1.2 decodes the element as a ConflictInfo and hands it to
					// addObserver on the ObserverSource.
					callback.addObserver(ConflictInfo.ConflictInfoJsonConverter.INSTANCE.fromJson(JsonUtils.getObject(response, 0)));
				}
			}
		},timeout);

	}

	public Status deleteSchedule(ContentItem programId, final ClientListener callback) {
		return deleteSchedule(programId, callback, Integer.MIN_VALUE);
	}

	public Status deleteSchedule(ContentItem programId, final ClientListener callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray _params = new JSONArray();
		JsonUtils.addObject(_params, ContentItem.ContentItemSerializer.INSTANCE.toJson(programId));

		return sendRequest("deleteSchedule", _params, "1.0", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				// Unlike the other calls, success here means an empty reply: length 0 triggers
				// onSuccess, and a reply with any element counts as illegal.
				if (response==null || response.length() !=0 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					callback.onSuccess();
				}
			}
		},timeout);

	}

	public Status deleteScheduleV11(app.model3.ContentItem[] programId, final ClientListener callback) {
		return deleteScheduleV11(programId, callback, Integer.MIN_VALUE);
	}

	public Status deleteScheduleV11(app.model3.ContentItem[] programId, final ClientListener callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray _params = new JSONArray();
		// Each array element becomes its own parameter, so three items send a three-element params
		// array rather than one nested array.
		JsonUtils.addAll(_params, JsonUtils.serializeAll(programId, app.model3.ContentItem.ContentItemJsonAdapter.INSTANCE));

		// Same method name as deleteSchedule, with version 1.1 and the same empty-reply rule.
		return sendRequest("deleteSchedule", _params, "1.1", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				if (response==null || response.length() !=0 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					callback.onSuccess();
				}
			}
		},timeout);

	}

	public Status getConflictScheduleList(ScheduledRecordingItem timeframe, final ClientArrayCallback callback) {
		return getConflictScheduleList(timeframe, callback, Integer.MIN_VALUE);
	}

	public Status getConflictScheduleList(ScheduledRecordingItem timeframe, final ClientArrayCallback callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray _params = new JSONArray();
		JsonUtils.addObject(_params, ScheduledRecordingItem.ScheduledRecordingSerializer.INSTANCE.toJson(timeframe));

		return sendRequest("getConflictScheduleList", _params, "1.0", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				if (response==null || response.length() !=1 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					// Element 0 is fetched with getArray and parsed as a list of ProgramItem
					// entries.
					List<ProgramItem> listResult = JsonUtils.parseList(JsonUtils.getArray(response, 0), ProgramItem.ProgramItemSerializer.INSTANCE);
					// A null list from parseList passes null to onClients; otherwise the array
					// matches the list size, so 4 entries give a length-4 array.
					ProgramItem[] arrResult = (listResult == null ? null :  listResult.toArray(new ProgramItem[listResult.size()]));
					callback.onClients(arrResult);
				}
			}
		},timeout);

	}

	public Status getHistoryList(PagingRequest pagingCondition, final ResultCallback callback) {
		return getHistoryList(pagingCondition, callback, Integer.MIN_VALUE);
	}

	public Status getHistoryList(PagingRequest pagingCondition, final ResultCallback callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray _params = new JSONArray();
		// The paging condition is serialized as the single parameter; getScheduleList uses the
		// same serializer.
		JsonUtils.addObject(_params, PagingRequest.PagingRequestSerializer.INSTANCE.toJson(pagingCondition));

		return sendRequest("getHistoryList", _params, "1.0", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				if (response==null || response.length() !=1 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					// History entries are decoded as RecordingFailure items and follow the same
					// null-list rule as getConflictScheduleList.
					List<RecordingFailure> listResult = JsonUtils.parseList(JsonUtils.getArray(response, 0), RecordingFailure.RecordingFailureSerializer.INSTANCE);
					RecordingFailure[] arrResult = (listResult == null ? null :  listResult.toArray(new RecordingFailure[listResult.size()]));
					callback.onResult(arrResult);
				}
			}
		},timeout);

	}

	public Status getRecordingStatus(final ItemCallback callback) {
		return getRecordingStatus(callback, Integer.MIN_VALUE);
	}

	public Status getRecordingStatus(final ItemCallback callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		// This call takes no arguments, so the params array is sent empty.
		JSONArray _params = new JSONArray();

		return sendRequest("getRecordingStatus", _params, "1.0", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				if (response==null || response.length() !=1 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					// The single element is decoded as a StatusResponse and passed to onItem.
					callback.onItem(StatusResponse.StatusResponseSerializer.INSTANCE.fromJson(JsonUtils.getObject(response, 0)));
				}
			}
		},timeout);

	}

	public Status getScheduleList(PagingRequest pagingCondition, final GroupCallback callback) {
		return getScheduleList(pagingCondition, callback, Integer.MIN_VALUE);
	}

	public Status getScheduleList(PagingRequest pagingCondition, final GroupCallback callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray _params = new JSONArray();
		JsonUtils.addObject(_params, PagingRequest.PagingRequestSerializer.INSTANCE.toJson(pagingCondition));

		return sendRequest("getScheduleList", _params, "1.0", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				if (response==null || response.length() !=1 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					// Each list entry is decoded as a RecordingDetail, and the array goes to
					// onGroups, or null if parseList gave null.
					List<RecordingDetail> listResult = JsonUtils.parseList(JsonUtils.getArray(response, 0), RecordingDetail.RecordingDetailSerializer.INSTANCE);
					RecordingDetail[] arrResult = (listResult == null ? null :  listResult.toArray(new RecordingDetail[listResult.size()]));
					callback.onGroups(arrResult);
				}
			}
		},timeout);

	}

	public Status getScheduleListV11(PageRange pageRange, final BatchStatusCallback callback) {
		return getScheduleListV11(pageRange, callback, Integer.MIN_VALUE);
	}

	public Status getScheduleListV11(PageRange pageRange, final BatchStatusCallback callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray _params = new JSONArray();
		JsonUtils.addObject(_params, PageRange.PageRangeJsonAdapter.INSTANCE.toJson(pageRange));

		// Version 1.1 of getScheduleList takes a PageRange instead of a PagingRequest and returns
		// TimerEvent entries through onEventsReceived.
		return sendRequest("getScheduleList", _params, "1.1", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				if (response==null || response.length() !=1 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					List<TimerEvent> listResult = JsonUtils.parseList(JsonUtils.getArray(response, 0), TimerEvent.TimerEventJsonAdapter.INSTANCE);
					TimerEvent[] arrResult = (listResult == null ? null :  listResult.toArray(new TimerEvent[listResult.size()]));
					callback.onEventsReceived(arrResult);
				}
			}
		},timeout);

	}

	public Status getSupportedRepeatType(final RepeatTypeCallback callback) {
		return getSupportedRepeatType(callback, Integer.MIN_VALUE);
	}

	public Status getSupportedRepeatType(final RepeatTypeCallback callback, int timeout) {
		if (callback == null ) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		// Sent with an empty params array, like getRecordingStatus.
		JSONArray _params = new JSONArray();

		return sendRequest("getSupportedRepeatType", _params, "1.0", new ResultHandler(callback) {
			@Override
			public void onResult(JSONArray response) {
				if (response==null || response.length() !=1 ) {
					callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
				} else {
					// JsonUtils.getRepeatType reads element 0, and its result goes straight to
					// onRepeatTypes.
					callback.onRepeatTypes(JsonUtils.getRepeatType(response, 0));
				}
			}
		},timeout);

	}

}
