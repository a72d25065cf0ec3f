/*
 * Holds the list of topic id strings for a video; the setter returns the instance so calls can be
 * chained.
 */
package com.draratro.sel.espresso.io.service.youtube.Model.V3;

import java.util.List;

public final class VideoTopicDetails {
	private List<String> topicIds;
	
	public List<String> getTopicIds() {
        return topicIds;
    }
    public VideoTopicDetails setTopicIds(List<String> topicIds) {
        this.topicIds = topicIds;
        return this;
    }
}
