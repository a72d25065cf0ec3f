/*
 * A genre attached to a work that can hold nested child genres. It exposes genreId as its id in
 * JSON, and its own id is computed once from uniqueHash.
 */
package com.draratro.csx.meta.entity.video;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.SupplierId;

import java.util.List;

public class WorkGenre extends SupplierId {

    private static final long serialVersionUID = -1065031376253372030L;

    @JsonIgnore
    public String workId;

    public String name;

    @JsonIgnore
    public String type;

    public List<WorkGenre> genres;

    @JsonIgnore
    public String genreId;

    @JsonIgnore
    public WorkGenre workGenre;

    @JsonIgnore
    public String workGenreId;

    @JsonIgnore
    public Work work;

    @JsonIgnore
    public String rank;

    /**
     * Jsonとしてgetした場合、属性にgenreIdとしてgetする
     * @return idではなくgenreId
     */
	public String getId() {
		// Returns genreId, which is unrelated to the id field set by createId.
		return genreId;
	}

    @Override
    @JsonIgnore
    public String createId() {

        if (null != id) {
            return id;
        }
        // The hash is cached in id, so it is computed only on the first call.
        return this.id = uniqueHash();
    }
}
