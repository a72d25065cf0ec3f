/*
 * Carries the keyword, time window, limit and paging offset of one search. Limits are normalised
 * so that any non-positive value means no limit.
 */
package app.search;

import java.util.Calendar;

public class SearchQuery {
    public static final int NO_LIMIT = -1;
    public Calendar endTime;
    public String keyword;
    public int limit;
    public int offset;
    public Calendar startTime;

    /**
     * Goes through the setters so the limit rule applies here too; offset is not set and starts at
     * 0.
     */
    public SearchQuery(String keyword, Calendar startTime, Calendar endTime, int limit) {
        setKeyword(keyword);
        setStartTime(startTime);
        setEndTime(endTime);
        setLimit(limit);
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLimit(int limit) {
        // Example: 0 or -5 becomes NO_LIMIT (-1), while 20 stays 20.
        if (limit <= 0) {
            this.limit = -1;
        } else {
            this.limit = limit;
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }
}
