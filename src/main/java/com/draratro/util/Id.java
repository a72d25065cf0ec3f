package com.draratro.util;

/**
 * Marker interface for id types.
 */
public interface Id
{
}
