/*
 * Defines the Chan☆TORU enums that translate protocol strings or numbers into constants. Each has
 * a getType lookup and a getValue that returns the protocol value, but the match rule and the
 * fallback differ: DestinationType and MediaAlertType match suffixes, the other string enums need
 * exact equality, and each falls back to its own default.
 */
package com.draratro.tvsideview.common.chantoru;

/**
 * Chan☆TORUで使用する特定の値を持った型を定義。
 */
public class ChanToruType {

    /**
     * 録画先。
     */
    public enum DestinationType {
        HDD("HDD"),
        USBHDD("USBHDD"),
        BD("BD"),
        UNKNOWN("unknown");

        public final String mDest;

        private DestinationType(String dest) {
            mDest = dest;
        }

        /**
         * Checks whether a constant's string ends with dest, in declaration order: "USBHDD" skips
         * HDD and returns USBHDD, "D" returns HDD, and no match returns UNKNOWN.
         */
        public static DestinationType getType(String dest) {
            for (DestinationType type : values()) {
                if (type.mDest.endsWith(dest)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public String getValue() {
            return mDest;
        }
    }

    /**
     * 録画フォーマット。
     */
    public enum RecordingPathType {
        R1("R1_V01"),
        R2("R2_V01");

        public final String mPath;

        private RecordingPathType(String path) {
            mPath = path;
        }

        /**
         * Exact, case-sensitive match; unknown strings and null fall back to R1.
         */
        public static RecordingPathType getType(String path) {
            for (RecordingPathType type : values()) {
                if (type.mPath.equals(path)) {
                    return type;
                }
            }
            return R1;
        }

        public String getValue() {
            return mPath;
        }
    }

    /**
     * 録画ファイルの転送種別タイプ
     */
    public enum PortableTransferType {
        PRESELECT("preselect"),
        IP("IP"),
        USB("USB"),
        IP_USB("IP_USB"),
        NONE("none");

        public final String mTransfer;

        private PortableTransferType(String transfer) {
            mTransfer = transfer;
        }

        public static PortableTransferType getType(String transfer) {
            // The explicit null check returns NONE before the loop; "ip" also gives NONE, since
            // equals is case-sensitive.
            if (transfer == null) {
                return NONE;
            }

            for (PortableTransferType type : values()) {
                if (type.mTransfer.equals(transfer)) {
                    return type;
                }
            }
            return NONE;
        }

        public String getValue() {
            return mTransfer;
        }
    }

    /**
     * 転送先のタイプ
     */
    public enum PortableTargetType {
        PRESELECT("preselect"),
        WM("WM"),
        PSP("PSP"),
        MOBILE_PHONE("MOB");

        public final String mTarget;

        private PortableTargetType(String target) {
            mTarget = target;
        }

        /**
         * Unmatched strings and null both fall back to PRESELECT.
         */
        public static PortableTargetType getType(String target) {
            for (PortableTargetType type : values()) {
                if (type.mTarget.equals(target)) {
                    return type;
                }
            }
            return PRESELECT;
        }

        public String getValue() {
            return mTarget;
        }
    }

    /**
     * Each channel type carries two numbers: mNum for getType and getValue, and mNumForRsrv for
     * reservation calls. For example, BS is 3 in general but 2 for reservations, so getType(2)
     * returns DIGITAL, not BS.
     */
    public enum ChannelType {
        DIGITAL(2, 1),
        BS(3, 2),
        SKYPERFECT(4, 4),
        SKYPERFECT_PREMIUM(5, 5),
        BS4K(23, 6),
        CS4K(24, 7),
        UNKNOWN(-1, -1);

        public final int mNum;
        public final int mNumForRsrv;

        private ChannelType(int num, int numForRsrv) {
            mNum = num;
            mNumForRsrv = numForRsrv;
        }

        /**
         * Matches only mNum; an unlisted number such as -1 or 6 returns UNKNOWN.
         */
        public static ChannelType getType(int num) {
            for (ChannelType type : values()) {
                if (num == type.mNum) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        /**
         * Chan☆TORU APIの録画予約関連で使用する形で、チャンネルタイプ番号を返す。
         * @return チャンネルタイプ番号。
         */
        public int getValueForNewReservation() {
            return mNumForRsrv;
        }
        /**
         * Returns the general number, which differs from getValueForNewReservation for every type
         * except SKYPERFECT, SKYPERFECT_PREMIUM and UNKNOWN.
         */
        public int getValue() {
            return mNum;
        }
    }

    /**
     * アラートタイプ。
     */
    public enum MediaAlertType {
        NO_ALERT("0"),
        HDD_REMAIN_NOT_ENOUGH("1"),
        SQV_USBHDD("2");

        public final String mAlert;

        private MediaAlertType(String alert) {
            mAlert = alert;
        }

        /**
         * Suffix match against single-character codes; an unmatched value such as "3" falls back
         * to HDD_REMAIN_NOT_ENOUGH, not NO_ALERT.
         */
        public static MediaAlertType getType(String alert) {
            for (MediaAlertType type : values()) {
                if (type.mAlert.endsWith(alert)) {
                    return type;
                }
            }
            return HDD_REMAIN_NOT_ENOUGH;
        }

        public String getValue() {
            return mAlert;
        }
    }

}
