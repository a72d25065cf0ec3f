/*
 * Gathers the settings for an analysis run into one mutable object: twelve dictionary names,
 * seventeen boolean switches named for character conversion, the analysis stages, chunk creation
 * and user-dictionary handling, and six integer limits and sizes. Each field has a getter that
 * returns it and a setter that stores its argument unchanged, with no validation and no link
 * between fields. Setters can therefore be called in any order, and each value has to be set
 * explicitly. Fields never set keep Java defaults: null for names, false for switches and 0 for
 * numbers.
 */
package jp.draratro.scope.jpn.struct.common;

/**
 * パラメータ設定クラス<br>
 * 辞書や実行パラメータを設定します。<br>
 * 
 */
public final class ScopeParam {
	/**
	 * 単語辞書名<br>
	 */
	private String wordDicName;

	/**
	 * 文Rule辞書名<br>
	 */
	private String morphRuleDicName;

	/**
	 * User単語辞書名<br>
	 */
	private String wordUserDicName;

	/**
	 * チャンクRule辞書名<br>
	 */
	private String chunkRuleDicName;

	/**
	 * ユーザーチャンク辞書名<br>
	 */
	private String chunkUserDicName;

	/**
	 * 自立語Rule辞書名<br>
	 */
	private String independentRuleDicName;

	/**
	 * 文節Rule辞書名<br>
	 */
	private String phraseRuleDicName;

	/**
	 * 格Rule辞書名<br>
	 */
	private String dependencyRuleDicName;

	/**
	 * 格辞書名<br>
	 */
	private String caseDicName;

	/**
	 * Sfeature辞書名<br>
	 */
	private String sfeatureDicName;

	/**
	 * Sfeatureユーザーマスター辞書名<br>
	 */
	private String sfeatureUserDicName;

	/**
	 * YOMI辞書名<br>
	 */
	private String yomiDicName;

	/**
	 * 円 → \を強制的に変換<br>
	 */
	private boolean convertToCapital;

	/**
	 * カウンターパートの文字への変換<br>
	 */
	private boolean convertCounterpartChar;

	/**
	 * チャンク解析を行わない<br>
	 */
	private boolean enableAnalyzeChunk;

	/**
	 * 自立語解析を行わない<br>
	 */
	private boolean enableAnalyzeIndependentWord;

	/**
	 * 文節解析を行わない<br>
	 */
	private boolean enableAnalyzePhrase;

	/**
	 * 係り受け解析を行わない<br>
	 */
	private boolean enableAnalyzeDependency;

	/**
	 * 格解析を行わない<br>
	 */
	private boolean enableAnalyzeCase;

	/**
	 * 分かち書き解析<br>
	 */
	private boolean enableAnalyzeUseDivide;

	/**
	 * 辞書引にあるChunkを作成<br>
	 */
	private boolean enableChunkDicEntry;

	/**
	 * 品詞があるChunkを作成<br>
	 */
	private boolean enableChunkPosEntry;

	/**
	 * 詳細情報を付加<br>
	 */
	private boolean enableSetDetail;

	/**
	 * ZuserDicを利用する<br>
	 */
	private boolean enableZuserDicEntry;

	/**
	 * 未定義語のUndefUserDicを作成<br>
	 */
	private boolean enableUndefUdicEntry;

	/**
	 * Chunkの最大長<br>
	 */
	private int maxChunkLength;

	/**
	 * Chunkの最後に特徴情報を付与する<br>
	 */
	private boolean enableChunkLastSfeatureAdd;

	/**
	 * Independent Wordの最後に特徴情報を付与する<br>
	 */
	private boolean enableIndependentWordLastSfeatureAdd;

	/**
	 * バッファの再生成を行う<br>
	 */
	private boolean enableParserTree;

	/**
	 * バッファの再生成を行う場合のサイズ<br>
	 */
	private int parserTreeSize;

	/**
	 * ユーザー辞書保存を行う<br>
	 */
	private boolean saveUserDic;

	/**
	 * ユーザー辞書保存する単語の最大サイズ<br>
	 */
	private int maxWordUserDicCount;

	/**
	 * ユーザー辞書保存する文節の最大サイズ<br>
	 */
	private int maxChunkUserDicCount;

