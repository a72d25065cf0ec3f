/*
 * Carries one morpheme of an analysis result with the same word-level data as a chunk entry (IDs,
 * surface strings, text offsets, undefined-word flag, feature relations). It adds chunkNo and
 * independentNo, which its field comments describe as the parent chunk and the parent independent
 * word. Values are read only through getters.
 */
package jp.draratro.scope.jpn.struct.analyze;

import java.util.ArrayList;
import java.util.List;

import jp.draratro.scope.jpn.def.EnumUndefType;
import jp.draratro.scope.jpn.struct.sfeature.SfeatureRelationInfo;

/**
 * 形態素(B)解析結果の形態素部分<br>
 * 
 */
public final class ScopeAnalyzeResMorph {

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
	 * 親暑熱チャンクのChunkNo
	 */
	private int chunkNo;

	/**
	 * 親自立語のIndependentNo<br>
	 */
	private int independentNo;

	/**
	 * コンストラクタ
	 */
	public ScopeAnalyzeResMorph() {
	}

	/**
	 * @return 文中Index
	 */
	public int getSentenceNo() {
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
		// Null on a fresh instance because the field has no initializer.
		return this.undefFlg;
	}

	/**
	 * @return 特徴情報リスト
	 */
	public List<SfeatureRelationInfo> getSfeatureRelationList() {
		// Returns the held list, not a copy; it starts empty, so a new morpheme yields an empty
		// list rather than null, and edits a caller makes change this object.
		return this.sfeatureRelationList;
	}

	/**
	 * @return 親暑熱チャンクのChunkNo
	 */
	public int getChunkNo() {
		// Both parent numbers are plain ints that start at 0, so this class alone cannot tell a
		// parent numbered 0 from one never assigned.
		return this.chunkNo;
	}

	/**
	 * @return 親自立語のIndependentNo
	 */
	public int getIndependentNo() {
		return this.independentNo;
	}

}
