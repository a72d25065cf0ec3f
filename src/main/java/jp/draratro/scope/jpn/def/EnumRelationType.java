package jp.draratro.scope.jpn.def;

/**
 * Codes start at 1, not 0. Each REVERSE_ value is its base plus one, e.g. IS_A is 5 and
 * REVERSE_IS_A is 6.
 */
public enum EnumRelationType {

	/* 同義 */
	SYNONYM(1),

	/* 反意 */
	ANTONYM(2),

	/* 保持 */
	HAS_A(3),

	/* 逆・保持 */
	REVERSE_HAS_A(4),

	/* 上位概念 */
	IS_A(5),

	/* 逆・上位概念 */
	REVERSE_IS_A(6),

	/* 部分構成 */
	PART_OF(7),

	/* 逆・部分構成 */
	REVERSE_PART_OF(8),

	/* 包括 */
	ENTAILS(9),

	/* 逆・包括 */
	REVERSE_ENTAILS(10),

	/* 起因 */
	CAUSES(11),

	/* 逆・起因 */
	REVERSE_CAUSES(12),

	/* 参照 */
	SEE_ALSO(13),

	/* 近似 */
	SIMILAR_TO(14);

	private int val; // 値

	private EnumRelationType(int val) {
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
