/*
 * Factory of genre list requests; list() needs no arguments.
 */
package com.draratro.epg;

public interface Epg$Genres {

    Epg$Genres$List list();
}
