/*
 * A recording-title list screen that fills in the hooks RecordingListFragmentBase calls. Titles
 * come from recordingManager and are wrapped as TitleItem rows. Per-device refreshes, list
 * observers and a content observer on the title table are all routed through it. Device-bound
 * commands run through DeviceSequence, and a row tap opens DetailActivity. A connection listener
 * is installed in onResume and cleared in onPause, so it is only set while this screen is in the
 * foreground.
 */
package com.draratro.tvsideview.functions.recording;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.analytics.ContentSource;
import com.draratro.tvsideview.common.analytics.ScreenId;
import com.draratro.tvsideview.common.connection.ConnectionListener;
import com.draratro.tvsideview.common.content.ContentType;
import com.draratro.tvsideview.common.content.ServiceType;
import com.draratro.tvsideview.common.recording.RecordingCommandListener;
import com.draratro.tvsideview.common.recording.RecordingListCallback;
import com.draratro.tvsideview.common.recording.RecordingListObserver;
import com.draratro.tvsideview.common.recording.TitleListCallback;
import com.draratro.tvsideview.common.recording.db.RecDataContentProvider;
import com.draratro.tvsideview.common.recording.db.RecordingTitleData;
import com.draratro.tvsideview.common.utility.Logger;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.DeviceSequence;
import com.draratro.tvsideview.util.DeviceUsage;

import java.util.ArrayList;
import java.util.List;

/**
 * タイトル録画リストの画面。
 */
public class TitleListFragment extends RecordingListFragmentBase<TitleItem> {

	public TitleListFragment() {
		super(true);
	}

    private final static String TAG = TitleListFragment.class.getSimpleName();

	@Override
	protected int getListType() {
		return 1;
	}

    @Override
    protected String getServiceType() {
        return "service:sony.com:tvsideview:reclist";
    }

	@Override
	protected RecordingListAdapter createAdapter() {
		return new TitleListAdapter(this, getActivity());
	}

	@Override
	protected void updateRecordingList(List<String> deviceIds, RecordingListCallback info) {
        Logger.debug(TAG, "updateRecordingList call");
        // The base class must hand a TitleListCallback here; any other RecordingListCallback makes
        // this cast throw ClassCastException.
        recordingManager.updateRecordingList(deviceIds, (TitleListCallback) info);
	}

	@Override
	protected ArrayList<TitleItem> getDbDataList() {
        // Each stored title becomes one TitleItem, in the order the manager returns them. An empty
        // list yields an empty ArrayList.
        List<RecordingTitleData> list = recordingManager.getTitleList();
		ArrayList<TitleItem> dataList = new ArrayList<TitleItem>();
		for (RecordingTitleData value : list) {
			dataList.add(new TitleItem(value));
		}
		// Called once, after every item has been built and before the list is returned.
		TitleItem.onListCreated();
		return dataList;
	}


	@Override
	protected void executeWithDevice(TitleItem item, RecordingCommandListener status) {
        // The item's uuid picks the device to run against. The item and the status listener travel
        // inside TitleDeviceCallback, which DeviceSequence is given to report to.
        DeviceSequence.start(getActivity(), item.getUuid(), new TitleDeviceCallback(this, item, status));
	}

	@Override
	protected void openDetail(TitleItem item) {
		// The detail arguments are nested in a Bundle under the "fragment_bundle" extra rather
		// than set as top-level intent extras. The recording-detail screen view is logged after
		// the activity is started.
		Bundle bundle = new Bundle();
		bundle.putInt("REC_FRAGMENT_ID", 0);
		bundle.putInt("ARG_INFO_ID", item.getInfoId());
		bundle.putString("ARG_UUID", item.getUuid());
		bundle.putString("detail_title", item.getTitle());
        bundle.putSerializable("service", ServiceType.EPG);
        bundle.putSerializable("info_type", ContentType.RECORDING);
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		intent.putExtra("fragment_bundle", bundle);
		startActivity(intent);
        ((TvSideView) getActivity().getApplication()).getUsageLogger()
                .log(ScreenId.DETAILINFO_RECORDING, ContentSource.recording);
    }


	@Override
	protected boolean isUpdating() {
		return recordingManager.isUpdating();
	}

	@Override
	protected int getDeleteConfirmationMessageId() {
		return R.string.IDMR_TEXT_DELETE_CONTENTS_CONFIRMATION;
	}

	@Override
	protected void addObserver(RecordingListObserver list) {
        recordingManager.addObserver(list);
	}

	@Override
	protected void removeObserver(RecordingListObserver list) {
	    recordingManager.removeObserver(list);
	}

	@Override
	protected DeviceUsage getDeviceUsage() {
		return DeviceUsage.RECORDING_TITLE;
	}

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // With notifyForDescendants false, only changes reported for exactly TITLE_CONTENT_URI
        // reach the observer, not those for URIs beneath it.
        getActivity().getContentResolver().registerContentObserver(RecDataContentProvider.TITLE_CONTENT_URI, false, observer);
    }

    @Override
    protected void unregisterContentObserver(ContentObserver observer) {
        getActivity().getContentResolver().unregisterContentObserver(observer);
    }

	@Override
	public void onResume() {
		// Each resume replaces the connection manager's listener with a new one bound to this
		// fragment.
		super.onResume();
		((TvSideView) getActivity().getApplication()).getConnectionManager().setListener(new TitleConnectionListener(this));

	}

	@Override
	public void onPause() {
		// The listener is cleared on pause, so connection events stop reaching this fragment while
		// it is in the background.
		super.onPause();
		((TvSideView) getActivity().getApplication()).getConnectionManager().setListener((ConnectionListener) null);

	}
}
