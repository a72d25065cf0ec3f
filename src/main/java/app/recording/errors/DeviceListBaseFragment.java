/*
 * Base list fragment that loads items of type T on a background task and shows them through an
 * adapter that reads the shared items list. It also drives a pull-to-refresh spinner from the
 * subclass's isLoading state. A swipe starts an interactive UpdateSequence for the devices of the
 * subclass's category, and its callback splits them into ready and failed before handing both to
 * onDevicesReady. Device and content listeners are registered in onResume and removed in onPause,
 * and they post their events through the handler. A static edit flag, shared by every instance,
 * suppresses item taps, the spinner and the reload on resume.
 */
package app.recording.errors;

import app.recording.core.ContentChangedListener;
import app.recording.core.RecordingCallback;
import app.recording.core.RecordingFacade;
import app.recording.core.RecordingKey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.util.ScreenUtil;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DeviceListBaseFragment<T> extends FunctionFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{
    public static final String TAG = "f";
    /**
     * Replaced wholesale by setItems rather than mutated; the adapter reads it on every call, so
     * positions from the list view index straight into it.
     */
    public ArrayList<T> items = new ArrayList<T>();

    public RecordingFacade recordManager;

    public ItemBaseAdapter adapter;
    public ListView listView;
    public TextView emptyView;
    public SwipeRefreshLayout refreshLayout;

    public AlertDialog dialog;
    /**
     * Static, so toggling it in one fragment changes it for every instance of every subclass, and
     * the value outlives a recreated fragment.
     */
    public static boolean editMode;
    /**
     * The most recent load; startLoadTask cancels it if it is still running before replacing it,
     * so only one load is tracked.
     */
    public LoadItemsTask loadTask;

    public final int maxItems = 100;
    /**
     * Created when the fragment is constructed, so its runnables run on the looper of the
     * constructing thread; every deferred UI update in this class is posted here.
     */
    public final Handler handler = new Handler();

    // Used for pull-to-refresh
    public final void startRefreshing()
    {
        // No spinner while editing, even if a load is in progress.
        if (refreshLayout != null && !isEditMode())
        {
            refreshLayout.setRefreshing(true);
        }
    }

    public void onPostLoad()
    {
    }

    public void reloadItems()
    {
        // Posting defers the load until the current callback returns; the activity check drops the
        // request if the fragment was detached in the meantime.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() == null)
                {
                    return;
                }
                startLoadTask();
            }
        });
    }

    public abstract ArrayList<T> loadItems();

    public int getTitleResId()
    {
        return R.string.recording_list_title;
    }

    public int getErrorTitleResId()
    {
        return R.string.recording_tab_rec_err;
    }

    public void startLoadTask()
    {
        // cancel(true) may interrupt a running doInBackground; a task that has not started or has
        // already finished is simply replaced.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            loadTask.cancel(true);
        }

        loadTask = new LoadItemsTask();
        // Runs on the shared pool executor instead of AsyncTask's default one.
        loadTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    public abstract UpdateSequence.SequenceType getSequenceType();

    public void stopRefreshing()
    {
        // Keeps the spinner visible while the subclass still reports loading; the finish paths
        // call this again once loading ends.
        if (refreshLayout == null || isLoading())
        {
            return;
        }

        refreshLayout.setRefreshing(false);
    }

    public void finishRefreshIfDone()
    {
        if (isLoading())
        {
            return;
        }

        stopRefreshing();
    }

    public abstract boolean isLoading();

    public abstract void onItemLongClicked(View item, int position);

    public void onContentChanged2()
    {
    }

    public final void setItems(ArrayList<T> items)
    {
        // Results that arrive after the view is gone or the fragment is detached are dropped, not
        // stored.
        if (adapter == null || !isAdded() || getActivity() == null)
        {
            return;
        }

        // Stores the given list itself, not a copy, so later changes to it by the caller show up
        // in the adapter.
        this.items = items;
        if (items.isEmpty())
        {
            // The empty view is cleared while loading and only shows its message once an empty
            // result arrives.
            emptyView.setText(getEmptyTextId());
        }
        else
        {
            emptyView.setText("");
        }
        adapter.notifyDataSetChanged();
        // Makes the activity rebuild the options menu, which also re-syncs the spinner through
        // onCreateOptionsMenu.
        getActivity().invalidateOptionsMenu();
    }

    public void notifyDataChanged()
    {
        if (adapter == null || handler == null || !isAdded())
        {
            return;
        }

        // Posted so it can be called from threads other than the handler's.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() == null)
                {
                    return;
                }
                adapter.notifyDataSetChanged();
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    public abstract void registerContentListener(ContentChangedListener listener);

    public abstract void registerDeviceListener(RecordingCallback listener);

    public static boolean isEditMode()
    {
        return editMode;
    }

    public void setEditMode(boolean edit)
    {
        editMode = edit;
    }

    @Override
    public boolean shouldSkipNavigation()
    {
        return true;
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.recording_list_device_fragment;
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState)
    {
        super.onContentViewCreated(contentView, savedInstanceState);

        // The application context must be the app's own Application subclass or the cast throws;
        // subclasses' loadItems read data through this facade.
        recordManager = ((TvSideView) getActivity().getApplicationContext()).getRecordingFacade();

        // Created before the views are looked up so it can be attached to listView below.
        adapter = createAdapter();

        showRefreshIfLoading();

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.swipe_refresh_arrow));
        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.swipe_refresh_background));
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) contentView.findViewById(R.id.list);

        emptyView = (TextView) contentView.findViewById(R.id.list_empty_text);
        emptyView.setText(getEmptyTextId());
        listView.setEmptyView(emptyView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                onItemLongClicked(view, position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // On tablets, halve the top padding at navigation level 2.
        if (!ScreenUtil.isPhoneScreen(getActivity()))
        {
            int paddingSide = contentView.getPaddingTop();
            // Example: a top padding of 33 px at level 2 becomes 16 by integer division; phones
            // keep the layout's padding.
            if (getNavigationLevel() == 2)
            {
                paddingSide = paddingSide / 2;
            }
            int padding = paddingSide;

            contentView.setPadding(contentView.getPaddingLeft(), padding, contentView.getPaddingRight(), contentView.getPaddingBottom());
        }
    }

    public int getPaddingMode()
    {
        return 0;
    }

    public abstract int getEmptyTextId();

    public abstract ItemBaseAdapter createAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called and the spinner is not re-synced
        // on menu rebuilds.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Turns the spinner off if nothing is loading, then back on if something is, so each menu
        // rebuild matches isLoading.
        stopRefreshing();
        showRefreshIfLoading();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void showRefreshIfLoading()
    {
        if (!isLoading())
        {
            return;
        }
        startRefreshing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps are ignored while editing.
        if (editMode)
        {
            return;
        }

        T item = items.get(position);
        showDetailDialog(item);
    }

    public abstract void showDetailDialog(T item);

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (getActivity() == null)
        {
            return true;
        }

        // Returns true on every path, so any item counts as handled here; only the edit toggle
        // acts, re-rendering the rows and the menu.
        switch (item.getItemId())
        {
            case R.id.device_list_base_fragment_id1:
                editMode = !editMode;
                notifyDataChanged();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removes the listeners that onResume registered.
        stopRefreshing();
        unregisterDeviceListener(deviceListener);
        unregisterContentListener(contentListener);
    }

    public abstract void unregisterContentListener(ContentChangedListener listener);

    public abstract void unregisterDeviceListener(RecordingCallback deviceListener);

    public class LoadItemsTask extends AsyncTask<Void, Void, ArrayList<T>>
    {
        @Override
        public void onPreExecute()
        {
            // Hides the empty message while the load runs.
            emptyView.setText("");
        }

        @Override
        public ArrayList<T> doInBackground(Void... params)
        {
            // A task cancelled before it starts yields an empty list instead of calling loadItems.
            if (isCancelled())
            {
                return new ArrayList<T>();
            }

            // loadItems runs off the main thread, so implementations must not touch views.
            return loadItems();
        }

        @Override
        public void onPostExecute(ArrayList<T> errors)
        {
            if (isCancelled())
            {
                return;
            }
            setItems(errors);
        }
    }

    @Override
    public void onRefresh()
    {
        UpdateSequence.SequenceType type = getSequenceType();
        UpdateSequence.isActive(type);

        // While a sequence or connection is active, another swipe does not start a second
        // sequence.
        if (isLoading())
        {
            getActivity();
            return;
        }

        // Gathers the device records for this fragment's function category and runs the
        // interactive update over them; the results arrive in sequenceCallback.
        List<DeviceRecord> devices = DeviceRecordUtil.getRecordsForCategory(getContext(), getFunctionCategory());
        UpdateSequence.startInteractive(getActivity(), devices, sequenceCallback, type);
        // Shows the spinner only if starting the sequence made isLoading true.
        showRefreshIfLoading();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // In edit mode the fragment neither reloads nor registers listeners on resume.
        if (editMode)
        {
            return;
        }

        reloadItems();
        registerDeviceListener(deviceListener);
        registerContentListener(contentListener);
        // Syncs the spinner with the current loading state once the listeners are in place.
        if (isLoading())
        {
            showRefreshIfLoading();
        }
        else
        {
            finishRefreshIfDone();
        }
    }

    public final UpdateSequence.SequenceCallback sequenceCallback = new UpdateSequence.SequenceCallback()
    {
        @Override
        public void onResult(List<UpdateSequence.DeviceEntry> devices)
        {
            // Example: entries A Initialized, B failed with a result code and C failed without one
            // give valid [A's uuid] and invalid {B: code}; C is dropped.
            List<String> valid = new ArrayList<>();
            Map<DeviceRecord, RecordingKey> invalid = new HashMap<>();
            for (UpdateSequence.DeviceEntry device : devices)
            {
                if (device.finalState == UpdateSequence.DeviceState.Initialized)
                {
                    valid.add(device.record.getUuid());
                }
                else if (device.resultCode != null)
                {
                    invalid.put(device.record, device.resultCode);
                }
            }

            // With nothing to connect or report, the spinner may stop here.
            if (valid.isEmpty() && invalid.isEmpty())
            {
                finishRefreshIfDone();
                return;
            }

            onDevicesReady(valid, invalid);
        }

        @Override
        public void onCancel()
        {
            finishRefreshIfDone();
        }

        @Override
        public void onComplete()
        {
        }
    };

    public abstract void onDevicesReady(List<String> valid, Map<DeviceRecord, RecordingKey> invalid);

    public final RecordingCallback deviceListener = new RecordingCallback()
    {

        @Override
        public void onFinish()
        {
            if (handler == null)
            {
                return;
            }

            // Posted so the refresh UI is updated on the handler's thread, whatever thread reports
            // the finish.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    finishRefreshIfDone();
                }
            });
        }

        @Override
        public void onRecordingChanged(RecordingKey key, DeviceRecord device)
        {
        }

        @Override
        public void onStart()
        {
            // Unlike onFinish, this runs directly on the calling thread.
            showRefreshIfLoading();
        }
    };

    public final ContentChangedListener contentListener = new ContentChangedListener()
    {
        @Override
        public void onContentChanged()
        {
            if (handler == null)
            {
                return;
            }

            // Deferred to the handler so subclass reloads run on its thread.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onContentChanged2();
                }
            });
        }
    };

    public abstract DeviceRecordUtil.FuntionCategory getFunctionCategory();

    /**
     * Adapts the error handler to this fragment: busy means isLoading, page ownership means the
     * fragment is visible, and resetting errors calls onContentChanged2.
     */
    public class DeviceLoaderCallback extends ReservationErrorHandler
    {
        public DeviceLoaderCallback(int success, Activity activity)
        {
            super(success, activity);
        }

        @Override
        public boolean isBusy()
        {
            return DeviceListBaseFragment.this.isLoading();
        }

        @Override
        public boolean isCurrentPageOwner()
        {
            return DeviceListBaseFragment.this.isVisible();
        }

        @Override
        public void resetErrors()
        {
            DeviceListBaseFragment.this.onContentChanged2();
        }
    }

    /**
     * Subclasses supply getView; the count and the items come from the outer items list, and each
     * id is the item's position.
     */
    public abstract class ItemBaseAdapter extends BaseAdapter
    {
        public LayoutInflater inflater;

        public ItemBaseAdapter(Context context)
        {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are positions, so the same id can name a different item after setItems.
            return position;
        }
    }
}
