/*
 * Tells IrccClient.sendKey whether to press, release or press and release a key.
 */
package com.draratro.tvsideview.common.ircc;

public enum Control {
    ON, OFF, HIT
}
