/*
 * Shows an Add button that opens a text-input dialog, and stores each entered keyword in one of
 * ten private preference slots. The preference group also holds an order entry: a comma-separated
 * list of the slot keys in use, in the order they were filled. onClick adds the input dialog
 * through a fragment transaction and marks the phone or tablet helper pending. onInput then
 * receives the text, rejects duplicates and full lists, resets that helper and writes the keyword.
 * On phones the button state is refreshed from the entry count; on tablets the AddListener is
 * notified instead.
 */
package app.keyword;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone.UiServiceHelper;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.UiServiceHelperTablet;
import com.draratro.util.ScreenUtil;

@SuppressLint({"ValidFragment"})
public class KeywordAddFragment extends Fragment implements View.OnClickListener, KeywordInputDialog.InputListener {
    public static final String TAG = "b";
    public Button addButton;
    public TextView captionText;
    public TextView maxCaptionText;
    // Gets onKeywordAdded on tablet screens. It is null for the no-argument constructor and is
    // cleared in onDestroy.
    public AddListener dialog;

    public interface AddListener {
        void onKeywordAdded();
    }

    public KeywordAddFragment(AddListener addListener) {
        this.dialog = addListener;
    }

    public KeywordAddFragment() {
    }

    private boolean isPhone() {
        return ScreenUtil.isPhoneScreen(getActivity());
    }

    public void onInput(String keyword) {
        if (getActivity() != null) {
            // Ten fixed slot keys. Their count sets the keyword limit checked below.
            String[] keys = new String[]{"dux.Keyword0Content", "dux.Keyword1Content", "dux.Keyword2Content", "dux.Keyword3Content", "dux.Keyword4Content", "dux.Keyword5Content", "dux.Keyword6Content", "dux.Keyword7Content", "dux.Keyword8Content", "dux.Keyword9Content"};
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
            // Null until the first keyword is stored.
            String order = sharedPreferences.getString("dux.KeywordOrder", null);
            // Use the first keyword slot not yet listed in the order
            String slotKey = "dux.Keyword0Content";
            // When all ten slots are already listed, nothing is added.
            if (order != null) {
                int i = 0;
                // Example: with order "dux.Keyword0Content,dux.Keyword2Content", slot 0 is listed
                // and slot 1 is not, so the new keyword goes to dux.Keyword1Content and a freed
                // slot is reused.
                while (i < 10) {
                    String key = keys[i];
                    if (order.contains(key)) {
                        i++;
                    } else {
                        slotKey = key;
                        break;
                    }
                }
                if (i == 10) {
                    return;
                }
            }
            // Exact, case-sensitive match against every slot. An empty slot yields "", which
            // cannot equal the non-blank text the input dialog sends.
            for (String key : keys) {
                if (sharedPreferences.getString(key, "").equals(keyword)) {
                    return;
                }
            }
            // Runs before the new entry is written, so the phone button state is computed from the
            // count before this add.
            if (isPhone()) {
                updateAddButton();
            } else if (this.dialog != null) {
                this.dialog.onKeywordAdded();
            }
            if (isPhone()) {
                if (UiServiceHelper.getInstance() != null) {
                    UiServiceHelper.getInstance().reset();
                }
            } else if (UiServiceHelperTablet.getInstance() != null) {
                UiServiceHelperTablet.getInstance().reset();
            }
            // commit writes synchronously, so both the slot and the order are stored when onInput
            // returns.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(slotKey, keyword);
            if (order == null) {
                order = "";
            }
            // Example: order "dux.Keyword0Content" plus slot 1 becomes
            // "dux.Keyword0Content,dux.Keyword1Content". An absent or empty order gets no leading
            // comma.
            if (!order.isEmpty()) {
                order = order + ",";
            }
            edit.putString("dux.KeywordOrder", order + slotKey);
            edit.commit();
        }
    }

    // Requires addButton, so it is valid only after onCreateView. The click listener is attached
    // only below the limit. A full list disables the button and shows the max caption.
    public final void updateAddButton() {
        // The group holds the order entry plus one entry per keyword
        if (getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE).getAll().size() - 1 == 10) {
            this.addButton.setEnabled(false);
            if (this.captionText != null) {
                this.captionText.setVisibility(View.VISIBLE);
            }
            if (this.maxCaptionText != null) {
                this.maxCaptionText.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        this.addButton.setEnabled(true);
        this.addButton.setOnClickListener(this);
        if (this.captionText != null) {
            this.captionText.setVisibility(View.VISIBLE);
        }
        if (this.maxCaptionText != null) {
            this.maxCaptionText.setVisibility(View.GONE);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On tablet layouts this fragment adds no options menu.
        if (!isPhone()) {
            setHasOptionsMenu(false);
        }
    }

    public void onClick(View v) {
        FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Any input dialog already under this tag is removed first, so the transaction leaves only
        // one.
        KeywordInputDialog keywordInputDialog = (KeywordInputDialog) getFragmentManager().findFragmentByTag(KeywordInputDialog.class.getSimpleName());
        if (keywordInputDialog != null) {
            beginTransaction.remove(keywordInputDialog);
        }
        beginTransaction.addToBackStack(null);
        // Passes this fragment as the InputListener, so OK in the dialog calls onInput.
        beginTransaction.add(new KeywordInputDialog(this), KeywordInputDialog.class.getSimpleName());
        beginTransaction.commit();
        // The helper for the current screen type is marked pending. onInput resets it when a
        // keyword is stored.
        if (isPhone()) {
            if (UiServiceHelper.getInstance() != null) {
                UiServiceHelper.getInstance().markPending();
            }
        } else if (UiServiceHelperTablet.getInstance() != null) {
            UiServiceHelperTablet.getInstance().markPending();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // maxCaptionText may be absent from the layout; updateAddButton checks it for null.
        // captionText is used directly and must exist.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.keyword_add_fragment_layout1, container, false);
        this.addButton = (Button) viewGroup.findViewById(R.id.add_keyword_button);
        this.captionText = (TextView) viewGroup.findViewById(R.id.add_keyword_caption);
        this.captionText.setText(R.string.keyword_add_caption);
        this.maxCaptionText = (TextView) viewGroup.findViewById(R.id.max_keyword_caption);
        // Sets the initial button state from the stored keyword count.
        updateAddButton();
        return viewGroup;
    }

    public void onDestroy() {
        super.onDestroy();
        this.addButton = null;
        this.captionText = null;
        // Closes any open input dialog so it does not outlive this fragment. State loss is allowed
        // because this runs during destruction.
        if (getActivity().getSupportFragmentManager() != null) {
            DialogFragment dialogFragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(KeywordInputDialog.class.getSimpleName());
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
        this.dialog = null;
    }
}
