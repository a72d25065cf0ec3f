/*
 * Video detail fragment for meta-service content that reacts to the device selector. For the
 * "Mobile" entry it loads a device list through dataLoader behind a loading dialog; for any other
 * uuid it starts a device connect sequence. Each selection change also logs a detail-view action
 * through BridgeManager. A deeplink id argument triggers a search before the view is created. When
 * the view is destroyed, a running load task is cancelled and the loading dialog is hidden.
 */
package com.draratro.tvsideview.functions.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger.Placement;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.CommonApplication;
import com.draratro.tvsideview.common.bridge.BridgeManager;
import com.draratro.tvsideview.common.bridge.ContentKindEnum;
import com.draratro.tvsideview.common.connection.DeviceRecordManager;
import com.draratro.tvsideview.common.database.ContentDatabase;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.disc.DiscManager;
import com.draratro.tvsideview.common.metadata.model.device.DeviceItem;
import com.draratro.tvsideview.common.metadata.model.device.data.ServiceDeviceData;
import com.draratro.tvsideview.common.metadata.model.device.task.DeviceLoadListener;
import com.draratro.tvsideview.common.metadata.model.device.task.DeviceLoadTask;
import com.draratro.tvsideview.common.remote.RemoteDiscInfo;
import com.draratro.tvsideview.common.type.ContentType;
import com.draratro.tvsideview.functions.metaservice.MetaServiceDeviceLoader;
import com.draratro.tvsideview.functions.search.SearchStarter;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.util.Toaster;
import com.draratro.tvsideview.util.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MetaUxServiceTabsDetailFragment extends VideoTabsDetailFragment {

    /**
     * Cancelled in onDestroyView if it is still running.
     */
    DeviceLoadTask loadTask = null;

    /**
     * Null until assigned; setRecords checks for null, but loadDeviceList calls it without a
     * check, so it must be set before "Mobile" is selected.
     */
    MetaServiceDeviceLoader dataLoader = null;

    LoadingDialog loadingDialog;

    final DeviceLoadListener loadListener = new MetaUxDeviceLoadListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String id = getArguments().getString("deeplink_id");
        // The search runs only when the arguments carry a deeplink id, and it starts before the
        // superclass builds the view.
        if (id != null) {
            searchByDeeplink(id);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        cancelLoadTask();
        hideLoadingDialog();
        super.onDestroyView();
    }

    @Override
    protected void refreshUuidRecords() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        String uuid = deviceSelector.getSelectedUuid();
        // The selector's uuid must be non-null here. The literal "Mobile" picks the local device
        // list instead of a remote device.
        if (uuid.equals("Mobile")) {
            loadDeviceList(context, uuid);
        } else {
            launchDeviceDetail(context, uuid);
        }
        // The action log is sent in both branches, after the load or connect has been started.
        logDetailView(context, uuid);
    }

    @Override
    protected void setDiscInfo(DiscManager dm, RemoteDiscInfo remoteDiscInfo) {
        if (isInactive()) {
            return;
        }

        // Nothing happens while the fragment is inactive; otherwise the adapter from
        // createPagerAdapter is told its data changed.
        PagerAdapter pagerAdapter = createPagerAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setRecords(List<DeviceRecord> recordList) {
        super.setRecords(recordList);

        // The selector is enabled only once the loader reports a "Mobile" device.
        if (dataLoader != null && dataLoader.hasDevice("Mobile")) {
            deviceSelector.setEnabled(true);
        }
    }

    private void searchByDeeplink(final String keyword) {
        new SearchStarter(getActivity()).start(new DeeplinkSearchListener(this, keyword));
    }

    private void loadDeviceList(Context context, final String uuid) {
        showLoadingDialog(context);

        dataLoader.load(context, uuid, null, new DeviceListLoadCallback(this, context, uuid));
    }

    private void launchDeviceDetail(Context context, String uuid) {
        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        DeviceRecordManager manager = tvSideView.getDeviceRecordManager();

        // An unregistered uuid shows a caution toast, and the connect sequence below is still
        // started.
        if (!manager.isRegistered(uuid)) {
            Toaster.show(hostActivity.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_ACCESS_STRING, Toast.LENGTH_SHORT);
        }

        DeviceRecord targetRecord = manager.getRecord(uuid);

        DeviceConnectSequence.start(hostActivity, targetRecord, new DeviceSequenceCallback(MetaUxServiceTabsDetailFragment.this, context, uuid));
    }

    /**
     * Picks registered SCALAR and UNR devices. A device with a model name is included when its
     * uuid is among the loaded device ids. A device without a model name is included only when the
     * content database has rows for it and the selected service, even if its uuid is in the set.
     * Example: model name set and uuid in the set gives included; no model name and no content
     * gives skipped.
     */
    private List<DeviceItem> collectTargetDevices(Context context, ServiceDeviceData loadData, String uuid) {
        DeviceRecordManager deviceManager = ((CommonApplication) context.getApplicationContext()).getDeviceRecordManager();
        List<DeviceRecord> targetDevices = deviceManager.getRecords(DeviceType.SCALAR, DeviceType.UNR);

        List<DeviceItem> devices = new ArrayList<DeviceItem>();

        // With no load data the set is empty, so only devices without a model name that have
        // content can qualify.
        Set<String> keysSet = (loadData != null) ? loadData.getDeviceIds() : new HashSet<String>();

        for (DeviceRecord record : targetDevices) {
            // modelNameがない場合、コンテントがあれば追加する
            if (TextUtils.isEmpty(record.getModelName())
                    || keysSet.contains(record.getUuid())) {
                if (TextUtils.isEmpty(record.getModelName())
                        && !hasMatchingContent(context, record, uuid)) {
                    continue; // contentもないものは追加しない
                }
                devices.add(new DeviceItem(record));
            }
        }
        return devices;
    }

    private boolean hasMatchingContent(Context context, DeviceRecord record, String uuid) {
        ContentDatabase contentDataBase = ((CommonApplication) context.getApplicationContext()).getContentDatabase();
        // The selector uuid is turned into a service id before querying the content stored for the
        // record's uuid.
        String service = ServiceIdMapper.toServiceId(uuid);
        if (contentDataBase.query(record.getUuid(), service).size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void cancelLoadTask() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    private void showLoadingDialog(Context context) {
        // An existing dialog is reused rather than stacked.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show();
    }

    final void hideLoadingDialog() {
        // The reference is dropped only when the dialog was showing; a dialog that is not showing
        // is kept for reuse.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void logDetailView(Context context, String uuid) {
        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        DeviceRecordManager manager = tvSideView.getDeviceRecordManager();
        BridgeManager bridgeManager = tvSideView.getBridgeManager();
        Bundle arguments = getArguments();
        String serviceId = arguments.getString("service_id");
        String id = arguments.getString("detail_id");
        String title = arguments.getString("detail_title");
        ContentType type = (ContentType) arguments.getSerializable("info_type");
        String detailType;
        ContentKindEnum contentType;
        // VIDEO and VIDEO_SEIRES log as "video" with kind movie. MUSIC and any other type fall
        // through to an empty detail type with kind unknown.
        switch (type) {
            case VIDEO:
            case VIDEO_SEIRES:
                detailType = "video";
                contentType = ContentKindEnum.movie;
                break;
            case MUSIC: {
                ContentKindEnum music = ContentKindEnum.music;
            }
            // falls through to default
            default:
                detailType = "";
                contentType = ContentKindEnum.unknown;
                break;
        }
        String kind = null;
        // For a registered device, the record's kind is logged and the content is tied to that
        // record; otherwise kind stays null and only the title and kind are set.
        if (manager.isRegistered(uuid)) {
            DeviceRecord targetRecord = manager.getRecord(uuid);
            kind = targetRecord.getKind();
            bridgeManager.setContent(targetRecord, title, contentType);
        } else {
            bridgeManager.setContent(title, contentType);
        }

        // Logged with DETAIL_CONTENT placement, using the service id, detail id and type read from
        // the arguments.
        bridgeManager.sendActionLog(Placement.DETAIL_CONTENT, kind, serviceId, detailType, id);
    }

}
