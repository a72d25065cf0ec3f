/*
 * Image subtype for playlists, adding nothing beyond its serialVersionUID.
 */
package com.draratro.csx.meta.entity.common;

import com.draratro.csx.meta.entity.Image;

public class PlaylistImage extends Image {

    private static final long serialVersionUID = 443573315809871111L;

}
