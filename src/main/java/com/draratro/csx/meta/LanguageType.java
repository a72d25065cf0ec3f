/*
 * Lists languages by their ISO 639 three-letter and two-letter codes. Each constant stores both
 * codes in forms made by StringUtil's lower-case and upper-case helpers. fromString accepts only
 * the lower-case three-letter form, while getLanguage normalizes its input and accepts either
 * length. Both scan constants in declaration order and return ENG when nothing matches.
 */
package com.draratro.csx.meta;

public enum LanguageType {

	/**
	 * The three-letter code comes first, then the two-letter one, and the constant name is the
	 * upper-case three-letter code, as in ABK.
	 */
	ABK("abk", "ab"),

	AAR("aar", "aa"),

	AFR("afr", "af"),

	AKA("aka", "ak"),

	SQI("sqi", "sq"),

	AMH("amh", "am"),

	ARA("ara", "ar"),

	ARG("arg", "an"),

	HYE("hye", "hy"),

	ASM("asm", "as"),

	AVA("ava", "av"),

	AVE("ave", "ae"),

	AYM("aym", "ay"),

	AZE("aze", "az"),

	BAM("bam", "bm"),

	BAK("bak", "ba"),

	EUS("eus", "eu"),

	BEL("bel", "be"),

	BEN("ben", "bn"),

	BIH("bih", "bh"),

	BIS("bis", "bi"),

	BOS("bos", "bs"),

	BRE("bre", "br"),

	BUL("bul", "bg"),

	MYA("mya", "my"),

	CAT("cat", "ca"),

	CHA("cha", "ch"),

	CHE("che", "ce"),

	NYA("nya", "ny"),

	ZHO("zho", "zh"),

	CHV("chv", "cv"),

	COR("cor", "kw"),

	COS("cos", "co"),

	CRE("cre", "cr"),

	HRV("hrv", "hr"),

	CES("ces", "cs"),

	DAN("dan", "da"),

	DIV("div", "dv"),

	NLD("nld", "nl"),

	DZO("dzo", "dz"),

	ENG("eng", "en"),

	EPO("epo", "eo"),

	EST("est", "et"),

	EWE("ewe", "ee"),

	FAO("fao", "fo"),

	FIJ("fij", "fj"),

	FIN("fin", "fi"),

	FRA("fra", "fr"),

	FUL("ful", "ff"),

	GLG("glg", "gl"),

	KAT("kat", "ka"),

	DEU("deu", "de"),

	ELL("ell", "el"),

	GRN("grn", "gn"),

	GUJ("guj", "gu"),

	HAT("hat", "ht"),

	HAU("hau", "ha"),

	HEB("heb", "he"),

	HER("her", "hz"),

	HIN("hin", "hi"),

	HMO("hmo", "ho"),

	HUN("hun", "hu"),

	INA("ina", "ia"),

	IND("ind", "id"),

	ILE("ile", "ie"),

	GLE("gle", "ga"),

	IBO("ibo", "ig"),

	IPK("ipk", "ik"),

	IDO("ido", "io"),

	ISL("isl", "is"),

	ITA("ita", "it"),

	IKU("iku", "iu"),

	JPN("jpn", "ja"),

	JAV("jav", "jv"),

	KAL("kal", "kl"),

	KAN("kan", "kn"),

	KAU("kau", "kr"),

	KAS("kas", "ks"),

	KAZ("kaz", "kk"),

	KHM("khm", "km"),

	KIK("kik", "ki"),

	KIN("kin", "rw"),

	KIR("kir", "ky"),

	KOM("kom", "kv"),

	KON("kon", "kg"),

	KOR("kor", "ko"),

	KUR("kur", "ku"),

	KUA("kua", "kj"),

	LAT("lat", "la"),

	LTZ("ltz", "lb"),

	LUG("lug", "lg"),

	LIM("lim", "li"),

	LIN("lin", "ln"),

	LAO("lao", "lo"),

	LIT("lit", "lt"),

	LUB("lub", "lu"),

	LAV("lav", "lv"),

	GLV("glv", "gv"),

	MKD("mkd", "mk"),

	MLG("mlg", "mg"),

	MSA("msa", "ms"),

	MAL("mal", "ml"),

	MLT("mlt", "mt"),

	MRI("mri", "mi"),

	MAR("mar", "mr"),

	MAH("mah", "mh"),

	MON("mon", "mn"),

	NAU("nau", "na"),

	NAV("nav", "nv"),

	NOB("nob", "nb"),

	NDE("nde", "nd"),

	NEP("nep", "ne"),

	NDO("ndo", "ng"),

	NNO("nno", "nn"),

	NOR("nor", "no"),

