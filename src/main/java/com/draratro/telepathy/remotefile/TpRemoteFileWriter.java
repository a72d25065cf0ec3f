package com.draratro.telepathy.remotefile;

import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.common.core.TpID;
import com.draratro.telepathy.common.core.TpKeyValueContainer;

/*!
 * TpRemoteFileWriterのjavaラッパー
 */
public class TpRemoteFileWriter implements TpError{
	/**
	 * Handle to the native writer. Only the private constructor sets it, with the pointer from a
	 * successful jniCreate, and every method passes it to native code unchanged.
	 */
	private long nativePtr;
	static private final native int jniCancel(long ptr);
	static private final native int jniClose(long ptr,int mode);
	static private final native int jniCreate(long[] ptr,long fileContextPtr);
	static private final native int jniCreate(long[] ptr,long managerPtr,byte[] ID,String userName);
	static private final native int jniFree(long ptr);
	static private final native int jniOpen(long ptr,String fileName,long size,long time,long buffSize,int priority, int  blocking);
	static private final native int jniOpen(long ptr,String fileName,long size,long time,long containerPtr,long buffSize,int priority, int  blocking);
	static private final native int jniWrite(long ptr,byte[] buffer, long offset,long[] written,int size);

	/*!
	 * ファイル送信キャンセル
	 * @return 0:成功、!0:失敗
	 */
	public int cancel(){
		return jniCancel(nativePtr);
	}
	/*!
	 * ファイル送信終了
	 * @param error 終了エラーコード
	 * @return 0:成功、!0:失敗
	 */
	public int close(int error){
		return jniClose(nativePtr,error);
	}
	/*!
	 * 再利用をやめる
	 * @return 0:成功、!0:失敗
	 */
	public int free(){
		return jniFree(nativePtr);
	}
	/*!
	 * ネイティブポインタ取得
	 * @returns ネイティブポインタ
	 */
	public long getNativePtr(){
		return nativePtr;
	}
	/*!
	 * ファイル送信開始通知
	 * @param fileName 送信ファイル名
	 * @param size 送信ファイルサイズ
	 * @param time 送信ファイルのタイムスタンプ(time_t)
	 * @param buffSize 送信バッファサイズ
	 * @param priority 送信レート(0:遅い,1:普通,2:速い)
	 * @param flag IDによらず同一のライタでファイルを送信するかのフラグ(0:毎回違うライタ,1:同じライタ)
	 * @return 0:成功、!0:失敗
	 */
	public int open(String fileName,long size,long time,long buffSize,int priority,int flag){
		if(fileName==null){
			// A null file name returns 2 without calling native code. Every null-argument check in
			// this class uses this same code.
			return 2;
		}
		return jniOpen(nativePtr ,fileName,size,time,buffSize,priority,flag);
	}
	
	/*!
	 * ファイル送信開始通知
	 * 独自キー値のセットが可能。
	 * @param fileName 送信ファイル名
	 * @param size 送信ファイルサイズ
	 * @param time 送信ファイルのタイムスタンプ(time_t)
	 * @param info キー値コンテナ
	 * @param buffSize 送信バッファサイズ
	 * @param priority 送信レート(0:遅い,1:普通,2:速い)
	 * @param flag IDによらず同一のライタでファイルを送信するかのフラグ(0:毎回違うライタ,1:同じライタ)
	 * @return 0:成功、!0:失敗
	 */
	public int open(String fileName,long size,long time,TpKeyValueContainer info,long buffSize,int priority,int flag){
		if(fileName==null){
			return 2;
		}
		long containerPtr;
		// The container is optional. A null info is passed to native code as pointer 0.
		if(info==null){
			containerPtr=0;
		} else {
					containerPtr=info.getNativePtr();
		}
		return jniOpen(nativePtr ,fileName,size,time,containerPtr,buffSize,priority,flag);
	}
	
	
	
	/*!
	 * ファイル送信
	 * @param buffer 送信データ
	 * @param offset バッファ位置オフセット
	 * @param written 送信済みサイズ
	 * @param size 送信サイズ
	 * @return 0:成功、!0:失敗
	 */
	public int write(byte[] buffer, long offset,long[] written,int size){
		if(buffer==null){
			return 2;
		}
		// buffer and the one-element written array are both required. Each null returns 2 before
		// the native call.
		if(written==null){
			return 2;
		}
		return jniWrite(nativePtr,buffer,offset,written,size);
	}
	/*!
	 * ライタの作成（TpRemoteFileContext版）
	 * @param out 作成されたライタのポインタ
	 * @param context TpRemoteFileContext
	 * @return 0:成功、!0:失敗
	 */
	public static int create(TpRemoteFileWriter[] out,TpRemoteFileContext context){
		if(out==null||context==null){
			return 2;
		}
		long[] ptr=new long[1];
		int err=jniCreate(ptr,context.getNativePtr());
		// On failure out[0] is left untouched, so callers must check the return code before
		// reading it.
		if(err!=0){
			return err;
		}
		out[0]=new TpRemoteFileWriter(ptr[0]);
		return err;
	}
	/*!
	 * ライタの作成(TpRemoteFileManager版)
	 * @param out ライタのポインタ
	 * @param manager TpRemoteFileManager
	 * @param partnerID パートナID
	 * @param userName ユーザ名（終端は0）
	 */
	 static public int create(TpRemoteFileWriter[] out,TpRemoteFileManager manager,TpID partnerID,String userName){
		if(out==null||manager==null||partnerID==null){
			return 2;
		}
		long[] ptr=new long[1];
		int err=jniCreate(ptr,manager.getNativePtr(),partnerID.getVal(),userName);
		if(err!=0){
			return err;
		}
		out[0]=new TpRemoteFileWriter(ptr[0]);
		return err;
	 }
	/*!
	 * ライタの作成(TpRemoteFileManager版)
	 * @param out ライタのポインタ
	 * @param manager TpRemoteFileManager
	 * @param partnerID パートナID
	 */
	static public int create(TpRemoteFileWriter[] out,TpRemoteFileManager manager,TpID partnerID){
		// Passes a null user name. The four-argument overload does not check userName for null.
		return create(out,manager,partnerID,null);
	}
	/**
	 * Private, so instances only come from create, each wrapping a pointer that jniCreate returned
	 * with code 0.
	 */
	private TpRemoteFileWriter(long newPtr){
		nativePtr=newPtr;
	}
}
