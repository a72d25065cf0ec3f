/*
 * Shows an editable list of at most ten saved keywords kept in a private SharedPreferences group,
 * where one order entry holds a comma-separated list of content keys and each key holds one
 * keyword's text. loadKeywords parses that order into the parallel lists keywords and
 * keywordTexts. The add, rename and delete callbacks write only to preferences, and the registered
 * change listener then reloads the lists and refreshes the adapter. Dragging a row reorders the
 * lists in place, and saveKeywordOrder writes the new order back on drop. On non-phone screens the
 * adapter appends an add row and a back button is shown; on phones, adding is done from the
 * options menu.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.keyword.ConfirmDialog;
import app.keyword.KeywordFragment;
import app.keyword.KeywordInputDialog;

import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.ui.SortableListView;
import com.draratro.tvsideview.ui.HandleImageView;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Has two constructors: the no-argument one, and one that takes the listener told when the back
 * button is pressed.
 */
public class KeywordListTabletFragment extends FunctionFragment {
    public static final String TAG = "b";
    public static final int ADD_MENU_ITEM_ID = 100;

    /**
     * Caps the list in canAddKeyword and the Add menu item, and bounds the scan over the ten
     * content keys in addNameCallback.
     */
    public static final int MAX_KEYWORDS = 10;

    public SortableListView listView;
    /**
     * Parallel to keywordTexts: index i here is the preference key whose stored value is
     * keywordTexts at index i. loadKeywords and the drag listener keep both lists in step.
     */
    public List<String> keywords = new ArrayList<>();
    public List<String> keywordTexts = new ArrayList<>();
    /**
     * The order string from the last rebuild. loadKeywords skips rebuilding while the stored order
     * still equals it, unless dirty is set.
     */
    public String lastOrder = "";
    public KeywordAdapter adapter;
    public LayoutInflater inflater;
    /**
     * The add row view that was bound most recently; updateHeaderView restyles it.
     */
    public View rootView;
    /**
     * Screen class seen at creation, compared in onConfigurationChanged to detect a switch between
     * phone and non-phone layouts.
     */
    public boolean wasPhoneScreen;
    /**
     * Set when a keyword's text is rewritten, because a rename leaves the order string unchanged
     * and loadKeywords would otherwise skip the rebuild.
     */
    public boolean dirty;
    /**
     * Row chosen through its delete button; deleteCallback reads it.
     */
    public int editPosition = -1;
    /**
     * Row tapped for renaming; showNameDialog and editNameCallback read it.
     */
    public int selectedPosition = -1;

    /**
     * Fires on any change in the preference group. It refreshes the list only when loadKeywords
     * actually rebuilt it. It is registered through initAdapter and unregistered in onDestroy.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (loadKeywords(false)) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public final View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (canAddKeyword()) {
                showAddDialog();
            }
        }
    };

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectedPosition = position;
            showNameDialog();
        }

    };

    /**
     * Stores a new keyword under the first of the ten content keys whose name does not yet appear
     * in the order string. For example, with order "dux.Keyword0Content,dux.Keyword2Content" the
     * loop picks dux.Keyword1Content. Callers show this dialog only while canAddKeyword holds.
     */
    public final KeywordInputDialog.InputListener addNameCallback = new KeywordInputDialog.InputListener() {

        @Override
        public void onInput(String name) {

            if (getActivity() == null) {
                return;
            }

            String[] keywordContentKeys = new String[]{"dux.Keyword0Content", "dux.Keyword1Content", "dux.Keyword2Content", "dux.Keyword3Content", "dux.Keyword4Content", "dux.Keyword5Content", "dux.Keyword6Content", "dux.Keyword7Content", "dux.Keyword8Content", "dux.Keyword9Content"};
            SharedPreferences pref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
            String newKey = keywordContentKeys[0];
            String orderString = null;

            // use the first content key not yet present in the order list
            if ((orderString = pref.getString("dux.KeywordOrder", null)) != null) {
                for (int i = 0; i < MAX_KEYWORDS; i++) {
                    if (!orderString.contains(keywordContentKeys[i])) {
                        newKey = keywordContentKeys[i];
                        break;
                    }
                }
            } else {
                // With no stored order, the new key becomes the only entry and keeps the first
                // content key chosen above.
                orderString = "";
            }

            SharedPreferences.Editor edit = pref.edit();
            edit.putString(newKey, name);
            // Adds a comma only between entries, so the order never starts with one. "A" plus new
            // key "B" gives "A,B", and an empty order gives just "B".
            if (!orderString.isEmpty()) {
                orderString += ",";
            }
            orderString += newKey;
            edit.putString("dux.KeywordOrder", orderString);
            // The text and the extended order are applied together, so the change listener's
            // reload finds the text when it sees the new key.
            edit.apply();
        }
    };

