/*
 * Genre that can nest child genres of the same type.
 */
package com.draratro.csx.meta.entity.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.ContentGenre;

import java.util.List;

public class PlaylistGenre extends ContentGenre {

    private static final long serialVersionUID = -3781961892718554008L;

    public List<PlaylistGenre> genres;

    @JsonIgnore
    @Override
    public String createId() {
        // Computes the id once from uniqueHash and caches it in id, so later calls return the
        // stored value.
        if (id != null)
            return id;
        else
            return id = uniqueHash();
    }
}
