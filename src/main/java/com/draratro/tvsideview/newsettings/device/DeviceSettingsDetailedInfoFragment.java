/*
 * Shows and edits the settings of the one device record taken from CurrentDeviceHolder: its
 * thumbnail, name, IP address and alias, the devices connected to its inputs, and its remote
 * access rows. Turning the remote watch switch on starts a chain of checks: Wi-Fi, then a
 * telepathy search (waking the device first if it is offline), then whether a player is installed
 * and whether a transfer is running. The chain ends in a call to RemoteRegistrationClient, and its
 * outcome is shown as a dialog or toast. The steps share deviceRecord, deviceConnector,
 * searchDialog and installCheckPending. onCreate must fill the record and controller before
 * bindViews and the other lifecycle methods use them, and onStop tears down any search that
 * onStart or the switch began.
 */
package com.draratro.tvsideview.newsettings.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connecteddevice.ConnectedDeviceList;
import com.draratro.tvsideview.common.connection.ConnectionController;
import com.draratro.tvsideview.common.connection.ConnectionListener;
import com.draratro.tvsideview.common.connection.DeviceRecordRepository;
import com.draratro.tvsideview.common.connection.TelepathyDeviceListener;
import com.draratro.tvsideview.common.connection.WolException;
import com.draratro.tvsideview.common.devicelookup.DeviceRecordLookup;
import com.draratro.tvsideview.common.devicerecord.DeviceCategory;
import com.draratro.tvsideview.common.devicerecord.DeviceModel;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.player.PlayerInfo;
import com.draratro.tvsideview.common.player.PlayerRegistry;
import com.draratro.tvsideview.common.player.PlayerType;
import com.draratro.tvsideview.common.soap.cds.RemoteRegistrationClient;
import com.draratro.tvsideview.common.soap.registration.RegistrationResult;
import com.draratro.tvsideview.common.telvalin.TelvaLinManager;
import com.draratro.tvsideview.functions.help.HelpUrlProvider;
import com.draratro.tvsideview.functions.remote.fullremote.FullRemoteHelper;
import com.draratro.tvsideview.newsettings.common.CategoryHeaderView;
import com.draratro.tvsideview.newsettings.common.ConnectedDeviceItemView;
import com.draratro.tvsideview.newsettings.common.DeviceItemView;
import com.draratro.tvsideview.newsettings.common.DividerView;
import com.draratro.tvsideview.newsettings.common.NewSettingsDetailedFragment;
import com.draratro.tvsideview.newsettings.device.legacy.DeviceIconLoader;
import com.draratro.tvsideview.phone.R;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements DeviceListCallback so the click and remove listeners built for the connected-device
 * rows can ask this fragment to rebuild that list.
 */
public class DeviceSettingsDetailedInfoFragment extends NewSettingsDetailedFragment implements DeviceListCallback {

	static final String TAG = DeviceSettingsDetailedInfoFragment.class.getSimpleName();

	private static final int searchPort = 40000;

	/**
	 * Bound to the main looper, so searchTimeoutTask is scheduled and removed on the UI thread.
	 */
	Handler uiHandler;

	/**
	 * Null when the holder has no record; every view and lifecycle method that reads it first
	 * checks for null.
	 */
	DeviceRecord deviceRecord;

	TextView deviceNameView;
	Button editNameButton;
	/**
	 * Only created for telepathy-supported devices, so updateRemoteAccessCheckBox returns early
	 * while this is null.
	 */
	private RemoteWatchItemView remoteWatchItem;
	/**
	 * Only created for DEDICATED_XSRS records, which is the same test cleanUpRecorderSession uses
	 * before calling refresh on it.
	 */
	private NasneHomeView nasneHomeView;

	private LinearLayout settingsContainer;

	ConnectionController deviceConnector;

	private View rootView;

	/**
	 * Non-null only while a telepathy search dialog is showing. onSearchFinished clears it, and
	 * onStart checks it so it does not begin a second search while one is in progress.
	 */
	ProgressDialog searchDialog;
	/**
	 * While true, the next onStart checks for an installed player and registers instead of
	 * searching. onStart and onCreate set it back to false.
	 */
	boolean installCheckPending;

	/**
	 * Used in a LengthFilter, so the alias field refuses characters past the 32nd as they are
	 * typed.
	 */
	private static final int aliasMaxLength = 32;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uiHandler = new Handler(getActivity().getMainLooper());

