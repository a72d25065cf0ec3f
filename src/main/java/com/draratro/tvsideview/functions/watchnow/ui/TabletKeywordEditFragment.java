/*
 * Lets the user view, reorder, add, edit and delete saved keywords stored in the
 * "dux.KeywordGroup" preferences. Each keyword text sits under its own key, and "dux.KeywordOrder"
 * holds those keys comma-separated in display order. onCreateView reads them into two
 * index-aligned lists that back a sortable list adapter, and registers prefsListener on the same
 * preferences file. showEditDialog and showDeleteDialog read the text at editPosition or
 * deletePosition, so that index must be valid before either is called. On tablets the fragment
 * also adds an action-bar add item and a custom title, and back launches the keyword service (home
 * does so only on tablets).
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.launcher.ShortcutTarget;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class TabletKeywordEditFragment extends FunctionFragment {
    static final String TAG = TabletKeywordEditFragment.class.getSimpleName();

    /**
     * Bundle key sent with the keyword service launch; openKeywordService always sets it to false.
     */
    public static final String StayMenuKey = "KEY_STAY_MENU";
    private static final int MENU_ADD_KEYWORD = 100;
    /**
     * Upper bound on stored keywords: canAddKeyword and the add menu item both refuse to add once
     * keywordNames holds 10 entries.
     */
    private static final int MAX_KEYWORDS = 10;

    private EditCallbacks listener;
    SortableListView keywordList;

    SortableKeywordAdapter adapter;
    /**
     * keywordNames holds preference keys and keywordTexts the matching texts. loadKeywords adds to
     * both together, so row i is key keywordNames.get(i) with text keywordTexts.get(i).
     */
    List<String> keywordNames = new ArrayList<String>();
    List<String> keywordTexts = new ArrayList<String>();
    /**
     * Order string from the last reload; loadKeywords skips rebuilding when the stored order
     * equals it, unless orderChanged is set.
     */
    private String lastOrder = "";
    /**
     * Set by saveKeyword so the next loadKeywords rebuilds the lists even though only a text
     * changed and the order string did not.
     */
    private boolean orderChanged;

    LayoutInflater inflater;
    View rootView;

    /**
     * Row indexes into the two keyword lists for the pending delete or edit; -1 means none is
     * chosen.
     */
    int deletePosition = -1;
    int editPosition = -1;

    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new EditPrefsListener(this);
    private final View.OnClickListener addClickListener = new AddClickListener(this);
    private final View.OnClickListener headerClickListener = new HeaderClickListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private final AddKeywordCallback addCallback = new AddKeywordCallbackImpl(this);
    private final AddKeywordCallback editCallback = new EditKeywordCallbackImpl(this);
    final View.OnClickListener emptyClickListener = new EmptyClickListener(this);
    private final DeleteKeywordCallback deleteCallback = new DeleteKeywordCallbackImpl(this);

    /**
     * The platform recreates fragments through a public no-argument constructor; built this way,
     * listener stays null and notifyListener does nothing.
     */
    public TabletKeywordEditFragment() {
    }

    /**
     * Keeps the callback that notifyListener reports keyword changes to.
     */
    public TabletKeywordEditFragment(EditCallbacks cb) {
        listener = cb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        // Only tablets get the add item built in onCreateOptionsMenu.
        if (isTablet()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        if (!isTablet()) {
            return;
        }

        // The host must be a SherlockFragmentActivity or this cast throws.
        ActionBar ab = ((SherlockFragmentActivity)getActivity()).getSupportActionBar();
        if(ab != null) {
            // Passing DISPLAY_SHOW_CUSTOM as both value and mask turns on only the custom-view
            // flag and leaves the other display options as they were.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setTitle(R.string.IDMR_TEXT_KEYWORD_SETTINGS);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected boolean onBackPressed() {
        openKeywordService();
        // Always returns true, on phones and tablets alike.
        return true;
    }

    @Override
    protected boolean onHomePressed() {
        // On phones home returns true without launching anything.
        if (isTablet()) {
            openKeywordService();
        }
        return true;
    }

    final boolean isTablet() {
        // Requires the application object to be a TvSideView; the cast throws otherwise.
        return ((TvSideView) getActivity().getApplication()).isTablet();
    }

    private void openKeywordService() {
        LauncherActivity activity = (LauncherActivity) getActivity();
        Bundle args = new Bundle();
        args.putBoolean(StayMenuKey, false);
        activity.launchService("service:sony.com:tvsideview:keyword", args, ShortcutTarget.unknown);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_edit_keyword_fragment, container, false);
        keywordList = (SortableListView)v.findViewById(R.id.list);
        keywordList.setSortFlags(51);
        keywordList.setSortListener(new SortListenerImpl(this));
        // Dragging starts on touch rather than long press, and moves are reported to the
        // SortListenerImpl built with this fragment.
        keywordList.setLongPressDragEnabled(false);
        keywordList.setDragMode(DragMode.TOUCH);
        keywordList.setOnItemClickListener(itemClickListener);

        TextView my_keyword_text = (TextView) v.findViewById(R.id.textView1);
        Button keyword_button = (Button) v.findViewById(R.id.button);
        // Tablets show an explanatory message in place of the button; phones show the button and
        // hide the message.
        if (isTablet()) {
            keyword_button.setVisibility(View.GONE);
            my_keyword_text.setText(R.string.IDMR_TEXT_MSG_KEYWORD_SETTINGS);
            my_keyword_text.setVisibility(View.VISIBLE);
        } else {
            keyword_button.setVisibility(View.VISIBLE);
            my_keyword_text.setVisibility(View.GONE);
            keyword_button.setOnClickListener(new ButtonClickListener(this));
        }

        // Must run after keywordList is assigned, because setupAdapter sets the adapter on it.
        setupAdapter();

        if (isTablet()) {
            setupTabletView(v);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the same listener instance that loadKeywords registered on this preferences
        // file.
        SharedPreferences prefs = getActivity().getSharedPreferences("dux.KeywordGroup", 0);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        keywordList = null;
        adapter = null;

        keywordNames.clear();
        keywordNames = null;
        keywordTexts.clear();
        keywordTexts = null;

        rootView = null;

        lastOrder = "";
        orderChanged = false;
        deletePosition = -1;
        editPosition = -1;

        listener = null;
        inflater = null;
    }

    /**
     * Null-safe, because fragments built with the no-argument constructor have no listener.
     */
    final void notifyListener() {
        if (listener != null) {
            listener.onKeywordsChanged();
        }
    }

    private void setupAdapter() {
        // Loads before the adapter is created, with subscribe true so the preference listener is
        // registered here.
        loadKeywords(true);

        adapter = new SortableKeywordAdapter(this);
        keywordList.setAdapter(adapter);
    }

    /**
     * Returns true only when the lists were rebuilt. Example: stored order "k1,k3,k2" where k3 has
     * no text gives keywordNames [k1,k2] and their texts; a second call with the same order and
     * orderChanged false returns false and leaves the lists alone. A null order leaves them
     * untouched.
     */
    private boolean loadKeywords(boolean subscribe) {
        boolean changes = false;

        SharedPreferences prefs = getActivity().getSharedPreferences("dux.KeywordGroup", 0);
        if (subscribe) {
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
        // The order is stored as a comma separated list of keyword keys
        String newOrder = prefs.getString("dux.KeywordOrder", null);
        if (newOrder != null && (!newOrder.equals(lastOrder) || orderChanged)) {
            changes = true;
            orderChanged = false;

            keywordNames.clear();
            keywordTexts.clear();

            String[] order = newOrder.split(",");
            for (String item : order) {
                // A key in the order with no stored text is dropped from both lists, which keeps
                // them aligned.
                String name = prefs.getString(item, null);
                if (name != null) {
                    keywordNames.add(item);
                    keywordTexts.add(name);
                }
            }
            lastOrder = newOrder;
        }

        return changes;
    }

    /**
     * While fewer than 10 keywords exist, the add row gets the normal style and icon and a click
     * listener. Otherwise it is greyed, the full message appears and the click listener is
     * removed. rootView must be set first.
     */
    final void updateHeader() {
        TextView fullText = (TextView) rootView.findViewById(R.id.keywords_full_text);
        TextView addText = (TextView) rootView.findViewById(R.id.text);
        ImageView addButton = (ImageView) rootView.findViewById(R.id.add);

        if (canAddKeyword()) {
            addText.setTextAppearance(getActivity(), R.style.TM_L_C4_Re);
            fullText.setVisibility(View.GONE);
            addButton.setImageResource(R.drawable.ic_onbutton_add_tablet_normal);
            rootView.setOnClickListener(addClickListener);
        } else {
            addText.setTextAppearance(getActivity(), R.style.TM_L_C2_Re);
            fullText.setVisibility(View.VISIBLE);
            addButton.setImageResource(R.drawable.ic_onbutton_add_tablet_disable);
            rootView.setOnClickListener(null);
        }
    }

    final boolean canAddKeyword() {
        return keywordNames.size() < MAX_KEYWORDS;
    }

    /**
     * Opens the keyword dialog prefilled with the text at editPosition and wired to editCallback.
     * The dialog is added by tag without a container.
     */
    final void showEditDialog() {
        FragmentManager fm = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AddKeywordDialogFragment dlg = null;
        dlg = new AddKeywordDialogFragment(editCallback, keywordTexts.get(editPosition));
        ft.add(dlg, AddKeywordDialogFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * Same dialog with no initial text, wired to addCallback.
     */
    final void showAddDialog() {
        FragmentManager fm = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AddKeywordDialogFragment dlg = null;
        dlg = new AddKeywordDialogFragment(addCallback);
        ft.add(dlg, AddKeywordDialogFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * Overwrites the text stored under the key at position and leaves the order string as it is.
     * orderChanged is set first so the next loadKeywords rebuilds even though "dux.KeywordOrder"
     * is unchanged.
     */
    private void saveKeyword(String keyword, int position) {
        int index = position;
        orderChanged = true;
        SharedPreferences prefs = getActivity().getSharedPreferences("dux.KeywordGroup", 0);
	    SharedPreferences.Editor editor = prefs.edit();
	    String curpos = keywordNames.get(index);
	    Logger.error(TAG, " updateKeyword callback " + keyword + " mitemposition key word " + index +" " + curpos);
        editor.putString(curpos, keyword);

        // Marks the key with the invalid suffix in AppConfig's preferences; this is committed
        // before the keyword text itself.
        AppConfig.sSharedPreferences.edit()
                .putBoolean(curpos + AppConfig.SHARED_PREFERENCE_IS_INVALID_SUFFIX, true)
                .commit();

        editor.commit();
    }

    /**
     * Stores keywordNames joined by commas as the new order. Example: [k2,k1,k3] becomes
     * "k2,k1,k3", and an empty list writes an empty string.
     */
    final void saveOrder() {
        String newOrder = "";
        for (int i = 0; i < keywordNames.size(); i++) {
            String item = keywordNames.get(i);
            if (i == (keywordNames.size() - 1)) {
                newOrder += item; // last entry
            } else {
                newOrder += (item + ",");
            }
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("dux.KeywordGroup", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dux.KeywordOrder", newOrder);
        editor.commit();
    }

    /**
     * Synchronized on the fragment instance.
     */
    final synchronized void showDeleteDialog() {
        FragmentManager fm = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // remove a delete dialog that is already shown
        DeleteKeywordDialogFragment dg = (DeleteKeywordDialogFragment) getFragmentManager().findFragmentByTag(DeleteKeywordDialogFragment.class.getSimpleName());
        // Removes any delete dialog already present under the same tag in the same transaction
        // that adds the new one, so only one is shown. The transaction also goes on the back
        // stack.
        if (dg != null) ft.remove(dg);
        DeleteKeywordDialogFragment dlg = null;
        ft.addToBackStack(null);
        // deletePosition must index an existing keyword.
        dlg = new DeleteKeywordDialogFragment(deleteCallback, keywordTexts.get(deletePosition));
        ft.add(dlg, DeleteKeywordDialogFragment.class.getSimpleName());
        ft.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.info(TAG, "onCreateOptionsMenu");

        // Clears existing items so only the add item remains, and it is always shown in the action
        // bar.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, MENU_ADD_KEYWORD, Menu.NONE, R.string.IDMR_TEXT_KEYWORD);
        item.setIcon(R.drawable.ic_actionbar_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.info(TAG, "onOptionsItemSelected");

        switch (item.getItemId()) {
        case MENU_ADD_KEYWORD:
            Logger.info(TAG, "+ Add keyword pressed");
            // Same limit as canAddKeyword; when full, a long toast is shown instead of opening the
            // dialog.
            if (keywordNames.size() < MAX_KEYWORDS) {
                showAddDialog();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().
                            getString(R.string.IDMR_TEXT_MSG_KEYWORD_FULL), Toast.LENGTH_LONG).show();
            }
            break;
        }
        // Returns true for any item, including items this fragment did not add.
        return true;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getServiceId() {
        // This fragment's own service id differs from the one openKeywordService launches.
        return "service:sony.com:tvsideview:mykeyword";
    }
}
