/*
 * Links a Hash to a channel through hashId and the Hash object itself; @JsonIgnore keeps getId,
 * which returns id, out of JSON.
 */
package com.draratro.csx.meta.entity.hash;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

public class ChannelHash extends Identifier {

    private static final long serialVersionUID = -882862653129863072L;

    public String hashId;

    public Hash hash;

    public String channelId;

    @JsonIgnore
    @Override
    public String getId() {
        return id;
    }

}
