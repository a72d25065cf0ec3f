/*
 * Runs a setup step in which the user picks up to five channel languages from a checkbox list. On
 * each resume it builds a LangChannelMapping from the pre-language cache and the channel list read
 * through the channel DAO. If that mapping is empty, it shows a blocking progress dialog and
 * starts a channel fetch; onChannelsLoaded takes a fetched channel and language list, fills the
 * cache, and builds the mapping. refreshAdapter binds the mapping to a RecyclerView whose rows
 * toggle Language selection and keep Next enabled only while at least one language is checked. The
 * mapping is written back to the cache on pause and when the step completes.
 */
package com.draratro.tvsideview.initial.setup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.csx.meta.entity.tv.Language;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.BaseApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.epg.data.EpgChannelFetcher;
import com.draratro.tvsideview.common.epg.data.EpgDaoProvider;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.initial.common.AbstractStepFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.dialog.LoadingDialog;
import com.draratro.txp.data.channel.ChannelCsxDao;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelPreLangCache;
import com.draratro.txp.data.language.LangChannelMapping;

import java.util.ArrayList;
import java.util.List;

public class LanguagePrefStepFragment extends AbstractStepFragment {

    private static final String TAG = LanguagePrefStepFragment.class.getSimpleName();

    private LangChannelMapping langMapping;

    private ChannelCsxDao channelDao;

    private RecyclerView recyclerView;

