/*
 * Holds a reference to its owning PlaylistItemsRequest and has no other members.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

class PlaylistItemsRequestList {
    final PlaylistItemsRequest owner;

    PlaylistItemsRequestList(PlaylistItemsRequest owner) {
        this.owner = owner;
    }
}