		// When no record is held, the title, options menu and connection controller stay unset.
		// bindViews, onStart and onResume check for a null record before using them.
		deviceRecord = CurrentDeviceHolder.getDeviceRecord();
		if (deviceRecord != null) {
			setTitle(deviceRecord.getDisplayName());

			setHasOptionsMenu(true);

			// Casts the Application directly, which assumes it is TvSideView;
			// addInputDeviceEntries and deleteDeviceAndFinish check with instanceof before
			// casting.
			deviceConnector = ((TvSideView)getActivity().getApplication()).getConnectionController();
			if (deviceRecord.isTelepathySupported()) {
				// Registered only for telepathy-supported records. onDestroy removes it under the
				// same test, so each add has a matching remove.
				deviceConnector.addConnectionListener(connectionListener);
			}
			installCheckPending = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (deviceRecord != null && deviceRecord.isTelepathySupported()) {
			deviceConnector.removeConnectionListener(connectionListener);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clearing first drops items that were already present, so repeated calls leave only the
		// single delete action.
		menu.clear();

		// Item id 200 is the value onOptionsItemSelected matches to open the delete confirmation.
		MenuItem item = menu.add(Menu.NONE, 200, 0, R.string.IDMR_TEXT_COMMON_DELETE_STRING);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_actionbar_delete);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_settings_device_detailed_info;
	}

	@Override
	protected void bindViews(View view) {
		rootView = view;

		// rootView is stored even without a record, but onResume also returns early in that case,
		// so refreshInputDevices never runs against an unbound layout.
		if (deviceRecord == null) {
			return;
		}
		Logger.d(TAG, "device name: "+ deviceRecord.getDisplayName() + ", device uuid: "+deviceRecord.getUuid());

		ImageView thumbnailView = (ImageView)rootView.findViewById(R.id.device_thumbnail);
		// DEDICATED_IR records take their icon from the app's IR icon manager by uuid. Other
		// records get a drawable from DeviceIconLoader right away, and ThumbnailLoadListener is
		// handed this fragment for the later load result.
		if (deviceRecord.getDeviceType().equals(DeviceRecordType.DEDICATED_IR)) {
			int resId = ((TvSideView)getActivity().getApplication()).getIrDeviceIconManager().getIconResId(deviceRecord.getUuid());
			thumbnailView.setImageResource(resId);
		} else {
			Drawable drawable = DeviceIconLoader.loadIcon(getActivity(), deviceRecord, new ThumbnailLoadListener(this));
			thumbnailView.setImageDrawable(drawable);
		}
		deviceNameView = (TextView)rootView.findViewById(R.id.device_name);
		deviceNameView.setText(deviceRecord.getDisplayName());
		TextView ipAddressView = (TextView)rootView.findViewById(R.id.device_ip_address);
		// A null or empty address hides the field instead of leaving a blank line.
		if (!TextUtils.isEmpty(deviceRecord.getIpAddress())) {
			ipAddressView.setText(deviceRecord.getIpAddress());
		} else {
			ipAddressView.setVisibility(View.GONE);
		}

		// Alias editing is offered for every record type except DEDICATED_IR; for those the edit
		// button stays unset.
		if (!deviceRecord.getDeviceType().equals(DeviceRecordType.DEDICATED_IR)) {
			LinearLayout editNameLayout = (LinearLayout)rootView.findViewById(R.id.edit_device_name_layout);
			editNameLayout.setVisibility(View.VISIBLE);

			RelativeLayout aliasLayout = (RelativeLayout)rootView.findViewById(R.id.alias_header);
			TextView title = (TextView)aliasLayout.findViewById(R.id.section_header_text);
			title.setText(R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING);

			editNameButton = (Button)rootView.findViewById(R.id.edit_device_name);
			editNameButton.setText(deviceRecord.getDisplayName());
			editNameButton.setOnClickListener(new EditNameClickListener(this));
		}

		// Must run after rootView is assigned above, since it looks up the input device views
		// through it.
		refreshInputDevices();

		Button okButton = (Button)rootView.findViewById(R.id.device_detail_ok);
		okButton.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
		okButton.setOnClickListener(new OkButtonClickListener(this));

		settingsContainer = (LinearLayout)view.findViewById(R.id.settings_container);

		// These flags decide which rows go into settingsContainer. A telepathy device that is not
		// XSRS gets the header and the remote watch row. An XSRS device without telepathy gets the
		// header and the nasne home view. A device that is both gets the header, the nasne home
		// view, a divider and the remote watch row.
		boolean isRemoteControlled = false;
		boolean isRemoteViewable = false;
		boolean isRemoteWatchable = false;
		boolean isNasneHome = false;
		if (deviceRecord.isTelepathySupported()) {
			isRemoteControlled = true;
			isRemoteWatchable = true;

		}
		if (deviceRecord.getDeviceType() == DeviceRecordType.DEDICATED_XSRS) {
			isRemoteViewable = true;
			isRemoteWatchable = true;
		}
		if (deviceRecord.getDeviceModel() == DeviceModel.NASNE){
			isNasneHome = true;
		}
		// The NASNE model turns on a section that is already in the layout, separate from the rows
		// added to settingsContainer below.
		if (isNasneHome) {
			LinearLayout nasneHomeLayout = (LinearLayout)rootView.findViewById(R.id.nasne_home_layout);
			nasneHomeLayout.setVisibility(View.VISIBLE);

			RelativeLayout nasneHomeHeaderLayout = (RelativeLayout)rootView.findViewById(R.id.alias_header_nasne_home);
			TextView nasneHomeTitle = (TextView)nasneHomeHeaderLayout.findViewById(R.id.section_header_text);
			nasneHomeTitle.setText(R.string.IDMR_TEXT_SETTINGS_NASNE_DEVICE);

			LinearLayout nasneHome = (LinearLayout)rootView.findViewById(R.id.nasne_home);
			TextView textView = (TextView)nasneHome.findViewById(R.id.list_item_text_1);
			textView.setText(R.string.IDMR_TEXT_NASNE_HOME);
			nasneHome.setBackgroundResource(R.drawable.list_selector);
			nasneHome.setOnClickListener(new NasneHomeClickListener(this));
		}
		// Set only once the nasne home view is added, so the divider appears only when two rows
		// need separating.
		boolean isDividedVisible = false;
		if (isRemoteControlled || isRemoteViewable || isRemoteWatchable) {
			addRemoteAccessView();
		}
		if (isRemoteViewable) {
			addNasneHomeView();
			isDividedVisible = true;
		}
		if (isRemoteControlled) {
			if (isDividedVisible) {
				addDividerView();
			}
			addRemoteWatchView();
		}
	}


