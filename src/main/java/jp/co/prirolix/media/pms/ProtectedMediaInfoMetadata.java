/*
 * Reads metadata of protected media files through native code and turns it into MediaInfo objects.
 * The static block loads the native libraries and runs native_init once, before any instance
 * exists. Each instance records the CCM database path from the context in a Properties object.
 * createInfo picks the native reader by file type and rejects results that lack a MIME type or
 * title.
 */
package jp.co.prirolix.media.pms;

import android.content.Context;

import java.io.IOException;
import java.util.Properties;

import jp.co.prirolix.dlna.DataFormatException;
import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.dlna.media.ChapterList;
import jp.co.prirolix.util.CcmInfo;
import jp.co.prirolix.util.Log;

public class ProtectedMediaInfoMetadata
{
    /**
     * AFS ファイルを示す値。
     */
    public static final int FILE_TYPE_AFS = 100;
	
	public static final int FILE_TYPE_SDV = 200;

	/*
	 * プロパティのキー 
	 */
	// CCM用データベースパス
	private static final String PROP_KEY_CCM_DB_PATH = "CCM.DB.PATH";

	private static String TAG = "PMIR";
	private static String SCHEMA_LOCAL_CRYPTO = "afs://";

	private Properties m_prop;
	
	static
	{
		PmssLoader.loadLibrary();
		native_init();
	}
	
	public ProtectedMediaInfoMetadata(Context context)
	{
		// The path is stored under CCM.DB.PATH and is read back through getProperty.
		final String appInstPath = CcmInfo.getCcmDatabasePath(context);
		
		m_prop = new Properties();
		
		m_prop.put(PROP_KEY_CCM_DB_PATH, appInstPath);
	}
	
	public MediaInfo createInfo(String path, int fileType) throws UnsupportedMediaFormatException
	{
		Log.v(TAG, "createInfo called. " + path);
		
		if (path == null)
		{
			throw new IllegalArgumentException();
		}
		
		String tmpPath = path;
		MediaInfo mi = new MediaInfo();
		if (fileType == FILE_TYPE_AFS)
		{
			tmpPath = SCHEMA_LOCAL_CRYPTO + path;
	
			// ネイティブメソッドで詳細情報を取得する。
			native_getMetadata(tmpPath, mi);
		}
		else if (fileType == FILE_TYPE_SDV)
		{
			native_getMetadata4sdv(tmpPath, mi);
		}
		else
		{
			throw new IllegalArgumentException();
		}
		
		// A result missing either the MIME type or the title is rejected as an unsupported format.
		if (mi.getMimeType() == null || mi.getTitle() == null)
		{
			Log.d(TAG, "size:" + mi.getSize() + " mimeType:" + mi.getMimeType()
					+ " title:" + mi.getTitle());
			throw new UnsupportedMediaFormatException("invalid content.");
		}
		
		mi.setDisplayName(mi.getTitle());
		// The data field holds the path given to the native reader, which is prefixed for AFS and
		// raw for SDV.
		mi.setData(tmpPath);
		
		return mi;
	}
	
	public MediaInfo createEmptyInfo(String path)
	{
		Log.v(TAG, "createEmptyInfo called. " + path);
		
		if (path == null)
		{
			throw new IllegalArgumentException();
		}
		
		MediaInfo mi = new MediaInfo();
		// Always adds the AFS prefix, whatever the file type, and fills in no other metadata.
		mi.setData(SCHEMA_LOCAL_CRYPTO + path);
		
		return mi;
	}
	
	public void updateInfo(String path, final MediaInfo info)
	{
		Log.v(TAG, "updateInfo called. " + path);
		
		// Apart from this null check, the method leaves info unchanged.
		if (path == null)
		{
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * duration形式の文字列をミリ秒に変換する。
	 * @param str duration形式の文字列
	 * @return ミリ秒。変換できない場合は-1
	 */
	private static long convDuration2Msec(String str)
	{
		long msec = -1;
		final Duration duration;
		try
		{
			duration = new Duration(str);
		}
		catch (DataFormatException e)
		{
			// Returns -1 when the string cannot be parsed as a Duration.
			return msec;
		}
		
    	Log.d(TAG, "str:" + str + ", msec:" + duration.getTimeMillis());
    	msec = duration.getTimeMillis();
		
		return msec;
	}

	private static void setChapter(String chapters, final MediaInfo info)
	{
		if (chapters == null)
		{
			return;
		}
		
		// On a parse or read failure the stack trace is printed and info is left as it was; the
		// exception is not passed on.
		try
		{
			final ChapterList chapterList = new ChapterList(chapters);
			
			info.setChapTimeCount(chapterList.getCount());
			info.setChapTime(chapterList.getChapterInfo());
			
			Log.d(TAG, "count:" + chapterList.getCount());
			Log.d(TAG, "csv:" + chapterList.getChapterInfo());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (DataFormatException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 指定されたプロパティキーに関連するプロパティ値を返します。
	 * @param key	プロパティキー
	 * @return	プロパティを検索できなった場合は、nullを返します
	 */
	private String getProperty(String key)
	{
		return (m_prop == null ? null : m_prop.getProperty(key));
	}
	
    private final native void native_getMetadata(String uri, MediaInfo info);
    private final native void native_getMetadata4sdv(String path, MediaInfo info);
    private static final native void native_init();
    private final native void native_setMetadata(String uri, MediaInfo info);

}
