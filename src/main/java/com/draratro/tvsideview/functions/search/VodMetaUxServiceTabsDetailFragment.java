/*
 * Shows the detail tabs for a video work and wires its deep links, playback and action logging.
 * The Work is read from the fragment arguments under "program_detail_work_key" whenever it is
 * needed, so those arguments must hold one for the fragment's whole life. When the work's deep
 * link is an SG25DeepLinkParam, the EpgDetailPresenter is initialized in onCreate, asked to check
 * permission on each resume and released in onDestroy. Its listener callbacks then start the
 * Brightcove player, open a login screen or show an error dialog. Local broadcasts drive the
 * progress display, network errors and the reload of the service list once a Work arrives.
 */
package com.draratro.tvsideview.functions.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.draratro.beamly.R;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.sg25.SG25DeepLinkParam;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.sel.espresso.io.service.csx.ServiceListGetter;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeepLinkFactory;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeepLinkHandler;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.service.ServiceItem;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.common.sg25auth.Sg25Auth;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.common.viewtype.WorkViewDetailInfo;
import com.draratro.tvsideview.functions.brightcoveplayer.BrightcoveVideoPlayer;
import com.draratro.tvsideview.functions.brightcoveplayer.VideoPlayerErrorDialog;
import com.draratro.tvsideview.functions.epg.detail.EpgDetailPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VodMetaUxServiceTabsDetailFragment extends MetaUxServiceTabsDetailFragment implements EpgDetailPresenter.EpgDetailListener {

    /**
     * Its intent carries the received Work under EXTRA_WORK; ActionReceiver shares that work and
     * reloads the service list.
     */
    public static final String ACTION_INTENT_SUCCESS_RECEIVE_WORK = "com.draratro.local.broadcast.action.INTENT_SUCCESS_RECEIVE_WORK";
    public static final String ACTION_INTENT_START_PROGRESS = "com.draratro.local.broadcast.action.INTENT_START_PROGRESS";
    public static final String EXTRA_WORK = "extra_work";

    private static final String TAG = VodMetaUxServiceTabsDetailFragment.class.getSimpleName();

    /**
     * Non-null only between registerNetworkReceiver and unregisterNetworkReceiver.
     */
    private ActionReceiver actionReceiver;

    /**
     * Built with this fragment as its listener, so permission, sign-in and play-error results come
     * back through the EpgDetailListener methods below.
     */
    private EpgDetailPresenter actionLogListener = new EpgDetailPresenter(this);
    private ActionLogger actionLogger = ActionLogger.getInstance();

    @Override
    protected void loadContent() {
    }

    protected void loadServiceList() {
        // getInt yields 0 when "top_picks_tab_position" is absent; the list arrives asynchronously
        // through ServiceListCallback.
        Bundle bundle = getArguments();
        TVSideViewActionLogger.Placement placement = (TVSideViewActionLogger.Placement) bundle.getSerializable("placement");
        int topPicksTabPosition = bundle.getInt("top_picks_tab_position");
        new ServiceListGetter(getActivity(), placement, topPicksTabPosition).getServiceList(new ServiceListCallback(this));
    }

    @Override
    protected void registerNetworkReceiver() {

        // A fresh receiver is made on each registration; the unregister method drops it again.
        actionReceiver = new ActionReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.local.broadcast.action.NETWORK_ERROR");
        intentFilter.addAction("com.draratro.local.broadcast.action.SUCCESS_RECEIVE_CONTENT");
        intentFilter.addAction(ACTION_INTENT_SUCCESS_RECEIVE_WORK);
        intentFilter.addAction(ACTION_INTENT_START_PROGRESS);
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    protected void unregisterNetworkReceiver() {
        // The null check makes a second unregister call, or one with no earlier register, do
        // nothing.
        if (null != actionReceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    @Override
    protected void applyDetailPadding() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the presenter see the results of the player (51158) and login (52141) activities
        // started by this fragment.
        actionLogListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        Work work = (Work) getArguments().getSerializable("program_detail_work_key");
        // Runs on every resume, so returning from the login activity repeats the permission check;
        // a missing Work would throw here.
        if (work.deepLink instanceof SG25DeepLinkParam) {
            SG25DeepLinkParam param = (SG25DeepLinkParam) work.deepLink;
            actionLogListener.checkPermission(param.supplier, param.videoId);
        }
    }

    private boolean isCrackleContent(){
        Work work = (Work) getArguments().getSerializable("program_detail_work_key");
        boolean isContentCrackleType = false;
        if (work.deepLink instanceof SG25DeepLinkParam) {
            SG25DeepLinkParam param = (SG25DeepLinkParam) work.deepLink;
            // Comparing from the literal makes a null supplier give false instead of throwing.
            isContentCrackleType = "crackle".equals(param.supplier);
        }
        return isContentCrackleType;
    }

    @Override
    protected void shareContent() {
        // Only for crackle content in a supported region does the share action become a play
        // request, and then only if the presenter reports it playable; otherwise nothing happens.
        if (RegionUtils.isSupportedRegion() && isCrackleContent()) {
            if (actionLogListener.isPlayable(getContext())) {
                actionLogListener.requestPlay();
            }
        } else {
            super.shareContent();
        }
    }

    @Override
    public void onPermissionReceived(Sg25Auth.PermissionResponse playingUrl) {
        startBrightcovePlayer(playingUrl);
    }

    private void startBrightcovePlayer(Sg25Auth.PermissionResponse permissionResponse) {
        // With a null response or an empty URL nothing is logged and no player starts.
        if (null != permissionResponse && !TextUtils.isEmpty(permissionResponse.getPlayingUrl())) {
            actionLogger.logPlayStatus(ActionLogUtil.MobileViewPlayStatus.CAN_PLAY, null);
            Intent intent = new Intent(getActivity(), BrightcoveVideoPlayer.class);
            Work work = (Work) getArguments().getSerializable("program_detail_work_key");
            WorkViewDetailInfo info = new WorkViewDetailInfo(getActivity(), work);
            // Title and subtitle come from WorkViewDetailInfo built on the same Work, so the
            // player shows the same texts as the detail view.
            intent.putExtra("programTitle", info.getTitle());
            intent.putExtra("programSubtitle", info.getSubtitle());
            intent.putExtra("videoUri", permissionResponse.getPlayingUrl());
            startActivityForResult(intent, 51158);
        }
    }

    @Override
    public void clearViews() {
        // Logs NOT_SIGNED_IN for every work, but opens the SG25 login screen for its supplier and
        // video only when the deep link is SG25.
        actionLogger.logPlayStatus(ActionLogUtil.MobileViewPlayStatus.NOT_SIGNED_IN, null);
        Work work = (Work) getArguments().getSerializable("program_detail_work_key");
        if (work.deepLink instanceof SG25DeepLinkParam) {
            SG25DeepLinkParam sg25DeepLinkParam = (SG25DeepLinkParam) work.deepLink;
            Intent intent = Sg25Auth.createLoginIntent(getContext(), sg25DeepLinkParam.supplier, sg25DeepLinkParam.videoId);
            startActivityForResult(intent, 52141);
        }
    }

    @Override
    public void onDownloadStopped() {
        actionLogger.logPlayStatus(ActionLogUtil.MobileViewPlayStatus.NOT_SIGNED_IN, null);
    }

    @Override
    public void onPlayError(String errorMessage, boolean isCommonErrorMessage) {
        Logger.e(TAG, "handlePlayError");
        // An empty message is not logged, yet the dialog still appears; it is skipped only when no
        // FragmentManager is attached.
        if (!TextUtils.isEmpty(errorMessage)) {
            actionLogger.logPlayStatus(ActionLogUtil.MobileViewPlayStatus.CANNOT_PLAY, errorMessage);
        }
        VideoPlayerErrorDialog dialog = VideoPlayerErrorDialog.newInstance(errorMessage, isCommonErrorMessage);
        FragmentManager fm = getFragmentManager();
        if (null != fm) {
            dialog.show(fm, "error_dialog");
        }
    }

    @Override
    protected DeepLinkHandler[] getDeepLinks(ServiceList serviceList) {
        Bundle bundle = getArguments();
        // If the service id is not in the list, serviceItem is null and paired-device links are
        // skipped below.
        ServiceItem serviceItem = (ServiceItem) serviceList.findItemById(bundle.getString("service_id"));
        Work work = (Work) bundle.getSerializable("program_detail_work_key");

        DeepLinkParam mobileDeepLink = work.deepLink;
        final ArrayList<DeepLinkParam> pairingDeepLinks = (ArrayList<DeepLinkParam>) work.pairedDevices;

        List<DeepLinkHandler> list = new ArrayList<>();

        // The mobile link goes first, with target "Mobile"; a param DeepLinkFactory cannot turn
        // into a handler is dropped.
        if (mobileDeepLink != null) {
            DeepLinkHandler mDeepLink = DeepLinkFactory.create(mobileDeepLink);
            if (mDeepLink != null) {
                mDeepLink.setTarget("Mobile");
                list.add(mDeepLink);
            }
        }

        // Paired links are matched to the service's target ids by position. A target id is taken
        // for every param, so a rejected param uses up its own id. Pairing stops when either list
        // runs out.
        if (pairingDeepLinks != null && serviceItem != null) {
            Iterator<String> targetIds = serviceItem.getTargetIds().iterator();
            Iterator<DeepLinkParam> itr = pairingDeepLinks.iterator();
            // Example: target ids [A, B, C] and params [p1, p2] where p2 is rejected give one
            // handler, p1 on A; B is consumed unused and C is never read.
            while (targetIds.hasNext() && itr.hasNext()) {
                String targetId = targetIds.next();
                DeepLinkParam param = itr.next();
                DeepLinkHandler handler = DeepLinkFactory.create(param);
                if (handler != null) {
                    handler.setTarget(targetId);
                    list.add(handler);
                }
            }
        }
        // Gives an empty array when neither the mobile nor any paired link produced a handler.
        return list.toArray(new DeepLinkHandler[0]);
    }

    @Override
    protected void logPlaybackAction(Context context, String destinationDeviceId) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Work work = (Work) getArguments().getSerializable("program_detail_work_key");
        // Only SG25 works initialize the presenter, while onDestroy releases it for every work.
        if (work.deepLink instanceof SG25DeepLinkParam) {
            actionLogListener.initialize();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionLogListener.release();
    }

    @Override
    protected void onTargetSelected(String targetId) {
        // Nothing is logged once the fragment is detached from its activity.
        if (getActivity() != null) {
            Bundle bundle = getArguments();
            String serviceId = bundle.getString("service_id");
            Work work = (Work) bundle.getSerializable("program_detail_work_key");
            String mediaType = work.mediaType.toString();
            String contentId = work.id;

            RemoteClientManager remoteClientManager = ((TvSideView) getActivity().getApplicationContext()).getRemoteClientManager();

            // A registered target is logged together with its DeviceRecord; a null or unregistered
            // one falls back to a plain action log.
            if (targetId != null && remoteClientManager.isRegistered(targetId)) {
                DeviceRecord deviceRecord = remoteClientManager.getDeviceRecord(targetId);
                ActionLogger.getInstance().logDeviceAction(TVSideViewActionLogger.Placement.DETAIL_CONTENT, null, serviceId, mediaType, contentId, deviceRecord);
            } else {
                ActionLogger.getInstance().logAction(TVSideViewActionLogger.Placement.DETAIL_CONTENT, (String) null, serviceId, mediaType, contentId);
            }
        }
    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Broadcasts are ignored once the view is gone, because every branch updates views.
            if (null == action || isViewDestroyed()) {
                return;
            }

            // START_PROGRESS passes true to dispatchOnUi, while both success actions pass false.
            if (action.equals(ACTION_INTENT_START_PROGRESS)) {
                dispatchOnUi(true);
            } else if (action.equals("com.draratro.local.broadcast.action.NETWORK_ERROR")) {
                hideProgress();
                showError(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
            } else if (action.equals("com.draratro.local.broadcast.action.SUCCESS_RECEIVE_CONTENT")) {
                dispatchOnUi(false);
            } else if (action.equals(ACTION_INTENT_SUCCESS_RECEIVE_WORK)) {

                Bundle bundle = intent.getExtras();
                Work work = (Work) bundle.getSerializable(EXTRA_WORK);

                WorkViewDetailInfo info = new WorkViewDetailInfo(getActivity(), work);
                // The received work is shared by its id and header before the service list is
                // requested again.
                shareItem(info.getId(), info.getHeader(), null, getItemType());

                loadServiceList();
                dispatchOnUi(false);
            }
        }
    }
}
