package com.draratro.tvsideview.util.imageload;

/**
 * A cache kept in a {@link RetainFragment} that frees what it holds when the fragment is finally
 * destroyed.
 */
public interface CacheReleasable {

    void release();
}
