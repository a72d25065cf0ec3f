/*
 * Enumerates the locales a request URI can carry, each paired with a language_COUNTRY string.
 * value() supplies the string to insert into the URI, and get maps a string back to its constant.
 * Constant names are not the strings sent, so converting between the two must go through value()
 * and get rather than name() and valueOf. Two trailing entries, EMPTY and UNDEFINED, are not
 * languages; UNDEFINED is the fallback for unmatched input.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

public enum Locale {

	// ISO language code + "_" + ISO country code

	Afrikaans("af_ZA"),
	Arabic("ar_AR"),
	Azerbaijani("az_AZ"),
	Belarusian("be_BY"),
	Bulgarian("bg_BG"),
	Bengali("bn_IN"),
	Bosnian("bs_BA"),
	Catalan("ca_ES"),
	Czech("cs_CZ"),
	Welsh("cy_GB"),
	Danish("da_DK"),
	German("de_DE"),
	Greek("el_GR"),
	English_UK("en_GB"),
	English_Pirate("en_PI"),
	English_Upside_Down("en_UD"),
	English_US("en_US"),
	Esperanto("eo_EO"),
	Spanish_Spain("es_ES"),
	/**
	 * The name and the value differ here: Spanish sends "es_LA" and Spanish_Spain sends "es_ES",
	 * so valueOf("Spanish") and get("es_LA") both give this constant, but get("Spanish") gives
	 * UNDEFINED.
	 */
	Spanish("es_LA"),
	Estonian("et_EE"),
	Basque("eu_ES"),
	Persian("fa_IR"),
	LeetSpeak("fb_LT"),
	Finnish("fi_FI"),
	Faroese("fo_FO"),
	French_Canada("fr_CA"),
	French_France("fr_FR"),
	Frisian("fy_NL"),
	Irish("ga_IE"),
	Galician("gl_ES"),
	Hebrew("he_IL"),
	Hindi("hi_IN"),
	Croatian("hr_HR"),
	Hungarian("hu_HU"),
	Armenian("hy_AM"),
	Indonesian("id_ID"),
	Icelandic("is_IS"),
	Italian("it_IT"),
	Japanese("ja_JP"),
	Georgian("ka_GE"),
	Khmer("km_KH"),
	Korean("ko_KR"),
	Kurdish("ku_TR"),
	Latin("la_VA"),
	Lithuanian("lt_LT"),
	Latvian("lv_LV"),
	Macedonian("mk_MK"),
	Malayalam("ml_IN"),
	Malay("ms_MY"),
	Norwegian_bokmal("nb_NO"),
	Nepali("ne_NP"),
	Dutch("nl_NL"),
	Norwegian_nynorsk("nn_NO"),
	Punjabi("pa_IN"),
	Polish("pl_PL"),
	Pashto("ps_AF"),
	Portuguese_Brazil("pt_BR"),
	Portuguese_Portugal("pt_PT"),
	Romanian("ro_RO"),
	Russian("ru_RU"),
	Slovak("sk_SK"),
	Slovenian("sl_SI"),
	Albanian("sq_AL"),
	Serbian("sr_RS"),
	Swedish("sv_SE"),
	Swahili("sw_KE"),
	Tamil("ta_IN"),
	Telugu("te_IN"),
	Thai("th_TH"),
	Filipino("tl_PH"),
	Turkish("tr_TR"),
	Ukrainian("uk_UA"),
	Vietnamese("vi_VN"),
	Simplified_Chinese_China("zh_CN"),
	Traditional_Chinese_Hong_Kong("zh_HK"),
	Traditional_Chinese_Taiwan("zh_TW"),

	/**
	 * get returns UNDEFINED both for the literal "undefined" and for any string with no match, so
	 * a caller cannot tell those two cases apart.
	 */
	EMPTY(""),
	UNDEFINED("undefined");

	public static final String KEY = "locale";
	/**
	 * Set once in the constructor and never reassigned; it is the only state a constant carries.
	 */
	private String mValue;

	Locale(String value) {
		mValue = value;
	}

	/**
	 * Builds a new array on every call, listing every constant in declaration order, so a caller
	 * may reorder or overwrite it without affecting other callers.
	 */
	public static Locale[] getAll() {
		return new Locale[] {
				Afrikaans,
				Arabic,
				Azerbaijani,
				Belarusian,
				Bulgarian,
				Bengali,
				Bosnian,
				Catalan,
				Czech,
				Welsh,
				Danish,
				German,
				Greek,
				English_UK,
				English_Pirate,
				English_Upside_Down,
				English_US,
				Esperanto,
				Spanish_Spain,
				Spanish,
				Estonian,
				Basque,
				Persian,
				LeetSpeak,
				Finnish,
				Faroese,
				French_Canada,
				French_France,
				Frisian,
				Irish,
				Galician,
				Hebrew,
				Hindi,
				Croatian,
				Hungarian,
				Armenian,
				Indonesian,
				Icelandic,
				Italian,
				Japanese,
				Georgian,
				Khmer,
				Korean,
				Kurdish,
				Latin,
				Lithuanian,
				Latvian,
				Macedonian,
				Malayalam,
				Malay,
				Norwegian_bokmal,
				Nepali,
				Dutch,
				Norwegian_nynorsk,
				Punjabi,
				Polish,
				Pashto,
				Portuguese_Brazil,
				Portuguese_Portugal,
				Romanian,
				Russian,
				Slovak,
				Slovenian,
				Albanian,
				Serbian,
				Swedish,
				Swahili,
				Tamil,
				Telugu,
				Thai,
				Filipino,
				Turkish,
				Ukrainian,
				Vietnamese,
				Simplified_Chinese_China,
				Traditional_Chinese_Hong_Kong,
				Traditional_Chinese_Taiwan,
				EMPTY,
				UNDEFINED
		};
	}

	/**
	 * return a locale according a locale string or {@link UNDEFINED}
	 * @param locale locale string
	 */
	public static Locale get(String locale) {
		// Linear scan over all constants using exact, case-sensitive equals: "en_US" returns
		// English_US, while "en_us", "en-US" or null return UNDEFINED, because equals(null) is
		// false.
		for (Locale type : Locale.values()) {
			if (type.value().equals(locale)) {
				return type;
			}
		}
		return UNDEFINED;
	}

	/**
	 * A {@link String} to insert into an URI.<br/>
	 * for instance: "...&locale=en_US"
	 */
	public String value() {
		return mValue;
	}
}
