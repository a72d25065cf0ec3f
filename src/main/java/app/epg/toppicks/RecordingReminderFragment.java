/*
 * Shows the user's season reminders as a list, with a pull-to-refresh, a per-row delete menu and a
 * multi-select delete mode. onStart calls setupList to build a fresh adapter over a new items
 * list, then reloadTrends reads every stored season id from ProcessorDbHelper, filters and sorts
 * the matching trends, and turns each into an EpgRelatedParceItem in items. The adapter and
 * openItem both look up trends by the same position as items. Selection lives in each item's
 * reserved flag, which row checkboxes toggle while actionMode is non-null. Deletion runs confirm
 * dialog, then deleteItems on a worker thread, then onDeleteFinished on the UI thread, which
 * reloads the list.
 */
package app.epg.toppicks;

import app.dialog.DialogFactory;
import app.dialog.ProgressDialog2;
import app.soap.TimeUtil;
import app.trends.TrendLauncher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.epg.ImageUrl;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.ProgramRelatedParceItem;
import com.draratro.tvsideview.common.epg.util.ProgramInfoUtils;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.epg.detail.RelatedProgramAdapter;
import com.draratro.tvsideview.functions.recording.reservation.RecordingReminderSelectData;
import com.draratro.tvsideview.functions.recording.reservation.RecordingRemainderIntentFactory;
import com.draratro.tvsideview.functions.watchnow.ui.ContentDownloader;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksServiceHelper;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.data.epg.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the list's item click listener and as the cancel listener of the loading dialog, where
 * cancelling empties itemsToDelete.
 */
