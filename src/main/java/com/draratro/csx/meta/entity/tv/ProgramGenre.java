/*
 * Genre attached to a program. A genre may nest child genres and point to a parent genre. Its
 * public id is kept in genreId through the getId and setId overrides, while createId fills the
 * inherited id field from uniqueHash.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.SupplierId;

import java.util.List;

/**
 * ジャンルエンティティ
 */
public class ProgramGenre extends SupplierId {

    private static final long serialVersionUID = -8678315391507870605L;
    @JsonIgnore
    public String genreId;
    public String name;

    @JsonIgnore
    public String programId;
    @JsonIgnore
    public Program program;

    @JsonIgnore
    public String programGenreId;
    @JsonIgnore
    public ProgramGenre programGenre;

    public List<ProgramGenre> genres;

    /**
     * Stores uniqueHash in the inherited id once and reuses it; getId returns genreId instead.
     */
    @JsonIgnore
    @Override
    public String createId() {
        if (this.id != null) {
            return this.id;
        }
        return this.id = this.uniqueHash();
    }

    @Override
    public String getId() {
        return this.genreId;
    }

    @Override
    public void setId(String id) {
        this.genreId = id;
    }
}
