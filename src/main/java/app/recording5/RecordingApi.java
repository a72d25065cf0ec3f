/*
 * Puts each recording SOAP action behind one method: schedule create and update, schedule and
 * title deletion, conflict lists, media info, schedule and title lists, title details and title
 * flag updates. Every method follows the same order: build a typed request, set its body from the
 * arguments, create the matching response, run client.execute, then read the parsed data from the
 * response. Most actions come in pairs that differ only in the plain or "2" request class, while
 * the response parser is shared. No errors are caught, so IOException and SoapResponseException
 * reach the caller.
 */
package app.recording5;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.soap.SoapResponseException;

import app.soap.NameValuePair;
import app.soap.SoapClientHolder;

import app.tv.command.CreateRecordSchedule2Request;
import app.tv.command.CreateRecordScheduleRequest;
import app.tv.command.CreateRecordScheduleResponseBasic;
import app.tv.command.CreateRecordScheduleResponseFull;
import app.tv.command.DeleteRecordScheduleRequest;
import app.tv.command.DeleteRecordScheduleResponse;
import app.tv.command.DeleteTitleRequest;
import app.tv.command.DeleteTitleResponse;
import app.tv.command.GetConflictList2Command;
import app.tv.command.GetConflictListCommand;
import app.tv.command.GetConflictListResponse;
import app.tv.command.GetMediaInfoCommand;
import app.tv.command.GetMediaInfoResponse;
import app.tv.command.GetRecordScheduleList2Command;
import app.tv.command.GetRecordScheduleListCommand;
import app.tv.command.RecordScheduleListResponse;
import app.tv.command.GetTitleDetailRequest;
import app.tv.command.TitleDetailResponse;
import app.tv.command.TitleInfoExt2Request;
import app.tv.command.TitleInfoExtRequest;
import app.tv.command.TitleInfoExtResponse;
import app.tv.command.TitleInfoRequest;
import app.tv.command.TitleInfoResponse;
import app.tv.command.TitleList2Request;
import app.tv.command.TitleListRequest;
import app.tv.command.TitleListResponse;
import app.tv.command.UpdateRecordSchedule2Request;
import app.tv.command.UpdateRecordScheduleRequest;
import app.tv.command.UpdateTitleNewFlag2Request;
import app.tv.command.UpdateTitleRequest;
import app.tv.command.UpdateTitleResponse;

import dlna.metadata.ElementsContainer;
import dlna.metadata.Filter;
import dlna.metadata.Format;
import dlna.metadata.ItemNode;
import dlna.metadata.RecordDestination;
import dlna.metadata.RecordScheduleId;
import dlna.metadata.RequestedCount;
import dlna.metadata.SearchCriteria;
import dlna.metadata.SortCriteria;
import dlna.metadata.StartingIndex;
import dlna.metadata.TitleId;
import dlna.metadata.TitleNewFlag;
import dlna.metadata.TitleNewFlag2;
import dlna.metadata.TitleProtectFlag;

import java.io.IOException;
import java.util.Map;

public class RecordingApi extends SoapClientHolder {
	public static final String TAG = "a";

	public RecordingApi(String endpoint, ServerAttribute deviceId, Map<String, String> defaultHeaders) {
		super(endpoint, deviceId, defaultHeaders);
	}