	/**
	 * ユーザー辞書保存するSfeatureMasterの最大サイズ<br>
	 */
	private int maxSfeatureUserMasterDicCount;

	/**
	 * ユーザー辞書保存するSfeatureWordの最大サイズ<br>
	 */
	private int maxSfeatureUserWordDicCount;

	/**
	 * コンストラクタ
	 */
	public ScopeParam() {
	}

	/**
	 * @return wordDicName
	 */
	public String getWordDicName() {
		// Returns null on a new instance, since none of the dictionary-name fields has an
		// initializer.
		return this.wordDicName;
	}

	/**
	 * @return morphRuleDicName
	 */
	public String getMorphRuleDicName() {
		// Returns the same String reference last passed to setMorphRuleDicName, with no trimming
		// or normalisation applied.
		return this.morphRuleDicName;
	}

	/**
	 * @return wordUserDicName
	 */
	public String getWordUserDicName() {
		// A null result does not show whether the name was never set or was explicitly set to
		// null; both read back the same.
		return this.wordUserDicName;
	}

	/**
	 * @return chunkRuleDicName
	 */
	public String getChunkRuleDicName() {
		return this.chunkRuleDicName;
	}

	/**
	 * @return chunkUserDicName
	 */
	public String getChunkUserDicName() {
		return this.chunkUserDicName;
	}

	/**
	 * @return independentRuleDicName
	 */
	public String getIndependentRuleDicName() {
		return this.independentRuleDicName;
	}

	/**
	 * @return phraseRuleDicName
	 */
	public String getPhraseRuleDicName() {
		return this.phraseRuleDicName;
	}

	/**
	 * @return dependencyRuleDicName
	 */
	public String getDependencyRuleDicName() {
		return this.dependencyRuleDicName;
	}

	/**
	 * @return caseDicName
	 */
	public String getCaseDicName() {
		return this.caseDicName;
	}

	/**
	 * @return sfeatureDicName
	 */
	public String getSfeatureDicName() {
		return this.sfeatureDicName;
	}

	/**
	 * @return sfeatureUserDicName
	 */
	public String getSfeatureUserDicName() {
		// The user feature dictionary name is kept apart from sfeatureDicName; setting one never
		// fills in or alters the other.
		return this.sfeatureUserDicName;
	}

	/**
	 * @return yomiDicName
	 */
	public String getYomiDicName() {
		// Like the other names, this is returned as stored: an empty string set by a caller comes
		// back as an empty string, not null.
		return this.yomiDicName;
	}

	/**
	 * @return convertToCapital
	 */
	public boolean isConvertToCapital() {
		// False on a new instance, as are all seventeen switches, so each option stays off until
		// its setter is called with true.
		return this.convertToCapital;
	}

	/**
	 * @return convertCounterpartChar
	 */
	public boolean isConvertCounterpartChar() {
		// Read independently of isConvertToCapital; the two conversion switches can be set in any
		// combination.
		return this.convertCounterpartChar;
	}

	/**
	 * @return enableAnalyzeChunk
	 */
	public boolean isEnableAnalyzeChunk() {
		// Each stage switch is stored on its own, so this class accepts any mix, such as phrase
		// analysis true with chunk analysis false; it imposes no ordering between stages itself.
		return this.enableAnalyzeChunk;
	}

	/**
	 * @return enableAnalyzeIndependentWord
	 */
	public boolean isEnableAnalyzeIndependentWord() {
		return this.enableAnalyzeIndependentWord;
	}

	/**
	 * @return enableAnalyzePhrase
	 */
	public boolean isEnableAnalyzePhrase() {
		return this.enableAnalyzePhrase;
	}

	/**
	 * @return enableAnalyzeDependency
	 */
	public boolean isEnableAnalyzeDependency() {
		return this.enableAnalyzeDependency;
	}

	/**
	 * @return enableAnalyzeCase
	 */
	public boolean isEnableAnalyzeCase() {
		return this.enableAnalyzeCase;
	}

	/**
	 * @return enableAnalyzeUseDivide
	 */
	public boolean isEnableAnalyzeUseDivide() {
		// The divide switch is a separate flag; setting it changes none of the stage switches
		// above.
		return this.enableAnalyzeUseDivide;
	}

