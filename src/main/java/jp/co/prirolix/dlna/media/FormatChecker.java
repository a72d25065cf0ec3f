/*
 * Wraps a native format checker that builds or completes DLNA ContentItem metadata from media
 * files. The static block loads the native libraries and runs native_setup once per class load;
 * each constructor then initialises the native side with a configuration file path and an external
 * storage path. m_status gates every call: start() moves STOP to RUNNING, stop() returns to STOP,
 * release() ends in RELEASED from STOP or RUNNING, and create, fillup, pause and resume throw
 * IllegalStateException unless RUNNING. After each native create or fillup, the protocol info of
 * the returned item's res entries is rebuilt through updateProtocolInfo.
 */
package jp.co.prirolix.dlna.media;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.FourthField;
import jp.co.prirolix.dlna.MimeType;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.util.CommonLoader;
import jp.co.prirolix.util.IconvLoader;
import jp.co.prirolix.util.Log;

public class FormatChecker {

	private static final String PANASONIC_COM_PN = "PANASONIC.COM_PN";

	static {
		IconvLoader.loadLibrary();
		CommonLoader.loadLibrary();
		// Runs before any constructor can execute, so the native module is set up before
		// native_init.
		native_setup();
	}

	/* ステータス */
	// 停止
	public static final int FORMAT_CHECKER_STATUS_STOP			= 0;
	// 稼動中
	public static final int FORMAT_CHECKER_STATUS_RUNNING		= 1;
	// リソース解放済み
	public static final int FORMAT_CHECKER_STATUS_RELEASED		= 2;


	// FillUp区分
	// 項目exist なし
	public static final int FORMAT_CHECK_TYPE_NOT_FILLUP		= 0;
	// 項目exist あり
	public static final int FORMAT_CHECK_TYPE_FILLUP			= 1;
	// 情報更新あり
	public static final int FORMAT_CHECK_TYPE_UPDATE			= 2;

	/*
	 * native privateメンバ
	 */
	private volatile int		m_native_formatChecker	= 0;

	private static String	TAG				= "ItemChecker";

	/*
	 * private/Packageメンバ
	 */
	private int				m_status				= FORMAT_CHECKER_STATUS_STOP;

	/**
	 * コンストラクタ
	 */
	public FormatChecker(String confFilePath) {

		if(confFilePath == null){
			// IllegalArgument
			throw new IllegalArgumentException();
		}

		// 外部ストレージの取得
		String exStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

		Log.d(TAG, "confFilepath: " + confFilePath + ", exStoragePath: " + exStoragePath);
		// The storage path here is the platform default; the second constructor takes it from the
		// caller and passes it on unchecked.
		native_init(confFilePath, exStoragePath);
		m_status = FORMAT_CHECKER_STATUS_STOP;
	}


	/**
	 * コンストラクタ
	 */
	public FormatChecker(String confFilePath, String exStoragePath) {

		if(confFilePath == null){
			// IllegalArgument
			throw new IllegalArgumentException();
		}
		Log.d(TAG, "confFilepath: " + confFilePath + ", exStoragePath: " + exStoragePath);
		native_init(confFilePath, exStoragePath);
		m_status = FORMAT_CHECKER_STATUS_STOP;
	}


	/**
	 * 有効化（インタラプト状態をリセットし、呼び出し可能状態にする）
	 */
	public void start() {
		//ステータス確認
		if(m_status != FORMAT_CHECKER_STATUS_STOP) {
			// WrongStateException
			throw new IllegalStateException();
		}

		// Clears any interrupt left by an earlier stop() so native work can run again after a
		// restart.
		native_resetInterruptedState();
		m_status = FORMAT_CHECKER_STATUS_RUNNING;
	}

	/**
	 * 処理停止
	 */
	public void stop() {
		//ステータス確認
		if(m_status != FORMAT_CHECKER_STATUS_RUNNING) {
			// WrongStateException
			throw new IllegalStateException();
		}

		// Native work is interrupted before the status returns to STOP; the next start() resets
		// that interrupt.
		native_interrupt();
		m_status = FORMAT_CHECKER_STATUS_STOP;
	}

	/**
	 * FormatChecker解放。
	 */
	public void release() {
		//ステータス確認
		if(m_status == FORMAT_CHECKER_STATUS_RELEASED) {
			// WrongStateException
			throw new IllegalStateException();
		}

		// A running checker is interrupted before its native resources are freed, so release()
		// works from either live state; a second release() throws.
		if (m_status == FORMAT_CHECKER_STATUS_RUNNING) {
			// 稼動中 -> 停止
			native_interrupt();
		}

		native_release();
		m_status = FORMAT_CHECKER_STATUS_RELEASED;
	}


