/*
 * Holds one entry's word ID, lemma ID, part-of-speech ID, length and cost; with no setters or
 * constructor declared, these fields can only be read through the getters.
 */
package jp.draratro.scope.eng.struct.slim;

public final class ESlimDicEntry {

	/**
	 * 単語ID
	 */
	private long wordID;

	/**
	 * 語幹ID
	 */
	private long lemmaID;

	/**
	 * 品詞ID
	 */
	private int posID;

	/**
	 * 単語長
	 */
	private int length;

	/**
	 * コスト
	 */
	private int cost;

	public long getWordID() {
		return wordID;
	}

	public long getLemmaID() {
		return lemmaID;
	}

	public int getPosID() {
		return posID;
	}

	public int getLength() {
		return length;
	}

	public int getCost() {
		return cost;
	}

}
