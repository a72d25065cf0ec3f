/*
 * Shows the user's friends as a selectable list inside a detail screen, so some can be picked for
 * an invitation. onCreate creates the friend list, the ordered selection set and the loader, and
 * registers a back-stack listener. onCreateView then wires the list, loading footer, error box and
 * OK button, and starts loading. loadFriends clears the old data, disables OK and shows the
 * spinner before a fresh loader runs. The static start() launches DetailActivity and keeps the
 * caller's listener in a static field, so every instance shares it.
 */
package com.draratro.tvsideview.functions.letswatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.tvsideview.common.service.ServiceType;
import com.draratro.tvsideview.common.sns.api.server.letswatch.DefaultLocaleChecker;
import com.draratro.tvsideview.common.sns.api.server.letswatch.LocaleHelper;
import com.draratro.tvsideview.common.sns.api.server.letswatch.model.Friend;
import com.draratro.tvsideview.common.util.Logger2;
import com.draratro.tvsideview.functions.BaseForAllDetailsFragment;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.DetailType;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LetsWatchFriendListFragment extends BaseForAllDetailsFragment {
    static final int MAX_FRIENDS = 5;

    /**
     * Set by start() just before the activity launches; a later start() replaces the listener for
     * every instance.
     */
    static InvitationListener callback;
    static final String TAG = "LetsWatchFriendListFragment";
    boolean loading = false;
    View.OnClickListener errorBoxClickListener = new ErrorBoxClickListener(this);
    ListView listView;
    View footerView;
    BaseAdapter adapter;
    View errorBox;
    View rootView;
    LinearLayout loadingLayout;
    Button okButton;
    FriendsLoader friendsLoader;
    /**
     * LinkedHashSet keeps friends in the order they were picked and stores a friend equal to one
     * already present only once.
     */
    Set<Friend> selectedFriends;
    List<Friend> friends;
    BackStackListener backStackListener;
    View.OnClickListener okClickListener = new OkClickListener(this);
    AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        friends = new ArrayList<Friend>();

        friendsLoader = new FriendsLoader(this);

        selectedFriends = new LinkedHashSet<Friend>();

        // The null check limits this instance to one registration; onDestroy removes it from the
        // same fragment manager.
        if (backStackListener == null) {
            backStackListener = new BackStackListener(this, getActivity().getSupportFragmentManager());
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        }
    }

    @Override
    public void onDestroy() {
        friends = null;

        selectedFriends = null;

        friendsLoader = null;

        // Removed while getActivity() still returns the activity, before super.onDestroy(), so the
        // manager that received the listener can be reached.
        if (backStackListener != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // footerView is cleared here, so getFooterView() inflates a new footer for the next
        // ListView.
        footerView = null;

        loadingLayout = null;

        listView = null;

        adapter = null;

        rootView = null;

        okButton = null;

        errorBox = null;

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lets_watch_friends_choose_fragment, container, false);

        rootView = view;

        listView = (ListView)view.findViewById(R.id.list);
        loadingLayout = (LinearLayout)view.findViewById(R.id.center_loading_layout);

        footerView = getFooterView();
        // The footer is added before setAdapter(), which older ListView versions require for
        // footers to show.
        listView.addFooterView(footerView);

        adapter = new FriendListAdapter(this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        errorBox = view.findViewById(R.id.error_box);
        errorBox.setOnClickListener(errorBoxClickListener);

        // The error box doubles as the empty view, shown whenever the adapter has no friends.
        listView.setEmptyView(errorBox);

        okButton = (Button)view.findViewById(R.id.friends_choose_ok);
        okButton.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
        okButton.setOnClickListener(okClickListener);

        // Must run after okButton and rootView are assigned above, because loadFriends uses both.
        loadFriends();

        return view;
    }

    void loadFriends() {
        // Clears old entries so a reload, such as one from the error box, does not add friends to
        // the previous list.
        friends.clear();
        setEmptyText(R.string.IDMR_TEXT_MSG_NO_FRIEND);

        // OK stays disabled while the list is being rebuilt.
        okButton.setEnabled(false);

        showLoading(true);

        // Each load gets a new loader, replacing the one created in onCreate.
        friendsLoader = new FriendsLoader(this);
        friendsLoader.load();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when the host activity has a Sherlock action bar; otherwise a
        // debug message is logged.
        if (getActivity() instanceof SherlockFragmentActivity) {
            ((SherlockFragmentActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.IDMR_TEXT_INVITE_FRIEND));
        } else {
            Logger2.d(TAG, "Warning cannot set title becouse activity is not SherlockFragmentActivity");
        }
    }
    @Override
    public DetailType getDetailType() {
        return DetailType.LETS_WATCH;
    }

    /**
     * The footer is inflated once per view and reused. A null parent means it gets no layout params from a
     * container.
     */
    private View getFooterView() {
        // Within one view lifetime the same footer is returned; onDestroyView nulls it so the next
        // view gets a new one.
        if (footerView != null) {
            return footerView;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_common_listview_loading_footer, null);

        return view;
    }

    private void showLoading(boolean needVisible) {
        // The views may no longer be usable
        if (isViewDestroyed()) {
            return;
        }

        // The spinner and the content are exclusive: showing one hides the button row and list
        // area, and the reverse.
        if (needVisible) {
            loadingLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.list_view_layout).setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.list_view_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs rootView, so it is only usable between onCreateView and onDestroyView; unlike
     * showLoading it does not check for a destroyed view.
     */
    void  setEmptyText(int msgId) {
        TextView text = (TextView)rootView.findViewById(R.id.empty_view);
        text.setText(msgId);
    }

    final void setTapToRefreshVisible(boolean needVisible) {
        // Has the same rootView precondition as setEmptyText.
        View group = rootView.findViewById(R.id.tap_to_refresh_group);

        if (needVisible) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
    }

    public static void start(FragmentActivity activity, final InvitationListener callback) {
        Intent intent = new Intent(activity, DetailActivity.class);

        // DetailActivity receives the service type and title in a nested bundle under the
        // "fragment_bundle" extra.
        Bundle args = new Bundle();
        args.putSerializable("service", ServiceType.LETS_WATCH);
        args.putString("detail_title", activity.getString(R.string.IDMR_TEXT_INVITE_FRIEND));
        intent.putExtra("fragment_bundle", args);

        // The listener is not put in the intent; it reaches the new fragment through the static
        // field.
        LetsWatchFriendListFragment.callback = callback;

        activity.startActivity(intent);
    }

    public static String getLocale() {
        // Falls back to US English, whose string form is "en_US", when the default locale is not
        // supported.
        if (!DefaultLocaleChecker.isSupported()) {
            return Locale.US.toString();
        }

        return LocaleHelper.getLocaleString();
    }
}
