/*
 * Shows a vertical list of disc-information rows built from the entries that
 * DiscListHelper.loadEntries returns, and keeps it current as devices report status, thumbnails
 * and readiness. Entries load in onStart. onResume starts the refresh spinner, rebuilds the rows,
 * and stops the spinner once no entry is still loading. Each device callback finds its entry by
 * record UUID, changes it, and then rebuilds every row. The refresh menu item reloads the entries
 * and starts an UpdateSequence. Each device it reports as Initialized goes through loadDevice,
 * which requests disc info and marks the entry as loading (state 30). The fragment also hosts a
 * PelneRa view, whose open state is copied once from a DataDiscFragment target.
 */
package com.draratro.tvsideview.functions.discinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.discinfo.DeviceEntry;
import com.draratro.tvsideview.common.discinfo.DeviceRegistry;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.datadisc.DataDiscFragment;
import com.draratro.tvsideview.functions.pelnera.PelneRa;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * 複数の機器からディスク情報を取得し表示するFragment。
 */
public class DiscFragment extends FunctionFragment implements DeviceRegistry.ContentStatusListener, DeviceRegistry.DeviceStateListener, UpdateSequence.UpdateListener {

    /**
     * Holds one child view per entry and is emptied and refilled on every refreshDiscList call. It
     * stays null until initViews runs, which is why refreshDiscList checks it.
     */
    LinearLayout discListView;

    /**
     * Stays null until onCreateOptionsMenu runs, so both spinner methods check it before touching
     * the action view.
     */
    private MenuItem refreshItem;

    /**
     * Entries are matched to devices by record UUID, never by position. The list is reassigned in
     * onStart and in collectRecords, so later callbacks work on the newest list.
     */
    List<DeviceEntry> devices;

    private PelneRa pelneRa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item and spinner never
        // exist.
        setHasOptionsMenu(true);
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        super.initViews(v, savedInstanceState);

        discListView = (LinearLayout) v.findViewById(R.id.disc_list);

        pelneRa = (PelneRa) v.findViewById(R.id.mini_remote);
        // Initialized right after the lookup. The same instance is closed in onDestroyView and
        // destroyed in onDestroy.
        pelneRa.initialize();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // ディスク情報を保持クラスを取得
        devices = DiscListHelper.loadEntries(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner is shown before checkAllLoaded runs, so when no entry is loading it is
        // hidden again at once.
        showRefreshAnimation();
        // ディスクリスト表示
        refreshDiscList();

        checkAllLoaded();

        syncTargetFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        pelneRa.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        pelneRa.destroy();
    }

    @Override
    public void onPause() {
        // Stops the spinner before the base pause so no animation keeps running while the fragment
        // is not visible.
        hideRefreshAnimation();
        super.onPause();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.disc_list_fragment;
    }

    @Override
    protected int getFragmentType() {
        return 1;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:discinfo";
    }

    // ContentStatusListener 実装メソッド
    @Override
    public void onStatusChanged(DeviceRecord rec, ContentInfo info, StatusCode statusCode) {
        // Forbidden is passed to DiscListHelper.handleForbidden first, but the matching entry
        // still records that code below.
        if (statusCode == StatusCode.Forbidden) {
            DiscListHelper.handleForbidden(getActivity(), rec);
        }

        // Only the first entry with the same UUID is updated and saved through
        // DiscListHelper.updateEntry. If no UUID matches, the list is still checked and rebuilt
        // unchanged.
        for (DeviceEntry entry : devices) {
            if (entry.getRecord().getUuid().equals(rec.getUuid())) {
                entry.setContentInfo(info);
                entry.setStatusCode(statusCode);
                DiscListHelper.updateEntry(getActivity(), entry);
                break;
            }
        }
        checkAllLoaded();
        refreshDiscList();
    }

    // ContentStatusListener 実装メソッド
    @Override
    public void onDeviceUnknown(DeviceRecord rec) {
        for (DeviceEntry entry : devices) {
            if (entry.getRecord().getUuid().equals(rec.getUuid())) {
                // A non-null Unknown code counts as a result, so checkAllLoaded stops waiting on
                // this entry.
                entry.setStatusCode(StatusCode.Unknown);
                break;
            }
        }
        checkAllLoaded();
        refreshDiscList();
    }

    @Override
    public void onThumbnailLoaded(DeviceRecord rec, Drawable image) {

        // A null image changes nothing and skips the rebuild, so any earlier thumbnail stays
        // shown.
        if (image != null) {
            for (DeviceEntry entry : devices) {
                if (entry.getRecord().getUuid().equals(rec.getUuid())) {
                    entry.setThumbnail(image);
                    break;
                }
            }
            refreshDiscList();
        }

    }

    @Override
    public void onDeviceReady(DeviceRecord device) {
        // A device that becomes ready is loaded again, which restarts the spinner.
        loadDevice(device);
    }

