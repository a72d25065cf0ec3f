/*
 * Runs one download through native code. The constructor passes the read and write settings and
 * the CCM database path to native_setup, and it sets up the progress handler. start checks that
 * the status is still initialized, optionally checks the Wi-Fi access point for DTCP-IP content,
 * then calls native_start with the stored timeouts and interface name. release frees the native
 * resources. Native code reports progress through the static postNotifyProgressFromNative, which
 * posts the two sizes to an EventHandler on a Looper thread; the handler calls notifyProgress,
 * which reaches the listener only while the native processor is set and the status is running. The
 * static initializer loads the library and runs native_init before any instance is made.
 */
package jp.co.prirolix.dlna.dn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.util.ArrayList;

import jp.co.prirolix.dlna.HttpProtocolException;
import jp.co.prirolix.dlna.HttpResponseException;
import jp.co.prirolix.dlna.UnprotectedAccesspointException;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.dlna.media.ChapterList;
import jp.co.prirolix.io.FileBrokenException;
import jp.co.prirolix.io.FileNumOverException;
import jp.co.prirolix.io.FullSpaceException;
import jp.co.prirolix.io.SizeTooLargeException;
import jp.co.prirolix.io.UnsupportedFileFormatException;
import jp.co.prirolix.net.NetworkAuthenticationChecker;
import jp.co.prirolix.net.WifiStatus;
import jp.co.prirolix.security.CcmServiceLimitException;
import jp.co.prirolix.security.DebuggerDetectedException;
import jp.co.prirolix.security.dtcp.AuthenticationException;
import jp.co.prirolix.security.dtcp.DeviceCertificateException;
import jp.co.prirolix.security.dtcp.DtcpipServiceLimitException;
import jp.co.prirolix.security.dtcp.DtcpipServiceNotRunningException;
import jp.co.prirolix.security.dtcp.NotAccessibleException;
import jp.co.prirolix.security.dtcp.RemoteAccessLimitException;
import jp.co.prirolix.security.dtcp.RemoteAccessUnregisteredException;
import jp.co.prirolix.security.dtcp.RevocationListUnusableException;
import jp.co.prirolix.security.dtcp.SecretParamException;
import jp.co.prirolix.security.dtcp.UnsupportedDtcpOperationException;
import jp.co.prirolix.util.CcmInfo;
import jp.co.prirolix.util.Log;

/**
 * ダウンロード実行。状態取得・中断もする。
 *
 */
public class DownloadProcessor
{
    private static final String TAG = "DownloadProcessor";
    /**
     * Held by release and notifyProgress, and briefly at the end of start, so a progress callback
     * cannot run its status check and listener call while native_release runs.
     */
    private final Object mDnProcessorLock = new Object();
    
    /**
     * No Java statement here assigns these handles. notifyProgress treats m_native_dnProcessor ==
     * 0 as having no native processor and drops the update.
     */
    private volatile int m_native_dnProcessor = 0;
    private volatile int m_native_progressListener = 0;
    
    private ChapterList m_chapterList = null;
    private DownloadProgressListener m_progressListener = null;
    private EventHandler m_eventHandler = null;
    private Context m_context = null;
    private String m_niName = null;
    
    /**
     * -1 is what native_start receives unless setTimeOut is called before start.
     */
    private int m_timeOutConnect = -1;
    private int m_timeOutStall = -1;
    
