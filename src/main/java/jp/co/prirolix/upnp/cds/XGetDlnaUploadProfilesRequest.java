/*
 * Upload-profiles request with an optional profile string that is never null.
 */
package jp.co.prirolix.upnp.cds;

import jp.co.prirolix.upnp.ActionRequest;

public class XGetDlnaUploadProfilesRequest extends ActionRequest {
    private String m_uploadProfiles = "";

    public XGetDlnaUploadProfilesRequest(String actionName) {
        super(actionName);
    }

    public String getUploadProfiles() {
        return m_uploadProfiles;
    }

    public void setUploadProfiles(String uploadProfiles) {
        // A null argument becomes "", so getUploadProfiles never returns null.
        m_uploadProfiles = (uploadProfiles == null) ? "" : uploadProfiles;
    }
}
