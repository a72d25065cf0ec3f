/*
 * Holds one audio stream's numeric id, its channel layout and a descriptor string. Values are set
 * only through the constructors and read through getters.
 */
package jp.co.prirolix.dlna.dmp;

public class AudioStreamInfo {
    private int mId;
    private AudioChannelLayout mChannelLayout;
    private String mAudioDescriptor;

    public AudioStreamInfo() {
        // With no arguments, the stream gets id 0 and the stereo channel layout.
        this(0, AudioChannelLayout.AUDIO_CHANNEL_LAYOUT_STEREO, "");
    }

    public AudioStreamInfo(int id, AudioChannelLayout mChannelLayout,
            String mAudioDescriptor) {
        this.mId = id;
        this.mChannelLayout = mChannelLayout;
        this.mAudioDescriptor = mAudioDescriptor;
    }

    public int getStreamId() {
        return mId;
    }

    public AudioChannelLayout getChannelLayout() {
        return mChannelLayout;
    }

    public String getAudioDescriptor() {
        return mAudioDescriptor;
    }

}
