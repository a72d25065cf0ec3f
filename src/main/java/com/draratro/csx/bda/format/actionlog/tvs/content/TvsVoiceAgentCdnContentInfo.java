/*
 * Holds a phrase, a keyword list, a priority service and a voice language as mutable fields that
 * start null. Every getter declares a Restriction range of 1 to 256 from the constants here, and
 * none is mandatory. The setters assign directly with no validation. The keyword list is kept and
 * returned by reference, so whoever supplied it can still change it afterwards.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

import java.util.List;

/**
 * {@link TvsVoiceAgentCdnContent}のinfo部
 */
public class TvsVoiceAgentCdnContentInfo {

    /**
     * All four maximums are 256 and all four minimums are 1. Changing one bound here alters only
     * the annotation on the matching getter.
     */
    public static final int PHRASE_MAX_LENGTH = 256;

    public static final int KEYWORDS_VALUE_MAX_LENGTH = 256;

    public static final int PRIORITY_SERVICE_MAX_LENGTH = 256;

    public static final int VOICE_LANGUAGE_MAX_LENGTH = 256;

    public static final int PHRASE_MIN_LENGTH = 1;

    public static final int KEYWORDS_VALUE_MIN_LENGTH = 1;

    public static final int PRIORITY_SERVICE_MIN_LENGTH = 1;

    public static final int VOICE_LANGUAGE_MIN_LENGTH = 1;

    private String phrase = null;

    private List<String> keywords = null;

    private String priorityService = null;

    private String voiceLanguage = null;

    /**
     * @return phrase
     */
    @Restriction(min = PHRASE_MIN_LENGTH, max = PHRASE_MAX_LENGTH)
    public String getPhrase() {
        return phrase;
    }

    /**
     * @param phrase セットする phrase
     */
    public void setPhrase(final String phrase) {
        this.phrase = phrase;
    }

    /**
     * @return keywords
     */
    @Restriction(min = KEYWORDS_VALUE_MIN_LENGTH, max = KEYWORDS_VALUE_MAX_LENGTH)
    public List<String> getKeywords() {
        // The keyword bounds are named per value but are attached to the list getter itself. The
        // list returned is the same object passed to setKeywords.
        return keywords;
    }

    /**
     * @param keywords セットする keywords
     */
    public void setKeywords(final List<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * @return priorityService
     */
    @Restriction(min = PRIORITY_SERVICE_MIN_LENGTH, max = PRIORITY_SERVICE_MAX_LENGTH)
    public String getPriorityService() {
        return priorityService;
    }

    /**
     * @param priorityService セットする priorityService
     */
    public void setPriorityService(final String priorityService) {
        this.priorityService = priorityService;
    }

    /**
     * @return voiceLanguage
     */
    @Restriction(min = VOICE_LANGUAGE_MIN_LENGTH, max = VOICE_LANGUAGE_MAX_LENGTH)
    public String getVoiceLanguage() {
        return voiceLanguage;
    }

    /**
     * @param voiceLanguage セットする voiceLanguage
     */
    public void setVoiceLanguage(final String voiceLanguage) {
        this.voiceLanguage = voiceLanguage;
    }

}
