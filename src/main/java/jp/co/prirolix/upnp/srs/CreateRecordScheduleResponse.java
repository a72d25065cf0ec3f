/*
 * Response to a create-record-schedule action that stores the schedule ID and update ID as given
 * and parses the result XML in the constructor. parseResult decides from the text whether the
 * items are manual or CDS non-EPG schedules, splits the text on "<item", and builds one SrsManual
 * or SrsCdsNonEpg per item from the shared header plus that item. Every entry in the list
 * therefore has the same type.
 */
package jp.co.prirolix.upnp.srs;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.dlna.DataFormatException;
import jp.co.prirolix.dlna.SrsCdsNonEpg;
import jp.co.prirolix.dlna.SrsManual;
import jp.co.prirolix.dlna.SrsObject;
import jp.co.prirolix.upnp.ActionResponse;

public class CreateRecordScheduleResponse extends ActionResponse {
	private List<SrsObject> m_resultList;
	
	private long m_updateID = 0;
	
	private String m_result;
	
	private String m_recordScheduleID;
	
	public String getRecordScheduleID() {
		return m_recordScheduleID;
	}
	
	public List<SrsObject> getResult() {
		return m_resultList;
	}
	
	public long getUpdateID() {
		return m_updateID;
	}
	
	public CreateRecordScheduleResponse(String actionName, String recordScheduleID, String result, long updateID) {
		super(actionName);
		
		m_recordScheduleID = recordScheduleID;
		m_result = result;
		m_updateID = updateID;

		parseResult();
	}

	private void parseResult() {
		if (m_result == null) {
			throw new IllegalArgumentException();
		}
		
		boolean cdsNonEpgIsType = false;
		// The four checks run in a fixed order and stop at the first hit: upper-case CDS non-EPG,
		// upper-case manual, lower-case CDS non-EPG, lower-case manual. A text naming several is
		// parsed as the earliest in this order, and a match at position 0 is ignored because of >
		// 0.
		cdsNonEpgIsType = (m_result.indexOf("OBJECT.RECORDSCHEDULE.DIRECT.CDSNONEPG") > 0) ? true : false;
		
		boolean manualIsType = false;
		manualIsType = ((cdsNonEpgIsType == false) && (m_result.indexOf("OBJECT.RECORDSCHEDULE.DIRECT.MANUAL") > 0)) ? true : false;
		cdsNonEpgIsType = ((cdsNonEpgIsType == false) && (manualIsType == false) && (m_result.indexOf("object.recordSchedule.direct.cdsNonEPG") > 0)) ? true : cdsNonEpgIsType;
		manualIsType = ((cdsNonEpgIsType == false) && (manualIsType == false) && (m_result.indexOf("object.recordSchedule.direct.manual") > 0)) ? true : manualIsType;
		
		// If neither type is found the items cannot be mapped to a class, so parsing fails before
		// any splitting.
		if (cdsNonEpgIsType == false && manualIsType == false) {
			throw new IllegalArgumentException();
		}
		
		List<SrsObject> list = new ArrayList<SrsObject>();
		
		String[] strBuf = m_result.split("<item");
		int cnt = strBuf.length;
		if(cnt < 2){
			throw new RuntimeException("CreateRecordScheduleResponse : item tag is not exist");
		}

		String item_Buf = "";

		SrsObject retVal = null;
		
		// Every item but the last lacks the closing tag, so it is appended to each of them
		int i;
		// For two items cnt is 3: piece 1 gets "</srs>" appended in the loop, and piece 2, which
		// already ends the document, is handled after it.
		for(i = 1; i < (cnt - 1) ; i++){
			item_Buf = strBuf[0] + "<item" + strBuf[i] + "</srs>";
			
			// Here a false manualIsType always means CDS non-EPG, because the check above ruled
			// out finding neither type.
			if (manualIsType == true) {
				try {
					retVal = new SrsManual(item_Buf);
				} catch (DataFormatException e) {
					throw new IllegalArgumentException();
				}
			} else {
				try {
					retVal = new SrsCdsNonEpg(item_Buf);
				} catch (DataFormatException e) {
					throw new IllegalArgumentException();
				}
			}
			
			list.add(retVal);
		}
		
		// After the loop i is cnt-1, the last piece, which is used without an added closing tag.
		item_Buf = strBuf[0] + "<item" + strBuf[i];
		if (manualIsType == true) {
			try {
				retVal = new SrsManual(item_Buf);
			} catch (DataFormatException e) {
				throw new IllegalArgumentException();
			}
		} else {
			try {
				retVal = new SrsCdsNonEpg(item_Buf);
			} catch (DataFormatException e) {
				throw new IllegalArgumentException();
			}
		}
		
		list.add(retVal);
		
		m_resultList = list;
	}
}
