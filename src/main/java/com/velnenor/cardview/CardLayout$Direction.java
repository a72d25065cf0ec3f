/*
 * Three-valued enum naming a direction: up, down, or either one.
 */
package com.velnenor.cardview;

public enum CardLayout$Direction {
    UP, DOWN, ANY
}
