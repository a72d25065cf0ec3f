/*
 * An album genre that may nest child genres; its id is computed once from uniqueHash and then
 * reused.
 */
package com.draratro.csx.meta.entity.music;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.ContentGenre;

import java.util.List;

public class AlbumGenre extends ContentGenre {

    private static final long serialVersionUID = -4452422385070141168L;

    public List<AlbumGenre> genres;

    @JsonIgnore
    @Override
    public String createId() {
        // An id already set, including one read from JSON, wins over the hash, so repeated calls
        // return the same value.
        if (id != null) {
            return id;
        }
        id = uniqueHash();
        return id;
    }
}
