/*
 * Starts native content transfers and passes their events on to a listener. wtmInitialize must run
 * first: it creates an EventHandler on the calling thread's Looper, or on the main Looper, and
 * gives native code a weak reference to this singleton. Native code reports events through
 * postEventFromNative, which posts a message to that handler. handleMessage then turns each event
 * code into a TransferListener callback on the handler's thread and drops events once the native
 * context is zero or no listener is set. transfer checks the content info, normalizes the UDN and
 * object id, and starts the native transfer; wtmFinalize tears down native state and drops the
 * handler.
 */
package com.draratro.tvsideview.dtcpplayer.dewey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

import app.media2.ObjectCodec;

/**
 * コンテンツの転送を行うクラス。
 *
 */
public class TelvaLinManager {

    private static TelvaLinManager mInstance = null;

    private static final String TAG = TelvaLinManager.class.getSimpleName();

    /**
     * These are the what codes native code passes to postEventFromNative; handleMessage dispatches
     * only these four and ignores any other value.
     */
    private static final int EVENT_TRANSFER_COMPLETED = 1;
    private static final int EVENT_PROGRESS = 2;
    private static final int EVENT_ERROR = 3;
    private static final int EVENT_CANCELED = 4;

    private final Object mLock = new Object();

    // accessed by native methods
    private long mNativeContext;

    /**
     * Created by wtmInitialize and cleared by wtmFinalize; transfer posts its argument errors
     * through it, so it must exist before transfer is called.
     */
    private EventHandler mEventHandler;

    private TransferListener mListener;

    // 現在実行中の転送が有るかのフラグ
    private boolean mIsTransfer = false;

    public interface TransferListener {
        public void onTransferCompleted(TelvaLinContentInfo info);

        public void onProgress(int percent);

        public void onError(DeweyStatus error);

        public void onCancel();
    }

    private TelvaLinManager() {

    }

    public static synchronized TelvaLinManager getInstance() {
        if (mInstance == null) {
            mInstance = new TelvaLinManager();
        }
        return mInstance;
    }


    /**
     * Native code calls this static method with the weak reference it got at initialization. If
     * that reference has been cleared, or no handler exists, the event is dropped.
     */
    private static void postEventFromNative(Object weakMgrRef, int what, int arg1, int arg2, Object obj) {
        @SuppressWarnings("unchecked")
        TelvaLinManager mgr = ((WeakReference<TelvaLinManager>) weakMgrRef).get();
        if (mgr == null) {
            return;
        }

        if (mgr.mEventHandler != null) {
            Message msg = mgr.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mgr.mEventHandler.sendMessage(msg);
        }
    }

    public class EventHandler extends Handler {

        public TelvaLinManager transferManager;

        public EventHandler(TelvaLinManager mgr, Looper looper) {
            super(looper);
            transferManager = mgr;
        }

        @Override
        public void handleMessage(Message msg) {
            // Events handled after wtmFinalize has zeroed the native context are discarded, even
            // ones queued before finalize.
            if (transferManager.mNativeContext == 0) {
                return;
            }
            if (transferManager.mListener == null) {
                return;
            }

            switch (msg.what) {
            case EVENT_TRANSFER_COMPLETED:
                // The completion callback always receives null, not the info that was passed to
                // transfer.
                transferManager.mListener.onTransferCompleted(null);
                break;
            case EVENT_PROGRESS:
                transferManager.mListener.onProgress(msg.arg1);
                break;
            case EVENT_ERROR:
                // arg1 carries the native status code; codes that DeweyStatus does not know become
                // DEWEY_ERR_UNKNOWN.
                transferManager.mListener.onError(DeweyStatus.getStatus(msg.arg1));
                break;
            case EVENT_CANCELED:
                transferManager.mListener.onCancel();
                break;
            default:
                return;
            }
        }
    }


    /** 転送中なら転送をキャンセル */
    public void cancel() {
        nCancel();
    }


