package jp.co.prirolix.dlna.dn.s0005;

import android.content.Context;

import jp.co.prirolix.util.Log;

/**
 *  ワーカースレッド(ダウンロード処理)の起動・終了や、
 *  ワーカースレッドとの連携処理を管理するクラス。
 */
class DownloadService$WorkerThreadManager {
	/** DownloadService */
	final DownloadService this$0;
	/** 下位レイヤ操作クラス */
	private final DownloadService$WorkerThreadManager$Downloader mDownloader;
	/** 実行中のスレッドインスタンス */
	private Thread			mWorkerThread;
	/** スレッド動作中か */
	private boolean			mRunning;
	/** サービス側殺され要求 */
	volatile boolean		mServiceInterrupted;
	/** Add時待ち受けLock */
	Object					mWaitAddLock;

	/**
	 * コンストラクタ.
	 * @param service このクラスを管理するサービスクラス
	 * @param appContext 親アプリケーションのContext
	 */
	public DownloadService$WorkerThreadManager(final DownloadService service,final Context appContext){
		this$0				= service;
		mWorkerThread			= null;
		mRunning				= false;
		mServiceInterrupted		= false;
		mWaitAddLock			= new Object();
		mDownloader				= new DownloadService$WorkerThreadManager$Downloader(this, appContext);
	}
	/**
	 *  ダウンロード待ちデータがある事を待機しているスレッドに通知する。
	 *  新しいデータがセットされた場合等に呼び出すこと。
	 */
	public void notifyJobAdded(){
		// Wakes every thread waiting on mWaitAddLock; notifyAll requires holding that lock.
		synchronized(mWaitAddLock){
			mWaitAddLock.notifyAll();
		}
	}
	/**
	 *  現在ダウンロード処理を行っているか判定する
	 *  @return true 処理中、false それ以外
	 */
	public boolean isFileDownloading(){
		return mDownloader.isFileDownloading();
	}

	/**
	 *  現在実行中のジョブをキャンセルする。
	 *  @param usrCancel ユーザ起因のキャンセルか
	 */
	public void cancelCurrentJob(final boolean usrCancel){
		mDownloader.cancelCurrentJob(usrCancel);
	}
	/**
	 *  現在実行中のタスクをキャンセルする。
	 *  @param usrCancel ユーザ起因のキャンセルか
	 */
	public void cancelCurrentTask(final boolean usrCancel){
		mDownloader.cancelCurrentTask(usrCancel);
	}

	/**
	 *  現在実行中のダウンロード処理を停止する。
	 *  @param usrCancel ユーザ起因のキャンセルか
	 */
	public void cancelCurrentDownload(final boolean usrCancel){
		mDownloader.cancelCurrentDownload(usrCancel);
	}

	/**
	 *  ダウンロード速度を抑制する。
	 */
	public void suppressDownloadSpeed(){
		//抑制中
		mDownloader.suppressDownloadSpeed();
	}
	/**
	 *  抑制したダウンロード速度を戻す。
	 */
	public void restituteDownloadSpeed(){
		//抑制回復
		mDownloader.restituteDownloadSpeed();
	}
	/**
	 *  ダウンロード時のパラメータをセットする。
	 * @param tcp TCPコネクションの最大数
	 * @param packet １パケット読み込み時の読み込みサイズ
	 */
	public void setDownloadParam(final int tcp,final int packet){
		//値をセット
		mDownloader.setDownloadParam(tcp, packet);
	}

	/**
	 * 下位層処理オブジェクトの起動
	 */
	public synchronized void start(){
		// start and stop both synchronize on this object, so mRunning changes one call at a time
		// and repeated calls do nothing.
		if( mRunning ){
			Log.d("DownloadService", "WorkerThread is already started. nothing to do");
			return;
		}
		mWorkerThread		= new Thread(null, mDownloader,"DownloadService");
		// These flags are reset before Thread.start, so the new worker sees them cleared from its
		// first step.
		mServiceInterrupted	= false;
		this$0.mIpAddrObtained	= false;
		mWorkerThread.start();
		//起動完了
		mRunning = true;
	}
	/**
	 * 下位層処理オブジェクトの停止
	 * 他の箇所と多重で状態を変更しない事（同期処理になっているが）
	 * @param usrCancel ユーザ起因のキャンセルか（失敗・成功以外）
	 */
	public synchronized void stop(final boolean usrCancel){
		if( !mRunning ){
			Log.d("DownloadService", "WorkerThread is already stopped. nothing to do");
			return;
		}
		Log.d("DownloadService", "STOP WORKER THREAD START");
		//待受を解除
		synchronized(mWaitAddLock){
			// The flag is set under mWaitAddLock before notifyAll, so a waiter woken here sees it
			// as true.
			mServiceInterrupted = true;
			mWaitAddLock.notifyAll();
		}
		// The current job is cancelled while holding this$0.mCurrentInfoLock.
		synchronized(this$0.mCurrentInfoLock){
			cancelCurrentJob(usrCancel);
		}
		//ワーカースレッドの終了を待つ
		try {
			// Blocks until the worker returns. If this thread is interrupted, the failure is only
			// logged and the state below is still reset to stopped.
			mWorkerThread.join();
		} catch (InterruptedException e) {
			Log.d("DownloadService", "WORKER THREAD JOIN FAILED",e);
		}
		mWorkerThread = null;
		//起動不可能に
		mRunning = false;
		Log.d("DownloadService", "STOP WORKER THREAD DONE");
	}
}
