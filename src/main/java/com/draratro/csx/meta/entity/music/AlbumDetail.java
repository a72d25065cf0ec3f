/*
 * Holds an album's rating and prices, and exposes tracks and attribution as properties stored on
 * the linked Album, creating that Album on first write.
 */
package com.draratro.csx.meta.entity.music;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

import java.util.List;

public class AlbumDetail extends Identifier {

    private static final long serialVersionUID = -4485434303595943780L;

    @JsonIgnore
    public Album album;

    @JsonIgnore
    public String albumId;

    public String ratingType;

    public String rating;

    public String price;

    public String rentalPrice;

    public void setTracks(List<Track> tracks) {
        // Making a placeholder album here lets Jackson set tracks before the Album constructor
        // runs; that constructor then receives this album through the detail.
        if (album == null) {
            album = new Album();
        }
        album.tracks = tracks;
    }

    public List<Track> getTracks() {
        // Reads return null rather than creating an album when none is linked.
        if (album == null) {
            return null;
        }
        return album.tracks;
    }

    public void setAttribution(String attribution) {
        if (album == null) {
            album = new Album();
        }
        album.attribution = attribution;
    }

    public String getAttribution() {
        if (album == null) {
            return null;
        }
        return album.attribution;
    }

}
