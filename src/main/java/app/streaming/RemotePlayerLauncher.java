/*
 * Base for launchers that connect to a device, make sure its media renderer is registered, and
 * then hand control to a subclass through onDeviceReady. connect runs the device connect sequence.
 * On success it calls onDeviceReady directly, or first registers the renderer on a background
 * RegisterTask. Failures and cancels go through mPlayerCallback, which posts each outcome to the
 * Listener on the activity's main looper. The public fields are shared with subclasses and helpers
 * such as RecordingStreamer.
 */
package app.streaming;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmrConnectTask;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ThreadPoolExecutorWrapper;

public abstract class RemotePlayerLauncher   {

    private static final String TAG = RemotePlayerLauncher.class.getSimpleName();

    /**
     * Bound to the activity's main looper in the constructor, so Listener calls run on that thread
     * whichever thread the callback arrives on.
     */
    private final Handler mHandler;

    public Context mContext;
    public FragmentActivity mActivity;

    public Listener mListener;
    public RemoteClientManager mClientManager;
    public DmcPelneRaManager mRemoteManager;
    public String mDeviceId;
    public String mDeviceUdn;
    public String mTitle;
    public String mRemoteName;

    public DeviceConnectSequence.ConnectSequenceCallback mSequenceCallback =
            new DeviceConnectSequence.ConnectSequenceCallback() {

        @Override
        public void onCancel() {
            mPlayerCallback.onCancel();
        }

        @Override
        public void onResult(DeviceInitResult result) {
            // Any result other than SUCCESS cancels. On success, a renderer the manager already
            // has skips registration.
            if (result == DeviceInitResult.SUCCESS) {
                String udn = mDeviceUdn;
                if (mRemoteManager.hasRenderer(mDeviceUdn)) {
                    onDeviceReady();
                } else {
                    // Registration runs on the shared executor. RegisterTask's onPostExecute then
                    // continues with onDeviceReady or a connect error.
                    new RegisterTask().executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);

                }
            } else {
                mPlayerCallback.onCancel();
            }
        }
    };

    /**
     * Each callback posts to mHandler and checks mListener for null inside the posted runnable.
     * onError reaches the listener as onProgress, carrying the resource id and detail.
     */
    public DmrConnectTask.ConnectCallback mPlayerCallback = new DmrConnectTask.ConnectCallback() {

        @Override
        public void onSuccess() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSuccess(mDeviceId, mDeviceUdn);
                    }

                }
            });
        }

        @Override
        public void onCancel() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }
            });
        }

        @Override
        public void onError(final int resId, final int detail) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onProgress(mDeviceId, mDeviceUdn, resId, detail);
                    }
                }
            });
        }

    };

    public RemotePlayerLauncher(FragmentActivity activity, String deviceId,
            String title, Listener listener) {

        mActivity = activity;
        mContext = mActivity;
        mTitle = title;
        mListener = listener;

        mClientManager = ((TvSideView)mActivity.getApplicationContext()).getRemoteClientManager();
        mRemoteManager = ((TvSideView)activity
                .getApplicationContext()).getDmcPelneRaManager();

        // A registered device id is replaced by the URL of its MediaRenderer service. Any other id
        // is used as the UDN as given.
        if (mClientManager.isRegistered(deviceId)) {
            DeviceRecord dr = mClientManager.getRecord(deviceId);
            mDeviceUdn = DeviceRecordUtils.getServiceUrl(dr, SsdpServiceType.MediaRenderer);
        } else {
            mDeviceUdn = deviceId;
        }

        mHandler = new Handler(mActivity.getMainLooper());
    }

    public interface Listener {
        void onSuccess(String deviceId, String deviceUdn);
        void onProgress(String deviceId, String deviceUdn, int resId, int detail);
        void onCancel();
    }

    public abstract void onDeviceReady();

    public class RegisterTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            // addRenderer runs on a worker thread. Its outcome is checked afterwards by
            // hasRenderer in onPostExecute, not assumed.
            mRemoteManager.addRenderer(mDeviceUdn);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (mRemoteManager.hasRenderer(mDeviceUdn)) {
                onDeviceReady();
            } else {
                // A renderer still missing after registration shows a toast naming the title and
                // then cancels.
                showConnectError();
            }
        }
    }

    public void showConnectError() {
        String msg = mActivity.getString(R.string.msg_cannot_connect_tv, mTitle);
        ToastUtil.showToast(mActivity, msg, Toast.LENGTH_SHORT);
        mPlayerCallback.onCancel();
    }

    public void connect() {
        try {
            // The UDN set in the constructor is looked up again and replaced by its MediaRenderer
            // service URL before the connect sequence starts.
            DeviceRecord dr = mClientManager.getRecord(mDeviceUdn);
            mDeviceUdn = DeviceRecordUtils.getServiceUrl(dr, SsdpServiceType.MediaRenderer);
            DeviceConnectSequence.startForRecord(mActivity, dr, mSequenceCallback);
        } catch (IllegalArgumentException e) {
            mSequenceCallback.onResult(DeviceInitResult.SUCCESS);
        }
    }
}
