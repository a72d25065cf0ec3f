package jp.co.prirolix.upnp.cds;

import java.util.List;

import jp.co.prirolix.dlna.ContentObject;
import jp.co.prirolix.upnp.ActionResponse;

/**
 * Holds one page of browse results: the content objects plus the returned count, total matches and
 * update ID, all stored as given.
 */
public class BrowseResponse extends ActionResponse {
	/**
	 * The list reference is kept exactly as passed, so later changes the caller makes to that list
	 * show through getResult.
	 */
	private List<ContentObject> result;
	private long numberReturned;
	private long totalMatches;
	private long updateID;

	public BrowseResponse(String actionName, List<ContentObject> result, long numberReturned, long totalMatches, long updateID) {
		super(actionName);
		this.result = result;
		this.numberReturned = numberReturned;
		this.totalMatches = totalMatches;
		this.updateID = updateID;
	}

	public List<ContentObject> getResult() {
		return result;
	}

	public long getNumberReturned() {
		return numberReturned;
	}

	public long getTotalMatches() {
		return totalMatches;
	}

	public long getUpdateID() {
		return updateID;
	}
}