	/**
	 * Sends a CreateRecordScheduleRequest whose body wraps the given node in an ElementsContainer,
	 * and returns the full create-schedule data.
	 */
	public CreateRecordScheduleResponseFull.CreateRecordScheduleResponseData fetchRecordedItems(ItemNode destinationId) throws IOException, SoapResponseException {
		CreateRecordScheduleRequest request = new CreateRecordScheduleRequest();
		request.setBody(new ElementsContainer(destinationId));
		CreateRecordScheduleResponseFull response = new CreateRecordScheduleResponseFull();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * Same as fetchRecordedItems but with CreateRecordSchedule2Request; the same
	 * CreateRecordScheduleResponseFull class parses the reply.
	 */
	public CreateRecordScheduleResponseFull.CreateRecordScheduleResponseData fetchScheduledItems(ItemNode destinationId) throws IOException, SoapResponseException {
		CreateRecordSchedule2Request request = new CreateRecordSchedule2Request();
		request.setBody(new ElementsContainer(destinationId));
		CreateRecordScheduleResponseFull response = new CreateRecordScheduleResponseFull();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * Sends a DeleteRecordScheduleRequest for the schedule id and returns nothing; the response is
	 * parsed only so that a failure surfaces as an exception.
	 */
	public void deleteRecording(String scheduleId) throws IOException, SoapResponseException {
		DeleteRecordScheduleRequest request = new DeleteRecordScheduleRequest();
		request.setBody(new RecordScheduleId(scheduleId));
		DeleteRecordScheduleResponse response = new DeleteRecordScheduleResponse();
		client.execute(request, response);
	}

	/**
	 * Sends a DeleteTitleRequest keyed by a TitleId built from the argument, so the string is used
	 * as a title id, not a schedule id.
	 */
	public void cancelRecording(String destinationId) throws IOException, SoapResponseException {
		DeleteTitleRequest request = new DeleteTitleRequest();
		request.setBody(new TitleId(destinationId));
		DeleteTitleResponse response = new DeleteTitleResponse();
		client.execute(request, response);
	}

	/**
	 * Sends GetConflictListCommand with the node wrapped in an ElementsContainer and returns the
	 * conflict list data.
	 */
	public GetConflictListResponse.ConflictListData fetchRecordingDetails(ItemNode destinationId) throws IOException, SoapResponseException {
		GetConflictListCommand request = new GetConflictListCommand();
		request.setBody(new ElementsContainer(destinationId));
		GetConflictListResponse response = new GetConflictListResponse();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * The GetConflictList2Command counterpart of fetchRecordingDetails, sharing its response
	 * parser.
	 */
	public GetConflictListResponse.ConflictListData fetchRecordingStatus(ItemNode destinationId) throws IOException, SoapResponseException {
		GetConflictList2Command request = new GetConflictList2Command();
		request.setBody(new ElementsContainer(destinationId));
		GetConflictListResponse response = new GetConflictListResponse();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * Sends GetMediaInfoCommand for the record destination named by the string, such as one of the
	 * RecordingDestinations device constants, and returns its media info.
	 */
	public GetMediaInfoResponse.MediaInfo2 fetchRecordingByTitle(String destinationId) throws IOException, SoapResponseException {
		GetMediaInfoCommand request = new GetMediaInfoCommand();
		request.setBody(new RecordDestination(destinationId));
		GetMediaInfoResponse response = new GetMediaInfoResponse();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * Pages through schedules. It uses empty SearchCriteria and Filter elements, a StartingIndex
	 * taken from criteria and a RequestedCount taken from range, and sorts by
	 * scheduledStartDateTime. For example, (0, 20) asks for twenty entries starting at index 0.
	 */
	public RecordScheduleListResponse.ScheduleListResult fetchRecordingsInRange(int criteria, int range) throws IOException, SoapResponseException {
		// In this chain setRange receives the starting index, setChannel the count and setGenre
		// the sort order, so keep these pairings when editing.
		GetRecordScheduleListCommand request = (new GetRecordScheduleListCommand()).setCondition(new SearchCriteria()).setOrdering(new Filter()).setRange(new StartingIndex(criteria)).setChannel(new RequestedCount(range)).setGenre(new SortCriteria("scheduledStartDateTime", 1));
		RecordScheduleListResponse response = new RecordScheduleListResponse();
		client.execute(request, response);
		return response.getScheduleList();
	}

	/**
	 * Identical to fetchRecordingsInRange except that it sends GetRecordScheduleList2Command.
	 */
	public RecordScheduleListResponse.ScheduleListResult fetchRecordingsSince(int criteria, int range) throws IOException, SoapResponseException {
		GetRecordScheduleList2Command request = (new GetRecordScheduleList2Command()).setCondition(new SearchCriteria()).setOrdering(new Filter()).setRange(new StartingIndex(criteria)).setChannel(new RequestedCount(range)).setGenre(new SortCriteria("scheduledStartDateTime", 1));
		RecordScheduleListResponse response = new RecordScheduleListResponse();
		client.execute(request, response);
		return response.getScheduleList();
	}

	/**
	 * Sends GetTitleDetailRequest for one title id and returns the parsed title detail.
	 */
	public TitleDetailResponse.TitleDetail fetchChannelInfo(String destinationId) throws IOException, SoapResponseException {
		GetTitleDetailRequest request = new GetTitleDetailRequest();
		request.setTitleDetailQuery(new TitleId(destinationId));
		TitleDetailResponse response = new TitleDetailResponse();
		client.execute(request, response);
		return response.getDetail();
	}

	/**
	 * Sends TitleInfoRequest for one title id and returns the basic title info.
	 */
	public TitleInfoResponse.TitleInfoData fetchDeviceInfo(String destinationId) throws IOException, SoapResponseException {
		TitleInfoRequest request = new TitleInfoRequest();
		request.setBaseInfo(new TitleId(destinationId));
		TitleInfoResponse response = new TitleInfoResponse();
		client.execute(request, response);
		return response.getInfo();
	}

	/**
	 * Sends TitleInfoExtRequest with the title id plus empty Filter and Format elements, and
	 * returns the extended title info.
	 */
	public TitleInfoExtResponse.TitleInfoExtData setRecordingTimer(String destinationId) throws IOException, SoapResponseException {
		TitleInfoExtRequest request = new TitleInfoExtRequest();
		request.setBaseInfo(new TitleId(destinationId));
		request.setExtraInfo(new Filter());
		request.setScheduleInfo(new Format());
		TitleInfoExtResponse response = new TitleInfoExtResponse();
		client.execute(request, response);
		return response.getInfo();
	}

	/**
	 * TitleInfoExt2Request counterpart of setRecordingTimer, parsed by the same
	 * TitleInfoExtResponse.
	 */
	public TitleInfoExtResponse.TitleInfoExtData setRecordingReservation(String destinationId) throws IOException, SoapResponseException {
		TitleInfoExt2Request request = new TitleInfoExt2Request();
		request.setBaseInfo(new TitleId(destinationId));
		request.setExtraInfo(new Filter());
		request.setScheduleInfo(new Format());
		TitleInfoExtResponse response = new TitleInfoExtResponse();
		client.execute(request, response);
		return response.getInfo();
	}

	/**
	 * Lists titles on one record destination. The filter is a SearchCriteria pairing
	 * "recordDestinationID" with the argument, paging comes from criteria (start index) and range
	 * (count), and ordering is by scheduledStartDateTime.
	 */
	public TitleListResponse.TitleListResult addRecordingReservation(String destinationId, int criteria, int range) throws IOException, SoapResponseException {
		TitleListRequest request = new TitleListRequest();
		request.setFilterInfo(new SearchCriteria(new NameValuePair("recordDestinationID", destinationId)));
		request.setExtraInfo(new Filter());
		request.setSortInfo(new StartingIndex(criteria));
		request.setChannelInfo(new RequestedCount(range));
		request.setListSettings(new SortCriteria("scheduledStartDateTime", 1));
		// The true passed to TitleListResponse is the only response-side difference from the
		// TitleList2Request variant below, which passes false.
		TitleListResponse response = new TitleListResponse(true);
		client.execute(request, response);
		return response.getInfo();
	}

	/**
	 * Same filter, paging and sort as addRecordingReservation, sent as TitleList2Request.
	 */
	public TitleListResponse.TitleListResult addRecordingReservationRepeat(String destinationId, int criteria, int range) throws IOException, SoapResponseException {
		TitleList2Request request = new TitleList2Request();
		request.setFilterInfo(new SearchCriteria(new NameValuePair("recordDestinationID", destinationId)));
		request.setExtraInfo(new Filter());
		request.setSortInfo(new StartingIndex(criteria));
		request.setChannelInfo(new RequestedCount(range));
		request.setListSettings(new SortCriteria("scheduledStartDateTime", 1));
		TitleListResponse response = new TitleListResponse(false);
		client.execute(request, response);
		return response.getInfo();
	}

	/**
	 * Sends UpdateRecordScheduleRequest with the node wrapped in an ElementsContainer and returns
	 * the basic create-schedule data.
	 */
	public CreateRecordScheduleResponseBasic.CreateRecordScheduleBasicData fetchTunerStatus(ItemNode destinationId) throws IOException, SoapResponseException {
		UpdateRecordScheduleRequest request = new UpdateRecordScheduleRequest();
		request.setBody(new ElementsContainer(destinationId));
		CreateRecordScheduleResponseBasic response = new CreateRecordScheduleResponseBasic();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * UpdateRecordSchedule2Request counterpart of fetchTunerStatus with the same response parser.
	 */
	public CreateRecordScheduleResponseBasic.CreateRecordScheduleBasicData fetchTunerList(ItemNode destinationId) throws IOException, SoapResponseException {
		UpdateRecordSchedule2Request request = new UpdateRecordSchedule2Request();
		request.setBody(new ElementsContainer(destinationId));
		CreateRecordScheduleResponseBasic response = new CreateRecordScheduleResponseBasic();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * Runs a caller-built UpdateTitleRequest and returns the RecordingInfo parsed from the reply;
	 * sendCommandWithOptions and sendCommandWithParams both end here.
	 */
	public final RecordingInfo executeBatch(UpdateTitleRequest request) throws IOException, SoapResponseException {
		UpdateTitleResponse response = new UpdateTitleResponse();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * Updates one item with UpdateTitleNewFlag2Request. It executes directly because executeBatch
	 * only accepts UpdateTitleRequest, but the reply is parsed the same way.
	 */
	public RecordingInfo sendCommand(String itemId, TitleNewFlag2 flags) throws IOException, SoapResponseException {
		UpdateTitleNewFlag2Request request = new UpdateTitleNewFlag2Request();
		request.addOption(new ItemNode.ItemId(itemId)).setTitleProperty(flags);
		UpdateTitleResponse response = new UpdateTitleResponse();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * Sets a TitleNewFlag as a title property on one item and delegates to executeBatch.
	 */
	public RecordingInfo sendCommandWithOptions(String itemId, TitleNewFlag flags) throws IOException, SoapResponseException {
		UpdateTitleRequest request = new UpdateTitleRequest();
		request.addOption(new ItemNode.ItemId(itemId)).setTitleProperty(flags);
		return executeBatch(request);
	}

	/**
	 * Sets a TitleProtectFlag through setTitleSetting rather than setTitleProperty, then delegates
	 * to executeBatch.
	 */
	public RecordingInfo sendCommandWithParams(String itemId, TitleProtectFlag protectFlag) throws IOException, SoapResponseException {
		UpdateTitleRequest request = new UpdateTitleRequest();
		request.addOption(new ItemNode.ItemId(itemId)).setTitleSetting(protectFlag);
		return executeBatch(request);
	}
}
