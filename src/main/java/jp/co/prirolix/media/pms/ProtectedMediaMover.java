/*
 * Wraps a native move of protected media. move builds source and destination path strings from two
 * MediaIndicator objects, native_move does the transfer, and the result is turned into a
 * ProtectedMediaScannerConstants.Status code. Each instance serves one move: its Java status goes
 * from INITIALIZED to RUNNING, or to CANCELING or RELEASED when interrupt or release is called,
 * and a move starts only from INITIALIZED. Progress handed to postNotifyProgressFromNative is
 * posted to an EventHandler and reaches the listener on that handler's looper thread, only while
 * the status is RUNNING.
 */
package jp.co.prirolix.media.pms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Properties;

import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.io.FileNumOverException;
import jp.co.prirolix.io.FullSpaceException;
import jp.co.prirolix.io.PermissionDeniedException;
import jp.co.prirolix.io.SizeTooLargeException;
import jp.co.prirolix.media.pms.api.MediaIndicator;
import jp.co.prirolix.media.pms.api.ProtectedMediaScannerConstants;
import jp.co.prirolix.security.CcmServiceLimitException;
import jp.co.prirolix.security.CcmServiceNotRunningException;
import jp.co.prirolix.security.DebuggerDetectedException;
import jp.co.prirolix.security.LocalCryptoServiceLimitException;
import jp.co.prirolix.security.LocalCryptoServiceNotRunningException;
import jp.co.prirolix.security.dtcp.SecretParamException;
import jp.co.prirolix.util.CcmInfo;
import jp.co.prirolix.util.Log;

public class ProtectedMediaMover {

    private static final String TAG = "ProtectedMediaMover";
    private Context m_context = null;
    // Wrapper側状態
    private int m_status = PMM_STATUS_INITIALIZED;

    private ProtectedMediaMoveProgressListener m_progressListener = null;
    /**
     * Guards the status writes in interrupt and release and the status check plus listener call in
     * notifyProgress, so once either method returns no further listener call is made.
     */
    private final Object mMoverLock = new Object();

    private static final String PROP_KEY_CCM_DB_PATH = "CCM.DB.PATH";
    /**
     * Filled once in the constructor with the CCM database path under the CCM.DB.PATH key;
     * getProperty is its only reader.
     */
    private Properties m_prop;

    // Native用
    private volatile int m_native_mover = 0;
    private volatile int m_native_progressListener = 0;

    private EventHandler m_eventHandler = null;

    // Wrapper用状態定数
    public static final int PMM_STATUS_INITIALIZED = 0;
    public static final int PMM_STATUS_RUNNING = 1;
    public static final int PMM_STATUS_CANCELING = 2;
    public static final int PMM_STATUS_INTERRUPTED = 4;
    /**
     * COMPLETED and INTERRUPTED are also the values native_move returns in MoveResult; move maps
     * them to Status.SUCCESS and Status.CANCELLED, and any other returned value to
     * Status.UNKNOWN_ERROR. No constant uses the value 3.
     */
    public static final int PMM_STATUS_COMPLETED = 5;
    public static final int PMM_STATUS_RELEASED = 6;

    static {
        // The library has to be loaded before native_init or any other native method runs, or the
        // call fails with UnsatisfiedLinkError; the static initializer does both once per class
        // load, before any instance exists.
        PmssLoader.loadLibrary();
        native_init();
    }

    /**
     * m_prop is filled before native_setup runs. The thread that constructs the mover then
     * decides, through prepareEventHandler, which thread the progress listener is called on.
     */
    public ProtectedMediaMover(Context context) {
        m_context = context;
        String dbPath = CcmInfo.getCcmDatabasePath(m_context);
        m_prop = new Properties();
        m_prop.put(PROP_KEY_CCM_DB_PATH, dbPath);
        m_status = PMM_STATUS_INITIALIZED;

        native_setup();
        prepareEventHandler();
    }

    /**
     * Uses the calling thread's looper when it has one, otherwise the main looper; if neither
     * exists m_eventHandler stays null and every progress event is dropped.
     */
    private void prepareEventHandler() {
        Looper looper;
        // Looperがない場合はメインスレッド依存するように
        if ((looper = Looper.myLooper()) != null) {
            m_eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            m_eventHandler = new EventHandler(this, looper);
        } else {
            m_eventHandler = null;
        }
    }

