package com.draratro.tvsideview.util.dialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the nested enums and has no members of its own. The enums carry no access modifier,
 * so only code in this package can call their codeOf methods or read their URLs.
 */
public class DeviceHelpConfig {

    /**
     * Help-page table for the BTV page: each constant pairs a lookup key with an asset URL, and
     * codeOf picks one constant for a caller's language code.
     */
    enum BTV {
        /**
         * codeOf falls back to this empty key, so this entry must stay for codeOf to return
         * non-null. Its page lives in the "en" folder, but there is no "en" key, so a request for
         * "en" reaches it only through that fallback.
         */
        HELP_DEFAULT("","file:///android_asset/help/en/index_BTV.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_BTV.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_BTV.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_BTV.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_BTV.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_BTV.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_BTV.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_BTV.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_BTV.html"),
        /**
         * Keys with an underscore match only when the caller passes the whole key in this exact
         * case. "zh_cn" hits this entry, while "zh_CN" misses both lookups, because there is no
         * plain "zh" key, and ends at HELP_DEFAULT.
         */
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_BTV.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_BTV.html");

        /**
         * Key under which the constant is stored in byLanguage. The map is filled once at class
         * initialization, so reassigning this field later does not move the stored entry.
         */
        public String mLanguage;
        /**
         * Asset URL that callers read from whichever constant codeOf returns.
         */
        public String mUrl;