    public DownloadProcessor(
                DownloadReadInfo readInfo, 
                DownloadWriteInfo writeInfo,
                Context context, 
                int cacheSize,
                int bytesPerSeconds, 
                String niName)
            throws IOException, InvalidStoreTypeException, UnsupportedFileFormatException,
            CcmServiceLimitException, RevocationListUnusableException, DebuggerDetectedException,
            DtcpipServiceNotRunningException, DtcpipServiceLimitException, SecretParamException,
            DeviceCertificateException, UnsupportedDtcpOperationException
    {
        // cacheSize is in KB and only its upper bound is checked; bytesPerSeconds must be zero or
        // more. Any failure throws a bare IllegalArgumentException before any native state exists.
        if (readInfo == null 
                || writeInfo == null
                || cacheSize > 100  //上限：100KB
                || bytesPerSeconds < 0)
        {
            throw new IllegalArgumentException();
        }
        
        // Kept so that getDownloadStatusInfo can attach the chapter data to every status snapshot;
        // the native side never supplies it.
        m_chapterList = readInfo.getChapterList();
        native_setup(readInfo, writeInfo, CcmInfo.getCcmDatabasePath(context));
        // KB to bytes, for example 100 becomes 102400.
        native_setDownloadParam(cacheSize * 1024, bytesPerSeconds);
        // The handler is created on the constructing thread, after native_setup succeeds. If
        // native_setup throws, no handler or context is stored.
        prepareEventHandler();
        m_context = context;
        m_niName = niName;
    }
    