    /**
     * Draws a gray horizontal line under each visible row, spanning the list width between its
     * left and right padding.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            for (int i = 0, cnt = parent.getChildCount(); i < cnt; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line sits at the row's bottom edge plus its bottom margin, inside the
                // one-pixel gap that getItemOffsets reserves.
                int y = child.getBottom() + params.bottomMargin;
                Paint paint = new Paint();
                paint.setColor(Color.GRAY);
                c.drawLine(left, y, right, y, paint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserves one pixel below every row so the drawn line does not overlap the next row's
            // content.
            outRect.bottom = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default DAO is cast to ChannelCsxDao; onResume and onChannelsLoaded both depend on
        // this field being set here first.
        channelDao = (ChannelCsxDao) (EpgDaoProvider.getInstance(getActivity())).getDefaultDao();
        View root = inflater.inflate(R.layout.initial_step_language, container, false);
        setNextButtonText(com.draratro.beamly.R.string.IDMR_TEXT_NEXT_STRING);
        setPrevButtonText(com.draratro.beamly.R.string.IDMR_TEXT_PREV_STRING);
        // Next stays disabled until the adapter finds at least one checked language.
        setNextButtonEnabled(false);

        setupRecyclerView(root);

        // The Back button is offered only when an earlier step exists.
        if (hasPreviousStep()) {
            showPrevButton();
        } else {
            hidePrevButton();
        }

        View setupMessage = root.findViewById(R.id.setup_provider_message);
        TextView text = (TextView) setupMessage.findViewById(R.id.settings_description_wrapper);
        setTitle(com.draratro.beamly.R.string.IDMR_TEXT_LANGUAGE_SETTINGS);
        text.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_SELECT_LANGUAGE_CH);
        return root;
    }

    private void setupRecyclerView(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.language_list);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onStop() {
        // Dismisses the dialog so it is not left on screen after the fragment stops, even if a
        // fetch is still running.
        hideProgressDialog();

        super.onStop();
    }

    private void showProgressAndFetch() {
        showProgressDialog();
        // The fetch result comes back through a ChannelFetchCallback that holds this fragment.
        EpgChannelFetcher.getInstance().fetchChannels(new ChannelFetchCallback(this), false);
    }

    public static boolean shouldShowStep(BaseApplication tvSideView) {
        // The disable setting takes priority; otherwise the step appears only when ChannelsUtils
        // reports that a language can be selected.
        if (tvSideView.getSettings().isLanguageSelectionDisabled()) {
            return false;
        } else {
            return ChannelsUtils.isLanguageSelectable(tvSideView, null);
        }
    }

    private LoadingDialog progressDialog;

    @Override
    public boolean isStepNeeded(TvSideView tvSideView) {
        return shouldShowStep((BaseApplication) tvSideView);
    }

    @Override
    protected ScreenID getScreenId() {
        return ScreenID.INITIAL_LANGUAGE;
    }

    @Override
    protected void onStepCompleted() {
        // Persists the choices when the step finishes; the checks cover a fragment with no
        // activity or an application of another class.
        if (getActivity() != null && getActivity().getApplication() instanceof TvSideView) {
            TvSideView app = (TvSideView) getActivity().getApplication();
            if (app != null) {
                EpgChannelPreLangCache presave = new EpgChannelPreLangCache(getActivity());
                presave.saveFromMapping(langMapping);
            }
        }
    }

    @Override
    protected void onStepCanceled() {
        hideProgressDialog();
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_language";
    }

    final void onChannelsLoaded(EpgChannelList channelListDB, List<Language> lanuageList) {
        // Skips all work when the fragment has lost its activity or the activity is finishing,
        // because the cache and content resolver need a live activity.
        if (getActivity() != null && (getActivity().isFinishing() == false)) {
            // The pre-language cache is filled from the fetched list first, so loadToMapping can
            // read saved selections back against it.
            channelDao.createPreLangCache(channelListDB);
            EpgChannelPreLangCache prelangCache = new EpgChannelPreLangCache(getActivity());
            langMapping = prelangCache.loadToMapping(getActivity().getContentResolver(), channelListDB);

            // An empty mapping means nothing was cached, so a new one is built from the channel
            // list and the fetched languages; it is saved later, by onPause or onStepCompleted.
            if (langMapping.getMappingSize() == 0) {
                langMapping = LangChannelMapping.createChannelsMap(channelListDB, lanuageList);
            }

            refreshAdapter();
        }
    }

    public void showProgressDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // One LoadingDialog is created on first use and reused after that; it is made
            // non-cancelable so the user cannot dismiss it while the fetch runs.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog was ever created or it is already hidden, so both onStop and
        // onStepCanceled can call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EpgChannelPreLangCache presave = new EpgChannelPreLangCache(getActivity());
        // Saving on every pause lets onResume restore the current selections from the cache.
        presave.saveFromMapping(langMapping);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reuse the cached language mapping; fetch the channels only when nothing is cached.
        EpgChannelPreLangCache prelangCache = new EpgChannelPreLangCache(getActivity());
        // channelDao was set in onCreateView, which runs before onResume.
        EpgChannelList channelListDB = channelDao.fetchChannelPreLangListFromDB();
        langMapping = prelangCache.loadToMapping(getActivity().getContentResolver(), channelListDB);
        // Example: on a first visit with nothing cached, the size is 0 and the fetch starts; on a
        // later visit after onPause saved the mapping, the list appears directly.
        if (langMapping.getMappingSize() == 0) {
            showProgressAndFetch();
        } else {
            refreshAdapter();
        }
    }

    private void refreshAdapter() {
        // Each call builds a new adapter from the current mapping, which replaces the old adapter
        // and its checked count.
        LanguageAdapter adapter = new LanguageAdapter(langMapping);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setNextButtonEnabled(adapter.getCheckedCount() > 0);
    }

    private class LanguageAdapter extends RecyclerView.Adapter {

        /**
         * Upper limit on checked rows; onClick refuses a sixth selection with a toast.
         */
        private static final int MAX_SELECTED = 5;
        private ArrayList<Language> languages;
        /**
         * Starts at the mapping's checked count and then changes with each tap; it is not
         * recounted from the languages.
         */
        private int checkedCount;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((LanguageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        int getCheckedCount() {
            return checkedCount;
        }

        LanguageAdapter(LangChannelMapping mapping) {
            // Assigns the fragment's langMapping field, so the fragment and the adapter share the
            // mapping on screen.
            langMapping = mapping;
            languages = langMapping.getSortedLangs();
            checkedCount = langMapping.getCheckedCount();
            setNextButtonEnabled(checkedCount > 0);
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView languageName;
            CheckBox checkBox;

            public LanguageViewHolder(View convertView) {
                super(convertView);
                languageName = (TextView) convertView.findViewById(R.id.lang);
                checkBox = (CheckBox) convertView.findViewById(R.id.checked);
                // The checkbox ignores its own taps, so every tap reaches the row's click
                // listener, which enforces the limit.
                checkBox.setClickable(false);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition maps the tapped row to its Language in the sorted list.
                Language language = languages.get(getAdapterPosition());
                if (checkBox.isChecked() == false) {
                    // Example: with 5 already checked, tapping an unchecked row leaves it
                    // unchecked and shows the toast; with 4 checked, that row becomes the fifth.
                    if (checkedCount < MAX_SELECTED) {
                        checkedCount++;
                        checkBox.toggle();
                    } else {
                        ToastUtil.showToast(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_CANNOT_SELECT_CONTENTS, Toast.LENGTH_SHORT);
                    }
                } else {
                    checkBox.toggle();
                    checkedCount--;
                }
                // The Language is updated from the checkbox after the toggle, so a refused
                // selection stays unselected in the mapping.
                language.setSelected(checkBox.isChecked());
                setNextButtonEnabled(checkedCount > 0);
            }
        }

        public LanguageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);

            LanguageViewHolder vh = new LanguageViewHolder(view);
            // The holder serves as the click listener for the whole row view.
            view.setOnClickListener(vh);
            return vh;
        }

        public void bindItemViewHolder(LanguageViewHolder vh, int position) {
            Language language = languages.get(position);
            // A language without an English name is shown with the IDMR_TEXT_OTHER string.
            String name = language.getEnglishName() == null ? LanguagePrefStepFragment.this.getString(com.draratro.beamly.R.string.IDMR_TEXT_OTHER) : language
                    .getEnglishName();
            vh.languageName.setText(name);
            // Setting the checkbox from the Language state on every bind stops a reused row from
            // showing another row's check.
            vh.checkBox.setChecked(language.isSelected());
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return languages.size();
        }
    }
}
