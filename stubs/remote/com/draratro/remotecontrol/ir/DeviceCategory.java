/*
 * Stand-in for the IR remote control system library (com.draratro.remotecontrol.ir.v*) of phones
 * with an IR blaster, a device library that is not in the tree nor served. Only the members the
 * app calls. The IR blaster and the devices registered on it are standin.ir.IrBlasterStandIn;
 * while none is fitted, activation reports an error and no device is registered.
 */
package com.draratro.remotecontrol.ir;

public enum DeviceCategory {
    TV, STB, BLU_RAY_PLAYER, BLU_RAY_RECORDER, HOME_THEATER_BLU_RAY, NETWORK_VIDEO_PLAYER,
    PC_MEDIA_CENTER, DVD_PLAYER, DVD_RECORDER, VCR, PVR, DVD_PVR_COMBO, DVD_VCR_COMBO, SATELITE, CABLE,
    HOME_THEATER_DVD, HOME_THEATER_SPEAKER, AUDIO_AMP
}
