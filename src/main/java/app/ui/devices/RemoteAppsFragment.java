/*
 * Lists the apps of one remote device, identified by the uuid argument. When the view is built,
 * the list is filled synchronously from the locally stored app database. The action button calls
 * fetchApps, which asks a DIAL client for a fresh list asynchronously. showLoading and showList
 * swap the list's empty view between the loading section and the empty section, and disable or
 * re-enable the action button around each load. Tapping an app disables the list until the launch
 * dialog is dismissed or the detail activity returns a result. A Forbidden reply disconnects the
 * device.
 */
package app.ui.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.dial.AppDatabase;
import com.draratro.tvsideview.common.dial.AppInfo;
import com.draratro.tvsideview.common.dial.AppListSource;
import com.draratro.tvsideview.common.dial.DialClientProvider;
import com.draratro.tvsideview.common.dial.ResultCode;
import com.draratro.tvsideview.functions.remote.RemoteScreenFragment;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout;

import java.util.List;
import java.util.Objects;

public class RemoteAppsFragment extends RemoteScreenFragment {
    public static final String ARG_UUID = "uuid";

    /**
     * Supplied from outside through setActionButton and may be null, so every use is null-checked;
     * it is disabled while a load is in progress and while no view exists.
     */
    public ImageButton actionButton;
    public DeviceListAdapter adapter;
    /**
     * Set in onCreate from the arguments; onCreate throws if it is missing, so later code can rely
     * on it until onDestroy clears it.
     */
    public String uuid;
    public ListView listView;
    public View emptyView;
    public View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.remote_apps_fragment_layout1, container, false);

        listView = root.findViewById(android.R.id.list);
        // The adapter starts with no list; setAppList later feeds it either cached entries or a
        // fetched list.
        adapter = new DeviceListAdapter(getActivity(), null, R.layout.remote_apps_fragment_layout2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled before acting on the tap so a second tap cannot open another launch
                // dialog or detail screen while the first is pending.
                setListEnabled(false);
                AppInfo appInfo = (AppInfo) adapter.getItem(position);
                onAppSelected(appInfo);
            }
        });
        emptyView = root.findViewById(android.R.id.empty);
        loadingView = root.findViewById(R.id.loading_section);

        // onCreate has already run by this point, so uuid holds the argument value.
        loadCachedApps(uuid);

        // onDestroyView disables the button, so a recreated view turns it back on.
        if (actionButton != null) {
            actionButton.setEnabled(true);
        }

        return root;
    }

    public void setListEnabled(boolean enabled) {
        // Looks the list up through the current view instead of the field, so a call arriving
        // after the view is gone does nothing.
        if (getView() != null && getView().findViewById(android.R.id.list) != null) {
            getView().findViewById(android.R.id.list).setEnabled(enabled);
        }
    }

    public final void onAppSelected(AppInfo appInfo) {
        if (shouldUseLaunchDialog()) {
            showLaunchDialog(appInfo);
        } else {
            openDetail(appInfo);
        }
    }

    /**
     * Packs the app's device uuid, id, name and icon URL into a bundle that travels nested under
     * the fragment_bundle extra. The intent is limited to this app's own package. SINGLE_TOP
     * reuses the detail activity if it is already on top. Request code 0 is only used to re-enable
     * the list in onActivityResult.
     */
    public final void openDetail(final AppInfo appInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("com.draratro.tvsideview.extra.UUID", appInfo.getDeviceUuid());
        bundle.putString("com.draratro.tvsideview.extra.APP_ID", appInfo.getId());
        bundle.putString("com.draratro.tvsideview.extra.APP_NAME", appInfo.getName());
        bundle.putString("com.draratro.tvsideview.extra.APP_ICON_URL", appInfo.getIconUrl());
        bundle.putSerializable("service", DetailConfig.Service.APPLICATION);

        Intent intent = new Intent("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        intent.setPackage(requireActivity().getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fragment_bundle", bundle);

        startActivityForResult(intent, 0);
    }

    /**
     * Adds the dialog without a container under a fixed tag; its dismiss listener re-enables the
     * list that the item tap disabled.
     */
    public final void showLaunchDialog(final AppInfo appInfo) {
        LaunchAppFragment fragment = LaunchAppFragment.newInstance(appInfo.getDeviceUuid(), appInfo.getId(), appInfo.getName(), false);
        fragment.setDismissListener(new LaunchAppFragment.DismissListener() {
            @Override
            public void onDismiss() {
                setListEnabled(true);
            }
        });
        getFragmentManager().beginTransaction().add(fragment, "AppLaunchFragment").commit();
    }

    public final void loadCachedApps(String uuid) {
        if (getActivity() == null) {
            showError(R.string.remote_apps_not_connected);
            return;
        }
        // Precondition: the application object is a TvSideView, or this cast throws.
        AppDatabase db = ((TvSideView) getActivity().getApplicationContext()).getDialManager();
        setAppList(null);
        showLoading();
        setAppList(db.getByUuid(uuid));
        showList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request or result code, so the list is re-enabled however the detail screen
        // was left.
        setListEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            uuid = getArguments().getString(ARG_UUID);
        }
        if (uuid == null) {
            throw new IllegalArgumentException("This fragment needs argument uuid");
        }

        logScreenEvent(getActivity());
    }

    @Override
    public void onDestroy() {
        uuid = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The button's click handler fetches into this fragment's views, so it is disabled while
        // no view exists.
        if (actionButton != null) {
            actionButton.setEnabled(false);
        }
        super.onDestroyView();
    }

    /**
     * Disconnects the device client for the current uuid, and returns silently if the fragment is
     * not attached to an activity.
     */
    public final void unlinkDevice() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        TvSideView ctx = (TvSideView) context.getApplicationContext();
        ctx.getDeviceManager().getClient(uuid).disconnect();
    }

    /**
     * Each click re-fetches the app list for the current uuid from the device.
     */
    public void setActionButton(ImageButton actionButton) {
        this.actionButton = actionButton;
        if (this.actionButton != null) {
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchApps(uuid);
                }
            });
        }
    }

    @Override
    public int getTabIndex() {
        return R.drawable.remote_apps_fragment_drawable1;
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.REMOTE_APPS;
    }

    @Override
    public RemoteTabLayout.TabType getTabType() {
        return RemoteTabLayout.TabType.APPS;
    }

    /**
     * Does nothing when the fragment has no fragment manager. Otherwise each call shows a new
     * dialog under the tag error_dialog.
     */
    public final void showError(int msgId) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        ErrorDialogFragment f = ErrorDialogFragment.newInstance(msgId);
        f.show(fm, "error_dialog");
    }

    public final boolean shouldUseLaunchDialog() {
        return true;
    }

    public static final String TAG = "c";

    /**
     * A new provider is built on every call. A null client shows a not-connected error and leaves
     * the list as it was. Otherwise the list is cleared and the loading state shown before the
     * request starts. For a Forbidden reply the device is first disconnected. Forbidden and any
     * other non-Ok reply leave the list empty and show an error. Every branch of the callback ends
     * in showList, which re-enables the button.
     */
    public final void fetchApps(final String uuid) {
        if (getActivity() == null) {
            return;
        }

        DialClientProvider dialClientProvider = new DialClientProvider((TvSideViewApplication) getActivity().getApplicationContext());

        AppListSource dialClient = dialClientProvider.getClientById(uuid);
        if (dialClient == null) {
            showError(R.string.remote_apps_not_connected);
            return;
        }

        setAppList(null);
        showLoading();
        dialClient.refreshAppListAsync(new AppListSource.AppListListener() {
            @Override
            public void onAppList(List<AppInfo> appList, ResultCode resultCode) {
                Objects.toString(resultCode);
                if (resultCode.equals(ResultCode.Forbidden)) {
                    unlinkDevice();
                    showError(R.string.remote_apps_forbidden);
                    showList();
                    return;
                } else  if (resultCode != ResultCode.Ok) {
                    showError(R.string.remote_apps_load_failed);
                    showList();
                    return;
                }
                setAppList(appList);
                showList();
            }
        });
    }

    /**
     * A null list empties the adapter. The call is ignored until onCreateView has created the
     * adapter.
     */
    public final void setAppList(List<AppInfo> appList) {
        if (adapter != null) {
            adapter.updateDevices(appList);
        }
    }

    /**
     * After the loading section is hidden, the real empty view is shown only if the adapter has no
     * items.
     */
    public final void showList() {
        if (actionButton != null) {
            actionButton.setEnabled(true);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * ListView shows its empty view only while the adapter is empty, so callers clear the list
     * first. Requires the views set in onCreateView, because emptyView and listView are used
     * without null checks.
     */
    public final void showLoading() {
        if (actionButton != null) {
            actionButton.setEnabled(false);
        }
        emptyView.setVisibility(View.GONE);
        listView.setEmptyView(loadingView);
    }
}