    /**
     * Prefers the calling thread's Looper and falls back to the main Looper. If neither exists,
     * m_eventHandler stays null and postNotifyProgressFromNative drops every update.
     */
    private void prepareEventHandler()
    {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) 
        {
            m_eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) 
        {
            m_eventHandler = new EventHandler(this, looper);
        } else 
        {
            m_eventHandler = null;
        }
    }
    
    /**
     * ダウンロードを開始する。
     * すでに開始されていれば例外。Cancel済みでもおなじ。
     * @param checkWifi AP（アクセスポイント）の接続状態を判定するか否かのフラグ。
     * @exception RuntimeException 致命的エラー、またはダウンロード処理がすでに開始されている。
     */
    public void start(boolean checkWifi)
            throws SocketException, HttpResponseException, HttpProtocolException, UnsupportedMediaFormatException,
            FullSpaceException, SizeTooLargeException, FileNumOverException, FileBrokenException,
            UnsupportedFileFormatException, RevocationListUnusableException, DebuggerDetectedException,
            AuthenticationException, NotAccessibleException, DtcpipServiceNotRunningException,
            DtcpipServiceLimitException, SecretParamException, DeviceCertificateException,
            RemoteAccessLimitException, RemoteAccessUnregisteredException
    {
        // getDownloadStatusInfo is called outside the try, so a null snapshot reaches the caller
        // as its own RuntimeException.
        DownloadStatusInfo info = getDownloadStatusInfo();
        try
        {
            // Any status other than initialized, for example running, completed or after a cancel,
            // throws IllegalStateException. The catch turns it into a RuntimeException with no
            // message.
            if (info.getStatus() != DownloadStatusInfo.DN_STATUS_INITIALIZED)
            {
                throw new IllegalStateException();
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException();
        }

        Log.d(TAG, "wificheck:" + checkWifi);

        // Cleartext content (protected type 0) skips the access-point check, even when checkWifi
        // is true.
        if (checkWifi
                && (info.getProtectedType() == DownloadStatusInfo.DN_PROTECTED_TYPE_DTCP_IP_MOVE
                || info.getProtectedType() == DownloadStatusInfo.DN_PROTECTED_TYPE_DTCP_IP_COPY))
        {
            WifiStatus status = NetworkAuthenticationChecker.checkAccessPoint(m_context);
            switch (status)
            {

            case OK_PROTECTED:

                break;

            // Wi-Fi off, no access point found and not connected all end up as a plain
            // SocketException.
            case WIFI_IS_NOT_ENABLED:
            case NO_ACCESS_POINT_FOUND:
            case NO_CONNECTING_ACCESS_POINT:

                Log.d(TAG, "CHECK AP ERROR:" + status.toString());
                throw new SocketException();

            case NOT_PROTECTED:

                Log.d(TAG, "CHECK AP ERROR:" + status.toString());
                throw new UnprotectedAccesspointException();

            default:

                Log.d(TAG, "CHECK AP ERROR:" + status.toString());
                // Any other WifiStatus value stops the start with an unchecked exception.
                throw new RuntimeException("WifiManager is not enable.");

            }
        }
         // wifi check after
        native_start(m_timeOutConnect, m_timeOutStall, m_niName);
        // The lock here covers only the log line; start changes no field under it.
        synchronized(mDnProcessorLock)
        {
            Log.d(TAG, "dnProcessor start end.");
        }
    }
    
    /**
     * nativeで確保したリソースを解放する。
     */
    public void release() {
        
        // A RuntimeException from native_release is swallowed, so release never passes it on to
        // the caller.
        synchronized(mDnProcessorLock) {
            try{ native_release(); }
            catch(RuntimeException e) {  /*異常なし*/ };
        }
    }

    /**
     * @return DownloadStatusInfo インスタンス
     */
    public DownloadStatusInfo getDownloadStatusInfo()
    {
        // Each call gets a new snapshot from native code; null becomes a RuntimeException. When
        // the constructor got a chapter list, its XML, count and time codes are copied into every
        // snapshot.
        DownloadStatusInfo info = native_getDownloadStatusInfo();
        if (info == null)
        {
            throw new RuntimeException();
        }
        
        if (m_chapterList != null)
        {
            info.setChapterInfo(
                    m_chapterList.getChapterListXml(), 
                    m_chapterList.getCount(), 
                    m_chapterList.getTimeCodeList());
        }
        
        return info;
    }

    /**
     * ダウンロードパラメータを設定する。
     */
    public void setDownloadParam(int cacheSize, int bytesPerSeconds)
    {
        // Same rules as the constructor: at most 100 KB of cache, a non-negative rate, then the KB
        // value is turned into bytes.
        if (cacheSize > 100         //上限：100KB
                || bytesPerSeconds < 0)
        {
            throw new IllegalArgumentException();
        }
        
        native_setDownloadParam(cacheSize * 1024, bytesPerSeconds);
    }
    
    /**
     * 接続・ストールのタイムアウトを設定する。
     */
    public void setTimeOut(int connect, int stall)
    {
        // Only stored here; native_start reads them in start, so a call after start has no effect
        // on the running download.
        m_timeOutConnect = connect;
        m_timeOutStall = stall;
    }

    /**
     * ダウンロードの進捗を通知するリスナ。
     *
     */
    public static interface DownloadProgressListener
    {
        public void notify(long current, long total);
    }

    /**
     * The listener is stored before the native call, so a callback that arrives at once already
     * sees it. Native code gets this processor, or null to stop callbacks. cacheSizeKB is passed
     * on as is, without the KB-to-byte step of setDownloadParam, and neither number is checked.
     */
    public void setDownloadProgressListener(
                DownloadProgressListener listener, 
                int cacheSizeKB, 
                int bytesPerSeconds)
    {
        m_progressListener = listener;
        if(m_progressListener == null)
        {
            native_setDownloadProgressListener(
                    null, 
                    cacheSizeKB, 
                    bytesPerSeconds);
        }
        else
        {
            native_setDownloadProgressListener(
                    this, 
                    cacheSizeKB, 
                    bytesPerSeconds);
        }
    }

    /**
     * Called from native code on the native caller's thread, with obj being the processor. It only
     * packs the two sizes into a message with what 0, so the listener runs later on the handler's
     * Looper thread. It does nothing when obj is null or no handler exists.
     */
    private static void postNotifyProgressFromNative(
            Object obj, 
            long cur,
            long total)
    {
        DownloadProcessor dnp = (DownloadProcessor)obj;
        if (dnp == null) 
        {
            return;
        }
        if (dnp.m_eventHandler == null) 
        {
            return;
        }
        Log.d(TAG, "notify: current:" + cur + ", total:" + total);
        
        ArrayList<Object> args = new ArrayList<Object>();
        // Boxed in this order because handleMessage reads index 0 as the current size and index 1
        // as the total.
        args.add(new Long(cur));
        args.add(new Long(total));
        
        Message message = dnp.m_eventHandler.obtainMessage(0, args);
        dnp.m_eventHandler.sendMessage(message);
    }
    
    public void notifyProgress(
            long currentSize,
            long totalSize)
    {
        // Runs under the lock and returns quietly in three cases: no native processor, a status
        // other than running, or an exception from getDownloadStatusInfo. So updates that arrive
        // after completion, cancel or release never reach the listener.
        synchronized (mDnProcessorLock) 
        {
            if (m_native_dnProcessor == 0) 
            {
                Log.d("DNP.EventHandler::handleMessage", 
                        "m_native_dnProcessor == 0");
                return;
            }

            try
            {
                DownloadStatusInfo info = getDownloadStatusInfo();
                if (info.getStatus() != DownloadStatusInfo.DN_STATUS_RUNNING)
                {
                    Log.d("DNP.EventHandler::handleMessage", "not running");
                    return;
                }                    
            }
            catch (Exception e)
            {
                return;
            }
            
            if(m_progressListener != null)
            {
                m_progressListener.notify(currentSize, totalSize);
            }
        }
    }

    private final native DownloadStatusInfo native_getDownloadStatusInfo();
    private static final native void native_init();
    private final native void native_release();
    private final native void native_setDownloadParam(
            int cacheSize, 
            int bytesPerSeconds);
    /**
     * The CCM database path comes from the Context given to the constructor.
     */
    private final native void native_setup(
            DownloadReadInfo readInfo, 
            DownloadWriteInfo writeInfo, 
            String ccmDatabasePath)
            throws IOException, InvalidStoreTypeException, UnsupportedFileFormatException,
            CcmServiceLimitException, RevocationListUnusableException, DebuggerDetectedException,
            DtcpipServiceNotRunningException, DtcpipServiceLimitException, SecretParamException,
            DeviceCertificateException, UnsupportedDtcpOperationException;
    private final native void native_start(
            int timeOutConnect, 
            int timeOutStall, 
            String niName)
            throws HttpResponseException, HttpProtocolException, UnsupportedMediaFormatException,
            FullSpaceException, SizeTooLargeException, FileNumOverException, FileBrokenException,
            UnsupportedFileFormatException, RevocationListUnusableException, DebuggerDetectedException,
            AuthenticationException, NotAccessibleException, DtcpipServiceNotRunningException,
            DtcpipServiceLimitException, SecretParamException, DeviceCertificateException,
            RemoteAccessLimitException, RemoteAccessUnregisteredException;
    public final native void cancel();
    private final native void native_setDownloadProgressListener(
                    DownloadProcessor downloadProcessor, 
                    int cacheSizeKB, 
                    int bytesPerSeconds);

    /**
     * Holds the processor only through a WeakReference, so queued progress messages do not keep it
     * reachable. Once it is collected, its messages are dropped.
     */
    private static class EventHandler extends Handler
    {
        private WeakReference<DownloadProcessor> m_dnProcessor = null;
        public EventHandler(DownloadProcessor dnProcessor, Looper looper) 
        {
            super(looper);
            m_dnProcessor = new WeakReference<DownloadProcessor>(dnProcessor);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) 
        {
            // Expects msg.obj to be the two-Long list built by postNotifyProgressFromNative. Any
            // message of another shape fails on these casts.
            ArrayList<Object> obj = (ArrayList<Object>)msg.obj;
            Long csize = (Long)obj.get(0);
            Long tsize = (Long)obj.get(1);
            
            DownloadProcessor dnProcessor = m_dnProcessor.get();
            // The Long values are unboxed into notifyProgress's long parameters.
            if(dnProcessor != null) dnProcessor.notifyProgress(csize, tsize);
        }
    }
    
    static {
        // The library must be loaded before native_init, because native_init is itself a native
        // method.
        DmdLoader.loadLibrary();
        native_init();
    }
}
