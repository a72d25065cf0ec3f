/*
 * Holds engine settings as a mutable bean: dictionary names as strings, feature switches as
 * booleans and numeric limits as ints, each read by a getter and written by a setter. Only
 * setTextConversionMode checks its input, and every other setter stores what it is given. Fields
 * left unset keep Java defaults, so names are null, switches false and limits zero, while the text
 * conversion mode starts as NOTHING. The class has no synchronization of its own, so one instance
 * written from several threads needs outside coordination.
 */
package jp.draratro.scope.eng.struct.common;

import jp.draratro.scope.eng.def.EEnumTextConversionMode;

public final class EScopeParam {



	/**
	 * Dictionary names start as null, and the setters accept null or empty strings without
	 * complaint, so code reading these may receive either.
	 */
	private String wordDicName;
    private String morphRuleDicName;
    private String wordUserDicName;
    private String chunkRuleDicName;
    private String chunkUserDicName;
    private String phraseRuleDicName;
    private String sfeatureDicName;
    private String sfeatureUserDicName;
    private String idiomDicName;
    /**
     * Starts as NOTHING instead of null, and the setter refuses null, so this field is never null
     * once the object exists.
     */
    private EEnumTextConversionMode textConversionMode = EEnumTextConversionMode.NOTHING;
    /**
     * Every switch defaults to false, so each analysis option stays off until its setter is called
     * with true.
     */
    private boolean enableAnalyzeChunk;
    private boolean enableAnalyzePhrase;
    private boolean enableAnalyzeChunkDivide;
    private boolean enableChunkDicEntry;
    private boolean enableChunkPosEntry;
    private boolean enableSetDetail;
    private boolean enableZuserDicEntry;
    private boolean enableUndefUdicEntry;
    /**
     * No range check is made: zero, negative or very large lengths are stored exactly as passed.
     */
    private int maxChunkLength;
    private boolean enableChunkLastSfeatureAdd;
    private boolean saveUserDic;
    /**
     * The four count limits from here down default to zero and, like maxChunkLength, are stored
     * without validation.
     */
    private int maxWordUserDicCount;
    private int maxChunkUserDicCount;
    private int maxSfeatureUserMasterDicCount;
    private int maxSfeatureUserWordDicCount;





    /**
     * Returns null when setWordDicName has never been called.
     */
    public String getWordDicName() {
        return wordDicName;
    }

    public String getMorphRuleDicName() {
        return morphRuleDicName;
    }

    public String getWordUserDicName() {
        return wordUserDicName;
    }

    public String getChunkRuleDicName() {
        return chunkRuleDicName;
    }

    public String getChunkUserDicName() {
        return chunkUserDicName;
    }

    public String getPhraseRuleDicName() {
        return phraseRuleDicName;
    }

    public String getSfeatureDicName() {
        return sfeatureDicName;
    }

    public String getSfeatureUserDicName() {
        return sfeatureUserDicName;
    }

    public String getIdiomDicName() {
        return idiomDicName;
    }

    /**
     * Never null: it is either the initial NOTHING or the last value the setter accepted.
     */
    public EEnumTextConversionMode getTextConversionMode() {
        return textConversionMode;
    }

    /**
     * False until setEnableAnalyzeChunk(true) is called.
     */
    public boolean isEnableAnalyzeChunk() {
        return enableAnalyzeChunk;
    }

    public boolean isEnableAnalyzePhrase() {
        return enableAnalyzePhrase;
    }

    public boolean isEnableAnalyzeChunkDivide() {
        return enableAnalyzeChunkDivide;
    }

    public boolean isEnableChunkDicEntry() {
        return enableChunkDicEntry;
    }

    public boolean isEnableChunkPosEntry() {
        return enableChunkPosEntry;
    }

    public boolean isEnableSetDetail() {
        return enableSetDetail;
    }

    public boolean isEnableZuserDicEntry() {
        return enableZuserDicEntry;
    }

    public boolean isEnableUndefUdicEntry() {
        return enableUndefUdicEntry;
    }

    /**
     * Returns zero when never set.
     */
    public int getMaxChunkLength() {
        return maxChunkLength;
    }

    public boolean isEnableChunkLastSfeatureAdd() {
        return enableChunkLastSfeatureAdd;
    }

    public boolean isSaveUserDic() {
        return saveUserDic;
    }

    /**
     * Zero unless set by setMaxWordUserDicCount.
     */
    public int getMaxWordUserDicCount() {
        return maxWordUserDicCount;
    }

    public int getMaxChunkUserDicCount() {
        return maxChunkUserDicCount;
    }

