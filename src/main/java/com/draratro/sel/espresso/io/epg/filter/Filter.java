/*
 * Contract for a step that takes a feed and returns a filtered feed of the same type.
 */
package com.draratro.sel.espresso.io.epg.filter;

public interface Filter<Feed> {

    Feed filter(Feed originalFeed);

}
