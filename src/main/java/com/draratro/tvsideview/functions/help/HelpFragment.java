/*
 * Builds the Help settings screen as a list of rows: fixed link rows, then one row per device
 * record returned for this help category. Tapping a link row logs a screen view where applicable
 * and opens a URL. Tapping a device row opens that device's web help URL when it has one.
 * Otherwise it runs a connect sequence, asks the Scalar or UNR client for system info, fills the
 * media remote URL template and opens it. The shared items list is rebuilt by loadItems and read
 * by position from both the adapter and the click listener, so the adapter must exist
 * (onCreateView) before any refresh.
 */
package com.draratro.tvsideview.functions.help;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.ScalarInfo;
import com.draratro.tvsideview.common.scalar.SystemService;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.IntentUtils;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.ViewAlphaUtil;
import app.settings.SettingsItemFragment;
import app.update.InformationController;
import app.ui.DeviceIconCache;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends SettingsItemFragment {
	/**
	 * getAll returns all seven constants in declaration order, but row order on screen comes from
	 * loadItems, not from this enum.
	 */
	public enum HelpType {
		Header,
		ServerNotice,
		SupportDevice,
		DeviceHelp,
		Troubleshooting,
		Tips,
		Information;

		public static HelpType[] getAll() {
			return new HelpType[] {
					Header,
					ServerNotice,
					SupportDevice,
					DeviceHelp,
					Troubleshooting,
					Tips,
					Information
			};
		}
	}

	/**
	 * Both response callbacks fill the three brace placeholders with String.replace; any
	 * placeholder left unreplaced stays literally in the opened URL.
	 */
	public static final String MEDIA_REMOTE_URL = "http://help.example/helpguide/r/tv/mediaremote?model={ModelName}&country={Country}&lang={Lang}";

	public static final String TAG = HelpFragment.class.getSimpleName();

	public static final String TARGET_MODEL = "NSZGS7";

	/**
	 * Only one payload is set per item: label for text rows, deviceRecord for DeviceHelp rows; the
	 * other stays null.
	 */
	public class HelpItem {
		public HelpType type;
		public String label;
		public DeviceRecord deviceRecord;

		public HelpItem(HelpType type, String title) {
			this.type = type;
			label = title;
		}

		public HelpItem(HelpType type, DeviceRecord record) {
			this.type = type;
			deviceRecord = record;
		}
	}

	public HelpAdapter adapter;

	/**
	 * Cleared and refilled in place by loadItems; the adapter and click listener index into it by
	 * list position.
	 */
	public final ArrayList<HelpItem> items = new ArrayList<>();

	@Override
	public String getFragmentTag() {
		return "settings_content_help";
	}

	@Override
	public int getTitleResId() {
		return R.string.settings_help;
	}

	/**
	 * Reloading before notifying keeps the ListView from drawing stale positions; adapter is null
	 * until onCreateView runs, so this must not be called earlier.
	 */
	private void refreshItems() {
		loadItems();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void loadData() {
		refreshItems();
	}

	/**
	 * Rebuilds the rows from scratch, e.g. country "jp" with two records gives ServerNotice,
	 * SupportDevice, Troubleshooting, Tips, Information, Header, DeviceHelp, DeviceHelp (8 rows);
	 * any other country drops Tips (7 rows).
	 */
	public final void loadItems() {
		Context ctx = getActivity();
		List<DeviceRecord> records = DeviceRecordUtil.getRecordsForCategory(ctx, DeviceRecordUtil.FuntionCategory.IMANUAL);

		items.clear();

		items.add(new HelpItem(HelpType.ServerNotice,  getString(R.string.title_server_notices)));
		items.add(new HelpItem(HelpType.SupportDevice, getString(R.string.help_supported_devices)));
		items.add(new HelpItem(HelpType.Troubleshooting,  getString(R.string.title_troubleshooting)));
		if ("jp".equals(ChannelsUtils.getCurrentCountry())) {
			items.add(new HelpItem(HelpType.Tips,  getString(R.string.title_tips)));
		}
		items.add(new HelpItem(HelpType.Information, getString(R.string.title_information)));

        // The section header is added only when at least one record exists, so with no devices the
        // list ends at Information.
        if (records.size() > 0) {
            items.add(new HelpItem(HelpType.Header, getString(R.string.help_supported_devices_individual_help)));
        }

		for (DeviceRecord record : records) {
			items.add(new HelpItem(HelpType.DeviceHelp, record));
		}
	}

	// True for the dedicated mobile remote model
	public final boolean isTargetModel(DeviceRecord record) {
		record.getGeneration();
		return TARGET_MODEL.equals(record.getGeneration());
	}

	/**
	 * Callbacks can arrive after the fragment is detached; a null activity silently drops the page
	 * instead of failing.
	 */
	public final void openPage(String url) {
		if (getActivity() == null) {
			return;
		}
		IntentUtils.openUrl(getActivity(), url);
	}

	/**
	 * Handles the UNR system info reply for a device row; holds the client and uuid so it can
	 * disconnect or record the device.
	 */
	public class UnrResponseCallback implements MUnrClient.SystemInfoCallback {

		public final Context context;
		public final MUnrClient client;
		public final String uuid;

		public UnrResponseCallback(Context context, MUnrClient client, String uuid) {
			this.context = context;
			this.client = client;
			this.uuid = uuid;
		}

		@Override
		public void onSystemInfo(String country, String lang, String model, StatusCode status) {

			// Forbidden disconnects the client and then also returns at the next check, because it
			// is not OK, so no page opens.
			if (status == StatusCode.Forbidden) {
				client.disconnect();
			}

			if (status != StatusCode.OK) {
				return;
			}

			// The device is stored as last controlled only on success, before the page is opened.
			new LastControlDeviceStore(context).setLastControlDevice(uuid);

			// Example: model "A1", country "us", lang "en" yield the query
			// model=A1&country=us&lang=en.
			String url = new String(MEDIA_REMOTE_URL)
					.replace("{ModelName}", model).replace("{Country}", country).replace("{Lang}", lang);

			openPage(url);
		}

		@Override
		public void onCancelNotify() {}
	}

	/**
	 * Scalar counterpart of the UNR callback: success opens the filled template, failures go to
	 * handleStatus.
	 */
	public class ScalarResponseCallback extends SystemService.SystemInfoCallback {
		public final Context context;
		public final ScalarClient client;
		public final String uuid;

		public ScalarResponseCallback(Context context, ScalarClient client, String uuid) {
			this.context = context;
			this.client = client;
			this.uuid = uuid;
		}

		@Override
		public void onSystemInfo(ScalarInfo info) {

			new LastControlDeviceStore(context).setLastControlDevice(uuid);

			final String url = new String(MEDIA_REMOTE_URL)
					.replace("{ModelName}", info.author).replace("{Country}", info.label).replace("{Lang}", info.url);

			openPage(url);
		}

		@Override
		public void handleStatus(int statusCode, String description) {
			// 403 disconnects the client; 16 removes this uuid from the application's connection
			// manager; every other code is ignored. No page opens on any of these paths.
			switch (statusCode) {
				case 403:
					client.disconnect();
					break;

				case 16:
					TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
					DeviceConnectionManager manager = application.getConnectionHelper();
					manager.removeDevice(uuid);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Runs after the connect sequence started from a device row; only a SUCCESS result with an
	 * attached activity proceeds to the system info request.
	 */
	public class DeviceInitCallback implements DeviceConnectSequence.ConnectSequenceCallback {
		public final DeviceRecord deviceRecord;

		public DeviceInitCallback(DeviceRecord record) {
			deviceRecord = record;
		}

		@Override
		public void onResult(DeviceInitResult result) {
			if (result != DeviceInitResult.SUCCESS) {
				return;
			}
			if (getActivity() == null) {
				return;
			}

			RemoteClientManager remoteClientManager = ((TvSideView) getActivity().getApplicationContext()).getRemoteClientManager();
			// The client type selects the Scalar or UNR path; any other type ends here without
			// opening anything.
			switch (deviceRecord.getClientType()) {
				case DEDICATED_SCALAR:
					ScalarClient scalarClient;
					try {
						scalarClient = remoteClientManager.getScalarClient(deviceRecord.getUuid());
					} catch (RemoteClientManager.ClientTypeException e) {
						return;
					} catch (IllegalArgumentException e) {
						return;
					}
					scalarClient.getSystemService().requestSystemInfo(new ScalarResponseCallback(getActivity(), scalarClient, deviceRecord.getUuid()));
					break;
				case DEDICATED_UNR:
					MUnrClient client;
					try {
						client = remoteClientManager.getUnrClient(deviceRecord.getUuid());
					} catch (RemoteClientManager.ClientTypeException e) {
						return;
					} catch (IllegalArgumentException e) {
						return;
					}

					client.requestSystemInfo(new UnrResponseCallback(getActivity(), client, deviceRecord.getUuid()));
					break;
				default:
					break;
			}
		}

		@Override
		public void onCancel() {
		}

	}

	public static class ViewHolder {
		public TextView title;
		public TextView subtitle;
		public ImageView icon;
	}
	/**
	 * Maps a tapped row to its action by the item's type at that position in items.
	 */
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (getActivity() == null) {
				return;
			}
			TvSideView tvSideView = (TvSideView)getActivity().getApplication();
			ActionLogManager actionLog = tvSideView.getActivityLog();
			HelpItem item = items.get(position);

			switch (item.type) {
				case Header:
					break;
				case DeviceHelp:
					DeviceRecord record = items.get(position).deviceRecord;
					// A non-empty web help URL wins; without one, only core-TV-compatible records
					// start the connect sequence, and others do nothing.
					if (!TextUtils.isEmpty(record.getWebServiceHelpUrl())) {
						openPage(record.getWebServiceHelpUrl());
					} else {
						if (!DeviceRecordUtils.isCoreTvCompatible(record)) {
							return;
						}
						final DeviceConnectSequence.ConnectSequenceCallback callback = new DeviceInitCallback(record);
						DeviceConnectSequence.startForRecord(getActivity(), record, callback);
					}
					break;
				case ServerNotice:
					String informationUrl = HelpLinkAddress.getSiteRootUrl();
					actionLog.reportScreenView(ScreenID.HELP_SUPPORT, ExecuteType.help);
					openPage(informationUrl);
					break;
				case SupportDevice:
					String deviceUrl = HelpLinkAddress.getDeviceUrl();
					actionLog.reportScreenView(ScreenID.HELP_DEVICELIST, ExecuteType.help);
					openPage(deviceUrl);
					break;
				case Troubleshooting:
					String qaUrl = HelpLinkAddress.getFaqIndexUrl();
					actionLog.reportScreenView(ScreenID.HELP_FAQ, ExecuteType.help);
					openPage(qaUrl);
					break;
				case Tips:
					String tipsUrl = HelpLinkAddress.getTipsUrl();
					openPage(tipsUrl);
					break;
				// Runs an information check instead of opening a URL; like Tips, it reports no
				// screen view.
				case Information:
					InformationController informationController = new InformationController(getActivity());
					informationController.startCheck(ExecuteType.help);
					return;
			}
		}
	};


	public class HelpAdapter extends BaseAdapter {

		public class ImageLoadCallback implements BitmapUtils.DrawableCallback {
			public ViewHolder holder;

			public ImageLoadCallback(ViewHolder holder) {
				this.holder = holder;
			}

			@Override
			public void onDrawableLoaded(Drawable drawable) {
				holder.icon.setImageDrawable(drawable);
			}
		}

		public final LayoutInflater inflater;
		public final DeviceConnectionManager connectionManager;
		public final Context context;

		public HelpAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TvSideView application = (TvSideView)context.getApplicationContext();
			connectionManager = application.getConnectionHelper();
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Must match the three numbers returned by getItemViewType (0 device, 1 header, 2 text) so
		 * recycled views are only reused for rows of the same layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			HelpItem item = (HelpItem) getItem(position);
			switch (item.type) {
				case ServerNotice:
				case SupportDevice:
				case Troubleshooting:
				case Tips:
				case Information:
					return 2;
				case DeviceHelp:
					return 0;
				case Header:
					return 1;
				default:
					return 2;
			}
		}

		/**
		 * Header rows are not clickable; areAllItemsEnabled returning false makes the ListView
		 * consult this per row.
		 */
		@Override
		public boolean isEnabled(int position) {
			HelpItem item = (HelpItem)getItem(position);
			if (item.type != HelpType.Header) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Positions past the end return null rather than throwing.
		 */
		@Override
		public Object getItem(int position) {
			if (position < items.size()) {
				return items.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			HelpItem item = (HelpItem)getItem(position);
			ViewHolder holder;

			// A new view is inflated per layout and its ViewHolder stored as the tag; a recycled
			// view has the same view type, so its holder has the fields this row needs.
			if (view == null) {
				if (item.type == HelpType.DeviceHelp) {
					view = inflater.inflate(R.layout.help_device, null);
					holder = new ViewHolder();
					holder.title = (TextView)view.findViewById(R.id.help_device_title);
					holder.subtitle = (TextView)view.findViewById(R.id.help_device_model_name);
					holder.icon = (ImageView)view.findViewById(R.id.help_device_icon);
					view.setTag(holder);
				} else if (item.type == HelpType.Header) {
					view = inflater.inflate(R.layout.settings_information_header, null);
					holder = new ViewHolder();
					holder.title = (TextView)view.findViewById(R.id.information_header);
					view.setTag(holder);
				} else {
					view = inflater.inflate(R.layout.help_default, null);
					holder = new ViewHolder();
					holder.title = (TextView)view.findViewById(R.id.help_device_title);
					view.setTag(holder);
				}
			} else {
				holder = (ViewHolder)view.getTag();
			}

			if (item.type != HelpType.DeviceHelp) {
				holder.title.setText(item.label);
			} else {
				DeviceRecord record = item.deviceRecord;
				// A DeviceHelp item without a record falls back to fixed title and subtitle
				// strings and skips icon and dimming.
				if (record == null) {
					holder.title.setText(R.string.settings_help);
					holder.subtitle.setText(R.string.public_temp_privacy_manual);
				} else {
					// The title is chosen by record: a help URL gives the mobile remote title
					// (formatted with the generation) for the target model or the cloud service
					// title otherwise; no URL gives the core TV title only when compatible.
					if (!TextUtils.isEmpty(record.getWebServiceHelpUrl())) {
						if(isTargetModel(record)) {
							holder.title.setText(String.format((String)getText(R.string.settings_help_unique_mobile_remote),record.getGeneration()));
						} else {
							holder.title.setText(R.string.settings_help_cloud_service);
						}
					} else {
						if (DeviceRecordUtils.isCoreTvCompatible(record)) {
							holder.title.setText(R.string.settings_help_core_tv);
						}
					}
					holder.subtitle.setText(record.getClientAliasName());
					// The icon is set at once when the cache returns one; otherwise
					// ImageLoadCallback sets it on this holder when loading finishes.
					Drawable icon = DeviceIconCache.getDeviceIcon(getActivity(), record, new ImageLoadCallback(holder));
					if (icon != null) {
						holder.icon.setImageDrawable(icon);
					}

					// Devices whose uuid the connection manager does not report as registered are
					// shown dimmed; registered ones are undimmed, since recycled views may carry
					// the dimmed state.
					if (connectionManager.isRegisteredUuid(record.getUuid())) {
						ViewAlphaUtil.undimView(holder.title);
						ViewAlphaUtil.undimView(holder.subtitle);
						ViewAlphaUtil.undimView(holder.icon);
					} else {
						ViewAlphaUtil.dimView(holder.title);
						ViewAlphaUtil.dimView(holder.subtitle);
						ViewAlphaUtil.dimView(holder.icon);
					}
				}
			}

			return view;
		}
	}

	/**
	 * Creates the adapter and wires the list here, so refreshItems from onResume or loadData finds
	 * a non-null adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.settings_layout, container, false);

		adapter = new HelpAdapter(getActivity());

		ListView listView = (ListView)v.findViewById(R.id.settingList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);

		return v;
	}

	@Override
	public void onResume() {
		// Rebuilding on every resume picks up device records added or removed while the screen was
		// away.
		super.onResume();

		refreshItems();
	}
}