public class RecordingReminderFragment extends FunctionFragment implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

    public static final String TAG = "b";
    /**
     * Replaced on every setupList, so it always wraps the current items list.
     */
    public ReminderAdapter adapter;
    /**
     * Set when a swipe refresh starts and cleared by resetRefresh; if still set when selection
     * mode ends, the spinner is shown again.
     */
    public boolean refreshPending;
    /**
     * The items list from the previous setupList, kept so restoreSelection can merge its state
     * into rebuilt items.
     */
    public List<EpgRelatedParceItem> previousItems;
    /**
     * The same instance is handed to the adapter, so reloadTrends clears and refills it in place
     * instead of replacing it.
     */
    public List<EpgRelatedParceItem> items;
    public LinearLayout emptyView;
    public Menu optionsMenu;
    public ProgressDialog2 loadingDialog;
    /**
     * Filled by deleteItems and drained there; onCancel clears it while holding its lock.
     */
    public List<EpgRelatedParceItem> itemsToDelete;
    /**
     * Non-null only while multi-select delete mode is active; rows, item clicks and openDetail all
     * change behaviour on it.
     */
    public ActionMode actionMode;
    public SwipeRefreshLayout swipeRefreshLayout;
    public PopupMenu popupMenu;
    /**
     * Filtered and sorted trends; null when the database returned no result.
     */
    public List<Trend<?>> trends;
    /**
     * 削除確認用ダイアログ
     */
    public AlertDialog alertDialog;

    /**
     * Only trends whose data is a Program are opened. With two or more airings the airing
     * selection screen is started with all of them. With zero or one airing the shared downloader
     * is marked pending and the trend goes to TrendLauncher. Example: 3 airings open the selection
     * screen, 1 airing goes to TrendLauncher.
     */
    public static void openTrend(final Context context, Trend trend) {
        if (context != null && trend != null && trend.data() instanceof Program) {
            Program program = (Program) trend.data();
            List<Airing> allAirings = program.allAirings(true);

            int airCount = allAirings.size();
            // True for any count of 2 or more.
            if (airCount != 0 && airCount != 1) {
                context.startActivity(RecordingRemainderIntentFactory.createIntent(context, RecordingReminderSelectData.buildRecordingReminderSelectData(allAirings)));
                return;
            }

            // May be null, in which case the launch proceeds without marking anything pending.
            ContentDownloader instance = TopPicksServiceHelper.getInstance();
            if (instance != null) {
                instance.markPending();
            }
            // The placement is the top-picks first layer, with no extra data and a position of -1.
            TrendLauncher.handleTrendItemClick(context, trend, ActionLogUtil.Placement.TOPPICKS_FIRST_LAYER, null, -1);
        }
    }

    /**
     * Opens the first trend stored for one season id and does nothing when the lookup returns null
     * or an empty list.
     */
    public static void openTrendBySeasonId(final Context context, String seasonId) {
        if (context != null && seasonId != null) {
            Trends trendsItemsBySeasonIds = ProcessorDbHelper.getInstance().getTrendsItemsBySeasonIds(seasonId);
            if (trendsItemsBySeasonIds == null || trendsItemsBySeasonIds.data().size() == 0) {
                return;
            }
            openTrend(context, trendsItemsBySeasonIds.data().get(0));
        }
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:recording_reminder";
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_recording_reminder_list;
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    /**
     * Rebuilds items from the local database only; it does no network work. It returns at once
     * when the fragment has no activity.
     */
    private void reloadTrends() {
        if (getActivity() == null) {
            return;
        }
        ProcessorDbHelper instance = ProcessorDbHelper.getInstance();
        List<String> allSeasonIds = instance.getAllSeasonIds(getContext());
        // Every stored season id is queried in one call.
        Trends itemsBySeasonIds = instance.getTrendsItemsBySeasonIds(allSeasonIds.toArray(new String[0]));

        // Filtering runs before sorting, so only kept trends are ordered.
        trends = itemsBySeasonIds != null ? sortTrends(filterTrends(itemsBySeasonIds.data())) : null;

        hideEmptyView();
        // Cleared in place because the adapter holds this same list.
        items.clear();
        if (trends != null) {
            int size = trends.size();
            for (int i = 0; i < size; i++) {
                EpgRelatedParceItem buildItem = buildItem(trends.get(i));
                // Duplicates, judged by EpgRelatedParceItem equality, are skipped.
                if (!items.contains(buildItem)) {
                    // Merges state from the previous list before the item is added, so a rebuild
                    // keeps what the old item held.
                    restoreSelection(buildItem);
                    items.add(buildItem);
                    buildItem.getProgram().getTitle();
                    buildItem.getProgram().getProgramId();
                }
            }
        }
        // The adapter needs the trends themselves because each row reads its Program from them by
        // position.
        adapter.setTrends(trends);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds rows through RelatedProgramAdapter, then overwrites title, date, status icon and menu
     * controls with data from the trend at the same position.
     */
    public class ReminderAdapter extends RelatedProgramAdapter {

        public ReminderAdapter(Context context, List<EpgRelatedParceItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rowView = super.getView(i, view, viewGroup);
            final EpgRelatedParceItem epgRelatedParceItem = getItem(i);
            // Without trends the base row is returned unchanged.
            if (trends == null) {
                return rowView;
            }

            // The title view shows the program title, and the date view falls back to the subtitle
            // when nothing is scheduled.
            final Program program = (Program) trends.get(i).data();
            ((TextView) rowView.findViewById(R.id.order)).setText(program.title());
            // 放送予定がない場合
            if (program.firstAiring() == null) {
                ((TextView) rowView.findViewById(R.id.date)).setText(program.subtitle());
            }

            // A start of zero or less means no known first air time, so the expired label is never
            // applied.
            final long firstAiredStart = program.firstAiredStart();
            if (firstAiredStart > 0) {
                Date currentDate = new Date();
                // The threshold is two days before the first air start. Example: first aired on
                // day 10 gives day 8, so from day 8 on, a program with no upcoming airings shows
                // the expired label.
                Date validDate = TimeUtil.addToDate(new Date(firstAiredStart), Calendar.DATE, -2);
                if (validDate != null && validDate.before(currentDate) && !program.hasAirings(true)) {
                    formatTitleView((TextView) rowView.findViewById(R.id.date));
                }
            }
            // NEW アイコンを非表示にする
            rowView.findViewById(R.id.new_mark).setVisibility(View.GONE);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.status);
            // Icon priority: an existing reservation first, then an upcoming airing, otherwise the
            // icon is hidden.
            if (TopPicksUpdater.hasReservation(RecordingReminderFragment.this.getContext(), program)) {
                imageView.setImageResource(R.drawable.side_ico_modified_save_program_16);
                imageView.setContentDescription(RecordingReminderFragment.this.getContext().getString(R.string.STRID_AF_removing));
                imageView.setVisibility(View.VISIBLE);
            } else if (program.firstAiring() != null) {
                // 予約アイコン表示
                imageView.setImageResource(R.drawable.side_ico_reserved_list_24);
                imageView.setContentDescription(RecordingReminderFragment.this.getContext().getString(R.string.STRID_QA_ot_progressing));
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            ImageView imageView2 = (ImageView) rowView.findViewById(R.id.more_menu);
            imageView2.setContentDescription(RecordingReminderFragment.this.getContext().getString(R.string.STRID_AP_season_info_more_desc, program.title()));
            final View findViewById = rowView.findViewById(R.id.line_more_menu);
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showItemMenu(epgRelatedParceItem, view);
                }
            });

            // 削除用チェックボックス
            final CheckBox checkBox = rowView.findViewById(R.id.delete_check);
            // A focusable checkbox inside a ListView row would take the row's clicks, and
            // onItemClick toggles it instead.
            checkBox.setFocusable(false);
            // The listener is replaced before setChecked below, so a recycled row cannot write its
            // check state into the item it showed before.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    epgRelatedParceItem.setReserved(isChecked);
                    if (actionMode != null) {
                        // The action mode title is the number of checked items as text.
                        actionMode.setTitle(countSelected() + "");
                    }
                }
            });
            checkBox.setChecked(epgRelatedParceItem.isReserved());
            if (actionMode != null) {
                checkBox.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.GONE);
                findViewById.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                // Outside selection mode each bound row clears its item's flag, so old selections
                // are dropped when the mode ends.
                epgRelatedParceItem.setReserved(false);
                imageView2.setVisibility(View.VISIBLE);
                findViewById.setVisibility(View.VISIBLE);
            }
            return rowView;
        }

        @Override
        public void openDetail(int i) {
            if (actionMode == null) {
                openItem(i);
            }
        }
    }

    /**
     * Converts each Airing to a ParceAiring with a formatted start and a duration in seconds.
     * Example: start 1,000,000 ms and end 2,800,000 ms give 1800. The airing id is copied as its
     * uuid.
     */
    public final List<ParceAiring> toParceAirings(List<Airing> list) {
        ArrayList arrayList = new ArrayList();
        for (Airing airing : list) {
            String convertToCsxDateFormat = DateTimeUtils.convertToCsxDateFormat(airing.startTime());
            long endTime = (airing.endTime() - airing.startTime()) / 1000;
            ParceAiring parceAiring = new ParceAiring(convertToCsxDateFormat, (int) endTime, airing.channel().id(), airing.channel().name(), null);
            parceAiring.setAiringUuid(airing.id());
            arrayList.add(parceAiring);
        }
        return arrayList;
    }

    /**
     * Uses the first genre's id, so the program must have at least one genre. The attached airing
     * is the one ProgramInfoUtils.selectAiring picks from all of the program's airings.
     */
    public final EpgRelatedParceItem buildItem(Trend<?> trend) {
        Program program = (Program) trend.data();
        return new EpgRelatedParceItem(new ProgramRelatedParceItem(program.id(), program.getImageUrl(ImageUrl.Size.SMALL), program.title(), program.subtitle(), null, program.genres().get(0).id(), null), ProgramInfoUtils.selectAiring(toParceAirings(program.allAirings(true)), true));
    }

    /**
     * emptyView is null until setupList has found it, hence the guard.
     */
    public final void showEmptyView() {
        View view = this.emptyView;
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    public final void hideEmptyView() {
        View view = this.emptyView;
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * The singleton database helper gets a content resolver here, before onStart queries it.
     * requireNonNull throws if the fragment has no context.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        ProcessorDbHelper instance = ProcessorDbHelper.getInstance();
        Context context = getContext();
        Objects.requireNonNull(context);
        instance.setContentResolver(context.getApplicationContext().getContentResolver());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Kept so refreshOptionsMenu can rebuild it later.
        this.optionsMenu = menu;
        refreshOptionsMenu(false);
        // A refresh still in progress keeps its flag. Otherwise the flag is cleared and the
        // spinner stopped.
        if (refreshPending) {
            markPendingRefresh();
        } else {
            resetRefresh();
        }
        super.onCreateOptionsMenu(this.optionsMenu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.recordReminderDelete) {
            // Enters selection mode, and the refresh makes every row show its checkbox.
            actionMode = getActivity().startActionMode(this.actionModeCallback);
            this.adapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroyOptionsMenu() {
        // Dropped so later calls do not touch a menu that no longer exists.
        optionsMenu = null;
        popupMenu = null;
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (actionMode == null) {
            openItem(i);
            return;
        }
        // In selection mode a tap toggles the checkbox, whose listener updates the item flag and
        // the title.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_check);
        checkBox.setChecked(!checkBox.isChecked());
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupList must run first because updateEmptyState uses the new adapter. The local data
        // shows at once, and a non-forced network update follows.
        setupList();
        updateEmptyState(true);
        loadTrendsFromNetwork(false);
        // The launcher badge is refreshed after the notification flag is cleared.
        clearNotificationFlag();
        FragmentActivity activity = getActivity();
        if (activity instanceof LauncherActivity) {
            ((LauncherActivity) activity).updateRecordingReminderBadge();
        }
    }

    /**
     * true shows the empty-view layout, false shows the text message used after a deletion.
     */
    public final void updateEmptyState(boolean useEmptyView) {
        reloadTrends();
        if (this.adapter.isEmpty()) {
            if (useEmptyView) {
                showEmptyView();
            } else {
                showEmptyMessage(R.string.STRID_recording_reminder_empty);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any open popup or selection mode is closed; finishing the mode runs onDestroyActionMode,
        // which resets flags and swipe state.
        PopupMenu popupMenu2 = this.popupMenu;
        if (popupMenu2 != null) {
            popupMenu2.dismiss();
        }
        ActionMode actionMode2 = this.actionMode;
        if (actionMode2 != null) {
            actionMode2.finish();
        }
    }

    public final void showEmptyMessageIfEmpty(int i) {
        if (this.adapter.isEmpty()) {
            showEmptyMessage(i);
        }
    }

    /**
     * Does nothing if the fragment has no view or the text view is absent.
     */
    public final void showEmptyMessage(int i) {
        if (getView() != null) {
            TextView textView = (TextView) getView().findViewById(R.id.broadcast_list_no_data_text);
            if (textView != null) {
                textView.setText(i);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void clearNotificationFlag() {
        // Writes false to the shared preference; apply stores it asynchronously.
        SharedPreferences.Editor edit = AppConfig.sSharedPreferences.edit();
        edit.putBoolean("recording_reminder_notification_flag", false);
        edit.apply();
    }

    /**
     * Bounds are checked against items, then the trend at the same index is opened.
     */
    private void openItem(int i) {
        if (getActivity() != null) {
            List<EpgRelatedParceItem> list = items;
            if (list != null && i < list.size() && items.get(i) != null) {
                Trend trend = trends.get(i);
                openTrend(getActivity(), trend);
            }
        }
    }

    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Group and item ids for the single delete action in the mode's menu.
        public static final int MENU_GROUP_ID = 153;

        public static final int MENU_ITEM_ID = 136;

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Stored here as well, because rows read actionMode while the mode is still being
            // created.
            RecordingReminderFragment.this.actionMode = actionMode;
            setPendingFlag(true);
            // リフレッシュ操作を無効化
            setRefreshEnabled(false);
            if (actionMode != null) {
                actionMode.setTitle(countSelected() + "");
            }
            // The activity theme switches for the action bar of this mode.
            getActivity().setTheme(R.style.WatchNow_InlineTheme);
            menu.clear();
            MenuItem add = menu.add(MENU_GROUP_ID, MENU_ITEM_ID, 0, R.string.STRID_AP_recording_reminder_menu_delete);
            // The same value used for the options menu item.
            add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            add.setIcon(R.drawable.selector_black_icon_ic_delete_24);
            add.setContentDescription(getActivity().getString(R.string.STRID_QA_ot_delete));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            RecordingReminderFragment.this.actionMode = actionMode;
            setPendingFlag(true);
            // With nothing selected the mode ends and nothing is deleted. Otherwise the count goes
            // into the message. Example: 3 checked rows give a message formatted with 3 and a list
            // of those 3 items.
            if (menuItem.getItemId() == MENU_ITEM_ID) {
                int a = countSelected();
                if (a <= 0) {
                    actionMode.finish();
                    return false;
                }
                showConfirmDialog(String.format(getResources().getString(R.string.STRID_AP_recording_reminder_dialog_multi), new Object[]{Integer.valueOf(a)}), getSelectedItems());
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clears the mode, re-enables pulling and clears every item's flag. If a refresh was
            // pending the spinner is shown again, and the refresh hides the checkboxes.
            RecordingReminderFragment.this.actionMode = null;
            setPendingFlag(false);
            // リフレッシュ操作を有効化
            setRefreshEnabled(true);
            for (EpgRelatedParceItem epgRelatedParceItem : items) {
                epgRelatedParceItem.setReserved(false);
            }
            if (refreshPending) {
                postRefreshing(true);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Ignored while a confirm dialog is already showing, and shows nothing for a null or empty
     * list. OK passes the list to deleteItems; cancel, back or an outside touch do nothing else.
     */
    public final void showConfirmDialog(String message, final List<EpgRelatedParceItem> list) {
        Dialog dialog = alertDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (list != null && list.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.STRID_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteItems(list);
                        }
                    });
            builder.setNegativeButton(R.string.STRID_cancel, null);
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    /**
     * Captures the old items list as previousItems before creating a new list and adapter. Then it
     * wires clicks, long press and swipe refresh, and hides both empty indicators. Nothing is set
     * up without an activity and a view.
     */
    private void setupList() {
        if (getActivity() != null && getView() != null) {
            previousItems = items;
            items = new ArrayList<>();
            adapter = new ReminderAdapter(getActivity(), this.items);
            ListView listView = (ListView) getView().findViewById(R.id.list_view_568);
            if (listView != null) {
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
                // 長押しで削除モードを開始
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
                        // Returning true consumes the long press, so onItemClick does not also
                        // fire.
                        actionMode = getActivity().startActionMode(actionModeCallback);
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                });
                swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
                setupSwipeRefresh();
                ((TextView) getView().findViewById(R.id.broadcast_list_no_data_text)).setVisibility(View.GONE);
                emptyView = (LinearLayout) getView().findViewById(R.id.empty_view_cd);
                hideEmptyView();
                resetRefresh();
            }
        }
    }

    /**
     * A pull starts a forced network update and marks the refresh pending; the update's callback
     * calls resetRefresh.
     */
    public final void setupSwipeRefresh() {

        if (swipeRefreshLayout == null) {
            return;
        }

        // くるくる部分の色
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getContext(), R.color.White));
        // 背景色
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
                ContextCompat.getColor(getContext(), R.color.Orange));
        // スワイプ時のイベントハンドラ
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadTrendsFromNetwork(true);
                        markPendingRefresh();
                    }
                }
        );
    }

    public final void loadTrendsFromNetwork(boolean isForced) {
        // The callback returns early once the fragment is detached. Online it reloads from the
        // database and may show the empty message; offline it keeps the current list and shows a
        // no-connection message and a toast.
        TopPicksUpdater.updateInBackground(getContext(), isForced, new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                hideEmptyView();
                resetRefresh();
                if (NetworkUtil.isConnected(getActivity())) {
                    reloadTrends();
                    showEmptyMessageIfEmpty(R.string.STRID_recording_reminder_empty);
                    return;
                }

                showEmptyMessageIfEmpty(R.string.STRID_mobile_No_Connection);
                ToastUtil.showToast(getActivity(), R.string.STRID_mobile_other_fail, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sorts a copy by start time, taking the first airing's start and falling back to
     * firstAiredStart. A start of 0 counts as unknown and goes last. Example: starts 100, 0 and 50
     * sort to 50, 100, 0.
     */
    public final List<Trend<?>> sortTrends(List<Trend<?>> list) {
        ArrayList arrayList = new ArrayList(list);
        Collections.sort(arrayList, new Comparator<Trend<?>>() {
            @Override
            public int compare(Trend<?> trend, Trend<?> trend2) {
                Program program = (Program) trend.data();
                Program program2 = (Program) trend2.data();
                Airing airing = program.firstAiring();
                long startTime = airing != null ? airing.startTime() : program.firstAiredStart();
                Airing airing2 = program2.firstAiring();
                long otherStartTime = airing2 != null ? airing2.startTime() : program2.firstAiredStart();
                long difference = startTime - otherStartTime;
                if (startTime == otherStartTime) {
                    return 0;
                }
                // When only the second program has no start time, the first goes ahead of it.
                if (otherStartTime == 0) {
                    return -1;
                }
                // The first goes after the second when its start is unknown or later.
                return (startTime == 0 || difference > 0) ? 1 : -1;
            }
        });
        return arrayList;
    }

    /**
     * Rebuilds the options menu with one delete item placed two below the configured maximum
     * order. It invalidates the activity menu only on request and does nothing before the menu
     * exists or when the fragment is detached.
     */
    public final void refreshOptionsMenu(boolean invalidate) {
        Menu menu = optionsMenu;
        if (menu != null && isAdded()) {
            menu.clear();
            MenuItem add = optionsMenu.add(0, R.id.recordReminderDelete, getResources().getInteger(R.integer.max_options_menu) - 2, R.string.STRID_AP_recording_reminder_menu_delete);
            add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            add.setIcon(R.drawable.selector_black_icon_ic_delete_24);
            add.setContentDescription(getActivity().getString(R.string.STRID_QA_ot_delete));
            if (invalidate) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Calls mergeWith on the new item once for each item of the previous list, in list order.
     */
    public final void restoreSelection(EpgRelatedParceItem epgRelatedParceItem) {
        List<EpgRelatedParceItem> list = previousItems;
        if (list != null) {
            for (EpgRelatedParceItem mergeWith : list) {
                epgRelatedParceItem.mergeWith(mergeWith);
            }
        }
    }

    private void markPendingRefresh() {
        this.refreshPending = true;
    }

    /**
     * Clears the pending flag and stops the spinner at once.
     */
    private void resetRefresh() {
        this.refreshPending = false;
        SwipeRefreshLayout layout = this.swipeRefreshLayout;
        if (layout != null) {
            layout.setRefreshing(false);
        }
    }

    /**
     * Posts the change to the view's queue instead of applying it during the current call.
     */
    private void postRefreshing(final boolean refreshing) {
        View view = this.swipeRefreshLayout;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Disabling also stops a running spinner, so none stays visible while pulling is off.
     */
    private void setRefreshEnabled(boolean enabled) {
        SwipeRefreshLayout layout = this.swipeRefreshLayout;
        if (layout != null) {
            layout.setEnabled(enabled);
            if (!enabled && this.swipeRefreshLayout.isRefreshing()) {
                postRefreshing(false);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the loading dialog drops whatever deleteItems has not yet taken from the
        // list.
        synchronized (this.itemsToDelete) {
            this.itemsToDelete.clear();
        }
    }

    public void dismissProgress() {
        Dialog progressDialog2 = this.loadingDialog;
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused. Back cancels it, an outside touch does not, and
     * cancelling calls onCancel.
     */
    public final void showProgressDialog() {
        if (this.loadingDialog == null) {
            if (getActivity() == null) {
                return;
            }
            this.loadingDialog = DialogFactory.create(getActivity());
            this.loadingDialog.setMessage(getActivity().getText(R.string.STRID_loading));
        }
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.setOnCancelListener(this);
        this.loadingDialog.show();
    }

    /**
     * Shows the loading dialog, then removes items from the front of the given list and collects
     * their program ids, leaving the caller's list empty. Example: 2 items give 2 ids. One worker
     * deletes them; a result of 0 is reported as success and anything else as failure.
     */
    public final void deleteItems(List<EpgRelatedParceItem> list) {
        showProgressDialog();
        this.itemsToDelete = list;
        if (this.itemsToDelete.size() > 0) {
            final List<String> arrayList = new ArrayList<>();
            int size = this.itemsToDelete.size();
            // The size check ends the loop as soon as the list is empty.
            for (int i = 0; i < size && this.itemsToDelete.size() != 0; i++) {
                arrayList.add(this.itemsToDelete.remove(0).getProgram().getProgramId());
            }
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    final int deleteSeasonIdBySpecifiedId = ProcessorDbHelper.getInstance().deleteSeasonIdBySpecifiedId(getContext(), arrayList.toArray(new String[0]));

                    onDeleteFinished(deleteSeasonIdBySpecifiedId == 0);
                }
            });
            // shutdown lets the submitted task finish and stops new ones.
            executor.shutdown();
        }
    }

    /**
     * Called from the worker thread, so the UI work is posted to the activity's UI thread. Nothing
     * happens once the fragment is detached.
     */
    public final void onDeleteFinished(final boolean succeeded) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swipe is re-enabled and the mode ended before the result toast; the list is then
                // reloaded with the text-message form of the empty state.
                setRefreshEnabled(true);
                if (actionMode != null) {
                    actionMode.finish();
                }
                if (succeeded) {
                    ToastUtil.showToast(getActivity(), R.string.STRID_AP_recording_reminder_delete_toast_done, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(getActivity(), R.string.STRID_AP_recording_reminder_delete_toast_fail, Toast.LENGTH_SHORT);
                }
                dismissProgress();
                updateEmptyState(false);
            }
        });
    }

    /**
     * Replaces the text with the expired label, allowing several lines with no ellipsis, in grey.
     * Auto-size limits and step come from resources; unit 2 is TypedValue.COMPLEX_UNIT_SP.
     */
    public final void formatTitleView(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setText(getString(R.string.STRID_AP_recording_reminder_expired_assumed));
        Resources resources = getResources();
        textView.setAutoSizeTextTypeUniformWithConfiguration(resources.getInteger(R.integer.toppick_min_textsize), resources.getInteger(R.integer.toppick_max_textsize), resources.getInteger(R.integer.toppick_show_textview), 2);
        Context context = getContext();
        Objects.requireNonNull(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.Grey));
        textView.setEllipsize(null);
        textView.setSingleLine(false);
    }

    /**
     * Returns a new list of the checked items, in list order.
     */
    public final List<EpgRelatedParceItem> getSelectedItems() {
        List<EpgRelatedParceItem> arrayList = new ArrayList<>();
        for (EpgRelatedParceItem next : items) {
            if (next.isReserved()) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    @Override
    public void onBecomeVisible() {
        // Any active selection mode is finished whenever the fragment becomes visible again.
        ActionMode actionMode2 = this.actionMode;
        if (actionMode2 != null) {
            actionMode2.finish();
        }
    }

    /**
     * Keeps a trend when its first air start is unknown (0 or less), falls within the last seven
     * days, or the program still has upcoming airings. Example: first aired 10 days ago with no
     * airings is dropped; 3 days ago is kept.
     */
    public final List<Trend<?>> filterTrends(List<Trend<?>> list) {
        ArrayList arrayList = new ArrayList();
        // 判定用の日付(1週間前の日付)
        Date validDate =
                TimeUtil.addToDate(new Date(), Calendar.DATE, -7);
        for (Trend<?> trend : list) {
            Program program = (Program) trend.data();
            final long j = program.firstAiredStart();
            if (j <= 0 || !(new Date(j)).before(validDate) || program.hasAirings(true)) {
                arrayList.add(trend);
            }
        }
        return arrayList;
    }

    /**
     * Counts items whose reserved flag is set, which is the selection count.
     */
    private int countSelected() {
        int size = items.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (items.get(i).isReserved()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Offers one delete entry; choosing it asks for confirmation for just this item. The popup is
     * stored so onStop can dismiss it, and the field is cleared after any choice.
     */
    public final void showItemMenu(final EpgRelatedParceItem epgRelatedParceItem, View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenu().add(0, 0, 0, R.string.reminder_menu_delete);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 0) {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(epgRelatedParceItem);
                    showConfirmDialog(getResources().getString(R.string.STRID_AP_recording_reminder_dialog), arrayList);
                }
                popupMenu = null;
                return false;
            }
        });
        popupMenu = popup;
    }
}