    public int getMaxSfeatureUserMasterDicCount() {
        return maxSfeatureUserMasterDicCount;
    }

    public int getMaxSfeatureUserWordDicCount() {
        return maxSfeatureUserWordDicCount;
    }

    /**
     * Passing null is accepted and puts the name back to its unset state.
     */
    public void setWordDicName(String wordDicName) {
        this.wordDicName = wordDicName;
    }

    public void setMorphRuleDicName(String morphRuleDicName) {
        this.morphRuleDicName = morphRuleDicName;
    }

    public void setWordUserDicName(String wordUserDicName) {
        this.wordUserDicName = wordUserDicName;
    }

    public void setChunkRuleDicName(String chunkRuleDicName) {
        this.chunkRuleDicName = chunkRuleDicName;
    }

    public void setChunkUserDicName(String chunkUserDicName) {
        this.chunkUserDicName = chunkUserDicName;
    }

    public void setPhraseRuleDicName(String phraseRuleDicName) {
        this.phraseRuleDicName = phraseRuleDicName;
    }

    public void setSfeatureDicName(String sfeatureDicName) {
        this.sfeatureDicName = sfeatureDicName;
    }

    public void setSfeatureUserDicName(String sfeatureUserDicName) {
        this.sfeatureUserDicName = sfeatureUserDicName;
    }

    public void setIdiomDicName(String idiomDicName) {
        this.idiomDicName = idiomDicName;
    }

    /**
     * The null check runs before the assignment, so a rejected call throws
     * IllegalArgumentException and keeps the previous mode.
     */
    public void setTextConversionMode(EEnumTextConversionMode textConversionMode) {
        if (textConversionMode == null) {
            throw new IllegalArgumentException("cannot specify null to setTextConversionMode()");
        }
        this.textConversionMode = textConversionMode;
    }

    public void setEnableAnalyzeChunk(boolean enableAnalyzeChunk) {
        this.enableAnalyzeChunk = enableAnalyzeChunk;
    }

    public void setEnableAnalyzePhrase(boolean enableAnalyzePhrase) {
        this.enableAnalyzePhrase = enableAnalyzePhrase;
    }

    public void setEnableAnalyzeChunkDivide(boolean enableAnalyzeChunkDivide) {
        this.enableAnalyzeChunkDivide = enableAnalyzeChunkDivide;
    }

    public void setEnableChunkDicEntry(boolean enableChunkDicEntry) {
        this.enableChunkDicEntry = enableChunkDicEntry;
    }

    public void setEnableChunkPosEntry(boolean enableChunkPosEntry) {
        this.enableChunkPosEntry = enableChunkPosEntry;
    }

    public void setEnableSetDetail(boolean enableSetDetail) {
        this.enableSetDetail = enableSetDetail;
    }

    public void setEnableZuserDicEntry(boolean enableZuserDicEntry) {
        this.enableZuserDicEntry = enableZuserDicEntry;
    }

    public void setEnableUndefUdicEntry(boolean enableUndefUdicEntry) {
        this.enableUndefUdicEntry = enableUndefUdicEntry;
    }

    /**
     * Any int is kept as given, including zero and negatives; how the value is used is up to the
     * code that reads getMaxChunkLength.
     */
    public void setMaxChunkLength(int maxChunkLength) {
        this.maxChunkLength = maxChunkLength;
    }

    public void setEnableChunkLastSfeatureAdd(boolean enableChunkLastSfeatureAdd) {
        this.enableChunkLastSfeatureAdd = enableChunkLastSfeatureAdd;
    }

    /**
     * Only records the flag; this class does no saving itself.
     */
    public void setSaveUserDic(boolean saveUserDic) {
        this.saveUserDic = saveUserDic;
    }

    /**
     * Like the other limit setters, this stores the value unchecked, so a negative count is kept.
     */
    public void setMaxWordUserDicCount(int maxWordUserDicCount) {
        this.maxWordUserDicCount = maxWordUserDicCount;
    }

    public void setMaxChunkUserDicCount(int maxChunkUserDicCount) {
        this.maxChunkUserDicCount = maxChunkUserDicCount;
    }

    public void setMaxSfeatureUserMasterDicCount(int maxSfeatureUserMasterDicCount) {
        this.maxSfeatureUserMasterDicCount = maxSfeatureUserMasterDicCount;
    }

    public void setMaxSfeatureUserWordDicCount(int maxSfeatureUserWordDicCount) {
        this.maxSfeatureUserWordDicCount = maxSfeatureUserWordDicCount;
    }



}
