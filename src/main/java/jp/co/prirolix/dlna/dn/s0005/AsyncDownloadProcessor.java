/*
 * Runs one content download on its own thread by wrapping a DownloadProcessor and turning each
 * failure into a numeric status code. The constructor does all of the setup: it resolves the URI
 * query, turns seeking off if needed, builds the read and write descriptors, fetches a chapter
 * list when the query names one, and sets the timeouts and the progress listener. run() then
 * starts the transfer and records any failure in mError, which getErrorCode() exposes.
 * interrupt(boolean) cancels the transfer, and release() drops the processor, so release() must be
 * the last call.
 */
package jp.co.prirolix.dlna.dn.s0005;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.IOException;
import java.net.SocketException;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.HttpProtocolException;
import jp.co.prirolix.dlna.HttpResponseException;
import jp.co.prirolix.dlna.UnprotectedAccesspointException;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.dlna.dn.DownloadProcessor;
import jp.co.prirolix.dlna.dn.DownloadProcessor.DownloadProgressListener;
import jp.co.prirolix.dlna.dn.DownloadReadInfo;
import jp.co.prirolix.dlna.dn.DownloadStatusInfo;
import jp.co.prirolix.dlna.dn.DownloadWriteInfo;
import jp.co.prirolix.dlna.dn.InvalidStoreTypeException;
import jp.co.prirolix.dlna.dn.LoggerWrapper;
import jp.co.prirolix.dlna.dn.OutputFormatType;
import jp.co.prirolix.dlna.dn.UriQuery;
import jp.co.prirolix.dlna.dn.api.StoreType;
import jp.co.prirolix.dlna.media.ChapterList;
import jp.co.prirolix.dlna.media.ChapterListDownloader;
import jp.co.prirolix.io.FileBrokenException;
import jp.co.prirolix.io.FileNumOverException;
import jp.co.prirolix.io.FullSpaceException;
import jp.co.prirolix.io.SizeTooLargeException;
import jp.co.prirolix.io.UnsupportedFileFormatException;
import jp.co.prirolix.net.SocketType;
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
import jp.co.prirolix.security.rmsm.RemoteAccessRegisterException;
import jp.co.prirolix.util.Log;

/**
 * AsyncDownloadProcessor class that download processing
 */
class AsyncDownloadProcessor extends Thread {
    
    /**
     * Status code of the last failure; it stays 0 unless a catch in run() or a successful
     * interrupt(boolean) sets it.
     */
    private int mError = 0;
    
    /**
     * Holds the argument of the last interrupt(boolean) call whose cancel succeeded; false until
     * then.
     */
    private boolean mUsrInterrupt = false;
    
    /**
     * Set once in the constructor and nulled by release(); every method except getErrorCode and
     * isUsrInterrupted dereferences it, so none of them may run after release().
     */
    private DownloadProcessor mProcessor;
    
    /**
     * Source of the mCurrentTask, mNi, mConf and mRmsmWrapper fields read in the constructor and
     * in run().
     */
    final DownloadService$WorkerThreadManager$Downloader downloader;