	III("iii", "ii"),

	NBL("nbl", "nr"),

	OCI("oci", "oc"),

	OJI("oji", "oj"),

	CHU("chu", "cu"),

	ORM("orm", "om"),

	ORI("ori", "or"),

	OSS("oss", "os"),

	PAN("pan", "pa"),

	PLI("pli", "pi"),

	FAS("fas", "fa"),

	POL("pol", "pl"),

	PUS("pus", "ps"),

	POR("por", "pt"),

	QUE("que", "qu"),

	ROH("roh", "rm"),

	RUN("run", "rn"),

	RON("ron", "ro"),

	RUS("rus", "ru"),

	SAN("san", "sa"),

	SRD("srd", "sc"),

	SND("snd", "sd"),

	SME("sme", "se"),

	SMO("smo", "sm"),

	SAG("sag", "sg"),

	SRP("srp", "sr"),

	GLA("gla", "gd"),

	SNA("sna", "sn"),

	SIN("sin", "si"),

	SLK("slk", "sk"),

	SLV("slv", "sl"),

	SOM("som", "so"),

	SOT("sot", "st"),

	SPA("spa", "es"),

	SUN("sun", "su"),

	SWA("swa", "sw"),

	SSW("ssw", "ss"),

	SWE("swe", "sv"),

	TAM("tam", "ta"),

	TEL("tel", "te"),

	TGK("tgk", "tg"),

	THA("tha", "th"),

	TIR("tir", "ti"),

	BOD("bod", "bo"),

	TUK("tuk", "tk"),

	TGL("tgl", "tl"),

	TSN("tsn", "tn"),

	TON("ton", "to"),

	TUR("tur", "tr"),

	TSO("tso", "ts"),

	TAT("tat", "tt"),

	TWI("twi", "tw"),

	TAH("tah", "ty"),

	UIG("uig", "ug"),

	UKR("ukr", "uk"),

	URD("urd", "ur"),

	UZB("uzb", "uz"),

	VEN("ven", "ve"),

	VIE("vie", "vi"),

	VOL("vol", "vo"),

	WLN("wln", "wa"),

	CYM("cym", "cy"),

	WOL("wol", "wo"),

	FRY("fry", "fy"),

	XHO("xho", "xh"),

	YID("yid", "yi"),

	YOR("yor", "yo"),

	ZHA("zha", "za"),

	ZUL("zul", "zu");

	/**
	 * Exact, case-sensitive match against the stored lower-case three-letter code. A two-letter
	 * string is never matched and falls through to ENG like any unknown value, while null is
	 * rejected with NullPointerException before the scan.
	 */
	public static LanguageType fromString(final String language) throws IllegalArgumentException {
		if (language == null) {
			throw new NullPointerException("language is null");
		}

		for (final LanguageType e : LanguageType.values()) {
			if (e.getAlpha3Lower().equals(language)) {
				return e;
			}
		}

		return LanguageType.ENG;
	}

	/**
	 * Unlike fromString, this normalizes the input with the helper the constructor used for the
	 * stored lower forms. It tests both the three-letter and two-letter code of a constant before
	 * moving to the next, so "deu" and "de" both reach DEU.
	 */
	public static LanguageType getLanguage(final String language) {
		final String lowerCase = StringUtil.toLowerCaseEngCheck(language);
		for (final LanguageType e : LanguageType.values()) {
			if (e.getAlpha3Lower().equals(lowerCase) || e.getAlpha2Lower().equals(lowerCase)) {
				return e;
			}
		}
		// Because of this fallback, the result cannot tell unknown input from English.
		return LanguageType.ENG;
	}

	/**
	 * The case variants are computed once in the constructor, so the getters just return fields.
	 */
	private final String alpha2Lower;

	private final String alpha2Upper;

	private final String alpha3Lower;

	private final String alpha3Upper;

	private LanguageType(final String alpha3, final String alpha2) {
		this.alpha2Lower = StringUtil.toLowerCaseEngCheck(alpha2);
		this.alpha2Upper = StringUtil.toUpperCaseEngCheck(alpha2);
		this.alpha3Lower = StringUtil.toLowerCaseEngCheck(alpha3);
		this.alpha3Upper = StringUtil.toUpperCaseEngCheck(alpha3);
	}

	public String getAlpha2Lower() {
		return this.alpha2Lower;
	}

	public String getAlpha2Upper() {
		return this.alpha2Upper;
	}

	public String getAlpha3Lower() {
		return this.alpha3Lower;
	}

	public String getAlpha3Upper() {
		return this.alpha3Upper;
	}

	@Override
	public String toString() {
		return alpha3Lower;
	}
}
