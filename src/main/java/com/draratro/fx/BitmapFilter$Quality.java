/*
 * Three filter quality levels, declared from lowest to highest.
 */
package com.draratro.fx;

public enum BitmapFilter$Quality {
    LOW, MEDIUM, HIGH
}