	private void addNasneHomeView() {
		nasneHomeView = new NasneHomeView(getActivity(), deviceRecord);
		settingsContainer.addView(nasneHomeView);
	}

	private void addRemoteWatchView() {
		// setTitle returns a base view type, so the result is cast back to keep the
		// RemoteWatchItemView reference.
		remoteWatchItem = (RemoteWatchItemView) new RemoteWatchItemView(getActivity()).setTitle(R.string.IDMR_TEXT_REMOTE_WATCH);
		remoteWatchItem.setOnCheckedChangeListener(new RemoteWatchCheckListener(this));

		settingsContainer.addView(remoteWatchItem);

		// Sets the switch's first state from the record as soon as the row exists.
		updateRemoteAccessCheckBox();
	}

	private void addRemoteAccessView() {
		CategoryHeaderView remoteAccessHeaderListItem = new CategoryHeaderView(getActivity());
		remoteAccessHeaderListItem.setTitle(R.string.IDMR_TEXT_REMOTE_ACCESS_SETTINGS);

		settingsContainer.addView(remoteAccessHeaderListItem);
	}

	private void addDividerView() {
		settingsContainer.addView(new DividerView(getActivity()));
	}

    private void addAddDeviceButton(LinearLayout inputDevicesContainer) {
        DeviceItemView addConnectedDeviceButton = new DeviceItemView(getActivity());
        addConnectedDeviceButton.setTitle(R.string.IDMR_TEXT_ADD_CONNECT_DEVICE);
        addConnectedDeviceButton.setIcon(R.drawable.ic_list_left_add);
        addConnectedDeviceButton.setBackgroundResource(R.drawable.list_selector);
        // The listener receives this fragment so the add flow can trigger a refresh through
        // DeviceListCallback.
        addConnectedDeviceButton.setOnClickListener(new AddConnectedDeviceClickListener(this));

        inputDevicesContainer.addView(addConnectedDeviceButton);
    }

