package jp.co.prirolix.dlna.dmp;

/**
 * Channel layout of an audio stream; a dual-mono stream carries a main and a sub channel.
 */
public enum AudioChannelLayout {
    AUDIO_CHANNEL_LAYOUT_STEREO,
    AUDIO_CHANNEL_LAYOUT_DUALMONO
}
