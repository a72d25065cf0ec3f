package jp.draratro.scope.jpn.def;

/**
 * Codes run 0 to 2; stringValue returns the constant name.
 */
public enum EnumSfeatureRangeType {

	/* 包括以外 */
	NOT_SUBORDINATE(0),

	/* 完全包括 */
	COMPLETELY(1),

	/* 部分包括 */
	PARTIALLY(2);

	private int val;

	private EnumSfeatureRangeType(int val) {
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
