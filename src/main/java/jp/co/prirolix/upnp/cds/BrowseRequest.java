/*
 * Builds the arguments of a browse action, using defaults that can be overridden one at a time.
 * Each setter rejects null strings or an out-of-range number with IllegalArgumentException before
 * it changes a field, so a failed set leaves the previous value in place. The two numeric
 * arguments are held in longs but are limited to the unsigned 32-bit range.
 */
package jp.co.prirolix.upnp.cds;

import jp.co.prirolix.upnp.ActionRequest;

public class BrowseRequest extends ActionRequest {

	/**
	 * The public root ID; SearchRequest reuses it as its default container.
	 */
	public final static String ROOT_CONTAINER_ID = "0";

	/**
	 * Equals 4294967295, the largest unsigned 32-bit value. The index and count setters accept 0
	 * through this value inclusive.
	 */
	private final static long UINT32_MAX = 0xFFFFFFFFL;

	private String m_objectId;
	private BrowseFlag m_browseFlag;
	private String m_filter;
	private long m_startingIndex;
	private long m_requestedCount;
	private String m_sortCriteria;

	/**
	 * The defaults browse the direct children of the root container, 30 at a time from index 0,
	 * with filter "res" and no sort criteria.
	 */
	public BrowseRequest(String actionName) {
		super(actionName);

		m_objectId = ROOT_CONTAINER_ID;
		m_browseFlag = BrowseFlag.BROWSE_DIRECT_CHILDREN;
		m_filter = "res";
		m_startingIndex = 0;
		m_requestedCount = 30;
		m_sortCriteria = "";
	}

	public BrowseFlag getBrowseFlag() {
		return m_browseFlag;
	}

	public String getFilter() {
		return m_filter;
	}

	public String getObjectId() {
		return m_objectId;
	}

	public long getRequestedCount() {
		return m_requestedCount;
	}

	public String getSortCriteria() {
		return m_sortCriteria;
	}

	public long getStartingIndex() {
		return m_startingIndex;
	}

	public void setBrowseFlag(BrowseFlag browseFlag) {
		if (browseFlag == null)
			throw new IllegalArgumentException();

		m_browseFlag = browseFlag;
	}

	public void setFilter(String filter) {
		if (filter == null)
			throw new IllegalArgumentException();

		m_filter = filter;
	}

	public void setObjectId(String objectId) {
		if (objectId == null)
			throw new IllegalArgumentException();

		m_objectId = objectId;
	}

	public void setRequestedCount(long requestedCount) {
		// For example, 4294967295 is accepted, while -1 or 4294967296 throws an exception with no
		// message.
		if ((requestedCount < 0) || (UINT32_MAX < requestedCount))
			throw new IllegalArgumentException();

		m_requestedCount = requestedCount;
	}

	public void setSortCriteria(String sortCriteria) {
		if (sortCriteria == null)
			throw new IllegalArgumentException();

		m_sortCriteria = sortCriteria;
	}

	public void setStartingIndex(long startingIndex) {
		if ((startingIndex < 0) || (UINT32_MAX < startingIndex))
			throw new IllegalArgumentException();

		m_startingIndex = startingIndex;
	}
}
