package vendor.tvapp.lib.common.playback;

/**
 * What SomcPlayerSupportService knows of the title the phone's DTCP player is playing.
 */
public interface PlaybackInfo {

    /** True while the support service follows a playback. */
    boolean isValid();

    /** The UDN of the server the title plays from. */
    String getUuid();

    /** The title's id on that server. */
    String getTitleId();
}