    @Override
    public void onListCleared() {
    }

    @Override
    public void onListEmpty() {
    }

    @Override
    public void onDevicesUpdated(List<UpdateSequence.DeviceResult> updatedDevices) {

        for (UpdateSequence.DeviceResult record : updatedDevices) {
            // Only results in the Initialized state start a load. Every other state is ignored.
            if (record.state == UpdateSequence.DeviceState.Initialized) {
                loadDevice(record.deviceRecord);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The order value is one less than menu_order_small, so this item sorts ahead of items
        // that use that order.
        refreshItem = menu.add(
                Menu.NONE,
                R.id.menu_id_refresh,
                getResources().getInteger(R.integer.menu_order_small) - 1,
                com.draratro.beamly.R.string.IDMR_TEXT_UPDATE
        );
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_refresh_white);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Stops and drops the spinning action view together with the menu, so a later
        // showRefreshAnimation starts from a plain item.
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_id_refresh:
                // The spinner does not start here. It starts only when a device result reaches
                // loadDevice.
                startUpdate();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public boolean isRemoteShown() {
        return pelneRa.isOpen();
    }

    public void showRemote() {
        pelneRa.open();
    }

    // ディスクリストの更新
    private void refreshDiscList() {
        if (discListView != null) {
            // Every call removes all rows and creates them again from devices, so rows always
            // match the current entry fields.
            if (discListView.getChildCount() > 0) {
                discListView.removeAllViews();
            }

            // 表示可能な場合のみdiscの情報を表示
            if (DiscListHelper.isDiscInfoAvailable(getActivity())) {
                for (DeviceEntry entry : devices) {
                    View discListItem = DiscListHelper.createListItem(getActivity(), this, entry, this);
                    discListView.addView(discListItem);
                }
            }
        }
    }

    // 読み込み中(30)で結果未取得の機器がなければ更新アニメーションを止める
    private void checkAllLoaded() {
        // An entry blocks completion only while its state is 30 and it has no status code. For
        // example, entries {30, null} and {30, OK} keep the spinner running, and once the first
        // gets a code the spinner is hidden. An empty list hides it immediately.
        boolean allLoaded = true;
        for (DeviceEntry entry : devices) {
            if (entry.getState() == 30 && entry.getStatusCode() == null) {
                allLoaded = false;
                break;
            }
        }
        if (allLoaded) {
            hideRefreshAnimation();
        }

    }

    // 機器のディスク情報取得を開始し、該当エントリを読み込み中にする
    private void loadDevice(DeviceRecord rec) {

        // Device callbacks can arrive after the fragment has detached. The controller lookup below
        // needs the activity's application.
        if (getActivity() == null) {
            // アクティビティが存在しない場合は何もしない
            return;
        }

        showRefreshAnimation();
        // The controller is looked up by UUID from the application's device manager, and this
        // fragment is passed as the listener for the status and thumbnail callbacks above.
        DeviceRegistry.requestDiscInfo(((TvSideView) getActivity().getApplication()).getDeviceManager().getController(rec.getUuid()), rec, this);
        for (DeviceEntry entry : devices) {
            if (entry.getRecord().getUuid().equals(rec.getUuid())) {
                // Marks the entry as loading, stores the newer record, and clears the old
                // thumbnail so it is not shown for the new disc. If no UUID matches, the request
                // is still sent but no entry waits on it.
                entry.setState(30);
                entry.setRecord(rec);
                entry.setThumbnail((Drawable) null);
                break;
            }
        }

    }

    private void startUpdate() {
        // collectRecords reloads devices from DiscListHelper before the update, so the sequence
        // runs on fresh records.
        List<DeviceRecord> records = collectRecords();
        UpdateSequence.start(getActivity(), records, this);
    }

    private List<DeviceRecord> collectRecords() {
        List<DeviceRecord> records = new ArrayList<DeviceRecord>();
        devices = DiscListHelper.loadEntries(getActivity(), this);
        for (DeviceEntry entry : devices) {
            records.add(entry.getRecord());
        }
        return records;
    }

    private void showRefreshAnimation() {
        // Any current spinner is removed first, so repeated calls never stack animations on the
        // action view.
        hideRefreshAnimation();
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.action_bar_refresh);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
            refreshItem.getActionView().startAnimation(animation);
        }
    }

    private void hideRefreshAnimation() {
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
        }
    }

    /**
     * Runs on every resume, but the target is cleared after syncing, so the remote state is copied
     * only once. A target of another type is left set.
     */
    private void syncTargetFragment() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof DataDiscFragment) {
                DataDiscFragment fmt = (DataDiscFragment) targetFragment;
                // リモコン表示状態を同期
                if (fmt.isPelneRaOpen()) {
                    pelneRa.openImmediately();
                } else {
                    pelneRa.close();
                }
                setTargetFragment(null, 0);
            }
        }
    }


}
