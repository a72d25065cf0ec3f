package com.draratro.provider;

/**
 * Cursor column helper.<br>
 * <br>
 * Holder of the typed cursor column readers, see {@link CursorHelper$Column}.
 * 
 */
public class CursorHelper {
}
