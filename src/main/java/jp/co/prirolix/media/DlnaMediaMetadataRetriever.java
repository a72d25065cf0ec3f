/*
 * Wraps android.media.MediaMetadataRetriever through reflection so still frames can be pulled from
 * a media path and resized if asked. The static initializer looks up the class and its
 * setDataSource, getFrameAtTime and release methods once. It sets m_supported only on API level 14
 * or later. Each instance holds one retriever in m_obj, guarded by mReleaseLock. setDataSource
 * must run before getFrameAtTime, and once release has run both throw IllegalStateException.
 */
package jp.co.prirolix.media;

import android.graphics.Bitmap;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.co.prirolix.util.Log;

/*
 * 
 * 静止画取得機能処理のラッパークラス
 *
 */
public class DlnaMediaMetadataRetriever {
	/**
	 * Option values passed unchanged as the int option argument of
	 * MediaMetadataRetriever.getFrameAtTime.
	 */
	public static final int OPTION_PREVIOUS_SYNC	= 0;	/* MediaMetadataRetriever	*/
	public static final int OPTION_NEXT_SYNC	= 1;	/* MediaMetadataRetriever	*/
	public static final int OPTION_CLOSEST_SYNC	= 2;	/* MediaMetadataRetriever	*/
	public static final int OPTION_CLOSEST = 3			/* MediaMetadataRetriever	*/
;
	private static final String TAG = "DlnaMediaMetadataRetriever";
	/**
	 * Guards m_obj and m_released so that setDataSource, getFrameAtTime and release never touch
	 * the retriever at the same time.
	 */
	private final Object mReleaseLock = new Object();
	private Object m_obj = null;
	private boolean m_released = false;
	static Class<?> m_clazz = null;
	static Method m_method_setDataSource = null;
	static Method m_method_getFrameAtTime = null;
	static Method m_method_release       = null;
	/**
	 * True only when the class and all three methods were found; setDataSource and getFrameAtTime
	 * throw UnsupportedOperationException when it is false, and release does nothing.
	 */
	static boolean m_supported = false;

