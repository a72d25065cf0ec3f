/*
 * Shows the settings screen for one registered device and drives registering or unregistering its
 * remote watch function. The screen covers the device's icon, names, alias, connected inputs and
 * remote-access rows. onCreate looks up the DeviceRecord from the uuid argument and takes the
 * connection managers from the application. onCreateView then inflates the layout, and
 * populateViews adds rows according to client type, region and device kind. onStart and onResume
 * refresh those rows and resume setups that were paused while the screen was away, using the
 * pendingNasneSetup and pendingAppInstallCheck flags. Registration runs as a chain: a search or
 * sequence is started, and its listener calls back into startTelepathyRegistration,
 * startRegistration or an error dialog, all sharing the deviceRecord field.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.SetupFlags;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.config.NetworkConfig;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.device.DeviceRecordUtil2;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordHelper;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.externalinput.ExternalInputSet;
import com.draratro.tvsideview.common.player.PlayerPermissionChecker;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.client.SoapDeviceInfoClient;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.util.ExpireDateFormatter;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.PackagePermissionUtil;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.common.telvalin.TelvaLinStatus;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.remote.fullremote.InputsClient;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.views.SettingsCategoryHeaderView;
import com.draratro.tvsideview.functions.settings.views.SettingsDividerView;
import com.draratro.tvsideview.functions.settings.views.SettingsSubItemView;
import com.draratro.tvsideview.functions.settings.views.SettingsTitleItemView;
import com.draratro.tvsideview.functions.settings.device.legacy.DeviceIconLoader;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.ConnectionSequence;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.ui.sequence.RemoteAccessSequence;
import com.draratro.tvsideview.ui.sequence.SearchTelepathyDeviceSequence;
import com.draratro.tvsideview.ui.sequence.chantoru.UnregistrationSequence;
import com.draratro.tvsideview.util.ActivityUtils;
import com.draratro.tvsideview.util.ExpireChecker;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.DetailedAlertDialogBuilder;
import com.draratro.tvsideview.util.dialog.RecorderFAQDialogFragment;
import com.draratro.tvsideview.util.dialog.RequestPermissionDialog;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements RegistrationListener so that DeviceSettingsUtils can make it rebuild the
 * connected-input list through onDeviceStateChanged and onDeviceListUpdated. Most methods read
 * deviceRecord and assume it is non-null, so the lifecycle entry points check for null first.
 */
public class DeviceSettingsDetailedInfoFragment extends Fragment implements DeviceSettingsUtils.RegistrationListener {
   static final String TAG = DeviceSettingsDetailedInfoFragment.class.getSimpleName();
   /**
    * The alias dialog applies this limit with an InputFilter.LengthFilter, so typed or pasted text
    * past 32 characters is cut off while editing.
    */
   private static final int MAX_ALIAS_LENGTH = 32;
   /**
    * Created only by addRemoteWatchItem. It stays null when no remote watch row was added, and
    * updateRemoteAccessCheckBox then does nothing.
    */
   RemoteWatchCheckBox remoteWatchCheckBox;
   DeviceConnectionManager telepathyClient;
   RemoteClientManager remoteClientManager;
   /**
    * Stays null when the uuid argument is empty or the lookup finds no record. onStart, onResume
    * and populateViews return early in that case.
    */
   protected DeviceRecord deviceRecord;
   Button editNameButton;
   /**
    * Reset to false in onCreate and read in onStart. When it is true, onStart clears it and runs
    * startPlayerSetup once.
    */
   boolean pendingAppInstallCheck;
   /**
    * Assigned only by showProgressDialog. dismissProgressDialog dismisses it and sets it back to
    * null, so a second dismiss call does nothing.
    */
   private ProgressDialog progressDialog;
   private TextView titleText;
   private View rootView;
   private LinearLayout remoteAccessLayout;
   /**
    * NasneSetupListener.onPause sets this flag. onStart clears it and starts RemoteAccessSequence
    * again.
    */
   private boolean pendingNasneSetup;
   private RemoteReservationCheckBoxLayout remoteReservationLayout;
   /**
    * These two bitrate rows are looked up only for records where isNasne is true. Elsewhere they
    * stay null and updateBitrateVisibility skips them.
    */
   private LinearLayout bitrateSettingLayout = null;
   private FrameLayout bitrateDividerLayout = null;
   /**
    * Inflated only when a remote watch row is built. Whenever remoteWatchCheckBox is non-null,
    * this is non-null too, because addRemoteWatchItem adds both.
    */
   private LinearLayout expireInfoLayout = null;
   /**
    * One listener instance, built at field initialisation with this fragment, is shared by the OK
    * button.
    */
   private final View.OnClickListener okClickListener = new OkClickListener(this);

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // Class.cast throws ClassCastException if the host activity is not a FragmentActivity. This
      // cast runs before the uuid check.
      TvSideView activity = (TvSideView)FragmentActivity.class.cast(getActivity()).getApplication();
      // The same "settings_device_uuid" key is used by openExtInputCandidates when it opens
      // another settings screen.
      String deviceUuid = getArguments().getString("settings_device_uuid");
      // An empty or missing uuid returns here. That leaves deviceRecord, telepathyClient and
      // remoteClientManager all null, and no options menu is requested.
      if (TextUtils.isEmpty(deviceUuid)) {
         return;
      }

      deviceRecord = DeviceRecordUtil2.getDeviceRecord(getActivity(), deviceUuid);