    public void transfer(String uri, int transferType, String deviceType, TelvaLinContentInfo info, TransferListener listener) {
        // Set before the checks, so a rejected call reports its error to this listener, and before
        // nTransfer, so early native events reach the new listener.
        mListener = listener;
        // Rejected arguments are not thrown; they are posted as EVENT_ERROR, so the listener hears
        // about them later, on the handler's thread.
        if (info == null) {
            mEventHandler.obtainMessage(EVENT_ERROR, DeweyStatus.DEWEY_ERR_INVALID_ARG.getValue(), 0, null).sendToTarget();
            return;
        }

        String saveDirectory = info.mSaveDirectoryPath;
        String tmpDirectory = info.mTmpDirectoryPath;
        // 保存ディレクトリ指定チェック
        if (TextUtils.isEmpty(saveDirectory) || TextUtils.isEmpty(tmpDirectory)) {
            mEventHandler.obtainMessage(EVENT_ERROR, DeweyStatus.DEWEY_ERR_INVALID_ARG.getValue(), 0, null).sendToTarget();
            return;
        }
        info.dump();

        String udn = "";
        // For example, "uuid:abc-1" splits into "" and "abc-1", which gives "abc-1", and a value
        // without the prefix is used as it is. If the marker appears twice, only the text between
        // the two occurrences is kept.
        if (TextUtils.isEmpty(info.mUdn)) {
            udn = "00000000-0000-0000-0000-000000000000";
        } else {
            // 頭の "uuid:" を取り除く
            String[] tmp = info.mUdn.split("uuid:");
            if (tmp.length > 1) {
                udn = tmp[1];
            } else {
                udn = info.mUdn;
            }
        }

        String objectId = "";
        if (TextUtils.isEmpty(info.mItemId)) {
            objectId = String.valueOf(System.currentTimeMillis());
        } else {
            // For example, "0/id=123" splits into "0/" and "123", which gives "123"; if the marker
            // appears more than once, only the text after the first one and before the next is
            // kept.
            String[] tmp = info.mItemId.split("id=");

            if (tmp.length > 1) {
                objectId = tmp[1];
            } else {
                objectId = info.mItemId;
            }
        }

        ObjectCodec.serialize(info).length();

        // 転送開始
        nTransfer(uri, transferType, deviceType,
                        saveDirectory, tmpDirectory,
                        udn, objectId, info.mCOGCount, ObjectCodec.serialize(info));
    }

    private final native int nInitialize(Context context, String transferListenerUri, Object mgrObjectReference);

    public DeweyStatus wtmInitialize(Context context, String transferListenerUri) {


        synchronized (mLock) {
            // Repeat calls while a native context exists return success and keep the existing
            // handler and its Looper.
            if (mNativeContext != 0) {
                return DeweyStatus.DEWEY_SUCCESS;
            }

            Looper looper;
            // 呼び出したスレッドのLooperが無ければメインのLooperを使う
            if ((looper = Looper.myLooper()) != null) {
                mEventHandler = new EventHandler(this, looper);
            } else if ((looper = Looper.getMainLooper()) != null) {
                mEventHandler = new EventHandler(this, looper);
            } else {
                mEventHandler = null;
            }

            // Native code hands this weak reference back to postEventFromNative. If initialization
            // fails, the new handler still stays in place.
            DeweyStatus ret = DeweyStatus.getStatus(nInitialize(context, transferListenerUri, new WeakReference<TelvaLinManager>(this)));
            Objects.toString(ret);
            return ret;
        }
    }

    private final native int nFinalize();

    public DeweyStatus wtmFinalize() {
        final DeweyStatus ret;

        synchronized (mLock) {
            if (mNativeContext != 0) {
                ret = DeweyStatus.getStatus(nFinalize());
                if (ret == DeweyStatus.DEWEY_SUCCESS) {
                    mNativeContext = 0;
                }
            } else {
                return DeweyStatus.DEWEY_SUCCESS;
            }
            // The handler is dropped even when native teardown fails, so any later native events
            // are discarded by postEventFromNative.
            mEventHandler = null;
            Objects.toString(ret);
        }
        return ret;
    }

    private final native void nTransfer(String uri, int transferType, String deviceType, String saveDirectory, String tmpDirectory, String udn, String objectId, int cogCount, String mEnduranceInfo);

    private final native void nCancel();


}
