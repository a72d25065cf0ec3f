/*
 * Shared base for the video player screens. onCreate reads the launch intent to find the device
 * record, parse the recording metadata and derive the playback mode; when any of these steps
 * fails, it posts a can't-play error dialog and returns early. While the screen is started, a
 * remote session listens through LocalBroadcastManager for a data-connection-lost broadcast and
 * turns it into an error dialog. createPlayerConfig supplies the player's authentication data,
 * chosen by whether the session is both remote and in local mode. setupResolutionSpinner turns the
 * codes in resolutionStore into a spinner of quality choices and picks the starting resolution
 * from the intent, stored preferences and device type, leaving the switch itself to subclasses
 * through applyResolution.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.avbase.player.AvCorePlayerView;
import com.draratro.avbase.player.PlayerInfo;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;

import app.devices.DeviceRecordUtils;
import app.player.LaunchIntents;
import app.player.ResolutionPreference;
import browse.RecordItem;
import browse.RecordXmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 動画プレイヤの共通Activity
 */
public abstract class TvsPlayerActivity extends SonyPlayerActivityBase implements AvCorePlayerView.OnPreparedListener, AvCorePlayerView.OnErrorListener, AvCorePlayerView.OnCompletionListener, AvCorePlayerView.OnInfoListener
{
    public String title;
    public String udn;
    public DeviceRecord deviceRecord;
    /**
     * Comes from the launch extra. When it is true and a 1080i or mp4 code exists,
     * setupResolutionSpinner limits the starting choice to those.
     */
    public boolean onlyComfortableViewing;
    public Spinner resolutionSpinner;
    public View indicatorView;
    public List<ResolutionType> resolutions;
    /**
     * Spinner position of the applied resolution; the item listener restores it when it rejects a
     * selection. This is not the store code passed to setSelectedIndex.
     */
    public int selectedIndex2;
    /**
     * Not assigned in this class, so it must be set before setupResolutionSpinner runs; onDestroy
     * clears it when present.
     */
    public ResolutionPreference resolutionStore;
    /**
     * Registered only for remote sessions, between onStart and onStop; null otherwise.
     */
    public ConnectionLostReceiver connectionReceiver;
    /**
     * Key from ResolutionPreference.keyFor(isRemote, isLocalMode), used to load a saved resolution
     * when no other source gives one. It stays null if onCreate returns early.
     */
    public String playbackMode;

    public static final String KEY_NAME = "a";

    public static String getKeyName()
    {
        return KEY_NAME;
    }

    public static int getSelectedIndex(TvsPlayerActivity instance)
    {
        return instance.selectedIndex2;
    }

    public static int storeSelectedIndex(TvsPlayerActivity instance, int value)
    {
        instance.selectedIndex2 = value;
        return instance.selectedIndex2;
    }

    /**
     * リモート再生の選択
     */
    @Override
    public boolean isRemoteSession()
    {
        // Reads the launch extra directly; a missing extra means a local session.
        return getIntent().getBooleanExtra("video_is_remote", false);
    }

    /**
     * プレーヤーのボタンの制御。
     */
    @Override
    public void setControlsLocked(boolean paused)
    {
        // When paused is true, the resolution spinner is disabled along with the controls handled
        // by the superclass. This needs setupResolutionSpinner to have created the spinner.
        resolutionSpinner.setClickable(!paused);
        resolutionSpinner.setEnabled(!paused);

        super.setControlsLocked(paused);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        udn = intent.getStringExtra("video_udn");
        try
        {
            // An unknown udn makes the device record manager throw IllegalArgumentException. The
            // activity then shows an error and skips the rest of onCreate, which leaves the later
            // fields unset.
            deviceRecord = ((TvSideView) getApplication()).getDeviceRecordManager().getRecord(udn);
        }
        catch (IllegalArgumentException e)
        {
            postPlayerErrorWithDialog(PlayerPluginErrorConstants.PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 3000, 5000, R.string.IDMR_TEXT_CANT_PLAYBACK);
            return;
        }
        String metaData = intent.getStringExtra("video_metadata");

        contentTitle = deviceRecord.getClientAliasName();
        title = intent.getStringExtra("video_title");
        isLocalMode = DeviceRecordUtils.isNasne(deviceRecord);
        onlyComfortableViewing = intent.getBooleanExtra("is_only_comfortable_viewing_mode", false);

        // A null result means the udn and metadata could not be turned into browse info, so
        // playback is refused.
        browseInfo = BrowseMetadataInfo.fromParentAndMetadata(udn, metaData);
        if (browseInfo == null)
        {
            postPlayerErrorWithDialog(PlayerPluginErrorConstants.PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 3000, 1000, R.string.IDMR_TEXT_CANT_PLAYBACK);
            return;
        }
        serviceInfo = new RecordItem();
        ArrayList<RecordItem> items = new ArrayList<>();
        // Fills serviceInfo from the metadata, parsed according to the record's device type.
        RecordXmlParser.parseRecordItems(serviceInfo, metaData, items, deviceRecord.getDeviceType());
        // A remote session in local mode needs a valid launch intent, because createPlayerConfig
        // later reads its address and device id from it; otherwise playback is refused here.
        if (isRemote && isLocalMode && !LaunchIntents.isValidLaunchIntent(getIntent()))
        {
            postPlayerErrorWithDialog(PlayerPluginErrorConstants.PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 3000, 2000, R.string.IDMR_TEXT_CANT_PLAYBACK);
            return;
        }

        playbackMode = ResolutionPreference.keyFor(isRemote, isLocalMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        if (resolutionStore != null)
        {
            resolutionStore.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Only remote sessions need to hear about a lost data connection.
        if (isRemote)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.draratro.tvsideview.remoteaccess.OnDataConnectionLost");
            connectionReceiver = new ConnectionLostReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, filter);
        }
    }

