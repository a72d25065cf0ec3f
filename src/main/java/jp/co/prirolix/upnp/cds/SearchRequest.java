/*
 * Builds the arguments of a search action, starting from defaults. Each setter rejects null
 * strings or a number outside the unsigned 32-bit range with IllegalArgumentException before it
 * assigns anything, so a failed call keeps the old value. The default container is the root ID
 * taken from BrowseRequest, so changing that constant also changes where searches start.
 */
package jp.co.prirolix.upnp.cds;

import jp.co.prirolix.upnp.ActionRequest;

public class SearchRequest extends ActionRequest {

    /** 項目用最大値 */
    private final static long UINT32_MAX = 0xFFFFFFFFL;

    /** Search 対応 */
    private String m_containerId;
    private String m_searchCriteria;
    private String m_filter;
    private long m_startingIndex;
    private long m_requestedCount;
    private String m_sortCriteria;

    /**
     * The defaults search the root container with criteria "*", filter "res" and an empty sort,
     * returning 30 results from index 0.
     */
    public SearchRequest(String actionName) {
        super(actionName);
        m_containerId = BrowseRequest.ROOT_CONTAINER_ID; // TODO とりあえず全てからの検索
        m_searchCriteria = "*"; // TODO とりあえず全部
        m_filter = "res"; // TODO とりあえず"res"
        m_startingIndex = 0;  // 最初から
        m_requestedCount = 30;
        m_sortCriteria = ""; // 無しで良さそう
    }

    public String getFilter() {
        return m_filter;
    }

    public String getContainerId() {
        return m_containerId;
    }

    public long getRequestedCount() {
        return m_requestedCount;
    }

    public String getSearchCriteria() {
        return m_searchCriteria;
    }

    public String getSortCriteria() {
        return m_sortCriteria;
    }

    public long getStartingIndex() {
        return m_startingIndex;
    }

    public void setFilter(String filter) {
        // The null check comes first, so the field is never set to null.
        if (filter == null) {
            throw new IllegalArgumentException("argument is null");
        }
        m_filter = filter;
    }

    public void setContainerId(String containerId) {
        if (containerId == null) {
            throw new IllegalArgumentException("argument is null");
        }
        m_containerId = containerId;
    }

    public void setRequestedCount(long requestedCount) {
        // Both numeric setters accept 0 through 4294967295. For example, 30 passes, while -1 or
        // 4294967296 throws "argument out of bounds".
        if ((requestedCount < 0) || (UINT32_MAX < requestedCount)) {
            throw new IllegalArgumentException("argument out of bounds");
        }
        m_requestedCount = requestedCount;
    }

    public void setSearchCriteria(String searchCriteria) {
        if (searchCriteria == null) {
            throw new IllegalArgumentException("argument is null");
        }
        m_searchCriteria = searchCriteria;
    }

    public void setSortCriteria(String sortCriteria) {
        if (sortCriteria == null) {
            throw new IllegalArgumentException("argument is null");
        }
        m_sortCriteria = sortCriteria;
    }

    public void setStartingIndex(long startingIndex) {
        if ((startingIndex < 0) || (UINT32_MAX < startingIndex)) {
            throw new IllegalArgumentException("argument out of bounds");
        }
        m_startingIndex = startingIndex;
    }
}