    /**
     * Setup runs on the calling thread, including the chapter-list fetch, whose result start()
     * returns directly; any declared exception aborts construction, so a download that fails setup
     * never gets a thread or an error code.
     */
    public AsyncDownloadProcessor(DownloadService$WorkerThreadManager$Downloader downloader, String uri, String path,
            ContentItem item, DownloadProgressListener listener,
            Context context, int bufSiz, int waitTime, StoreType sType,
            OutputFormatType fmtType, int listenerIntervalBytes,
            int listenerIntervalMillis, boolean checkParental) throws RemoteAccessRegisterException,
            IOException, InvalidStoreTypeException, UnsupportedFileFormatException,
            CcmServiceLimitException, RevocationListUnusableException, DebuggerDetectedException,
            DtcpipServiceNotRunningException, DtcpipServiceLimitException, SecretParamException,
            DeviceCertificateException, UnsupportedDtcpOperationException {
        this.downloader = downloader;
        
        UriQuery uriQuery = new UriQuery(uri);
        // The query is handed to resolveUri with the item's UDN before any of its values are read
        // below, so this call must stay ahead of those reads.
        downloader.this$1.this$0.mRmsmWrapper.resolveUri(item.getUdn(), uriQuery);
        
        // シーク無効のタスクではシークを無効にする
        if (!downloader.this$1.this$0.mCurrentTask.isSeekEnabled()) {
            Log.d("DownloadService", "DISABLE SEEK");
            // Both flags are cleared on the query before genDownloadReadInfo copies them; moving
            // this block after the read info is built would leave seeking on.
            uriQuery.setClearTextByteSeek(false);
            uriQuery.setOpParamBval(false);
        }
        // Built only after the seek flags are settled; the parental flag is passed through
        // unchanged.
        DownloadReadInfo info = genDownloadReadInfo(item, uriQuery, checkParental);
        DownloadWriteInfo winfo = new DownloadWriteInfo(path, sType);
        winfo.setOutputFormatType(fmtType);
        Uri chapterUri = uriQuery.getChapterListUri();
        // The chapter list is fetched only when the query supplies a chapter URI; otherwise this
        // constructor sets no chapter list on the read info.
        if (chapterUri != null) {
            // ソケット種別 1 は UDT
            SocketType socketType = (uriQuery.getSocketType() == 1) ?
                    SocketType.SOCKET_TYPE_UDT_STREAM : SocketType.SOCKET_TYPE_STREAM;
            // Chapter types 2 and 3 pass through, and any other value becomes 1.
            int chapterType = convChapterType(uriQuery.getChapterType());
            ChapterList list = new ChapterListDownloader(chapterUri.toString(), chapterType,
                        downloader.this$1.this$0.mNi.getName(), uriQuery.getSrcPort(), socketType).start();
            // The list is stored even when it is null; a failed fetch only logs a warning, and the
            // download goes ahead without chapters.
            info.setChapterList(list);
            // チャプタ情報の取得ができなかった場合はログを出力する。
            if (list == null) {
                LoggerWrapper.getInstance().getLogger().w("Downloader", "Chapter not available "
                        + chapterUri.toString() + ":" + chapterType);
            }
        }
        
        Log.d("DownloadService", "NEW FILE DONWLOAD PROC/URI:" + uriQuery.toString()
                + ", PATH:" + path);
        Log.d("DownloadService", "DownloadWriteInfo@newProcessor storeType:"
                + winfo.getStoreType() + ", fmtType:" + winfo.getOutputFormatType());
        Log.d("DownloadService", "DownloadParam@newProcessor bufsize:" + bufSiz
                + ", waitTime:" + waitTime);
        Log.d("DownloadService", "NetworkInterface@newProcessor ni:" + downloader.this$1.this$0.mNi.getName()
                + ", index:" + downloader.this$1.this$0.mNi.getIndex());
        // The processor gets the interface name here, while run() later uses the index of the same
        // mNi.
        mProcessor = new DownloadProcessor(info, winfo, context, bufSiz, waitTime, downloader.this$1.this$0.mNi.getName());
        int timeoutConnect = downloader.this$1.this$0.mConf.getTimeoutConnect();
        int timeoutStalled = downloader.this$1.this$0.mConf.getTimeoutStalled();
        Log.d("DownloadService", "Timeout@newProcessor connect:" + timeoutConnect
                + ", stalled:" + timeoutStalled);
        // The timeouts and the listener are set right after creation, so they are in place before
        // run() calls start().
        mProcessor.setTimeOut(timeoutConnect, timeoutStalled);
        mProcessor.setDownloadProgressListener(listener, listenerIntervalBytes, listenerIntervalMillis);
    }
    
    /**
     * Changes the buffer size and wait time on the processor, possibly while run() is
     * transferring; must not be called after release().
     */
    public void transferControl(int bufSiz, int waitTime) {
        mProcessor.setDownloadParam(bufSiz, waitTime);
    }
    
