/*
 * Lists the saved keywords and checks the row for the selected position. Ids and texts are read
 * into two index-aligned lists. They come from KeywordStore when the application uses it.
 * Otherwise they come from the "dux.KeywordGroup" preferences in the comma-separated order under
 * "dux.KeywordOrder", and only in that case is prefsListener registered. Callers pass a page
 * callback and starting row through the constructor and can move the list later with
 * setSelectedPosition. The add dialog reports to callback, and updateHeader greys out the add row
 * once 10 keywords exist.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class TabletKeywordListFragment extends SherlockFragment {
    LayoutInflater inflater;
    Context context;
    KeywordListAdapter adapter;
    List<ViewGroup> pageViews = new ArrayList<ViewGroup>();
    View headerView;
    /**
     * Index-aligned: keywordIds.get(i) is the id for keywordTexts.get(i).
     */
    List<String> keywordIds = new ArrayList<String>();
    List<String> keywordTexts = new ArrayList<String>();
    /**
     * Order string from the last preferences reload; an equal stored order skips the rebuild.
     */
    private String lastOrder = "";
    private ListView keywordsView;
    /**
     * Row to check in setupList and scroll to in setSelectedPosition.
     */
    int selectedPosition;
    KeywordPageCallback pageListener;

    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new ListPrefsListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);
    AddKeywordCallback callback = new ListAddKeywordCallbackImpl(this);

    public TabletKeywordListFragment() {
    }

    /**
     * Keeps the page callback and the starting row.
     */
    public TabletKeywordListFragment(KeywordPageCallback cb, int curpos) {
        pageListener = cb;
        selectedPosition = curpos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tablet_keyword_list, container, false);
        keywordsView = (ListView) root.findViewById(R.id.keywords_list);
        // setupList needs keywordsView assigned first.
        setupList();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same listener instance that loadKeywords may have registered.
        SharedPreferences prefs = getActivity().getSharedPreferences("dux.KeywordGroup", 0);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        keywordsView = null;
        pageViews.clear();
        pageViews = null;
        adapter = null;
        headerView = null;
        keywordIds.clear();
        keywordIds = null;
        keywordTexts.clear();
        keywordTexts = null;
        selectedPosition = 0;
        lastOrder = "";
        pageListener = null;
        inflater = null;
        context = null;
    }

    private void setupList() {
        loadKeywords(true);
        adapter = new KeywordListAdapter(this);
        keywordsView.setAdapter(adapter);
        keywordsView.setOnItemClickListener(itemClickListener);
        // Checks the selected row (or the first row if it is out of range) when there is at least one keyword.
        if (!adapter.isEmpty()) {
            keywordsView.setItemChecked(selectedPosition < keywordsView.getCount() ? selectedPosition : 0, true);
        }
    }

    /**
     * The KeywordStore branch reloads the lists from scratch and always returns true.
     * Its ids are taken by index 0 to n-1. The preference listener is registered only in the
     * preferences branch.
     */
    private boolean loadKeywords(boolean subscribe) {
        // Returns true when the lists were rebuilt.
        boolean changes = false;
        TvSideView tvSideView = (TvSideView) getActivity().getApplicationContext();
        if (tvSideView.useKeywordStore()) {
            List<String> dataList = KeywordStore.getKeywordTexts(getActivity());
            keywordIds.clear();
            keywordTexts.clear();
            keywordTexts.addAll(dataList);
            for (int i = 0; i < dataList.size(); i++) {
                keywordIds.add(KeywordStore.getKeywordId(i));
            }
            changes = true;
        } else {
            SharedPreferences prefs = getActivity().getSharedPreferences("dux.KeywordGroup", 0);
            if (subscribe) {
                prefs.registerOnSharedPreferenceChangeListener(prefsListener);
            }
            String newOrder = prefs.getString("dux.KeywordOrder", null);
            // There is no forced-reload flag here, so a changed text under an unchanged order does
            // not rebuild the lists.
            if (newOrder != null && !newOrder.equals(lastOrder)) {
                changes = true;

                keywordIds.clear();
                keywordTexts.clear();

                String[] order = newOrder.split(",");
                for (String item : order) {
                    String name = prefs.getString(item, null);
                    // Keys with no stored text are skipped. Example: order "a,b" with only a
                    // stored yields ids [a] and its single text.
                    if (name != null) {
                        keywordIds.add(item);
                        keywordTexts.add(name);
                    }
                }
                lastOrder = newOrder;
            }
        }		
        return changes;
    }

    /**
     * Ignores the current position. A new position is always stored, but the list moves only when
     * that row exists; the checked row set in setupList is not changed.
     */
    public void setSelectedPosition(int position) {
        if(position == selectedPosition)
            return;

        selectedPosition = position;
        if (selectedPosition < keywordsView.getCount()) {
            keywordsView.setSelection(selectedPosition);
        }
    }
	
    /**
     * headerView must be set. This switches style, icon and full message like the edit fragment
     * but does not change any click listener.
     */
    final void updateHeader() {
        TextView fullText = (TextView) headerView.findViewById(R.id.keywords_full_text);
        TextView addText = (TextView) headerView.findViewById(R.id.text);
        ImageView addButton = (ImageView) headerView.findViewById(R.id.add);

        if (canAddKeyword()) {
            addText.setTextAppearance(context, R.style.TM_L_C4_Re);
            fullText.setVisibility(View.GONE);
            addButton.setImageResource(R.drawable.ic_onbutton_add_tablet_normal);
        } else {
            addText.setTextAppearance(context, R.style.TM_L_C2_Re);
            fullText.setVisibility(View.VISIBLE);
            addButton.setImageResource(R.drawable.ic_onbutton_add_tablet_disable);
        }
    }

    final boolean canAddKeyword() {
        // Same limit of 10 keywords as MAX_KEYWORDS in the edit fragment.
        return keywordIds.size() < 10;
    }

    /**
     * Adds the keyword dialog by tag with no initial text, wired to callback.
     */
    final void showAddDialog() {
        FragmentManager fm = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AddKeywordDialogFragment dlg = null;
        dlg = new AddKeywordDialogFragment(callback);
        ft.add(dlg, AddKeywordDialogFragment.class.getSimpleName());
        ft.commit();
    }
}
