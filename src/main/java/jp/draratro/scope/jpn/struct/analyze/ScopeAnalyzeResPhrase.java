package jp.draratro.scope.jpn.struct.analyze;

import java.util.ArrayList;
import java.util.List;

/**
 * 形態素(B)解析結果の文節部分<br>
 * 
 */
public final class ScopeAnalyzeResPhrase {

	/**
	 * 文中Index
	 */
	private int sentenceNo;

	/**
	 * 親自立語Start位置<br>
	 */
	private int independentSp;

	/**
	 * 親自立語End位置<br>
	 */
	private int independentEp;

	/**
	 * 表記<br>
	 */
	private String sw;

	/**
	 * 生の表記<br>
	 */
	private String swOrg;

	/**
	 * 文節タイプID<br>
	 */
	private int phraseTypeID;

	/**
	 * 格タイプID<br>
	 */
	private int caseTypeID;

	/**
	 * 特徴情報リスト<br>
	 */
	private List<Integer> dfeatureList = new ArrayList<Integer>();

	/**
	 * コンストラクタ
	 */
	public ScopeAnalyzeResPhrase() {
	}

	/**
	 * @return 文中Index
	 */
	public int getSentenceNo() {
		// Fields are never assigned in this class, so getters return 0 or null unless the value is
		// set from outside it.
		return this.sentenceNo;
	}

	/**
	 * @return 親自立語Start位置.
	 */
	public int getIndependentSp() {
		return this.independentSp;
	}

	/**
	 * @return 親自立語End位置.
	 */
	public int getIndependentEp() {
		return this.independentEp;
	}

	/**
	 * @return 表記.
	 */
	public String getSw() {
		return this.sw;
	}

	/**
	 * @return 生の表記.
	 */
	public String getSwOrg() {
		return this.swOrg;
	}

	/**
	 * @return 文節タイプID.
	 */
	public int getPhraseTypeID() {
		return this.phraseTypeID;
	}

	/**
	 * @return 格タイプID.
	 */
	public int getCaseTypeID() {
		return this.caseTypeID;
	}

	/**
	 * @return 特徴情報リスト
	 */
	public List<Integer> getDfeatureList() {
		// Returns the stored list, not a copy, so edits through it change this phrase. It is
		// empty, never null, until something adds IDs.
		return this.dfeatureList;
	}

}
