/*
 * Holds a track's rating and prices and exposes the albums list as a property stored on the linked
 * Track.
 */
package com.draratro.csx.meta.entity.music;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

import java.util.List;

public class TrackDetail extends Identifier {

    private static final long serialVersionUID = -4334008189378856312L;

    @JsonIgnore
    public Track track;

    @JsonIgnore
    public String trackId;

    public String ratingType;

    public String rating;

    public String price;

    public String rentalPrice;

    public void setAlbums(List<Album> albums) {
        // A placeholder Track lets albums be set during deserialization before the Track
        // constructor takes this track over.
        if (track == null) {
            track = new Track();
        }
        track.albums = albums;
    }

    public List<Album> getAlbums() {
        // Returns null instead of creating a track when none is linked.
        if (track == null) {
            return null;
        }
        return track.albums;
    }

}
