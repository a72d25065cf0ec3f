/*
 * Root of the decoded top-picks ad data, holding the top group and the "genre" array. getGenreBy
 * returns the first genre whose id equals the given id or a Service's id, with no isSupported
 * check, and null when an id or the array is missing.
 */
package com.draratro.tvsideview.common.backoffice.toppicksad;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draratro.csx.meta.entity.service.response.Service;

public class TopPicksAd {

    public Top top;

    @JsonProperty("genre")
    public Genre[] genres;

    public Genre getGenreBy(String id) {
        if (id == null || genres == null) {
            return null;
        }

        for (Genre genre : genres) {
            if (genre.id != null
                    && genre.id.equals(id)) {

                return genre;
            }
        }

        return null;
    }

    public Genre getGenreBy(Service service) {
        if (service == null) {
            return null;
        }

        return getGenreBy(service.id);
    }
}
