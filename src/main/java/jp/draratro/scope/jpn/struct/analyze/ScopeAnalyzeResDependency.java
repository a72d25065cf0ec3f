/*
 * Carries one dependency entry of an analysis result: sentence index, case feature ID, the ID of
 * the group it depends on, the IDs of the groups that depend on it, and a parallel group number,
 * all read through getters.
 */
package jp.draratro.scope.jpn.struct.analyze;

import java.util.ArrayList;
import java.util.List;

/**
 * 形態素(B)解析結果の格解析部分<br>
 * 
 */
public final class ScopeAnalyzeResDependency {

	/**
	 * 文中Index
	 */
	private int sentenceNo;

	/**
	 * 格特徴ID<br>
	 */
	private int caseSfeatureID;

	/**
	 * 係り先DepGroup Id<br>
	 */
	private int dependTo;

	/**
	 * 係り先がある場合、係り元のDepGroupのリスト<br>
	 */
	private List<Integer> dependFromList = new ArrayList<Integer>();

	/**
	 * 並列のGroupNo<br>
	 */
	private int pararelID;

	/**
	 * コンストラクタ
	 */
	public ScopeAnalyzeResDependency() {
	}

	/**
	 * @return 文中Index
	 */
	public int getSentenceNo() {
		return this.sentenceNo;
	}

	/**
	 * @return 格特徴ID.
	 */
	public int getCaseSfeatureID() {
		return this.caseSfeatureID;
	}

	/**
	 * @return 係り先DepGroup Id
	 */
	public int getDependTo() {
		return this.dependTo;
	}

	/**
	 * @return 係り先がある場合、係り元のDepGroupのリスト
	 */
	public List<Integer> getDependFromList() {
		// Returns the held list itself, so changes a caller makes appear here; a new instance
		// yields an empty list.
		return this.dependFromList;
	}

	/**
	 * @return 並列のGroupNo
	 */
	public int getPararelID() {
		return this.pararelID;
	}

}