    /**
     * Writes only when the entered text differs from the current one. The write goes through
     * updateKeywordContent, which also sets dirty so the reload happens.
     */
    public final KeywordInputDialog.InputListener editNameCallback = new KeywordInputDialog.InputListener() {

        @Override
        public void onInput(String name) {
            if (keywordTexts != null) {
                String oldName = keywordTexts.get(selectedPosition);
                if (!name.equals(keywordTexts.get(selectedPosition))) {
                    updateKeywordContent(name, selectedPosition);
                }
            }
        }
    };

    /**
     * Attached to each row's delete button. It reads the row position from the holder stored in
     * the button's tag, then asks for confirmation.
     */
    public final View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            KeywordViewHolder holder = (KeywordViewHolder) view.getTag();

            if (holder != null) {
                editPosition = holder.position;

                showDeleteDialog();
            }
        }
    };

    /**
     * Removes the confirmed keyword's text entry and cuts its key out of the order string. The
     * change listener then rebuilds the list.
     */
    public final ConfirmDialog.ConfirmListener deleteCallback = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirmed() {
            if (getActivity() == null) {
                return;
            }
            
            // The list can change while the dialog is open, so a position that is now out of range
            // does nothing.
            if (editPosition < 0 || keywords.size() <= editPosition) {
                return;
            }

            SharedPreferences pref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);

            String order = pref.getString("dux.KeywordOrder", null);
            SharedPreferences.Editor editor = pref.edit();
            String key = keywords.get(editPosition);
            ContentFactory.getContent(key).notifyDataSetChanged();
            editor.remove(key);
            String removedEntry;
            // Picks the substring to cut so that no stray comma remains. From "A,B,C", deleting B
            // (index 1) cuts "B," to give "A,C". Deleting C (the last of three) cuts ",C" to give
            // "A,B". A lone "A" is cut to "".
            if (editPosition < keywords.size() - 1) {
                removedEntry = key + ",";
            } else if (editPosition == keywords.size() - 1 && keywords.size() > 1) {
                removedEntry = "," + key;
            } else {
                removedEntry = key;
            }
            if (order != null) {
                order = order.replace(removedEntry, "");
            } else {
                order = "";
            }
            editor.putString("dux.KeywordOrder", order);
            editor.apply();

            if (UiServiceHelperTablet.getInstance() != null) {
                UiServiceHelperTablet.getInstance().clearLoadingState(key);
            }
        }
    };

    public KeywordAddListener addListener;

    public KeywordListTabletFragment() {
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so after recreation
     * addListener is null; notifyAddRequested checks for that.
     */
    @SuppressLint("ValidFragment")
    public KeywordListTabletFragment(KeywordAddListener addfactory) {
        super();
        addListener = addfactory;
    }

    /**
     * Called by the back button, which is shown only on non-phone screens.
     */
    public final void notifyAddRequested() {
        KeywordAddListener listener = this.addListener;
        if (listener != null) {
            listener.onKeywordEditDone();
        }
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:mykeyword";
    }

    @Override
    public int getNavigationLevel() {
        return 0;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.my_keyword_list_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only phone layouts set the action bar title and up arrow; the other layout uses its own
        // back button.
        if (isPhoneScreen()) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.IDMR_TEXT_MYKEYWORDS_MY_KEYWORDS);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter inflates its rows with this cached inflater.
        inflater = LayoutInflater.from(getActivity());
        wasPhoneScreen = isPhoneScreen();
        // The Add menu item exists only on phones; other screens use the add row in the list
        // instead.
        if (isPhoneScreen()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null) {
            return;
        }
        boolean newPhoneScreen = isPhoneScreen();
        // When the screen class flips, for example on a rotation that crosses the phone threshold,
        // a KeywordFragment is put in sub_container under this fragment's tag. The commit allows
        // state loss because it can run after state was saved.
        if (wasPhoneScreen != newPhoneScreen) {
            wasPhoneScreen = newPhoneScreen;
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.sub_container, new KeywordFragment(), getTag()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so that Add is its only item.
        menu.clear();
        MenuItem item = menu.add(0, ADD_MENU_ITEM_ID, 0, R.string.IDMR_TEXT_MYKEYWORDS_ADD);
        item.setIcon(R.drawable.btn_add_holo_dark);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(getActivity().getString(R.string.IDMR_TEXT_ADD_ITEM_TITLE));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getActivity() == null) {
            return false;
        }
        if (item.getItemId() == ADD_MENU_ITEM_ID) {
            // At ten keywords a toast is shown instead of the dialog; every other menu item is
            // still consumed by returning true.
            if (keywords.size() >= MAX_KEYWORDS) {
                ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.IDMR_TEXT_ERROR_MAX_ITEM), Toast.LENGTH_LONG);
            } else {
                showAddDialog();
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.my_keyword_list_fragment, container, false);
        listView = (SortableListView) root.findViewById(R.id.list_view);
        listView.setSpecialGravityValue(Gravity.START | Gravity.TOP);
        listView.setDragListener(new KeywordDragListener());
        // Starts not sortable. Touching a row's drag handle turns sorting on, and onDrop turns it
        // off again, so only handle touches start a drag.
        listView.setSortable(false);
        listView.setSortableMode(SortableListView.SortableMode.TOUCH);
        listView.setOnItemClickListener(itemClickListener);
        TextView titleText = (TextView) root.findViewById(R.id.add_text);
        Button backButton = (Button) root.findViewById(R.id.back_button);
        if (isPhoneScreen()) {
            backButton.setVisibility(View.GONE);
            titleText.setText(R.string.IDMR_TEXT_MYKEYWORD_HINT);
            titleText.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    notifyAddRequested();
                }
            });
        }
        // Must run after listView is assigned, since initAdapter sets the adapter on it.
        initAdapter();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getActivity() == null) {
            return;
        }

        SharedPreferences pref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        // Stops listening to the preference group, then dismisses any input or confirm dialog,
        // found by the class-name tags they were added with.
        pref.unregisterOnSharedPreferenceChangeListener(preferenceListener);

        DialogFragment nameDialog = null;
        DialogFragment confirmDialog = null;

        if (getActivity().getSupportFragmentManager() != null) {
            nameDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(KeywordInputDialog.class.getSimpleName());
            if (nameDialog != null) {
                nameDialog.dismissAllowingStateLoss();
            }

            confirmDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ConfirmDialog.class.getSimpleName());
            if (confirmDialog != null) {
                confirmDialog.dismissAllowingStateLoss();
            }
        }

        listView = null;
        adapter = null;
        keywords.clear();
        keywords = null;
        keywordTexts.clear();
        keywordTexts = null;
        rootView = null;
        lastOrder = "";
        dirty = false;
        editPosition = -1;
        selectedPosition = -1;
        addListener = null;
        inflater = null;
    }

    @Override
    public boolean isTransparent() {
        // On phone screens this check also launches the keyword pager function, as a side effect,
        // before returning true.
        boolean isPhoneScreen = isPhoneScreen();
        if (isPhoneScreen) {
            startPagerFunction();
        }
        return true;
    }

    public boolean onUpPressed() {
        startPagerFunction();
        return true;
    }

    /**
     * Registers the change listener only when asked. Returns true only when it rebuilt the lists,
     * which happens when an order exists and it differs from lastOrder or dirty is set. Keys with
     * no stored text are dropped. After the last keyword is deleted, the order "" splits into one
     * empty key, which has no text, so the lists end up empty. A missing order leaves the lists as
     * they were.
     */
    public final boolean loadKeywords(boolean register) {
        if (getActivity() == null) {
            return false;
        }

        SharedPreferences pref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        if (register) {
            pref.registerOnSharedPreferenceChangeListener(preferenceListener);
        }

        String keywordOrder = pref.getString("dux.KeywordOrder", null);
        if (keywordOrder != null && (!keywordOrder.equals(lastOrder) || dirty)) {
            dirty = false;
            keywords.clear();
            keywordTexts.clear();
            for (String keyword : keywordOrder.split(",")) {

                String contentString = pref.getString(keyword, null);
                if (contentString != null) {
                    keywords.add(keyword);
                    keywordTexts.add(contentString);
                }
            }
            lastOrder = keywordOrder;
            return true;
        }
        return false;
    }

    public final void initAdapter() {
        loadKeywords(true);
        adapter = new KeywordAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Sets dirty before the write so the listener's reload rebuilds even with an unchanged order.
     * It also deletes that key's temporary trend items and notifies its content object.
     */
    public final void updateKeywordContent(String content, int position) {
        if (getActivity() == null) {
            return;
        }

        dirty = true;

        SharedPreferences pref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String key = keywords.get(position);
        ProcessorDbHelper.getInstance().deleteTempTrendsItems(key);
        editor.putString(key, content);
        ContentFactory.getContent(key).notifyDataSetChanged();
        editor.apply();
    }

    /**
     * Joins the keys with commas and no trailing comma: [A, B, C] becomes "A,B,C", and an empty
     * list becomes "". The resulting preference change reloads the lists in that same order.
     */
    public final void saveKeywordOrder() {
        if (getActivity() == null) {
            return;
        }

        String data = "";
        for (int i = 0; i < keywords.size(); i++) {
            String keyword = keywords.get(i);
            if (i == keywords.size() - 1) {
                data += keyword;
            } else {
                data = data + keyword + ",";
            }
        }
        SharedPreferences.Editor pref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE).edit();
        pref.putString("dux.KeywordOrder", data);
        pref.apply();
    }

    private boolean isPhoneScreen() {
        return ScreenUtil.isPhoneScreen(getActivity());
    }

    /**
     * The holder is stored as the tag of the row, its text, its drag handle and its delete button.
     * Its position is reset on every bind because rows are recycled.
     */
    public class KeywordViewHolder {
        public TextView keywordText;
        public HandleImageView dragHandle;
        public ImageView deleteButton;
        public int position;
    }

    public class KeywordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (isPhoneScreen()) {
                return keywords.size();
            } else {
                // On non-phone screens one extra trailing row is the add row.
                return keywords.size() + 1;
            }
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
        public int getViewTypeCount() {
            // Phones have only keyword rows; other screens also use the add row type, which keeps
            // recycled keyword rows and the add row apart.
            boolean editable = isPhoneScreen();
            if (editable) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a keyword row; type 1 is the add row past the last keyword.
            if (position < keywords.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public boolean isEnabled(int i) {
            // Keyword rows are always enabled. The add row is enabled only below the maximum, so
            // with ten keywords position 10 is disabled.
            return keywords.size() > i || canAddKeyword();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // always create for add button - don't try to reuse
            if (position >= keywords.size() && keywords.size() == MAX_KEYWORDS) {
                convertView = null;
            }
            if (convertView == null) {
                if (position < keywords.size()) {
                    convertView = inflater.inflate(R.layout.my_keyword_list_item, parent, false);
                    KeywordViewHolder holder = new KeywordViewHolder();
                    holder.keywordText = (TextView) convertView.findViewById(R.id.name_text);
                    holder.dragHandle = (HandleImageView) convertView.findViewById(R.id.drag_handle_image);
                    holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_button);
                    convertView.setTag(holder);
                    holder.keywordText.setTag(holder);
                    holder.deleteButton.setOnClickListener(editClickListener);
                    holder.deleteButton.setTag(holder);
                    holder.dragHandle.setTag(holder);
                    holder.dragHandle.setOnDispatchTouchListener(new HandleImageView.OnDispatchTouchListener() {

                        @Override
                        public void onDispatchTouch() {
                            // Touching a handle makes the list sortable so that the drag can
                            // begin.
                            listView.setSortable(true);
                        }
                    });
                } else {
                    convertView = inflater.inflate(R.layout.my_keyword_list_add_item, parent, false);
                    rootView = convertView;
                    updateHeaderView();
                }
            }

            if (position < keywords.size()) {
                KeywordViewHolder holder = (KeywordViewHolder) convertView.getTag();
                holder.position = position;
                holder.keywordText.setText(keywordTexts.get(position));
            } else {
                // The add row is restyled on every bind because canAddKeyword may have changed
                // since it was inflated.
                rootView = convertView;
                updateHeaderView();
            }

            return convertView;
        }
    }

    /**
     * Tracks where the dragged keyword sits now in the lists. Each new from and to pair moves it
     * from currentPosition to the target, so the lists follow the drag while it is still going on.
     */
    public class KeywordDragListener extends SortableListView.DefaultDragListener {
        public int fromPosition;
        public int toPosition;
        public int currentPosition;
        public boolean moved;

        @Override
        public int onDragStart(int position) {
            fromPosition = position;
            toPosition = -1;
            currentPosition = position;
            moved = false;
            listView.invalidateViews();
            return position;
        }

        @Override
        public int onDragging(int from, int to) {
            if (from >= 0 && to >= 0) {
                if (from != to) {
                    // Repeated events with the same pair are ignored, so one hover does not move
                    // the item twice.
                    if (from != fromPosition || to != toPosition) {
                        fromPosition = from;
                        toPosition = to;
                        // Clamps the target to the last keyword so the add row can never be a
                        // target: with 3 keywords, a target of 3 becomes 2.
                        if (toPosition >= keywords.size()) {
                            toPosition = keywords.size() - 1;
                        }
                        String keyword = keywords.remove(currentPosition);
                        String keywordText = keywordTexts.remove(currentPosition);
                        keywords.add(toPosition, keyword);
                        keywordTexts.add(toPosition, keywordText);
                        currentPosition = toPosition;
                        moved = true;


                        adapter.notifyDataSetChanged();
                        listView.invalidateViews();
                        // Returns the target once the move is applied; all other cases return the
                        // source.
                        return to;
                    }
                }
            }

            return from;
        }

        @Override
        public boolean onDrop(int from, int to) {
            // Sorting is turned off again so that only a new handle touch can start the next drag.
            // The order is saved only if something moved.
            listView.setSortable(false);
            if (moved) {
                saveKeywordOrder();
            }
            listView.invalidateViews();
            return super.onDrop(from, to);
        }
    }

    public final boolean canAddKeyword() {
        return keywords.size() < MAX_KEYWORDS;
    }

    /**
     * Needs rootView set by getView. It switches the add row between its enabled and disabled
     * looks, and at the maximum removes its click handler so taps do nothing.
     */
    public final void updateHeaderView() {

        TextView subtitle = (TextView) rootView.findViewById(R.id.add_keyword_subtitle);
        TextView title = (TextView) rootView.findViewById(R.id.name_text);
        ImageView icon = (ImageView) rootView.findViewById(R.id.add_keyword_icon);

        if (canAddKeyword()) {
            // enable Add Keyword
            setTitleStyle(title, R.style.Theme_TvSideView_Text_MyKeyword_AddEnabledText);
            subtitle.setVisibility(View.GONE);
            icon.setImageResource(R.drawable.icon_list_add_set);
            if (getContext() != null) {
                icon.setContentDescription(getContext().getString(R.string.accessibility_add));
            }
            rootView.setOnClickListener(addClickListener);
        } else {
            // disable Add Keyword
            setTitleStyle(title, R.style.Theme_TvSideView_Text_MyKeyword_AddDisabledText);
            subtitle.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.icon_list_add_dis);
            if (getContext() != null) {
                icon.setContentDescription(getContext().getString(R.string.accessibility_add));
            }
            rootView.setOnClickListener(null);
        }
    }

    public final void setTitleStyle(TextView textView, int style) {
        if (getActivity() == null) {
            return;
        }
        textView.setTextAppearance(style);
    }

    /**
     * Assumes the host activity is a LauncherActivity, and launches the keyword pager function
     * with an empty bundle.
     */
    public final void startPagerFunction() {
        Bundle bundle = new Bundle();
        LauncherActivity la = (LauncherActivity) getActivity();
        la.launchFunction("service:sony.com:tvsideview:keyword", bundle, ExecuteType.unknown);
    }

    public final void showAddDialog() {
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        KeywordInputDialog dialog = new KeywordInputDialog(addNameCallback);
        // The class-name tag lets onDestroy find this dialog and dismiss it.
        transaction.add(dialog, KeywordInputDialog.class.getSimpleName());
        transaction.commit();
    }

    public final void showNameDialog() {
        // Opens the dialog, pre-filled with the current text, only when selectedPosition is within
        // the list.
        if (getActivity() != null && keywordTexts.size() > selectedPosition) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            KeywordInputDialog dialog = new KeywordInputDialog(editNameCallback, keywordTexts.get(selectedPosition));
            transaction.add(dialog, KeywordInputDialog.class.getSimpleName());
            transaction.commit();
        }
    }

    /**
     * Removes any confirm dialog already showing in the same transaction, so only one is present.
     * Adding to the back stack lets the back key close it.
     */
    public final synchronized void showDeleteDialog() {
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        ConfirmDialog previousDialog = (ConfirmDialog) getFragmentManager().findFragmentByTag(ConfirmDialog.class.getSimpleName());
        if (previousDialog != null) {
            transaction.remove(previousDialog);
        }
        transaction.addToBackStack(null);
        ConfirmDialog dialog = new ConfirmDialog(deleteCallback, keywordTexts.get(editPosition));
        transaction.add(dialog, ConfirmDialog.class.getSimpleName());
        transaction.commit();
    }
    
    /**
     * Implemented by the owner, which is told through onKeywordEditDone when the back button is
     * pressed.
     */
    public interface KeywordAddListener {
        void onKeywordEditDone();
    }



}
