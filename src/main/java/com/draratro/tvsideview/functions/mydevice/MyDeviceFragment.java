/*
 * Shows the device's video folders in a vertical list, but only after storage read permission is
 * resolved. Views are built once in onContentViewCreated, and the adapter is bound to the
 * videoFolders list, which refreshVideoFolders clears and refills in place. Each onResume either
 * asks for READ_EXTERNAL_STORAGE through FolderPermissionCallback while the outcome is still
 * unknown, or, once permission is granted, hides the access notice and reloads the folders from
 * VideoStorage. Clicks on the notice and on folder rows go to listener objects that hold this
 * fragment.
 */
package com.draratro.tvsideview.functions.mydevice;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.common.util.DeviceEnvironment;
import com.draratro.tvsideview.common.util.PackagePermissionUtil;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.mydevice.adapter.VideoFolderAdapter;
import com.draratro.tvsideview.functions.mydevice.decoration.ListSpacingDecoration;
import com.draratro.tvsideview.functions.mydevice.decoration.RecyclerDividerDecoration;
import com.draratro.tvsideview.functions.mydevice.model.VideoFolderData;
import com.draratro.tvsideview.functions.mydevice.storage.VideoStorage;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.RemoteSupport;
import com.draratro.tvsideview.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceFragment extends FunctionFragment {

    public static final String TAG = MyDeviceFragment.class.getSimpleName();

    RecyclerView recyclerView;

    private VideoFolderAdapter adapter;

    private View accessLayout;

    private TextView accessInfo;

    /**
     * Three states: null means no answer has been recorded yet, so onResume keeps requesting; true
     * reloads folders; false leaves the access notice on screen. This class only reads it.
     */
    Boolean permissionGranted;

    /**
     * The adapter holds this exact list instance, so it must be changed in place; assigning a new
     * list would leave the adapter showing stale rows.
     */
    List<VideoFolderData> videoFolders = new ArrayList<>();

    private View.OnClickListener accessClickListener = new AccessLayoutClickListener(this);
    private View.OnClickListener adapterClickListener = new FolderItemClickListener(this);

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        initViews(view);
        setHasOptionsMenu(true);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.folder_list);
        // The list's size does not depend on its contents, which lets RecyclerView skip full
        // re-layouts when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListSpacingDecoration());
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(
                getActivity(), com.draratro.beamly.R.drawable.recyclerview_divider));
        accessLayout = view.findViewById(R.id.access_layout);
        accessLayout.setOnClickListener(accessClickListener);
        accessInfo = (TextView) view.findViewById(R.id.access_info);
        accessInfo.setText(getCannotAccessText());
        // Shares videoFolders with the adapter; it starts empty until refreshVideoFolders fills
        // it.
        adapter = new VideoFolderAdapter(getActivity(), videoFolders, adapterClickListener);
        recyclerView.setAdapter(adapter);
        // The notice stays visible until onResume sees permissionGranted as true, so the default
        // view explains the missing access.
        setAccessLayoutVisible(true);
    }

    @Override
    @TargetApi(16)
    public void onResume() {
        super.onResume();
        // A null value means the permission callback has not yet recorded a result. False is a
        // deliberate no-op that keeps the notice showing.
        if (permissionGranted == null) {
            requestStoragePermission();
        } else {
            if (permissionGranted) {
                setAccessLayoutVisible(false);
                refreshVideoFolders();
            }
        }
    }

    private List<VideoFolderData> loadVideoFolders() {
        return VideoStorage.loadVideoFolders(getActivity());
    }

    @TargetApi(16)
    final void requestStoragePermission() {
        getPermissionHelper().requestPermission("android.permission.READ_EXTERNAL_STORAGE",
                new FolderPermissionCallback(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an SD card, the toolbar subtitle marks the listing as internal storage.
        if (!DeviceEnvironment.isSdCardAvailable(getContext())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(com.draratro.beamly.R.string
                    .IDMR_TEXT_MEDIA_INTERNAL);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_device_fragment;

    }

    @Override
    protected int getFunctionType() {
        return 1;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:mydevice";
    }

    final void showNoVideoMessage() {
        String message = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_NO_VIDEO);
        ToastHelper.show(getActivity(), message, Toast.LENGTH_SHORT);
    }

    final void showPermissionDisabledMessage() {
        String message;
        String str_per = PackagePermissionUtil.getPermissionLabel(getActivity(),
                "android.permission.READ_EXTERNAL_STORAGE");
        // If the system gives no label for the permission, no toast is shown at all.
        if (str_per != null) {
            message = getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_PERMISSION_DISABLED, str_per);
            ToastHelper.show(getActivity(), message, Toast.LENGTH_LONG);
        }
    }

    public String getCannotAccessText() {
        return String.format(getResources().getString(com.draratro.beamly.R.string
                .IDMR_TEXT_CAUTION_CANNOTACCESS_STORAGE_PERMISSION));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The findItem check keeps the remote item from being added twice when the menu is rebuilt
        // or another fragment has already added it.
        if (RemoteSupport.isRemoteAvailable(getActivity()) && menu.findItem(R.id.menu_id_remote) == null) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_id_remote, getResources().getInteger
                    (R.integer.menu_order_remote), com.draratro.beamly.R.string.IDMR_TEXT_TOOLBAR_FUNC_REMOTE);
            menuItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_remote_white);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setAccessLayoutVisible(boolean b) {
        // INVISIBLE rather than GONE keeps the notice's space in the layout when it is hidden.
        accessLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    final void refreshVideoFolders() {
        // A null result from storage leaves the list empty. The adapter is still notified, so the
        // old rows disappear.
        List<VideoFolderData> videoFolders = loadVideoFolders();
        this.videoFolders.clear();
        if (videoFolders != null) {
            this.videoFolders.addAll(videoFolders);
        }
        adapter.notifyDataSetChanged();
    }

}