    /**
     * Adds an entry for each registered device connected to this device's inputs.
     */
    private void addInputDeviceEntries(LinearLayout inputDevicesContainer) {

        // Without the TvSideView application there is no repository to read, so no entries are
        // added; the add button is still appended by the caller.
        if (!(getActivity().getApplication() instanceof TvSideView)) {
            return;
        }

        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        DeviceRecordRepository repository = tvSideView.getDeviceRecordRepository();

        // Records whose uuid starts with "ir:" get no connected-device entries.
        if (deviceRecord.getUuid().startsWith("ir:")) {
            // IR devices are skipped
            return;
        }

        // TVのuuidと接続機器一覧情報のuuidが一致する場合
        if (repository.hasConnectedDeviceList(deviceRecord.getUuid())) {
            ConnectedDeviceList deviceInputs = repository.getConnectedDeviceList(deviceRecord.getUuid());
            if (deviceInputs != null) {
                // An empty action list adds nothing here; refreshInputDevices still adds the add
                // button afterwards.
                if (deviceInputs.getActions().isEmpty()) {
                    return;
                }

                for (String action : deviceInputs.getActions()) {
                    ConnectedDeviceItemView inputDeviceEntry = new ConnectedDeviceItemView(getActivity());
                    inputDeviceEntry.setActionName(action);

                    // An action with no mapped uuid, or with a uuid that matches no registered
                    // record, is skipped. Its entry view is created but never added to the
                    // container.
                    String inputDeviceUuid = deviceInputs.getDeviceUuid(action);
                    if (inputDeviceUuid == null) {
                        continue;
                    }
                    DeviceRecord targetDevice = DeviceRecordLookup.findByUuid(tvSideView, inputDeviceUuid);
                    if (targetDevice == null) {
                        continue;
                    }
                    inputDeviceEntry.setTag(targetDevice);
                    inputDeviceEntry.setBackgroundResource(R.drawable.list_selector);
                    // The click listener gets this record and the action name, so selecting the
                    // row acts on this device's input and reports back through this fragment.
                    inputDeviceEntry.setOnClickListener(DeviceListHelper.createConnectedDeviceClickListener(getActivity(), deviceRecord, action, this));
                    inputDeviceEntry.setDeviceName(targetDevice.getDisplayName());

                    // The remove listener holds the list, the target record and the repository so
                    // it can drop that mapping, then calls back into this fragment to rebuild the
                    // list.
                    inputDeviceEntry.setOnRemoveListener(new ConnectedDeviceRemoveListener(this, deviceInputs, targetDevice, repository));
                    inputDevicesContainer.addView(inputDeviceEntry);
                    // Every added entry is followed by its own divider.
                    inputDevicesContainer.addView(new DividerView(getActivity()));
                }
            }
        }
    }

    /**
     * Rebuilds the connected-device section from the repository each time. It runs from bindViews,
     * onResume and both DeviceListCallback methods.
     */
    final void refreshInputDevices() {
        final LinearLayout inputDevicesLayout = (LinearLayout) rootView.findViewById(R.id.input_devices_layout);
        // When connected devices are not supported, the whole section, header included, is hidden
        // and nothing is built.
        if (!FullRemoteHelper.isConnectedDeviceSupported(deviceRecord)) {
            inputDevicesLayout.setVisibility(View.GONE);
            return;
        }
        inputDevicesLayout.setVisibility(View.VISIBLE);

        final RelativeLayout connectedDevicesHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.connect_devices_header);
        TextView connectedDevicesTitle = (TextView) connectedDevicesHeaderLayout.findViewById(R.id.section_header_text);
        connectedDevicesTitle.setText(R.string.IDMR_TEXT_SETTINGS_CONNECT_DEVICE);

        final LinearLayout inputDevicesContainer = (LinearLayout) rootView.findViewById(R.id.input_devices_container);
        if (inputDevicesContainer == null) {
            return;
        }
        // Old rows are removed first so repeated refreshes don't stack duplicate entries.
        if (inputDevicesContainer.getChildCount() > 0) {
            inputDevicesContainer.removeAllViews();
        }

