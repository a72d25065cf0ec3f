/*
 * Wraps the comma-separated container ID string from an action response and splits it once, in the
 * constructor, into the list that getContainerIDs returns.
 */
package jp.co.prirolix.upnp.cds;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.upnp.ActionResponse;

public class XP9eGetContainerIdsResponse extends ActionResponse {
	private String m_containerIDs = null;
	
	private List<String> m_containerIDsList = null;

	
	public XP9eGetContainerIdsResponse(String actionName, String containerIDs) {
		super(actionName);
		
		this.m_containerIDs = containerIDs;
		listedContainerIDs();
	}
	
	public List<String> getContainerIDs() {
		return m_containerIDsList;
	}
	
	private void listedContainerIDs() {
		m_containerIDsList = new ArrayList<String>();
		// split drops trailing empty pieces, so "a,b," gives [a, b], while "" gives one empty
		// entry; a null string throws NullPointerException out of the constructor.
		String [] tmpList = m_containerIDs.split(",");
		for(int i = 0 ; i < tmpList.length ; i++){
			m_containerIDsList.add(tmpList[i]);
		}

	}

}
