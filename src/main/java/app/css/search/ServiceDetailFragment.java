/*
 * Shows a detail screen for a service item and plays it as a deep link, on the phone or on a
 * registered device. onCreateView starts loadServiceList, which turns the service list and content
 * arguments into deep-link handlers, wraps them in a ClientGroup and shows the device list.
 * onPlayClicked sends the id "Mobile" straight to launchDeeplinkDirect. Other ids run
 * DeviceConnectSequence, whose DeviceInitCallback hands off to ActivityRunnable to choose
 * launchSequence or launchDeeplinkDirect. The progress dialog is shared state: it is shown before
 * a deep link and dismissed on its result or when the view is destroyed.
 */
package app.css.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;
import app.deeplink.DeepLinkHandlerFactory;
import app.detail.DetailFragment;
import app.devicegroup.ClientGroup;
import app.devices.DeviceRecordUtils;
import app.dialog.ProgressDialog;
import app.dradatec.ServiceAction2;
import pinentry.DeviceErrorMessages;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.sel.espresso.io.service.csx.ServiceListGetter;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ContentType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceDetailFragment extends DetailFragment {
    public static final String TAG = "c";
    /**
     * Null until the service list loads. launchDeeplinkDirect dereferences it, so a play click
     * before then throws a NullPointerException, which onPlayClicked catches and turns into a
     * toast.
     */
    public ClientGroup adapter = null;
    /**
     * Created lazily by showProgress and nulled by dismissProgress, so after each dismissal the
     * next show builds a new dialog.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onContentReceived(ContentInfo contentInfo, StatusCode statusCode) {
        // Both arguments are ignored; the pager is refreshed only while the view exists.
        if (!isViewDestroyed()) {
            PagerAdapter adapter = getPagerAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPlayClicked() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Context context = activity;
        String deviceId = this.functionBar.getDisplayedUuid();
        // A null displayed id also lands in the catch, through deviceId.equals.
        try {
            if (deviceId.equals("Mobile")) {
                launchDeeplinkDirect(context, deviceId);
            } else {
                launchDeviceSequence(context, deviceId);
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            dismissProgress();
            ToastUtil.showToast(getActivity(), R.string.IDMR_TEXT_DLNA_ALL_DEVICES_ALREADY_CLOSED_SON, Toast.LENGTH_LONG);
        }
        // Runs whether the launch succeeded, failed or threw.
        sendActivityLog(context, deviceId);
    }

    @Override
    public void showDeviceList(List<DeviceRecord> devices) {
        // Flags the function bar for the phone when the group holds the "Mobile" id. That is the
        // description buildDeepLinks gives the handler built from the content's own deep-link
        // param.
        if (this.adapter != null && this.adapter.containsUuid("Mobile")) {
            this.functionBar.setMobileDevice(true);
        }
        super.showDeviceList(devices);
    }

    /**
     * No-op hook. launchDeeplinkDirect passes null for the phone and the device id otherwise.
     */
    public void onDeeplinkSucceeded(String modeUuid) {
    }

    public final void dismissProgress() {
        // A dialog that exists but is not showing is kept for reuse.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Returns UNKNOWN for every service id.
     */
    public final ScreenID screenIdFor(String serviceId) {
        return ScreenID.UNKNOWN;
    }

    /**
     * The progress dialog is shown before connecting, and every result dismisses it first. Success
     * stores the device id through LastControlDeviceStore, and for a real device stopPelneRa runs
     * before the hook. OpenMarket ends silently; any other result shows a toast, but only while
     * the activity field is set.
     */
    public final void launchDeeplinkDirect(final Context context, final String deviceId) {
        showProgress(context);
        this.adapter.connectClient(context, deviceId, null, new DeepLinkCallback() {
            @Override
            public void onResult(DeeplinkResult deeplinkResult) {
                ServiceDetailFragment.this.dismissProgress();
                switch (deeplinkResult) {
                    case Success:
                        new LastControlDeviceStore(context).saveDeviceForType(deviceId, 2);
                        if ("Mobile".equals(deviceId)) {
                            ServiceDetailFragment.this.onDeeplinkSucceeded(null);
                            return;
                        } else {
                            ServiceDetailFragment.this.stopPelneRa();
                            ServiceDetailFragment.this.onDeeplinkSucceeded(deviceId);
                            return;
                        }
                    case OpenMarket:
                        return;
                    default:
                        if (ServiceDetailFragment.this.activity != null) {
                            ToastUtil.showToast(ServiceDetailFragment.this.activity.getApplicationContext(), R.string.IDMR_TEXT_CANNOT_SEND_ADVERTISEMENT, Toast.LENGTH_SHORT);
                            return;
                        }
                        return;
                }
            }
        });
    }

    /**
     * An unregistered id shows a toast and stops before any dialog opens. A registered one starts
     * DeviceConnectSequence. DeviceInitCallback carries the fragment, record, context and id, so
     * that ActivityRunnable can pick the next step once the sequence succeeds.
     */
    public final void launchDeviceSequence(Context context, String deviceId) {
        TvSideView app = (TvSideView) context.getApplicationContext();
        RemoteClientManager rm = app.getRemoteClientManager();
        if (!rm.isRegistered(deviceId)) {
            ToastUtil.showToast(this.activity.getApplicationContext(), R.string.IDMR_TEXT_CANNOT_CONTROL_BY_DEVICETYPE, Toast.LENGTH_SHORT);
            return;
        }
        DeviceRecord deviceRecord = rm.getRecord(deviceId);
        DeviceConnectSequence.startForRecord(this.activity, deviceRecord, new DeviceInitCallback(this, deviceRecord, context, deviceId));
    }

    /**
     * Needs the service_id and content_info arguments. The phone handler, if there is one, comes
     * first, followed by one handler per matched paired-device param.
     */
    public DeepLinkHandler[] buildDeepLinks(ServiceList serviceList) {
        Bundle args = getArguments();
        String serviceId = args.getString("service_id");
        BaseSearchItem contentInfo = (BaseSearchItem) args.getSerializable("content_info");
        ServiceAction2 action = (ServiceAction2) serviceList.findItemById(serviceId);
        List<DeepLinkHandler> handlers = new ArrayList<>();
        if (contentInfo.getDeepLinkParam() != null) {
            DeepLinkHandler handler = DeepLinkHandlerFactory.create(contentInfo.getDeepLinkParam());
            if (handler != null) {
                handler.setDescription("Mobile");
                handlers.add(handler);
            }
        }
        if (contentInfo.getDeepLinkParamForPairedDevice() != null) {
            List<DeepLinkParam> pairedParams = contentInfo.getDeepLinkParamForPairedDevice();
            Iterator<String> keyIterator = action.getFilterKeys().iterator();
            Iterator<DeepLinkParam> paramIterator = pairedParams.iterator();
            // Paired-device links are matched to the service's keys by position
            while (keyIterator.hasNext() && paramIterator.hasNext()) {
                String key = keyIterator.next();
                DeepLinkHandler handler2 = DeepLinkHandlerFactory.create(paramIterator.next());
                if (handler2 != null) {
                    handler2.setDescription(key);
                    handlers.add(handler2);
                }
            }
        }
        return handlers.toArray(new DeepLinkHandler[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        loadServiceList();
        return mainView;
    }

    @Override
    public void onDestroyView() {
        dismissProgress();
        super.onDestroyView();
    }

    /**
     * Does nothing once the activity is gone. A null list keeps any earlier adapter, and
     * updateFunctionBar runs on every completion that gets past the activity check. Errors show a
     * toast built from the response's error code.
     */
    public void loadServiceList() {
        new ServiceListGetter(getActivity()).getServiceList(new ServiceListGetter.ResultListener() {
            @Override
            public void onComplete(ServiceList serviceList) {
                FragmentActivity activity = ServiceDetailFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                if (serviceList != null) {
                    ServiceDetailFragment.this.adapter = new ClientGroup(ServiceDetailFragment.this.buildDeepLinks(serviceList));
                }
                if (ServiceDetailFragment.this.adapter != null) {
                    ServiceDetailFragment.this.showDeviceList(ServiceDetailFragment.this.adapter.getRecords(activity));
                }
                ServiceDetailFragment.this.updateFunctionBar();
            }

            @Override
            public void onError(Response error) {
                FragmentActivity activity = ServiceDetailFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                ToastUtil.showToast(ServiceDetailFragment.this.activity.getApplicationContext(), ErrorMessages.getResponseErrorMessage(activity, error.getErrorCode()), Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * VIDEO and VIDEO_SERIES are logged as movies and every other info type as unknown. The device
     * record is attached only when the id is registered.
     */
    public void sendActivityLog(Context context, String deviceId) {
        TvSideView app = (TvSideView) context.getApplicationContext();
        RemoteClientManager rm = app.getRemoteClientManager();
        ActionLogManager logger = app.getActivityLog();
        Bundle args = getArguments();
        String serviceId = args.getString("service_id");
        String title = args.getString("detail_title");
        ContentType contentType = ContentType.unknown;
        switch ((DetailConfig.InfoType) args.getSerializable("info_type")) {
            case VIDEO:
            case VIDEO_SERIES:
                contentType = ContentType.movie;
                break;
        }
        if (rm.isRegistered(deviceId)) {
            logger.reportPlayClickWithScreen(rm.getRecord(deviceId), title, contentType, screenIdFor(serviceId));
        } else {
            logger.reportPlayClickNoRecord(title, contentType, screenIdFor(serviceId));
        }
        logger.doNothing();
    }

    public final void showProgress(Context context) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(context);
        }
        this.progressDialog.show();
    }

    public final void launchSequence(final Context context, final String deviceId) {
        // The flow is started for the fragment's uuid field, not the deviceId argument; deviceId
        // is used only after SUCCESS, to launch the deep link. CANCEL is silent. Any other result
        // shows an init error message built with the record found by that uuid.
        ScalarConnectFlow.start(this.activity, this.uuid, new ScalarConnectFlow.ResultListener() {
            @Override
            public void onComplete(DeviceInitResult deviceInitResult) {
                switch (deviceInitResult) {
                    case SUCCESS:
                        ServiceDetailFragment.this.launchDeeplinkDirect(context, deviceId);
                        return;
                    case CANCEL:
                        return;
                    default:
                        ToastUtil.showToast(context, DeviceErrorMessages.getInitErrorMessage(context, deviceInitResult, DeviceRecordUtils.findRecordByUuid(context, ServiceDetailFragment.this.uuid)), Toast.LENGTH_SHORT);
                        return;
                }
            }
        }, true);
    }
}
