package jp.co.prirolix.dlna.dmp;

/**
 * Player constant table class.
 * 
 * 
 */
public class PlayerConstants {

    /**
     * Not allow to create instance.
     */
    private PlayerConstants() {
    }

    /**
     * Error event table class.
     * 
     * 
     */
    public static class Error {

        /**
         * Not allow to create instance.
         */
        private Error() {
        }

        /**
         * Table class of not defined error.
         */
        public static class Default {

            /**
             * Real use "what" value.
             */
            public static final int WHAT = 1;

            /**
             * Error code (0) for undefined error that is unable to judge reason.<br>
             * (No more information)
             */
            public static final int UNKNOWN_ERROR = 0;

            /**
             * Not allow to create instance.
             */
            private Default() {
            }
        }

        /**
         * Table class of HTTP error.
         */
        public static class Http {

            /**
             * Real use "what" value.
             */
            public static final int WHAT = 1000;

            /**
             * Error code (1000) for undefined error that is unable to judge reason.
             */
            public static final int UNKNOWN_ERROR = WHAT + 0;

            /**
             * Error code (1001) for fail connection against content server.
             * This can be caused by problem according to server like timeout against request. <i>e,g., no answer ... etc.</i>
             */
            public static final int TIMEOUT_ERROR = WHAT + 1;

            /**
             * Error code (1002) for fail to receive HTTP data.
             * This is un-recoverable. It might be caused by player reason to the destination port unreachable.
             */
            public static final int TRANSFER_ERROR = WHAT + 2;

            /**
             * Not allow to create instance.
             */
            private Http() {
            }
        }

        /**
         * Table class of DTCP-IP error.
         */
        public static class DtcpIp {

            /**
             * Real use "what" value.
             */
            public static final int WHAT = 2000;

            /**
             * Error code (2000) for undefined error that is unable to judge reason.
             */
            public static final int UNKNOWN_ERROR = WHAT + 0;

            /**
             * Error code (2001) for DTCP-IP library is not initialized.
             */
            public static final int SECRET_PARAM_ERROR = WHAT + 1;

            /**
             * Error code (2002) for DTCP-IP library is not started.
             */
            public static final int SERVICE_NOT_RUNNING_ERROR = WHAT + 2;

            /**
             * Error code (2003) for num of seeding limit is exceeded.
             */
            public static final int SERVICE_LIMIT_ERROR = WHAT + 3;

            /**
             * Error code (2004) for authentication failed.
             */
            public static final int AUTH_ERROR = WHAT + 4;

            /**
             * Error code (2005) for SRM that is no longer usable is delivered.
             */
            public static final int SRM_UNUSABLE_ERROR = WHAT + 5;

            /**
             * Error code (2006) for device certification invalid.
             */
            public static final int DEVICE_CERTIFICATE_ERROR = WHAT + 6;

            /**
             * Error code (2007) for RA unregistered.
             */
            public static final int RA_UNREGISTERED_ERROR = WHAT + 7;

            /**
             * Error code (2008) for RA limitation.
             */
            public static final int RA_LIMIT_ERROR = WHAT + 8;

            /**
             * Error code (2009) for connect timeout.
             */
            public static final int CONNECT_TIMEOUT_ERROR = WHAT + 9;

            /**
             * Error code (2010) for reset connection.
             */
            public static final int CONNECTION_RESET_ERROR = WHAT + 10;

            /**
             * Error code (2011) for network unreachable.
             */
            public static final int NETWORK_UNREACHABLE_ERROR = WHAT + 11;

            /**
             * Error code (2012) for connection refused.
             */
            public static final int CONNECTION_REFUSED_ERROR = WHAT + 12;

            /**
             * Error code (2013) for connection unknown error.
             */
            public static final int CONNECTION_UNKNOWN_ERROR = WHAT + 13;

            /**
             * Error code (2014) for response timeout.
             */
            public static final int RESPONSE_TIMEOUT_ERROR = WHAT + 14;

            /**
             * Not allow to create instance.
             */
            private DtcpIp() {
            }
        }

        /**
         * Table class of Local error.
         */
        public static class Local {

