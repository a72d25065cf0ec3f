/*
 * Apps tab for a foreign device that lists app names from RemoteManager's ForeignDeviceClient and
 * launches the tapped one through that client. It uses AppsFragment's layout and loading scheme.
 * The UUID argument is required, onCreateView takes the client and fills the list at once, and the
 * button given to setButton fills it again. Both the first load and a refresh read the list
 * straight from client.getAppList.
 */
package com.draratro.tvsideview.functions.remote.apps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.foreigndevice.ForeignDeviceClient;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.RemoteTabFragment;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout;
import com.draratro.tvsideview.phone.R;

import java.util.List;

public class ForeignAppsFragment extends RemoteTabFragment {

    ForeignAppsAdapter adapter;
    String deviceUuid;
    /**
     * Null until onCreateView; while it is null, loads clear the list and taps do nothing.
     */
    private ForeignDeviceClient client = null;

    /**
     * このFragmentのarguments。 デバイスIDが渡される。
     */
    public static final String ARG_UUID = "uuid";

    private ImageButton button;
    private ListView listView;
    private View progressView;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceUuid = bundle.getString(ARG_UUID);
        }

        if (deviceUuid == null) {
            throw new IllegalArgumentException("This fragment needs argument uuid");
        }
        
        sendRemoteScreenLog(getActivity());
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.apps_fragment, container, false);

        // Fetched from the manager each time the view is built, so a new view uses the manager's
        // current client.
        client = RemoteManager.getInstance(getActivity()).getForeignDeviceClient();

        listView = (ListView) rootView.findViewById(android.R.id.list);
        adapter = new ForeignAppsAdapter(getActivity(), null, com.draratro.beamly.R.layout.ui_common_list_1_line_c_remote_apps_list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items are plain strings, passed to the client as app IDs.
                String application = adapter.getItem(position);

                launchApp(application);
            }

        });

        emptyView = rootView.findViewById(android.R.id.empty);
        progressView = rootView.findViewById(com.draratro.beamly.R.id.progress);

        loadApps(deviceUuid);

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
    }

    public void setButton(ImageButton button) {
        this.button = button;
        if (this.button != null) {
            this.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // アプリリストの再取得
                        refreshApps(deviceUuid);
                    }
                }
            });
            // Enabled as soon as it is set, even before any list has loaded.
            this.button.setEnabled(true);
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

        showLoading();

        // With no client the list is cleared but showList does not run, so the progress view stays
        // as the empty view and the button stays disabled.
        if (client != null) {
            showApps(client.getAppList());
            showList();
        } else {
            showApps(null);
        }
    }

    /**
     * リモートアプリの情報を再取得して表示します。
     */
    final void refreshApps(String uuid) {
        if (getActivity() != null) {
            showLoading();

            if (client != null) {
                // クライアントからアプリリストの再取得
                showApps(client.getAppList());
                showList();
            } else {
                showApps(null);
            }
        }
    }

    /**
     * リモートアプリのリストを表示します。
     */
    private void showApps(List<String> apps) {
        if (adapter != null) {
            adapter.setApps(apps);
        }
    }

    /**
     * 指定したアプリを起動します。
     * 
     * @param appId
     *            アプリID
     */
    final void launchApp(String appId) {
        // A tap before the client is taken, or when the manager gave none, is ignored.
        if (client != null) {
            client.launchApplication(appId);
        }
    }

    private void showList() {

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

    /**
     * Needs the views found in onCreateView; both callers reach it only after that.
     */
    private void showLoading() {
        if (button != null) {
            button.setEnabled(false);
        }

        emptyView.setVisibility(View.GONE);
        listView.setEmptyView(progressView);
    }

    /**
     * Shows the message only while the fragment has a fragment manager; otherwise the error is
     * dropped.
     */
    private void showErrorDialog(int message) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(message);
            fragment.show(manager, "error_dialog");
        }
    }
}
