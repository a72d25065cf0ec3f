package jp.co.prirolix.dlna.dmp;

/**
 * Width and height of the video stream being played.
 */
public class VideoStreamInfo {
    private final int mVideoWidth;
    private final int mVideoHeight;

    public VideoStreamInfo(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }
}
