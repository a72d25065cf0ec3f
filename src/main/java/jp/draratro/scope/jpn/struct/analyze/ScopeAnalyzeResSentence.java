package jp.draratro.scope.jpn.struct.analyze;

/**
 * 形態素(B)解析結果の文部分<br>
 * 
 */
public final class ScopeAnalyzeResSentence {

	// 親文字列Start位置
	private int textSp;

	// 親文字列End位置
	private int textEp;

	/**
	 * コンストラクタ
	 */
	public ScopeAnalyzeResSentence() {
	}

	/**
	 * @return 親文字列Start位置.
	 */
	public int getTextSp() {
		// Neither position is assigned in this class, so both read 0 unless set from outside.
		return this.textSp;
	}

	/**
	 * @return 親文字列End位置.
	 */
	public int getTextEp() {
		return this.textEp;
	}
}