	/**
	 * ファイルパスからContentItemを作成する。
	 *
	 * @param 		filePath		ファイルパス
	 * @return		ContentItem 	FormatCheck後のContentItem
	 * @throws 		IllegalStateException    	動作状態(STOP/RELEASED)
	 * @throws 		FileNotFoundException	存在しないファイル
	 */
	public ContentItem create(String filePath) throws FileNotFoundException {

		//ステータス確認
		if(m_status != FORMAT_CHECKER_STATUS_RUNNING) {
			// WrongStateException
			throw new IllegalStateException();
		}

		// File存在確認
		if (filePath == null) {
			// InvalidArgumentException
			throw new IllegalArgumentException();
		}

		File file = new File(filePath);

		// The file is checked in Java, so a missing path raises FileNotFoundException before any
		// native call.
		if (!file.exists()) {
			// FileNotFoundException
			throw new FileNotFoundException();
		}

		ContentItem fillupItem = native_create(filePath);

		//JNIから受け取ったContentItemのProtocolInfoから、新しいProtocolInfoオブジェクトを生成する。
		ProtocolInfo  transProtocol = fillupItem.getAllRes().get(0).getProtocolInfo();
		// Only the first res is rebuilt: it gets a fresh ProtocolInfo filled in UPDATE mode, so
		// its third field and the fourth-field values copied by updateProtocolInfo come from the
		// native result.
		ProtocolInfo newProtocol = new ProtocolInfo();
		updateProtocolInfo(transProtocol, newProtocol, FORMAT_CHECK_TYPE_UPDATE);
		fillupItem.getAllRes().get(0).setProtocolInfo(newProtocol);

		return fillupItem;
	}


	/**
	 * ContentItemからのFillupを開始する
	 *
	 * @param 		inContent       FillUp対象content
	 * @param 		option 			オプション
	 * @param 		fillupType		FillUpの方法 (FORMAT_CHECK_TYPE_FILLUP, FORMAT_CHECK_TYPE_UPDATE)
	 * @return		ContentItem		FormatCheck後のContentItem
	 * @throws 		IllegalArgumentException	不正なオブジェクトを検知
	 * @throws 		FileNotFoundException	存在しないファイル
	 */
	public ContentItem fillup(ContentItem inContent, int option, int fillupType) throws FileNotFoundException{

		//ステータス確認
		if(m_status != FORMAT_CHECKER_STATUS_RUNNING) {
			// WrongStateException
			throw new IllegalStateException();
		}

		ContentItem fillupItem = null;

		// A null or empty res list is rejected because the file path below is taken from the first
		// res.
		if(inContent == null || inContent.getAllRes() == null || inContent.getAllRes().size() == 0){
			throw new IllegalArgumentException();
		}

		// File存在確認
		File file = new File(inContent.getAllRes().get(0).getTransmitFilePath());
		// Only the first res's file is checked for existence.
		if (!file.exists()) {
			// FileNotFoundException
			throw new FileNotFoundException();
		}

		//JNIに受け渡す前に、各resのprotocolInfoを取得し一時的に保持する
		int size = inContent.getAllRes().size();
		List<ProtocolInfo> protocolList = new ArrayList<ProtocolInfo>(size);

		for(int i = 0 ; i < size ; i++){
			//取得元のProtocolInfoがnullの場合、新しく作成する。
			ProtocolInfo getProtocol = inContent.getAllRes().get(i).getProtocolInfo();
			if(getProtocol == null){
				// A missing protocol info is replaced by an empty one so the restore loop below
				// always has an object to update.
				getProtocol = new ProtocolInfo();
			}
			protocolList.add(getProtocol);
		}

		// The saved protocol objects are put back onto the returned item below, one per input res.
		fillupItem = native_fillup(inContent, option, fillupType);

		//JNIから受け取ったContentItemのProtocolInfoを、保持していたProtocolInfoに反映する。
		for(int i = 0 ; i < size ; i++){
			// The loop reads size entries from the returned item, so that item needs at least as
			// many res entries as the input.
			ProtocolInfo transProtocol = fillupItem.getAllRes().get(i).getProtocolInfo();
			ProtocolInfo newProtocol = protocolList.get(i);
			// With FORMAT_CHECK_TYPE_FILLUP the saved objects come back unchanged; only
			// FORMAT_CHECK_TYPE_UPDATE copies the native values into them.
			updateProtocolInfo(transProtocol, newProtocol, fillupType);
			fillupItem.getAllRes().get(i).setProtocolInfo(newProtocol);
		}

		return fillupItem;
	}

