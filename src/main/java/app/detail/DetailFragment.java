/*
 * Shows a content detail page in a pager. It fetches content info asynchronously, builds an
 * ExternalLinkLauncher from the result, and fills the function bar's device selector with the
 * devices that launcher has a target for. A chosen device is remembered and used when Play is
 * pressed. onCreateView reads the arguments and takes the remote views from the host activity;
 * onStart registers three local broadcast receivers and requests content; onStop unregisters them
 * and onDestroyView releases the remote views. Local broadcasts drive the loading state, the
 * network error message and stopping the remote after a launch.
 */
package app.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.ItemType;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.DradaTecGnproxyClient;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.functions.DetailPageFragment;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceTextView;
import com.draratro.tvsideview.functions.dmcminiremote.DmcPelneRa;
import com.draratro.tvsideview.functions.externallink.ExternalLinkLauncher;
import com.draratro.tvsideview.functions.pelnera.PelneRa;

import java.util.ArrayList;
import java.util.List;

public class DetailFragment extends DetailPageFragment {
    public static final String TAG = "j";

    /**
     * Local broadcast actions used both in the intent filters and in the receivers' comparisons,
     * so a sender must use exactly these strings.
     */
    public static final String ACTION_SUCCESS_RECEIVE_CONTENT = "com.draratro.local.broadcast.action.SUCCESS_RECEIVE_CONTENT";
    public static final String ACTION_NETWORK_ERROR = "com.draratro.local.broadcast.action.NETWORK_ERROR";
    public static final String ACTION_FINISH_LOAD_VOD_IMAGE = "com.draratro.local.broadcast.action.FINISH_LOAD_VOD_IMAGE";
    public static final String ACTION_SUCCESS_CONTENT_LAUNCH = "com.draratro.local.broadcast.action.SUCCESS_CONTENT_LAUNCH";

