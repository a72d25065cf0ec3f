package jp.co.prirolix.dlna.dn.s0005;

import android.net.Uri;

import jp.co.prirolix.dlna.dn.DownloadFile;
import jp.co.prirolix.dlna.dn.OutputFormatType;
import jp.co.prirolix.dlna.dn.api.StoreType;

/**
 * Content情報の操作・状態(現在のステータス・ユーザによりInterruptされたか等)の
 * セットを行う。
 */
class DownloadService$fileInfo{
	/**	DownloadService */
	final DownloadService mService;
	/** Fileクラス*/
	private final DownloadFile mFile;
	/** ユーザによるInterrupted */
	private boolean mUsrInterrupted;

	/**
	 * コンストラクタ
	 * @param service DownloadService
	 * @param file 実体となるFileクラス
	 */
	public DownloadService$fileInfo(final DownloadService service,final DownloadFile file){
		// Every accessor below passes straight through to the given file, except the
		// user-interrupt flag, which starts false.
		mService = service;
		mUsrInterrupted = false;
		mFile = file;
	}

	/**
	 * Returns the wrapped instance itself, so changes made through it also show up through this
	 * wrapper.
	 */
	public DownloadFile getDownloadFile() {
		return mFile;
	}

	/**
	 * ファイルURIを取得する
	 * @return ファイルURI
	 */
	public Uri getUri(){
		return mFile.getUri();
	}
	/**
	 * ステータスコードを取得する
	 * @return ステータスコード
	 */
	public int getStatus(){
		return mFile.getStatus();
	}
	/**
	 * ファイルの保存先を取得する。
	 * @return ファイルの保存先
	 */
	public StoreType getStoreType(){
		return mFile.getStoreType();
	}
	/**
	 * ダウンロード済みのサイズをセットする。
	 * @param downloaded ダウンロード済みサイズ
	 */
	public void setDownloadedSize(final long downloaded) {
		//Downloadされた分をセット
		mFile.setDownloadedSize(downloaded);
	}
	/**
	 * ステータスコードをセットする
	 * @param status ステータスコード
	 */
	public void setStatus(final int status){
		mFile.setStatus(status);
	}

	/**
	 * Totalサイズをセットする。
	 * @param totalSize Totalサイズ
	 */
	public void setTotalSize(final long totalSize){
		mFile.setTotalSize(totalSize);
	}

	/**
	 * ファイルパスを取得する
	 * @return　ファイルパス
	 */
	public String getFilePath(){
		return mFile.getFilepath();
	}
	/**
	 * ファイルのパスをセットする。
	 * @param path ファイルパス
	 */
	public void  setFilePath(final String path){
		mFile.setFilepath(path);
	}
	/**
	 * ファイルタイプを取得する
	 * @return ファイルタイプ
	 */
	public int getFileType(){
		return mFile.getFileType();
	}

	/**
	 * ユーザ起因による処理のInterruptedかをセット
	 * @param flag 処理失敗時のユーザ起因判定
	 */
	public void setUsrInterrupted(final boolean flag){
		// This flag lives only in the wrapper and is never written to the DownloadFile; a new
		// wrapper for the same file starts with false.
		mUsrInterrupted = flag;
	}

	/**
	 * ユーザ起因による処理のInterruptedか否かを取得
	 * @return ユーザ起因による処理のInterruptedか
	 */
	public boolean isUsrInterrupted(){
		return mUsrInterrupted;
	}

	/**
	 * コピー回数をセットする。
	 * @param num コピー回数
	 */
	public void setCopyCount(int num){
		mFile.setCopyCount(num);
	}

	/**
	 * ファイルIDをセットする。
	 * @param fileId ファイルID
	 */
	public void setFileId(String fileId){
		mFile.setFileId(fileId);
	}

	public OutputFormatType getOutputFormatType() {
		return mFile.getOutputFormatType();
	}

	public long getTaskId() {
		return mFile.getTaskId();
	}

}
