/*
 * Parameters for a browse-record-tasks action: a required schedule ID plus a filter, starting
 * index, requested count and sort criteria that start at defaults. Setters replace bad input with
 * those defaults instead of failing, except for the schedule ID, which may never be null.
 */
package jp.co.prirolix.upnp.srs;

import jp.co.prirolix.upnp.ActionRequest;


public class BrowseRecordTasksRequest extends ActionRequest {
	private String m_recordScheduleID = null;
	
	private String m_filter = "*";
	
	private long m_startingIndex = 0;
	
	private long m_requestedCount = 1;
	
	private String m_sortCriteria = "";
	
	public BrowseRecordTasksRequest(String actionName, String recordScheduleID) {
		super(actionName);
		
		if (recordScheduleID == null) {
			throw new IllegalArgumentException();
		}
		
		this.m_recordScheduleID = recordScheduleID;
	}
	
	public String getRecordScheduleID() {
		return m_recordScheduleID;
	}
	
	public String getFilter() {
		return m_filter;
	}
	
	public long getStartingIndex() {
		return m_startingIndex;
	}
	
	public long getRequestedCount() {
		return m_requestedCount;
	}
	
	public String getSortCriteria() {
		return m_sortCriteria;
	}
	
	public void setRecordScheduleID(String recordScheduleID) {
		if (recordScheduleID == null) {
			throw new IllegalArgumentException();
		}
		
		this.m_recordScheduleID = recordScheduleID;
	}
	
	public void setFilter(String filter) {
		// Null restores the "*" default rather than storing null.
		this.m_filter = (filter == null)? "*" : filter;
	}
	
	public void setStartingIndex(long startingIndex) {
		// A negative index falls back to 0, so -5 becomes 0 while 7 is kept.
		this.m_startingIndex = (startingIndex < 0)? 0 : startingIndex;
	}
	
	public void setRequestedCount(long requestedCount) {
		// A negative count becomes 1, the same as the field's default, but 0 is kept as given.
		this.m_requestedCount = (requestedCount < 0)? 1 : requestedCount;
	}
	
	/**
	 * Null becomes the empty string, so getSortCriteria never returns null.
	 */
	public void setSortCriteria(String sortCriteria) {
		if (sortCriteria == null) {
			this.m_sortCriteria = "";
		} else {
			this.m_sortCriteria = sortCriteria;
		}
	}
}