    /**
     * Registered in onStart for both the network error and the content success action. An error
     * hides the empty view and shows a message; a success clears the loading state.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        public NetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked for null first because equals is called on it.
            if (action != null) {
                if (action.equals(DetailFragment.ACTION_NETWORK_ERROR)) {
                    DetailFragment.this.hideEmptyView();
                    DetailFragment.this.showMessage(R.string.MSG_51725_A);
                } else if (action.equals(DetailFragment.ACTION_SUCCESS_RECEIVE_CONTENT)) {
                    DetailFragment.this.showEmptyState(false);
                }
            }
        }
    }

    /**
     * Clears the loading state once the image finished broadcast arrives; the instance is kept in
     * imageReceiver so onStop can unregister it.
     */
    public class ImageLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(DetailFragment.ACTION_FINISH_LOAD_VOD_IMAGE)) {
                DetailFragment.this.showEmptyState(false);
            }
        }
    }

    /**
     * Stops the remote after a successful launch broadcast, the same call externalLinkListener
     * makes when the launcher completes.
     */
    public class LaunchReceiver extends BroadcastReceiver {
        public LaunchReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(DetailFragment.ACTION_SUCCESS_CONTENT_LAUNCH)) {
                DetailFragment.this.stopPelneRa();
            }
        }
    }

    public BroadcastReceiver imageReceiver;
    public DradaTecGnproxyClient client;
    public ContentInfo contentInfo;
    public String contentId;
    public String title;
    public DetailConfig.InfoType infoType;
    public DetailConfig.Service service;
    public String uuid;
    /**
     * Created only in onContentReceived, so it stays null until content has arrived;
     * refreshDeviceList checks for that.
     */
    public ExternalLinkLauncher externalLink;

    /**
     * -1 means no fetch was started; requestContent stores the client's id here, and onDestroy
     * acts only on values of zero or more.
     */
    public int pendingRequestId = -1;
    public NetworkReceiver networkReceiver;
    public LaunchReceiver launchReceiver;
    public DmcPelneRa dmcPelneRa2;
    public com.draratro.tvsideview.functions.pelnera.PelneRa pelneRa2;
    public PagerAdapter pagerAdapter;
    /**
     * Saved from the pager in onPause and restored in onCreateView, so a recreated view reopens on
     * the same page.
     */
    public int pageIndex = 0;

    /**
     * The watch listener is attached before the watch button is hidden, so the button works once
     * it is shown later. onFunctionBarShown then refreshes the device list, which does nothing
     * until content has arrived.
     */
    private void initFunctionBar(View view) {
        functionBar.showPrimaryButton();
        functionBar.setWatchClickListener(playClickListener);
        functionBar.hideWatchButton();
        functionBar.hideDetailButton();
        functionBar.updateLayoutMargins(false);
        onFunctionBarShown(view);
    }

    /**
     * The bar's own visibility follows the primary button, which is shown only when the function
     * bar has devices.
     */
    public void updateFunctionBar() {
        if (functionBar.hasDevices()) {
            functionBar.showPrimaryButton();
            functionBar.showDeviceSelector();
        } else {
            functionBar.hidePrimaryButton();
            functionBar.hideDeviceSelector();
        }
        // 8 is the value of View.GONE, the constant showEmptyState compares against.
        if (functionBar.getPrimaryVisibility() == 8) {
            functionBar.hideBar();
        } else {
            functionBar.showBar();
        }
    }

    /**
     * Runs on every onStart but fetches only while contentInfo is null, so a restart after content
     * arrived sends no new request. Only VIDEO and VIDEO_SERIES start a fetch.
     */
    public void requestContent() {
        if (contentInfo == null) {
            switch (infoType) {
                case VIDEO:
                case VIDEO_SERIES:
                    pendingRequestId = client.fetchContentInfoAsync(contentId, unrCallback);
                    // Shows the loading state until unrCallback clears it on a result or a cancel.
                    showEmptyState(true);
                    break;
            }
        }
    }

    /**
     * Takes the UNR and SCALAR device records from the application's device record manager and
     * keeps those for which externalLink has a target for the genre and device uuid. For example,
     * three records with a target on one device yield a list of one. externalLink must be set,
     * which refreshDeviceList ensures.
     */
    public final List<DeviceRecord> getMatchingDevices() {
        final List<DeviceRecord> allDevices = ((TvSideView) activity.getApplicationContext()).getDeviceRecordManager()
                .getRecordsByProtocol(ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.SCALAR);
        allDevices.size();
        List<DeviceRecord> itemDevices = new ArrayList<DeviceRecord>();

        // Genre code passed for music content only
        String genreValue = null;
        // onPlayClicked uses the same genre rule, so the two must stay in step.
        if (DetailConfig.InfoType.isMusic(infoType)) {
            genreValue = "01";
        }

        for (DeviceRecord device : allDevices) {
            boolean found = externalLink.hasTargetFor(genreValue, device.getUuid());
            if (found) {
                itemDevices.add(device);
            }
        }
        return itemDevices;
    }

    /**
     * Both outcomes clear the loading state first; only a delivered result goes on to
     * onContentReceived.
     */
    public final MUnrClient.ContentInfoCallback unrCallback = new MUnrClient.ContentInfoCallback() {
        @Override
        public void onContentInfo(ContentInfo info, StatusCode code) {
            showEmptyState(false);
            onContentReceived(info, code);
        }

        @Override
        public void onCancelNotify() {
            showEmptyState(false);
        }
    };

    public int getLayoutId() {
        return R.layout.vod_detail_activity_view;
    }

    /**
     * Built once per fragment instance from its arguments and reused when the view is recreated.
     */
    public PagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new DetailPagerAdapter(this.getChildFragmentManager(), activity, this.getArguments());
        }
        return pagerAdapter;
    }

    public void onFunctionBarShown(View view) {
        // Device refresh touches the function bar, so it is skipped once the view is gone.
        if (isViewDestroyed()) {
            return;
        }
        functionBar.showDeviceSelector();
        refreshDeviceList();
    }

    public void stopPelneRa() {
        // Does nothing before onCreateView or after onDestroyView, when pelneRa2 is null.
        if (pelneRa2 == null) {
            return;
        }
        // Reached both from the launch broadcast and from the launcher's completion callback.
        pelneRa2.toggleRemote();

    }

    /**
     * Only exact MUSIC and VIDEO map to item types; VIDEO_SERIES and every other value give
     * UNDEFINED.
     */
    public ItemType getItemType() {
        final ItemType type;
        if (DetailConfig.InfoType.MUSIC == infoType) {
            type = ItemType.QRIOCITY_ALBUM;
        } else if (DetailConfig.InfoType.VIDEO == infoType) {
            type = ItemType.GN_VIDEO;
        } else {
            type = ItemType.UNDEFINED;
        }
        return type;
    }

    /**
     * The status code is not examined; the info is stored as given and a new launcher is built
     * from it. The device list and function bar are then refreshed. Non-music types clear the
     * loading state here, while music instead notifies the pager so its pages can pick up the
     * content.
     */
    public void onContentReceived(final ContentInfo info, StatusCode code) {
        if (isViewDestroyed()) {
            return;
        }
        contentInfo = info;
        externalLink = new ExternalLinkLauncher(activity, contentInfo, service, infoType, externalLinkListener);

        // Checked again before the device list and function bar are touched.
        if (isViewDestroyed()) {
            return;
        }
        refreshDeviceList();
        updateFunctionBar();
        if (infoType != DetailConfig.InfoType.MUSIC) {
            showEmptyState(false);
        } else if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPlayClicked();
        }
    };

    /**
     * Launches on the device uuid currently held, which comes from the arguments or the latest
     * selector choice, using the same genre rule as getMatchingDevices.
     */
    public void onPlayClicked() {
        final String genreValue;
        if (DetailConfig.InfoType.isMusic(infoType)) {
            genreValue = "01";
        } else {
            genreValue = null;
        }
        externalLink.launchOrPick(genreValue, uuid);
    }

    public final ExternalLinkLauncher.CompletionCallback externalLinkListener = new ExternalLinkLauncher.CompletionCallback() {
        @Override
        public void onComplete2() {
            stopPelneRa();
        }
    };

    public void registerLaunchReceiver() {
        launchReceiver = new LaunchReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This literal equals ACTION_SUCCESS_CONTENT_LAUNCH, the value LaunchReceiver compares
        // against.
        intentFilter.addAction("com.draratro.local.broadcast.action.SUCCESS_CONTENT_LAUNCH");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(launchReceiver, intentFilter);
    }

    public void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NETWORK_ERROR);
        filter.addAction(ACTION_SUCCESS_RECEIVE_CONTENT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(networkReceiver, filter);
    }

    public final void unregisterLaunchReceiver() {
        if (launchReceiver != null && getActivity() != null) {
            // LocalBroadcastManager keeps one instance per application, so this unregisters from
            // the same manager the activity registered with.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(launchReceiver);
            // Clearing the field makes a repeated call do nothing.
            launchReceiver = null;
        }
    }

    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(networkReceiver);
            // Clearing the field makes a repeated call do nothing.
            networkReceiver = null;
        }
    }

    public void refreshDeviceList() {
        if (externalLink == null) {
            return;
        }
        List<DeviceRecord> devices = getMatchingDevices();
        showDeviceList(devices);
    }

    /**
     * Hands the devices to the function bar, preselects the device last stored for type 2, and
     * installs a listener for later choices.
     */
    public void showDeviceList(List<DeviceRecord> devices) {
        devices.size();
        functionBar.setRegisterDevices(devices);

        LastControlDeviceStore store = new LastControlDeviceStore(activity);
        final String lastSelectedDeviceUdn = store.getLastControlDeviceForType(2);
        functionBar.setDefaultUuid(lastSelectedDeviceUdn);
        functionBar.setDeviceUpdateListener(new SelectDeviceTextView.DeviceSelectionListener() {

            @Override
            public void onItemsChanged(int count, String uuid) {
                // A count of zero leaves uuid and the stored device unchanged; otherwise the
                // choice is kept for Play and stored as the new default for type 2.
                if (count > 0) {
                    DetailFragment.this.uuid = uuid;
                    LastControlDeviceStore store = new LastControlDeviceStore(activity);
                    store.saveDeviceForType(uuid, 2);

                    if (!isViewDestroyed()) {
                        functionBar.setWatchButtonState(DetailFunctionBar.WatchButtonState.Play);
                    }
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be read before initFunctionBar and updateFunctionBar run, and the
        // adapter must be set before the saved page is restored.
        rootView = super.onCreateView(inflater, inflateContainer(), savedInstanceState);
        final Bundle args = getArguments();
        title = args.getString("detail_title");
        contentId = args.getString("detail_id");
        infoType = (DetailConfig.InfoType) args.getSerializable("info_type");
        service = (DetailConfig.Service) args.getSerializable("service");
        uuid = args.getString("UUID");
        initFunctionBar(rootView);
        updateFunctionBar();
        this.setAdapter(getPagerAdapter());
        this.setCurrentPage(pageIndex, false);
        showEmptyState(false);
        // The client is created once per instance and kept across view recreation, so
        // pendingRequestId keeps referring to it.
        if (client == null) {
            client = new DradaTecGnproxyClient(activity);
        }

        // The host activity must contain R.id.remote as a PelneRa. registerStopReceiver here
        // pairs with unregisterReceivers in onDestroyView.
        pelneRa2 = (PelneRa) this.getActivity().findViewById(R.id.remote);
        pelneRa2.registerStopReceiver();
        dmcPelneRa2 = (DmcPelneRa) getActivity().findViewById(R.id.pelnera);
        return rootView;
    }


    @Override
    public void onDestroy() {
        if(pendingRequestId >= 0 && client != null) {
            // The pending id is passed to the client only when a fetch was started and the client
            // exists.
            client.isRequestCancelled(pendingRequestId);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The DMC remote is stopped if visible and released, so no view of the old activity stays
        // referenced.
        if (dmcPelneRa2 != null) {
            dmcPelneRa2.stopIfVisible();
            dmcPelneRa2 = null;
        }
        // pelneRa2 is set in onCreateView, so it is present here.
        pelneRa2.refreshVisibility();
        pelneRa2.unregisterReceivers();
        // After this, stopPelneRa returns early until onCreateView finds the remote again.
        pelneRa2 = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause and records the page the user was on for the next onCreateView.
        pageIndex = this.getCurrentPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        imageReceiver = new ImageLoadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FINISH_LOAD_VOD_IMAGE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(imageReceiver, intentFilter);

        // All receivers are registered before requestContent, so broadcasts sent while the fetch
        // runs are received.
        registerNetworkReceiver();
        registerLaunchReceiver();
        requestContent();
    }

    @Override
    public void onStop() {
        // Each receiver registered in onStart is unregistered here, before super.onStop.
        if (imageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(imageReceiver);
            imageReceiver = null;
        }
        unregisterNetworkReceiver();
        unregisterLaunchReceiver();
        super.onStop();
    }

    @Override
    public void showEmptyState(boolean empty){
        // The base class state is updated first; the function bar work below runs only while the
        // view exists.
        super.showEmptyState(empty);
        if (isViewDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is checked again inside the posted task because it may be destroyed
                // before the task runs; showing the loading state changes nothing here.
                if (isViewDestroyed() || empty) {
                    return;
                }
                // On clearing the loading state, the bar is hidden if the primary button is gone.
                if (functionBar.getPrimaryVisibility() == View.GONE) {
                    functionBar.hideBar();
                }
            }
        });
    }
}
