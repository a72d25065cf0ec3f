/*
 * Builds the navigation drawer from a list of functions, a separate list of linkable external
 * apps, and a search bar with a mic button. loadItems pulls both lists from the hosting
 * LauncherActivity. It drops fixed-function entries, keeping the css one to drive the search bar,
 * and hands the rest to two FunctionAdapter instances, which draw the rows, the selection
 * highlight and the badges. updateLayout then shows or hides the linkable-apps container, and
 * updateDrawerState adds or removes a spacer item with id 9999 at the end of the function list.
 * onCreateView must run first, because loadItems, the badge updates and configuration handling all
 * use the views and adapters it creates.
 */
package com.draratro.tvsideview.functions;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ExternalAppsUtil;
import com.draratro.util.ScreenUtil;

import app.shared.core.common.util.NetworkStateChecker;
import app.shared.core.common.util.DebugLog;
import app.shared.core.common.util.VoiceSearchUtil;
import app.shared.core.functions.MenuItemClickListener;
import app.shared.core.functions.FunctionChangeListener;
import app.shared.core.functions.LinkableAppsClickListener;
import app.shared.core.functions.SearchClickListener;
import app.shared.core.functions.FragmentVisibilityListener;
import app.shared.core.functions.MicClickListener;
import app.shared.core.functions.DataChangeListener;
import app.shared.core.functions.MenuButtonClickListener;
import app.shared.core.functions.FunctionItemFilter;
import app.shared.core.ui.ResourceHelper;
import app.shared.core.ui.data.DataChangeSource;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class DrawerFragment extends Fragment implements FragmentVisibilityListener {
    public static final String TAG = "DrawerFragment";
    /**
     * MODE_HIDE and MODE_SHOW are the only modes updateDrawerState acts on; PLACEHOLDER_ID has the
     * same value as the literal 9999 used to mark the spacer item.
     */
    public static final int MODE_HIDE = 1;
    public static final int MODE_SHOW = 2;
    public static final int PLACEHOLDER_ID = 9999;
    /**
     * One third: getNavBarHeight multiplies the navigation bar height by this to get the
     * container's bottom margin.
     */
    public static final float NAV_BAR_RATIO = 0.33333334f;
    public ListView functionListView;
    public FunctionAdapter functionAdapter;
    public ListView linkableAppsListView;
    public FunctionAdapter linkableAppsAdapter;
    public LinearLayout linkableAppsContainer;
    public View linkableAppsPadding;
    public FunctionItem cssItem;
    public RelativeLayout searchBar;
    public Button searchIconButton;
    public FrameLayout micButton;
    /**
     * Each listener is built with this fragment, so the search bar, search icon and mic button all
     * share the same handler instances.
     */
    public final View.OnClickListener searchClickListener = new SearchClickListener(this);
    public final View.OnClickListener micClickListener = new MicClickListener(this);
    public DataChangeSource.DataChangeCallback adapterListener = new DataChangeListener(this);

    /**
     * Set on the linkable-apps adapter through a FunctionChangeListener in initViews.
     */
    public interface DrawerListener {
        void onDrawerChanged();
    }

    /**
     * Backs both drawer lists. The context is held through a WeakReference, so every method that
     * needs it checks get() for null and falls back to returning early.
     */
    public static class FunctionAdapter extends BaseAdapter {
        public final WeakReference<Context> contextRef;
        public final LayoutInflater inflater;
        public FunctionList items;
        public DrawerListener listener;
        /**
         * Compared with each function row's service id in getView to choose the highlighted row;
         * null means no row is highlighted.
         */
        public String selectedId;
        /**
         * Badge flags apply to the whole adapter, but getView shows each one only on the row whose
         * service id matches it.
         */
        public boolean showDeviceBadge = false;
        public boolean showFeedBadge = false;
        public boolean showReminderBadge = false;

        /**
         * setItems runs removeUnlinkedItems at once, so the list passed in is filtered in place,
         * not copied.
         */
        public FunctionAdapter(Context context, FunctionList functionList) {
            contextRef = new WeakReference<>(context);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setItems(functionList, null);
        }

        /**
         * These static accessors let code holding an adapter reference read its
         * private-by-convention state.
         */
        public static FunctionList getItems(FunctionAdapter adapter) {
            return adapter.items;
        }

        public static WeakReference<Context> getContextRef(FunctionAdapter adapter) {
            return adapter.contextRef;
        }

        public static DrawerListener getListener(FunctionAdapter adapter) {
            return adapter.listener;
        }

        public void setListener(DrawerListener drawerListener) {
            this.listener = drawerListener;
        }

        @Override
        public int getCount() {
            // With no list set the adapter reports zero rows, so the ListView draws nothing.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever items are added or removed.
            return position;
        }

        /**
         * Needs items to be non-null; used only to append the 9999 spacer.
         */
        public void addItem(FunctionItem item) {
            items.add(item);
        }

        public void removeLastItem() {
            // Removes whatever item is last; callers check that it is the 9999 spacer before
            // calling.
            items.remove(getCount() - 1);
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts: type 0 for function rows and type 1 for category rows. This lets the
            // ListView hand back only a convertView of the same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            FunctionItem function = (FunctionItem) getItem(position);
            switch (function.getItemType()) {
                case Category:
                    return 1;
                case Function:
                    return 0;
                default:
                    return 0;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Only Function rows respond to clicks; Category rows and any other type are shown but
            // disabled.
            return ((FunctionItem) getItem(position)).getItemType() == FunctionItem.ItemType.Function;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            FunctionItem item = (FunctionItem) getItem(position);
            // A recycled convertView already has the right layout because getItemViewType keeps
            // the two row types apart.
            if (convertView == null) {
                if (item.getItemType() == FunctionItem.ItemType.Function) {
                    view = inflater.inflate(R.layout.drawer_function_item, null);
                } else if (item.getItemType() == FunctionItem.ItemType.Category) {
                    view = inflater.inflate(R.layout.drawer_category_item, null);
                } else {
                    DebugLog.warn(DrawerFragment.getLogTag(), "getView() - invalid ItemType: " + item.getItemType());
                    return null;
                }
            } else {
                view = convertView;
            }
            // Recycled rows may have been hidden before, so visibility is reset before binding.
            view.setVisibility(View.VISIBLE);
            Context context = contextRef.get();
            // If the context has been collected, the row comes back with its layout but with no
            // data bound.
            if (context == null) {
                DebugLog.warn(DrawerFragment.getLogTag(), "getView() - could not get Context from weak reference");
                return view;
            }
            FrameLayout popMenuButton = (FrameLayout) view.findViewById(R.id.pop_menu_button);
            // The oneseg and movie ids take their title and small icon from ExternalAppsUtil
            // instead of the item. They return early, so the selection colors and badges below
            // never apply to them.
            if (item.getServiceId().equals("service:sony.com:tvsideview:oneseg") || item.getServiceId().equals("service:sony.com:tvsideview:movie")) {
                TextView title = (TextView) view.findViewById(R.id.function_title);
                title.setText(getFunctionTitle(item.getServiceId()));
                title.setTextColor(ResourceHelper.getColor(context, R.color.ui_common_color_b1));
                ImageView icon = (ImageView) view.findViewById(R.id.function_icon);
                icon.setVisibility(View.GONE);
                ImageView iconSmall = (ImageView) view.findViewById(R.id.function_icon_small);
                iconSmall.setVisibility(View.VISIBLE);
                iconSmall.setImageDrawable(getSmallFunctionIcon(item.getServiceId()));
                view.setBackgroundColor(Color.TRANSPARENT);
                if (popMenuButton != null) {
                    popMenuButton.setVisibility(View.GONE);
                    popMenuButton.setOnClickListener(null);
                }
                return view;
            } else if (item.isExternalApp()) {
                TextView linkableAppsTitle = (TextView) view.findViewById(R.id.function_title);
                String packageName = item.getPackageName();
                int resId = item.getIconResId();
                if (!TextUtils.isEmpty(packageName) && resId > 0) {
                    Drawable appIcon = ExternalAppsUtil.loadAppIcon(context, packageName, resId);
                    ImageView icon2 = (ImageView) view.findViewById(R.id.function_icon_small);
                    if (icon2 != null) {
                        if (appIcon != null) {
                            icon2.setVisibility(View.VISIBLE);
                            icon2.setImageDrawable(appIcon);
                        } else {
                            icon2.setVisibility(View.GONE);
                        }
                    }
                    if (popMenuButton != null) {
                        popMenuButton.setVisibility(View.VISIBLE);
                        bindMenuClick(popMenuButton, linkableAppsTitle, item);
                    }
                }
            } else {
                // The small icon is cleared before lookup so a recycled row never shows the
                // previous item's icon; ids without a mapping hide it.
                ImageView iconSmall2 = (ImageView) view.findViewById(R.id.function_icon_small);
                if (iconSmall2 != null) {
                    iconSmall2.setImageDrawable(null);
                    Drawable functionIcon = getFunctionIcon(item.getServiceId());
                    if (functionIcon != null) {
                        iconSmall2.setVisibility(View.VISIBLE);
                        iconSmall2.setImageDrawable(functionIcon);
                    } else {
                        iconSmall2.setVisibility(View.GONE);
                    }
                }
                // The listener is cleared as well as hidden, so a recycled row cannot open the
                // menu for an earlier external app.
                if (popMenuButton != null) {
                    popMenuButton.setVisibility(View.GONE);
                    popMenuButton.setOnClickListener(null);
                }
            }
            // Only function rows get a title and selection state. The main icon is hidden first
            // and then reshown below only when a matching badge flag is on.
            if (item.getItemType() == FunctionItem.ItemType.Function) {
                TextView functionTitle = (TextView) view.findViewById(R.id.function_title);
                functionTitle.setText(item.getTitle());
                if (item.getServiceId().equals(selectedId)) {
                    functionTitle.setTextColor(ResourceHelper.getColor(context, R.color.ui_common_color_primary));
                    view.setBackgroundColor(ResourceHelper.getColor(context, R.color.drawer_background_selected));
                } else {
                    functionTitle.setTextColor(ResourceHelper.getColor(context, R.color.ui_common_color_b1));
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                ImageView iconMain = (ImageView) view.findViewById(R.id.function_icon);
                iconMain.setVisibility(View.GONE);
                iconMain.setImageDrawable(null);
            }
            // All three badges draw into the same function_icon view, each using its own
            // background drawable.
            if (showDeviceBadge && item.getServiceId().equals("service:sony.com:tvsideview:device")) {
                ImageView icon3 = (ImageView) view.findViewById(R.id.function_icon);
                icon3.setBackgroundResource(R.drawable.ic_list_new);
                icon3.setVisibility(View.VISIBLE);
            }
            if (showFeedBadge && item.getServiceId().equals("service:sony.com:tvsideview:feed")) {
                ImageView icon4 = (ImageView) view.findViewById(R.id.function_icon);
                icon4.setBackgroundResource(R.drawable.ic_list_new);
                icon4.setVisibility(View.VISIBLE);
            }
            if (showReminderBadge && item.getServiceId().equals("service:sony.com:tvsideview:recording_reminder")) {
                ImageView icon5 = (ImageView) view.findViewById(R.id.function_icon);
                icon5.setBackgroundResource(R.drawable.icn_menulist_notification);
                icon5.setVisibility(View.VISIBLE);
            }
            return view;
        }

        /**
         * The list is filtered in place, which is why loadItems passes freshly built lists instead
         * of the activity's own linkable-apps list.
         */
        public void setItems(FunctionList functionList, String selectedId2) {
            items = functionList;
            removeUnlinkedItems(items);
            selectedId = selectedId2;
        }

        public void setDeviceBadgeVisible(boolean visible) {
            showDeviceBadge = visible;
        }

        public void setFeedBadgeVisible(boolean visible) {
            showFeedBadge = visible;
        }

        public void setReminderBadgeVisible(boolean visible) {
            showReminderBadge = visible;
        }

        // Drops external app items that are not available, and categories left empty by that
        private void removeUnlinkedItems(final FunctionList items2) {
            // Unavailable items are first gathered in removeList so items2 is not changed while it
            // is being iterated. For example, if both apps under one category are unavailable,
            // both are removed and that category is then dropped as empty.
            Context context = contextRef.get();
            if (context != null && items2 != null) {
                FunctionItemFilter filter = new FunctionItemFilter(context);
                FunctionList removeList = new FunctionList();
                for (FunctionItem item : items2) {
                    if (item.isExternalApp() && !filter.isAvailable(item.getServiceId())) {
                        removeList.add(item);
                    }
                }
                if (!removeList.isEmpty()) {
                    items2.removeAll(removeList);
                    // removeCategoryIfEmpty runs once per removed item, so a category shared by
                    // several removed apps is checked several times.
                    for (FunctionItem item2 : removeList) {
                        items2.removeCategoryIfEmpty(item2.getCategory());
                    }
                }
            }
        }

        /**
         * Returns null for any other id or when the context has been collected.
         */
        private Drawable getSmallFunctionIcon(String id) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            if (id.equals("service:sony.com:tvsideview:oneseg")) {
                return ExternalAppsUtil.getOneSegIcon(context);
            }
            if (id.equals("service:sony.com:tvsideview:movie")) {
                return ExternalAppsUtil.getMovieIcon(context);
            }
            return null;
        }

        /**
         * Gives the display title for the two special ids; any other id gives null.
         */
        private String getFunctionTitle(String id) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            if (id.equals("service:sony.com:tvsideview:oneseg")) {
                return context.getString(R.string.IDMR_TEXT_FULLSEG_ONESEG);
            }
            if (id.equals("service:sony.com:tvsideview:movie")) {
                return ExternalAppsUtil.getMovieLabel(context);
            }
            return null;
        }

        /**
         * Maps a service id to its drawer icon. Several ids share one icon, for example both timer
         * ids use ic_drawer_timerlist. Unmapped ids return null, so getView hides the icon.
         */
        private Drawable getFunctionIcon(String id) {
            Context context = contextRef.get();
            if (context == null || id == null) {
                return null;
            }
            int resId;
            switch (id) {
                case "service:sony.com:tvsideview:remote":
                    resId = R.drawable.ic_drawer_remote;
                    break;
                case "service:sony.com:tvsideview:toppicks":
                case "service:sony.com:tvsideview:toppicks_my_library_only":
                    resId = R.drawable.ic_drawer_toppicks;
                    break;
                case "service:sony.com:tvsideview:improvedepg":
                    resId = R.drawable.ic_drawer_epg;
                    break;
                case "service:sony.com:tvsideview:keyword":
                    resId = R.drawable.ic_drawer_myprogramsearch;
                    break;
                case "service:sony.com:tvsideview:recording_reminder":
                    resId = R.drawable.icn_top_remainder;
                    break;
                case "service:sony.com:tvsideview:pocket":
                    resId = R.drawable.ic_drawer_bookmark;
                    break;
                case "service:sony.com:tvsideview:lorratro":
                    resId = R.drawable.ic_drawer_hybridcast;
                    break;
                case "service:sony.com:tvsideview:reclist":
                    resId = R.drawable.ic_drawer_recordedlist;
                    break;
                case "service:sony.com:tvsideview:wirelesstransferlist":
                case "service:sony.com:tvsideview:videowirelesstransferlist":
                    resId = R.drawable.ic_drawer_transfer;
                    break;
                case "service:sony.com:tvsideview:rectimer":
                case "service:sony.com:tvsideview:reminder":
                    resId = R.drawable.ic_drawer_timerlist;
                    break;
                case "service:sony.com:tvsideview:mydevice":
                    resId = R.drawable.ic_drawer_mydevice;
                    break;
                case "service:sony.com:tvsideview:homenetwork":
                    resId = R.drawable.ic_drawer_homenetwork;
                    break;
                case "service:sony.com:tvsideview:fmtuner":
                    resId = R.drawable.ic_drawer_fntuner;
                    break;
                case "service:sony.com:tvsideview:discinfo":
                    resId = R.drawable.ic_drawer_disc;
                    break;
                case "service:sony.com:tvsideview:usb":
                    resId = R.drawable.ic_drawer_usb;
                    break;
                case "service:sony.com:tvsideview:settings":
                    resId = R.drawable.ic_drawer_settings;
                    break;
                case "service:sony.com:tvsideview:device":
                    resId = R.drawable.ic_drawer_adddevice;
                    break;
                case "service:sony.com:tvsideview:imanual":
                    resId = R.drawable.ic_drawer_help;
                    break;
                default:
                    return null;
            }
            return ResourceHelper.getDrawable(context, resId);
        }

        /**
         * The click handler receives this adapter, the row's title view and the item, so it can
         * act on the row that was tapped.
         */
        private void bindMenuClick(FrameLayout button, TextView title, FunctionItem item) {
            button.setOnClickListener(new MenuButtonClickListener(this, title, item));
        }
    }

    /**
     * Both badge callbacks route through updateFeedBadge, which changes the adapter flag only when
     * a feed item is present.
     */
    @Override
    public void enableFeedBadge() {
        updateFeedBadge(true);
    }

    @Override
    public void disableFeedBadge() {
        updateFeedBadge(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.drawer, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Looks up the views through the activity's drawer root layout rather than through this
        // fragment's own view.
        ViewGroup searchBarFragment = (ViewGroup) getActivity().findViewById(R.id.drawer_root_layout).findViewById(R.id.fragment);
        RelativeLayout searchlayout = (RelativeLayout) searchBarFragment.findViewById(com.socdm.d.adgeneration.R.id.search_bar);
        FrameLayout layout = (FrameLayout) searchBarFragment.findViewById(R.id.mic_btn);
        TextView title = (TextView) searchBarFragment.findViewById(R.id.linkable_apps_title);
        // getDimension reads the current configuration, so padding and margins are reapplied after
        // a configuration change to pick up values for the new configuration. Relative values are
        // set only on API 17 and above; plain left/right padding is set only below that, and plain
        // margins on every level.
        if (Build.VERSION.SDK_INT >= 17) {
            searchlayout.setPaddingRelative((int) getResources().getDimension(R.dimen.drawer_outer_padding), 0, 0, 0);
        } else {
            searchlayout.setPadding((int) getResources().getDimension(R.dimen.drawer_outer_padding), 0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            layout.setPaddingRelative(0, 0, (int) getResources().getDimension(R.dimen.drawer_outer_padding), 0);
        } else {
            layout.setPadding(0, 0, (int) getResources().getDimension(R.dimen.drawer_outer_padding), 0);
        }
        // The cast requires the linkable-apps title to sit inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 17) {
            params.setMarginStart((int) getResources().getDimension(R.dimen.drawer_outer_padding));
            params.setMarginEnd((int) getResources().getDimension(R.dimen.drawer_outer_padding));
        }
        // Left and right margins are set on every API level, after the start and end margins.
        params.setMargins((int) getResources().getDimension(R.dimen.drawer_outer_padding), 0, (int) getResources().getDimension(R.dimen.drawer_outer_padding), 0);
        // The new configuration can change the phone, landscape or compact checks, so the drawer
        // state and margins are worked out again.
        updateLayout();
    }

    /**
     * After the superclass call, both lists lose their item click listeners, so taps on rows no
     * longer reach the fragment.
     */
    @Override
    public void Qa() {
        super.Qa();
        functionListView.setOnItemClickListener(null);
        linkableAppsListView.setOnItemClickListener(null);
    }

    /**
     * Order matters: both adapters and the search bar must exist before loadItems, which fills
     * them and reads searchBar.
     */
    private void initViews(View view) {
        functionListView = (ListView) view.findViewById(R.id.menu_list);
        // The host activity must be a LauncherActivity; both lists and the current selection come
        // from it.
        functionAdapter = new FunctionAdapter(getActivity(), ((LauncherActivity) getActivity()).getFunctionList());
        functionListView.setAdapter(functionAdapter);
        functionListView.setOnItemClickListener(new MenuItemClickListener(this));
        linkableAppsContainer = (LinearLayout) view.findViewById(R.id.linkable_apps);
        linkableAppsListView = (ListView) view.findViewById(R.id.linkable_apps_list);
        linkableAppsPadding = view.findViewById(R.id.linkable_apps_list_padding);
        linkableAppsAdapter = new FunctionAdapter(getActivity(), ((LauncherActivity) getActivity()).getLinkableAppsList());
        linkableAppsAdapter.setListener(new FunctionChangeListener(this));
        linkableAppsListView.setAdapter(linkableAppsAdapter);
        linkableAppsListView.setOnItemClickListener(new LinkableAppsClickListener(this));
        searchBar = (RelativeLayout) view.findViewById(com.socdm.d.adgeneration.R.id.search_bar);
        searchBar.setOnClickListener(searchClickListener);
        micButton = (FrameLayout) view.findViewById(R.id.mic_btn);
        micButton.setOnClickListener(micClickListener);
        // The mic button stays visible unless voice search is disabled; the search bar and icon
        // still work either way.
        if (VoiceSearchUtil.isVoiceSearchDisabled()) {
            micButton.setVisibility(View.GONE);
        }
        searchIconButton = (Button) view.findViewById(R.id.search_icon);
        searchIconButton.setOnClickListener(searchClickListener);
        loadItems();
    }

    /**
     * Does nothing if the fragment is detached or either activity list is null, leaving the
     * adapters as they were.
     */
    public void loadItems() {
        if (getActivity() == null) {
            return;
        }
        FunctionList functionList = ((LauncherActivity) getActivity()).getFunctionList();
        if (functionList == null) {
            return;
        }
        FunctionList linkableAppsList = ((LauncherActivity) getActivity()).getLinkableAppsList();
        if (linkableAppsList == null) {
            return;
        }
        FunctionList newFunctionList = new FunctionList();
        Iterator<FunctionItem> it = functionList.iterator();
        while (it.hasNext()) {
            FunctionItem item = it.next();
            // Fixed functions never appear as rows. The css entry instead makes the search bar
            // visible and is kept in cssItem.
            if (item.getItemType() == FunctionItem.ItemType.FixedFunction) {
                String code = item.getServiceId();
                if (code.equals("service:sony.com:tvsideview:css")) {
                    searchBar.setVisibility(View.VISIBLE);
                    cssItem = item;
                }
            } else {
                newFunctionList.add(item);
            }
        }
        // A category left at the top is removed so the list starts with a function. This reads
        // index 0, so the filtered list must not be empty.
        if (newFunctionList.get(0).getItemType() == FunctionItem.ItemType.Category) {
            newFunctionList.remove(0);
        }
        // The selection comes from the current fragment's service id, or from the activity's
        // current function item when no fragment is shown. The cast requires that fragment to be a
        // FunctionFragment.
        String selectedId = null;
        Fragment currentFragment = ((LauncherActivity) getActivity()).getCurrentFragment();
        if (currentFragment != null) {
            selectedId = ((FunctionFragment) currentFragment).getServiceId();
        } else {
            selectedId = ((LauncherActivity) getActivity()).getCurrentFunctionItem().getServiceId();
        }
        TextView text = (TextView) searchBar.findViewById(R.id.search_text);
        // When the EPG is not enabled for the saved country code, the search hint text is
        // replaced; otherwise the layout's own text stays.
        if (!CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
            text.setText(R.string.IDMR_TEXT_COMMON_SEARCH_STRING);
        }
        // When css is the current selection, the search bar uses the same colors as a selected
        // row; otherwise it gets the normal color and ripple background.
        if ("service:sony.com:tvsideview:css".equals(selectedId)) {
            text.setTextColor(ResourceHelper.getColor(getActivity(), R.color.ui_common_color_primary));
            searchBar.setBackgroundColor(ResourceHelper.getColor(getActivity(), R.color.drawer_background_selected));
        } else {
            text.setTextColor(ResourceHelper.getColor(getActivity(), R.color.ui_common_color_b1));
            searchBar.setBackgroundResource(R.drawable.ripple_selector);
        }
        // notifyDataSetChanged is needed after setItems, because swapping the list alone does not
        // redraw the ListView.
        functionAdapter.setItems(newFunctionList, selectedId);
        functionAdapter.notifyDataSetChanged();
        // A copy is passed so that removeUnlinkedItems filters the copy and leaves the activity's
        // list unchanged.
        linkableAppsAdapter.setItems(new FunctionList(linkableAppsList), null);
        linkableAppsAdapter.notifyDataSetChanged();
        // Runs after filtering, so the container's visibility reflects only the apps that remain.
        updateLayout();
    }

    private void updateLayout() {
        // The check uses the filtered list. For example, if every external app is unavailable, the
        // list is empty, the container is hidden and the spacer logic runs with MODE_HIDE.
        if (!FunctionAdapter.getItems(linkableAppsAdapter).isEmpty()) {
            updateNavBarMargin();
            linkableAppsContainer.setVisibility(View.VISIBLE);
            updateDrawerState(MODE_SHOW);
            return;
        }
        linkableAppsContainer.setVisibility(View.GONE);
        updateDrawerState(MODE_HIDE);
    }

    private void updateNavBarMargin() {
        // Only on API 21 and above: with a navigation bar, the bottom margin is a third of its
        // height, except on a phone in landscape or compact layout, where it is 0. Without a
        // navigation bar it is always 0.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linkableAppsContainer.getLayoutParams();
            if (((LauncherActivity) W()).hasNavigationBar()) {
                // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so a phone in portrait
                // that is not compact still gets the margin.
                if (!ScreenUtil.isPhoneScreen(getActivity()) || (getResources().getConfiguration().orientation != 2 && !NetworkStateChecker.isCompactLayout((LauncherActivity) getActivity()))) {
                    params.bottomMargin = getNavBarHeight();
                } else {
                    params.bottomMargin = 0;
                }
            } else {
                params.bottomMargin = 0;
            }
        }
    }

    // The last function item with id 9999 is an empty spacer kept above the navigation bar
    private void updateDrawerState(int mode) {
        // There are three cases: phone in landscape or compact layout, device with a navigation
        // bar, and neither. Only the navigation-bar case uses mode; the others always remove the
        // spacer and hide the padding view.
        LauncherActivity activity = (LauncherActivity) getActivity();
        if (activity != null) {
            // This reads the last item, so the function list must be non-empty.
            if (ScreenUtil.isPhoneScreen(activity) && (activity.getResources().getConfiguration().orientation == 2 || NetworkStateChecker.isCompactLayout(activity))) {
                if (((FunctionItem) functionAdapter.getItem(functionAdapter.getCount() - 1)).getId() == 9999) {
                    functionAdapter.removeLastItem();
                    functionAdapter.notifyDataSetChanged();
                }
                linkableAppsPadding.setVisibility(View.GONE);
            } else if (activity.hasNavigationBar()) {
                FunctionItem padding = (FunctionItem) functionAdapter.getItem(functionAdapter.getCount() - 1);
                switch (mode) {
                    case MODE_HIDE:
                        if (padding.getId() != 9999) {
                            // The spacer is recognized only by its id 9999, which every branch
                            // compares against the last item.
                            functionAdapter.addItem(FunctionItem.create("", "", 9999, ""));
                            functionAdapter.notifyDataSetChanged();
                            linkableAppsPadding.setVisibility(View.GONE);
                        }
                        return;
                    case MODE_SHOW:
                        if (padding.getId() == 9999) {
                            functionAdapter.removeLastItem();
                            functionAdapter.notifyDataSetChanged();
                        }
                        // The padding view gets its size before it is made visible.
                        updateNavBarPadding();
                        linkableAppsPadding.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            } else {
                // With no navigation bar no spacer is needed, so any leftover one is removed.
                if (((FunctionItem) functionAdapter.getItem(functionAdapter.getCount() - 1)).getId() == 9999) {
                    functionAdapter.removeLastItem();
                    functionAdapter.notifyDataSetChanged();
                }
                linkableAppsPadding.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the system navigation_bar_height dimension when it exists, otherwise the measured
     * height of the gradient view. For example, a height of 144 px times 0.33333334 truncates to
     * 48.
     */
    private int getNavBarHeight() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : getActivity().findViewById(R.id.navigation_bar_gradient).getHeight();
        return (int) (((float) height) * NAV_BAR_RATIO);
    }

    /**
     * Sets the padding view to the full navigation bar height, matching the parent's width. This
     * differs from the one-third value used for the container margin.
     */
    private void updateNavBarPadding() {
        if (Build.VERSION.SDK_INT >= 21) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, getResources().getDimensionPixelSize(resourceId));
                linkableAppsPadding.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The flag is set for the whole adapter, and the loop notifies once for each feed item it
     * finds. With no feed item the flag is left unchanged.
     */
    public void updateFeedBadge(boolean isUnread) {
        if (functionAdapter == null) {
            return;
        }
        int count = functionAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (((FunctionItem) functionAdapter.getItem(i)).getServiceId().equals("service:sony.com:tvsideview:feed")) {
                functionAdapter.setFeedBadgeVisible(isUnread);
                functionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike the feed and reminder badges, this one also updates the row on screen directly
     * instead of calling notifyDataSetChanged.
     */
    public void updateAddDeviceBadge(boolean addDeviceFunction) {
        if (functionAdapter == null) {
            DebugLog.error(TAG, "updateAddDeviceItem() : mFunctionAdapter == null !!!!");
            return;
        }
        int count = functionAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (((FunctionItem) functionAdapter.getItem(i)).getServiceId().equals("service:sony.com:tvsideview:device")) {
                if (addDeviceFunction) {
                    functionAdapter.setDeviceBadgeVisible(true);
                } else {
                    functionAdapter.setDeviceBadgeVisible(false);
                }
                // The child index is relative to the first visible row. For example, item 7 with
                // first visible position 3 gives child 4. Rows off screen give null and get the
                // badge from getView when scrolled into view.
                View v = functionListView.getChildAt(i - functionListView.getFirstVisiblePosition());
                if (v == null) {
                    DebugLog.debug(TAG, "found FunctionItem, but not found View item.");
                } else {
                    ImageView icon = (ImageView) v.findViewById(R.id.function_icon);
                    if (icon != null) {
                        if (addDeviceFunction) {
                            icon.setBackgroundResource(R.drawable.ic_list_new);
                            icon.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the icon's space in the row, unlike the GONE that
                            // getView uses when it resets the row.
                            icon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the feed badge pattern: the adapter flag is set and the list redrawn for each
     * recording_reminder item found.
     */
    public void updateReminderBadge(boolean reminder) {
        if (functionAdapter == null) {
            return;
        }
        int count = functionAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (((FunctionItem) functionAdapter.getItem(i)).getServiceId().equals("service:sony.com:tvsideview:recording_reminder")) {
                functionAdapter.setReminderBadgeVisible(reminder);
                functionAdapter.notifyDataSetChanged();
            }
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * These static accessors give code holding a fragment reference access to its adapters,
     * container, css item and drawer state.
     */
    public static FunctionAdapter getFunctionAdapter(DrawerFragment fragment) {
        return fragment.functionAdapter;
    }

    public static FunctionAdapter getLinkableAppsAdapter(DrawerFragment fragment) {
        return fragment.linkableAppsAdapter;
    }

    public static LinearLayout getLinkableAppsContainer(DrawerFragment fragment) {
        return fragment.linkableAppsContainer;
    }

    public static FunctionItem getCssItem(DrawerFragment fragment) {
        return fragment.cssItem;
    }

    /**
     * Exposes updateDrawerState; mode should be MODE_HIDE or MODE_SHOW, since other values do
     * nothing in the navigation-bar case.
     */
    public static void refreshDrawerState(DrawerFragment fragment, int mode) {
        fragment.updateDrawerState(mode);
    }
}
