/*
 * Holds the language codes the CSX client can be configured with, as plain string constants rather
 * than an enum. Most are lowercase three-letter codes in the ISO 639-2 bibliographic form, such as
 * ger, fre and dut rather than deu, fra and nld.
 */
package com.draratro.epg.csx;

/**
 * Supported languages.
 */
public class CsxConfig$Language {

    /**
     * The entries are not sorted by name, so no lookup can rely on their order.
     */
    public static final String PORTUGUESE = "por";

    public static final String ARABIC = "ara";

    public static final String BULGARIAN = "bul";

    /**
     * CHS, CHT and Thai break the lowercase three-letter pattern, so any code that validates or
     * compares these values must use the exact strings, case included.
     */
    public static final String CHINESE_SIMPLIFIED = "CHS";

    public static final String CHINESE_TRADITIONAL = "CHT";

    public static final String CROATIAN = "hrv";

    public static final String CZECH = "cze";

    public static final String DANISH = "dan";

    public static final String DUTCH = "dut";

    public static final String ENGLISH = "eng";

    public static final String ESPERANTO = "epo";

    public static final String ESTONIAN = "est";

    public static final String FINNISH = "fin";

    public static final String FRENCH = "fre";

    public static final String GERMAN = "ger";

    public static final String GREEK = "gre";

    public static final String HUNGARIAN = "hun";

    public static final String INDONESIAN = "ind";

    public static final String ITALIAN = "ita";

    public static final String JAPANESE = "jpn";

    public static final String KOREAN = "kor";

    public static final String NORWEGIAN = "nor";

    public static final String PERSIAN = "per";

    public static final String POLISH = "pol";

    public static final String ROMANIAN = "rum";

    public static final String RUSSIAN = "rus";

    public static final String SERBIAN = "srp";

    public static final String SLOVENIAN = "slv";

    public static final String SLOVAK = "slo";

    public static final String SPANISH = "spa";

    public static final String SWEDISH = "swe";

    public static final String THAI = "Thai";

    public static final String TURKISH = "tur";

    public static final String VIETNAMESE = "vie";
}
