/*
 * Shows the detail screen for a search result whose content can be played on the phone ("Mobile")
 * or on a paired device named by UUID. On view creation it fetches the service list, turns the
 * fragment arguments into deep-link handlers, and applies the resulting DetailConfig to the
 * function bar. When the user plays, shareContent takes one of two paths. The first requests
 * mobile intents from externalLinkHandler and starts one. The second runs a connection sequence,
 * then DeleteSequence, then requests device intents. A lazily created progress dialog is closed by
 * clearViews, and each play request is logged once it has been dispatched.
 */
package com.draratro.tvsideview.functions.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratro.beamly.R;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.sel.espresso.io.service.csx.ServiceListGetter;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.ContentType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeepLinkFactory;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeepLinkHandler;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.service.ServiceItem;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.externallink.ExternalLinkHandler;
import com.draratro.tvsideview.functions.externallink.ExternalLinkUtil;
import com.draratro.tvsideview.functions.search.detail.VideoTabsDetailFragment;
import com.draratro.tvsideview.ui.sequence.ConnectionSequence;
import com.draratro.tvsideview.ui.sequence.DeleteSequence;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.ProgressDialog2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetaUxServiceTabsDetailFragment extends VideoTabsDetailFragment {

    private final static String TAG12 = MetaUxServiceTabsDetailFragment.class.getSimpleName();

    /**
     * Starts null. showAvailableRecords only enables the play button when it is set and reports
     * "Mobile" as available.
     */
    protected ExternalLinkHandler externalLinkHandler = null;

    /**
     * Created by showProgress and set back to null by clearViews after dismissal, so the next
     * request builds a fresh dialog.
     */
    ProgressDialog2 progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The function bar is configured asynchronously in the service-list callback, not before
        // this method returns.
        applyDetailPadding();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismisses any progress dialog still open before the view is torn down.
        clearViews();

        super.onDestroyView();
    }

    @Override
    protected void shareContent() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String targetName = functionBar.getSelectedTarget();
            try {
                // The literal "Mobile" selects phone playback; any other target name is treated as
                // a remote client name for device playback.
                if (targetName.equals("Mobile")) {
                    startMobilePlayback(activity, targetName);
                } else {
                    startSequencePlayback(activity, targetName);
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                Logger.logException(TAG12, e);
                clearViews();
                ToastHelper.show(getActivity(), R.string.IDMR_CAUTION_CANNOT_PLAYBACK, Toast.LENGTH_LONG);
            }
            logPlaybackAction(activity, targetName);
        }
    }

    @Override
    protected void onContentLoaded(ContentInfo contentInfo, StatusCode status) {
        // contentInfo and status are not used; loading only triggers a pager refresh while the
        // view still exists.
        if (!isViewDestroyed()) {
            PagerAdapter adapter = createPagerAdapter3();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void showAvailableRecords(List<DeviceRecord> records) {
        // Enables play for the phone target before the superclass handles the device records.
        if ((externalLinkHandler != null) && externalLinkHandler.isAvailable("Mobile")) {
            functionBar.setPlayButtonEnabled(true);
        }
        super.showAvailableRecords(records);
    }

    protected void applyDetailPadding() {
        // The service list is needed to map the service id to its paired device UUIDs. If fetching
        // fails, onException does nothing and the function bar keeps its current state.
        new ServiceListGetter(getActivity()).getServiceList(new ServiceList.Callback() {

            @Override
            public void onComplete(ServiceList alist) {
                DeepLinkHandler[] handlers = getDeepLinks(alist);
                DetailConfig config = new DetailConfig(handlers, getActivity(), uuid);
                applyDetailConfig2(config);

                functionBar.setContentTitle(config.getContentTitle());

                functionBar.setEnableShareButton(config.isShareEnabled());
                functionBar.setEnableSetStatusContent(config.isSetStatusEnabled());
                functionBar.setFriendsWatchingVisibility(false);
                functionBar.setListVisibility(config.isListVisible());

                // With exactly one handler the target is chosen automatically; for example, a
                // result with only a local deep link calls onTargetSelected("Mobile"). With zero
                // or several handlers nothing is selected here.
                if (handlers.length == 1) {
                    onTargetSelected(handlers[0].getTarget());
                }
            }

            @Override
            public void onException(Exception e) {
            }
        });
    }

    /**
     * Empty hook that receives the automatically chosen target; subclasses may override it.
     */
    protected void onTargetSelected(final String target) {
    }

    final void startMobilePlayback(final Context context, final String targetName) {
        // The progress dialog stays up until the callback calls clearViews.
        showProgress(context);
        externalLinkHandler.requestMobileIntents(context, targetName, null, new ExternalLinkHandler.Callback() {
            @Override
            public void onComplete(Intent[] intentArray, String source, List<Intent> intents) {
                clearViews();
                // selectIntent picks one intent from the returned array using source. A null
                // result, like an unresolvable intent, ends in the same caution toast.
                Intent playIntent = ExternalLinkUtil.selectIntent(intentArray, source);
                if (playIntent != null) {
                    FragmentActivity activity = getActivity();
                    // The activity may have finished while the intent request was running, in
                    // which case nothing is started.
                    if ((activity != null) && !activity.isFinishing()) {
                        try {
                            activity.startActivity(playIntent);
                        } catch (ActivityNotFoundException e) {
                            Logger.warn(TAG12, e.toString());
                            ToastHelper.show(context, R.string.IDMR_CAUTION_CANNOT_PLAYBACK_INFOCAST, Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    ToastHelper.show(context, R.string.IDMR_CAUTION_CANNOT_PLAYBACK_INFOCAST, Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void startSequencePlayback(final Context context, final String targetName) {
        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        RemoteClientManager manager = tvSideView.getRemoteClientManager();
        // An unknown client only produces a short warning; the method carries on with whatever
        // getDeviceRecord returns for that name.
        if (!manager.hasClient(targetName)) {
            ToastHelper.show(fragmentActivity.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_ACCESS_STRING, Toast.LENGTH_SHORT);
        }

        final DeviceRecord device = manager.getDeviceRecord(targetName);
        // Success continues to startDeviceSequence, while failure or cancel dismisses the progress
        // dialog. If another device is selected, it reconnects when that is the same device and
        // clears otherwise. With a null device it returns without clearing.
        ConnectionSequence.connect(fragmentActivity, device, new ConnectionSequence.Listener() {

            @Override
            public void onSuccess() {
                startDeviceSequence(context, targetName);
            }

            @Override
            public void onFail() {
                clearViews();
            }

            @Override
            public void onCancel() {
                clearViews();
            }

            @Override
            public void onSelectOtherDevice(DeviceRecord deviceAfterSet) {
                if (device == null) {
                    return;
                }
                if (device.equals(deviceAfterSet)) {
                    // Passing this listener again routes the reconnect outcome through the same
                    // four branches.
                    ConnectionSequence.reconnect(fragmentActivity, device, this, false);
                } else {
                    clearViews();
                }
            }
        });
    }

    final void startDeviceSequence(final Context context, final String targetName) {
        // DeleteSequence runs for this content's uuid. Only a true result leads on to requesting
        // device intents; false shows a playback caution.
        DeleteSequence.start(fragmentActivity, uuid, new DeleteSequence.Listener() {

            @Override
            public void onComplete(boolean resultCode) {
                clearViews();
                if (resultCode) {
                    externalLinkHandler.requestDeviceIntents(context, targetName, null, new ExternalLinkHandler.Callback() {
                        @Override
                        public void onComplete(Intent[] intentArray, String source, List<Intent> intents) {
                            clearViews();
                            // Uses the same selection and activity checks as the mobile path, but
                            // with intents requested for the device target.
                            Intent playIntent = ExternalLinkUtil.selectIntent(intentArray, source);
                            if (playIntent != null) {
                                FragmentActivity activity = getActivity();
                                if ((activity != null) && !activity.isFinishing()) {
                                    try {
                                        activity.startActivity(playIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Logger.warn(TAG12, e.toString());
                                        ToastHelper.show(context, R.string.IDMR_CAUTION_CANNOT_PLAYBACK_INFOCAST, Toast.LENGTH_LONG);
                                    }
                                }
                            } else {
                                ToastHelper.show(context, R.string.IDMR_CAUTION_CANNOT_PLAYBACK_INFOCAST, Toast.LENGTH_LONG);
                            }
                        }
                    });
                } else {
                    ToastHelper.show(context, R.string.IDMR_CAUTION_CANNOT_PLAYBACK, Toast.LENGTH_LONG);
                }
            }
        }, true);
    }

    private void showProgress(Context context) {
        // Reuses the existing dialog if one is still referenced, so repeated calls show a single
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(context);
        }
        progressDialog.show();
    }

    private void clearViews() {
        // A dialog that exists but is not showing is left referenced and reused by the next
        // showProgress.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void logPlaybackAction(final Context context, final String targetName) {
        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        RemoteClientManager remoteClientManager = tvSideView.getRemoteClientManager();
        ActionLogger actionLogger = tvSideView.getActionLogger();


        // The arguments must hold "info_type". Switching on a null enum throws
        // NullPointerException, which shareContent does not catch because this call is outside its
        // try block.
        Bundle param = getArguments();
        String serviceId = param.getString("service_id");
        String contentId = param.getString("detail_id");
        String contentTitle = param.getString("detail_title");
        DetailConfig.InfoType infoType = (DetailConfig.InfoType) param.getSerializable("info_type");
        String category;
        ContentType contentType;
        switch (infoType) {
            // VIDEO and VIDEO_SERIES log as category "video" with type movie; every other info
            // type logs an empty category with type unknown.
            case VIDEO:
            case VIDEO_SERIES:
                category = "video";
                contentType = ContentType.movie;
                break;
            default:
                category = "";
                contentType = ContentType.unknown;
                break;
        }

        DeviceRecord device = null;
        // For a known client, the watch is logged against that device and the device is passed to
        // logAction. Otherwise a plain watch is logged and the device stays null.
        if (remoteClientManager.hasClient(targetName)) {
            device = remoteClientManager.getDeviceRecord(targetName);
            actionLogger.logWatchOnDevice(device, contentTitle, contentType, resolveScreenId(serviceId));
        } else {
            actionLogger.logWatch(contentTitle, contentType, resolveScreenId(serviceId));
        }
        actionLogger.logAction(TVSideViewActionLogger.Placement.DETAIL_CONTENT, null, serviceId, category, contentId, device);

    }

    /**
     * Returns UNKNOWN for every serviceId.
     */
    private ScreenID resolveScreenId(String serviceId) {
        return ScreenID.UNKNOWN;
    }

    /**
     * Builds handlers in a fixed order, with the local "Mobile" link first, followed by
     * paired-device links. A local link is added only if the search item has a deep-link parameter
     * and DeepLinkFactory builds a handler from it.
     */
    protected DeepLinkHandler[] getDeepLinks(ServiceList alist) {
        final Bundle param = getArguments();
        final String serviceId = param.getString("service_id");
        final BaseSearchItem searchItem = (BaseSearchItem) param.getSerializable("content_info");

        // The service is only dereferenced when the item has paired-device parameters.
        final ServiceItem service = (ServiceItem) alist.findItemById(serviceId);

        List<DeepLinkHandler> deeplinks = new ArrayList<>();

        if (searchItem.getDeepLinkParam() != null) {
            DeepLinkHandler deepLinkForLocal = DeepLinkFactory.create(searchItem.getDeepLinkParam());
            if (deepLinkForLocal != null) {
                deepLinkForLocal.setTarget("Mobile");
                deeplinks.add(deepLinkForLocal);
            }
        }

        if (searchItem.getDeepLinkParamForPairedDevice() != null) {
            List<DeepLinkParam> l = searchItem.getDeepLinkParamForPairedDevice();
            Iterator<String> aroString = service.getStbUuids().iterator();
            Iterator<DeepLinkParam> aroDeep = l.iterator();

            // Create list of deeplinks.  Include as many as we can.
            while (aroString.hasNext() && aroDeep.hasNext()) {
                String stbUuid = aroString.next();
                DeepLinkHandler dlh = DeepLinkFactory.create(aroDeep.next());
                if (dlh != null) {
                    dlh.setTarget(stbUuid);
                    deeplinks.add(dlh);
                }
            }
        }

        // Returns an empty array when no handler was built; the caller's single-handler check is
        // then false.
        return deeplinks.toArray(new DeepLinkHandler[0]);

    }

}
