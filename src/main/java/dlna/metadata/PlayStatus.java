/*
 * Holds a playback status string; the constants give the status names this code defines, but
 * setStatus accepts any string.
 */
package dlna.metadata;

public class PlayStatus {
    public static final String ELEMENT_NAME = "playstatus";
    /**
     * NoMediaPresented through Transitioning are the named states; status stays null when the
     * object is built with no argument.
     */
    public static final String NO_MEDIA_PRESENTED = "NoMediaPresented";
    public static final String PLAYING = "Playing";
    public static final String STOPPED = "Stopped";
    public static final String PAUSED = "Paused";
    public static final String TRANSITIONING = "Transitioning";


    // フィールド
    public String status;

    // コンストラクタ
    public PlayStatus() {}
    public PlayStatus(String status) {
        setStatus(status);
    }

    // ゲッター
    public String getStatus() {
        return status;
    }

    // セッター
    public void setStatus(String status) {
        this.status = status;
    }


}
