/*
 * Holds a recording destination path string and renders it through XmlTags.element under the key
 * recordingPath.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * 録画先のパスを表します。<br/>
 */
public class RecordingPath {
	
	public final static String KEY = "recordingPath";
	
	public final static String R1_VERSION = "R1_V01";
	public final static String R2_VERSION = "R2_V01";

	public String	path = null;
	
	/**
	 * コンストラクタ
	 */
	public RecordingPath() {
	}
	
	public RecordingPath(String path) {
		this.setPath(path);
	}
	
	/**
	 * @return 書式化したパス
	 */
	public String getFormattedPath() {
		return this.formatPath(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化したパス
	 */
	public String formatPath(boolean isDoubleQuoteAdded) {
		// A path that was never set stays null and is passed to XmlTags.element as null text.
		return XmlTags.element(RecordingPath.KEY, null, this.path, isDoubleQuoteAdded);
	}
	
	/**
	 * @return パス
	 */
	public String getPath() {
		return this.path;
	}
	
	/**
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}
}
