/*
 * Holds a spelling, lemma ID, part-of-speech ID and cost, which can only be read through the
 * getters because the class declares no setters or constructor.
 */
package jp.draratro.scope.eng.struct.slim;

public final class ESlimDicIdEntry {

	/**
	 * 単語綴り文字列
	 */
	private String sw;

	/**
	 * 語幹ID
	 */
	private long lemmaID;

	/**
	 * 品詞ID
	 */
	private int posID;

	/**
	 * コスト
	 */
	private int cost;

	public String getSw() {
		return sw;
	}

	public long getLemmaID() {
		return lemmaID;
	}

	public int getPosID() {
		return posID;
	}

	public int getCost() {
		return cost;
	}

}
