package com.squareup.picasso;

/**
 * Reaches the memory cache of a Picasso instance, which Picasso keeps package-private; it lives in
 * Picasso's package for that reason. PicassoCacheHolder puts already decoded bitmaps into it.
 */
public class PicassoTools {

    public static Cache getCache(Picasso picasso) {
        return picasso.cache;
    }
}