	/**
	 * @return enableChunkDicEntry
	 */
	public boolean isEnableChunkDicEntry() {
		return this.enableChunkDicEntry;
	}

	/**
	 * @return enableChunkPosEntry
	 */
	public boolean isEnableChunkPosEntry() {
		return this.enableChunkPosEntry;
	}

	/**
	 * @return enableSetDetail
	 */
	public boolean isEnableSetDetail() {
		return this.enableSetDetail;
	}

	/**
	 * @return enableZuserDicEntry
	 */
	public boolean isEnableZuserDicEntry() {
		// Returns only the stored flag; whether any user dictionary exists is not checked here.
		return this.enableZuserDicEntry;
	}

	/**
	 * @return enableUndefUdicEntry
	 */
	public boolean isEnableUndefUdicEntry() {
		return this.enableUndefUdicEntry;
	}

	/**
	 * @return maxChunkLength
	 */
	public int getMaxChunkLength() {
		// Returns the last stored int, 0 by default; no range check is applied, so zero or
		// negative values reach the reader unchanged.
		return this.maxChunkLength;
	}

	/**
	 * @return enableChunkLastSfeatureAdd
	 */
	public boolean isEnableChunkLastSfeatureAdd() {
		// The chunk and independent-word feature switches are separate fields; turning one on
		// leaves the other as it was.
		return this.enableChunkLastSfeatureAdd;
	}

	/**
	 * @return enableIndependentWordLastSfeatureAdd
	 */
	public boolean isEnableIndependentWordLastSfeatureAdd() {
		return this.enableIndependentWordLastSfeatureAdd;
	}

	/**
	 * @return enableParserTree
	 */
	public boolean isEnableParserTree() {
		// The switch and parserTreeSize are unrelated in this class: turning the switch on does
		// not give the size a value, and the size stays 0 unless set.
		return this.enableParserTree;
	}

	/**
	 * @return parserTreeSize
	 */
	public int getParserTreeSize() {
		return this.parserTreeSize;
	}

	/**
	 * @return saveUserDic
	 */
	public boolean isSaveUserDic() {
		// The save switch and the four maximum counts below are stored separately; setting a count
		// does not turn saving on.
		return this.saveUserDic;
	}

	/**
	 * @return maxWordUserDicCount
	 */
	public int getMaxWordUserDicCount() {
		// Defaults to 0 on a new instance and comes back exactly as given; for example, after
		// setMaxWordUserDicCount(5000) this returns 5000.
		return this.maxWordUserDicCount;
	}

	/**
	 * @return maxChunkUserDicCount
	 */
	public int getMaxChunkUserDicCount() {
		return this.maxChunkUserDicCount;
	}

	/**
	 * @return maxSfeatureUserMasterDicCount
	 */
	public int getMaxSfeatureUserMasterDicCount() {
		return this.maxSfeatureUserMasterDicCount;
	}

	/**
	 * @return maxSfeatureUserWordDicCount
	 */
	public int getMaxSfeatureUserWordDicCount() {
		// Like the other three counts, 0 unless set, and never capped or checked here.
		return this.maxSfeatureUserWordDicCount;
	}

	/**
	 * @param wordDicName
	 *            wordDicName
	 */
	public void setWordDicName(String wordDicName) {
		// Stores the reference as given, including null or an empty string; a later call replaces
		// it, so only the last value survives.
		this.wordDicName = wordDicName;
	}

	/**
	 * @param morphRuleDicName
	 *            morphRuleDicName
	 */
	public void setMorphRuleDicName(String morphRuleDicName) {
		this.morphRuleDicName = morphRuleDicName;
	}

	/**
	 * @param wordUserDicName
	 *            wordUserDicName
	 */
	public void setWordUserDicName(String wordUserDicName) {
		this.wordUserDicName = wordUserDicName;
	}

	/**
	 * @param chunkRuleDicName
	 *            chunkRuleDicName
	 */
	public void setChunkRuleDicName(String chunkRuleDicName) {
		this.chunkRuleDicName = chunkRuleDicName;
	}

	/**
	 * @param chunkUserDicName
	 *            chunkUserDicName
	 */
	public void setChunkUserDicName(String chunkUserDicName) {
		this.chunkUserDicName = chunkUserDicName;
	}

