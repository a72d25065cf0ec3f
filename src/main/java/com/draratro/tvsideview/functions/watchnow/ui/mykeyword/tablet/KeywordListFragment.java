/*
 * Lists the keywords saved in the "dux.KeywordGroup" preferences, followed by one extra row that
 * opens a dialog for adding a keyword. Keywords live under ten fixed slot keys, and
 * "dux.KeywordOrder" holds a comma-separated list of those slot keys in display order.
 * loadKeywords turns that order into the parallel keywords and keywordTexts lists that the adapter
 * renders. Adding goes through addListener, which writes the slot and the order; that preference
 * write fires prefListener, which reloads and refreshes the list. Taps on keyword rows update
 * selectedIndex and report it to selectionListener.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.R;

import app.keyword.KeywordInputDialog;

import java.util.ArrayList;
import java.util.List;

public class KeywordListFragment extends Fragment {
    public KeywordAdapter adapter;
    public LayoutInflater inflater;
    /**
     * Parallel lists: keywords holds slot keys and keywordTexts holds the saved text at the same
     * index, and loadKeywords rebuilds both together.
     */
    public List<String> keywordTexts = new ArrayList();
    public List<String> keywords = new ArrayList();
    /**
     * The order string last loaded; loadKeywords skips reloading when the stored order equals it.
     */
    public String lastKeywordOrder = "";
    public ListView listView;
    /**
     * The add row currently shown, set by getView so that updateHeaderView styles the view that is
     * actually on screen.
     */
    public View mHeaderView;
    /**
     * Called by the add dialog with the entered text. It stores the text in a free slot and
     * appends that slot to the order. commit writes synchronously, and the change makes
     * prefListener reload the list.
     */
    public KeywordInputDialog.InputListener addListener = new KeywordInputDialog.InputListener() {
        @Override
        public void onInput(String keyword) {
            if (KeywordListFragment.this.getActivity() != null) {
                SharedPreferences preference = KeywordListFragment.this.getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
                String order = preference.getString("dux.KeywordOrder", null);
                String[] KeywordKeys = {"dux.Keyword0Content", "dux.Keyword1Content", "dux.Keyword2Content", "dux.Keyword3Content", "dux.Keyword4Content", "dux.Keyword5Content", "dux.Keyword6Content", "dux.Keyword7Content", "dux.Keyword8Content", "dux.Keyword9Content"};
                // Use the first key not yet in the order; falls back to the first key
                String freeKey = "dux.Keyword0Content";
                // Example: with order "dux.Keyword0Content,dux.Keyword1Content", the loop stops at
                // i = 2 and picks dux.Keyword2Content.
                if (order != null) {
                    for (int i = 0; i < 10; i++) {
                        String key = KeywordKeys[i];
                        if (!order.contains(key)) {
                            freeKey = key;
                            break;
                        }
                    }
                }
                // Text that exactly matches any of the ten slots, whether that slot is listed in
                // the order or not, is ignored, so this path does not store the same text twice.
                for (String currentKey : KeywordKeys) {
                    if (preference.getString(currentKey, "").equals(keyword)) {
                        return;
                    }
                }
                SharedPreferences.Editor editor = preference.edit();
                editor.putString(freeKey, keyword);
                // A missing order starts empty and a comma is only placed between entries, so the
                // first keyword added gives an order of just its slot key.
                if (order == null) {
                    order = "";
                }
                if (!order.isEmpty()) {
                    order = order + ",";
                }
                editor.putString("dux.KeywordOrder", order + freeKey);
                editor.commit();
            }
        }
    };
    /**
     * Keyword rows carry a KeywordViewHolder tag and the add row inflated from the header layout
     * has none, so a null tag means the add row was tapped. Tapping the row that is already
     * selected does nothing.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
            KeywordViewHolder viewHolder = (KeywordViewHolder) convertView.getTag();
            if (viewHolder != null) {
                int clickPos = viewHolder.position;
                if (clickPos != KeywordListFragment.this.selectedIndex) {
                    KeywordListFragment.this.selectedIndex = clickPos;
                    if (KeywordListFragment.this.selectionListener != null) {
                        KeywordListFragment.this.selectionListener.onItemSelected(clickPos);
                    }
                }
                return;
            }
            KeywordListFragment.this.showAddKeywordDialog();
        }
    };
    /**
     * Receives the index of a newly tapped keyword; it is null when the no-arg constructor was
     * used.
     */
    public OnItemSelectListener selectionListener;
    public int selectedIndex = 0;
    /**
     * Runs on any change in the keyword preferences, but only refreshes the adapter when
     * loadKeywords reports that the order string changed.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (KeywordListFragment.this.loadKeywords(false)) {
                KeywordListFragment.this.adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Tag on keyword rows; position lets the click listener map a tapped view back to its index in
     * keywords.
     */
    public class KeywordViewHolder {
        public TextView label;
        public int position;

        public KeywordViewHolder() {
        }
    }

    public KeywordListFragment() {
    }

    /**
     * Sets the listener and the initial selection directly. If the framework recreates the
     * fragment it uses the no-arg constructor, so these fall back to null and 0.
     */
    @SuppressLint({"ValidFragment"})
    public KeywordListFragment(OnItemSelectListener selectionListener, int position) {
        this.selectionListener = selectionListener;
        this.selectedIndex = position;
    }

    /**
     * Renders every keyword row followed by one add row, so getCount is keywords.size() + 1. With
     * 3 keywords, positions 0 to 2 are keyword rows (type 0) and position 3 is the add row (type
     * 1).
     */
    public class KeywordAdapter extends BaseAdapter {
        public KeywordAdapter() {
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < KeywordListFragment.this.keywords.size() ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Keyword rows are always enabled. The add row is disabled once ten keywords exist, so
            // ListView does not deliver a click for it.
            return KeywordListFragment.this.keywords.size() > position || KeywordListFragment.this.hasRoomForKeyword();
        }

        @Override
        public int getCount() {
            return KeywordListFragment.this.keywords.size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup view;
            int count = KeywordListFragment.this.keywords.size();
            // When the list is full, the add row is always inflated anew, so updateHeaderView
            // shows its disabled look. A recycled add row is brought up to date below.
            if (convertView == null || (position >= count && count == 10)) {
                view = null;
            } else {
                view = (ViewGroup) convertView;
            }
            // A fresh row is inflated with the inflater saved in onCreate; only keyword rows get a
            // view holder tag.
            if (view == null) {
                if (position < count) {
                    view = (ViewGroup) KeywordListFragment.this.inflater.inflate(R.layout.watchnow_mykeyword_keywordlist_item, parent, false);
                    KeywordViewHolder viewHolder = new KeywordViewHolder();
                    viewHolder.label = (TextView) view.findViewById(R.id.EPGListRowTitleText);
                    view.setTag(viewHolder);
                } else {
                    view = (ViewGroup) KeywordListFragment.this.inflater.inflate(R.layout.watchnow_mykeyword_keywordlist_header, parent, false);
                    KeywordListFragment.this.mHeaderView = view;
                    KeywordListFragment.this.updateHeaderView();
                }
            }
            // Whether recycled or new, the row is rebound: a keyword row takes its current
            // position and text, and the add row is recorded as mHeaderView and restyled.
            if (position < count) {
                KeywordViewHolder viewHolder2 = (KeywordViewHolder) view.getTag();
                viewHolder2.position = position;
                viewHolder2.label.setText(KeywordListFragment.this.keywordTexts.get(position));
            } else {
                KeywordListFragment.this.mHeaderView = view;
                KeywordListFragment.this.updateHeaderView();
            }
            return view;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for getView, which inflates rows outside onCreateView.
        this.inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watchnow_mykeyword_keywordlist_fragment, container, false);
        this.listView = (ListView) view.findViewById(R.id.watchnow_mykeyword_keywordlist_list);
        setupList();
        return view;
    }

    /**
     * Stops preference callbacks, dismisses any open add dialog found by the tag used in
     * showAddKeywordDialog, and drops the view and list references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this.prefListener);
            if (getActivity().getSupportFragmentManager() != null) {
                DialogFragment dialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(KeywordInputDialog.class.getSimpleName());
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }
            this.listView = null;
            this.adapter = null;
            this.mHeaderView = null;
            this.keywords.clear();
            this.keywords = null;
            this.keywordTexts.clear();
            this.keywordTexts = null;
            this.selectedIndex = 0;
            this.lastKeywordOrder = "";
            this.selectionListener = null;
            this.inflater = null;
        }
    }

    /**
     * Must run after listView is set. getCount is never below one, so isEmpty is false and the row
     * at selectedIndex is always checked.
     */
    private void setupList() {
        loadKeywords(true);
        this.adapter = new KeywordAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
        if (!this.adapter.isEmpty()) {
            this.listView.setItemChecked(this.selectedIndex, true);
        }
    }

    /**
     * Moves the selection without notifying selectionListener. A position at or past the list's
     * count is stored but not scrolled to.
     */
    public void selectPosition(int pos) {
        if (pos != this.selectedIndex) {
            this.selectedIndex = pos;
            if (pos < this.listView.getCount()) {
                this.listView.setSelection(this.selectedIndex);
            }
        }
    }

    private void applyTextAppearance(TextView txt, int appearance) {
        if (getActivity() != null) {
            txt.setTextAppearance(appearance);
        }
    }

    /**
     * The dialog is added under its class's simple name, the tag that onDestroy uses to find and
     * dismiss it, and it reports input to addListener.
     */
    private void showAddKeywordDialog() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        KeywordInputDialog dialog = new KeywordInputDialog(this.addListener);
        transaction.add(dialog, KeywordInputDialog.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Requires mHeaderView to have been set by getView. With room left, the add row gets the
     * normal text style, the add icon and a hidden tips text; at ten keywords it gets the disabled
     * style, the alternate icon and a visible tips text.
     */
    private void updateHeaderView() {
        TextView infoText = (TextView) this.mHeaderView.findViewById(R.id.watchnow_mykeyword_keywordlist_header_tipsindicator);
        TextView addText = (TextView) this.mHeaderView.findViewById(R.id.EPGListRowTitleText);
        ImageView imageView = (ImageView) this.mHeaderView.findViewById(R.id.EPGListRowLogo);
        if (hasRoomForKeyword()) {
            applyTextAppearance(addText, R.style.FontStyle_Body2_Light);
            infoText.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.watchnow_icon_keyword_area_add);
            if (getContext() != null) {
                imageView.setContentDescription(getContext().getString(R.string.IDMR_TEXT_KEYWORD_LIST_ADD));
                return;
            }
            return;
        }
        applyTextAppearance(addText, R.style.FontStyle_Body2_Disabled_Light);
        infoText.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.watchnow_icon_keyword_area_add_0);
        if (getContext() != null) {
            imageView.setContentDescription(getContext().getString(R.string.IDMR_TEXT_KEYWORD_LIST_ADD));
        }
    }

    /**
     * Returns true only when it rebuilt the lists, which needs an attached activity, a stored
     * order, and an order that differs from lastKeywordOrder. Slots named in the order but holding
     * no value are skipped. Example: the order "dux.Keyword2Content,dux.Keyword0Content" gives
     * keywords [dux.Keyword2Content, dux.Keyword0Content], with their texts in the same order. If
     * a slot's text changes but the order does not, it returns false and the lists stay as they
     * are.
     */
    private boolean loadKeywords(boolean registerListener) {
        if (getActivity() == null) {
            return false;
        }
        SharedPreferences preference = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        // setupList passes true, while prefListener passes false so that reloading does not
        // register the listener again.
        if (registerListener) {
            preference.registerOnSharedPreferenceChangeListener(this.prefListener);
        }
        String order = preference.getString("dux.KeywordOrder", null);
        if (order == null || order.equals(this.lastKeywordOrder)) {
            return false;
        }
        this.keywords.clear();
        this.keywordTexts.clear();
        for (String key : order.split(",")) {
            String value = preference.getString(key, null);
            if (value != null) {
                this.keywords.add(key);
                this.keywordTexts.add(value);
            }
        }
        this.lastKeywordOrder = order;
        return true;
    }

    /**
     * Ten matches the number of slot keys used in addListener.
     */
    private boolean hasRoomForKeyword() {
        return this.keywords.size() < 10;
    }
}
