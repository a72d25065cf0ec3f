/*
 * Offers the way to add a keyword and writes new keywords to the "dux.KeywordGroup" shared
 * preferences. Up to ten keywords are kept under the slot keys dux.Keyword0Content to
 * dux.Keyword9Content, and "dux.KeywordOrder" holds the used slot keys as a comma-separated list.
 * The add button opens AddKeywordDialogFragment with this fragment as its listener. addKeyword
 * then picks a free slot, notifies KeywordTrendsManager on tablets or KeywordListManager on
 * phones, commits the preferences, and either refreshes the button or tells the
 * KeywordsChangeListener.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;

@SuppressLint("ValidFragment")
public class AddKeywordFragment extends SherlockFragment implements View.OnClickListener, KeywordAddListener {
    private static final String TAG = AddKeywordFragment.class.getSimpleName();
    private Button addButton;
    private TextView messageView;
    private KeywordsChangeListener listener;
    /**
     * Set only by measureScreenHeight.
     */
    private int screenHeight;
    private TextView fullView;

    /** Default constructor. */
    public AddKeywordFragment() {
    }

    /**
     * The listener is used only on phone layouts, after a keyword has been saved.
     */
    @SuppressLint("ValidFragment")
    public AddKeywordFragment(KeywordsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.add_keyword, container, false);
        addButton = (Button) view.findViewById(R.id.add_keyword_button);
        messageView = (TextView) view.findViewById(R.id.add_keyword_message);
        messageView.setText(R.string.IDMR_TEXT_MSG_KEYWRODS_DESCRIPTION);
        fullView = (TextView) view.findViewById(R.id.add_keywords_full);
        updateButtonState();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On phone layouts the fragment adds no menu items.
        if (!isTabletLayout())
            setHasOptionsMenu(false);
        Logger.debug(TAG, "onActivityCreated : ");
    }

    private void updateButtonState() {
        SharedPreferences preferences = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        // The group file holds one entry per used slot plus the order entry. Eleven entries
        // therefore means all ten slots are taken: 11 - 1 == 10 disables the button and shows the
        // full notice.
        if (preferences.getAll().size() - 1 == 10) {// -1 is the key order
            addButton.setEnabled(false);
            if (messageView != null)
                messageView.setVisibility(View.VISIBLE);
            if(fullView != null)
                fullView.setVisibility(View.VISIBLE);
        }
        else {
            addButton.setEnabled(true);
            // The click listener is set only when there is room. The message stays visible in both
            // branches; only the full notice is toggled.
            addButton.setOnClickListener(this);
            if (messageView != null)
                messageView.setVisibility(View.VISIBLE);
            if(fullView != null)
                fullView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, " onDestory");
        addButton = null;
        messageView = null;
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // While the application reports an operation lock, the click is ignored and no dialog
        // opens.
        if (((TvSideView)getActivity().getApplication()).isOperationLocked()) {
            return;
        }

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        AddKeywordDialogFragment prev = (AddKeywordDialogFragment)getFragmentManager().findFragmentByTag(
                AddKeywordDialogFragment.class.getSimpleName());
        // Any dialog still registered under the same tag is removed in the same transaction before
        // the new one is added.
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        transaction.add(new AddKeywordDialogFragment(this), AddKeywordDialogFragment.class.getSimpleName());
        transaction.commit();

        if (isTabletLayout()) {
        	if(KeywordTrendsManager.getInstance()!=null)
        		KeywordTrendsManager.getInstance().onAddKeywordDialogShown();
        }
        else {
        	if(KeywordListManager.getInstance()!=null)
        		KeywordListManager.getInstance().onAddKeywordDialogShown();
        }
    }

    @Override
    public void addKeyword(String inputString) {
        // The dialog can report after this fragment has left its activity. Without an activity
        // there are no preferences to write, so the keyword is dropped.
        if (getActivity() == null) {
            return;
        }
        Logger.info(TAG, " addKeyword " + inputString);
        String[] keywords = new String[] {
                "dux.Keyword0Content",
                "dux.Keyword1Content",
                "dux.Keyword2Content",
                "dux.Keyword3Content",
                "dux.Keyword4Content",
                "dux.Keyword5Content",
                "dux.Keyword6Content",
                "dux.Keyword7Content",
                "dux.Keyword8Content",
                "dux.Keyword9Content"
        };

        SharedPreferences preferences = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);

        // With order "dux.Keyword0Content,dux.Keyword2Content", the loop picks dux.Keyword1Content
        // and the order becomes "dux.Keyword0Content,dux.Keyword2Content,dux.Keyword1Content".
        // With no order yet, slot 0 is used and the order is just "dux.Keyword0Content".
        String key = "dux.Keyword0Content";
        String order = preferences.getString("dux.KeywordOrder", null);

        // Use the first slot that is not yet in the order list
        if (order != null) {
            for (String content : keywords) {
                // The first of the ten slot names not found in the order string is used. If all
                // ten are present, nothing is added.
                if (!order.contains(content)) {
                    key = content;
                    break;
                }
            }
            if (order.contains(key)) {
                return;
            }
        }

        // The manager is told a keyword was added before the preferences are written.
        if (isTabletLayout()) {
        	if(KeywordTrendsManager.getInstance()!=null)
        		KeywordTrendsManager.getInstance().onKeywordAdded();
        }
        else {
        	if(KeywordListManager.getInstance()!=null)
        		KeywordListManager.getInstance().onKeywordAdded();
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, inputString);

        if (order == null) {
            order = "";
        }

        // A comma is added only after an existing entry, so an empty or missing order gets no
        // leading separator.
        if (!order.isEmpty()) {
            order += ",";
        }

        order += key;
        editor.putString("dux.KeywordOrder", order);
        // commit writes synchronously, so updateButtonState below already counts the new entry.
        editor.commit();

        // Tablets refresh the button state here; phones leave that to the KeywordsChangeListener.
        if (isTabletLayout()) {
            updateButtonState();
        }
        else {
        	if (listener != null) {
        		listener.onKeywordsChanged();
        	}
        }
    }

    private boolean isTabletLayout() {
        return ((TvSideView)getActivity().getApplication()).isTabletMode();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected void measureScreenHeight(Context context) {
        //get screenHeight
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // Newer platforms read the height through getSize; older ones use the deprecated
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wm.getDefaultDisplay().getSize(point);
            screenHeight = point.y;
        } else {
            screenHeight  = wm.getDefaultDisplay().getHeight();
        }
    }
}
