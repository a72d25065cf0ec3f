/*
 * Holds a power status string; the constants name the power states this code defines, and status
 * is null until set.
 */
package dlna.metadata;

public class PowerStatus {
    public static final String ELEMENT_NAME = "powerstatus";
    /**
     * setStatus accepts any string and nothing checks it against these names; no XML rendering is
     * defined for this class.
     */
    public static final String POWER_ON = "PowerOn";                                        // 電源オン状態
    public static final String POWER_TRANSING_ON = "PowerTransingOn";                       // 電源オン移行中状態
    public static final String POWER_TRANSING_OFF = "PowerTransingOff";                     // 電源オフ移行中状態
    public static final String POWER_INTERNAL_ON = "PowerInternalOn";                       // 内部電源オン状態
    public static final String POWER_TRANSING_INTERNAL_ON = "PowerTransingInternalOn";      // 内部電源オン移行中状態

    // フィールド
    public String status;

    // コンストラクタ
    public PowerStatus() {}
    public PowerStatus(String status) {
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