        addInputDeviceEntries(inputDevicesContainer);
        // The add button is appended last, so it always sits below any entries.
        addAddDeviceButton(inputDevicesContainer);
    }

	@Override
	public void onStart() {
		super.onStart();

		if (deviceRecord != null) {
			// The listener removed in onStop is added again; removing first avoids a duplicate.
			if (deviceRecord.isTelepathySupported()) {
				deviceConnector.removeConnectionListener(connectionListener);
				deviceConnector.addConnectionListener(connectionListener);
			}
			// Starts a search only for a telepathy device that is not yet known as an online
			// telepathy device and has no search dialog up. Otherwise it falls through to the
			// pending install check.
			if (deviceRecord.isTelepathySupported() && !deviceConnector.isOnlineTelepathyDevice(deviceRecord.getUuid()) && searchDialog == null) {
				deviceConnector.startTelepathySearch(new InitialTelepathySearchListener(this));
			} else if (installCheckPending) {
				Logger.i(TAG, "app install check");
				installCheckPending = false;
				// If the player is still not installed, nothing more happens and the flag stays
				// cleared.
				if (PlayerRegistry.getInstance().isPlayerInstalled(getActivity().getApplicationContext())) {
					registerRemoteDevice();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// This also dismisses any search dialog, drops the timeout task and removes the connection
		// listener. Without a record no connection controller was fetched.
		if (deviceRecord != null) {
			stopSearchTelepathyDevice();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (deviceRecord == null) {
			return;
		}

		// Rebuilding here makes the list match the repository each time the fragment comes back to
		// the front.
		refreshInputDevices();
		updateRemoteAccessCheckBox();
		// Despite its name, this only refreshes the nasne home view for XSRS records.
		cleanUpRecorderSession();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids other than 200, so no item falls through to
		// other handlers.
		switch (item.getItemId()) {
			case 200:
				showDeleteConfirmDialog();
				break;
		}
		return true;
	}

	public void showDeleteConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(R.string.IDMR_TEXT_DELETE_REGISTDEVICE_CONFIRMATION);
		builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DeleteConfirmClickListener(this));
		builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

		builder.create().show();
	}

	final void showAliasDialog() {
		final EditText editAlias = new EditText(getActivity());
		editAlias.setSingleLine(true);
		editAlias.setFilters(new InputFilter[] {new InputFilter.LengthFilter(aliasMaxLength)});
		// The hint shows the device's own name, so it stays visible when the alias text is
		// cleared.
		editAlias.setHint(deviceRecord.getDeviceName());
		String aliasStr = deviceRecord.getDisplayName();
		editAlias.setText(aliasStr);
		// Places the cursor after the existing alias so typing continues from the end.
		if (aliasStr != null) {
			editAlias.setSelection(aliasStr.length());
		}

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING)
				.setView(editAlias)
				.setInverseBackgroundForced(true)
				.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new AliasOkClickListener(this, editAlias))
				.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
				.create();

		// The focus listener is given the dialog, so it can act on the dialog's window when the
		// field gains or loses focus.
		editAlias.setOnFocusChangeListener(new AliasFocusChangeListener(this, dialog));

		dialog.show();
	}

    @Override
    public void onInputDevicesChanged() {
        refreshInputDevices();
    }

    @Override
    public void onInputDevicesRemoved() {
        refreshInputDevices();
    }

	/**
	 * A single instance, so each add and remove on the controller refers to the same listener
	 * object.
	 */
	private final ConnectionListener connectionListener =
		new DeviceConnectionListener(this);

	/**
	 * Used by searchTelepathyDevice when the device is already online, so no wake-on-LAN is
	 * needed.
	 */
	final TelepathyDeviceListener telepathyListener = new TelepathySearchListener(this);

	/**
	 * Removed from uiHandler in stopSearchTelepathyDevice.
	 */
	final Runnable searchTimeoutTask = new SearchTimeoutRunnable(this);

	/**
	 * For an unregistered record: no Wi-Fi gives a toast; online with a telepathy id goes to the
	 * player check; online without an id, or offline, starts a search. A registered record gets
	 * the unregister prompt.
	 */
	final void onRemoteWatchToggled() {
		if (!deviceRecord.isTelepathyRegistered()) {
			if (!isWifiConnected()) {
				Toast.makeText(getActivity(), R.string.IDMR_TEXT_ERRMSG_REGIST_NOT_CONNECT_WIFI, Toast.LENGTH_SHORT).show();
				return;
			}

			// device is online and found as a telepathy device
			if (deviceConnector.isOnline(deviceRecord.getUuid()) && deviceConnector.isOnlineTelepathyDevice(deviceRecord.getUuid())) {
				if (deviceRecord.getTelepathyDeviceId() == null || deviceRecord.getTelepathyDeviceId().isEmpty()) {
					// check again
					searchTelepathyDevice();
				} else {
					checkPlayerAndRegister();
				}
			} else {
				searchTelepathyDevice();
			}
		} else {
			showUnregisterDialog();
		}

		// The switch follows the record, not the tap. Registration is not yet done here, so an
		// unregistered record shows unchecked again, and a registered one shows checked until
		// unregistering clears the flag.
		updateRemoteAccessCheckBox();
	}

	final void checkPlayerAndRegister() {
		// The installed-player check comes first; the transfer check only matters when
		// registration could actually start.
		if (PlayerRegistry.getInstance().isPlayerInstalled(getActivity().getApplicationContext())) {
			if (TelvaLinManager.getInstance(getActivity()).isTransferring()) {
				showErrorDialog(R.string.IDMR_TEXT_ERRMSG_UNAVAILABLE_IN_TRANSFERRING);
			} else {
				registerRemoteDevice();
			}
		} else {
			showPlayerPluginDialog();
		}
	}

	private void showErrorDialog(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);

		AlertDialog dialog = builder.create();
		// show throws BadTokenException when the activity's window is gone; it is logged so the
		// error path does not crash.
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			Logger.e(TAG,e.getClass().getSimpleName());
		}
	}

	private void showPlayerPluginDialog() {
		// create builder
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		// title
		builder.setTitle(R.string.IDMR_TEXT_BUY_PLAYER_PLUGIN);
		// manage dialog layout
		final String value = HelpUrlProvider.getFaqUrl();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View layout = layoutInflater.inflate(R.layout.no_player_plugin_dialog, null);
		((TextView)layout.findViewById(R.id.description_text)).setText(R.string.IDMR_TEXT_MSG_BUY_PLAYER_PLUGIN);
		final TextView faqLink = (TextView)layout.findViewById(R.id.description_faq_link);
		String linkString = getActivity().getString(R.string.IDMR_TEXT_MORE_INFO);
		faqLink.setText(linkString);

		// The pattern is built from the displayed link text, and the transform filter returns the
		// FAQ URL for every match, so the visible words link to that page.
		Pattern pattern = Pattern.compile(linkString);
		Linkify.TransformFilter filter = new Linkify.TransformFilter() {

			@Override
			public String transformUrl(Matcher matcher, String url) {
				return value;
			}
		};

		Linkify.addLinks(faqLink, pattern, value, null, filter);

		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(value));
		// The link is hidden when no installed activity can handle a VIEW intent for the URL.
		List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(viewIntent, 0);
		if (activities == null || activities.size() == 0) {
			faqLink.setVisibility(View.GONE);
		}

		builder.setView(layout).setInverseBackgroundForced(true);
		// Not cancelable, so only the store or cancel button closes it.
		builder.setCancelable(false);
		// set buttons
		builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_SERVICE_GOOGLE_PLAY_STRING, new GooglePlayClickListener(this));
		builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

		// create and show dialog
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void registerRemoteDevice() {
		Logger.d(TAG, "startRegistrationRemoteDevice");

		// Not cancelable, so it stays up until the registration callbacks dismiss it; both
		// callback objects receive it for that reason.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.IDMR_TEXT_REGISTERING));
		progressDialog.show();

		final RegistrationFinishHandler request = new RegistrationFinishHandler(this, progressDialog);

		RegistrationCallback callback = new RegistrationCallback(this, progressDialog, request);

		RemoteRegistrationClient repository = new RemoteRegistrationClient(getActivity());
		// Registers this record for the local player; the outcome arrives later through the
		// callback, not as a return value.
		repository.register(deviceRecord, PlayerInfo.LOCAL, callback);
	}

	/**
	 * A 403 code gets a message with the device name, using nasne text when the model's category
	 * is NASNE, plus a retry button. Any other code gets the generic registration error with only
	 * OK.
	 */
	private void showRegistrationError(DeviceRecord device, int errorCode) {
		AlertDialog dialog = null;

		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (errorCode == 403) {
				final int resId;
				if (device.getDeviceModel().getCategory() == DeviceCategory.NASNE) {
					resId = R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_NASNE;
				} else {
					resId = R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(getString(resId, device.getDeviceName()));
				builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, new RetryRegistrationClickListener(this));
				builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
				dialog = builder.create();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH);
				builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
				dialog = builder.create();
			}

			// Both variants are made non-cancelable, so the user has to press a button.
			dialog.setCancelable(false);
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
				Logger.e(TAG, "Show Error Dialog BadTokenException");
			}
		}
	}

	/**
	 * Maps a registration result to a message. ERROR_NO_MEMORY shows a toast and ERROR_NOT_LATEST
	 * shows the player update dialog, both returning before the dialog below. ERROR_AUTHORIZED and
	 * ERROR_DETECT_ILLEGAL_PRCESSS share one message, and ERROR_DETECT_SECURITY_RISK shares the
	 * default text.
	 */
	private void showRegistrationResult(DeviceRecord device, RegistrationResult result) {

		String message;
		FragmentActivity activity = getActivity();

		// The result can arrive after the fragment has detached; with no activity there is nothing
		// to show.
		if (activity == null) {
			return;
		}

		switch (result) {
			case REG_REJECTED:
				message = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_APP_LIMIT);
				break;

			case SERVER_TIME_NOT_ADJUSTED:
				message = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_TIME_ADJUST, device.getDisplayName());
				break;

			case ERROR_DETECT_SECURITY_RISK:
				message = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH);
				break;

			case ERROR_NETWORK_OFFLINE:
				message = getString(R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
				break;

			case ERROR_DETECT_ILLEGAL_PRCESSS_ADBD:
				message = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_DEBUGGER);
				break;

			case ERROR_AUTHORIZED:
			case ERROR_DETECT_ILLEGAL_PRCESSS:
				message = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_ROOT);
				break;

			case ERROR_ILLEGAL_LICENSE:
				message = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_LICENSE);
				break;

			case ERROR_NO_MEMORY:
				Toast.makeText(activity, R.string.IDMR_TEXT_ERRMSG_SHORTAGE_MEMORY, Toast.LENGTH_SHORT).show();
				return;

			case ERROR_DETECT_FALSIFICATION:
				message = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_REMODELING);
				break;

			case ERROR_NOT_LATEST:
				showPlayerOldDialog();
				return;

			case ERROR_REMOTE_SERVER:
				message = getString(R.string.IDMR_TEXT_FAIL_NOT_ACCESSED_ERROR_SHORT);
				break;
			case ERROR_REMOTE_SERVER_MAINTENANCE:
				message = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_SERVER_MAINTENANCE);
				break;
			default:
				message = getString(R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH);
				break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
		builder.create().show();
	}

	private void showPlayerOldDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.IDMR_TEXT_ERRMSG_PLAYER_OLD);
		builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_SERVICE_GOOGLE_PLAY_STRING, new PlayerUpdateClickListener(this));
		builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

		AlertDialog d = builder.create();
		// Only touches outside are ignored; the back key can still cancel it.
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	private void showUnregisterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(R.string.IDMR_TEXT_MSG_UNREGIST_REMOTE_WATCH);
		builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new UnregisterOkClickListener(this));
		// Cancel has its own listener, so dismissing the prompt can be handled and not just
		// dropped.
		builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new UnregisterCancelClickListener(this));

		AlertDialog dialog = builder.create();
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			Logger.e(TAG, "Add Registration Show Error Dialog BadTokenException");
		}
	}

	protected void unregisterRemoteDevice() {
		Logger.d(TAG, "startUnregistrationRemoteDevice");

		// The unregister request is sent, and the record's flag is cleared right away without
		// waiting for the callback, so the switch turns off immediately.
		deviceConnector.unregisterTelepathyDevice(deviceRecord, new UnregistrationCallback(this));

		deviceRecord.setTelepathyRegistered(false);

		updateRemoteAccessCheckBox();
	}

	final void unregisterAndDeleteDevice() {
		Logger.d(TAG, "startUnregistAndDeleteDevice");

		// Deletion goes ahead at once, without waiting for the unregister callback.
		deviceConnector.unregisterTelepathyDevice(deviceRecord, new UnregisterAndDeleteCallback(this));

		deleteDeviceAndFinish();
	}

	final void deleteDeviceAndFinish() {
		// Without the TvSideView application nothing is deleted and the activity stays open.
		if (!(getActivity().getApplication() instanceof TvSideView)) {
			return;
		}

		DeviceListHelper.deleteDevice((TvSideView)getActivity().getApplication(), deviceRecord);

		// Finishing the activity closes this screen, since its record no longer exists.
		getActivity().finish();
	}

	/**
	 * Besides setting the switch, this removes TVSPlayer from the record when that player is
	 * unavailable. Players {TVSPlayer} count down from 1 to 0, so the record becomes unregistered
	 * and the switch unchecked. Players {TVSPlayer, X} end at 1 and keep their state.
	 */
	final void updateRemoteAccessCheckBox() {
		Logger.i(TAG, "updateRemoteAccessCheckBox");

		if (remoteWatchItem == null) {
			return;
		}

		Logger.d(TAG, "isOnline = " + deviceConnector.isOnline(deviceRecord.getUuid()));
		Logger.d(TAG, "isTelepathyRegistered = " + deviceRecord.isTelepathyRegistered());
		Logger.d(TAG, "TelepathyDeviceId = "+  deviceRecord.getTelepathyDeviceId());
		Logger.d(TAG, "isOnlineTelepathyDevice = " + deviceConnector.isOnlineTelepathyDevice(deviceRecord.getUuid()));

		if (!PlayerRegistry.getInstance().isTvsPlayerAvailable(getActivity())) {
			Set<PlayerType> players = deviceRecord.getPlayers();
			// A null player set skips the pruning, so the registered flag is left as it is.
			if (players!=null) {
				int numPlayers = players.size();
				for (PlayerType player : players) {
					switch(player) {
						case TVSPlayer:
							Logger.i(TAG, "TVSPlayer isn't available");
							deviceRecord.removePlayer(player);
							numPlayers--;
							break;
						default:
							break;
					}
				}
				if (numPlayers<=0) {
					Logger.i(TAG, "no players are available");
					deviceRecord.setTelepathyRegistered(false);
				}
			}
		}


		if (deviceRecord.isTelepathyRegistered()) {
			remoteWatchItem.setChecked(true);
		} else {
			remoteWatchItem.setChecked(false);
		}
	}

	private void searchTelepathyDevice() {
		Logger.d(TAG, "startSearchTelepathyDevice");

		// The dialog is created only once, so repeated calls during one search reuse it and its
		// dismiss listener.
		if (searchDialog == null) {
			searchDialog = new ProgressDialog(getActivity());
			searchDialog.setMessage(getString(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING));
			searchDialog.setCanceledOnTouchOutside(false);
			searchDialog.setOnDismissListener(new SearchDialogDismissListener(this));
			searchDialog.show();
		}

		if (!deviceConnector.isOnline(deviceRecord.getUuid())) {
			Logger.d(TAG, "send wol");
			try {
				// An offline device is sent wake-on-LAN first, and the WakeOnLanCallback takes
				// over from there. An online device goes straight to the telepathy search.
				deviceConnector.sendWakeOnLan(deviceRecord.getUuid(), new WakeOnLanCallback(this), 10000);
			} catch (WolException e) {
				// A failed wake-on-LAN is only logged; the search dialog stays up until it is
				// dismissed or the search is stopped.
				Logger.e(TAG, e.getClass().getSimpleName() + " , " +e.getMessage());
			}
		} else {
			deviceConnector.startTelepathySearch(telepathyListener);
		}
	}

	final void stopSearchTelepathyDevice() {
		Logger.d(TAG, "stopSearchTelepathyDevice");

		deviceConnector.removeConnectionListener(connectionListener);

		// 検索停止
		deviceConnector.stopTelepathySearch();
		// Dismisses any search dialog and reports whether the device was found.
		onSearchFinished();

		uiHandler.removeCallbacks(searchTimeoutTask);

		uiHandler.removeCallbacks(searchTimeoutTask);
	}

	/**
	 * Returns at once when no search dialog is up. Otherwise the device counts as found only if it
	 * is online, known as an online telepathy device, and has a non-empty telepathy id.
	 */
	final void onSearchFinished() {
		if (searchDialog == null) {
			return;
		} else {
			searchDialog.dismiss();
			// Clearing the field lets a later search create a fresh dialog and lets onStart start
			// its initial search again.
			searchDialog = null;

			boolean found = deviceConnector.isOnline(deviceRecord.getUuid()) && deviceConnector.isOnlineTelepathyDevice(deviceRecord.getUuid())
					&& deviceRecord.getTelepathyDeviceId() != null && !deviceRecord.getTelepathyDeviceId().isEmpty();

			Logger.i(TAG, "Telepathy Device found: " + found);
			if (!found) {
				// The fragment may already be detached here; without an activity the toast is
				// skipped.
				Activity a = getActivity();
				if (a != null) {
					Toast.makeText(a, a.getString(R.string.IDMR_TEXT_ERRMSG_REGIST_NOT_CONNECT_RECORDER, deviceRecord.getDisplayName()), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Only XSRS records created nasneHomeView in bindViews, so this test keeps the call from
	 * reaching a null view.
	 */
	private void cleanUpRecorderSession() {
		if (deviceRecord.getDeviceType() == DeviceRecordType.DEDICATED_XSRS) {
			nasneHomeView.refresh();
		}
	}

	final boolean isWifiConnected() {
		ConnectivityManager manager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives false, and only the Wi-Fi type counts, so mobile and other
		// network types also give false.
		return (info == null) ? false : (info.getType() == ConnectivityManager.TYPE_WIFI);
	}
}