            /**
             * Real use "what" value.
             */
            public static final int WHAT = 3000;

            /**
             * Error code (3000) for undefined error that is unable to judge reason.
             */
            public static final int UNKNOWN_ERROR = WHAT + 0;

            /**
             * Error code (3001) for DLNA Service is not running.
             */
            public static final int SERVICE_NOT_RUNNING_ERROR = WHAT + 1;

            /**
             * Error code (3002) for the device cannot play any more.
             */
            public static final int SERVICE_LIMIT_ERROR = WHAT + 2;

            /**
             * Error code (3003) for playback local content has problems in secret parameter.<br>
             * To play content which itself is in wrong.
             */
            public static final int SECRET_PARAM_ERROR = WHAT + 3;

            /**
             * Error code (3004) for playback local content has problems by itself.<br>
             * Content itself is in failure status.
             */
            public static final int FILE_BROKEN_ERROR = WHAT + 4;

            /**
             * Error code (3005) for playback local content has opening failure.<br>
             * To play content which itself is in opened.<br>
             * Local completion post-processing does not end yet. <i> e,g., one more seek etc etc.. </i>
             */
            public static final int FILE_OPEN_FAILED = WHAT + 5;

            /**
             * Error code (3006) for playback local content has probelms in file format.<br>
             * To play content which itself is in incorret file format.<br>
             */
            public static final int FILE_INCORRENT_FORMAT = WHAT + 6;

            /**
             * Not allow to create instance.
             */
            private Local() {
            }
        }

        /**
         * Table class of Media error.
         */
        public static class Media {

            /**
             * Real use "what" value.
             */
            public static final int WHAT = 5000;

            /**
             * Error code (5000) for undefined error that is unable to judge reason.
             */
            public static final int UNKNOWN_ERROR = WHAT + 0;

            /**
             * Error code (5001) for attempt to play unsupported format <br>
             */
            public static final int UNSUPPORTED_MEDIAFORMAT_ERROR = WHAT + 1;

            /**
             * Not allow to create instance.
             */
            private Media() {
            }
        }

        /**
         * Table class of Security error.
         */
        public static class Security {

            /**
             * Real use "what" value.
             */
            public static final int WHAT = 4000;

            /**
             * Error code (4000) for undefined error that is unable to judge reason.
             */
            public static final int UNKNOWN_ERROR = WHAT + 0;

            /**
             * Error code (4001) for failure of verify system integrity.
             * (Integrity verification has not yet done)
             */
            public static final int NOT_CHECKED_ERROR = WHAT + 1;

            /**
             * Error code (4002) for failure of verify system integrity.
             * (Root authority is acquired)
             */
            public static final int ROOT_AUTHORIZED_ERROR = WHAT + 2;

            /**
             * Error code (4003) for failure of verify system integrity.
             * (Process although under permission of Android is detected)
             */
            public static final int ILLEGAL_PROCESS_DETECTED_ERROR = WHAT + 3;

            /**
             * Error code (4004) for failure of verify system integrity.
             * (APK bad forgery is detected)
             */
            public static final int FALSIFICATION_APK_DETECTED_ERROR = WHAT + 4;

            /**
             * Error code (4005) for failure of verify system integrity.
             * (Unauthorized signature key is detected)
             */
            public static final int FALSIFICATION_SIGNATURE_DETECTED_ERROR = WHAT + 5;

            /**
             * Error code (4006) for failure of verify server license.
             * (Not allowed license)
             */
            public static final int ILLEGAL_LICENSE_ERROR = WHAT + 6;

            /**
             * Error code (4007) for failure of verify server license.
             * (Not latest license)
             */
            public static final int NOT_LATEST_VERSION_ERROR = WHAT + 7;

            /**
             * Error code (4008) for failure of verify system integrity.
             * (Debugger attachment is detected)
             */
            public static final int DEBUGGER_DETECTED_ERROR = WHAT + 8;

            /**
             * Error code (4009) for failure of verify system integrity.
             * (Not supported Android version.)
             */
            public static final int UNSUPPORTED_OS_VERSION_ERROR = WHAT + 9;

