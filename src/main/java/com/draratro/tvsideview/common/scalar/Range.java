package com.draratro.tvsideview.common.scalar;

/**
 * Mutable int bounds that default to 0 and 100, with no ordering check.
 */
public class Range
{
    public int min = 0;
    public int max = 100;
}