    /**
     * Blocks in start() until the transfer ends. A normal return leaves mError as it was, and each
     * failure maps to its own code; for example, a SocketException gives 494.
     */
    @Override
    public void run() {
        try {
            // Start processing
            mProcessor.start(downloader.this$1.this$0.mNi.getIndex() <= 0);
        }
        catch (SocketException e) {
            // SocketException is a subclass of IOException, and Java rejects a subclass catch
            // placed after its superclass, so this clause must stay above the IOException one.
            mError = 494;
            e.printStackTrace();
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:SOCKET");
        }
        catch (HttpResponseException e) {
                // The listed statuses (400, 401, 403, 404, 406, 416, 500, 503) are kept as the
                // code, and any other status becomes 495; for example, 502 gives 495, and the log
                // line still shows 502 as the extra value.
                int errorCode = e.getErrorCode();
                switch (errorCode) {
                case 400:
                    mError = 400;
                    break;
                case 403:
                    mError = 403;
                    break;
                case 404:
                    mError = 404;
                    break;
                case 406:
                    mError = 406;
                    break;
                case 503:
                    mError = 503;
                    break;
                case 500:
                    mError = 500;
                    break;
                case 401:
                    mError = 401;
                    break;
                case 416:
                    mError = 416;
                    break;
                default:
                    mError = 495;
                    break;
                }
                e.printStackTrace();
                LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError + ", extra = " + errorCode);
                Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:RESPONSE-HTTP " + mError);
        }
        catch (HttpProtocolException e) {
            mError = 496;
            e.printStackTrace();
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:PROTOCOL-HTTP " + mError);
        }
        catch (FullSpaceException e) {
            mError = 493;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:IO ERROR_NOSPACE");
        }
        catch (SizeTooLargeException e) {
            mError = 499;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:IO ERROR_SIZE_LIMIT");
        }
        catch (FileNumOverException e) {
            mError = 482;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "FILE DOWNLOAD FAILED:IO ERROR_FILE_NUM_OVER");
        }
        catch (FileBrokenException e) {
            mError = 483;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "FILE DOWNLOAD FAILED:IO ERROR_FILE_BROKEN");
        }
        catch (UnsupportedFileFormatException e) {
            // Shares code 483 with FileBrokenException, so the code alone does not tell these two
            // cases apart.
            mError = 483;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "FILE DOWNLOAD FAILED:IO ERROR_FILE_FORMAT");
        }
        catch (IOException e) {
            // Reached by any IOException not matched by the more specific clauses above.
            mError = 492;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:IO ERROR_UNKNOWN");
        }
        catch (IllegalStateException e) {
            // An IllegalStateException from start() gets 192, the same code that
            // interrupt(boolean) sets after a cancel.
            mError = 192;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:PAUSED");
        }
        catch (RevocationListUnusableException e) {
            mError = 605;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP SRM UNUSABLE ERROR");
        }
        catch (DebuggerDetectedException e) {
            mError = 606;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP DEBUGGER DETECTED ERROR", e);
        }
        catch (AuthenticationException e) {
            mError = 603;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP AUTHENTICATION ERROR", e);
        }
        catch (NotAccessibleException e) {
            mError = 602;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP NOT SUPPORTED ERROR", e);
        }
        catch (DtcpipServiceNotRunningException e) {
            mError = 604;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP EXTERNAL SERVICE NOT RUNNING ERROR", e);
        }
        catch (DtcpipServiceLimitException e) {
            mError = 607;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP EXTERNAL SERVICE LIMIT ERROR", e);
        }
        catch (UnprotectedAccesspointException e) {
            mError = 601;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP DOWNLOAD UNPROTECTED ACCESSPOINT ERROR", e);
        }
        catch (UnsupportedMediaFormatException e) {
            mError = 498;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:UNSUPPORTED MEDIA FORMAT ERROR", e);
        }
        catch (SQLiteException e) {
            mError = 800;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:CCM ERROR", e);
        }
        catch (SecretParamException e) {
            mError = 609;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP SECRET PARAM ERROR", e);
        }
        catch (DeviceCertificateException e) {
            mError = 608;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP DEVICE CERTIFICATE ERROR", e);
        }
        catch (RemoteAccessLimitException e) {
            mError = 611;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP REMOTE ACCESS LIMIT ERROR", e);
        }
        catch (RemoteAccessUnregisteredException e) {
            mError = 610;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:DTCPIP REMOTE ACCESS UNREGISTERED ERROR", e);
        }
        catch (Exception e) {
            // Catches every other exception, including runtime ones other than
            // IllegalStateException, with code 491; an Error is not caught here and ends the
            // thread without setting a code.
            mError = 491;
            LoggerWrapper.getInstance().getLogger().w("Downloader", "download error occured : status code = " + mError);
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD FAILED:UNKOWN ERROR", e);
        }
    }

    /**
     * Delegates to the processor; not valid after release().
     */
    public DownloadStatusInfo getInfo() {
        return mProcessor.getDownloadStatusInfo();
    }
    
    /**
     * Usually read from another thread; 0 means no failure or cancel has been recorded, so the
     * value is final only once the thread has finished.
     */
    public int getErrorCode() {
        return mError;
    }
    
    /**
     * Overloads Thread.interrupt() rather than overriding it: it cancels the processor and does
     * not interrupt this thread.
     */
    public void interrupt(boolean usrInterrupt) {
        try {
            mProcessor.cancel();
            // Set only after cancel() succeeds; if cancel() throws IllegalStateException, both
            // mError and the user flag keep their earlier values.
            mError = 192;
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD INTERRUPTED");
            mUsrInterrupt = usrInterrupt;
        }
        catch (IllegalStateException e) {
            Log.d("DownloadService", "ASYNC FILE DOWNLOAD ALREADY INTERRUPTED");
        }
    }
    
    public boolean isUsrInterrupted() {
        return mUsrInterrupt;
    }
    
    /**
     * Releases the processor and nulls the field, after which every method that uses mProcessor
     * fails, so this call must come last.
     */
    public void release() {
        mProcessor.release();
        mProcessor = null;
    }
    
    /**
     * Copies the resolved query's fields into a new DownloadReadInfo; socket type 1 selects UDT as
     * in the constructor, and any other value selects a plain stream.
     */
    private DownloadReadInfo genDownloadReadInfo(ContentItem item, UriQuery uriQuery, boolean checkParental) {
        DownloadReadInfo info = new DownloadReadInfo(item, uriQuery.getResIndex(), uriQuery.getResType());
        info.setUri(uriQuery.getUri());
        info.setMimeType(uriQuery.getMimeType());
        info.setContentSize(uriQuery.getContentsize());
        info.setDtcp1Host(uriQuery.getDtcp1host());
        info.setDtcp1Port(uriQuery.getDtcp1port());
        info.setParamTmS(uriQuery.getTmS());
        info.setParamTmI(uriQuery.getTmI());
        info.setParamTmB(uriQuery.getTmB());
        info.setOpParamBval(uriQuery.getOpParamBval());
        info.setClearTextByteSeek(uriQuery.getCleartextByteSeek());
        info.setRemoteAccess(uriQuery.getRemoteAccess());
        info.setSocketType((uriQuery.getSocketType() == 1) ?
                SocketType.SOCKET_TYPE_UDT_STREAM : SocketType.SOCKET_TYPE_STREAM);
        info.setSrcPort(uriQuery.getSrcPort());
        info.setAkeSrcPort(uriQuery.getAkeSrcPort());
        info.setParentalLock(checkParental);
        return info;
    }
    
    /**
     * For example, 3 returns 3, while 0, 1 or 7 all return 1.
     */
    private int convChapterType(int cType) {
        int type = 1;
        switch (cType) {
        case 2:
            type = 2;
            break;
        case 3:
            type = 3;
            break;
        default:
            // なにもしない
            break;
        }
        return type;
    }
}
