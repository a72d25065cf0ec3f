/*
 * Holds a channel list as two id lists, available and unavailable, and merges them on request.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * チャンネルリストを表すエンティティです
 */
public class ChannelList extends Identifier {

    private static final long serialVersionUID = -4571043338410398232L;

    public List<String> availableChannels;
    public List<String> unAvailableChannels;

    /**
     * availableChannels と unAvailableChannels を合算して返します
     *
     * @return チャンネルID列
     */
    @JsonIgnore
    public List<String> getAllChannelIds() {
        // Available ids come first, then unavailable ones, each in its own order, and duplicates
        // are kept. Both lists must be non-null, since addAll throws on null.
        List<String> response = new ArrayList<>();
        response.addAll(this.availableChannels);
        response.addAll(this.unAvailableChannels);
        return response;
    }
}
