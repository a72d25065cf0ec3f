/*
 * Holds the country codes the CSX client can be configured with, as uppercase three-letter strings
 * in the ISO 3166-1 alpha-3 form. They are plain string constants, not an enum, so a country
 * travels and is compared as text; a query such as channel/major gets it as, for example,
 * country=DEU.
 */
package com.draratro.epg.csx;

/**
 * Supported countries.
 */
public class CsxConfig$Country {

    public static final String AUSTRALIA = "AUS";

    public static final String AUSTRIA = "AUT";

    public static final String BELGIUM = "BEL";

    public static final String CANADA = "CAN";

    public static final String BRAZIL = "BRA";

    public static final String CHINA = "CHN";

    public static final String CZECH_REPUBLIC = "CZE";

    public static final String DENMARK = "DNK";

    public static final String GERMANY = "DEU";

    public static final String SPAIN = "ESP";

    public static final String FINLAND = "FIN";

    public static final String FRANCE = "FRA";

    /**
     * The United Kingdom uses its alpha-3 code GBR, not UK.
     */
    public static final String UK = "GBR";

    public static final String ITALY = "ITA";

    public static final String JAPAN = "JPN";

    public static final String LUXEMBURG = "LUX";

    public static final String MEXICO = "MEX";

    public static final String NETHERLAND = "NLD";

    public static final String NORWAY = "NOR";

    public static final String NEW_ZEALAND = "NZL";

    public static final String POLAND = "POL";

    public static final String RUSSIA = "RUS";

    public static final String SWEDEN = "SWE";

    public static final String SWITZERLAND = "CHE";

    public static final String IRELAND = "IRL";

    public static final String UNITED_STATES = "USA";

    public static final String SLOVAKIA = "SVK";
}