      if (deviceRecord != null) {
         ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
         if (supportActionBar != null) {
            supportActionBar.setTitle(deviceRecord.getClientSideAliasName());
         }
         // The Delete menu is requested only once a record has been found.
         setHasOptionsMenu(true);
         telepathyClient = activity.getDeviceConnectionManager();
         remoteClientManager = activity.getRemoteClientManager();
         pendingAppInstallCheck = false;
         pendingNasneSetup = false;
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // Clears whatever the container already holds before inflating, so views from a fragment
      // shown earlier in the same container do not stay on screen.
      if (container != null) {
         container.removeAllViews();
      }

      // attachToRoot is false because the fragment manager attaches the returned view itself.
      View view = inflater.inflate(R.layout.new_settings_device_detailed_info, container, false);
      rootView = view;
      // rootView must be assigned before this call, because populateViews finds every view through
      // it.
      populateViews();
      return rootView;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

      // Drops items added by the activity or by other fragments, so Delete is the only item in the
      // menu.
      menu.clear();
      MenuItem menuItemDelete = menu.add(0, R.id.menu_id_delete, 0, com.draratro.beamly.R.string.IDMR_TEXT_COMMON_DELETE_STRING);
      // The value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps Delete as an icon in the action
      // bar.
      menuItemDelete.setShowAsAction(2);
      menuItemDelete.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_delete);
      super.onCreateOptionsMenu(menu, inflater);
   }

   private void populateViews() {
      // Without a record there is nothing to show, and the inflated layout keeps its default
      // state.
      if (deviceRecord == null) {
         return;
      }

      Logger.debug(TAG, "device name: " + deviceRecord.getClientSideAliasName() + ", device uuid: " + deviceRecord.getUuid());
      ImageView imageView = (ImageView)rootView.findViewById(com.draratro.beamly.R.id.list_item_image_left);

      // DEDICATED_IR records take a large icon resource from the IR device manager. All other
      // records get their drawable from DeviceIconLoader, which is handed a DeviceIconLoadListener
      // bound to this fragment.
      if (deviceRecord.getClientType().equals(ClientType.DEDICATED_IR)) {
         imageView.setImageResource(TvSideView.class.cast(getActivity().getApplication()).getIrDeviceManager().getLargeIconId(deviceRecord.getUuid()));
      } else {
         imageView.setImageDrawable(DeviceIconLoader.loadIcon(getActivity(), deviceRecord, new DeviceIconLoadListener(this)));
      }

      titleText = (TextView)rootView.findViewById(com.draratro.beamly.R.id.list_item_text_1);
      // IR devices show the client-side alias as the title. Other devices show the server-side
      // name here and the client-side alias on the edit button further down.
      if (deviceRecord.getClientType().equals(ClientType.DEDICATED_IR)) {
         titleText.setText(deviceRecord.getClientSideAliasName());
      } else {
         titleText.setText(deviceRecord.getServerSideAliasName());
      }
      TextView textView = (TextView)rootView.findViewById(com.draratro.beamly.R.id.list_item_text_2);

      // The model name is preferred. When it is empty, IR devices fall back to the manufacturer
      // name, and any other device hides the line (8 is View.GONE).
      if (!(TextUtils.isEmpty(DeviceRecordHelper.getModelName(deviceRecord)))) {
         textView.setText(DeviceRecordHelper.getModelName(deviceRecord));
      } else {
         if (ClientType.DEDICATED_IR.equals(deviceRecord.getClientType())) {
            textView.setText(deviceRecord.getIrDeviceManufacturerName());
         } else {
            textView.setVisibility(8);
         }
      }

      // Only non-IR devices get the alias editing section (0 is View.VISIBLE). Tapping the button
      // goes to DeviceSettingsClickListener.
      if (!deviceRecord.getClientType().equals(ClientType.DEDICATED_IR)) {
         ((LinearLayout)rootView.findViewById(R.id.edit_device_name_layout)).setVisibility(0);
         RelativeLayout relativeLayout2 = (RelativeLayout)rootView.findViewById(R.id.alias_header);
         TextView aliasHeaderText = (TextView)relativeLayout2.findViewById(com.draratro.beamly.R.id.section_header_text);
         aliasHeaderText.setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING);
         editNameButton = (Button)rootView.findViewById(R.id.edit_device_name);
         editNameButton.setText(deviceRecord.getClientSideAliasName());
         editNameButton.setOnClickListener(new DeviceSettingsClickListener(this));
      }

      // The connected-input section is built here and rebuilt on every onResume and every
      // RegistrationListener callback.
      updateInputDevices();

      Button ok = (Button)rootView.findViewById(R.id.device_detail_ok);
      ok.setText(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING);
      ok.setOnClickListener(okClickListener);

      remoteAccessLayout = (LinearLayout)rootView.findViewById(R.id.remote_access_settings_layout);

      // Three flags decide which remote rows appear. For example, inside the remote-access region,
      // with telepathy supported, a type other than CORETV and no reservation available, the
      // result is canTelepathy=true, canRemoteAccess=true and canChanToru=false. That gives a
      // header and a remote watch row but no divider. Outside the region all three flags stay
      // false.
      boolean canRemoteAccess = false;
      boolean canChanToru = false;
      boolean canTelepathy = false;

      if (RegionUtils.isRemoteAccessRegion()) {
         canTelepathy = isRemoteAccessSupported();
         canRemoteAccess = canTelepathy;

         // When remote reservation is available, the header is shown even if telepathy is not
         // supported.
         if (ActivityUtils.isRemoteReservationAvailable(getActivity(), deviceRecord)) {
            canChanToru = true;
            canRemoteAccess = true;
         }
      }

      // Records where isNasne is true get an extra section with a home entry and a bitrate entry.
      // The bitrate rows are shown or hidden later, following the remote watch checkbox state.
      if (DeviceRecordUtil2.isNasne(deviceRecord)) {
         LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.nasne_home_layout);
         layout.setVisibility(0);
         RelativeLayout relativeLayout2 = (RelativeLayout)rootView.findViewById(R.id.alias_header_nasne_home);
         TextView aliasHeaderText = (TextView)relativeLayout2.findViewById(com.draratro.beamly.R.id.section_header_text);
         aliasHeaderText.setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_NASNE_DEVICE);
         final LinearLayout nasneHomeLayout = (LinearLayout)rootView.findViewById(R.id.nasne_home);
         TextView nasneHomeText = (TextView)nasneHomeLayout.findViewById(com.draratro.beamly.R.id.list_item_text_1);
         nasneHomeText.setText(com.draratro.beamly.R.string.IDMR_TEXT_NASNE_HOME);
         nasneHomeLayout.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
         nasneHomeLayout.setOnClickListener(new NasneHomeClickListener(this));

         bitrateDividerLayout = (FrameLayout)rootView.findViewById(R.id.nasne_mobile_bitrate_divider);
         bitrateSettingLayout = (LinearLayout)rootView.findViewById(R.id.nasne_mobile_bitrate_setting);
         TextView bitrateSettingText = (TextView)bitrateSettingLayout.findViewById(com.draratro.beamly.R.id.list_item_text_1);
         bitrateSettingText.setText(com.draratro.beamly.R.string.IDMR_TEXT_MOBILE_WATCH_MODE_SETTINGS);
         bitrateSettingLayout.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
         bitrateSettingLayout.setOnClickListener(new BitrateClickListener(this));

      }

      // Rows go into remoteAccessLayout in the order of these addView calls: header, reservation
      // row, divider, then remote watch row and expire info.
      if (canRemoteAccess) {
         addRemoteAccessSettings();
      }

      boolean hasReservation = false;
      if (canChanToru) {
         addRemoteReservationLayout();
         hasReservation = true;
      }
      if (canTelepathy) {
         // The divider is added only when both a reservation row and a remote watch row will be
         // present.
         if (hasReservation) {
            addDivider();
         }

         // This layout must exist before addRemoteWatchItem runs, because that method adds it
         // right after the checkbox and updateRemoteAccessCheckBox changes its visibility.
         expireInfoLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.recording_device_info_subitem_content, null);
         Logger.debug(TAG, "ExpireInfoLayout : " + expireInfoLayout);

         addRemoteWatchItem();
      }

      // For a KddiStb record that is not remote-rec registered, the remote watch row is shown but
      // locked. If neither the checkbox nor the expire layout exists yet, they are built first,
      // and then the checkbox and its layout are disabled.
      if (DeviceRecordUtil2.isKddiStb(deviceRecord) && !deviceRecord.isRemoteRecRegistered()) {
         if ((remoteWatchCheckBox == null) && (expireInfoLayout == null)) {
            expireInfoLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.recording_device_info_subitem_content, null);
            addRemoteWatchItem();
         }
         remoteWatchCheckBox.setEnabled(false);
         remoteWatchCheckBox.setEnabledLayout(false);
      }
   }

   /**
    * Package-private so that the listener classes can close the screen.
    */
   final void finishActivity() {
      getActivity().finish();
   }

   private boolean isRemoteAccessSupported() {
      // The device must support telepathy, and the CORETV major type is excluded even when it
      // does.
      return deviceRecord.isTelepathySupported() && deviceRecord.getDeviceType().getMajorType() != MajorDeviceType.CORETV;
   }

   private void addRemoteReservationLayout() {
      RemoteReservationCheckBoxLayout.RemoteAccessType type;
      // ChanToru devices get the ChanToru reservation type, and every other device gets Telepathy.
      if (ActivityUtils.isChanToruDevice(deviceRecord)) {
         type = RemoteReservationCheckBoxLayout.RemoteAccessType.ChanToru;
      } else {
         type = RemoteReservationCheckBoxLayout.RemoteAccessType.Telepathy;
      }
      remoteReservationLayout = new RemoteReservationCheckBoxLayout(getActivity(), deviceRecord, type);
      remoteReservationLayout.setChangeRemoteReservationEnableListener(new ReservationChangeListener(this));
      remoteAccessLayout.addView(remoteReservationLayout);
   }

   private void addRemoteWatchItem() {
      // setTitle is declared on a supertype, so its return value is cast back to
      // RemoteWatchCheckBox.
      remoteWatchCheckBox = (RemoteWatchCheckBox)new RemoteWatchCheckBox(getActivity()).setTitle(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_WATCH);
      remoteWatchCheckBox.setOnClickListener(new RemoteWatchClickListener(this));
      remoteAccessLayout.addView(remoteWatchCheckBox);
      remoteAccessLayout.addView(expireInfoLayout);
      // Syncs the new row with the record's current registration state straight away.
      updateRemoteAccessCheckBox();
   }

   /**
    * Fills the expire row with three parts: the date line, a red warning line and an "about" text
    * linked to the help page. It does nothing when no expire layout was built.
    */
   private void updateExpireInfo() {
      if (expireInfoLayout != null) {
         TextView expireDate = (TextView)expireInfoLayout.findViewById(R.id.subitem_content_1);

         TextView expireHelp = (TextView)expireInfoLayout.findViewById(R.id.subitem_content_2_red);
         // Made visible here first, then hidden again further down when no warning is needed.
         expireHelp.setVisibility(View.VISIBLE);
         TextView expireAbout = (TextView)expireInfoLayout.findViewById(R.id.subitem_content_2);
         String about = getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_WATCH_EXPIRE_ABOUT);
         expireAbout.setText(about);

         // The about text itself is compiled as the pattern, so Linkify turns the text just set
         // into a single link to linkAddress. Clicks are passed to ExpireLinkListener along with
         // the address.
         Pattern pattern = Pattern.compile(about);

         final String linkAddress = HelpLinkAddress.getExpireHelpUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_DEVICE_SETTING);

         Linkify.addLinks(expireAbout, pattern, linkAddress, null, new ExpireLinkListener(this, linkAddress));

         long expireTime = deviceRecord.getRemoteAccessExpireTimeInMillis();
         long expireDateTime = deviceRecord.getRemoteAccessExpireDateTimeInMillis();
         // When both expire values are zero or negative, the date line is filled with no date.
         // Otherwise ExpireDateFormatter formats the date from the record.
         if ((expireTime <= 0) && (expireDateTime <= 0)) {
            expireDate.setText(getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_WATCH_EXPIRE_DATE, ""));
         } else {
            expireDate.setText(getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_WATCH_EXPIRE_DATE,
                    ExpireDateFormatter.format(getActivity(), deviceRecord)));
         }

         // ExpireChecker decides whether a warning is shown. When it is, the warning text comes
         // from ExpireChecker too.
         if (!ExpireChecker.needsExpireWarning(deviceRecord)) {
            expireHelp.setVisibility(View.GONE);
         } else {
            expireHelp.setText(ExpireChecker.getExpireWarning(getActivity(), deviceRecord));
         }
      }
   }

   private void addRemoteAccessSettings() {
      SettingsCategoryHeaderView headerView = new SettingsCategoryHeaderView(getActivity());
      headerView.setCategory(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_ACCESS_SETTINGS);
      remoteAccessLayout.addView(headerView);
   }

   private void addDivider() {
      SettingsDividerView dividerView = new SettingsDividerView(getActivity());
      remoteAccessLayout.addView(dividerView);
   }

   /**
    * Added after all the input rows, so this entry is always the last child of the container. Its
    * click goes to ConnectDeviceClickListener.
    */
   private void addConnectDeviceItem(LinearLayout inputDevicesContainer) {
      SettingsTitleItemView addConnectDeviceItem = new SettingsTitleItemView(getActivity());
      addConnectDeviceItem.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_ADD_CONNECT_DEVICE);
      addConnectDeviceItem.setLeftImage(com.draratro.beamly.R.drawable.ic_list_left_add);
      addConnectDeviceItem.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
      addConnectDeviceItem.setOnClickListener(new ConnectDeviceClickListener(this));

      inputDevicesContainer.addView(addConnectDeviceItem);
   }

   /**
    * Opens SettingsDetailedActivity with a tag that selects the external-input candidate screen
    * and the same uuid key that onCreate reads.
    */
   final void openExtInputCandidates() {
      Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
      intent.putExtra("settings_tag_detail_activity", "settings_detail_extinput_cand");
      intent.putExtra("settings_device_uuid", deviceRecord.getUuid());
      startActivity(intent);
   }

   private void addInputDeviceItems(LinearLayout container) {

      // Returns silently, adding no rows, when the application is not TvSideView, the device is
      // IR-only, no external input set is stored, or the set has no names.
      if (!(((getActivity().getApplication() instanceof TvSideView)))) {
         return;
      }

      TvSideView application = (TvSideView) getActivity().getApplication();
      if (deviceRecord.getClientType().equals(ClientType.DEDICATED_IR)) {
         return;
      }

      if (!remoteClientManager.hasExternalInputSet(deviceRecord.getUuid())) {
         return;
      }

      ExternalInputSet extInputSet = remoteClientManager.getExternalInputSet(deviceRecord.getUuid());
      if ((extInputSet == null) || extInputSet.getInputNames().isEmpty()) {
         return;
      }

      // Each input name gets a row and a divider. A row is dropped, and its view never added, when
      // the name has no mapped uuid or the uuid no longer matches a stored record.
      for (String inputName : extInputSet.getInputNames()) {
         SettingsSubItemView inputDeviceItem = new SettingsSubItemView(getActivity());
         inputDeviceItem.setSubTitle(inputName);
         String inputId = extInputSet.getDeviceUuid(inputName);
         if (inputId == null) {
            continue;
         }

         DeviceRecord connectedDevice = DeviceRecordUtil2.getDeviceRecord(application, inputId);
         if (connectedDevice != null) {
            inputDeviceItem.setTag(connectedDevice);
            inputDeviceItem.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
            // The tag holds the connected record. The click and delete-link listeners both receive
            // this fragment, so their results can come back through the RegistrationListener
            // callbacks.
            inputDeviceItem.setOnClickListener(DeviceSettingsUtils.createInputClickListener(getActivity(), deviceRecord, inputName, this));
            inputDeviceItem.setTitle(connectedDevice.getClientSideAliasName());
            inputDeviceItem.setDeleteLinkClickListener(new InputDeviceDeleteListener(this, extInputSet, connectedDevice));
            container.addView(inputDeviceItem);
            container.addView(new SettingsDividerView(getActivity()));
         }
      }

   }

   /**
    * Hides the whole section for devices without external input support. Otherwise it sets the
    * header and rebuilds the container's contents.
    */
   final void updateInputDevices() {
      LinearLayout inputDevicesLayout = (LinearLayout)rootView.findViewById(R.id.input_devices_layout);

      if (!InputsClient.supportsExternalInput(deviceRecord)) {
         inputDevicesLayout.setVisibility(View.GONE);
      } else {
         inputDevicesLayout.setVisibility(View.VISIBLE);
         RelativeLayout relativeLayout = (RelativeLayout)rootView.findViewById(R.id.connect_devices_header);
         TextView connectDeviceHeader = (TextView)relativeLayout.findViewById(com.draratro.beamly.R.id.section_header_text);
         connectDeviceHeader.setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_CONNECT_DEVICE);

         LinearLayout inputDevicesContainer = (LinearLayout)rootView.findViewById(R.id.input_devices_container);
         if (inputDevicesContainer != null) {
            // The container is emptied before refilling because this method runs again on each
            // onResume and callback. Without this step the rows would be appended again each time.
            if (inputDevicesContainer.getChildCount() > 0){
               inputDevicesContainer.removeAllViews();
            }
            addInputDeviceItems(inputDevicesContainer);
            addConnectDeviceItem(inputDevicesContainer);
         }
      }
   }

   @Override
   public void onStart() {
      super.onStart();

      // No record was found in onCreate, so the managers are null too and nothing is started.
      if (deviceRecord == null) {
         return;
      }

      // Priority order: a telepathy-supported device that is not online as a telepathy device
      // starts a search first (no listener, last argument true). Only otherwise is a pending setup
      // resumed, and pending nasne setup comes before the pending app install check.
      if (deviceRecord.isTelepathySupported() && !telepathyClient.isOnlineTelepathyDevice(deviceRecord.getUuid())) {
         SearchTelepathyDeviceSequence.start(getActivity(), deviceRecord, null, true);
      } else if (pendingNasneSetup) {
         Logger.info(TAG, "nasne setup");
         // Each pending flag is cleared before its sequence starts, so a paused setup is resumed
         // once per pause.
         pendingNasneSetup = false;
         RemoteAccessSequence.start(getActivity(), this.deviceRecord, new NasneSetupListener());
      } else if (pendingAppInstallCheck) {
         Logger.info(TAG, "app install check");
         pendingAppInstallCheck = false;
         startPlayerSetup();
      }
   }

   private void startPlayerSetup() {
      // Uses the after-store setup type, and the result goes to AfterStoreSetupListener.
      PlayerSetupSequence.start(getActivity(), PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS_AFTER_STORE, deviceRecord, new AfterStoreSetupListener(this));
   }

   @Override
   public void onStop() {
      super.onStop();
      // Stops any search started in onStart or by a registration step, so it does not keep running
      // while the screen is hidden.
      SearchTelepathyDeviceSequence.stop();
   }

   @Override
   public void onResume() {
      super.onResume();

      if (deviceRecord == null) {
         return;
      }
      // These refreshes pick up changes made on other screens or by sequences that finished while
      // this screen was paused.
      updateInputDevices();
      updateRemoteAccessCheckBox();
      updateRemoteReservationLayout();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.menu_id_delete:
         showDeleteConfirmDialog();
         break;
      default:
         break;
      }
      // Returns true for every item, including ids other than Delete.
      return true;
   }

   /**
    * OK leads to DeleteCallback, and Cancel only closes the dialog.
    */
   public void showDeleteConfirmDialog() {
      AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
      dialog.setMessage(com.draratro.beamly.R.string.IDMR_TEXT_DELETE_REGISTDEVICE_CONFIRMATION);
      dialog.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new DeleteCallback(this));
      dialog.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
      dialog.create().show();
   }

   final void unregisterDevice() {
      // Returns without action when the fragment is no longer attached, because the sequence needs
      // an activity.
      if (getActivity() == null) {
         return;
      }
      UnregistrationSequence.start(getActivity(), deviceRecord, new UnregisterCallback(this));
   }

   /**
    * The hint shows the server-side name, so clearing the field shows the default name. The
    * current alias is prefilled with the cursor at its end.
    */
   final void showAliasEditDialog() {
      EditText editView = new EditText(getActivity());
      editView.setSingleLine(true);
      editView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_ALIAS_LENGTH)});
      editView.setHint(deviceRecord.getServerSideAliasName());
      String alias = deviceRecord.getClientSideAliasName();
      editView.setText(alias);
      // The alias may be null, and setSelection is skipped in that case.
      if (alias != null) {
         editView.setSelection(alias.length());
      }

      AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING)
            .setView(editView)
            .setInverseBackgroundForced(true)
            .setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new AliasOkListener(this, editView))
            .setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
            .create();
      // The focus listener receives the dialog, which is why the dialog is created before the
      // listener is set and shown only afterwards.
      editView.setOnFocusChangeListener(new AliasFocusChangeListener(this, dialog));
      dialog.show();
   }

   /**
    * Both RegistrationListener callbacks simply rebuild the connected-input rows.
    */
   @Override
   public void onDeviceStateChanged() {
      updateInputDevices();
   }

   @Override
   public void onDeviceListUpdated() {
      updateInputDevices();
   }

   /**
    * Works as a toggle. An unregistered device starts a connection sequence with
    * FUNCTION_REGISTER_REMOTE_ACCESS, and a registered one shows the unregister confirmation
    * instead.
    */
   final void registerRemotePlay() {
      if (!deviceRecord.isRemotePlayRegistered()) {
         ConnectionSequence.start(getActivity(), RemoteUiUtil.getConnectionUi(getActivity()), this.deviceRecord, ConnectUtil.FunctionType.FUNCTION_REGISTER_REMOTE_ACCESS, new RemotePlayConnectListener(this));
      } else {
         showUnregisterDialog();
      }
      // Refreshes the checkbox right away so that it shows the record's current flag while the
      // sequence or dialog is still open.
      updateRemoteAccessCheckBox();
   }

   /**
    * Restarts the search only when the device is online as a telepathy device or already has a
    * telepathy id. In every case a progress dialog is shown and the device info is fetched again.
    */
   final void retryTelepathySearch() {
      if (telepathyClient.isOnlineTelepathyDevice(deviceRecord.getUuid()) || !TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
         SearchTelepathyDeviceSequence.start(getActivity(), deviceRecord, null, false);
      }
      showProgressDialog();
      fetchDeviceInfo();
   }

   final void fetchDeviceInfo() {
      // If the fragment is detached, the progress dialog opened by retryTelepathySearch is closed
      // here, because the callback would never be able to close it.
      if (getActivity() == null) {
         dismissProgressDialog();
         return;
      }
      SearchResultCallback searchResultCallback = new SearchResultCallback(this);
      // The SOAP request is made with ServerAttribute.EXTERNAL, and SearchResultCallback continues
      // the flow.
      new SoapDeviceInfoClient(getActivity()).getDeviceInfo(this.deviceRecord, ServerAttribute.EXTERNAL, searchResultCallback);
   }

   final void checkXsrsSupport() {
      // Devices that are neither BDR12G-or-later nor STB_auHIKARI2016 skip the XSRS check. They
      // close the progress dialog and go straight to registerRemoteWatch. The other two kinds
      // query XsrsClient, and XsrsCallback continues from there while the progress dialog stays
      // open.
      if (!DeviceType.isBDR12GorLater(this.deviceRecord.getDeviceType()) && DeviceType.STB_auHIKARI2016 != this.deviceRecord.getDeviceType()) {
         dismissProgressDialog();
         registerRemoteWatch();
      } else {
         XsrsClient xsrsClient = remoteClientManager.getXsrsClient(this.deviceRecord.getUuid());
         xsrsClient.request(new XsrsCallback(this, xsrsClient));
      }
   }

   /**
    * Shows a single-OK dialog and calls the given listener when it is dismissed.
    * BadTokenException, which is thrown when the activity window is no longer valid, is logged
    * instead of propagated.
    */
   private void showPowerModeDialog(DialogInterface.OnDismissListener onDismissListener) {
      if (getActivity() == null) {
         return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(com.draratro.beamly.R.string.IDMR_TEXT_MSG_REGIST_REMOTE_FUNCTION_ON_POWERMODE_KDDISTB);
      builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, null);
      Dialog dialog = builder.create();
      dialog.setOnDismissListener(onDismissListener);

      try {
         dialog.show();
      } catch (WindowManager.BadTokenException e) {
         Logger.error(TAG, e.getClass().getSimpleName());
      }
   }

   /**
    * Retry goes to RetryClickListener, and Cancel just closes the dialog.
    */
   final void showRetryDialog() {
      Activity activity = getActivity();
      if (activity != null) {
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setMessage(activity.getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_DISABLE));
         builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_RETRY, new RetryClickListener(this));
         builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
         builder.create().show();
      }
   }

   /**
    * Records where isNasne is true always search with expire help. Other devices register directly
    * only when they are online as a telepathy device and already have a telepathy id. When online
    * without an id, or offline, they search without expire help.
    */
   final void registerRemoteWatch() {
      if (DeviceRecordUtil2.isNasne(deviceRecord)) {
         searchTelepathyDevice(true);
      } else if (telepathyClient.isOnlineTelepathyDevice(deviceRecord.getUuid())) {
         if (TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
            searchTelepathyDevice(false);
         } else {
            startTelepathyRegistration();
         }
      } else {
         searchTelepathyDevice(false);
      }
   }

   /**
    * Registration is refused with an error while TelvaLinStatus reports a transfer in progress.
    * Otherwise PlayerSetupSequence runs with REGISTER_REMOTE_ACCESS and reports to
    * WirelessRegisterListener.
    */
   private void startTelepathyRegistration() {
      TelvaLinStatus telvaLinStatus = TelvaLinStatus.getInstance(getActivity());
      if (telvaLinStatus.isTransferring()) {
         showErrorResId(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_TRANSFERRING);
      } else {
         PlayerSetupSequence.start(getActivity(), PlayerSetupSequence.SetupType.REGISTER_REMOTE_ACCESS, this.deviceRecord, new WirelessRegisterListener(this));
      }
   }

   private void showErrorResId(int messageId) {
      showErrorText(getActivity().getString(messageId));
   }

   /**
    * An OK-only error dialog. Show failures caused by a stale window are only logged.
    */
   private void showErrorText(String str) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(str);
      builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, null);
      AlertDialog dialog = builder.create();
      try {
         dialog.show();
      } catch (WindowManager.BadTokenException e) {
         Logger.error(TAG, e.getClass().getSimpleName());
      }
   }

   /**
    * The progress dialog cannot be cancelled and is handed to both listeners. The request result
    * goes to UnregisterResultListener, which also holds the register listener.
    */
   private void startRegistration(RemoteAccessClientType type) {
      Logger.debug(TAG, "startRegistrationRemoteDevice RemoteAccessClientType:" + type);
      // Returns before creating the progress dialog when the fragment is detached.
      if (getActivity() == null) {
         return;
      }
      ProgressDialog dialog = new ProgressDialog(getActivity());
      dialog.setCancelable(false);
      dialog.setMessage(getString(com.draratro.beamly.R.string.IDMR_TEXT_REGISTERING));
      dialog.show();
      RegisterResultListener registerResultListener = new RegisterResultListener(this, dialog);
      UnregisterResultListener unregisterResultListener = new UnregisterResultListener(this, dialog, registerResultListener);
      this.telepathyClient.requestRemoteAccess(this.deviceRecord, type, unregisterResultListener);
   }

   /**
    * Both permissions are needed before registration starts. If either is missing, the user is
    * shown a dialog naming them first.
    */
   final void checkPermissionsAndRegister() {
      boolean isRegisterPermitted = PlayerPermissionChecker.hasRemoteAccessRegisterPermission(getActivity());
      boolean isIntentPermitted = PlayerPermissionChecker.hasPlayerIntentPermission(getActivity());
      Logger.info(TAG, "RARegisterPermission : " + isRegisterPermitted);
      Logger.info(TAG, "PlayerIntentPermission : " + isIntentPermitted);
      if (isRegisterPermitted && isIntentPermitted) {
         startRegistration(RemoteAccessClientType.Register_With_SubSystem_SOMCPlayer);
      } else {
         showPermissionDialog(isRegisterPermitted, isIntentPermitted);
      }
   }

   private void showPermissionDialog(boolean isRegisterPermitted, boolean isIntentPermitted) {
      final FragmentActivity activity = getActivity();
      if (activity == null) {
         return;
      }

      // Permission labels may be null and are replaced with empty text, so the formatted message
      // never contains the word "null".
      String appPermissionStr = PackagePermissionUtil.getPermissionLabel(getActivity(), "com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA");
      if (appPermissionStr == null) {
         appPermissionStr = "";
      }

      String appIntentPermissionStr = PackagePermissionUtil.getPermissionLabel(getActivity(), "com.sonyericsson.video.player.service.permission.PLAYBACK_STATE_INTENTS");
      if (appIntentPermissionStr == null) {
         appIntentPermissionStr = "";
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(getString(com.draratro.beamly.R.string.IDMR_TEXT_MSG_MOBILE_WATCH_PERMISSION, appIntentPermissionStr,
              appPermissionStr));
      // Next goes to PermissionNextListener with both flags and the activity, so that it knows
      // which permissions are still missing.
      builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_NEXT_STRING, new PermissionNextListener(this, isRegisterPermitted, isIntentPermitted,
              activity));
      builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
      AlertDialog coloredDialog = builder.create();
      // Cannot be cancelled, so the user must press Next or Cancel.
      coloredDialog.setCancelable(false);
      try {
         coloredDialog.show();
      } catch (WindowManager.BadTokenException e) {
         Logger.error(TAG, "Show Error Dialog BadTokenException");
      }
   }

   /**
    * message2 is both appended to the message and used as the link text, so that line becomes the
    * link to the expire help page.
    */
   final void showExpireHelpDialog() {
      String message1 = getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_MSG_REMOTE_WATCH_EXPIRE_DESCRIPTION);
      String message2 = getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_REMOTE_WATCH_EXPIRE_ABOUT);
      String message = message1 + "\n" + message2;
      String link = HelpLinkAddress.getExpireHelpUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_DEVICE_REGISTER);
      showHelpDialog(message, message2, link);
   }

   private void showRegistrationError(DeviceRecord rec, int errorCode) {
      final FragmentActivity activity = getActivity();
      if (activity == null) {
         return;
      }

      // Only ERR_FORBIDDEN gets a device-specific dialog with Retry. The device checks run in
      // order (nasne, KddiStb, BDR12G-or-later, then the generic message) and the first match
      // wins. Any other error code gets the generic FAQ dialog.
      if (errorCode == SoapStatus.ERR_FORBIDDEN.getValue()) {
         int resId;
         if (DeviceRecordUtil2.isNasne(rec)) {
            resId = com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_NASNE;
         } else if (DeviceRecordUtil2.isKddiStb(rec)) {
            resId = com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_KDDISTB;
         } else if (DeviceType.isBDR12GorLater(rec.getDeviceType())) {
            resId = com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS_BDR12G;
         } else {
            resId = com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER_ACCESS;
         }
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setMessage(getString(resId, rec.getClientSideAliasName()));
         builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_RETRY, new RetryErrorListener(this));
         builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
         AlertDialog coloredDialog = builder.create();
         coloredDialog.setCancelable(false);
         try {
            coloredDialog.show();
         } catch (WindowManager.BadTokenException e) {
            Logger.error(TAG, "Show Error Dialog BadTokenException");
         }
      } else {
         RecorderFAQDialogFragment.showMessageIdWithHelpType(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH, null,
               HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_WATCH);
      }
   }

   /**
    * OK leads to UnregisterOkListener, and Cancel goes to UnregisterCancelListener rather than
    * just closing the dialog.
    */
   private void showUnregisterDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(com.draratro.beamly.R.string.IDMR_TEXT_MSG_UNREGIST_REMOTE_WATCH);
      builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new UnregisterOkListener(this));
      builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new UnregisterCancelListener(this));
      AlertDialog dialog = builder.create();
      try {
         dialog.show();
      } catch (WindowManager.BadTokenException e) {
         Logger.error(TAG, "Add Registration Show Error Dialog BadTokenException");
      }
   }

   final void startUnregistration() {
      Logger.debug(TAG, "startUnregistrationRemoteDevice");
      RemoteAccessClientType type;
      // STB_auHIKARI2016 uses Unregister_Only_SubSystem, and every other device uses
      // Unregister_With_SubSystem.
      if (deviceRecord.getDeviceType() == DeviceType.STB_auHIKARI2016) {
         type = RemoteAccessClientType.Unregister_Only_SubSystem;
      } else {
         type = RemoteAccessClientType.Unregister_With_SubSystem;
      }
      telepathyClient.requestRemoteAccess(deviceRecord, type, new RemoteUnregisterListener(this));
      // The registered flag is cleared locally right after the request is sent, without waiting
      // for RemoteUnregisterListener, so the checkbox unchecks immediately.
      deviceRecord.setIsRemotePlayRegistered(false);
      updateRemoteAccessCheckBox();
   }

   final void startUnregistAndDelete() {
      Logger.debug(TAG, "startUnregistAndDeleteDevice");
      this.telepathyClient.requestRemoteAccess(this.deviceRecord, RemoteAccessClientType.Unregister_With_SubSystem, new UnregisterAndDeleteCallback(this));
      // The device is deleted and the screen finished right after the request is sent, without
      // waiting for UnregisterAndDeleteCallback.
      finishAfterDelete();
   }

   final void finishAfterDelete() {
      // The device is deleted and the activity finished only when the application is TvSideView.
      // KddiStb records also mark SetupFlags as needing a refresh.
      if (getActivity().getApplication() instanceof TvSideView) {
         DeviceSettingsUtils.deleteDevice((TvSideView)getActivity().getApplication(), deviceRecord);
         if (DeviceRecordUtil2.isKddiStb(deviceRecord)) {
            SetupFlags.setRefreshRequired(getActivity(), true);
         }
         getActivity().finish();
      }
   }

   final void updateRemoteAccessCheckBox() {
      Logger.info(TAG, "updateRemoteAccessCheckBox");
      Logger.debug(TAG, "isOnline = " + telepathyClient.isOnline(deviceRecord.getUuid()));
      Logger.debug(TAG, "isTelepathyRegistered = " + deviceRecord.isRemotePlayRegistered());
      Logger.debug(TAG, "TelepathyDeviceId = " + deviceRecord.getTelepathyDeviceId());
      Logger.debug(TAG, "isOnlineTelepathyDevice = " + telepathyClient.isOnlineTelepathyDevice(deviceRecord.getUuid()));

      // Does nothing when no remote watch row exists or the fragment is detached. The log lines
      // above run in every case.
      if ((remoteWatchCheckBox != null) && !(getActivity() == null)) {
         // The record's remote play flag drives the checkbox, the bitrate rows and the expire row
         // together.
         final boolean checked = deviceRecord.isRemotePlayRegistered();
         remoteWatchCheckBox.setCheckBoxChecked(checked);

         updateBitrateVisibility(checked);

         if (checked) {
            // expireInfoLayout is non-null here because addRemoteWatchItem creates it together
            // with the checkbox.
            expireInfoLayout.setVisibility(View.VISIBLE);
            updateExpireInfo();
         } else {
            expireInfoLayout.setVisibility(View.GONE);
         }
      }
   }

   private void updateBitrateVisibility(final boolean checked) {
      // Both bitrate rows exist only for records where isNasne is true. For other devices this
      // method does nothing.
      if (bitrateSettingLayout != null && bitrateDividerLayout != null) {
         if (checked) {
            bitrateDividerLayout.setVisibility(View.VISIBLE);
            bitrateSettingLayout.setVisibility(View.VISIBLE);
         } else {
            bitrateDividerLayout.setVisibility(View.GONE);
            bitrateSettingLayout.setVisibility(View.GONE);
         }
      }
   }

   private void searchTelepathyDevice(boolean expireHelp) {
      // Searches with a TelepathySearchListener built on the current activity and passes false as
      // the last argument, unlike the call in onStart.
      SearchTelepathyDeviceSequence.start(getActivity(), deviceRecord, new TelepathySearchListener(getActivity(), expireHelp), false);
   }

   private void showHelpDialog(String message, String linkText, String link) {
      Activity activity = getActivity();
      if (activity != null) {
         DetailedAlertDialogBuilder detailedAlertDialogBuilder = new DetailedAlertDialogBuilder(activity);
         // A one-entry map marks linkText inside the message as a link to link.
         Map<String, String> linkMap = new HashMap<String, String>(1);
         linkMap.put(linkText, link);
         detailedAlertDialogBuilder.setMessageWithLinks(message, linkMap);
         detailedAlertDialogBuilder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, null);
         AlertDialog dialog = detailedAlertDialogBuilder.create();
         try {
            dialog.show();
         } catch (WindowManager.BadTokenException e) {
            Logger.error(TAG, e.getClass().getSimpleName());
         }
      }
   }

   private void updateRemoteReservationLayout() {
      // Refreshes only when reservation is still available and a reservation row was built in
      // populateViews.
      if (ActivityUtils.isRemoteReservationAvailable(getActivity(), deviceRecord)) {
         if (remoteReservationLayout != null) {
            remoteReservationLayout.refresh();
         }
      }
   }

   /**
    * Returns true only when there is an active network and it is Wi-Fi, or it is Ethernet with
    * Ethernet enabled in NetworkConfig. For example, an active TYPE_ETHERNET connection with
    * Ethernet disabled returns false, and so does a mobile connection.
    */
   final boolean isNetworkUsable() {
      final Activity activity = getActivity();
      ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      if (info == null) {
         return false;
      }
      int nwType = info.getType();
      if (nwType == ConnectivityManager.TYPE_WIFI) {
         return true;
      }
      if (NetworkConfig.isEthernetEnabled(activity) && (nwType == ConnectivityManager.TYPE_ETHERNET)) {
         return true;
      }
      return false;
   }

   /**
    * Replaces the field without dismissing an earlier dialog, and the dialog cannot be cancelled
    * by the user. It stays open until dismissProgressDialog runs.
    */
   private void showProgressDialog() {
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.setCancelable(false);
      progressDialog.setMessage(getString(com.draratro.beamly.R.string.IDMR_TEXT_REGISTERING));
      progressDialog.show();
   }

   final void dismissProgressDialog() {
      if (progressDialog != null) {
         progressDialog.dismiss();
      }
      progressDialog = null;
   }

   /**
    * A single boolean result callback, declared here for use by other classes.
    */
   public interface Callback {
      public void onResult(boolean result);
   }

   /**
    * Handles the result of RemoteAccessSequence. On success it registers only if the device is
    * online as a telepathy device, has a non-empty telepathy id and has a remote-access
    * capability. Otherwise it searches again with expire help.
    */
   private class NasneSetupListener implements RemoteAccessSequence.RemoteAccessSequenceCallback {

      @Override
      public void onSuccess() {

         Logger.info(TAG, "NasneDLFSetupListenerImpl::onSuccess");
         if (telepathyClient.isOnline(deviceRecord.getUuid())
              && telepathyClient.isOnlineTelepathyDevice(deviceRecord.getUuid())
              && !TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())
            ) {
            Map<DeviceCapability, String> capMap = deviceRecord.getTelepathyDeviceCapabilityMap();
            // A null capability map counts as having no capability. The cached telepathy device is
            // then cleared before searching, so the search does not reuse it.
            if ((capMap == null)
                    || (!capMap.containsKey(DeviceCapability.TP_NEXTV_RA) && !capMap.containsKey(DeviceCapability.TP_DTCP_RA))
               ) {
               Logger.info(TAG, "no RA capability");
               telepathyClient.clearTelepathyDevice(deviceRecord.getUuid());
               searchTelepathyDevice(true);
            } else {
               startTelepathyRegistration();
            }
         } else {
            searchTelepathyDevice(true);
         }
      }

      @Override
      public void onError() {

      Logger.info(TAG, "NasneDLFSetupListenerImpl::onError");
      // Shows a "cannot connect" message naming the device's client-side alias, with the
      // CANNOT_CONNECT help type.
      String message1 = getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_NOT_CONNECT_RECORDER, deviceRecord.getClientSideAliasName());
      RecorderFAQDialogFragment.showMessageWithHelpType(getActivity(), message1, null, HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.CANNOT_CONNECT);
      }

      @Override
      public void onCancel() {
      Logger.info(TAG, "NasneDLFSetupListenerImpl::onCancel");
      }

      @Override
      public void onPause() {
      Logger.info(TAG, "NasneDLFSetupListenerImpl::onPause");
      // Marks the setup as pending so that the next onStart starts RemoteAccessSequence again.
      pendingNasneSetup = true;
      }
   }

   /**
    * The context is captured at creation and used for every string in the failure messages.
    * expireHelp chooses between showing a help dialog and restarting the setup for nasne records.
    */
   private class TelepathySearchListener implements SearchTelepathyDeviceSequence.Listener {
      private final Context context;
      private final boolean expireHelp;

      public TelepathySearchListener(Context context, boolean expireHelp) {
         this.context = context;
         this.expireHelp = expireHelp;
      }

      @Override
      public void onSearchFinished(DeviceRecord rec, SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult result) {
         Logger.info(TAG, "startSearchTelepathyDevice result : " + result);
         // The shared record is replaced with the one returned by the search before any branch
         // runs, so later calls see its updated telepathy id.
         deviceRecord = rec;
         // Success refreshes the checkbox and starts registration. Cancel does nothing. Any other
         // result shows a help dialog, except for a nasne record without expire help, which
         // restarts RemoteAccessSequence.
         if (result == SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult.success) {
            updateRemoteAccessCheckBox();
            startTelepathyRegistration();
         } else if (result == SearchTelepathyDeviceSequence.SearchTelepathyDeviceResult.cancel) {
            // cancelled: nothing to show
         } else {
            if (DeviceRecordUtil2.isNasne(deviceRecord)) {
               if (expireHelp) {
                  String message1 = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH);
                  String message2 = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_MORE_INFO);
                  String message = message1 + "\n" + message2;
                  String link = HelpLinkAddress.getRecorderRemoteRegisterHelpUrl(HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_WATCH);
                  showHelpDialog(message, message2, link);
               } else {
                  RemoteAccessSequence.start(getActivity(), deviceRecord, new NasneSetupListener());
               }
            } else {
               String message1;
               // BDR12G-or-later devices get their own not-found message. Both variants link to
               // the not-found help page.
               if (DeviceType.isBDR12GorLater(deviceRecord.getDeviceType())) {
                  message1 = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_NOT_FOUND_BDR12G);
               } else {
                  message1 = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_REGIST_REMOTE_WATCH_NOT_FOUND);
               }
               String message2 = context.getString(com.draratro.beamly.R.string.IDMR_TEXT_MORE_INFO);
               String message = message1 + "\n" + message2;
               String link = HelpLinkAddress.getRecorderRemoteRegisterHelpUrl(HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.ERROR_REGIST_REMOTE_WATCH_NOT_FOUND);
               showHelpDialog(message, message2, link);
            }
         }
      }
   }

   /**
    * Shows the expire help after success, error or cancel when the flag is set. On error, the
    * connect and outdoor messages with the FAQ come first. A pause does nothing.
    */
   private class RegisterSetupListener implements RemoteAccessSequence.RemoteAccessSequenceCallback {
      private final boolean expireHelp;

      public RegisterSetupListener(boolean expireHelp) {
         this.expireHelp = expireHelp;
      }

      @Override
      public void onSuccess() {
         if (expireHelp) {
            showExpireHelpDialog();
         }
      }

      @Override
      public void onError() {
         String message = getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_CONNECT_RECORDER, deviceRecord.getClientSideAliasName()) + "\n"
         + getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_CANNOT_OUTDOOR);
         RecorderFAQDialogFragment.showMessageWithHelpType(getActivity(), message, null, HelpLinkAddress.RecorderRemoteRegisterHelpUrlType.CANNOT_CONNECT);

         if (expireHelp) {
            showExpireHelpDialog();
         }
      }

      @Override
      public void onCancel() {
         if (expireHelp) {
            showExpireHelpDialog();
         }
      }

      @Override
      public void onPause() {
      }
   }

   /**
    * The requested permissions are copied at construction so that onDisallowed can check whether
    * ACCESS_RA was among them.
    */
   private class PermissionListener implements RequestPermissionDialog.PermissionResultListener {
      private List<String> permissionList = new ArrayList<String>();

      public PermissionListener(List<String> permissions) {
         permissionList.addAll(permissions);
      }

      @Override
      public void onAllowed() {
         // All requested permissions were granted, so registration starts.
         startRegistration(RemoteAccessClientType.Register_With_SubSystem_SOMCPlayer);
      }

      @Override
      public void onSomeAllowed(List<String> grantedPermissions) {
         // A partial grant still registers when ACCESS_RA is among the granted permissions.
         // Otherwise a toast names the permission, and the toast is skipped if its label cannot be
         // found.
         if (grantedPermissions.contains("com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA")) {
            startRegistration(RemoteAccessClientType.Register_With_SubSystem_SOMCPlayer);
         } else {
            final String raPermissionStr = PackagePermissionUtil.getPermissionLabel(getActivity(), "com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA");
            if (raPermissionStr != null) {
               ToastHelper.show(getActivity(), getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_PERMISSION_DISABLED, raPermissionStr), 1);
            }
         }
      }

      @Override
      public void onDisallowed() {
         // If ACCESS_RA was requested and denied, a toast names it. If ACCESS_RA was not
         // requested, registration proceeds even though the other permissions were denied.
         if (permissionList.contains("com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA")){
            final String raPermissionStr = PackagePermissionUtil.getPermissionLabel(getActivity(), "com.velnenor.dtcp.RemoteAccessRegister.permission.ACCESS_RA");
            if (raPermissionStr != null) {
               ToastHelper.show(getActivity(), getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_PERMISSION_DISABLED, raPermissionStr), 1);
            }
         } else {
            startRegistration(RemoteAccessClientType.Register_With_SubSystem_SOMCPlayer);
         }
      }

      @Override
      public void onCancelled() {
      }
   }
}
