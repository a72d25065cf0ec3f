/*
 * Keeps a recording state as a boolean, set either directly or from an int flag where only ON
 * counts as recording.
 */
package dlna.metadata;

/**
 * 録画中フラグを表します。<br/>
 */
public class RecordingFlag {
	
	public final static String 	KEY = "recordingFlag";
	
	public boolean recording = false;
	
	/**
	 * コンストラクタ
	 */
	public RecordingFlag() {
	}
	
	/**
	 * コンストラクタ
	 */
	public RecordingFlag(boolean recording) {
		this.setRecording(recording);
	}
	
	/**
	 * コンストラクタ
	 */
	public RecordingFlag(int flag) {
		this.setRecordingFlag(flag);
	}
	
	public boolean getRecording() {
		return this.recording;
	}

	/**
	 * @param recording
	 */
	public void setRecording(boolean recording) {
		this.recording = recording;
	}
	
	public final static int 	ON = 1;
	public final static int 	OFF = 0;
	/**
	 * @param flag ON：録画中、それ以外：録画中でない
	 */
	public void setRecordingFlag(int flag) {
		// Only exactly ON (1) means recording; 0, 2 and -1 all give false.
		if (flag == ON) this.recording = true;
		else this.recording = false;
	}
}
