/*
 * Remote-control apps tab that lists one device's DIAL apps and launches the one tapped. The UUID
 * argument is required. onCreateView fills the list from the app manager's stored list, and an
 * optional refresh button fetches a fresh list from the device through a DIAL client. While
 * loading, the button is disabled and the list shows the progress view as its empty view; showList
 * restores both. A tap adds a headless AppLaunchFragment that connects and launches.
 */
package com.draratro.tvsideview.functions.remote.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.dial.DialApp;
import com.draratro.tvsideview.common.dial.DialAppManager;
import com.draratro.tvsideview.common.dial.DialClient;
import com.draratro.tvsideview.common.dial.DialClientFactory;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.remote.RemoteTabFragment;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout;
import com.draratro.tvsideview.phone.R;

import java.util.List;

public class AppsFragment extends RemoteTabFragment {

	static final String TAG = AppsFragment.class.getSimpleName();

	/**
	 * Created in onCreateView; until then showApps does nothing.
	 */
	AppsAdapter adapter;

	String deviceUuid;

	/**
	 * このFragmentのarguments。 デバイスIDが渡される。
	 */
	public static final String ARG_UUID = "uuid";

	/**
	 * Supplied from outside through setButton and may be null, so every use checks it.
	 */
	private ImageButton button;
	private ListView listView;
	private View progressView;
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Logger.debug(TAG, "onCreate");

		Bundle bundle = getArguments();
		if (bundle != null) {
			deviceUuid = bundle.getString(ARG_UUID);
		}

		if (deviceUuid == null) {
			// Thrown in onCreate, so a missing UUID fails as soon as the fragment is created
			// rather than later in a load.
			throw new IllegalArgumentException("This fragment needs argument uuid");
		}

