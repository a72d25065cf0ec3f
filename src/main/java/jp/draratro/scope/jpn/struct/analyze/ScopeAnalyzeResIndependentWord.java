package jp.draratro.scope.jpn.struct.analyze;

import java.util.ArrayList;
import java.util.List;

import jp.draratro.scope.jpn.def.EnumUndefType;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureRelationInfo;

/**
 * 形態素(B)解析結果の自立語部分<br>
 * 
 */
public final class ScopeAnalyzeResIndependentWord {

	/**
	 * 文中Index
	 */
	private int sentenceNo;

	/**
	 * 単語ID
	 */
	private long wordID;

	/**
	 * 品詞ID<br>
	 */
	private int posID;

	/**
	 * 表記<br>
	 */
	private String sw;

	/**
	 * 生の表記<br>
	 */
	private String swOrg;

	/**
	 * 親文字列Start位置<br>
	 */
	private int textSp;

	/**
	 * 親文字列End位置<br>
	 */
	private int textEp;

	/**
	 * 未定義語フラグ<br>
	 */
	private EnumUndefType undefFlg;

	/**
	 * 特徴情報リスト<br>
	 */
	private List<SfeatureRelationInfo> sfeatureRelationList = new ArrayList<SfeatureRelationInfo>();

	/**
	 * 形態素リレーション側SP
	 */
	private int morphSp;

	/**
	 * 形態素リレーション側EP
	 */
	private int morphEp;

	/**
	 * 文節No<br>
	 */
	private int phraseNo;

	/**
	 * コンストラクタ
	 */
	public ScopeAnalyzeResIndependentWord() {
	}

	/**
	 * @return 文中Index
	 */
	public int getSentenceNo() {
		// Nothing in this class writes the fields, so every getter, including phraseNo, yields 0
		// or null unless the value is set from outside the class.
		return this.sentenceNo;
	}

	/**
	 * @return 単語ID.
	 */
	public long getWordID() {
		return this.wordID;
	}

	/**
	 * @return 品詞ID.
	 */
	public int getPosID() {
		return this.posID;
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
	 * @return 親文字列Start位置.
	 */
	public int getTextSp() {
		return this.textSp;
	}

	/**
	 * @return 親文字列End位置.
	 */
	public int getTextEp() {
		return this.textEp;
	}

	/**
	 * @return 未定義語フラグ.
	 */
	public EnumUndefType getUndefFlg() {
		return this.undefFlg;
	}

	/**
	 * @return 特徴情報リスト
	 */
	public List<SfeatureRelationInfo> getSfeatureRelationList() {
		// This is the live list, not a copy, so adding or removing through it changes this word.
		// It is created empty with the object and never reassigned here, so it is not null.
		return this.sfeatureRelationList;
	}

	/**
	 * @return 形態素リレーション側SP
	 */
	public int getMorphSp() {
		return this.morphSp;
	}

	/**
	 * @return morphEp
	 */
	public int getMorphEp() {
		return this.morphEp;
	}

	/**
	 * @return phraseNo
	 */
	public int getPhraseNo() {
		return this.phraseNo;
	}

}
