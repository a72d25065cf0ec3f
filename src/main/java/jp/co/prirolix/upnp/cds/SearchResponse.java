package jp.co.prirolix.upnp.cds;

import java.util.List;

import jp.co.prirolix.dlna.ContentObject;
import jp.co.prirolix.upnp.ActionResponse;

/**
 * Holds one page of search results, in the same shape as BrowseResponse.
 */
public class SearchResponse extends ActionResponse {

    /** Search時に利用するレスポンス情報 */
    private List<ContentObject> m_result = null;
    /**
     * These initial values are always overwritten, because the only constructor assigns every
     * field.
     */
    private long m_numberReturned = 0;
    private long m_totalMatches = 0;
    private long m_updateID = 0;

    public SearchResponse(String actionName, List<ContentObject> result, long numberReturned, long totalMatches, long updateID) {
        super(actionName);
        m_result = result;
        m_numberReturned = numberReturned;
        m_totalMatches = totalMatches;
        m_updateID = updateID;
    }

    public List<ContentObject> getResult() {
        return m_result;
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

}