		// Logged only when the host activity is a RemoteActivity.
		sendRemoteScreenLog(getActivity());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.apps_fragment, container, false);

		listView = (ListView) rootView.findViewById(android.R.id.list);
		// Starts with no apps; loadApps fills it right after the views are found.
		adapter = new AppsAdapter(getActivity(), null, com.draratro.beamly.R.layout.ui_common_list_1_line_c_remote_apps_list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				DialApp application = adapter.getItem(position);

				onAppClicked(application);
			}

		});

		emptyView = rootView.findViewById(android.R.id.empty);
		progressView = rootView.findViewById(com.draratro.beamly.R.id.progress);

		loadApps(deviceUuid);

		// Enabled here because onDestroyView disables the button each time the view goes away.
		if (button != null) {
			button.setEnabled(true);
		}

		return rootView;
	}

	@Override
	protected int getHeaderIcon() {
		return com.draratro.beamly.R.drawable.ic_remote_headerapps;
	}

	@Override
	protected RemoteTabLayout.TabType getTabType() {
		return RemoteTabLayout.TabType.APPS;
	}

	@Override
	protected ScreenID getScreenId() {
		return ScreenID.REMOTE_APPS;
	}

	

	@Override
	public void onDestroyView() {
		if (button != null) {
			button.setEnabled(false);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		deviceUuid = null;

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including the return from the detail screen opened by openDetail, enables
		// the list again.
		setListEnabled(true);
	}

	/**
	 * The button fetches from the device rather than rereading the stored list; its listener stays
	 * until another button is set.
	 */
	public void setButton(ImageButton button) {
		this.button = button;
		if (this.button != null) {
			this.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						loadRemoteApps(deviceUuid);
					} else {
						Logger.error(TAG, "activity is null");
					}
				}
			});
		}
	}

	public void setListEnabled(boolean enabled) {
		if (getView() != null && getView().findViewById(android.R.id.list) != null) {
			getView().findViewById(android.R.id.list).setEnabled(enabled);
		}
	}

	/**
	 * リモートアプリが表示されるリストを更新します。
	 * 
	 * @param uuid
	 *            更新したいデバイスのUUID
	 */
	private void loadApps(String uuid) {
		if (getActivity() == null) {
			showErrorDialog(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANNOT_USED_DEVICE_STRING);
			return;
		}

		DialAppManager app2app = ((TvSideView) getActivity().getApplicationContext()).getDialAppManager();

		// Clears the list and sets the loading view, then shows the manager's stored apps at once,
		// after which showList puts the real empty view back.
		showApps(null);
		showLoading();

		showApps(app2app.getApps(uuid));

		showList();
	}

	/**
	 * Remote アプリリスト表示。
	 */
	private void loadRemoteApps(String uuid) {
		if (getActivity() == null) {
			Logger.error(TAG, "activity is null");
			return;
		}
		// Null when no DIAL client can be made for this UUID; an error shows and the list is left
		// as it was.
		DialClient l2l = new DialClientFactory((TvSideViewApplication) getActivity().getApplicationContext()).create(uuid);
		if (l2l == null) {
			showErrorDialog(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANNOT_USED_DEVICE_STRING);
			return;
		}
		showApps(null);
		showLoading();
		// The list is emptied before the request, so a cancel or failure leaves it empty rather
		// than showing the earlier apps.
		l2l.requestAppList(new DialClient.AppListCallback() {
			@Override
			public void onReceiveAppList(int result, List<DialApp> items) {
				// Runs for every result, so the button and empty view come back even on failure.
				showList();

				switch (result) {
				case RESULT_OK:
					showApps(items);
					break;
				case RESULT_CANCELLED:
					break;
				default:
				case RESULT_FAIL:
					showErrorDialog(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_GET_INFO_FAIL_REMOTE_STRING);
					break;
				}
			}
		});
	}

	/**
	 * リモートアプリのリストを表示します。
	 */
	private void showApps(List<DialApp> applications) {
		if (adapter != null) {
			adapter.setApps(applications);
		}
	}

	/**
	 * 指定したアプリを起動するか、詳細画面を開きます。
	 */
	private void onAppClicked(DialApp application) {
		// shouldShowLaunchDialog returns true, so a tap launches the app directly.
		if (shouldShowLaunchDialog()) {
			launchApp(application);
		} else {
			openDetail(application);
		}
	}

	/**
	 * Uses the same extra keys that AppLaunchFragment reads, plus the icon URL and service type,
	 * and starts the screen for a result so onActivityResult can re-enable the list.
	 */
	private void openDetail(DialApp application) {

		Bundle bundle = new Bundle();

		bundle.putString("com.draratro.tvsideview.extra.UUID", application.getUuid());
		bundle.putString("com.draratro.tvsideview.extra.APP_ID", application.getId());
		bundle.putString("com.draratro.tvsideview.extra.APP_NAME", application.getName());
		bundle.putString("com.draratro.tvsideview.extra.APP_ICON_URL", application.getIconUrl());
		bundle.putSerializable("service", DetailConfig.Service.APPLICATION);

		Intent intent = new Intent("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
		intent.setType("detail/content");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("fragment_bundle", bundle);

		startActivityForResult(intent, 0);

	}

	private void launchApp(DialApp application) {

		// false switches off the delete sequence's display-on-dialog flag for this launch.
		AppLaunchFragment fragment = AppLaunchFragment.newInstance(application.getUuid(), application.getId(), application.getName(), false);
		fragment.setCallback(new AppLaunchFragment.LaunchCallback() {

			@Override
			public void onFinished() {
			}
		});

		// Added with no container and no back stack entry; AppLaunchFragment removes itself after
		// an error.
		getFragmentManager().beginTransaction().add(fragment, "AppLaunchFragment").commit();
	}

	/**
	 * @return 詳細画面を開かずにアプリを起動する場合は true
	 */
	private boolean shouldShowLaunchDialog() {
		return true;
	}

	final void markUnready() {

		Context context = getActivity();
		if (context != null) {
			((TvSideView) context.getApplicationContext()).getDeviceManager().getDevice(deviceUuid).setUnreadyToControl();
		}
	}

	/**
	 * Undoes showLoading: enables the button, hides the progress view and shows the real empty
	 * view when the list has no items.
	 */
	final void showList() {

		if (button != null) {
			button.setEnabled(true);
		}

		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}

		if (listView != null) {
			listView.setEmptyView(emptyView);
		}
	}

	private void showLoading() {

		if (button != null) {
			button.setEnabled(false);
		}

		// emptyView and listView are used without checks, so this may run only after onCreateView
		// has found them.
		emptyView.setVisibility(View.GONE);
		listView.setEmptyView(progressView);
	}

	private void showErrorDialog(int message) {
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(message);
			fragment.show(manager, "error_dialog");
		}
	}
}
