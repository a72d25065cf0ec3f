package jp.draratro.scope.jpn.struct.base;

import java.util.ArrayList;

/**
 * Baseエンジン解析結果の単語IDグループ部分<br>
 * 
 */
public final class BaseDicWordIdGroup extends ArrayList<Long> {

	/**
	 * 生成されたSerialVersionId.<br>
	 * <p>
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 */
	public BaseDicWordIdGroup() {
	}

}
