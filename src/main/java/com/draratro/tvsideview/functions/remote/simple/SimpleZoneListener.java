/*
 * Callbacks that report a cursor position and the pressed, released, moved and cancelled states of
 * a five-way direction.
 */
package com.draratro.tvsideview.functions.remote.simple;

public interface SimpleZoneListener {
    void onMove(float x, float y);
    void onFiveWayPressed(FiveWayConfig.FiveWay fw);
    void onFiveWayReleased(FiveWayConfig.FiveWay fw);
    void onFiveWayMoved(FiveWayConfig.FiveWay fw);
    void onFiveWayCancelled(FiveWayConfig.FiveWay fw);
}