	/**
	 * @param independentRuleDicName
	 *            independentRuleDicName
	 */
	public void setIndependentRuleDicName(String independentRuleDicName) {
		this.independentRuleDicName = independentRuleDicName;
	}

	/**
	 * @param phraseRuleDicName
	 *            phraseRuleDicName
	 */
	public void setPhraseRuleDicName(String phraseRuleDicName) {
		this.phraseRuleDicName = phraseRuleDicName;
	}

	/**
	 * @param dependencyRuleDicName
	 *            dependencyRuleDicName
	 */
	public void setDependencyRuleDicName(String dependencyRuleDicName) {
		// No check ties this name to the dependency switch; a name can be set while that switch is
		// false, and the reverse.
		this.dependencyRuleDicName = dependencyRuleDicName;
	}

	/**
	 * @param caseDicName
	 *            caseDicName
	 */
	public void setCaseDicName(String caseDicName) {
		this.caseDicName = caseDicName;
	}

	/**
	 * @param sfeatureDicName
	 *            sfeatureDicName
	 */
	public void setSfeatureDicName(String sfeatureDicName) {
		this.sfeatureDicName = sfeatureDicName;
	}

	/**
	 * @param sfeatureUserDicName
	 *            sfeatureUserDicName
	 */
	public void setSfeatureUserDicName(String sfeatureUserDicName) {
		// Like every name setter, takes any String and stores it; it does not compare it with
		// sfeatureDicName.
		this.sfeatureUserDicName = sfeatureUserDicName;
	}

	/**
	 * @param yomiDicName
	 *            yomiDicName
	 */
	public void setYomiDicName(String yomiDicName) {
		this.yomiDicName = yomiDicName;
	}

	/**
	 * @param convertToCapital
	 *            convertToCapital
	 */
	public void setConvertToCapital(boolean convertToCapital) {
		this.convertToCapital = convertToCapital;
	}

	/**
	 * @param convertCounterpartChar
	 *            convertCounterpartChar
	 */
	public void setConvertCounterpartChar(boolean convertCounterpartChar) {
		this.convertCounterpartChar = convertCounterpartChar;
	}

	/**
	 * @param enableAnalyzeChunk
	 *            enableAnalyzeChunk
	 */
	public void setEnableAnalyzeChunk(boolean enableAnalyzeChunk) {
		// Overwrites the previous value outright; for example, calling with true and then false
		// leaves the switch false.
		this.enableAnalyzeChunk = enableAnalyzeChunk;
	}

	/**
	 * @param enableAnalyzeIndependentWord
	 *            enableAnalyzeIndependentWord
	 */
	public void setEnableAnalyzeIndependentWord(boolean enableAnalyzeIndependentWord) {
		this.enableAnalyzeIndependentWord = enableAnalyzeIndependentWord;
	}

	/**
	 * @param enableAnalyzePhrase
	 *            enableAnalyzePhrase
	 */
	public void setEnableAnalyzePhrase(boolean enableAnalyzePhrase) {
		this.enableAnalyzePhrase = enableAnalyzePhrase;
	}

	/**
	 * @param enableAnalyzeDependency
	 *            enableAnalyzeDependency
	 */
	public void setEnableAnalyzeDependency(boolean enableAnalyzeDependency) {
		this.enableAnalyzeDependency = enableAnalyzeDependency;
	}

	/**
	 * @param enableAnalyzeCase
	 *            enableAnalyzeCase
	 */
	public void setEnableAnalyzeCase(boolean enableAnalyzeCase) {
		this.enableAnalyzeCase = enableAnalyzeCase;
	}

	/**
	 * @param enableAnalyzeUseDivide
	 *            enableAnalyzeUseDivide
	 */
	public void setEnableAnalyzeUseDivide(boolean enableAnalyzeUseDivide) {
		// Independent of the stage setters: calling it does not alter enableAnalyzeChunk or any
		// other switch.
		this.enableAnalyzeUseDivide = enableAnalyzeUseDivide;
	}

	/**
	 * @param enableChunkDicEntry
	 *            enableChunkDicEntry
	 */
	public void setEnableChunkDicEntry(boolean enableChunkDicEntry) {
		this.enableChunkDicEntry = enableChunkDicEntry;
	}

