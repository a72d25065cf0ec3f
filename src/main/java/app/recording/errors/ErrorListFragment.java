/*
 * Shows recording errors as a list: loadItems wraps each record from the recording facade in an
 * ErrorItem. The adapter renders each item's series id, date range, channel and the alias of the
 * remote client it belongs to. Loading state comes from the ErrorList update sequence and from
 * connected remote clients, and it drives the base class's spinner. Listeners go to the
 * RemoteDeviceManager, and any content change reloads the list. Ready devices from a refresh are
 * connected through a DeviceLoaderCallback. A tap shows the item's service name in a dialog, and
 * an extra menu entry opens the recording device info screen.
 */
package app.recording.errors;

import app.recording.RecordingItem;
import app.recording.core.ContentChangedListener;
import app.recording.core.RecordingCallback;
import app.recording.core.RecordingKey;
import devicecontrol2.RemoteDeviceManager;
import detail.pager.DetailPagerFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.recording.title.RecDeviceInfoActivity;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.DeviceRecordFilters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ErrorListFragment extends DeviceListBaseFragment<ErrorItem> implements DetailPagerFragment.TabSelectionListener
{
    public class ErrorListAdapter extends ItemBaseAdapter
    {
        public ErrorListAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup)
        {
            // Rows are recycled; only a missing row is inflated, and every field is set again
            // below.
            if (view == null)
            {
                view = inflater.inflate(R.layout.recording_error_list_item, null);
            }

            ErrorItem item = (ErrorItem) getItem(pos);

            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(item.getSeriesId());

            TextView startView = (TextView) view.findViewById(R.id.start);
            startView.setText(item.formatSubtitle(getActivity()));

            TextView channelView = (TextView) view.findViewById(R.id.channel);
            String channelName = item.getDeviceName();
            channelView.setText(channelName);
            // Gives the channel view an accessibility description built from the same name.
            ChannelNameDescriptions.setChannelContentDescription(getContext(), channelView, item.getDeviceName());

            TextView clientView = (TextView) view.findViewById(R.id.client);
            // Looks up the remote client by the item's uuid and shows its alias.
            clientView.setText(((TvSideView) getActivity().getApplication()).getRemoteClientManager().getRecord(item.getStatus()).getClientAliasName());

            return view;
        }
    }

    @Override
    public ArrayList<ErrorItem> loadItems()
    {
        ArrayList<RecordingItem> items = recordManager.getChannels();
        ArrayList<ErrorItem> result = new ArrayList<ErrorItem>();
        for (RecordingItem item : items)
        {
            result.add(new ErrorItem(item));
        }
        // Replaces the shared formatter after the list is built; this runs on the load task's
        // thread.
        ErrorItem.resetDateFormat();
        return result;
    }

    @Override
    public UpdateSequence.SequenceType getSequenceType()
    {
        return UpdateSequence.SequenceType.ErrorList;
    }

    @Override
    public boolean isLoading()
    {
        if (getActivity() == null)
        {
            return  false;
        }
        // True while the error-list sequence runs or any remote client is connected; a detached
        // fragment never counts as loading.
        return UpdateSequence.isActive(UpdateSequence.SequenceType.ErrorList) || RemoteDeviceManager.getInstance(getActivity()).hasConnectedClient();
    }

    @Override
    public void onItemLongClicked(View view, int pos)
    {
        // Not supported
    }

    @Override
    public void onContentChanged2()
    {
        // Reload the list when the content changes.
        reloadItems();
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Any tab change, selected or not, asks to hide the spinner; stopRefreshing still keeps it
        // while loading.
        stopRefreshing();
    }

    @Override
    public void registerContentListener(ContentChangedListener listener)
    {
        // Paired with removeContentListener below, which the base class calls from onPause.
        RemoteDeviceManager.getInstance(getActivity()).addContentListener(listener);
    }

    @Override
    public void registerDeviceListener(RecordingCallback listener)
    {
        RemoteDeviceManager.getInstance(getActivity()).addStatusListener(listener);
    }

    @Override
    public void unregisterContentListener(ContentChangedListener listener)
    {
        RemoteDeviceManager.getInstance(getActivity()).removeContentListener(listener);
    }

    @Override
    public void unregisterDeviceListener(RecordingCallback listener)
    {
        RemoteDeviceManager.getInstance(getActivity()).removeStatusListener(listener);
    }

    @Override
    public void onDevicesReady(List<String> valid, Map<DeviceRecord, RecordingKey> invalid)
    {
        if (getActivity() == null)
        {
            return;
        }


        // The invalid map is not used here; without ready devices there is nothing to connect, so
        // the spinner may stop.
        if (valid.size() == 0)
        {
            finishRefreshIfDone();
            return;
        }

        // The callback gets the number of devices to connect, e.g. 2 for two ready uuids, and
        // reports busy state and page ownership back to this fragment.
        RemoteDeviceManager.getInstance(getActivity()).connectAll(valid, new DeviceLoaderCallback(valid.size(), getActivity()));
    }

    @Override
    public void showDetailDialog(ErrorItem item)
    {
        if (getActivity() == null)
        {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_text_error);
        // The message is looked up by the item's uuid and its id.
        builder.setMessage(recordManager.getServiceName(item.getStatus(), item.getTitle()));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.common_text_ok, null);

        Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public String getFunctionId()
    {
        // Picks one of two function ids, depending on the device record filter check for the
        // current activity.
        if (DeviceRecordFilters.isJapanOrNonBraviaOnly(getActivity()))
        {
            return "service:sony.com:tvsideview:reminder";
        }
        else
        {
            return "service:sony.com:tvsideview:rectimer";
        }
    }

    @Override
    public int getNavigationLevel()
    {
        return 2;
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.recording_error_list_fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds the device-info entry only once, even if the same menu is passed in again.
        if (menu.findItem(104) == null)
        {
            menu.add(53, 104, 0, R.string.recording_list_recdev_list);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 104 && getActivity() != null)
        {
            // Opens the device info screen, then still hands the item to the base class, which
            // toggles edit mode only for its own id.
            Intent intent = new Intent(getActivity(), RecDeviceInfoActivity.class);
            getActivity().startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ItemBaseAdapter createAdapter()
    {
        return new ErrorListAdapter(getActivity());
    }

    @Override
    public int getEmptyTextId()
    {
        return R.string.recording_error_list_empty;
    }

    @Override
    public DeviceRecordUtil.FuntionCategory getFunctionCategory()
    {
        return DeviceRecordUtil.FuntionCategory.RECORDING_ERROR_LIST;
    }
}
