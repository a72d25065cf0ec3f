/*
 * Shows the keywords kept in a comma-separated preference and adds an action bar item that opens a
 * dialog for entering a new one. The keywords list is one instance shared with KeyWordsAdapter, so
 * both onActivityCreated and showAddKeywordDialog clear and refill it from preferences.
 * AddKeywordClickListener handles the OK button, and KeywordInputFocusListener is attached to the
 * input.
 */
package com.draratro.tvsideview.functions.watchnow.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.ui.data.KeyWordsAdapter;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordsFragment extends SherlockFragment {
    public static final String TAG = KeywordsFragment.class.getSimpleName();
    private static final String LOG_TAG = KeywordsFragment.class.getSimpleName();
    private Context context;
    String savedKeywords;

    /**
     * Final and shared with the adapter, so it is refilled in place instead of being replaced.
     */
    final List<String> keywords = new ArrayList<String>();

    ListView keywordList = null;
    KeyWordsAdapter adapter = null;
    SharedPreferences preferences;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        preferences = AppConfig.sSharedPreferences;

        if (getActivity() instanceof SherlockFragmentActivity) {
            SherlockFragmentActivity sherlockActivity = (SherlockFragmentActivity) getActivity();
            sherlockActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            sherlockActivity.getSupportActionBar().setTitle(R.string.espresso_shows_to_highlight);
        }

        // Splits the stored value on commas; for example, "news,golf" gives [news, golf], and a
        // null or blank value gives an empty list.
        savedKeywords = preferences.getString(AppConfig.SHARED_PREFERENCE_KEYWORDS, null);
        keywords.clear();
        if (savedKeywords != null && savedKeywords.trim().length() > 0) {
            for (String keyWord : savedKeywords.split(",")) {
                keywords.add(keyWord);
            }
        }
        keywordList = (ListView) getView().findViewById(R.id.added_keywords);
        adapter = new KeyWordsAdapter(getActivity(), keywords);
        keywordList.setAdapter(adapter);
        keywordList.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.context = getActivity();
        return ((Activity) context).getLayoutInflater().inflate(R.layout.keywords, null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(TAG, "onCreateOptionsMenu");
        // Clearing the menu removes items added earlier, so only this fragment's add item is
        // shown.
        menu.clear(); // clear old action menu items
        // Item id 0 is the value that onOptionsItemSelected matches to open the dialog.
        MenuItem addMenuItem = menu.add(0, 0, 0, R.string.IDMR_TEXT_COMMON_REGISTER_STRING);
        addMenuItem.setIcon(R.drawable.ic_actionbar_add);
        addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 0:
                showAddKeywordDialog();
                break;
            default:
                break;
        }
        // Returns true for every item, including ids it does not handle.
        return true;
    }

    private void showAddKeywordDialog() {
        // Reloads from preferences so the list shows the latest stored value before a new keyword
        // is added.
        savedKeywords = preferences.getString(AppConfig.SHARED_PREFERENCE_KEYWORDS, null);
        keywords.clear();
        if (savedKeywords != null && savedKeywords.trim().length() > 0) {
            for (String keyWord : savedKeywords.split(",")) {
                keywords.add(keyWord);
            }
        }

        // The adapter must be told after the shared list changes in place, or the list view keeps
        // showing the old rows.
        adapter.notifyDataSetChanged();

        final EditText input = new EditText(getActivity());

        input.setSingleLine(true);
        input.setHint(R.string.espresso_keywords_instruction_hint);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.espresso_favorited_shows).setView(input).setInverseBackgroundForced(true)
                .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new AddKeywordClickListener(this, input))
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null).create();

        // The listener is given the dialog, which is only created after the builder finishes, so
        // it is attached before show.
        input.setOnFocusChangeListener(new KeywordInputFocusListener(this, alertDialog));
        alertDialog.show();
    }

}