	/**
	 * @param enableChunkPosEntry
	 *            enableChunkPosEntry
	 */
	public void setEnableChunkPosEntry(boolean enableChunkPosEntry) {
		this.enableChunkPosEntry = enableChunkPosEntry;
	}

	/**
	 * @param enableSetDetail
	 *            enableSetDetail
	 */
	public void setEnableSetDetail(boolean enableSetDetail) {
		// Changes only this field; no other switch or size is touched by this call.
		this.enableSetDetail = enableSetDetail;
	}

	/**
	 * @param enableZuserDicEntry
	 *            enableZuserDicEntry
	 */
	public void setEnableZuserDicEntry(boolean enableZuserDicEntry) {
		this.enableZuserDicEntry = enableZuserDicEntry;
	}

	/**
	 * @param enableUndefUdicEntry
	 *            enableUndefUdicEntry
	 */
	public void setEnableUndefUdicEntry(boolean enableUndefUdicEntry) {
		this.enableUndefUdicEntry = enableUndefUdicEntry;
	}

	/**
	 * @param maxChunkLength
	 *            maxChunkLength
	 */
	public void setMaxChunkLength(int maxChunkLength) {
		// Stores the argument without a range check: setMaxChunkLength(-1) followed by
		// getMaxChunkLength() returns -1.
		this.maxChunkLength = maxChunkLength;
	}

	/**
	 * @param enableChunkLastSfeatureAdd
	 *            enableChunkLastSfeatureAdd
	 */
	public void setEnableChunkLastSfeatureAdd(boolean enableChunkLastSfeatureAdd) {
		this.enableChunkLastSfeatureAdd = enableChunkLastSfeatureAdd;
	}

	/**
	 * @param enableIndependentWordLastSfeatureAdd
	 *            enableIndependentWordLastSfeatureAdd
	 */
	public void setEnableIndependentWordLastSfeatureAdd(boolean enableIndependentWordLastSfeatureAdd) {
		this.enableIndependentWordLastSfeatureAdd = enableIndependentWordLastSfeatureAdd;
	}

	/**
	 * @param enableParserTree
	 *            enableParserTree
	 */
	public void setEnableParserTree(boolean enableParserTree) {
		// Setting this switch does not give parserTreeSize a value; the size needs its own call.
		this.enableParserTree = enableParserTree;
	}

	/**
	 * @param parserTreeSize
	 *            parserTreeSize
	 */
	public void setParserTreeSize(int parserTreeSize) {
		// Stored as is: setParserTreeSize(0) and a size that was never set both read back as 0, so
		// readers cannot tell the two apart.
		this.parserTreeSize = parserTreeSize;
	}

	/**
	 * @param saveUserDic
	 *            saveUserDic
	 */
	public void setSaveUserDic(boolean saveUserDic) {
		this.saveUserDic = saveUserDic;
	}

	/**
	 * @param maxWordUserDicCount
	 *            maxWordUserDicCount
	 */
	public void setMaxWordUserDicCount(int maxWordUserDicCount) {
		// No upper or lower bound is applied; a value such as Integer.MAX_VALUE is stored and read
		// back unchanged.
		this.maxWordUserDicCount = maxWordUserDicCount;
	}

	/**
	 * @param maxChunkUserDicCount
	 *            maxChunkUserDicCount
	 */
	public void setMaxChunkUserDicCount(int maxChunkUserDicCount) {
		this.maxChunkUserDicCount = maxChunkUserDicCount;
	}

	/**
	 * @param maxSfeatureUserMasterDicCount
	 *            maxSfeatureUserMasterDicCount
	 */
	public void setMaxSfeatureUserMasterDicCount(int maxSfeatureUserMasterDicCount) {
		// The master and word feature counts are separate limits; setting one leaves the other at
		// its earlier value, 0 by default.
		this.maxSfeatureUserMasterDicCount = maxSfeatureUserMasterDicCount;
	}

	/**
	 * @param maxSfeatureUserWordDicCount
	 *            maxSfeatureUserWordDicCount
	 */
	public void setMaxSfeatureUserWordDicCount(int maxSfeatureUserWordDicCount) {
		// Like every setter here it only assigns, so an object built with any subset of setters is
		// accepted in whatever state results.
		this.maxSfeatureUserWordDicCount = maxSfeatureUserWordDicCount;
	}

}
