/*
 * Lists five message kinds: TV status, device list, two toast variants and progress.
 */
package com.draratro.wearableapp;

public enum MobileMessageType {
    TV_STATUS,
    BRAVIA_LIST,
    TOAST,
    TOAST_SHORT,
    PROGRESS;
}