            /**
             * Error code (4101) for unprotected access-point connected.
             */
            public static final int UNPROTECTED_ACCESSPOINT_ERROR = WHAT + 101;

            /**
             * Error code (4201) for initiating WiFi-Direct failed
             * (WiFi-Direct initiating process is detected)
             */
            public static final int WIFI_DIRECT_DETECTED_ERROR = WHAT + 201;

            /**
             * Error code (4202) for USB detected
             * (USB connect/disconnect process is detected)
             */
            public static final int USB_DETECTED_ERROR = WHAT + 202;

            /**
             * Error code (4203) for HDMI process detected
             * (jp.co.prirolix.security.rmsm.HDMI_DETECTED listened)
             */
            public static final int HDMI_DETECTED_ERROR = WHAT + 203;

            /**
             * Error code (4204) for Bluetooth process detected
             * (jp.co.prirolix.security.rmsm.BLUETOOTH_DETECTED listened)
             */
            public static final int BLUETOOTH_DETECTED_ERROR = WHAT + 204;

            /**
             * Error code (4205) for NFC process detected
             * (jp.co.prirolix.security.rmsm.NFC_DETECTED listened)
             */
            public static final int NFC_DETECTED_ERROR = WHAT + 205;

            /**
             * Security codes sit in the 4000 block, grouped by hundreds: 4001-4009 for integrity
             * and license checks, 4101 for the access point, and 4201-4205 for detected connection
             * events. The highest value, 4205, stays below Media's 5000, so the blocks never
             * overlap even though Media is declared first. A new code must keep WHAT + n below
             * 5000, or it would collide with Media.
             */
            private Security() {
            }
        }

        /**
         * Table class of Runtime error.<br>
         * Values are following.<br>
         * 6000(0x00001770) as unknown-error<br>
         * 6100(0x000017D4) as player-connection-tcp-error<br>
         * 6200(0x00001838) as player-connection-ssl-error<br>
         * 6201(0x00001839) as player-certification-error<br>
         */
        public static class Runtime {

            /**
             * Real use "what" value.
             */
            public static final int WHAT = 6000;

            /**
             * Error code (6000) for undefined error that is unable to judge reason.
             */
            public static final int UNKNOWN_ERROR = WHAT + 0;

            /**
             * Error code (6100) for connection error
             */
            public static final int PLAYER_CONNECTION_TCP_ERROR = WHAT + 100;

            /**
             * Error code (6200) for connection error
             */
            public static final int PLAYER_CONNECTION_SSL_ERROR = WHAT + 200;

            /**
             * Error code (6201) for certificate error
             */
            public static final int PLAYER_CERTIFICATION_ERROR = WHAT + 201;

            /**
             * Error code (6400) for Android OS version error 
             */
            public static final int UNSUPPORTED_OS_VERSION_ERROR = WHAT + 400;

            /**
             * Error code (6401) for device error 
             */
            public static final int UNSUPPORTED_DEVICE_ERROR = WHAT + 401;

            /**
             * Not allow to create instance.
             */
            private Runtime() {
            }
        }

        /**
         * Table class of Vendor error.<br>
         * SHOULD BE not used as standard specification.<br>
         * 
         */
        public static class Vendor {

            /**
             * Real use "what" value.
             */
            public static final int WHAT = 10000;

            /**
             * Not allow to create instance.
             */
            private Vendor() {
            }
        }
    }

    /**
     * Information event table class.
     */
    public static class Info {

        /**
         * Not allow to create instance.
         */
        private Info() {
        }

        /**
         * Table class of media information changed.
         */
        public static class MediaInfoChanged {

            /**
             * Real use "what" value.
             */
            public static final int What = 1000;

            /**
             * Not allow to create instance.
             */
            private MediaInfoChanged() {
            }
        }

        /**
         * Table class of audio information changed.
         */
        public static class AudioInfoChanged {

            /**
             * Real use "what" value.
             */
            public static final int What = 2000;

            /**
             * Audio information changed.
             */
            public static final int AUDIO_INFO_CHANGED = What + 0;

            /**
             * Audio sampling rate changed.
             */
            public static final int SAMPLINGRATE_CHANGED = What + 1;

