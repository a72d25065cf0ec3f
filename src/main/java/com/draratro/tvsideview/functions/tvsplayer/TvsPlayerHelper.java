/*
 * Declares an empty final class with no fields or methods.
 */
package com.draratro.tvsideview.functions.tvsplayer;

public final class TvsPlayerHelper
{
}
