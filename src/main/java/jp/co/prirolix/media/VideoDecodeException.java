/*
 * Checked exception for a failed video decode, thrown by DlnaMediaMetadataRetriever when a source
 * cannot be set or a frame cannot be taken.
 */
package jp.co.prirolix.media;

/**
 * 動画のデコードでエラーが発生した場合に発生します.
 * 
 */
public class VideoDecodeException extends Exception {

	private static final long serialVersionUID = -3431527920359786969L;

	public VideoDecodeException() {
        super();
	}
	public VideoDecodeException(String message) {
        super(message);
	}
	public VideoDecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
