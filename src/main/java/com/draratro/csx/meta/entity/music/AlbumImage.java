/*
 * Adds no fields to Image; Album.setImages fills in its size.
 */
package com.draratro.csx.meta.entity.music;

import com.draratro.csx.meta.entity.Image;

/**
 * アルバムの画像
 */
public class AlbumImage extends Image {

    private static final long serialVersionUID = 227496456731175278L;

}
