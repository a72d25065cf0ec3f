/*
 * Lets callers ask how many slots exist, which of them hold an ad, and what each slot draws.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import com.velnenor.cardview.DrawableSource;

public interface AdvertisingProvider {
    int getCount();

    boolean hasAdAt(int position);

    DrawableSource getDrawableSource(int position);
}