	static {
		Log.d(TAG, "sdk.version=" + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				m_clazz = Class.forName("android.media.MediaMetadataRetriever");
			} catch (Exception e) {
				e.printStackTrace();
				// Rethrowing from the static initializer makes class initialization fail, so the
				// class cannot be used at all where the lookup fails.
				throw new RuntimeException(e);
			}
			try {
				m_method_setDataSource = m_clazz.getMethod("setDataSource", String.class, Map.class);
				m_method_getFrameAtTime = m_clazz.getMethod("getFrameAtTime", long.class, int.class);
				m_method_release = m_clazz.getMethod("release");
			} catch (SecurityException se) {
				se.printStackTrace();
				throw new RuntimeException(se);
			} catch (NoSuchMethodException nsme) {
				nsme.printStackTrace();
				throw new RuntimeException(nsme);
			}
			m_supported = true;
			
			Log.d(TAG, "Supported.");
		} else {
			Log.d(TAG, "Not Supported.");
		}
	}
	
	/**
	 * コンテンツ情報を設定する
	 * @parm	path	メディアファイルパス
	 * @throws	IllegalArgumentException	引数にnullを渡された場合
	 * @throws	IllegalStateException	一度releaseが呼ばれた場合
	 * @throws	VideoDecodeException	DLNAデコードエラーが発生した場合
	 */
	public void setDataSource(final String path) throws VideoDecodeException {
		Log.v(TAG, "setDataSource is called.");
		// The null check comes before the support check, so a null path is rejected even on an
		// unsupported platform.
		if (path == null) {
			// nullチェック
			throw new IllegalArgumentException("path == null");
		}
		Log.v(TAG, "path : " + path);

		if ( m_supported == false ) {
			throw new UnsupportedOperationException();
		}
		synchronized(mReleaseLock){
			// リソースのReleaseチェック
			if((m_released == true)) {
				throw new IllegalStateException();
			}
			// A second call frees the previous retriever first; a failure there is only printed,
			// so the new source is still set.
			if (m_obj != null) {
				try {
					m_method_release.invoke(m_obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				m_obj = null;
			}
			Map<String, String> map = new HashMap<String, String>();
			try {
				m_obj = m_clazz.newInstance();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
				throw new UnsupportedOperationException();
			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new UnsupportedOperationException();
			}
			try {
				// A failure inside the platform call arrives as InvocationTargetException and is
				// reported as VideoDecodeException; m_obj then keeps the new instance even though
				// no source was set.
				m_method_setDataSource.invoke(m_obj, path, map);
			} catch (InvocationTargetException ite) {
				ite.getCause().printStackTrace();
				throw new VideoDecodeException();
			} catch (Exception e) {
				throw new VideoDecodeException();
			}

		}
	}

	/**
	 * 静止画を取得する
	 * @parm	timeUs	取得する再生位置
	 * @parm	option	取得オプション(OPTION_*)
	 * @param	parameter	スケーリングパラメータ(nullの場合はスケーリングしない)
	 * @throws	UnsupportedMediaException	非対応形式の場合
	 * @throws	VideoDecodeException　それ以外のデコードエラーが発生した場合
	 * @return	静止画
	 */
	public Bitmap getFrameAtTime(final long timeUs, int option, final ScaleParameter parameter) throws UnsupportedMediaException,VideoDecodeException{
		Bitmap ret = null;
		Log.v(TAG, "getFrameAtTime is called.");
		BitmapBox box = new BitmapBox();

		if ( m_supported == false ) {
			throw new UnsupportedOperationException();
		}
		
		synchronized(mReleaseLock) {
            // リソースのReleaseチェック
			if(m_released || m_obj == null) {
				throw new IllegalStateException();
            }
			try {
				ret = (Bitmap)m_method_getFrameAtTime.invoke(m_obj, timeUs, option);
			} catch (InvocationTargetException ite) {
				ite.getCause().printStackTrace();
				throw new VideoDecodeException();
			} catch (Exception e) {
				throw new VideoDecodeException();
			}
			
			// Bitmapが取得出来ない場合,例外を投げる
			if(ret == null) {
				throw new VideoDecodeException();
			}
		}
		
		// スケーリング処理実行
		if(!(parameter == null)){
			Log.v(TAG,"" + ret.getWidth() + "x" + ret.getHeight() + "->" + parameter.getWidth() + "x" + parameter.getHeight());
			if(parameter.getScaleType() == ScaleParameter.ScaleType.BOX){
				ret = box.create(ret,parameter);
			}else if(parameter.getScaleType() == ScaleParameter.ScaleType.FILL){
				// 引き伸ばすパターンは特に処理は無し
			}else{
				throw new IllegalArgumentException();
			}
			
			ret = Bitmap.createScaledBitmap(ret, parameter.getWidth(),parameter.getHeight(), true);
		}
		return ret;
	}

	/**
	 * デコードに必要なメモリを開放するメソッドです.
	 */
	public void release() {
		Log.v(TAG, "release is called.");
		synchronized(mReleaseLock) {
            // リソースのReleaseチェック
			if(m_released == false && m_supported) {
				// setDataSourceで生成済みのインスタンスがあればそれを解放する
				if (m_obj == null) {
					// When setDataSource was never called, a retriever is created here just to be
					// released, so m_released is set by the same path either way.
					try {
						m_obj = m_clazz.newInstance();
					} catch (IllegalAccessException iae) {
						iae.printStackTrace();
						throw new UnsupportedOperationException();
					} catch (InstantiationException ie) {
						ie.printStackTrace();
						throw new UnsupportedOperationException();
					}
				}
				try {
					m_method_release.invoke(m_obj);
				} catch (Exception e) {
					// If the platform release fails, m_released stays false, so a later call tries
					// again.
					throw new RuntimeException(e);
				}
				m_released = true;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		} finally {
			super.finalize();
        }
	}

	/**
	 * スケーリングするパラメータ情報を定義します.
	 * 
	 */
	public static final class ScaleParameter {
		/**
		 * スケーリングタイプの種類を定義する列挙型です.
		 * 
		 */
		public enum ScaleType {
			/** Stretch the image to fill the dimensions of the View. */
			FILL,
			/** Fit the image within the dimensions of the View. */
			BOX
		};

		/** スケーリングするタイプ(フィルなのかボックスなのか). */
		private final ScaleType mScaleType;
		/** 表示する幅. */
		private final int mWidth;
		/** 表示する高さ. */
		private final int mHeight;
		/**
		 * 初期化.
		 * 
		 * @param scaleType
		 *            スケーリングタイプ
		 * @param width
		 *            幅
		 * @param height
		 *            高さ
		 */
		public ScaleParameter(final ScaleType scaleType, final int width, final int height) {
			// Only the type is checked; width and height reach Bitmap.createScaledBitmap
			// unchecked.
			if(scaleType == null){
				throw new IllegalArgumentException("scaleType == null");
			}
			
			mScaleType = scaleType;
			mWidth = width;
			mHeight = height;
		}
		/**
		 * スケーリングタイプを取得します.
		 * 
		 * @return スケーリングタイプ
		 */
		public ScaleType getScaleType() {
			return mScaleType;
		}
		/**
		 * 幅を取得します.
		 * 
		 * @return 幅
		 */
		public int getWidth() {
			return mWidth;
		}
		/**
		 * 高さを取得します.
		 * 
		 * @return 高さ
		 */
		public int getHeight() {
			return mHeight;
		}
	}
}
