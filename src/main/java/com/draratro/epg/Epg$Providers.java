package com.draratro.epg;

public interface Epg$Providers {

    /**
     * The providers of the configured country; postalCode may be null.
     */
    Epg$Providers$List list(String postalCode);
}
