/*
 * Response to a browse-record-tasks action that keeps the count and update fields as given and, in
 * the constructor, turns the result XML into a list of SrsRecordTask objects. parseResult checks
 * that the text names the record task class, splits it on "<item", and rebuilds one standalone
 * document per item by putting the shared header in front. getResult returns that list once the
 * constructor succeeds.
 */
package jp.co.prirolix.upnp.srs;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.dlna.DataFormatException;
import jp.co.prirolix.dlna.SrsObject;
import jp.co.prirolix.dlna.SrsRecordTask;
import jp.co.prirolix.upnp.ActionResponse;

public class BrowseRecordTasksResponse extends ActionResponse {
	private List<SrsObject> m_resultList;
	
	private String m_result = null;
	
	private long m_numberReturned = 0;
	
	private long m_totalMatches = 0;
	
	private long m_updateID = 0;
	
	public List<SrsObject> getResult() {
		return m_resultList;
	}
	
	public BrowseRecordTasksResponse(String actionName, String result, long numberReturned, long totalMatches, long updateID) {
		super(actionName);
		
		m_result = result;
		m_numberReturned = numberReturned;
		m_totalMatches = totalMatches;
		m_updateID = updateID;
		
		parseResult();
	}
	
	public long getNumberReturned() {
		return m_numberReturned;
	}
	
	public long getTotalMatches() {
		return m_totalMatches;
	}
	
	public long getUpdateID() {
		return m_updateID;
	}

	private void parseResult() {
		if (m_result == null) {
			throw new IllegalArgumentException();
		}
		
		boolean recordTaskIsType = false;
		// indexOf(...) > 0 rather than >= 0, so a match at position 0 does not count; the
		// lower-case form is tried only when the upper-case form is absent.
		recordTaskIsType = (m_result.indexOf("OBJECT.RECORDTASK") > 0) ? true : false;
		recordTaskIsType = ((recordTaskIsType == false) && (m_result.indexOf("object.recordTask") > 0)) ? true : recordTaskIsType;
		
		if (recordTaskIsType == false) {
			throw new IllegalArgumentException();
		}
		
		List<SrsObject> list = new ArrayList<SrsObject>();
		
		String[] strBuf = m_result.split("<item");
		int cnt = strBuf.length;
		// Fewer than two pieces means no "<item" occurs at all.
		if(cnt < 2){
			throw new RuntimeException("CreateRecordScheduleResponse : item tag is not exist");
		}

		String item_Buf = "";
		SrsRecordTask retVal = null;
		
		// Every item but the last lacks the closing tag, so it is appended to each of them
		int i;
		// With cnt pieces, pieces 1 to cnt-2 get "</srs>" added and the last piece keeps the
		// document's own ending. For three items cnt is 4: pieces 1 and 2 are closed here, and
		// piece 3 is handled below.
		for(i = 1; i < (cnt - 1); i++){
			// strBuf[0] is the text before the first item, so each rebuilt document starts with
			// the same header.
			item_Buf = strBuf[0] + "<item" + strBuf[i] + "</srs>";
			
			try {
				retVal = new SrsRecordTask(item_Buf);
			} catch (DataFormatException e) {
				// A DataFormatException from any one item aborts the whole parse, and no partial
				// list is kept.
				throw new IllegalArgumentException();
			}
			list.add(retVal);
		}
			// After the loop i equals cnt-1, the last piece; with a single item the loop is
			// skipped and i stays 1.
			item_Buf = strBuf[0] + "<item" + strBuf[i];
			
			try {
				retVal = new SrsRecordTask(item_Buf);
			} catch (DataFormatException e) {
				throw new IllegalArgumentException();
			}
			list.add(retVal);
			
		m_resultList = list;		
	}
}
