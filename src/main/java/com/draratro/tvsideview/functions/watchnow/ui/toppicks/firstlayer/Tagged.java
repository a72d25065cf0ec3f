/*
 * Lets an object carry a string tag that can be read or replaced.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

public interface Tagged {
    String getTag();

    void setTag(String tag);
}
