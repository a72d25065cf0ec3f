package jp.draratro.scope.jpn.def;

/**
 * intValue gives 0 for the master and 1 for a word group.
 */
public enum EnumSfeatureIdType {

	/* Sfeatureマスタ */
	SFEATURE_MASTER(0),

	/* Word Group定義 */
	SFEATURE_WORD_GROUP(1);

	private int val;

	private EnumSfeatureIdType(int val) {
		this.val = val;
	}

	/**
	 * 型対応の値を取得する。
	 * 
	 * @return 型対応のenum値
	 */
	public int intValue() {
		return this.val;
	}

	/**
	 * 文字列対応の値を取得する。
	 * 
	 * @return 文字列対応のenum値
	 */
	public String stringValue() {
		return this.name();
	}

}
