/*
 * Shows an add-keyword button that opens AddKeywordDialogFragment and stores each new keyword in
 * the "dux.KeywordGroup" preferences. Keywords live in ten slot entries, plus one order entry that
 * lists the used slot keys separated by commas. When a keyword comes back, onKeywordAdded picks a
 * free slot and rejects duplicates. It then notifies UiServiceHelper or UiServiceHelperTablet and
 * writes slot and order together. On phone layout the button state is then recomputed from the
 * stored count; on tablet a KeywordsChangedListener is told instead.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone.UiServiceHelper;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.UiServiceHelperTablet;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ScreenUtil;

import java.util.Map;

@SuppressLint("ValidFragment")
public class AddKeywordFragment extends Fragment implements View.OnClickListener, AddKeywordDialogFragment.KeywordAddListener {

    private static final String TAG = AddKeywordFragment.class.getSimpleName();

    private Button addButton;

    private TextView messageView;

    private TextView fullView;

    /**
     * Set only by the one-argument constructor, and called only on tablet layout after a keyword
     * is written.
     */
    private KeywordsChangedListener listener;

    public AddKeywordFragment() {
        //do nothing
    }

    public AddKeywordFragment(KeywordsChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.add_keyword, container, false);
        addButton = (Button) view.findViewById(R.id.add_keyword_button);

        messageView = (TextView) view.findViewById(R.id.add_keyword_message);
        messageView.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_KEYWRODS_DESCRIPTION);

        fullView = (TextView) view.findViewById(R.id.add_keywords_full);

        updateButtonState();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!isPhoneLayout()) {
            setHasOptionsMenu(false);
        }
        Logger.debug(TAG, "onActivityCreated : ");
    }

    private void updateButtonState() {
        SharedPreferences pref = getActivity().getSharedPreferences("dux.KeywordGroup", 0);

        // One entry of the group holds the keyword order, the rest are keywords
        Map<String, ?> keys = pref.getAll();
        // Counts keywords as all entries minus the order entry. Ten slots plus the order give 11
        // entries, so extra is 10 and the button is disabled with the full message shown. With no
        // entries extra is -1, which enables the button.
        int extra = keys.size() - 1;

        if (extra == 10) {
            addButton.setEnabled(false);

            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
            }

            if (fullView != null) {
                fullView.setVisibility(View.VISIBLE);
            }
        } else {
            addButton.setEnabled(true);

            addButton.setOnClickListener(this);

            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
            }

            if (fullView != null) {
                fullView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, " onDestory");

        addButton = null;
        messageView = null;

        // Dismisses any open add dialog by its tag, which matches the tag used in onClick, so it
        // does not stay on screen holding this fragment as listener.
        if (getActivity().getSupportFragmentManager() != null) {
            DialogFragment addKeywordDialogFragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                    AddKeywordDialogFragment.class.getSimpleName());
            if (addKeywordDialogFragment != null) {
                addKeywordDialogFragment.dismissAllowingStateLoss();
            }
        }
        listener = null;
    }

    @Override
    public void onClick(View v) {

        FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
        // Any dialog already under the same tag is removed in the same transaction that adds the
        // new one, so at most one add dialog is tracked by that tag.
        AddKeywordDialogFragment oldAlert = (AddKeywordDialogFragment) getFragmentManager().findFragmentByTag(AddKeywordDialogFragment.class.getSimpleName());
        if (oldAlert != null) {
            fr.remove(oldAlert);
        }

        fr.addToBackStack(null);
        AddKeywordDialogFragment alert = new AddKeywordDialogFragment(this);

        fr.add(alert, AddKeywordDialogFragment.class.getSimpleName());
        fr.commit();
        if (isPhoneLayout()) {
            if (UiServiceHelper.getInstance() != null) {
                UiServiceHelper.getInstance().onAddKeywordStarted();
            }
        } else {
            if (UiServiceHelperTablet.getInstance() != null) {
                UiServiceHelperTablet.getInstance().onAddKeywordStarted();
            }
        }
    }

    @Override
    public void onKeywordAdded(String keyword) {

        // The dialog may report after this fragment has left its activity; without an activity
        // there are no preferences to write, so the keyword is dropped.
        if (getActivity() == null) {
            return;
        }

        Logger.info(TAG, " addKeyword " + keyword);

        String keys[] = {
                "dux.Keyword0Content", "dux.Keyword1Content", "dux.Keyword2Content", "dux.Keyword3Content", "dux.Keyword4Content", "dux.Keyword5Content", "dux.Keyword6Content",
                "dux.Keyword7Content", "dux.Keyword8Content", "dux.Keyword9Content"
        };

        SharedPreferences pref = getActivity().getSharedPreferences("dux.KeywordGroup", 0);
        String keywordOrderString = pref.getString("dux.KeywordOrder", null);

        String key = "dux.Keyword0Content";

        // Use the first slot that is not yet listed in the order
        if (keywordOrderString != null) {
            boolean foundKey = false;
            for (String k : keys) {
                // Matching is by substring of the order string: with order
                // "dux.Keyword0Content,dux.Keyword2Content" the loop picks dux.Keyword1Content.
                // With no order entry yet, slot 0 is used without scanning.
                if (!keywordOrderString.contains(k)) {
                    key = k;
                    foundKey = true;
                    break;
                }
            }
            // When all ten slots are already listed, nothing is added.
            if (!foundKey) {
                return;
            }
        }

        boolean repeat = false;
        for (String k : keys) {
            // A keyword equal to any stored slot value is ignored, before helpers are notified or
            // anything is written.
            if (pref.getString(k, "").equals(keyword)) {
                repeat = true;
                break;
            }
        }
        if (repeat) {
            return;
        }

        if (isPhoneLayout()) {
            if (UiServiceHelper.getInstance() != null) {
                UiServiceHelper.getInstance().onKeywordAdded();
            }
        } else {
            if (UiServiceHelperTablet.getInstance() != null) {
                UiServiceHelperTablet.getInstance().onKeywordAdded();
            }
        }

        // Slot and order are written in one editor and saved with commit(), so updateButtonState
        // below reads the new count synchronously.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, keyword);

        if (keywordOrderString == null) {
            keywordOrderString = "";
        }

        // The comma goes only between entries: a null order becomes "dux.Keyword0Content", and
        // adding slot 1 then gives "dux.Keyword0Content,dux.Keyword1Content".
        if (!keywordOrderString.isEmpty()) {
            keywordOrderString += ",";
        }

        keywordOrderString += key;
        editor.putString("dux.KeywordOrder", keywordOrderString);
        editor.commit();

        if (isPhoneLayout()) {
            updateButtonState();
        } else {

            if (listener != null) {
                listener.onKeywordsChanged();
            }
        }
    }

    /**
     * Decided afresh on every call from the current activity, so the phone and tablet branches
     * follow the screen at that moment.
     */
    private boolean isPhoneLayout() {
        return (ScreenUtil.isPhoneScreen(getActivity()));
    }

    public interface KeywordsChangedListener {
        public void onKeywordsChanged();
    }

}
