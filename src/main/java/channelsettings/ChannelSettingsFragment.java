/*
 * Builds the channel settings screen in code, as a vertical LinearLayout inside a ScrollView. The
 * layout holds an optional provider-refresh row, a general channel settings row and a
 * refresh-channels row, followed by a header and one row per matching registered device.
 * refreshContent clears and rebuilds all of it; it runs from loadData, on every onResume, and
 * through WeakConnectionListener whenever the connection manager reports a registered device found
 * or lost. Device rows first run DeviceConnectSequence and open the device's settings only on
 * success. mContentLayout and mConnectionHelper are set up in onCreateView, so a rebuild before
 * that does nothing.
 */
package channelsettings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import app.settings.SettingsItemFragment;
import app.ui.DeviceIconCache;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListSettingsActivity;
import com.draratro.tvsideview.functions.settings.channels.refreshchannels.RefreshListOfChannelsActivity;
import com.draratro.tvsideview.functions.settings.channels.setchannels.DeviceChannelSettingsActivity;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.ViewAlphaUtil;

import ui.widgets.CategoryView;
import ui.widgets.ImageTitleLayout;
import ui.widgets.MainSubTextLayout;
import ui.widgets.SimpleLayout;
import ui.widgets.SingleTextLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelSettingsFragment extends SettingsItemFragment
{
    public static final String TAG = "c";

    /**
     * Created in onCreateView; while it is null, refreshContent returns without building anything.
     */
    public LinearLayout mContentLayout;

    /**
     * Taken from the application in onCreateView; addDeviceItems asks it which devices are
     * connected so it can draw each row dimmed or normal.
     */
    public DeviceConnectionManager mConnectionHelper;

    /**
     * Kept so that onCreateView registers at most one listener per fragment instance, even when
     * the view is recreated.
     */
    private WeakConnectionListener mConnectionListener;

    @Override
    public int getTitleResId ()
    {
        return R.string.channel_settings;
    }

    @Override
    public String getFragmentTag ()
    {
        return "settings_content_channel";
    }

    @Override
    public void loadData ()
    {
        refreshContent();
    }

    /**
     * Removing all children first stops repeated calls from stacking duplicate rows; the fixed
     * rows always come before the device section.
     */
    private void refreshContent ()
    {
        if (mContentLayout == null || getActivity() == null) { return; }

        mContentLayout.removeAllViews();
        buildContent();
        addDeviceItems();
    }

    /**
     * Each add method appends its row plus a separator, so removeLastView drops the separator
     * after the refresh-channels row. The provider row appears only when a provider name is stored
     * and the EPG preference is off.
     */
    public final void buildContent ()
    {
        if (!TextUtils.isEmpty( ChannelsUtils.getProviderName( getActivity() ) ) && !ChannelsUtils.isEpgEnabledPref( getActivity() )) {
            addProviderRefreshItem();
        }

        addGeneralSettingsItems();
        addRefreshChannelsItem();

        removeLastView();
    }


    /**
     * Adds a row that opens RefreshListOfChannelsActivity, followed by a separator.
     */
    public final void addRefreshChannelsItem ()
    {
        SingleTextLayout refreshChannels = new SingleTextLayout( getActivity() );
        refreshChannels.setBackgroundResource( R.drawable.channel_settings_fragment_drawable1 );
        refreshChannels.setText( getString( R.string.refresh_channels ) );
        refreshChannels.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                Intent intent = new Intent( getActivity() , RefreshListOfChannelsActivity.class );
                // Both refresh rows start the same activity and differ only in this extra value:
                // "update_channels_from_refresh" here and "update_channels_from_provider" for the
                // provider row.
                intent.putExtra( "update_channels_key" , "update_channels_from_refresh" );
                getActivity().startActivity( intent );
            }
        } );
        mContentLayout.addView( refreshChannels );
        mContentLayout.addView( new SimpleLayout( getActivity() ) );
    }

    /**
     * This row shows the stored provider name as its subtext; its separator is kept because other
     * rows always follow it.
     */
    public final void addProviderRefreshItem ()
    {
        MainSubTextLayout refreshProviderLayout = new MainSubTextLayout( getActivity() );
        refreshProviderLayout.setMainText( getActivity().getString( R.string.refresh_provider ) );
        refreshProviderLayout.setBackgroundResource( R.drawable.channel_settings_fragment_drawable1 );
        refreshProviderLayout.setSubText( ChannelsUtils.getProviderName( getActivity() ) );
        refreshProviderLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                Intent intent = new Intent( getActivity() , RefreshListOfChannelsActivity.class );
                intent.putExtra( "update_channels_key" , "update_channels_from_provider" );
                getActivity().startActivity( intent );
            }
        } );
        mContentLayout.addView( refreshProviderLayout );
        mContentLayout.addView( new SimpleLayout( getActivity() ) );
    }

    /**
     * Adds a row that opens ChannelListSettingsActivity with no extras, followed by a separator.
     */
    public final void addGeneralSettingsItems ()
    {
        SingleTextLayout generalSettings = new SingleTextLayout( getActivity() );
        generalSettings.setBackgroundResource( R.drawable.channel_settings_fragment_drawable1 );
        generalSettings.setText( getString( R.string.channel_settings ) );
        generalSettings.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                Intent intent = new Intent( getActivity() , ChannelListSettingsActivity.class );
                getActivity().startActivity( intent );
            }
        } );
        mContentLayout.addView( generalSettings );
        mContentLayout.addView( new SimpleLayout( getActivity() ) );
    }

    /**
     * Lists only registered devices whose major type is CORETV and whose remote type is "DTV_JP";
     * when there are none, neither the header nor any rows are added.
     */
    public final void addDeviceItems ()
    {
        List<DeviceRecord> allRecords = DeviceRecordUtil.getRecordsForCategory( getActivity() , DeviceRecordUtil.FuntionCategory.DEVICESETTINGS );
        List<DeviceRecord> records = new ArrayList<DeviceRecord>();
        for (DeviceRecord record : allRecords) {
            if (MajorDeviceType.CORETV.equals( record.getDeviceType().getMajorType() )) {
                if ("DTV_JP".equals( record.getDtvRemoteType() )) {
                    records.add( record );
                }
            }
        }
        if (records.isEmpty()) { return; }
        addDeviceCategoryHeader();

        // separators are added between items only, not after the last one
        SimpleLayout previous = null;
        for (final DeviceRecord deviceRecord : records) {
            if (previous != null) {
                mContentLayout.addView( previous );
            }
            // With three devices the layout gets row, separator, row, separator, row; the
            // separator created on the last pass is never added.
            previous = new SimpleLayout( getActivity() );
            final ImageTitleLayout imageTitle = new ImageTitleLayout( getActivity() );
            imageTitle.setTitle( deviceRecord.getClientAliasName() );
            // The returned drawable, which may be null, is shown at once. The callback later swaps
            // in the loaded icon and checks the connection again at that moment, so the icon's dim
            // state follows the device's status at load time.
            Drawable deviceIcon = DeviceIconCache.getDeviceIcon( getActivity() , deviceRecord , new BitmapUtils.DrawableCallback()
            {
                @Override
                public void onDrawableLoaded ( Drawable drawable )
                {
                    imageTitle.setLeftImage( drawable );
                    if (mConnectionHelper.containsDevice( deviceRecord.getUuid() )) {
                        ViewAlphaUtil.undimView( imageTitle.getLeftImage() );
                    } else {
                        ViewAlphaUtil.dimView( imageTitle.getLeftImage() );
                    }
                }
            } );
            imageTitle.setLeftImage( deviceIcon );
            // The icon is dimmed only when one is present, but the title is always dimmed or
            // restored, so a device that the connection manager does not contain looks disabled.
            if (mConnectionHelper.containsDevice( deviceRecord.getUuid() )) {
                if (deviceIcon != null) {
                    ViewAlphaUtil.undimView( imageTitle.getLeftImage() );
                }
                ViewAlphaUtil.undimView( imageTitle.getTitle() );
            } else {
                if (deviceIcon != null) {
                    ViewAlphaUtil.dimView( imageTitle.getLeftImage() );
                }
                ViewAlphaUtil.dimView( imageTitle.getTitle() );
            }
            // The click handler reads the record back from this tag rather than from the loop
            // variable.
            imageTitle.setTag( deviceRecord );
            imageTitle.setBackgroundResource( R.drawable.channel_settings_fragment_drawable1 );
            imageTitle.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick ( View v )
                {
                    if (!(v.getTag() instanceof DeviceRecord)) { return; }
                    openDeviceChannelSettings( (DeviceRecord) v.getTag() );
                }
            } );
            mContentLayout.addView( imageTitle );
        }
    }

    /**
     * Runs the connection sequence for the device. Only a SUCCESS result opens
     * DeviceChannelSettingsActivity, with the record under the "Device Record" key; other results
     * and cancel leave the screen as it is.
     */
    public final void openDeviceChannelSettings ( final DeviceRecord deviceRecord )
    {
        DeviceConnectSequence.ConnectSequenceCallback callback = new DeviceConnectSequence.ConnectSequenceCallback()
        {
            @Override
            public void onResult ( DeviceInitResult result )
            {
                if (result != DeviceInitResult.SUCCESS) { return; }

                Intent intent = new Intent( getActivity() , DeviceChannelSettingsActivity.class );
                intent.putExtra( "Device Record" , deviceRecord );
                getActivity().startActivity( intent );
            }

            @Override
            public void onCancel ()
            {
            }
        };
        DeviceConnectSequence.startForRecord( getActivity() , deviceRecord , callback );
    }

    public final void addDeviceCategoryHeader ()
    {
        CategoryView header = new CategoryView( getActivity() );
        header.setCategory( R.string.channel_settings_category );
        mContentLayout.addView( header );
    }

    /**
     * Holds the fragment and activity only through weak references, so being registered with the
     * connection manager does not keep either alive; once either has been collected, events are
     * dropped.
     */
    public static class WeakConnectionListener implements DeviceDetectionAssistant.DeviceListener
    {
        public WeakReference<ChannelSettingsFragment> fragmentRef;
        public WeakReference<FragmentActivity> activityRef;

        public WeakConnectionListener(FragmentActivity activity, ChannelSettingsFragment fragment) {
            fragmentRef = new WeakReference<ChannelSettingsFragment>( fragment );
            activityRef = new WeakReference<FragmentActivity>( activity );
        }

        /**
         * Posts a rebuild of the whole list to the UI thread, whatever the uuid, because the
         * rebuild touches views.
         */
        @Override
        public void onRegisteredDeviceFound ( String uuid )
        {
            final FragmentActivity activity = activityRef.get();
            final ChannelSettingsFragment fragment = fragmentRef.get();
            if (activity == null || fragment == null) {
                return;
            }
            activity.runOnUiThread( new Runnable()
            {
                @Override
                public void run ()
                {
                    fragment.refreshContent();
                }
            } );
        }

        /**
         * Handled the same way as a found device, so rows switch between dimmed and normal as
         * devices come and go.
         */
        @Override
        public void onRegisteredDeviceLost ( String uuid )
        {
            final FragmentActivity activity = activityRef.get();
            final ChannelSettingsFragment fragment = fragmentRef.get();
            if (activity == null || fragment == null) {
                return;
            }
            activity.runOnUiThread( new Runnable()
            {
                @Override
                public void run ()
                {
                    fragment.refreshContent();
                }
            } );
        }

    }

    /**
     * Does nothing when the layout is empty.
     */
    public final void removeLastView ()
    {
        int childCount = mContentLayout.getChildCount();
        if (childCount >= 1) {
            mContentLayout.removeViewAt( childCount - 1 );
        }
    }

    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
    {
        // Any views left in the container are removed before this fragment returns its own view
        // tree.
        if (container != null) {
            container.removeAllViews();
        }

        mContentLayout = new LinearLayout( getActivity() );
        mContentLayout.setOrientation( LinearLayout.VERTICAL );

        setHasOptionsMenu( true );

        ScrollView scrollView = new ScrollView( getActivity() );
        scrollView.addView( mContentLayout );

        // The application is cast to TvSideView to reach its connection helper. Without an
        // activity, both stay null and no listener is registered.
        TvSideViewApplication app = null;
        if (getActivity() != null) {
            app = (TvSideView) getActivity().getApplication();
        }
        if (app != null) {
            mConnectionHelper = app.getConnectionHelper();
        }
        if (mConnectionHelper != null && mConnectionListener == null) {
            // One weak listener is registered per fragment instance.
            mConnectionListener = new WeakConnectionListener( getActivity() , this );
            mConnectionHelper.addListener( mConnectionListener );
        }
        return scrollView;
    }

    @Override
    public void onResume ()
    {
        // Rebuilding on every resume refreshes the provider name, the EPG preference and the
        // device states after returning from the activities these rows open.
        super.onResume();

        refreshContent();
    }

}
