/*
 * Gathers the string and number constants that name broadcast sources, broadcasting types and
 * favourites, in a class that cannot be instantiated. Three naming families spell related systems
 * in different ways. SOURCE_ values are scheme-prefixed identifiers such as "tv:isdbt", EPG_
 * values are short uppercase codes, and SCALAR_ values reuse the "tv:" form. Several constants
 * share a value, for example SCALAR_BROADCASTING_TYPE_TERR and SOURCE_TV_ISDBT, so a string alone
 * cannot show which name it came from.
 */
package com.draratro.txp.constants;

public class BroadcastingConstants {

    public static final String SOURCE_IPTV_AU_HIKARI = "iptv:auHikari";
    public static final String SOURCE_DVB = "dvb";
    public static final String SOURCE_ISDB = "isdb";
    public static final String SOURCE_TV_ANTENNA = "tv:antenna";
    public static final String SOURCE_TV_DVBC = "tv:dvbc";
    public static final String SOURCE_TV_DVBSJ = "tv:dvbsj";
    public static final String SOURCE_TV_ISDBGT = "tv:isdbgt";
    public static final String EPG_BROADCASTING_TYPE_SKP = "SKP";
    /**
     * Has the same value as SOURCE_TV_DVBSJ, so at runtime the two names stand for one identical
     * string.
     */
    public static final String SCALAR_BROADCASTING_TYPE_SKP = "tv:dvbsj";

    /**
     * Not part of EPG_BROADCASTING_TYPES, so code that walks that array never meets this code.
     */
    @Deprecated
    public static final String EPG_BROADCASTING_TYPE_AU_IP_BROADCAST = "AU_IP_BROADCAST";
    public static final String TARGET_ALL = "all";
    public static final String BROADCASTING_TYPE_TERRESTRIAL = "terrestrial";
    public static final String BROADCASTING_TYPE_BS4K = "bs4k";
    public static final String BROADCASTING_TYPE_CS = "cs";
    public static final String BROADCASTING_TYPE_BS = "bs";
    public static final String EPG_BROADCASTING_TYPE_TERR = "TERR";
    public static final String SCALAR_BROADCASTING_TYPE_TERR = "tv:isdbt";
    public static final String SCALAR_BROADCASTING_TYPE_BS = "tv:isdbbs";
    public static final String EPG_BROADCASTING_TYPE_BS = "BS";
    public static final String SCALAR_BROADCASTING_TYPE_BS4K = "tv:isdbs3bs";
    public static final String EPG_BROADCASTING_TYPE_BS4K = "BS4K";
    public static final String SCALAR_BROADCASTING_TYPE_CS4K = "tv:isdbs3cs";
    public static final String EPG_BROADCASTING_TYPE_CS4K = "CS4K";
    public static final String SCALAR_BROADCASTING_TYPE_CS = "tv:isdbcs";
    public static final String EPG_BROADCASTING_TYPE_CS = "CS";
    /**
     * Fixed identifiers in UUID form, one each for BS, BS4K and CS, compared as whole strings.
     */
    public static final String MF_PROVIDER_ID_BS = "d0484ea1-16a4-3497-9bec-761b01f2ce4f";
    public static final String MF_PROVIDER_ID_BS4K = "084c88b7-92cc-322b-88a8-af27c83e0ed5";
    public static final String MF_PROVIDER_ID_CS = "a97e366b-b1ad-30d2-9eb2-76cb028ae122";
    public static final String SOURCE_TV_CABLE = "tv:cable";
    public static final String SOURCE_TV_DVBT = "tv:dvbt";
    public static final String SOURCE_TV_ISDBT = "tv:isdbt";
    /**
     * Each 4K source has two spellings: this "4k8k" form and the one on the next line, which
     * equals the matching SCALAR_ 4K broadcasting type.
     */
    public static final String SOURCE_TV_ISDBBS4K = "tv:isdbbs4k8k";
    public static final String SOURCE_TV_ISDBBS4K_BRAVIA = "tv:isdbs3bs";
    public static final String SOURCE_TV_ISDBCS4K = "tv:isdbcs4k8k";
    public static final String SOURCE_TV_ISDBCS4K_BRAVIA = "tv:isdbs3cs";
    public static final String SOURCE_TV_ISDBCS = "tv:isdbcs";
    public static final String SOURCE_TV_ISDBBS = "tv:isdbbs";
    public static final String SOURCE_TV_DVBS = "tv:dvbs";
    /**
     * Six codes in a fixed order, TERR, BS, CS, BS4K, CS4K, SKP, so code that walks the array
     * meets them in that sequence.
     */
    public static final String[] EPG_BROADCASTING_TYPES = {EPG_BROADCASTING_TYPE_TERR, EPG_BROADCASTING_TYPE_BS,
            EPG_BROADCASTING_TYPE_CS, EPG_BROADCASTING_TYPE_BS4K, EPG_BROADCASTING_TYPE_CS4K, EPG_BROADCASTING_TYPE_SKP};
    public static final String SCHEME_TV = "tv";
    /**
     * Ends in "id=", so it reads as a prefix with an id value written after it.
     */
    public static final String FAVOURITE = "fav:tv?id=";
    public static final int TOTAL_FAVOURITES_NUM = 4;
    public static final String SOURCE_TYPE_DVBS_PREFERRED = "preferred";
    public static final String SOURCE_TYPE_DVBS_GENERAL = "general";
    /**
     * Puts preferred before general, so code that walks this array visits the two DVB-S source
     * types in that order.
     */
    public static final String[] DVBS_ORDER = {SOURCE_TYPE_DVBS_PREFERRED, SOURCE_TYPE_DVBS_GENERAL};
    /**
     * Has the same value as SCHEME_TV, so the two cannot be told apart once compared as strings.
     */
    public static final String MEDIA_TYPE_TV = "tv";

    /**
     * Private, so the class serves only as a holder of its static constants and is never
     * instantiated.
     */
    private BroadcastingConstants() {
    }
}