    /**
     * Runs moveInternal and turns its outcome into a Status code. Exceptions with no mapping here
     * (IllegalState, IllegalArgument, CcmServiceNotRunning, SecretParam, OutOfMemoryError and
     * other runtime exceptions) leave UNKNOWN_ERROR. For example, a second move on the same
     * instance finds m_status RUNNING, throws IllegalStateException and returns -1000. dstInfo
     * must not be null, since the closing log reads it outside the try.
     */
    public int move(MediaIndicator srcIndiator, MediaIndicator dstIndicator,
            MediaInfo srcInfo, MediaInfo dstInfo) {
        int result = ProtectedMediaScannerConstants.Status.UNKNOWN_ERROR;
        Log.d(TAG, "move called.");
        try {
            int rt = moveInternal(srcIndiator, dstIndicator, srcInfo, dstInfo);
            switch (rt) {
            case PMM_STATUS_COMPLETED:
                result = ProtectedMediaScannerConstants.Status.SUCCESS;
                break;
            case PMM_STATUS_INTERRUPTED:
                result = ProtectedMediaScannerConstants.Status.CANCELLED;
                break;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            // FileNotFoundException extends IOException, so it has to be caught before the
            // IOException branch to keep its own code.
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.FILE_NOT_FOUND_ERROR;
        } catch (FileNumOverException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.FILE_NUM_OVER_ERROR;
        } catch (PermissionDeniedException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.PERMISSION_DENIED_ERROR;
        } catch (FullSpaceException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.INSUFFICIENT_RESOURCE_ERROR;
        } catch (SizeTooLargeException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.FILE_SIZE_LIMIT_ERROR;
        } catch (IOException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.FILE_IO_ERROR;
        } catch (UnsupportedMediaFormatException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.UNSUPPORTED_MEDIA_FORMAT_ERROR;
        } catch (SQLiteDatabaseCorruptException e) {
            // SQLiteDatabaseCorruptException and SQLiteFullException extend SQLiteException, so
            // they are caught first to keep their specific codes; any other SQLiteException maps
            // to CCM_ERROR.
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.CCM_DB_FILE_BROKEN_ERROR;
        } catch (SQLiteFullException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.CCM_DB_INSUFFICIENT_RESOURCE_ERROR;
        } catch (SQLiteException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.CCM_ERROR;
        } catch (LocalCryptoServiceLimitException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.EXTERNAL_SERVICE_LIMIT_ERROR;
        } catch (LocalCryptoServiceNotRunningException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.EXTERNAL_SERVICE_NOT_RUNNING_ERROR;
        } catch (CcmServiceLimitException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.CCM_SERVICE_LIMIT_ERROR;
        } catch (CcmServiceNotRunningException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (DebuggerDetectedException e) {
            e.printStackTrace();
            result = ProtectedMediaScannerConstants.Status.DEBUGGER_DETECTED_ERROR;
        } catch (SecretParamException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // Last branch for unchecked exceptions not matched above; the result stays
            // UNKNOWN_ERROR.
            e.printStackTrace();
        }
        // Taking the lock makes the end log wait until any interrupt, release or listener call
        // holding it has finished.
        synchronized (mMoverLock) {
            Log.d(TAG, "move end.");
        }
        Log.d(TAG, "move end. data:" + dstInfo.getData() + " filepath:" + dstInfo.getFilepath());
        Log.d(TAG, "move end. status:" + result);
        return result;
    }

    /**
     * Checks the state, builds the two path strings, marks the mover RUNNING and waits for
     * native_move to return a MoveResult. Nothing here sets m_status back, so the instance cannot
     * start a second move.
     */
    private int moveInternal(MediaIndicator srcIndiator, MediaIndicator dstIndicator,
            MediaInfo srcInfo, MediaInfo dstInfo)
            throws FileNotFoundException, FileNumOverException, PermissionDeniedException,
            FullSpaceException, SizeTooLargeException, IOException, UnsupportedMediaFormatException,
            LocalCryptoServiceLimitException, LocalCryptoServiceNotRunningException,
            CcmServiceLimitException, CcmServiceNotRunningException, DebuggerDetectedException,
            SecretParamException {
        MoveResult rt;

        // 中断API経由の場合は即中止
        if (m_status == PMM_STATUS_CANCELING || m_status == PMM_STATUS_INTERRUPTED) {
            // An interrupt made before move leaves CANCELING, so the move is reported as cancelled
            // without reaching native code.
            return PMM_STATUS_INTERRUPTED;
        }

        // Any other state, such as RUNNING from an earlier move or RELEASED, is rejected here, and
        // move reports it as UNKNOWN_ERROR.
        if (m_status != PMM_STATUS_INITIALIZED) {
            // Move多重発行防止
            throw new IllegalStateException();
        }
        // file指定ありにもかかわらずuriが渡されていなければエラー
        if (srcIndiator.getFileType() == MediaIndicator.FILE_TYPE_AFS
                && (srcIndiator.getPmsUri() == null || srcIndiator.getAfsPath() == null)) {
            throw new IllegalArgumentException();
        }
        // An AFS indicator uses its AFS path as is. Otherwise the directory and file name are
        // joined with a slash: dirPath "/mnt/sdcard/VIDEO" and fileName "a.mp4" give
        // "/mnt/sdcard/VIDEO/a.mp4". A null file name uses the directory alone. The destination
        // follows the same rule.
        String srcStr;
        if (srcIndiator.getFileType() == MediaIndicator.FILE_TYPE_AFS) {
            srcStr = srcIndiator.getAfsPath();
        } else if (srcIndiator.getFileName() != null) {
            srcStr = srcIndiator.getDirPath() + "/" + srcIndiator.getFileName();
        } else {
            srcStr = srcIndiator.getDirPath();
        }

        String dstStr;
        if (dstIndicator.getFileType() == MediaIndicator.FILE_TYPE_AFS) {
            dstStr = dstIndicator.getAfsPath();
        } else if (dstIndicator.getFileName() != null) {
            dstStr = dstIndicator.getDirPath() + "/" + dstIndicator.getFileName();
        } else {
            dstStr = dstIndicator.getDirPath();
        }

        // Any crypto type other than CLEAR_TEXT counts as encrypted; the flag is passed to
        // native_move as its isDRM argument.
        boolean isSrcEncrypted = (srcInfo.getCryptoType() != MediaInfo.CryptoType.CLEAR_TEXT);

        // Set before the native call so notifyProgress forwards progress events while native_move
        // runs.
        m_status = PMM_STATUS_RUNNING;
        Log.d(TAG, "move src:" + srcStr + " type:" + srcIndiator.getFileType());
        Log.d(TAG, "move dst:" + dstStr + " type:" + dstIndicator.getFileType());
        Log.d(TAG, "move info title:" + srcInfo.getTitle() + ", size:" + srcInfo.getSize());
        rt = native_move(srcStr, srcIndiator.getFileType(), dstStr, dstIndicator.getFileType(),
                isSrcEncrypted, srcInfo);
        // The result path is parsed as a URI and only its path part is used to read fresh
        // metadata, which is copied into dstInfo. If that metadata has no valid copy count but the
        // source has one, the source count is carried over. Any exception here is printed and
        // swallowed, so the move still reports COMPLETED even if dstInfo was not filled.
        if (rt.getStatus() == PMM_STATUS_COMPLETED) {
            try {
                ProtectedMediaInfoMetadata metadata = new ProtectedMediaInfoMetadata(m_context);
                MediaInfo info = metadata.createInfo(Uri.parse(rt.getResultPath()).getPath(), dstIndicator.getFileType());
                MediaInfo.copy(info, dstInfo);
                if (!info.isValidCopyCount() && srcInfo.isValidCopyCount()) {
                    dstInfo.setCopyCount(srcInfo.getCopyCount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rt.getStatus();
    }

    /**
     * The listener is read by notifyProgress on the handler's thread; null turns progress
     * callbacks off.
     */
    public void setListener(ProtectedMediaMoveProgressListener listener) {
        m_progressListener = listener;
    }

    /**
     * Holds the mover only through a weak reference, so queued progress messages do not keep it
     * reachable; a message handled after the mover is collected is dropped.
     */
    static class EventHandler extends Handler {
        private WeakReference<ProtectedMediaMover> m_mover = null;

        public EventHandler(ProtectedMediaMover mover, Looper looper) {
            super(looper);
            m_mover = new WeakReference<ProtectedMediaMover>(mover);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (m_mover != null) {
                // msg.obj is the list built in postNotifyProgressFromNative; indexes 0, 1 and 2
                // must stay in the order it adds them.
                ArrayList<Object> eventDataList = (ArrayList<Object>) msg.obj;
                Long current = (Long) eventDataList.get(0);
                Long total = (Long) eventDataList.get(1);
                Boolean isEchoCanceled = (Boolean) eventDataList.get(2);

                ProtectedMediaMover mover = m_mover.get();
                if (mover != null) {
                    mover.notifyProgress(current, total, isEchoCanceled);
                }
            }
        }
    }

    /**
     * Once the status is CANCELING, notifyProgress stops forwarding, and a move not yet started
     * returns INTERRUPTED.
     */
    public void interrupt() {
        synchronized (mMoverLock) {
            native_interrupt();
            // 中断済みにつき更新必須
            m_status = PMM_STATUS_CANCELING;
        }
    }

    /**
     * After release the status is RELEASED, so a later move is rejected as an illegal state and
     * returns UNKNOWN_ERROR, and progress events are no longer forwarded.
     */
    public void release() {
        synchronized (mMoverLock) {
            native_release();
            // リリース済みにつき更新必須
            m_status = PMM_STATUS_RELEASED;
        }
    }

    /**
     * Boxes the three values into a list and sends it to the handler, so the listener runs on the
     * handler's looper thread rather than the reporting thread. The handler is copied to a local
     * first; when it is null the event is dropped.
     */
    @SuppressWarnings({ "unused", "rawtypes" })
    private void postNotifyProgressFromNative(long current, long total, boolean isEchoCanceled) {
        final EventHandler eventHandler = m_eventHandler;
        if (eventHandler != null) {
            Log.d(TAG, "notify: current:" + current + ", total:" + total
                 + ", isEOF:" + isEchoCanceled);
            ArrayList eventDataList = new ArrayList();
            eventDataList.add(new Long(current));
            eventDataList.add(new Long(total));
            eventDataList.add(new Boolean(isEchoCanceled));
            Message m = eventHandler.obtainMessage(0, eventDataList);
            eventHandler.sendMessage(m);
        }
    }

    /**
     * Runs on the handler's thread and forwards only while RUNNING, so events queued before an
     * interrupt or release but handled after it are dropped.
     */
    final void notifyProgress(long current, long total, boolean isEchoCanceled) {
        // 一応同期取っておく。
        synchronized (mMoverLock) {
            if (m_status == PMM_STATUS_RUNNING && m_progressListener != null) {
                m_progressListener.notifyProtectedMediaMoveProgress(current, total,
                        isEchoCanceled);
            }
        }
    };

    // プロパティ取得
    @SuppressWarnings("unused")
    private String getProperty(String propertyName) {
        // Returns null when m_prop is null or the key was never set; the constructor sets only
        // CCM.DB.PATH.
        return m_prop == null ? null : m_prop.getProperty(propertyName);
    }

    /**
     * The listener's isEOF parameter receives the value that was passed along as isEchoCanceled.
     */
    public interface ProtectedMediaMoveProgressListener {
        public void notifyProtectedMediaMoveProgress(long current, long total, boolean isEOF);
    }

    /**
     * Value returned by native_move: the mover status constant it ended with, and a result path
     * that moveInternal parses as a URI.
     */
    class MoveResult {
        private int m_status;
        private String m_resultPath;

        public MoveResult(String resultPath, int status) {
            m_resultPath = resultPath;
            m_status = status;
        }

        public String getResultPath() {
            return m_resultPath;
        }

        public int getStatus() {
            return m_status;
        }
    }

    /**
     * Called once from the static initializer; native_setup runs in each constructor, and
     * native_interrupt and native_release run only under mMoverLock.
     */
    private static final native void native_init();

    private final native void native_setup();

    /**
     * Returns only when the native move ends and reports failures through the declared checked
     * exceptions, which move maps to Status codes.
     */
    private final native MoveResult native_move(
            String src, int srcFileType, String dest, int destFileType, boolean isDRM, MediaInfo info)
            throws FileNotFoundException, FileNumOverException, PermissionDeniedException,
            FullSpaceException, SizeTooLargeException, IOException, UnsupportedMediaFormatException,
            LocalCryptoServiceLimitException, LocalCryptoServiceNotRunningException,
            CcmServiceLimitException, CcmServiceNotRunningException, DebuggerDetectedException,
            SecretParamException;

    private final native void native_interrupt();

    private final native void native_release();
}
