/*
 * Shows a device list for one service in a detail view by turning a work's deep links into
 * handlers. A work-received local broadcast fetches the service list through loadTopPicks.
 * buildDeepLinks converts that result into a ClientGroup that is shown as the device list. The
 * other broadcasts switch between loading, empty and error states. The work, service id, placement
 * and tab position all come from the fragment arguments. After a deep link succeeds, a swap is
 * reported to the action log unless the connected device is already registered.
 */
package app.css.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.deeplink.DeepLinkHandler;
import app.deeplink.DeepLinkHandlerFactory;
import app.devicegroup.ClientGroup;
import app.dradatec.ServiceAction2;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.sel.espresso.io.service.csx.ServiceListGetter;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopPicksFragment extends ServiceDetailFragment {
    public static final String ACTION_WORK_RECEIVED = "com.draratro.local.broadcast.action.INTENT_SUCCESS_RECEIVE_WORK";
    public static final String ACTION_PROGRESS_START = "com.draratro.local.broadcast.action.INTENT_START_PROGRESS";

    public static final String TAG = "s";

    /**
     * Non-null only between registerNetworkReceiver and unregisterNetworkReceiver.
     */
    public ActionReceiver receiver;

    public static final String EXTRA_WORK = "extra_work";

    @Override
    public void loadServiceList() {
    }

    @Override
    public void requestContent() {
    }

    @Override
    public void onPlayClicked() {
        super.onPlayClicked();
    }

    public void loadTopPicks() {
        Bundle arguments = getArguments();
        ActionLogUtil.Placement placement = (ActionLogUtil.Placement) arguments.getSerializable("placement");
        int position = arguments.getInt("top_picks_tab_position");

        ServiceListGetter serviceListGetter = new ServiceListGetter(getActivity(), placement, position);

        serviceListGetter.getServiceList(new ServiceListGetter.ResultListener() {

            @Override
            public void onCancelled() {
            }

            @Override
            public void onComplete(ServiceList items) {
                FragmentActivity activity = getActivity();
                // The result can arrive after the fragment has left its activity, in which case
                // nothing is shown.
                if (activity == null) {
                    return;
                }

                // A null list keeps the adapter already held, and its records are shown again.
                if (items != null) {
                    DeepLinkHandler[] links = buildDeepLinks(items);
                    adapter = new ClientGroup(links);
                }

                showDeviceList(adapter.getRecords(activity));
                updateFunctionBar();
            }

            @Override
            public void onError(Response response) {
                if (getActivity() == null) {
                    return;
                }

                String message = ErrorMessages.getResponseErrorMessage(getActivity(), response.getErrorCode());
                ToastUtil.showToast(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
            }

        });
    }

    @Override
    public void registerNetworkReceiver() {
        receiver = new ActionReceiver();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.local.broadcast.action.NETWORK_ERROR");
        intentFilter.addAction("com.draratro.local.broadcast.action.SUCCESS_RECEIVE_CONTENT");
        intentFilter.addAction(ACTION_WORK_RECEIVED);
        intentFilter.addAction(ACTION_PROGRESS_START);

        // Registered with LocalBroadcastManager, so only broadcasts sent within this app reach the
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregisterNetworkReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            // Cleared so that a second unregister call does nothing.
            receiver = null;
        }
    }

    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts arriving after the view is destroyed are dropped, since every branch
            // updates the view.
            if (action == null || isViewDestroyed()) {
                return;
            }

            if (action.equals(ACTION_PROGRESS_START)) {
                // start loading animation
                showEmptyState(true);
            } else if (action.equals("com.draratro.local.broadcast.action.NETWORK_ERROR")) {
                // network error occurred
                hideEmptyView();
                showMessage(R.string.IDMR_TEXT_CANNOT_RETRIEVE_VIDEO);
            } else if (action.equals("com.draratro.local.broadcast.action.SUCCESS_RECEIVE_CONTENT")) {
                showEmptyState(false);
            } else if (action.equals(ACTION_WORK_RECEIVED)) {
                // Starts the list fetch, then turns off the empty state.
                loadTopPicks();
                showEmptyState(false);
            }
        }
    }

    @Override
    public void onDeeplinkSucceeded(String connectedDeviceId) {
        if (getActivity() == null) {
            return;
        }

        Bundle arguments = getArguments();
        String serviceId = arguments.getString("service_id");

        Serializable serializable = arguments.getSerializable("program_detail_work_key");
        // The argument must hold a Work, or mediaType cannot be read on the next line.
        Work work = (Work) serializable;
        String contentType = work.mediaType.toString();
        String id = work.id;

        TvSideView tvSideView = (TvSideView)getActivity().getApplicationContext();
        final RemoteClientManager remoteClientMgr = tvSideView.getRemoteClientManager();

        // A registered connected device is not reported; a null or unregistered device id leads to
        // the swap report below.
        if (connectedDeviceId != null) {
            if (remoteClientMgr.isRegistered(connectedDeviceId)) {
                ActionLogManager.getInstance().doNothing();
                return;
            }
        }

        ActionLogManager.getInstance().reportPlayServiceContentSwapped(ActionLogUtil.Placement.DETAIL_CONTENT, null, serviceId, contentType, id);
    }

    @Override
    public void sendActivityLog(Context context, String deviceName) {
    }

    @Override
    public DeepLinkHandler[] buildDeepLinks(ServiceList services) {
        Bundle arguments = getArguments();
        String serviceId = arguments.getString("service_id");
        // The service whose filter keys label the paired-device links; the item found must be a
        // ServiceAction2 for this cast.
        ServiceAction2 serviceAction = (ServiceAction2) services.findItemById(serviceId);

        Serializable serializable = arguments.getSerializable("program_detail_work_key");
        Work work = (Work) serializable;

        DeepLinkParam phoneDeepLink = work.deepLink;
        ArrayList<DeepLinkParam> deepLinks = (ArrayList<DeepLinkParam>) work.pairedDevices;
        List<DeepLinkHandler> list = new ArrayList<DeepLinkHandler>();

        // Add the link for this mobile device
        if (phoneDeepLink != null) {
            // The phone's link goes first in the list whenever the factory returns a handler for
            // it.
            DeepLinkHandler deepLinkHandler = DeepLinkHandlerFactory.create(phoneDeepLink);

            if (deepLinkHandler != null) {
                deepLinkHandler.setDescription("Mobile");
                list.add(deepLinkHandler);
            }
        }

        // Without paired devices or a matching service, only the mobile link is used
        if (deepLinks == null || serviceAction == null) {
            return list.toArray(new DeepLinkHandler[0]);
        }

        // The service's filter keys supply the description of each paired-device handler, in
        // order.
        Iterator<String> descriptionIterator = serviceAction.getFilterKeys().iterator();
        Iterator<DeepLinkParam> deepLinkIterator = deepLinks.iterator();

        // Stops at the shorter of keys and links. Links and keys are matched by position, so with
        // links a and b and keys X and Y, a failing a is dropped with X and b still gets Y.
        while (descriptionIterator.hasNext() && deepLinkIterator.hasNext()) {
            String description = descriptionIterator.next();
            DeepLinkParam deepLink = deepLinkIterator.next();
            DeepLinkHandler deepLinkHandler = DeepLinkHandlerFactory.create(deepLink);

            if (deepLinkHandler != null) {
                deepLinkHandler.setDescription(description);
                list.add(deepLinkHandler);
            }
        }

        return list.toArray(new DeepLinkHandler[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        announceForAccessibility();
    }
}