    @Override
    public void onStop()
    {
        // Any progress indicator is dismissed when the screen stops.
        hideProgress();
        if (connectionReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
            // Nulling the receiver makes a repeated onStop skip the unregister call.
            connectionReceiver = null;
        }
        super.onStop();
    }

    /**
     * Checks the action again, even though the filter registers only this one, and then reports
     * the loss as a player error dialog.
     */
    public class ConnectionLostReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("com.draratro.tvsideview.remoteaccess.OnDataConnectionLost".equals(intent.getAction()))
            {
                postPlayerErrorWithDialog(PlayerPluginErrorConstants.PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 3000, 6000, R.string.irs_message_remote_access_data_connection_disconnectedErrorDialog);
            }
        }
    }

    /**
     * Remote sessions in local mode authenticate with the address and device id carried in the
     * launch intent, and get null when that intent fails validation. Every other session uses the
     * device id stored by DeweyInitializeManager.
     */
    @Override
    public PlayerInfo.DeviceAuthInfo createPlayerConfig()
    {
        PlayerInfo.DeviceAuthInfo authInfo = new PlayerInfo.DeviceAuthInfo();

        if (isLocalMode && isRemote)
        {
            Intent intent = getIntent();
            if (!LaunchIntents.isValidLaunchIntent(intent))
            {
                return null;
            }
            // -1L when the extra is absent.
            long address = intent.getLongExtra("tpapp_address", -1L);
            String tpDeviceId = intent.getStringExtra("tp_device_id");
            authInfo.setTpappAddress(address);
            authInfo.setTpDeviceId(tpDeviceId);
        }
        else
        {
            authInfo.setDeviceId(DeweyInitializeManager.getStoredDeviceId(getApplicationContext()));
        }
        return authInfo;
    }

    @Override
    public DeviceRecord getDeviceRecord()
    {
        return deviceRecord;
    }

    @Override
    public int getRecordId()
    {
        // Maps the record's major device type to 1 or 2; any other type, or a null record, gives
        // -1.
        if (deviceRecord != null)
        {
            switch (deviceRecord.getDeviceType().getMajorType())
            {
                case BDR:
                    return 1;
                case NASNE:
                    return 2;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Called by the spinner listener with the chosen type; each subclass decides how to switch the
     * stream.
     */
    public abstract void applyResolution(ResolutionType resolutionType);

    public void setupResolutionSpinner()
    {

        // A null code means the store has no entry for that resolution, and the type is left out
        // of the spinner.
        Integer code1080iMpeg2 = resolutionStore.getCode(ResolutionType.res_1080i_mpeg2);
        Integer code1080iAvc = resolutionStore.getCode(ResolutionType.res_1080i_avc);
        Integer code720p = resolutionStore.getCode(ResolutionType.res_720p);
        Integer code480p = resolutionStore.getCode(ResolutionType.res_480p);
        Integer code480pHigh = resolutionStore.getCode(ResolutionType.res_480p_high);
        Integer code480pLow = resolutionStore.getCode(ResolutionType.res_480p_low);
        Integer code360p = resolutionStore.getCode(ResolutionType.res_360p);
        Integer code180p = resolutionStore.getCode(ResolutionType.res_180p);
        Integer codeMp4 = resolutionStore.getCode(ResolutionType.res_mp4);

        resolutions = new ArrayList<>();
        // At most one entry is listed from each of the 1080i and 480p groups: mpeg2 wins over avc,
        // and plain 480p over high, then low. Example: codes for 1080i_avc, 720p, 480p_high and
        // 360p give the list [1080i_avc, 720p, 480p_high, 360p].
        if (code1080iMpeg2 != null)
        {
            resolutions.add(ResolutionType.res_1080i_mpeg2);
        }
        else if (code1080iAvc != null)
        {
            resolutions.add(ResolutionType.res_1080i_avc);
        }

        if (code720p != null)
        {
            resolutions.add(ResolutionType.res_720p);
        }
        if (code480p != null)
        {
            resolutions.add(ResolutionType.res_480p);
        }
        else if (code480pHigh != null)
        {
            resolutions.add(ResolutionType.res_480p_high);
        }
        else if (code480pLow != null)
        {
            resolutions.add(ResolutionType.res_480p_low);
        }
        if (code360p != null)
        {
            resolutions.add(ResolutionType.res_360p);
        }
        if (code180p != null)
        {
            resolutions.add(ResolutionType.res_180p);
        }
        if (codeMp4 != null)
        {
            resolutions.add(ResolutionType.res_mp4);
        }

        // With no codes, nothing is set up: resolutionSpinner is not assigned and the indicator is
        // not made visible.
        if (resolutions.size() == 0)
        {
            return;
        }

        ResolutionAdapter adapter = new ResolutionAdapter(this, R.layout.tvs_spinner_resolution_row, R.id.text);
        resolutionSpinner = (Spinner) toolbar.findViewById(R.id.resolution_spinner);
        resolutionSpinner.setAdapter(adapter);
        // The listener uses "not focusable" to mean "skip the next callback". A callback in that
        // state, such as one caused by setSelection, only restores focus and records the position.
        // When isControlsShown() is true, the pick is undone by restoring selectedIndex2, and
        // focus is cleared first so that the callback this causes is skipped too. Otherwise the
        // position is stored and applyResolution switches the stream.
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                getKeyName();
                if (!resolutionSpinner.isFocusable())
                {
                    resolutionSpinner.setFocusable(true);
                    storeSelectedIndex(TvsPlayerActivity.this, position);
                    return;
                }
                if (isControlsShown())
                {
                    resolutionSpinner.setFocusable(false);
                    resolutionSpinner.setSelection(getSelectedIndex(TvsPlayerActivity.this));
                    return;
                }

                storeSelectedIndex(TvsPlayerActivity.this, position);
                applyResolution(resolutions.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // Marks the coming initial selection callback as one to skip.
        resolutionSpinner.setFocusable(false);

        indicatorView = toolbar.findViewById(R.id.resolution_indicator);
        indicatorView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        ResolutionType resolutionType = null;
        // ResolutionType.valueOf throws IllegalArgumentException for a string that names no
        // constant.
        if (intent.hasExtra("video_preferred_resolution"))
        {
            String resolutionStr = intent.getStringExtra("video_preferred_resolution");
            if (resolutionStr != null)
            {
                resolutionType = ResolutionType.valueOf(resolutionStr);
            }
        }

        // For device types that isBDR10GorLater accepts, the stored current preference replaces
        // the intent's choice, after ResolutionSelector maps it to an available resolution.
        if (DeviceType.isBDR10GorLater(deviceRecord.getDeviceType()))
        {
            ResolutionSelector selector = new ResolutionSelector(resolutionStore);
            ResolutionType preferredResolution = resolutionStore.loadCurrent(appContext, isRemote, deviceRecord.getDeviceType() == DeviceType.NASNE);

            Objects.toString(preferredResolution);

            resolutionType = selector.getResolutionOrFallback(preferredResolution);
        }
        Objects.toString(resolutionType);

        // Last source: the resolution saved for this playbackMode.
        if (resolutionType == null)
        {
            resolutionType = resolutionStore.loadResolution(appContext, playbackMode);
        }

        // In comfortable-viewing-only mode the starting choice is limited. A requested 1080i type
        // is kept if it is listed and the device is not BDR15G-or-later; otherwise mp4 is used,
        // otherwise any listed 1080i type. Example: a BDR15G-or-later device with mpeg2 and mp4
        // codes and a request for res_1080i_mpeg2 starts on res_mp4.
        if ((code1080iMpeg2 != null || code1080iAvc != null || codeMp4 != null) && onlyComfortableViewing)
        {
            boolean isbdr15 = DeviceType.isBDR15GorLater(deviceRecord.getDeviceType());
            if (code1080iMpeg2 != null && resolutionType == ResolutionType.res_1080i_mpeg2 && !isbdr15)
            {
                this.resolutionType = ResolutionType.res_1080i_mpeg2;
                setSelectedIndex(code1080iMpeg2);
            }
            else if (code1080iAvc != null && resolutionType == ResolutionType.res_1080i_avc && !isbdr15)
            {
                this.resolutionType = ResolutionType.res_1080i_avc;
                setSelectedIndex(code1080iAvc);
            }
            else if (codeMp4 != null)
            {
                this.resolutionType = ResolutionType.res_mp4;
                setSelectedIndex(codeMp4);
            }
            else if (code1080iMpeg2 != null)
            {
                this.resolutionType = ResolutionType.res_1080i_mpeg2;
                setSelectedIndex(code1080iMpeg2);
            }
            else if (code1080iAvc != null)
            {
                this.resolutionType = ResolutionType.res_1080i_avc;
                setSelectedIndex(code1080iAvc);
            }
            else
            {
                this.resolutionType = ResolutionType.res_720p;
                setSelectedIndex(-1);
            }

            // selectedIndex2 is the list position, and indexOf gives -1 if the type is not in the
            // list. setSelectedIndex, by contrast, received the store's code.
            selectedIndex2 = resolutions.indexOf(this.resolutionType);
            resolutionSpinner.setSelection(resolutions.indexOf(this.resolutionType));
        }
        else
        {
            ResolutionSelector sel2 = new ResolutionSelector(resolutionStore);

            // ResolutionSelector maps the requested type to an available one; a null result falls
            // back to res_720p with no store code.
            this.resolutionType = sel2.getResolutionOrFallback(resolutionType);
            Objects.toString(this.resolutionType);
            if (this.resolutionType == null)
            {
                this.resolutionType = ResolutionType.res_720p;
                setSelectedIndex(-1);
            }
            else
            {
                // Passes the store code that belongs to the chosen type.
                switch (this.resolutionType)
                {
                    case res_1080i_mpeg2:
                        setSelectedIndex(code1080iMpeg2);
                        break;
                    case res_1080i_avc:
                        setSelectedIndex(code1080iAvc);
                        break;
                    case res_480p:
                        setSelectedIndex(code480p);
                        break;
                    case res_480p_high:
                        setSelectedIndex(code480pHigh);
                        break;
                    case res_480p_low:
                        setSelectedIndex(code480pLow);
                        break;
                    case res_720p:
                        setSelectedIndex(code720p);
                        break;
                    case res_360p:
                        setSelectedIndex(code360p);
                        break;
                    case res_180p:
                        setSelectedIndex(code180p);
                        break;
                    case res_mp4:
                        setSelectedIndex(codeMp4);
                        break;
                    default:
                        this.resolutionType = ResolutionType.res_720p;
                        setSelectedIndex(-1);
                        break;
                }
            }
            selectedIndex2 = resolutions.indexOf(this.resolutionType);
            resolutionSpinner.setSelection(resolutions.indexOf(this.resolutionType));
        }
    }

    @Override
    public ConnectionType getConnectionType()
    {
        // Only remote sessions report a connection type, taken from the device record; local
        // playback gets null.
        if (isRemote)
        {

            Objects.toString(connectionType);
            return deviceRecord.getConnectionType();
        }
        return null;
    }

    /**
     * Builds one label per entry of resolutions, in the same order, so spinner positions match
     * list indexes. Every type that setupResolutionSpinner can add has a case here. preferredIndex
     * records where res_mp4 sits, or -1 when it is absent.
     */
    public class ResolutionAdapter extends ArrayAdapter<String>
    {
        public final LayoutInflater inflater;
        public int preferredIndex;

        public ResolutionAdapter(Context context, int resId, int fieldId)
        {
            super(context, resId, fieldId);
            preferredIndex = -1;

            int i = 0;
            for (ResolutionType resolution : resolutions)
            {
                switch (resolution)
                {
                    case res_mp4:
                        add(context.getString(R.string.IDMR_TEXT_RECOMMENDED_QUALITY));
                        preferredIndex = i;
                        break;
                    case res_1080i_mpeg2:
                    case res_1080i_avc:
                        add(context.getString(R.string.IDMR_TEXT_HIGH_QUALITY));
                        break;
                    case res_720p:
                        add(context.getString(R.string.IDMR_TEXT_NORMAL_QUALITY));
                        break;
                    case res_360p:
                        add(context.getString(R.string.IDMR_TEXT_LOW_QUALITY));
                        break;
                    case res_180p:
                        add(context.getString(R.string.IDMR_TEXT_LOW_LOW_QUALITY));
                        break;
                    case res_480p_high:
                    case res_480p:
                    case res_480p_low:
                        add(context.getString(R.string.IDMR_TEXT_STANDARD_QUALITY));
                        break;
                    default:
                        break;
                }
                i++;
            }

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // A new row is inflated only when no recycled view is passed in.
                convertView = inflater.inflate(R.layout.tvs_spinner_resolution_row, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            // Only the collapsed view gives the mp4 entry the starred label. The dropdown rows
            // come from ArrayAdapter's default drop-down view and show the plain text.
            if (position == preferredIndex)
            {
                text.setText(R.string.IDMR_TEXT_RECOMMENDED_QUALITY_WITH_STAR);
            }
            else
            {
                text.setText(getItem(position));
            }
            return convertView;
        }
    }


}