            /**
             * Audio channel info changed (L/LFE/R/Ls/Rs/C).
             */
            public static final int CHANNEL_INFO_CHANGED = What + 2;

            /**
             * Audio streamNum changed.
             */
            public static final int AUDIO_STREAM_NUM_CHANGED = What + 3;

            /**
             * Audio PID changed.
             */
            public static final int AUDIO_PID_CHANGED = What + 4;

            /**
             * Dual-Mono Output changed.
             */
            public static final int DUALMONO_OUTPUT_CHANGED = What + 5;

            /**
             * Not allow to create instance.
             */
            private AudioInfoChanged() {
            }
        }

        /**
         * Table class of video information changed.
         */
        public static class VideoInfoChanged {

            /**
             * Real use "what" value.
             */
            public static final int What = 3000;

            /**
             * Video information changed.
             */
            public static final int VIDEO_INFO_CHANGED = What + 0;

            /**
             * Resolution changed.
             */
            public static final int RESOLUTION_CHANGED = What + 1;

            /**
             * Aspect ratio changed.
             */
            public static final int ASPECT_RATIO_CHANGED = What + 2;

            /**
             * Video streamNum changed.
             */
            public static final int VIDEO_STREAM_NUM_CHANGED = What + 3;

            /**
             * Video PID changed.
             */
            public static final int VIDEO_PID_CHANGED = What + 4;

            /**
             * Not allow to create instance.
             */
            private VideoInfoChanged() {
            }
        }

        /**
         * Table class of discontinuity detected.
         */
        public static class DiscontinuityDetected {

            /**
             * Real use "what" value.
             */
            public static final int What = 4000;

            /**
             * Discontinuity detected.<br>
             */
            public static final int DISCONTINUITY_DETECTED = What + 0;

            /**
             * DIT transition detected.<br>
             */
            public static final int DIT_TRANSITION_DETECTED = What + 1;

            /**
             * Audio PTS discontinuity detected.<br>
             */
            public static final int AUDIO_PTS_DISCONTINUITY_DETECTED = What + 2;

            /**
             * Video PTS discontinuity detected.<br>
             */
            public static final int VIDEO_PTS_DISCONTINUITY_DETECTED = What + 3;

            /**
             * Not allow to create instance.
             */
            private DiscontinuityDetected() {
            }
        }

        /**
         * Table class of information for DTCP-IP.
         */
        public static class DtcpIp {

            /**
             * Real use "what" value.
             */
            public static final int What = 5000;

            /**
             * Authentication completed.
             */
            public static final int AUTH_COMPLETED = What + 1;

            /**
             * Not allow to create instance.
             */
            private DtcpIp() {
            }
        }

        /**
         * Table class of information for HTTP.
         */
        public static class Http {

            /**
             * Real use "what" value.
             */
            public static final int What = 6000;

            /**
             * initial buffering have been done
             */
            public static final int FIRST_BODY_REACHED = What + 1;

            /**
             * Not allow to create instance.
             */
            private Http() {
            }
        }

        /**
         * Table class of information for Buffering start.<br>
         * 701 action for buffering start
         */
        public static class BufferingStart {

            /**
             * Real use "what" value.
             */
            public static final int What = 701;

            /**
             * Not allow to create instance.
             */
            private BufferingStart() {
            }
        }

        /**
         * Table class of information for Buffering end.<br>
         * 702 action for buffering end
         */
        public static class BufferingEnd {

            /**
             * Real use "what" value.
             */
            public static final int What = 702;

            /**
             * Not allow to create instance.
             */
            private BufferingEnd() {
            }
        }

        /**
         * Table class of information for core processing.
         */
        public static class Vendor {

            /**
             * Real use "what" value.
             */
            public static final int What = 10000;

            /**
             * Media session has be established.<br>
             */
            public static final int SESSION_ESTABLISHED = What + 1;

            /**
             * 1st MediaData has be reached.<br>
             */
            public static final int FIRST_DATA_REACHED = What + 2;

            /**
             * Not allow to create instance.
             */
            private Vendor() {
            }
        }
    }
}