        /**
         * Runs once per constant during class initialization, before byLanguage below is built.
         */
        private BTV(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        /**
         * Filled by the instance initializer of an anonymous HashMap subclass. This works because
         * enum constants are initialized before the static fields that follow them, so values()
         * already holds all eleven constants here. The keys are distinct, so the map has eleven
         * entries; a repeated key would let the later constant overwrite the earlier one.
         */
        public static final Map<String, BTV> byLanguage = new HashMap<String, BTV>() {{
            for(BTV config: BTV.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static BTV codeOf(String language) {
            // The exact lookup comes first and is case-sensitive. A null language gets through
            // here, because HashMap accepts a null key and returns null, but the split below then
            // throws a NullPointerException. Callers must therefore pass a non-null string.
            BTV result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            BTV baseconfig = byLanguage.get(language.split("_")[0]);
            // split("_")[0] is the text before the first underscore, or the whole string when
            // there is no underscore. "pt_br" gives "pt" and returns HELP_PT. "en" repeats the
            // first lookup, misses again and falls through. A leading underscore, as in "_de",
            // gives an empty first part, which matches HELP_DEFAULT at this step.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_VAIO.html.
     */
    enum VAIO {
        HELP_DEFAULT("","file:///android_asset/help/en/index_VAIO.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_VAIO.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_VAIO.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_VAIO.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_VAIO.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_VAIO.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_VAIO.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_VAIO.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_VAIO.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_VAIO.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_VAIO.html");

        public String mLanguage;
        public String mUrl;

        private VAIO(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        /**
         * final fixes only the field reference; the entries come from this initializer, one per
         * constant, keyed by mLanguage.
         */
        public static final Map<String, VAIO> byLanguage = new HashMap<String, VAIO>() {{
            for(VAIO config: VAIO.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static VAIO codeOf(String language) {
            VAIO result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            VAIO baseconfig = byLanguage.get(language.split("_")[0]);
            // Example: "ru_RU" misses the exact lookup, its prefix "ru" matches, and HELP_RU is
            // returned.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_STR.html.
     */
    enum STR {
        HELP_DEFAULT("","file:///android_asset/help/en/index_STR.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_STR.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_STR.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_STR.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_STR.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_STR.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_STR.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_STR.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_STR.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_STR.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_STR.html");

        public String mLanguage;
        public String mUrl;

        private STR(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        public static final Map<String, STR> byLanguage = new HashMap<String, STR>() {{
            for(STR config: STR.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static STR codeOf(String language) {
            // Example: "it_CH" is not a key, so it falls to the prefix step below.
            STR result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            STR baseconfig = byLanguage.get(language.split("_")[0]);
            // "it_CH" yields "it" here and returns HELP_IT. A code with no entry at all, such as
            // "ko", misses both lookups and gets the English page through the empty key.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_BRAVIA_2012.html.
     */
    enum BRAVIA_2012 {
        HELP_DEFAULT("","file:///android_asset/help/en/index_BRAVIA_2012.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_BRAVIA_2012.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_BRAVIA_2012.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_BRAVIA_2012.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_BRAVIA_2012.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_BRAVIA_2012.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_BRAVIA_2012.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_BRAVIA_2012.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_BRAVIA_2012.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_BRAVIA_2012.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_BRAVIA_2012.html");

        public String mLanguage;
        public String mUrl;

        private BRAVIA_2012(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        public static final Map<String, BRAVIA_2012> byLanguage = new HashMap<String, BRAVIA_2012>() {{
            for(BRAVIA_2012 config: BRAVIA_2012.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static BRAVIA_2012 codeOf(String language) {
            // "zh_tw" matches exactly here and returns the zh_tw folder's page.
            BRAVIA_2012 result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            BRAVIA_2012 baseconfig = byLanguage.get(language.split("_")[0]);
            // A bare "zh" has no entry, because the Chinese keys exist only in their full
            // underscore form. The prefix lookup fails too, and the English default is returned.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_BRAVIA_2011.html.
     */
    enum BRAVIA_2011 {
        HELP_DEFAULT("","file:///android_asset/help/en/index_BRAVIA_2011.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_BRAVIA_2011.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_BRAVIA_2011.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_BRAVIA_2011.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_BRAVIA_2011.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_BRAVIA_2011.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_BRAVIA_2011.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_BRAVIA_2011.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_BRAVIA_2011.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_BRAVIA_2011.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_BRAVIA_2011.html");

        public String mLanguage;
        public String mUrl;

        private BRAVIA_2011(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        public static final Map<String, BRAVIA_2011> byLanguage = new HashMap<String, BRAVIA_2011>() {{
            for(BRAVIA_2011 config: BRAVIA_2011.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static BRAVIA_2011 codeOf(String language) {
            // "nl" matches exactly and returns HELP_NL without splitting.
            BRAVIA_2011 result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            BRAVIA_2011 baseconfig = byLanguage.get(language.split("_")[0]);
            // Example: "es_MX" gives the prefix "es", so HELP_ES and the es folder's page are
            // returned.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_BDV5G.html.
     */
    enum BDV5G {
        HELP_DEFAULT("","file:///android_asset/help/en/index_BDV5G.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_BDV5G.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_BDV5G.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_BDV5G.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_BDV5G.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_BDV5G.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_BDV5G.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_BDV5G.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_BDV5G.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_BDV5G.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_BDV5G.html");

        public String mLanguage;
        public String mUrl;

        private BDV5G(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        public static final Map<String, BDV5G> byLanguage = new HashMap<String, BDV5G>() {{
            for(BDV5G config: BDV5G.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static BDV5G codeOf(String language) {
            // A code with several underscores, such as "de_AT_x", misses here.
            BDV5G result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            BDV5G baseconfig = byLanguage.get(language.split("_")[0]);
            // Only element 0 of the split is used, so "de_AT_x" gives "de" and returns HELP_DE.
            // Whatever follows the first underscore never affects the result.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_BDV4G.html.
     */
    enum BDV4G {
        HELP_DEFAULT("","file:///android_asset/help/en/index_BDV4G.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_BDV4G.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_BDV4G.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_BDV4G.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_BDV4G.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_BDV4G.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_BDV4G.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_BDV4G.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_BDV4G.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_BDV4G.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_BDV4G.html");

        public String mLanguage;
        public String mUrl;

        private BDV4G(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        public static final Map<String, BDV4G> byLanguage = new HashMap<String, BDV4G>() {{
            for(BDV4G config: BDV4G.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static BDV4G codeOf(String language) {
            // The keys are lower-case, so "DE" misses here even though "de" exists.
            BDV4G result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            BDV4G baseconfig = byLanguage.get(language.split("_")[0]);
            // "DE" has no underscore, so its prefix is still "DE" and misses again. The result is
            // HELP_DEFAULT, the English page.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_BDV3G.html.
     */
    enum BDV3G {
        HELP_DEFAULT("","file:///android_asset/help/en/index_BDV3G.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_BDV3G.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_BDV3G.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_BDV3G.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_BDV3G.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_BDV3G.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_BDV3G.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_BDV3G.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_BDV3G.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_BDV3G.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_BDV3G.html");

        public String mLanguage;
        public String mUrl;

        private BDV3G(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        public static final Map<String, BDV3G> byLanguage = new HashMap<String, BDV3G>() {{
            for(BDV3G config: BDV3G.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static BDV3G codeOf(String language) {
            // An empty language string matches HELP_DEFAULT here at the first lookup.
            BDV3G result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            BDV3G baseconfig = byLanguage.get(language.split("_")[0]);
            // Reached only when the exact lookup missed; if the prefix lookup also misses, the
            // empty-key entry below is the result.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_BDP7G.html.
     */
    enum BDP7G {
        HELP_DEFAULT("","file:///android_asset/help/en/index_BDP7G.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_BDP7G.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_BDP7G.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_BDP7G.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_BDP7G.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_BDP7G.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_BDP7G.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_BDP7G.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_BDP7G.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_BDP7G.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_BDP7G.html");

        public String mLanguage;
        public String mUrl;

        private BDP7G(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        public static final Map<String, BDP7G> byLanguage = new HashMap<String, BDP7G>() {{
            for(BDP7G config: BDP7G.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static BDP7G codeOf(String language) {
            // Example: "ja_JP" is not a key and misses here.
            BDP7G result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            BDP7G baseconfig = byLanguage.get(language.split("_")[0]);
            // "ja_JP" gives the prefix "ja", so HELP_JA is returned, with its URL in the jp
            // folder.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_BDP6G.html.
     */
    enum BDP6G {
        HELP_DEFAULT("","file:///android_asset/help/en/index_BDP6G.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_BDP6G.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_BDP6G.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_BDP6G.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_BDP6G.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_BDP6G.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_BDP6G.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_BDP6G.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_BDP6G.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_BDP6G.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_BDP6G.html");

        public String mLanguage;
        public String mUrl;

        private BDP6G(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        public static final Map<String, BDP6G> byLanguage = new HashMap<String, BDP6G>() {{
            for(BDP6G config: BDP6G.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static BDP6G codeOf(String language) {
            // Example: "en_US" misses here because English has no explicit key.
            BDP6G result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            BDP6G baseconfig = byLanguage.get(language.split("_")[0]);
            // The prefix "en" also misses, so "en_US" ends at the empty key and still gets the
            // page in the en folder.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_BDP5G.html.
     */
    enum BDP5G {
        HELP_DEFAULT("","file:///android_asset/help/en/index_BDP5G.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_BDP5G.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_BDP5G.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_BDP5G.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_BDP5G.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_BDP5G.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_BDP5G.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_BDP5G.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_BDP5G.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_BDP5G.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_BDP5G.html");

        public String mLanguage;
        public String mUrl;

        private BDP5G(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        public static final Map<String, BDP5G> byLanguage = new HashMap<String, BDP5G>() {{
            for(BDP5G config: BDP5G.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static BDP5G codeOf(String language) {
            // Example: "pt_PT" is not a key, so it goes on to the prefix lookup.
            BDP5G result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            BDP5G baseconfig = byLanguage.get(language.split("_")[0]);
            // "pt_PT" gives the prefix "pt", which returns HELP_PT.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

    /**
     * Same table and lookup as BTV, but each URL points at index_demo.html, whose name is
     * lower-case unlike the other enums' file names.
     */
    enum DEMO {
        HELP_DEFAULT("","file:///android_asset/help/en/index_demo.html"),
        HELP_DE("de", "file:///android_asset/help/de/index_demo.html"),
        HELP_ES("es", "file:///android_asset/help/es/index_demo.html"),
        HELP_FR("fr", "file:///android_asset/help/fr/index_demo.html"),
        HELP_IT("it", "file:///android_asset/help/it/index_demo.html"),
        HELP_JA("ja", "file:///android_asset/help/jp/index_demo.html"),
        HELP_NL("nl", "file:///android_asset/help/nl/index_demo.html"),
        HELP_PT("pt", "file:///android_asset/help/pt/index_demo.html"),
        HELP_RU("ru", "file:///android_asset/help/ru/index_demo.html"),
        HELP_ZH_CN("zh_cn", "file:///android_asset/help/zh_cn/index_demo.html"),
        HELP_ZH_TW("zh_tw", "file:///android_asset/help/zh_tw/index_demo.html");

        public String mLanguage;
        public String mUrl;

        private DEMO(String argLanguage , String argUrl){
            mLanguage = argLanguage;
            mUrl = argUrl;
        }

        /**
         * Built the same way as the other maps, with eleven distinct keys and therefore eleven
         * entries.
         */
        public static final Map<String, DEMO> byLanguage = new HashMap<String, DEMO>() {{
            for(DEMO config: DEMO.values()) {
                put(config.mLanguage, config);
            }
        }};

        //language ex. "en"
        public static DEMO codeOf(String language) {
            // Example: "fr_CA" misses the exact lookup here.
            DEMO result = byLanguage.get(language);
            if(result!=null){
                return result;
            }

            //when language contains '_', search only the part before it.
            //ex. 'de_de' is not found, but then search only 'de'.
            DEMO baseconfig = byLanguage.get(language.split("_")[0]);
            // "fr_CA" gives the prefix "fr", which returns HELP_FR and its page in the fr folder.
            if(baseconfig!=null){
                return baseconfig;
            }

            //use default help page.
            return byLanguage.get("");
        }

    }

}
