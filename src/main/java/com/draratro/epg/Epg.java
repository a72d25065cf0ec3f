package com.draratro.epg;

/**
 * An EPG service: each method returns the factory of one kind of request. Build one with
 * com.draratro.epg.csx.Csx.build().
 */
public interface Epg {

    Epg$Channels channels();

    Epg$Contributors contributors();

    Epg$Credentials credentials();

    Epg$Genres genres();

    Epg$MostPopular mostPopular();

    Epg$MostViewed mostViewed();

    Epg$Programs programs();

    Epg$Providers providers();
}
