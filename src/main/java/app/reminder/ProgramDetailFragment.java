/*
 * Shows one program's detail page built only from the fragment's arguments; nothing is fetched.
 * onCreate copies the argument bundle into a MetaProgramInfo, and onCreateView wraps it in a
 * one-page ProgramDetailPagerAdapter and hides the activity's tabs. While the fragment is resumed,
 * a SyncRefresher repeatedly reapplies the function-bar state. Each resume or configuration change
 * also posts a refresh that feeds the adapter and the program id again. The adapter lives only as
 * long as the view and is rebuilt lazily by updatePager, while the program info is kept until
 * onDestroy.
 */
package app.reminder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draratro.tvsideview.functions.DetailPageFragment;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.util.SyncRefresher;
import com.draratro.txp.csx.dradatec.ImageUrl;
import com.draratro.txp.csx.dradatec.MetaCategory;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;

import java.util.ArrayList;
import java.util.List;

public class ProgramDetailFragment extends DetailPageFragment {
    public static final String TAG = "c";
    /**
     * Tied to the view: created in onCreateView, nulled in onDestroyView, and recreated on demand
     * by updatePager.
     */
    public ProgramDetailPagerAdapter pagerAdapter;
    public MetaProgramInfo programInfo;
    /**
     * Created in onCreate, so it posts to the looper of the thread that ran onCreate. postRefresh
     * uses it so the refresh runs as a later message, outside the lifecycle callback that asked
     * for it.
     */
    public Handler handler2;
    /**
     * Assigned only in onResume and cancelled in onPause, so onPause depends on onResume having
     * run first.
     */
    public SyncRefresher syncRefresher;

    private void createPagerAdapter2() {
        this.pagerAdapter = new ProgramDetailPagerAdapter(getChildFragmentManager(), this.activity, getArguments(), this.programInfo);
    }

    /**
     * Hides every function-bar button and turns the remote off. Because updateViews calls this
     * before deciding visibility, the bar here shows only the program id.
     */
    private void resetViews() {
        this.functionBar.hideWatchButton();
        this.functionBar.hideRecordButton();
        this.functionBar.hideReminderButton();
        this.functionBar.hideFavoriteButton();
        this.functionBar.hideShareButton();
        this.functionBar.hideSearchButton();
        this.functionBar.resetLayout();
        this.functionBar.setRemoteEnabled(false);
    }

    private void updateViews() {
        resetViews();
        showProgramId();
        if (shouldShowBar()) {
            this.functionBar.showBar();
        } else {
            this.functionBar.hideBar();
        }
    }

    /**
     * Runs in onCreate so programInfo exists before onCreateView builds the adapter. Every
     * getArguments() result is dereferenced, so the fragment must have arguments. Each contributor
     * name becomes one Contributor, and a genre id becomes a single category holding that id. The
     * image URL is stored as the large URL even when the key is absent.
     */
    private void readProgramInfo() {
        MetaProgramInfo info = new MetaProgramInfo();
        info.title = getArguments().getString("detail_title");
        info.id = getArguments().getString("program_detail_program_id_key");
        info.firstAiredStart = getArguments().getLong("detail_first_aired_start_key");
        info.firstAiredEnd = getArguments().getLong("detail_first_aired_end_key");
        info.subtitle = getArguments().getString("detail_network_name_key");
        info.synopsis.longs = getArguments().getString("detail_description_key");
        ArrayList<String> contributors = getArguments().getStringArrayList("detail_contributors_key");
        if (contributors != null) {
            for (String name : contributors) {
                MetaProgramInfo.Contributor contributor = info.new Contributor();
                contributor.name = name;
                info.contributors.add(contributor);
            }
        }
        String genreId = getArguments().getString("detail_genre_id_key");
        // Without a genre id, info.categories is left as MetaProgramInfo sets it.
        if (genreId != null) {
            List<MetaCategory> categories = new ArrayList<>();
            MetaCategory category = new MetaCategory();
            MetaCategory.CategoryObject categoryObj = category.new CategoryObject();
            categoryObj.idStr = genreId;
            category.category = categoryObj;
            categories.add(category);
            info.categories = categories;
        }
        ImageUrl imageUrl = new ImageUrl();
        imageUrl.setLargeUrl(getArguments().getString("program_image_url_key"));
        info.imageUrl = imageUrl;
        this.programInfo = info;
    }

    private void showProgramId() {
        MetaProgramInfo info = this.programInfo;
        if (info == null) return;
        this.functionBar.setProgramId(info.id);
    }

    /**
     * The guard matters because postRefresh can run this after the view has been torn down.
     */
    public final void refreshContent() {
        if (!this.isViewDestroyed()) {
            updatePager();
            showProgramId();
            showEmptyState(false);
        }
    }

    public final void postRefresh() {
        this.handler2.post(new Runnable() {
            @Override
            public void run() {
                ProgramDetailFragment.this.refreshContent();
            }
        });
    }

    /**
     * Reads the current page before any adapter swap and restores it without animation afterwards.
     * If onDestroyView cleared the adapter, a new one is built and passed to setPagerAdapter with
     * the created flag set to true.
     */
    public void updatePager() {
        boolean created = false;
        if (isViewDestroyed()) {
            return;
        }
        int page = getCurrentPage();
        if (this.pagerAdapter == null) {
            createPagerAdapter2();
            created = true;
        }
        this.pagerAdapter.getCount();
        this.pagerAdapter.setArguments(getArguments());
        this.pagerAdapter.setProgramInfo(this.programInfo);
        this.pagerAdapter.getCount();
        setPagerAdapter(this.pagerAdapter, true, created);
        ((DetailActivity) this.activity).setTabVisibility(View.GONE);
        setCurrentPage(page, false);
    }

    /**
     * Returns the field as it stands, which is null after onDestroyView and before onCreateView
     * builds it.
     */
    @Override
    public FragmentStatePagerAdapter createPagerAdapter() {
        return this.pagerAdapter;
    }

    @Override
    public boolean shouldShowBar() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted rather than called directly, so the pager updates after the configuration change
        // has been handled.
        postRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler2 = new Handler();
        readProgramInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        resetViews();
        createPagerAdapter2();
        setAdapterWithLimit(this.pagerAdapter, false);
        ((DetailActivity) this.activity).setTabVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroy() {
        this.programInfo = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.pagerAdapter = null;
    }

    @Override
    public void onPause() {
        // Stops the periodic updateViews calls started in onResume.
        this.syncRefresher.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
        // A new refresher is made on every resume. It calls refreshRunnable, which reruns
        // updateViews.
        this.syncRefresher = new SyncRefresher(getHandler(), this.refreshRunnable);
        this.syncRefresher.start();
        postRefresh();
        announceForAccessibility();
    }

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            ProgramDetailFragment.this.updateViews();
        }
    };
}
