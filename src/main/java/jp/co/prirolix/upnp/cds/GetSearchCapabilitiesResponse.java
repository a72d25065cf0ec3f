/*
 * Holds the search-capabilities string of a response exactly as received, without splitting it.
 */
package jp.co.prirolix.upnp.cds;

import jp.co.prirolix.upnp.ActionResponse;

public class GetSearchCapabilitiesResponse extends ActionResponse {

    private String m_searchCaps = null;

    public GetSearchCapabilitiesResponse(String actionName, String searchCaps) {
        super(actionName);
        m_searchCaps = searchCaps;
    }

    public String getSearchCaps() {
        return m_searchCaps;
    }
}
