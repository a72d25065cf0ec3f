/*
 * Builds the fragment's scrolling grid of recent recordings, local videos and an optional footer,
 * and rebuilds it whenever the screen resumes, rotates, is refreshed or sees content change. Each
 * rebuild goes through refreshList, which may first ask for storage permission, then loadItems,
 * which either shows a one-header fallback or runs LoadTopPicksTask on a single-thread executor.
 * The task collects items on a background thread, then on the UI thread creates a fresh grid
 * layout manager and adapter and scrolls to the position kept by scrollHelper. The executor and
 * content observer live only from onResume to onPause, and scrollHelper must exist (onCreate)
 * before onActivityCreated or any load.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draratro.sel.espresso.DownloadListener;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.recording.db.RecordingContract;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.PackagePermissionUtil;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.mydevice.data.LocalVideoLoader;
import com.draratro.tvsideview.functions.mydevice.model.VideoData;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.TopPicksConfig;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.items.FillerItem;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.items.HeaderItem;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.items.LaunchItem;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.items.LocalVideoHeaderItem;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.items.LocalVideoItem;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.items.RecordingItem;
import com.draratro.tvsideview.functions.telvalin.TelvaLinGenreSelectorBaseFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.FooterUtil;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.RequestPermissionDialog;
import com.draratro.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyLibraryFragment extends Fragment implements TopPicksFragment.TopPicksCallback, DeviceInfoAdapter.Callback {

    static final String TAG = MyLibraryFragment.class.getSimpleName();
    /**
     * Sentinel passed as the last argument to TopPicksAdapter and LocalVideoLoader.loadVideos.
     */
    private static final int NONE = -1;
    /**
     * Tags set on header items so the odekake header and the local-video headers can be told apart
     * later.
     */
    public static final String TAG_ODEKAKE = "tag_odekake";
    public static final String TAG_LOCAL_VIDEO = "tag_local_video";

    /**
     * Created in onCreate with this fragment as its callback, so it is null before then; it keeps
     * the saved scroll position, supplies span counts and turns recordings and videos into grid
     * items.
     */
    DeviceInfoAdapter scrollHelper;

    /**
     * Called for a pull-style refresh: the listener is told once the next load result is applied,
     * and clearing permissionRequested lets refreshList show the permission dialog again. The
     * first fully visible row is saved first so the rebuilt list returns to it.
     */
    @Override
    public void setRefreshListener(DownloadListener listener) {
        downloadListener = listener;
        permissionRequested = false;

        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            int pos = manager.findFirstCompletelyVisibleItemPosition();
            scrollHelper.setScrollPosition(pos);
        }

        refreshList(true);
    }

    /** 今追加リストタスク */
    private class LoadTopPicksTask extends AsyncTask<Void, Void, List<TopPicksItem>> {

        /**
         * True for loads started by the user or by onResume; only such loads hide the progress
         * bar, make the list visible, and are left running by a newer load.
         */
        private final boolean isUserRefresh;

        private LoadTopPicksTask(boolean isUserRefresh) {
            this.isUserRefresh = isUserRefresh;
        }

        boolean isUserRefreshRequested() {
            return isUserRefresh;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<TopPicksItem> doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(List<TopPicksItem> objects) {
            applyResults(objects);
        }

        /**
         * Runs on the executor thread and returns an empty list if the activity is gone or
         * finishing, which applyResults then shows as an empty grid.
         */
        protected List<TopPicksItem> loadInBackground(Void... params) {
            List<TopPicksItem> list = new ArrayList<>();
            FragmentActivity act = getActivity();
            if (act == null || act.isFinishing()) {
                return list;
            }

            // 録画リストを追加
            addRecentItems(list, act);

            // With storage permission real local videos are listed; without it only a disabled
            // local-video header and a filler are added so the section still appears.
            if (PackagePermissionUtil.isGranted(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // ローカル動画を追加
                addLocalVideos(list, act);
            } else {
                list.add(createLocalVideoItem());
                list.add(createSeparatorItem());
            }

            // The footer is added only when hosted by LauncherActivity and the footer is enabled.
            if (act instanceof LauncherActivity && FooterUtil.isFooterEnabled(act)) {
                list.add(new FooterItem());
            }

            return list;
        }

        /**
         * Runs on the UI thread only when the task was not cancelled, since a cancelled AsyncTask
         * skips onPostExecute.
         */
        protected void applyResults(List<TopPicksItem> list) {
            // The listener is cleared after one notification so a later load does not report the
            // same refresh twice.
            if (downloadListener != null) {
                downloadListener.onDownloadFinished();
                downloadListener = null;
            }

            if (isUserRefresh) {
                progressBar.setVisibility(View.GONE);
            }

            // setupLayoutManager may install a null manager when no context is available; in that
            // case the adapter and scroll steps below are skipped.
            setupLayoutManager(list);
            if (recyclerView.getLayoutManager() != null) {
                if (isUserRefresh) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                recyclerView.setAdapter(new TopPicksAdapter(recyclerView, list, NONE));
                if (recyclerView instanceof ParallaxRecyclerView) {
                    recyclerView.resetParallax();
                }
                // Uses the position saved by onPause, setRefreshListener or
                // onConfigurationChanged; for example a saved 6 scrolls the new adapter to item 6.
                int index = scrollHelper.getScrollPosition();
                Logger.info(TAG, "RecyclerViewInitTask: mIsUserRefresh is " + isUserRefresh + ", scroll to " + index);
                recyclerView.scrollToPosition(index);
            }

            // A newer load may already have replaced loadTask, so the field is cleared only if it
            // still points at this task.
            if (loadTask == this) {
                loadTask = null;
            }
        }
    }

    ParallaxRecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * Created in onResume and shut down in onPause; while null, loadItems starts no task.
     */
    private ExecutorService executor;
    private LoadTopPicksTask loadTask;
    private DownloadListener downloadListener;

    /**
     * One observer is registered for two URIs, so the single unregister in onPause removes both
     * registrations.
     */
    private final ContentChangeObserver contentObserver = new ContentChangeObserver(new Handler());

    /**
     * Makes the permission dialog appear at most once until setRefreshListener resets it;
     * afterwards loads go ahead without the permission.
     */
    boolean permissionRequested = false;

    // Permission取得を試みた結果を受け取るためのCallback
    final RequestPermissionDialog.PermissionResultListener permissionCallback = new ConnectionStateReceiver(this);

    /**
     * Only inflates and wires the views; no data is loaded here, as the first load happens in
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Logger.debug(TAG, "onCreateView()");

        View root = inflater.inflate(R.layout.top_picks_list, container, false);

        progressBar = (ProgressBar) root.findViewById(R.id.top_picks_progressbar);

        recyclerView = (ParallaxRecyclerView) root.findViewById(R.id.top_picks_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new TopPicksScrollListener(this));

        return root;
    }

    /**
     * Saves the first visible, not fully visible, position and hands scrollHelper the current
     * items so it can map that position against them; expects a TopPicksAdapter to be set whenever
     * a layout manager exists.
     */
    public void saveScrollPosition() {
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            int pos = manager.findFirstVisibleItemPosition();
            TopPicksAdapter adapter = (TopPicksAdapter) recyclerView.getAdapter();
            List<TopPicksItem> itemList = adapter.getItems();
            scrollHelper.updateScrollPosition(itemList, pos);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        scrollHelper.initialize(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Must run before onActivityCreated calls initialize on it.
        scrollHelper = new DeviceInfoAdapter(this);
    }

    /**
     * Order matters: the executor must exist before refreshList, or loadItems would start no task.
     */
    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();

        scrollHelper.resume(getContext());

        executor = Executors.newSingleThreadExecutor();

        // MediaStoreと録画の変化を監視し始める
        registerObservers();

        // 各種コンテンツ情報リストの読込
        refreshList(true);
    }

    /**
     * Saves the first fully visible row for the next rebuild, then stops watching content, cancels
     * any pending load and shuts the executor down.
     */
    @Override
    public void onPause() {
        super.onPause();

        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            int pos = manager.findFirstCompletelyVisibleItemPosition();
            scrollHelper.setScrollPosition(pos);
        }

        getContext().getContentResolver().unregisterContentObserver(contentObserver);

        if (loadTask != null) {
            // Interrupting cancel means the task's applyResults never runs, so a stored download
            // listener is not notified by it.
            loadTask.cancel(true);
            loadTask = null;
        }

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * With permission, or once the dialog has been shown already, loading goes ahead; only the
     * first denied call shows the dialog and returns without loading, leaving the answer to
     * permissionCallback.
     */
    private void refreshList(boolean fromUser) {
        Logger.debug(TAG, "initRecyclerView()");

        if (getActivity() == null) {
            Logger.warn(TAG, "initRecyclerView() getActivity is null returning!!!!");
            return;
        }

        if (PackagePermissionUtil.isGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadItems(fromUser);
        } else if (!permissionRequested) {
            permissionRequested = true;
            RequestPermissionDialog.request(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
        } else {
            loadItems(fromUser);
        }
    }

    /**
     * True when the recording content manager reports contents, which lets loadItems load
     * recordings even without storage permission.
     */
    private boolean isSettingEnabled(FragmentActivity activity) {
        TvSideView tvi = (TvSideView) activity.getApplicationContext();

        return tvi.getRecContentManager().hasContents(0);
    }

    /**
     * Each factory below returns null when the activity is missing or finishing, so callers must
     * expect null items.
     */
    @Override
    public TopPicksItem createOdekakeItem() {
        // おでかけ情報
        TopPicksItem item = null;

        if (getActivity() != null && !getActivity().isFinishing()) {
            item = new HeaderItem(getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_LATEST_ADD_ODEKAKE));
            ((HeaderItem) item).setTag(TAG_ODEKAKE);
        }

        return item;
    }

    @Override
    public TopPicksItem createRecordingItem(RecContentInfo rci, int spanCount) {
        // 録画アイテムを追加
        TopPicksItem item = null;

        if (getActivity() != null && !getActivity().isFinishing()) {
            item = new RecordingItem(getActivity(), rci, spanCount);
        }

        return item;
    }

    @Override
    public TopPicksItem createTelvaLinItem(int spanCount) {
        // ワイヤレス転送リストを起動
        TopPicksItem item = null;

        if (getActivity() != null && !getActivity().isFinishing()) {
            item = new LaunchItem(new TelvaLinLaunchTask((LauncherActivity) getActivity()), true, spanCount);
        }

        return item;
    }

    /**
     * Needs no activity, so unlike its neighbours it never returns null.
     */
    @Override
    public TopPicksItem createSpacerItem(int spanCount) {
        return new SpacerItem(spanCount);
    }

    @Override
    public TopPicksItem createLocalVideoItem() {
        // ローカル動画の見出しを追加
        TopPicksItem item = null;

        if (getActivity() != null && !getActivity().isFinishing()) {
            item = new HeaderItem(getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_LATEST_ADD_LOCALVIDEO));
            ((HeaderItem) item).setEnabled(false);

            ((HeaderItem) item).setTag(TAG_LOCAL_VIDEO);
        }

        return item;
    }

    @Override
    public TopPicksItem createMyDeviceItem(int spanCount) {
        // マイデバイスアプリを起動
        TopPicksItem item = null;

        if (getActivity() != null && !getActivity().isFinishing()) {
            item = new LaunchItem(new MyDeviceLaunchTask((LauncherActivity) getActivity()), false, spanCount);
        }

        return item;
    }

    @Override
    public TopPicksItem createSeparatorItem() {
        // 穴埋め
        return new FillerItem(0);
    }

    @Override
    public TopPicksItem createLocalVideoEntry(VideoData video) {
        // ローカル動画を追加
        TopPicksItem item = null;

        if (getActivity() != null && !getActivity().isFinishing()) {
            item = new LocalVideoHeaderItem(getActivity(),
                    getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_LATEST_ADD_LOCALVIDEO), video);
            ((LocalVideoHeaderItem) item).setTag(TAG_LOCAL_VIDEO);
        }

        return item;
    }

    @Override
    public TopPicksItem createVideoItem(VideoData video, int spanCount) {
        TopPicksItem item = null;

        if (getActivity() != null && !getActivity().isFinishing()) {
            item = new LocalVideoItem(getActivity(), video, spanCount);
        }

        return item;
    }

    /**
     * Fetches up to maxRows recordings ordered by transferred_date and lets scrollHelper lay them
     * out for the current orientation.
     */
    private void addRecentItems(List<TopPicksItem> list, FragmentActivity act) {

        TvSideView tvi = (TvSideView) act.getApplicationContext();
        int maxRows = TopPicksConfig.getMaxRows(act);
        ArrayList<RecContentInfo> recentRec = tvi.getRecContentManager().getContents(0, "transferred_date", maxRows);
        int orientation = act.getResources().getConfiguration().orientation;
        scrollHelper.addRecordingItems(list, orientation, recentRec);
    }

    /**
     * Loads local videos and lets scrollHelper cut them to the row limit and orientation.
     */
    private void addLocalVideos(List<TopPicksItem> list, Context act) {
        int maxRows = TopPicksConfig.getMaxRows(act);
        List<VideoData> videoList = LocalVideoLoader.loadVideos(act, NONE);
        int orientation = act.getResources().getConfiguration().orientation;
        scrollHelper.addVideoItems(list, maxRows, videoList, orientation);
    }

    /**
     * Replaces the layout manager on every call, so span counts and span sizes always match the
     * list being shown.
     */
    private void setupLayoutManager(List<TopPicksItem> list) {

        Context context = null;
        // Portrait is the fallback; the value 1 equals Configuration.ORIENTATION_PORTRAIT.
        int orientation = 1;

        if (getActivity() != null && getActivity().getResources() != null) {
            orientation = getActivity().getResources().getConfiguration().orientation;
            context = getActivity();
        } else if (getContext() != null) {
            Logger.warn(TAG, "setLayoutManager could not get device's screen orientation due to null pointer");
            // phones default to portrait, other screens to landscape
            orientation = ScreenUtil.isPhoneScreen(getContext()) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            context = getContext();
        }

        Logger.info(TAG, "setLayoutManager " + list.size() + " orientation " + orientation);

        GridLayoutManager.SpanSizeLookup spanSizeLookup;
        GridLayoutManager gridManager = null;
        if (context != null) {
            gridManager = new GridLayoutManager(context, scrollHelper.getSpanCount(orientation));
        }

        if (gridManager != null) {
            // スパンサイズの切り替え
            spanSizeLookup = new TopPicksSpanSizeLookup(this, list, orientation);
            gridManager.setSpanSizeLookup(spanSizeLookup);
        }

        // May set null when neither activity nor context exists, which makes applyResults skip
        // attaching the adapter.
        recyclerView.setLayoutManager(gridManager);
    }

    /**
     * Both registrations include descendant URIs, so changes to any single video or recording row
     * are reported too.
     */
    private void registerObservers() {

        // LocalMediaを監視開始
        getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        // 録画を監視開始
        getContext().getContentResolver().registerContentObserver(RecordingContract.CONTENT_URI, true, contentObserver);
    }

    /**
     * Its Handler is created with the fragment, so onChange is delivered on the thread that built
     * the fragment; the rebuild work is posted to the UI thread.
     */
    class ContentChangeObserver extends ContentObserver {

        public ContentChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Changes arriving after the fragment is detached are ignored.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new ContentChangeRunnable(this));
            }
        }
    }

    /**
     * Adjusts the saved position by one row for the new orientation, rebuilds the list, then sets
     * the span count on the manager still in place until the new load installs its own.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "onConfigurationChanged");
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            int lastVisible = manager.findFirstCompletelyVisibleItemPosition();
            // For example a first fully visible position of 5 becomes 4 when turning to portrait
            // and 6 when turning to landscape; 0 stays 0 in portrait.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (lastVisible > 0) {
                    lastVisible--;
                }
            } else {
                if (lastVisible < recyclerView.getAdapter().getItemCount()) {
                    lastVisible++;
                }
            }
            Logger.info(TAG, "onConfigurationChanged: lastVisible = " + lastVisible);
            scrollHelper.setScrollPosition(lastVisible);
        }
        // Not a user refresh, so the progress bar and visibility are left untouched.
        refreshList(false);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        // スパンサイズの切り替え
        int spanCount = scrollHelper.getSpanCount(orientation);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    /**
     * Rebuilds the list, then posts PostRefreshRunnable so it runs after the current message on
     * this thread's looper.
     */
    @Override
    public void refreshTab() {
        refreshList(false);

        if (recyclerView.getAdapter() instanceof TopPicksAdapter) {
            new Handler().post(new PostRefreshRunnable(this));
        }
    }

    /**
     * Loads when storage permission is granted or recordings exist; otherwise shows the fallback
     * and finishes the pending refresh at once, since no task will do it.
     */
    private void loadItems(boolean isUserRefresh) {

        if (getActivity() == null) {
            return;
        }

        if (PackagePermissionUtil.isGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || isSettingEnabled(getActivity())) {
            // A pending non-user load is dropped without interrupting it; a pending user load
            // keeps running and its result is still applied.
            if (loadTask != null && !loadTask.isUserRefreshRequested()) {
                loadTask.cancel(false);
            }
            // After onPause the executor is null, so no task starts and loadTask is cleared.
            if (executor != null) {
                loadTask = new LoadTopPicksTask(isUserRefresh);
                loadTask.executeOnExecutor(executor);
            } else {
                loadTask = null;
            }
        } else {
            // The fallback replaces the list with only a disabled local-video header and a filler.
            showPermissionFallback();
            if (downloadListener != null) {
                downloadListener.onDownloadFinished();
                downloadListener = null;
            }
            if (isUserRefresh) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the two fallback items directly, without the activity checks the factory methods use,
     * and needs a non-null context.
     */
    private void showPermissionFallback() {

        List<TopPicksItem> items = new ArrayList<>();
        TopPicksItem item = null;
        item = new HeaderItem(getContext().getString(com.draratro.beamly.R.string.IDMR_TEXT_LATEST_ADD_LOCALVIDEO));
        ((HeaderItem) item).setEnabled(false);
        items.add(item);
        items.add(new FillerItem(0));

        // 縦横に合わせてレイアウトマネージャをセットアップし直し
        setupLayoutManager(items);

        recyclerView.setAdapter(new TopPicksAdapter(recyclerView, items, NONE));
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a long toast naming the storage permission group; nothing happens when the fragment
     * has no context or no label is found.
     */
    final void showPermissionError() {

        Context context = getContext();
        if (context != null) {
            String denied = PackagePermissionUtil.getPermissionGroupLabel(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (denied != null) {
                ToastHelper.show(context,
                        context.getString(com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_PERMISSION_DISABLED, denied),
                        Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Holds the activity weakly so a list item does not keep it reachable; once the activity is
     * gone, run does nothing.
     */
    private static class MyDeviceLaunchTask implements Runnable {

        private WeakReference<LauncherActivity> activityRef;

        public MyDeviceLaunchTask(LauncherActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            LauncherActivity activity = activityRef.get();
            if (activity != null) {
                activity.launchFunction("service:sony.com:tvsideview:mydevice", null);
                ActionLogger.getInstance().logFeature(ScreenID.FEATURE_MYDEVICE, (ExecuteType) null);
            }
        }
    }

    /**
     * Same weak-reference pattern as MyDeviceLaunchTask, for the wireless transfer list.
     */
    private static class TelvaLinLaunchTask implements Runnable {

        private WeakReference<LauncherActivity> activityRef;

        public TelvaLinLaunchTask(LauncherActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            LauncherActivity activity = activityRef.get();
            if (activity != null) {
                // The sort type is put into the launch parameters before the function is started,
                // so the list opens with that sort.
                Bundle params = new Bundle();
                TelvaLinGenreSelectorBaseFragment.setSortType(params, 2);
                activity.launchFunction("service:sony.com:tvsideview:wirelesstransferlist", params);
                ActionLogger.getInstance().logFeature(ScreenID.FEATURE_TELVALIN_LIST, (ExecuteType) null);
            }
        }
    }
}