	/**
	 * FormatChecker中断
	 */
	public void pause() {

		//ステータス確認
		if(m_status != FORMAT_CHECKER_STATUS_RUNNING) {
			// WrongStateException
			throw new IllegalStateException();
		}

		// m_status stays RUNNING while paused; the pause is tracked only on the native side, and
		// stop() or release() remain allowed.
		native_pause();

	}

	/**
	 * FormatChecker再開
	 */
	public void resume() {

		//ステータス確認
		if(m_status != FORMAT_CHECKER_STATUS_RUNNING) {
			// WrongStateException
			throw new IllegalStateException();
		}

		native_resume();
	}

	public int getStatus(){
		return m_status;
	}

	/**
	 * mime/typeから変換可能なファイル拡張子一覧を取得する
	 */
	public List<String> checkExtension(ProtocolInfo protocolInfo){

		String result = null;
		List<String> extensionList = new ArrayList<String>();
		//JNIへはstring形式でデータを渡す
		if(protocolInfo == null){
			//InvalidArgument
			throw new IllegalArgumentException();
		}
		{
			FourthField fourth = protocolInfo.getFourthField();
			String dTcpValue = null;
			if(fourth != null){
				 // Reads the fourth-field extra parameter stored under the class's key constant.
				 dTcpValue = fourth.getOtherParam(PANASONIC_COM_PN);
			}

			if (dTcpValue != null){
				// A value of "MPO_3D" yields the single extension ".MPO" without asking the native
				// side.
				if ( dTcpValue.compareTo("MPO_3D") == 0 ){
					Log.v(TAG, "extension:" + "." + "MPO");
					extensionList.add( "." + "MPO" );
					return extensionList;
				}
			}
		}

		MimeType transMime = protocolInfo.getThirdField();

		if(transMime == null){
			// IllegalArgument
			throw new IllegalArgumentException();
		}
		//変換可能拡張子一覧を取得
		result = native_checkExtension( transMime.toString() );
		//Listに詰め替え
		if (result != null){
			// A limit of -1 keeps empty pieces: a native result "a b " gives ["a", "b", ""].
			String [] tmpArray = result.split(" ", -1);
			for (int i=0; i<tmpArray.length; i++){
				Log.v(TAG, "extension[" + i + "]:" + tmpArray[i]);
				extensionList.add(tmpArray[i]);
			}
		}
		// A null native result gives an empty list.
		return extensionList;
	}

	/**
	 * JNIのnative ProtocolInfoの値をJAVA側の引数ProtocolInfoに登録する
	 */
	private void updateProtocolInfo(ProtocolInfo nativeProtocol, ProtocolInfo javaProtocol, int fillupType) {
		// DLNAInfoはUpdateの場合のみ更新
		if (fillupType == FORMAT_CHECK_TYPE_UPDATE ) {
			// 3rdFieldの値をコピー
			javaProtocol.setThirdField(nativeProtocol.getThirdField());

			// 4thFieldの値をコピー
			FourthField nativeFourthField = nativeProtocol.getFourthField();
			// The target ProtocolInfo must already have a fourth field, since its values are
			// written into it in place.
			FourthField javaFourthField =  javaProtocol.getFourthField();
			javaFourthField.setPnParam(nativeFourthField.getPnParam());

			// Of the extra fourth-field parameters, only the one under the key constant is carried
			// over.
			String dTcpValue = nativeFourthField.getOtherParam(PANASONIC_COM_PN);
			if (dTcpValue != null ) {
				// The buffer holds just the key string used to store the value.
				StringBuffer temp = new StringBuffer();
				temp.append(PANASONIC_COM_PN);
				javaFourthField.getOtherParams().set(temp.toString(), dTcpValue);
			}

		}

	}

	/*
	 * JNI I/F
	 */

	/**
	 * 利用モジュールのセットアップ
	 */
	private static final native void native_setup();


	/**
	 * native FormatCheckerの取得
	 */
	private final native void native_init(String confFilepath, String exStoragePath);


	/**
	 * 処理の一時中断
	 */
	private final native void native_pause();


	/**
	 * 一時中断中の処理を再開
	 */
	private final native void native_resume();


	/**
	 * native FormatCheckerのインタラプト
	 */
	private final native void native_interrupt();


	/**
	 * native FormatChekerリソースの開放
	 */
	private final native void native_release();

	/**
	 * native FormatChekerインタラプト状態のリセット
	 */
	private final native void native_resetInterruptedState();

	/**
	 * FIllup実行
	 */
	private final native ContentItem native_fillup(ContentItem inContent,
												   int option, int fillupType);

	/**
	 * ファイルパスからContentItem生成
	 */
	private final native ContentItem native_create(String filePath);

	/**
	 * MIMETYPEから拡張子一覧取得
	 */
	private final native String native_checkExtension(String mime);
}
