/*
 * Validates a device record, picks a registrar by the record's major device type, makes sure
 * RAManager is running and forwards the request. The caller's callback is wrapped so forwarded
 * results are posted to the main thread. Invalid input is answered with GENERAL_ERROR immediately
 * on the calling thread, without that wrapper. One shared instance is reached through getInstance,
 * but each request builds a fresh registrar, so the dispatcher keeps no registration state between
 * calls.
 */
package app.remote.register;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.RAManager;

import java.util.Objects;

/**
 * Register / unregister / updateRegistration point for CoreTv, Nasne, BDR devices.
 * Results are delivered on the main thread.
 */
public class RegistrationDispatcher implements RegistrationStrategy {
    public static final String logTag = "e";
    /**
     * Lazily created by getInstance and then returned for every later call.
     */
    public static RegistrationDispatcher instance;
    public final Context appContext;

    public RegistrationDispatcher(Context context) {
        // The application context is kept so the long-lived singleton does not hold an Activity;
        // the registrars later cast it to TvSideViewApplication.
        appContext = context.getApplicationContext();
    }

    /**
     * Returns the registration dispatcher singleton.
     *
     * @param context the current context
     * @return the instance
     */
    public static synchronized RegistrationDispatcher getInstance(Context context) {

        // Once created, later calls ignore their context argument.
        if (null != instance) {
            return instance;
        }
        instance = new RegistrationDispatcher(context);
        return instance;
    }

    /**
     * Returns a new registrar per call: NASNE and BDR share DtcpRegistrar2, CORETV gets
     * CoreTvRegistrar, and any other major type gives null, which callers turn into GENERAL_ERROR.
     */
    public final RegistrationStrategy getStrategy(DeviceRecord record) {

        RegistrationStrategy handler = null;
        switch (record.getDeviceType().getMajorType()) {
            case NASNE:
            case BDR:
                handler = new DtcpRegistrar2(appContext);
                break;
            case CORETV:
                handler = new CoreTvRegistrar(appContext);
                break;
            default:
                break;
        }

        Objects.toString(record.getDeviceType().getMajorType());
        return handler;
    }

    /**
     * Unregisters the device through the registrar for its type.
     *
     * @param record      the record
     * @param clientType  the client type
     * @param unregisterCallback the unregister callback
     */
    @Override
    public void unregister(DeviceRecord record, RemoteAccessClientType clientType, RemoteAccessListener.RegistrationCallback unregisterCallback) {
        // A null record still reaches the callback as a null record with GENERAL_ERROR; these
        // early results are delivered directly, not posted to the main thread.
        if (null == record || !record.isTelepathySupported()) {
            unregisterCallback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            return;
        }

        if (TextUtils.isEmpty(record.getTelepathyDeviceId())) {
            unregisterCallback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            return;
        }

        // which strategy fulfil particular currentMajorType
        RegistrationStrategy strategy = getStrategy(record);
        if (null == strategy) {
            unregisterCallback.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            return;
        }

        // RAManager is started before any registrar call; when ensureStarted reports false, start5
        // is called with the application context.
        if (!RAManager.getInstance().ensureStarted()) {
            RAManager.getInstance().start5(appContext);
        }

        // forwarding logic to the specific registrar based on majorType
        strategy.unregister(record, clientType, new MainThreadStatusListener(appContext, unregisterCallback));
    }

    @Override
    public void updateRegistration(DeviceRecord record, RemoteAccessListener.UnregistrationCallback registerListener) {
        if (null == record || !record.isTelepathySupported()) {
            registerListener.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            return;
        }

        if (TextUtils.isEmpty(record.getTelepathyDeviceId())) {
            registerListener.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            return;
        }

        RegistrationStrategy handler = getStrategy(record);
        // CORETV records are refused here even though getStrategy returns a registrar for them, so
        // they get GENERAL_ERROR just like unknown types.
        if (null !=  handler && !(handler instanceof CoreTvRegistrar)) {
            if (!RAManager.getInstance().ensureStarted()) {
                RAManager.getInstance().start5(appContext);
            }
            // Update results use the same wrapper as register, since both use
            // UnregistrationCallback.
            handler.updateRegistration(record, new MainThreadResultListener(appContext, registerListener));
            return;
        }
        registerListener.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
    }

    /**
     * Register.
     *
     * @param record     the current record
     * @param clientType the client type
     * @param registerListener the callback
     */
    @Override
    public void register(DeviceRecord record, RemoteAccessClientType clientType, RemoteAccessListener.UnregistrationCallback registerListener) {
        if (null == record || !record.isTelepathySupported()) {
            registerListener.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            return;
        }

        if (TextUtils.isEmpty(record.getTelepathyDeviceId())) {
            registerListener.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);
            return;
        }

        RegistrationStrategy handler = getStrategy(record);

        if (null != handler) {
            if (!RAManager.getInstance().ensureStarted()) {
                RAManager.getInstance().start5(appContext);
            }

            // Unlike updateRegistration, every non-null registrar, CoreTvRegistrar included, is
            // used.
            handler.register(
                    record,
                    clientType,
                    new MainThreadResultListener(appContext, registerListener));
            return;
        }

        registerListener.onResult(record, RemoteAccessListener.RARegResult.GENERAL_ERROR);

    }

    /**
     * Wrapper for UnregistrationCallback with mainThread
     */
    public class MainThreadResultListener implements RemoteAccessListener.UnregistrationCallback {

        public final Handler handler;

        public final RemoteAccessListener.UnregistrationCallback listener;

        public MainThreadResultListener(Context context, RemoteAccessListener.UnregistrationCallback listener) {
            super();
            // Binding the Handler to the main looper makes each result run on the main thread;
            // even when onResult is already called there, the result runs only after the current
            // message finishes.
            this.handler = new Handler(context.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void onResult(final DeviceRecord record, final RemoteAccessListener.RARegResult result) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onResult(record, result);
                }
            });
        }

    }

    /**
     * Wrapper for RegistrationCallback with mainThread
     */
    public class MainThreadStatusListener implements RemoteAccessListener.RegistrationCallback {

        public final Handler handler;

        public final RemoteAccessListener.RegistrationCallback listener;

        /**
         * Same posting as MainThreadResultListener, for the RegistrationCallback type that
         * unregister results use.
         */
        public MainThreadStatusListener(Context context, RemoteAccessListener.RegistrationCallback listener) {
            super();
            this.handler = new Handler(context.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void onResult(final DeviceRecord record, final RemoteAccessListener.RARegResult result) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onResult(record, result);
                }
            });
        }
    }
}
