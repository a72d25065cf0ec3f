/*
 * Lets the user add, rename, delete and reorder up to ten keywords kept in a SharedPreferences
 * file. That file stores one entry per key with its text, plus an order entry listing the keys
 * separated by commas. loadKeywords rebuilds two parallel lists of keys and texts, which
 * KeywordListAdapter draws. The first load also registers a preference listener, which onDestroy
 * removes. Add, edit and delete go through dialog fragments whose listeners rely on editPosition
 * and deletePosition being set first. Dragging moves entries in both lists together, and saveOrder
 * writes the new order back. On phone-sized screens adding is a menu action; otherwise it is a
 * button plus a trailing add row in the list.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.beamly.R;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.watchnow.ui.SortableListView;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.AddKeywordDialogFragment;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.DeleteKeywordDialogFragment;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.TileFragment;
import com.draratro.tvsideview.ui.HandleImageView;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class KeywordEditFragmentTablet extends FunctionFragment {

    static final String TAG = KeywordEditFragmentTablet.class.getSimpleName();
    /**
     * Cap checked by canAddKeyword, by the add menu action and by the adapter's add row.
     */
    private static final int MAX_KEYWORDS = 10;
    private static final int MENU_ADD_KEYWORD = 100;
    SortableListView listView;
    KeywordListAdapter adapter;
    /**
     * Preference keys in display order; keywordTexts holds the text for the key at the same index,
     * so the two lists must always change together.
     */
    List<String> keywords = new ArrayList<>();
    List<String> keywordTexts = new ArrayList<>();
    private LayoutInflater inflater;
    private View addItemView;
    /**
     * Set by updateKeyword: a rename leaves the order string unchanged, so without this flag
     * loadKeywords would skip the reload.
     */
    private boolean needsReload;
    /**
     * Order string of the last load, compared with the stored one so that unchanged data is not
     * reloaded.
     */
    private String lastOrder = "";
    /**
     * -1 means no row is selected; showDeleteDialog and showEditDialog read these indexes, so they
     * must be set before those calls.
     */
    int deletePosition = -1;
    int editPosition = -1;
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new KeywordPrefsListener(this);
    private final View.OnClickListener addClickListener = new AddClickListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private final AddKeywordDialogFragment.KeywordAddListener addKeywordListener = new AddKeywordHandler(this);
    private final AddKeywordDialogFragment.KeywordAddListener editKeywordListener = new EditKeywordHandler(this);
    private final View.OnClickListener deleteClickListener = new DeleteClickListener(this);
    private final DeleteKeywordDialogFragment.KeywordDeleteListener deleteKeywordListener = new DeleteKeywordHandler(this);
    /**
     * Set only by the listener constructor; after the system recreates the fragment with the empty
     * constructor it stays null, and notifyCallback does nothing.
     */
    private KeywordChangeListener callback;
    /**
     * Screen class at the last check, compared in onConfigurationChanged to detect a switch
     * between phone and tablet layouts.
     */
    private boolean isPhone;

    public KeywordEditFragmentTablet() {
    }

    @SuppressLint("ValidFragment")
    public KeywordEditFragmentTablet(KeywordChangeListener listener) {
        callback = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        isPhone = ScreenUtil.isPhoneScreen(getActivity());

        // Only the phone layout contributes the add action to the options menu; the tablet layout
        // uses the button instead.
        if (isPhoneLayout()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPhoneLayout()) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.IDMR_TEXT_KEYWORD_SETTINGS);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(com.draratro.tvsideview.phone.R.layout.tablet_edit_keyword_fragment, container, false);

        listView = (SortableListView) v.findViewById(com.draratro.tvsideview.phone.R.id.list);
        listView.setSpecialGravityValue(Gravity.TOP | Gravity.START);
        listView.setDragListener(new KeywordDragListener());
        // Sorting starts off; KeywordDragListener turns it off again when a drag ends.
        listView.setSortable(false);
        listView.setSortableMode(SortableListView.SortableMode.TOUCH);
        listView.setOnItemClickListener(itemClickListener);
        TextView dialogText = (TextView) v.findViewById(com.draratro.tvsideview.phone.R.id.textView1);
        Button addButton = (Button) v.findViewById(com.facebook.R.id.button);

        // Phone layout hides the add button and shows the instruction text; the other layout does
        // the reverse and wires the button.
        if (isPhoneLayout()) {
            addButton.setVisibility(View.GONE);
            dialogText.setText(R.string.IDMR_TEXT_MSG_KEYWORD_SETTINGS);
            dialogText.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            dialogText.setVisibility(View.GONE);
            addButton.setOnClickListener(new AddButtonClickListener(this));
        }
        setupList();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Removes the listener that loadKeywords(true) registered in setupList.
            getActivity().getSharedPreferences("dux.KeywordGroup", 0).unregisterOnSharedPreferenceChangeListener(prefsListener);

            // The dialogs' listeners hold this fragment, whose fields are cleared below, so any
            // dialog still showing is dismissed first; state loss is allowed because this can run
            // after state is saved.
            if (null != getActivity().getSupportFragmentManager()) {
                // Dismiss AddKeywordDialogFragment if it is showing.
                DialogFragment addDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AddKeywordDialogFragment.class.getSimpleName());
                if (null != addDialog) {
                    addDialog.dismissAllowingStateLoss();
                }

                // Dismiss DeleteKeywordDialogFragment if it is showing.
                DialogFragment deleteDialog = (DialogFragment) getActivity().getSupportFragmentManager()
                        .findFragmentByTag(DeleteKeywordDialogFragment.class.getSimpleName());
                if (null != deleteDialog) {
                    deleteDialog.dismissAllowingStateLoss();
                }
            }

            listView = null;
            adapter = null;
            keywords.clear();
            keywords = null;
            keywordTexts.clear();
            keywordTexts = null;
            addItemView = null;
            lastOrder = "";
            needsReload = false;
            deletePosition = -1;
            editPosition = -1;
            callback = null;
            inflater = null;
        }
    }

    final void notifyCallback() {
        if (null != callback) {
            callback.onChanged();
        }
    }

    /**
     * Loads the keywords, registering the preference listener, before the adapter exists so that
     * its first getCount already sees the data.
     */
    private void setupList() {
        loadKeywords(true);
        adapter = new KeywordListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Returns true only when the lists were rebuilt. For an order of "k1,k3,k2" where k3 has no
     * text, keywords becomes [k1, k2], and the whole string still becomes lastOrder. A missing
     * order leaves the lists as they are.
     */
    final boolean loadKeywords(boolean register) {
        boolean changed = false;

        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("dux.KeywordGroup", 0);
            if (register) {
                prefs.registerOnSharedPreferenceChangeListener(prefsListener);
            }

            String order = prefs.getString("dux.KeywordOrder", null);
            if (order != null && (!order.equals(lastOrder) || needsReload)) {
                needsReload = false;
                keywords.clear();
                keywordTexts.clear();
                String[] split = order.split(",");

                for (String key : split) {
                    String keyword = prefs.getString(key, null);
                    if (keyword != null) {
                        keywords.add(key);
                        keywordTexts.add(keyword);
                    }
                }
                lastOrder = order;
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Toggles the add row between enabled (normal style, hint hidden, click listener set) and full
     * (dimmed style, full message shown, no click). addItemView must already be set, which getView
     * does before calling this.
     */
    private void updateAddView() {
        TextView fullText = (TextView) addItemView.findViewById(com.draratro.tvsideview.phone.R.id.keywords_full_text);
        TextView addKeywordText = (TextView) addItemView.findViewById(R.id.text);
        ImageView addImage = (ImageView) addItemView.findViewById(R.id.add);
        if (canAddKeyword()) {
            setTextStyle(addKeywordText, R.style.TM_L_C4_Re);

            fullText.setVisibility(View.GONE);
            addImage.setImageResource(R.drawable.ic_onbutton_add_tablet_normal);
            addItemView.setOnClickListener(addClickListener);
        } else {
            setTextStyle(addKeywordText, R.style.TM_L_C2_Re);
            fullText.setVisibility(View.VISIBLE);
            addImage.setImageResource(R.drawable.ic_onbutton_add_tablet_disable);
            addItemView.setOnClickListener(null);
        }
    }

    @SuppressWarnings("deprecation")
    private void setTextStyle(TextView view, int resId) {
        if (null == getActivity()) {
            return;
        }

        // The one-argument setTextAppearance exists only from API 23; older versions need the
        // Context overload.
        if (Build.VERSION.SDK_INT >= 23) {
            view.setTextAppearance(resId);
        } else {
            view.setTextAppearance(getActivity(), resId);
        }
    }

    /**
     * With 9 keywords this is true; with 10 it is false.
     */
    final boolean canAddKeyword() {
        return keywords.size() < MAX_KEYWORDS;
    }

    /**
     * Reuses the add dialog, prefilled with the text at editPosition and wired to the edit
     * listener. It carries the add dialog's tag so onDestroy can find and dismiss it.
     */
    final void showEditDialog() {
        if (getActivity() != null && keywordTexts.size() > editPosition) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            DialogFragment dialog = new AddKeywordDialogFragment(editKeywordListener, keywordTexts.get(editPosition));
            ft.add(dialog, AddKeywordDialogFragment.class.getSimpleName());
            ft.commit();
        }
    }

    final void showAddDialog() {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            DialogFragment dialog = new AddKeywordDialogFragment(addKeywordListener);
            ft.add(dialog, AddKeywordDialogFragment.class.getSimpleName());
            ft.commit();
        }
    }

    /**
     * Writes the new text under the existing key, so the order entry stays the same and
     * needsReload forces the next load. Before applying the change it removes the temporary trend
     * items stored for that key and notifies that key's content.
     */
    private void updateKeyword(String keyword, int position) {
        if (getActivity() != null) {
            needsReload = true;
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("dux.KeywordGroup", 0).edit();
            String key = keywords.get(position);
            Logger.error(TAG, " updateKeyword callback " + keyword + " mitemposition key word " + position + " " + key);
            ProcessorDbHelper.getInstance().deleteTempTrendsItems(key);
            editor.putString(key, keyword);
            ContentFactory.getContent(key).notifyDataSetChanged();
            editor.apply();
        }
    }

    /**
     * Joins the keys with commas and no trailing comma: [a, b, c] gives "a,b,c", and an empty list
     * gives "".
     */
    private void saveOrder() {
        if (getActivity() != null) {
            String order = "";
            for (int i = 0; i < keywords.size(); i++) {
                String key = keywords.get(i);
                order = (i == keywords.size() - 1) ? order + key : order + key + ",";
            }
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("dux.KeywordGroup", 0).edit();
            editor.putString("dux.KeywordOrder", order);
            editor.apply();
        }
    }

    /**
     * Removes any delete dialog already shown in the same transaction, so only one is ever
     * attached, then shows a new one with the text at deletePosition; the transaction goes on the
     * back stack.
     */
    final synchronized void showDeleteDialog() {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            DeleteKeywordDialogFragment prev = (DeleteKeywordDialogFragment) getFragmentManager().findFragmentByTag(DeleteKeywordDialogFragment.class.getSimpleName());
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            DialogFragment dialog = new DeleteKeywordDialogFragment(deleteKeywordListener, keywordTexts.get(deletePosition));
            ft.add(dialog, DeleteKeywordDialogFragment.class.getSimpleName());
            ft.commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return com.draratro.tvsideview.phone.R.layout.tablet_edit_keyword_fragment;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:mykeyword";
    }

    @Override
    protected int getMenuMode() {
        return 0;
    }

    /**
     * Clears earlier items, then adds the add-keyword action, always shown in the action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.info(TAG, "onCreateOptionsMenu");
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, MENU_ADD_KEYWORD, Menu.NONE, R.string.IDMR_TEXT_KEYWORD);
        item.setIcon(R.drawable.ic_actionbar_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.info(TAG, "onOptionsItemSelected");

        if (getActivity() == null) {
            return false;
        }
        boolean handled = true;

        switch (item.getItemId()) {
            case MENU_ADD_KEYWORD: {
                Logger.info(TAG, "+ Add keyword pressed");

                // At the cap a long toast is shown instead of the dialog.
                if (keywords.size() < MAX_KEYWORDS) {
                    showAddDialog();
                } else {
                    ToastHelper.show(getActivity(), getActivity().getResources().getString(R.string.IDMR_TEXT_MSG_KEYWORD_FULL), Toast.LENGTH_LONG);
                }
            }
            break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Back always returns to the keyword settings function and consumes the event.
     */
    @Override
    protected boolean onBackPressed() {
        openKeywordSettings();
        return true;
    }

    @Override
    protected boolean onHomePressed() {
        // Home is consumed on both layouts, but it navigates only on the phone layout.
        if (isPhoneLayout()) {
            openKeywordSettings();
        }
        return true;
    }

    private boolean isPhoneLayout() {
        return ScreenUtil.isPhoneScreen(getActivity());
    }

    private void openKeywordSettings() {
        LauncherActivity activity = (LauncherActivity) getActivity();
        Bundle args = new Bundle();
        // Sent as false so the launched keyword function does not keep the menu.
        args.putBoolean("KEY_STAY_MENU", false);
        activity.launchFunction("service:sony.com:tvsideview:keyword", args, ExecuteType.unknown);
    }

    /**
     * When the screen changes between phone and tablet class, this fragment's layout no longer
     * fits, so the container is replaced with a TileFragment. commitAllowingStateLoss lets this
     * run even after state has been saved.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() != null) {
            boolean oldIsPhone = isPhone;
            isPhone = ScreenUtil.isPhoneScreen(getActivity());
            if (oldIsPhone != isPhone) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment tileFragment = new TileFragment();
                ft.replace(com.draratro.tvsideview.phone.R.id.fragment_container, tileFragment, getFragmentTag()).commitAllowingStateLoss();
            }
        }
    }

    public interface KeywordChangeListener {
        void onChanged();
    }

    class KeywordDragListener extends SortableListView.DragListener {

        private int dragStartPosition;

        private int dragTargetPosition;

        private boolean orderChanged;

        /**
         * Index where the dragged entry currently sits in both lists, updated after each move.
         */
        private int dragCurrentPosition;

        @Override
        public int onDragStart(int startingPosition) {
            dragStartPosition = startingPosition;
            dragTargetPosition = -1;
            dragCurrentPosition = startingPosition;
            orderChanged = false;
            listView.invalidateViews();
            return startingPosition;
        }

        @Override
        public int onDragMove(int currentPosition, int scrollingDirection) {
            String key;
            String title;
            int result = currentPosition;

            // Moves only when both indexes are valid and different, and the pair differs from the
            // last move, so repeated events do nothing. The second argument is used as the target
            // index. With [a, b, c], dragging from 0 to 2 removes a to give [b, c], then inserts
            // it at 2 to give [b, c, a]. A target past the last keyword, such as the add row at 3,
            // is clamped to 2.
            if (currentPosition >= 0 && scrollingDirection >= 0 && currentPosition != scrollingDirection &&
                    (currentPosition != dragStartPosition || scrollingDirection != dragTargetPosition)) {

                dragStartPosition = currentPosition;
                dragTargetPosition = scrollingDirection;
                result = scrollingDirection;

                if (dragTargetPosition >= keywords.size()) {
                    dragTargetPosition = keywords.size() - 1;
                }

                key = keywords.remove(dragCurrentPosition);
                title = keywordTexts.remove(dragCurrentPosition);

                keywords.add(dragTargetPosition, key);
                keywordTexts.add(dragTargetPosition, title);
                dragCurrentPosition = dragTargetPosition;

                orderChanged = true;
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }

            return result;
        }

        /**
         * Turns sorting off and saves the order only if at least one move happened.
         */
        @Override
        public boolean onDragEnd(int originPosition, int targetPosition) {
            listView.setSortable(false);
            if (orderChanged) {
                saveOrder();
            }
            listView.invalidateViews();
            return super.onDragEnd(originPosition, targetPosition);
        }
    }

    class KeywordViewHolder {

        TextView label;

        HandleImageView handle;

        ImageView deleteButton;

        /**
         * Rewritten on every bind, so listeners that reach the holder through view tags see the
         * row the view currently shows.
         */
        public int position;

        private KeywordViewHolder() {
        }
    }

    class KeywordListAdapter extends BaseAdapter {

        private KeywordListAdapter() {
        }

        @Override
        public int getCount() {
            // Outside the phone layout one extra row is appended for adding keywords.
            return isPhoneLayout() ? keywords.size() : keywords.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewGroup view1 = (ViewGroup) view;
            final int count = keywords.size();

            // At the cap the trailing row is never reused and is always inflated fresh.
            if (i >= count && count == MAX_KEYWORDS) {
                view1 = null;
            }

            if (view1 == null) {
                if (i < count) {
                    view1 = (ViewGroup) inflater.inflate(com.draratro.tvsideview.phone.R.layout.tablet_edit_keyword_item, viewGroup, false);
                    KeywordViewHolder holder = new KeywordViewHolder();
                    holder.label = (TextView) view1.findViewById(R.id.text);
                    holder.handle = (HandleImageView) view1.findViewById(com.draratro.tvsideview.phone.R.id.move);
                    holder.deleteButton = (ImageView) view1.findViewById(com.draratro.tvsideview.phone.R.id.delete);
                    view1.setTag(holder);
                    // The same holder is tagged on the row, label, delete button and handle so
                    // each listener can find the row's position.
                    holder.label.setTag(holder);
                    holder.deleteButton.setOnClickListener(deleteClickListener);
                    holder.deleteButton.setTag(holder);
                    holder.handle.setTag(holder);
                    holder.handle.setOnDispatchTouchListener(new HandleTouchListener(this));
                } else {
                    view1 = (ViewGroup) inflater.inflate(com.draratro.tvsideview.phone.R.layout.tablet_add_keyword_item, viewGroup, false);
                    addItemView = view1;
                    updateAddView();
                }
            }
            // Binding runs on every call: keyword rows get their position and text, and the add
            // row is refreshed to reflect the cap.
            if (i < count) {
                KeywordViewHolder vh = (KeywordViewHolder) view1.getTag();
                vh.position = i;
                vh.label.setText(keywordTexts.get(i));
            } else {
                addItemView = view1;
                updateAddView();
            }

            return view1;
        }

        @Override
        public int getViewTypeCount() {
            // +Add || normal
            return isPhoneLayout() ? 1 : 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Keyword rows are always enabled; the add row only below the cap. With 10 keywords,
            // position 10 is disabled.
            return keywords.size() > position || canAddKeyword();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a keyword row and type 1 is the trailing add row.
            return position < keywords.size() ? 0 : 1;
        }
    }
}
