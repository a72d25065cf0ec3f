/*
 * Declares the contract of a media player for content that comes as a ContentVideoItem with
 * PlaybackOptions. It covers capability queries, transport control, binding to a display surface,
 * audio stream and dual-mono output settings, and status queries. Results and state changes reach
 * the caller through the nested listener interfaces. Each listener is registered with its own
 * setter and receives the player instance that raised the event.
 */
package jp.co.prirolix.dlna.dmp;

import android.view.SurfaceHolder;

import java.io.IOException;

import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;

public interface IDtcpIpMediaPlayer {

	/**
	 * Lets callers check whether pause is allowed before calling it, since not every source may
	 * support it.
	 */
	boolean canPause();

	/**
	 * Reports whether seekTo by time is supported for the current source.
	 */
	boolean canTimeSeek();

	/**
	 * Duration and current position are both plain ints, so implementations must keep their values
	 * within int range.
	 */
	int getDuration();

	int getCurrentPosition();

	public abstract void seekTo(int i);

	public abstract boolean isPlaying();

	public abstract void start();

	public abstract void pause();

	/**
	 * Pairs with OnRestartListener, whose callbacks bracket the restart and whose getNewDisplay
	 * supplies the SurfaceHolder used afterwards.
	 */
	public abstract void restartPlayer();

	public abstract void setAudioStreamType(int streamtype);

	/**
	 * Two separate failures are declared: IOException for access problems and
	 * UnsupportedMediaFormatException for content the player cannot handle.
	 */
	public abstract void setDataSource(ContentVideoItem mediaItem,
			PlaybackOptions playbackOptions) throws IOException,
			UnsupportedMediaFormatException;

	/**
	 * Returns without waiting. Readiness is announced through OnPreparedListener rather than
	 * through a return value.
	 */
	public abstract void prepareAsync();

	public abstract void release();

	/**
	 * Binds output to a surface. After a restart, a replacement surface can come from
	 * OnRestartListener.getNewDisplay.
	 */
	public abstract void setDisplay(SurfaceHolder surfaceholder);

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract void setScreenOnWhilePlaying(boolean b);

	public abstract void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener onvideosizechangedlistener);

	public abstract void setOnSeekCompleteListener(
			OnSeekCompleteListener onseekcompletelistener);

	public abstract void setOnCompletionListener(
			OnCompletionListener oncompletionlistener);

	public abstract void setOnErrorListener(OnErrorListener onerrorlistener);

	public abstract void setOnInfoListener(OnInfoListener oninfolistener);

	public abstract void setOnPreparedListener(
			OnPreparedListener onpreparedlistener);

	public abstract void setOnRestartListener(
			OnRestartListener onrestartlistener);

	/**
	 * Returns a PlayerStatus snapshot rather than raising an event, so callers can poll it after a
	 * listener callback.
	 */
	public abstract PlayerStatus getLastStatus();

	public abstract AudioStreamInfo getCurrentAudioStreamInfo();

	/**
	 * The getter and the setter below form a pair for choosing which channel of a dual-mono stream
	 * is output.
	 */
	public abstract AudioDualMonoOutput getAudioDualMonoOutput();

	public abstract void setAudioDualMonoOutput(
			AudioDualMonoOutput audioDualMonoOutput);

	/**
	 * Unlike duration and position, the size is a long, so it can exceed int range.
	 */
	public abstract long getSize();

	/**
	 * Player 再生完了通知を受け取るためのInterface.
	 */
	public interface OnCompletionListener{
		/**
		 * 再生完了通知です.<br>
		 * 再生完了時に呼び出されます.<br>
		 * 
		 * @param mediaPlayer 再生部です.<br>
		 */
		public abstract void onCompletion(IDtcpIpMediaPlayer mediaPlayer);
	}

	/**
	 * Player ErrorInfo通知を受け取るためのInterface.
	 */
	public interface OnErrorListener {
		/**
		 * 再生エラー通知です.<br>
		 * 再生エラー時に呼び出されます.<br>
		 * 
		 * @param mediaPlayer 再生部です.<br>
		 * @param what 通知理由です.<br>
		 * @param extra 追加情報です.<br>
		 * @return 該当しない
		 */
		public abstract boolean onError(IDtcpIpMediaPlayer mediaPlayer, int what, int extra);
	}

	/**
	 * Player AVInfo通知を受け取るためのInterface.
	 */
	public interface OnInfoListener {
		/**
		 * 状態通知です.<br>
		 * 再生状態変更時に呼び出されます.<br>
		 * 
		 * @param mediaPlayer 再生部です.<br>
		 * @param what 通知理由です.<br>
		 * @param extra 追加情報です.<br>
		 * @return 該当しない
		 */
		public abstract boolean onInfo(IDtcpIpMediaPlayer mediaPlayer, int what, int extra);
	}

	/**
	 * Player 再生準備完了通知を受け取るためのInterface.
	 */
	public interface OnPreparedListener {
		/**
		 * 再生準備完了通知です.<br>
		 * 再生準備完了時に呼び出されます.<br>.
		 * 
		 * @param mediaPlayer 再生部<br>
		 */
		public abstract void onPrepared(IDtcpIpMediaPlayer mediaPlayer);
	}

	/**
	 * Player Restart通知を受け取るためのInterface.
	 */
	public interface OnRestartListener {
		/**
		 * Restart開始通知です.<br>
		 * Restart処理開始時に呼び出されます.<br>
		 */
		public abstract void onRestartStarted();
		/**
		 * Restart終了通知です.<br>
		 * Restart処理正常終了時に呼び出されます.<br>
		 */
		public abstract void onRestartComplete();

		/**
		 * 新しいDisplayを取得します。
		 * 
		 * @return 新しいSurfaceHolder
		 */
		public abstract SurfaceHolder getNewDisplay();
	}

	/**
	 * Player Seek処理完了通知を受け取るためのInterface.
	 */
	public interface OnSeekCompleteListener {
		/**
		 * Seek完了通知です.<br>
		 * Seek完了時に呼び出されます.<br>
		 * 
		 * @param mediaPlayer 再生部<br>
		 */
		public abstract void onSeekComplete(IDtcpIpMediaPlayer mediaPlayer);
	}

	/**
	 * Player 映像サイズ変更通知を受け取るためのInterface.
	 */
	public interface OnVideoSizeChangedListener {
		/**
		 * 映像サイズ変更通知です.<br>
		 * 映像サイズ変更時に呼び出されます.<br>
		 * 
		 * @param mediaPlayer 再生部です.<br>
		 * @param width 映像幅です.<br>
		 * @param height 映像高さです.<br>
		 */
		public abstract void onVideoSizeChanged(IDtcpIpMediaPlayer mediaPlayer, int width,
				int height);
	}

}
