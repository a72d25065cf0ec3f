package com.draratro.remote.model;

/**
 * How a remote key is pressed on the watch: held down (ON), let go (OFF) or tapped (HIT). The
 * name is sent to the phone as the command value, which reads it as its wearcommon.Control.
 */
public enum KeyAction {
    ON, OFF, HIT
}
