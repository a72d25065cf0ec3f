/*
 * Shows the user's saved keywords as a checkable list with an extra "add" row at the bottom, and
 * reports a tapped keyword's position to a KeywordCallback. The ids and names come from the
 * "dux.KeywordGroup" preferences, in the comma-separated order stored under "dux.KeywordOrder". A
 * preference listener reloads the list whenever that order changes. The add row opens
 * AddKeywordDialogFragment, whose listener checks, stores and selects the new keyword. Adding is
 * allowed only while fewer than 10 keywords exist.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.AddKeywordDialogFragment;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.KeywordListHelper;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.KeywordUtil;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordListFragmentTablet extends Fragment {
	/**
	 * Receives the position of a tapped keyword, and position 0 after a keyword is added.
	 */
	KeywordCallback callback;
    private ListView keywordListView;
    KeywordListAdapter adapter;
    private LayoutInflater inflater;
    private View addItemView;
    /**
     * Parallel to keywordNames: the entry at index i of each list describes the same keyword, in
     * stored order.
     */
    private List<String> keywordIds = new ArrayList<String>();
    private List<String> keywordNames = new ArrayList<String>();
    /**
     * Row to check in the list; it can be set before the view exists and is applied in setupList.
     */
    int selectedPosition = 0;
    /**
     * Last order string that was loaded; loadKeywords compares against it so the lists are rebuilt
     * only when the stored order changes.
     */
    private String keywordOrder = "";

	public KeywordListFragmentTablet() {
		super();
	}

    /**
     * Passes the click callback and the row to check when the list is first built.
     */
    @SuppressLint("ValidFragment")
    public KeywordListFragmentTablet(KeywordCallback callback, int s_position) {
		this.callback=callback;
        this.selectedPosition = s_position;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Kept for the adapter, which inflates every row with it.
        inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_keyword_list, container, false);
        keywordListView = (ListView)v.findViewById(R.id.keywords_list);
        // Runs after keywordListView is found, because setupList configures that view.
        setupList();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        // Cleanup needs the activity for preferences and the fragment manager, so nothing is
        // released when the fragment is already detached.
        if(getActivity()!=null) {
            SharedPreferences spref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
            spref.unregisterOnSharedPreferenceChangeListener(preferenceListener);

            if(getActivity().getSupportFragmentManager()!=null) {
                // Found by the simple class name that showAddKeywordDialog uses as its tag; state
                // loss is allowed because the activity may already have saved its state.
                DialogFragment df = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AddKeywordDialogFragment.class.getSimpleName());
                if (df != null) {
                    df.dismissAllowingStateLoss();
                }
            }

            keywordListView = null;
            adapter = null;
            addItemView = null;
            keywordIds.clear();
            keywordIds = null;
            keywordNames.clear();
            keywordNames = null;
            selectedPosition = 0;
            keywordOrder = "";
            callback=null;
            inflater=null;
        }
	}

    /**
     * Reacts only to changes of the order key; loadKeywords(false) reloads without registering
     * this listener a second time.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("dux.KeywordOrder".equals(key)) {
                loadKeywords(false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void setupList() {
        // Must run before the adapter is created, since getCount and getView read keywordIds;
        // passing true also starts listening for order changes.
        loadKeywords(true);

        adapter = new KeywordListAdapter();
        keywordListView.setAdapter(adapter);
        keywordListView.setOnItemClickListener(itemClickListener);

        if (!adapter.isEmpty()) {
            keywordListView.setItemChecked(selectedPosition, true);
        }
    }

    /**
     * Returns true only when the lists were rebuilt. It returns false when detached, when no order
     * is stored, or when the order equals keywordOrder. An id without a name entry is dropped:
     * order "a,b,c" with no value for "b" gives ids [a, c].
     */
    private boolean loadKeywords(boolean registerPref) {
        boolean ret = false;
        if(getActivity() == null) return ret;

        SharedPreferences spref = getActivity().getSharedPreferences("dux.KeywordGroup", Context.MODE_PRIVATE);
        if (registerPref) {
            spref.registerOnSharedPreferenceChangeListener(preferenceListener);
        }

        String order = spref.getString("dux.KeywordOrder", null);
        if (order != null && !order.equals(keywordOrder)) {
            keywordIds.clear();
            keywordNames.clear();
            String[] ids = order.split(",");
            for (String id : ids) {
                String name = spref.getString(id, null);
                if (name != null) {
                    keywordIds.add(id);
                    keywordNames.add(name);
                }
            }

            keywordOrder = order;
            ret = true;
        }
        return ret;
    }

	/**
	 * The list count includes the add row, so with 3 keywords, position 3 can still be scrolled
	 * to.
	 */
	public void setSelectedPosition(int position) {
		// Ignore if already selected
		if (position == selectedPosition) {
			return;
		}

        selectedPosition = position;
		// Must be < n+1 (+1 to allow selection of the "Add keyword"
        // option)
        if (selectedPosition < keywordListView.getCount()) {
            keywordListView.setSelection(selectedPosition);
		}
	}

    /**
     * Stored as the row's tag so the click listener can read back the keyword index of a reused
     * view.
     */
    class KeywordItemViewHolder {
        public TextView label;
        public int position;
    }

	/**
	 * Rows 0 to n-1 are keywords and row n is the add row; the two view types keep recycled views
	 * of each kind apart.
	 */
	class KeywordListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
            // With 3 keywords the count is 4, and row 3 is the add row.
            int n = keywordIds.size();
            // One extra item for the "Add keyword" row at the bottom
            return n + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            int n = keywordIds.size();
            ViewGroup item = (ViewGroup)convertView;

            // Make sure we have a useable convert view
            if (position >= n && n == 10) {
                item = null;
            }
            if (item == null) {
                if (position < n) {
                    // We're being asked for a keyword view
                    item = (ViewGroup) inflater.inflate(R.layout.tablet_keyword_item, parent, false);

                    // Capture object for binding
                    KeywordItemViewHolder holder = new KeywordItemViewHolder();
                    holder.label = (TextView) item.findViewById(com.draratro.beamly.R.id.text);
                    item.setTag(holder);
                } else {
                    // Otherwise it's the "add" view
                    item = (ViewGroup) inflater.inflate(R.layout.tablet_add_keyword_item, parent, false);

                    // Capture view and update
                    addItemView = item;
                    // The add row needs no holder; addItemView is the only handle updateAddButton
                    // uses.
                    updateAddButton();
                }
            }

            // Update keyword position
            if (position < n) {
                KeywordItemViewHolder holder = (KeywordItemViewHolder) item.getTag();
                holder.position = position;
                holder.label.setText(keywordNames.get(position));
            } else {
                // Refreshed on every bind so the row shows the current limit state even when the
                // view is recycled.
                addItemView = item;
                updateAddButton();
            }
            return item;
		}

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Keyword rows are always clickable; the add row is clickable only below the limit.
            return (keywordIds.size() > position) || canAddKeyword();
        }

        @Override
        public int getItemViewType(int position) {
            // 0 for keyword items, 1 for add button
            return position < keywordIds.size() ? 0 : 1;
        }
	}

    /**
     * Requires addItemView, which exists only once getView has bound the add row. Below the limit
     * it shows the clickable style and the normal icon; at the limit it uses the disabled icon and
     * shows the "full" text.
     */
    private void updateAddButton() {
        TextView maxTxt = (TextView) addItemView.findViewById(R.id.keywords_full_text);
        TextView clickableTxt = (TextView) addItemView.findViewById(com.draratro.beamly.R.id.text);
        ImageView addIcon = (ImageView) addItemView.findViewById(com.draratro.beamly.R.id.add);

        // Can a keyword be added?
        if (canAddKeyword()) {
            // Yes, show the add button text
            setTextStyle(clickableTxt, com.draratro.beamly.R.style.TM_L_C4_Re);
            maxTxt.setVisibility(View.GONE);
            addIcon.setImageResource(com.draratro.beamly.R.drawable.ic_onbutton_add_tablet_normal);
        } else {
            // No, show the max keyword text
            setTextStyle(clickableTxt, com.draratro.beamly.R.style.TM_L_C2_Re);
            maxTxt.setVisibility(View.VISIBLE);

            // Disable icon
            addIcon.setImageResource(com.draratro.beamly.R.drawable.ic_onbutton_add_tablet_disable);
        }
    }

    /**
     * API 23 and later use the setTextAppearance call without a context; older versions pass the
     * activity. Nothing changes when the fragment is detached.
     */
    private void setTextStyle(TextView textView, int resid) {
        if(getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextAppearance(resid);
            } else {
                textView.setTextAppearance(getActivity(), resid);
            }
        }
    }

    private boolean canAddKeyword() {
        // Keyword count less than 10?
        return (keywordIds.size() < 10);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int n = keywordIds.size();
            // Keyword rows read their index from the holder tag, not from position. The add row
            // does nothing at the limit.
            if (position < n) {
                // This is a keyword item
                KeywordItemViewHolder holder = (KeywordItemViewHolder)view.getTag();
                selectedPosition = holder.position;
                callback.showKeyword(holder.position);
            } else if (canAddKeyword()) {
                // This is the add button
                showAddKeywordDialog();
            }
        }
    };

    final void showAddKeywordDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Tagged with the simple class name so onDestroy can find and dismiss this dialog.
        ft.add(new AddKeywordDialogFragment(dialogListener), AddKeywordDialogFragment.class.getSimpleName());
        ft.commit();
    }

    AddKeywordDialogFragment.KeywordAddListener dialogListener = new AddKeywordDialogFragment.KeywordAddListener() {
        @Override
        public boolean validateKeyword(Context context, String keyword) {
            return KeywordUtil.isKeywordName(context, keyword, true);
        }

        // An exact, case-sensitive match against the names already loaded.
        @Override
        public boolean isKeywordNameRegistered(Context context , String keyword) {
            if (!keywordNames.contains(keyword)) {
                return false;
            }
            return true;
        }

        @Override
        public void onKeywordAdd(boolean isOk ,String keyword) {
            // Nothing happens when detached, when the keyword is null, or when the dialog did not
            // confirm.
            if ((getActivity() != null) && (keyword != null)) {
                if (isOk) {
                    KeywordListHelper khelper = KeywordListHelper.newInstance(getActivity());
                    // The keyword is normalised by KeywordUtil before it is stored; a null id is
                    // handled as the 10-keyword limit.
                    String id = khelper.addKeyword(KeywordUtil.validateKeyword(keyword));
                    if (id != null) {
                        khelper.setAlreadyFavorite(id);

                        adapter.notifyDataSetChanged();

                        // Set selection to new item
                        selectedPosition = keywordIds.indexOf(id);
                        keywordListView.setItemChecked(selectedPosition, true);
                        callback.showKeyword(0);
                        // The add row is redrawn here as soon as the limit is reached, so it does
                        // not wait for the next getView.
                        if (!canAddKeyword()) {
                            updateAddButton();
                        }
                    }else{
                        // Keyword limit reached
                        Dialog dialog = KeywordUtil.getExceed10KeywordDialog(getActivity(), null, null, null);
                        dialog.show();
                    }
                }
            }
        }
    };
}
