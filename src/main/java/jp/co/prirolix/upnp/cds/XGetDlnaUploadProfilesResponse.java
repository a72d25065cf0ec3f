/*
 * Keeps the raw comma-separated profile string and splits it once, in the constructor, into the
 * list that the getter returns.
 */
package jp.co.prirolix.upnp.cds;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.upnp.ActionResponse;

public class XGetDlnaUploadProfilesResponse extends ActionResponse {

    private String m_supportedUploadProfiles = null;
    private List<String> m_supportedUploadProfilesList = null;

    public XGetDlnaUploadProfilesResponse(String actionName, String supportedUploadProfiles) {
        super(actionName);
        m_supportedUploadProfiles = supportedUploadProfiles;
        // This must run after the raw string has been assigned, because the split reads that
        // field. A null string therefore makes the constructor throw NullPointerException.
        listedUploadProfiles();
    }

    public List<String> getSupportedUploadProfiles() {
    	return m_supportedUploadProfilesList;
    }

    // splits the comma-separated profile string into a list
    private void listedUploadProfiles() {
		m_supportedUploadProfilesList = new ArrayList<String>();

		// No trimming is done, so "A, B" yields "A" and " B". Trailing empty entries are dropped
		// by split, and "" yields a single empty entry.
		String[] strArray = m_supportedUploadProfiles.split(",");
		for (int i = 0; i < strArray.length; i++) {
	 		m_supportedUploadProfilesList.add(strArray[i]);
		}
	}
}
