/*
 * Maps each action type to a string id, which toString returns. getValueById scans the constants
 * for an exact id match and returns null when none matches, including for a null id. getAll
 * returns a new array holding all five constants.
 */
package com.draratro.tvsideview.common.search;

/**
* Content Search Service's Action Type.<br />
*
*/
public enum CssActionType {
    ALL("css:action:all"),
    INVALID("css:action:invalid"),
    REC_TITLE("css:action:rec_title"),
    SEARCH_ACTION("search"),
    FEED_ACTION("feed");

    private String id;

    private CssActionType(String id)
    {
        this.id = id;
    }

    @Override
    public String toString()
    {
        return this.id;
    }

    public static CssActionType getValueById(String id)
    {
        for ( CssActionType status : values() ) {
            if ( status.id.equals( id ) ) {
                return status;
            }
        }
        return null;
    }

    public static CssActionType[] getAll()
    {
        return new CssActionType[] {
                ALL, INVALID, REC_TITLE, SEARCH_ACTION, FEED_ACTION
        };
    }

}
