/*
 * Holds the sort-capabilities string of a response exactly as received, without splitting it.
 */
package jp.co.prirolix.upnp.cds;

import jp.co.prirolix.upnp.ActionResponse;

public class GetSortCapabilitiesResponse extends ActionResponse {

    private String m_sortCaps = null;

    public GetSortCapabilitiesResponse(String actionName, String sortCaps) {
        super(actionName);
        m_sortCaps = sortCaps;
    }

    public String getSortCaps() {
        return m_sortCaps;
    }
}
