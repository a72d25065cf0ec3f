/*
 * Factory of credentials requests; get() needs no arguments.
 */
package com.draratro.epg;

public interface Epg$Credentials {

    Epg$Credentials$Get get();
}
