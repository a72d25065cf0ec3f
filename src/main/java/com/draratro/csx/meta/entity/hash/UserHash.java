/*
 * Links a Hash to a user by hashId, the Hash object and userId; @JsonIgnore keeps getId, which
 * returns id, out of JSON.
 */
package com.draratro.csx.meta.entity.hash;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

public class UserHash extends Identifier {

    private static final long serialVersionUID = 5174253844884684488L;

    public String hashId;

    public Hash hash;

    public String userId;

    @JsonIgnore
    @Override
    public String getId() {
        return id;
    }

}
