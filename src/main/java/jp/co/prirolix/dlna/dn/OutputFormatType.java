package jp.co.prirolix.dlna.dn;

/**
 * ダウンロードファイルの出力形式を定義する列挙型.
 * 
 */
public enum OutputFormatType {
	/** 変換なし(コンテントのままダウンロードします). */
	DEFAULT,
	/** WaveFile形式(ヘッダに音声ファイル情報を付加する). */
	WAVE
}
