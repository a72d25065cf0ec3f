/*
 * Shows one local video, passed in the arguments under VideoData.TAG, with its thumbnail, title,
 * size, duration and path, plus a function bar offering only play and delete. Deletion can pass
 * through two dialogs. showDeleteConfirmDialog asks for confirmation. showSdCardPermissionDialog
 * precedes openDocumentTree, whose picker result comes back in onActivityResult. There the granted
 * tree is handed to SdCardPermissionUtil, the video's DocumentFile is resolved and its URI stored,
 * and DeleteVideoTask runs on a shared executor. A successful delete returns the video to the host
 * activity and finishes it. A played video is reported through VIDEO_PLAYED_KEY instead. Read
 * permission is requested on every resume.
 */
package com.draratro.tvsideview.functions.mydevice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.BasePermissionFragment;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.mydevice.model.VideoData;
import com.draratro.tvsideview.functions.mydevice.storage.VideoStorage;
import com.draratro.tvsideview.functions.mydevice.task.DeleteVideosTask;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.FileSizeUtil;
import com.draratro.tvsideview.util.RemoteSupport;
import com.draratro.tvsideview.util.TimeFormatUtil;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.image.DetailHelper;
import com.draratro.tvsideview.util.image.DetailHelperFactory;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyDeviceVideoDetailFragment extends BasePermissionFragment {

    /**
     * Set only from the arguments. It stays null if none were given, yet onCreateView dereferences
     * it right away, so callers of newInstance must put a VideoData under VideoData.TAG.
     */
    VideoData videoData;

    protected DetailFunctionBar functionBar;

    private ImageView thumbnailView;

    private TextView titleView;

    private TextView sizeView;

    private TextView durationView;

    private TextView pathView;

    private DetailHelper imageLoader;

    public static final String VIDEO_PLAYED_KEY = "isVideoPlayed";

    /**
     * Only read here, by setResultIfPlayed; nothing in this class sets it, so it stays false
     * unless changed from elsewhere in the package.
     */
    boolean videoPlayed;

    private final View.OnClickListener playClickListener = new PlayButtonClickListener
            (MyDeviceVideoDetailFragment.this);

    private final View.OnClickListener deleteClickListener = new DeleteButtonClickListener
            (MyDeviceVideoDetailFragment.this);
    /**
     * Matches the document-tree picker's result in onActivityResult; results with any other code
     * are ignored.
     */
    private static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 44;

    /**
     * Uses arguments instead of constructor parameters so the system can recreate the fragment
     * with the same Bundle.
     */
    public static MyDeviceVideoDetailFragment newInstance(Bundle args) {
        MyDeviceVideoDetailFragment detail = new MyDeviceVideoDetailFragment();
        detail.setArguments(args);

        return detail;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.my_device_video_fragment, container, false);
        setHasOptionsMenu(true);

        bindViews(contentView);

        // TimeFormatUtil is initialized with the device's 24-hour setting, localized date pattern
        // and locale before bindVideoDetails formats the duration with it.
        imageLoader = DetailHelperFactory.create(getContext());
        TimeFormatUtil.init(android.text.format.DateFormat.is24HourFormat(getActivity()
                .getApplicationContext()), ((SimpleDateFormat) android.text.format.DateFormat
                .getDateFormat(getActivity().getApplicationContext())).toLocalizedPattern(),
                getResources().getConfiguration().locale);

        Bundle args = getArguments();
        if (args != null) {
            videoData = (VideoData) args.getSerializable(VideoData.TAG);
        }

        // Must run after videoData is read from the arguments, since it picks the title from it.
        updateToolbarTitle();

        bindVideoDetails();

        // The function bar wraps the button container inside this view, so it can only be set up
        // after inflation.
        functionBar = new DetailFunctionBar(contentView.findViewById(R.id
                .device_detail_function_buttons));

        setupFunctionBar();

        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the permission is checked again after returning from settings
        // or the picker.
        requestReadPermission();
    }

    @TargetApi(16)
    private void requestReadPermission() {
        getPermissionHelper().requestPermission("android.permission.READ_EXTERNAL_STORAGE",
                new VideoDetailPermissionCallback(this));
    }

    final void bindVideoDetails() {
        // Loads the thumbnail from the file path on a white background, "#FFFFFF".
        imageLoader.loadThumbnail(videoData.getPath(), thumbnailView,
                1, 0, 0, Color.parseColor("#FFFFFF"));

        // Falls back to the file name when the video has no metadata title; updateToolbarTitle
        // uses the same rule.
        if (videoData.getTitle() != null) {
            titleView.setText(videoData.getTitle());
        } else {
            titleView.setText(videoData.getFileName());
        }

        sizeView.setText(FileSizeUtil.formatSize(getContext(), videoData.getSize()));
        durationView.setText(TimeFormatUtil.formatDuration(videoData.getDuration()));
        pathView.setText(videoData.getPath());
    }

    private void bindViews(View contentView) {
        thumbnailView = (ImageView) contentView.findViewById(R.id.my_video_thumbnail);
        titleView = (TextView) contentView.findViewById(R.id.my_video_title);
        sizeView = (TextView) contentView.findViewById(R.id.my_video_size);
        durationView = (TextView) contentView.findViewById(R.id.my_video_duration);
        pathView = (TextView) contentView.findViewById(R.id.my_video_path);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (RemoteSupport.isRemoteAvailable(getActivity()) && menu.findItem(R.id.menu_id_remote) == null) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_id_remote, getResources().getInteger
                    (R.integer.menu_order_remote), com.draratro.beamly.R.string.IDMR_TEXT_TOOLBAR_FUNC_REMOTE);
            menuItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_remote_white);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and reports it as handled. The remote item launches the
        // remote and then, by the fall-through, also reports whatever the superclass returns.
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                result = true;
                break;
            case R.id.menu_id_remote:
                ((TvSideView) getActivity().getApplication()).getRemoteLauncher()
                        .launchRemote(ExecuteType.icon, getActivity());
                // falls through so the superclass also handles the item
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @TargetApi(21)
    final void openDocumentTree() {
        // ACTION_OPEN_DOCUMENT_TREE exists only from API 21, hence the TargetApi annotation. The
        // user picks a storage root that the app may then write to.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                REQUEST_CODE_OPEN_DOCUMENT_TREE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode ==
                REQUEST_CODE_OPEN_DOCUMENT_TREE) {
            // Both a cancelled picker and a missing result Intent lead to the same permission
            // error toast.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                // The grant is handed to SdCardPermissionUtil before the lookup, so access to the
                // chosen tree does not depend on whether this video is found in it.
                SdCardPermissionUtil.takePersistablePermission(uri, getActivity(), data);
                handleDocumentUri(uri);
            } else {
                // ex. Picker Error.
                showPermissionErrorToast();
            }
        }
    }

    @TargetApi(19)
    private void handleDocumentUri(Uri uri) {
        // Resolves this video inside the chosen tree. A null result, for example when the user
        // picked a folder that does not hold the file, aborts the delete with an error toast and
        // saves nothing.
        DocumentFile documentFile = VideoStorage.findDocumentFile(getActivity(), uri, videoData);
        if (documentFile != null) {
            // The document URI is stored on the VideoData, and the tree URI is saved, only when
            // the file was found. After that the deletion starts.
            videoData.setDocumentUri(documentFile.getUri());
            SdCardPermissionUtil.saveTreeUri(getContext(), uri);
            startDeleteTask();
        } else {
            showPermissionErrorToast();
        }
    }

    final void startDeleteTask() {
        // DeleteVideosTask works on a list, so the single video is wrapped in a one-element list.
        List<VideoData> videoDatas = new ArrayList<>();
        videoDatas.add(videoData);
        // executeOnExecutor uses the shared thread pool rather than AsyncTask's default serial
        // queue.
        new DeleteVideoTask(getActivity(), videoDatas).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    private void setupFunctionBar() {
        functionBar.showPlayButton();
        functionBar.setPlayClickListener(playClickListener);

        functionBar.showDeleteButton();
        functionBar.setDeleteClickListener(deleteClickListener);
        functionBar.setPlayButtonLabel(getString(com.draratro.beamly.R.string.IDMR_TEXT_PLAY_MOBILE_DEVICE));

        functionBar.hideRecordButton();
        functionBar.hideFavoriteButton();
        functionBar.hideShareButton();
        functionBar.hideWatchButton();

        // updateLayout runs last, after every button has been shown or hidden, so the bar lays out
        // only the play and delete buttons.
        functionBar.updateLayout();
    }

    final void showDeleteConfirmDialog() {

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(com.draratro.beamly.R.string
                .IDMR_TEXT_MSG_DELETE_VIDEO).setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_DELETE_STRING,
                new DeleteConfirmClickListener(this)).setNegativeButton(com.draratro.beamly.R.string
                .IDMR_TEXT_COMMON_CANCEL_STRING, new DeleteCancelClickListener(this))
                .create();

        dialog.show();
    }

    final void showSdCardPermissionDialog() {
        View view = createPermissionDialogView();
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(com.draratro.beamly.R.string
                .IDMR_TEXT_SDCARD_PERMISSION).setView(view).setPositiveButton(com.draratro.beamly.R.string
                .IDMR_TEXT_NEXT_STRING, new SdCardPermissionNextClickListener(this))
                .setNegativeButton(com.draratro.beamly.R.string
                .IDMR_TEXT_COMMON_CANCEL_STRING, new SdCardPermissionCancelClickListener(this)).create();
        dialog.show();
        // Touching outside the dialog and pressing back are both disabled, so it closes only
        // through Next or Cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private View createPermissionDialogView() {
        // The view is inflated without a parent because AlertDialog attaches it itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.my_device_permission_dialog, null);
        TextView message = (TextView) view.findViewById(com.draratro.beamly.R.id.message);
        message.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_PRE_PICKER_PERMISSION_EXPLANATION);
        TextView link = (TextView) view.findViewById(R.id.link);
        // The link text is built as an HTML anchor around the localized "more info" string.
        // LinkMovementMethod makes it respond to taps.
        link.setText(Html.fromHtml("<a href=" + "http://help.example/rd/cs/help_del_sd.html" + ">"
                + getResources().getText(com.draratro.beamly.R.string
                .IDMR_TEXT_MORE_INFO).toString() + "</a>"));
        link.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    private void showResultToast(boolean isDelete) {
        String delete = this.getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_MSG_DELETE_LOCALVIDEO_FINISH);
        String failure = this.getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_DELETE_FAILED);
        String message = isDelete ? delete : failure;
        ToastHelper.show(getActivity(), message, Toast.LENGTH_SHORT);
    }

    final void showPermissionErrorToast() {
        String message = getResources().getString(com.draratro.beamly.R.string
                .IDMR_TEXT_ERRMSG_DELETE_VIDEO_SD_PERMISSION_ERROR);
        ToastHelper.show(getActivity(), message, Toast.LENGTH_SHORT);
    }

    /**
     * Play and back both record the played result before the host moves on, so the caller learns
     * about playback whichever way the user leaves.
     */
    public void onFunctionBarPlay() {
        setResultIfPlayed();
    }

    public void onFunctionBarBack() {
        setResultIfPlayed();
    }

    private void setResultIfPlayed() {
        // No result is set when nothing was played, so the activity keeps whatever result it
        // already had, such as the default RESULT_CANCELED.
        if (videoPlayed) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // VIDEO_PLAYED_KEY keeps this result apart from the delete result, which carries the
            // video under VideoData.TAG.
            bundle.putSerializable(VIDEO_PLAYED_KEY, videoData);
            intent.putExtras(bundle);
            this.getActivity().setResult(Activity.RESULT_OK, intent);
        }

    }

    private void updateToolbarTitle() {
        // The host must be a TvSideViewActivity. A missing toolbar leaves the title unchanged.
        Toolbar toolbar = ((TvSideViewActivity) getActivity()).getToolbar();
        if (toolbar != null) {
            if (videoData.getTitle() != null) {
                toolbar.setTitle(videoData.getTitle());
            } else {
                toolbar.setTitle(videoData.getFileName());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and re-attaching destroys and rebuilds the view, so onCreateView runs again
        // with layouts for the new configuration. commitAllowingStateLoss avoids an exception if
        // state was already saved.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    /**
     * The inner class is non-static so the completion callback can read videoData and call
     * fragment methods.
     */
    private class DeleteVideoTask extends
            DeleteVideosTask {
        public DeleteVideoTask(Context context, List<VideoData> videoDatas) {
            super(context, videoDatas);
        }

        @Override
        protected void onDeleteResult(Boolean result) {
            super.onDeleteResult(result);
            // The deletion finishes on a background thread and may outlive the fragment. Once it
            // is detached, no toast or result is attempted.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            showResultToast(result);
            // On success the deleted video goes back to the caller with RESULT_OK and the screen
            // closes. On failure only the failure toast is shown and the screen stays open.
            if (result) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(VideoData.TAG, videoData);
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

}
