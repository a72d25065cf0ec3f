package jp.co.prirolix.dlna.dmp;

/**
 * Which channel of a dual-mono audio stream is output: the main or the sub channel.
 */
public enum AudioDualMonoOutput {
    AUDIO_DUALMONO_OUTPUT_MODE_MAIN,
    AUDIO_DUALMONO_OUTPUT_MODE_SUB
}
