/*
 * Starts and stops zooming; the two constants hold the zoom command names.
 */
package com.draratro.tvsideview.common.devicerecord;

public interface ZoomControl {
    public final static String zoomInCommand= "ZoomIn";
    public final static String zoomOutCommand= "ZoomOut";

    public void startZoom();

    public void stopZoom();

}
