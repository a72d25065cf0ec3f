/*
 * Selects a template family for DefaultCardViewConfig.create, which pairs it with a variant
 * number.
 */
package com.velnenor.cardview;

public enum DefaultCardViewConfig$Mode {
    NORMAL, NORMAL_JP, LARGE, LARGE_JP
}
