/*
 * Lists the videos of one folder in a RecyclerView and lets the user sort them or delete a
 * selection of them. The sort order is kept in shared preferences under SORT_PREFS_KEY and applied
 * in place to videoList, which the adapter shares. Deleting goes through a delete mode: the
 * options menu switches items, the adapter tracks the selection, and a DeleteVideoTask removes the
 * files on a thread pool while removing rows as it reports progress. When a selected video is on
 * external storage, access is first granted through a document-tree picker whose result arrives in
 * onActivityResult. Results from the player remove deleted videos and mark played ones.
 */
package com.draratro.tvsideview.functions.mydevice;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.mydevice.model.VideoData;
import com.draratro.tvsideview.functions.mydevice.model.VideoFolderData;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ThreadPoolExecutorWrapper;

import androidx.annotation.Nullable;

import e.g.d.BaseActivity;
import e.g.d.b.AppPreferences;
import e.g.d.b.P.DebugLog;
import e.g.d.e.q.ActionModeCallback;
import e.g.d.e.q.BaseVideoListFragment;
import e.g.d.e.q.CancelDeleteListener;
import e.g.d.e.q.CancelDeleteOkListener;
import e.g.d.e.q.DeleteConfirmListener;
import e.g.d.e.q.ItemClickListener;
import e.g.d.e.q.ItemLongClickListener;
import e.g.d.e.q.PermissionCancelListener;
import e.g.d.e.q.PermissionNextListener;
import e.g.d.e.q.SortChoiceListener;
import e.g.d.e.q.StoragePermissionListener;
import e.g.d.e.q.UriPermissionUtil;
import e.g.d.e.q.a.VideoListAdapter;
import e.g.d.e.q.b.BaseVideoTask;
import e.g.d.e.q.c.VideoComparators;
import e.g.d.e.q.f.DocumentFileResolver;
import e.g.d.m.DateFormatConfig;
import e.g.d.m.RemoteSupportUtil;
import e.g.d.m.ToastHelper;
import e.g.d.m.b.VideoDataManager;
import e.g.d.m.b.VideoDataManagerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyDeviceVideoListFragment extends BaseVideoListFragment {

    public static final String TAG = MyDeviceVideoListFragment.class.getSimpleName();

    public static final String HELP_URL = "https://www.vendor.example/support/software/faq/del_sd.html";

    /**
     * Matched in onActivityResult to recognise the document-tree picker started by
     * openDocumentTree.
     */
    public static final int REQUEST_OPEN_DOCUMENT_TREE = 42;

    /**
     * Matched in onActivityResult to recognise results returning from the player.
     */
    public static final int REQUEST_PLAYER = 43;

    public static final int PERMISSION_REQUEST_CODE = 100;
    public static final int PERMISSION_REQUEST_CODE_EXTRA = 101;

    /**
     * Holds the SortType constant name (from toString()), read back with SortType.valueOf; with no
     * stored value it defaults to LATEST.
     */
    public final static String SORT_PREFS_KEY = "my_device_sort_prefs";

    public final SharedPreferences preferences = AppPreferences.getPreferences();

    public VideoDataManager dataManager;

    /**
     * Shared with the adapter and sorted in place by sortVideos, so the order of this list is the
     * order shown.
     */
    public List<VideoData> videoList;

    public SortType sortType;

    public VideoListAdapter adapter;

    /**
     * Snapshot of the adapter's selection taken just before the delete task starts.
     */
    public List<VideoData> selectedVideos;

    public String resultMessage;

    /**
     * Stays null unless set from outside the shown code; finishActionMode checks for null before
     * calling finish().
     */
    public ActionMode actionMode;

    /**
     * Each id equals the position of the matching label in showSortDialog's item array, which is
     * how the stored order becomes the preselected choice.
     */
    public enum SortType {
        LATEST(0), // 新しい順
        OLDEST(1), // 古い順
        AZ(2), // 名前順
        ZA(3); // 名前逆順
        
        public int id;
        
        private SortType(int id) {
            this.id = id;
        }
        
        public int getId() {
            return id;
        }
    }

    public static MyDeviceVideoListFragment newInstance(Bundle bundle) {
        MyDeviceVideoListFragment instance = new MyDeviceVideoListFragment();
        // Hands the caller's bundle to n() on the new instance.
        instance.n(bundle);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        j(true);
        
        Bundle bundle = U();
        
        DateFormatConfig.setFormat(DateFormat.is24HourFormat(w().getApplicationContext()),
                ((SimpleDateFormat)DateFormat.getDateFormat(w().getApplicationContext())).toLocalizedPattern(), 
                la().getConfiguration().locale);
        
        // videoList and sortType are only created when the arguments carry a VideoFolderData under
        // VideoData.TAG; otherwise both stay null and the adapter is built with a null list.
        if (bundle != null) {
            VideoFolderData folderData = (VideoFolderData)bundle.getSerializable(VideoData.TAG);
            if (folderData != null) {
                videoList = new ArrayList<>();
                // valueOf throws IllegalArgumentException if the stored string is not one of the
                // four constant names.
                sortType = SortType.valueOf(preferences.getString(SORT_PREFS_KEY, SortType.LATEST.toString()));
                Toolbar toolbar = ((BaseActivity)w()).getToolbar();
                if(toolbar != null) {
                    toolbar.setTitle(folderData.getName(W()));
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_device_menu, menu);
        // The remote item is added only once, because the findItem check skips it when the
        // inflated menu already has it.
        if (RemoteSupportUtil.isRemoteAvailable(w())) {
            if (menu.findItem(R.id.menu_id_remote) == null) {
                MenuItem item = menu.add(0, R.id.menu_id_remote,
                        la().getInteger(R.integer.menu_order_remote),R.string.IDMR_TEXT_TOOLBAR_FUNC_REMOTE);
                item.setIcon(R.drawable.ic_actionbar_remote_white);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void Ta() {
        // After super.Ta(), asks for the external storage write permission;
        // StoragePermissionListener receives the outcome.
        super.Ta();
        // 書き込み権限を要求する
        requestStoragePermission();
    }

    @Override
    public RecyclerView.Adapter getListAdapter() {
        // Built lazily on first call and reused afterwards, so dataManager is also only set once
        // the adapter exists.
        if (adapter == null) {
            dataManager = VideoDataManagerFactory.getInstance(w());
            adapter = new VideoListAdapter(w(), videoList, dataManager, itemClickListener, itemLongClickListener);
        }
        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes w() and returns true at once; every other case falls through to
            // super.onOptionsItemSelected.
            case android.R.id.home:
                w().finish();
                return true;
            case R.id.menu_id_remote:
                 ((TvSideView) w().getApplication()).getRemoteLauncher().launch(ExecuteType.icon, w());
                 break;
            case R.id.my_device_menu_sort:
                showSortDialog();
                break;
            case R.id.my_device_menu_delete:
                // Turns on selection in the adapter before the action mode starts, so the action
                // mode opens onto a list that is already selectable.
                setDeleteModeInternal(true);
                w().startActionMode(actionModeCallback);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // In delete mode only the action-delete item shows, and outside it only delete, sort
            // and remote show.
            menu.findItem(R.id.my_device_menu_action_delete).setVisible(adapter.isDeleteMode());

            MenuItem item = menu.findItem(R.id.my_device_menu_delete);
            item.setVisible(!adapter.isDeleteMode());

            item = menu.findItem(R.id.my_device_menu_sort);
            item.setVisible(!adapter.isDeleteMode());

            item = menu.findItem(R.id.menu_id_remote);
            if (item != null) {
                item.setVisible(!adapter.isDeleteMode());
            }

        } catch (NullPointerException e) {
            DebugLog.logException(TAG, e);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OPEN_DOCUMENT_TREE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final Uri uri = data.getData();

                // The granted tree permission is taken before the selected videos are resolved
                // against the tree in handleDocumentUri.
                UriPermissionUtil.takeUriPermission(uri, w(), data);

                handleDocumentUri(uri);
            } else {
                // 削除がキャンセルされた場合もしくはdataが取れなかった場合
                showDeleteError();
            }
        }

        if (requestCode == REQUEST_PLAYER) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // 削除された動画を一覧から除く
                    VideoData deleteVideoData = (VideoData)bundle.getSerializable(VideoData.TAG);
                    if (deleteVideoData != null) {
                        for (VideoData _viewData : videoList) {
                            if (_viewData.getId() == deleteVideoData.getId()) {
                                adapter.removeItem(_viewData);
                                finishIfEmpty();
                                break;
                            }
                        }
                    }

                    VideoData videoData = (VideoData)bundle.getSerializable("isVideoPlayed");
                    // Returning here also skips the played-flag update below when the player sent
                    // no played video.
                    if (videoData == null) {
                        return;
                    }

                    // ファイルが存在しない場合は何もしない
                    final File file = new File(videoData.getPath());
                    if (!file.exists()) {
                        return;
                    }

                    // Only the first entry with a matching id is marked played and redrawn.
                    for (VideoData _viewData : videoList) {
                        // 既読フラグを更新する
                        if (_viewData.getId() == videoData.getId()) {
                            _viewData.setPlayed();
                            adapter.updateItem(_viewData);
                            finishIfEmpty();
                            break;
                        }
                    }
                }
            }
        }
    }

    private void applyDeleteMode(boolean isDeleteMode, int deleteType) {
        adapter.setDeleteMode(isDeleteMode, deleteType);

        if (w() != null) {
            // Invalidating the menu re-runs onPrepareOptionsMenu, which swaps the visible items
            // for the new mode.
            w().invalidateOptionsMenu();
        }
    }

    public void handleBack() {
        // In delete mode, back leaves the mode and closes the action mode instead of finishing
        // w().
        if (adapter.isDeleteMode()) {
            setDeleteModeInternal(false);
            finishActionMode();
        } else {
            w().finish();
        }
    }

    private void finishIfEmpty() {
        // The action mode is closed on every call; w() is finished only when the last video is
        // gone.
        finishActionMode();
        if (videoList.size() == 0) {
            w().finish();
        }
    }

    private void showSortDialog() {
        final CharSequence[] items = {la().getText(R.string.IDMR_TEXT_SORT_BY_ADD_DATE_NEW),
                la().getText(R.string.IDMR_TEXT_SORT_BY_ADD_DATE_OLD),
                la().getText(R.string.IDMR_TEXT_SORT_BY_NAME_AZ),
                la().getText(R.string.IDMR_TEXT_SORT_BY_NAME_ZA)};

        // The stored order's id preselects its row, for example OLDEST has id 1 and checks the
        // second label.
        SortType prevType = SortType.valueOf(preferences.getString(SORT_PREFS_KEY, SortType.LATEST.toString()));

        final AlertDialog dialog = new AlertDialog.Builder(w())
                .setSingleChoiceItems(items, prevType.getId(), new SortChoiceListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void setSortType(SortType type) {
        sortType = type;
        // The choice is persisted with apply(), which writes asynchronously, before the list is
        // reordered.
        preferences.edit().putString(SORT_PREFS_KEY, sortType.toString()).apply();
        sortVideos();
    }

    private void sortVideos() {
        switch (sortType) {
            case LATEST:
                // LATEST reverses the date comparator, so the newest videos come first; ZA
                // likewise reverses the name order of AZ.
                Collections.sort(videoList, new VideoComparators.ReversedComparator(VideoComparators.DATE_COMPARATOR));
                break;
            case OLDEST:
                Collections.sort(videoList, VideoComparators.DATE_COMPARATOR);
                break;
            case AZ:
                Collections.sort(videoList, VideoComparators.NAME_COMPARATOR);
                break;
            case ZA:
                Collections.sort(videoList, new VideoComparators.ReversedComparator(VideoComparators.NAME_COMPARATOR));
                break;
            default:
                break;
        }
        // Calls e() on the adapter after the list has been reordered in place.
        getListAdapter().e();
    }

    @TargetApi(19)
    private void checkPermissionDialog() {
        showPermissionDialog();
    }

    public View.OnClickListener itemClickListener = new ItemClickListener(this);

    public View.OnLongClickListener itemLongClickListener = new ItemLongClickListener(this);

    public final ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

    @TargetApi(16)
    private void requestStoragePermission() {
            getPermissionHelper().request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new StoragePermissionListener(this));
    }

    private void deleteSelectedVideos() {

        // The selection is read before leaving delete mode, which is what the task then deletes.
        selectedVideos = adapter.getSelectedItems();

        setDeleteModeInternal(false);

        new DeleteVideoTask(w(), selectedVideos).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    public class DeleteVideoTask extends BaseVideoTask {
        public DeleteVideoTask(Context context, List<VideoData> videoList) {
            super(context, videoList);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress values count from 1, so a value of 3 removes the entry at index 2 of
            // videoList.
            adapter.removeItem(videoList.get(values[0] - 1));
        }

        @Override
        public void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            // The videos not yet handled when the task was cancelled are passed to the cancel
            // dialog, whose cancel button gets them.
            showCancelDeleteDialog(this.getRemainingVideos());
        }

        @Override
        public void onPostExecute(final Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // The fragment may have been detached while the task ran; in that case no UI is
            // touched.
            if (!isAdded() || w() == null) {
                return;
            }
            finishIfEmpty();
            showDeleteResult(isSuccess, deleteCount);
        }
    }

    private int countSelected() {
        return adapter.getSelectedItems().size();
    }

    private void setDeleteModeInternal(boolean isDeleteMode) {
        // Passes -1 as the delete type for every enter and leave of delete mode started from this
        // class.
        applyDeleteMode(isDeleteMode, -1);
    }

    /**
     * 動画を削除する処理途中でキャンセルの問い合わせした際に表示する内容
     */
    private void showCancelDeleteDialog(final List<VideoData> targetVideos) {
        new AlertDialog.Builder(w()).setMessage(R.string.IDMR_TEXT_MSG_CANCEL_DELETE)
                .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new CancelDeleteOkListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new CancelDeleteListener(this, targetVideos))
                .create().show();
    }

    /**
     * 動画削除の確定ダイアログを表示します。
     */
    private void showDeleteConfirmDialog() {
        // With nothing selected, delete mode ends without any dialog being shown.
        if (adapter.getSelectedItems().isEmpty()) {
            // 動画が選択されていない場合は、通常モードに遷移し、編集モード表示切り替え処理を行わない。
            setDeleteModeInternal(false);
            finishActionMode();
            return;
        }
        AlertDialog deleteConfirmDialog = new AlertDialog.Builder(w())
                .setMessage(la().getString(R.string.IDMR_TEXT_MSG_MULTI_DELETE_VIDEO, countSelected()))
                .setPositiveButton(R.string.IDMR_TEXT_COMMON_DELETE_STRING, new DeleteConfirmListener(this))
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null).create();

        deleteConfirmDialog.show();

        // Once shown, the dialog closes only through its buttons, neither by touch outside nor by
        // the back key.
        deleteConfirmDialog.setCanceledOnTouchOutside(false);
        deleteConfirmDialog.setCancelable(false);
    }

    private View createPermissionView() {
        View view = LayoutInflater
                .from(W())
                .inflate(R.layout.my_device_permission_dialog,
                        null);
        TextView messageTextView = (TextView)view.findViewById(com.socdm.d.adgeneration.R.id.message);
        messageTextView.setText(R.string.IDMR_TEXT_MSG_PRE_PICKER_PERMISSION_EXPLANATION);
        TextView linkTextView= (TextView)view.findViewById(R.id.link);
        // Builds an anchor whose text is the localized more-info string; LinkMovementMethod below
        // is what makes the link tappable.
        final String html = "<a href=" + HELP_URL + ">" + la().getText(R.string.IDMR_TEXT_MORE_INFO).toString() + "</a>";
        linkTextView.setText(Html.fromHtml(html));
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @TargetApi(21)
    private void openDocumentTree() {
        // The result comes back to onActivityResult under REQUEST_OPEN_DOCUMENT_TREE.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_OPEN_DOCUMENT_TREE);
    }

    private void showDeleteError() {
        String message = la().getString(R.string.IDMR_TEXT_ERRMSG_DELETE_VIDEO_SD_PERMISSION_ERROR);
        ToastHelper.show(w(), message, Toast.LENGTH_SHORT);
    }

    private void showDeleteResult(boolean result, int deleteCount) {
        String errorMessage = null;
        // Counts above 1 pick the multi-video message; 1 or 0 pick the single-video message.
        if (deleteCount > 1) {
            resultMessage = la().getString(R.string.IDMR_TEXT_MSG_MULTI_DELETE_LOCALVIDEO_FINISH);
            errorMessage = la().getString(R.string.IDMR_TEXT_ERRMSG_MULTI_DELETE_VIDEO);
        } else {
            resultMessage = la().getString(R.string.IDMR_TEXT_MSG_DELETE_LOCALVIDEO_FINISH);
            errorMessage = la().getString(R.string.IDMR_TEXT_ERRMSG_MULTI_DELETE_VIDEO);
        }
        // resultMessage is kept in the field whether or not it is the one shown.
        String message = result ? resultMessage : errorMessage;
        ToastHelper.show(w(), message, Toast.LENGTH_SHORT);
    }

    private void showPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(w())
            .setTitle(R.string.IDMR_TEXT_SDCARD_PERMISSION)
            .setView(createPermissionView())
            .setPositiveButton(R.string.IDMR_TEXT_NEXT_STRING, new PermissionNextListener(this))
            .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new PermissionCancelListener(this))
            .create();

        dialog.show();

        dialog.setCanceledOnTouchOutside(false);
        // The dialog can only be left through Next or Cancel, whose listeners decide what follows.
        dialog.setCancelable(false);
    }

    @TargetApi(19)
    private void handleDocumentUri(Uri uri) {
        final List<VideoData> copySelected = new ArrayList<>();
        List<VideoData> deleteSelected = new ArrayList<>();

        // External-storage videos are kept only if a DocumentFile is found for them under the
        // granted tree, and the document's URI from h() is stored on the video; the others are
        // gathered separately.
        for (VideoData targetVideo : adapter.getSelectedItems()) {
            if (targetVideo.isExternalStorageFile()) {
                DocumentFile docFile = DocumentFileResolver.findDocumentFile(w(), uri, targetVideo);
                if (docFile != null) {
                    targetVideo.setDocumentUri(docFile.h());
                    copySelected.add(targetVideo);
                }
            } else {
                deleteSelected.add(targetVideo);
            }
        }

        // If no external video resolved, nothing is deleted, not even internal ones. For example,
        // two external videos with one resolved plus one internal video gives a task list of the
        // resolved external video followed by the internal one.
        if (copySelected.isEmpty()) {
            showDeleteError();
        } else {
            // パーミッションを保存する
            UriPermissionUtil.saveUriPermission(W(), uri);
            // 削除対象を設定
            copySelected.addAll(deleteSelected);
            // 削除タスクを実行
            new DeleteVideoTask(w(), copySelected).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        }

        // 選択対象とアクションバーをクリア
        setDeleteModeInternal(false);
        finishActionMode();
    }

    /**
     * Returns true as soon as one video is on external storage; an empty list gives false.
     */
    private boolean containsExternalFile(List<VideoData> selectedVideos) {
        for (VideoData video: selectedVideos) {
            if (video.isExternalStorageFile()) {
                return true;
            }
        }
        return false;
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }



}
