/*
 * Shows the signed-in user's liked programs in a list and lets the user open, set alarms for, or
 * delete them. On start the list comes from the local like-list store when no update is flagged
 * and the store has entries; otherwise a program fetch task loads it over the network. Each load
 * runs setupListView first, which swaps in a fresh items list and adapter and keeps the old list
 * in previousItems so matching entries can copy their earlier state. Program details, alarm
 * lookups and channel signals decorate each entry. Deletion drains the shared pendingItems queue
 * one item at a time behind a cancellable progress dialog, and a handler posts refreshRunnable
 * from onStart until onPause.
 */
package com.draratro.tvsideview.functions.sns.pocket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.csx.enclave.client.util.actionlog.tv.LikeFlag;
import com.draratro.csx.enclave.client.util.actionlog.tv.ReservationFlag;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.sel.espresso.util.GenreThumbnailUriCreator;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActivityLogs.LikeLogEntry;
import com.draratro.tvsideview.common.alarm.AlarmUtils;
import com.draratro.tvsideview.common.alarm.db.AlarmItem;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.ProgramDef;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.ProgramDef.AiringDef;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.ProgramIdDef;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.detail.ProgramDetailClient;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.intention.IntentionServiceAccessor;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.tvsideview.common.device.DeviceRecordUtil2;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.ProgramRelatedParceItem;
import com.draratro.tvsideview.common.epg.EpgRegionUtil;
import com.draratro.tvsideview.common.epg.util.ProgramInfoUtils;
import com.draratro.tvsideview.common.launcher.DetailLauncher;
import com.draratro.tvsideview.common.launcher.ProgramLaunchParams;
import com.draratro.tvsideview.common.sns.likelist.db.LikeListDb;
import com.draratro.tvsideview.common.util.AiringTime;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.NetworkTypeUtil;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.DetailUtils;
import com.draratro.tvsideview.functions.epg.detail.RelatedItemAdapter;
import com.draratro.tvsideview.functions.settings.social.PocketSettings;
import com.draratro.tvsideview.functions.sns.login.LoginPromptBuilder;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.RemoteSupport;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.DialogHelper;
import com.draratro.tvsideview.util.notification.UpdateNotifier;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment is its own row-click listener and also the cancel listener of the deletion progress
 * dialog; a cancel there empties the pending deletion queue.
 */
public class PocketListFragment extends FunctionFragment
		implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {
	private static final String TAG = PocketListFragment.class.getSimpleName();
	public static final int NO_SELECTION = -1;
	/**
	 * Sixty times 1000 ms is one minute, the delay scheduleRefresh uses before refreshRunnable
	 * runs again.
	 */
	private static final int REFRESH_INTERVAL_MS = 60 * 1000;

	com.draratro.tvsideview.functions.sns.login.LoginHelper loginManager;
	private Handler handler;
	private Menu menu;
	private MenuItem refreshMenuItem;
	private View footerView;

	/**
	 * Read from the login helper in onCreate; setupListView, fetchFromNetwork and updateOnUiThread
	 * all branch on it, and buildMenu adds refresh and clear only when it is true.
	 */
	boolean loggedIn;
	/**
	 * Set once a fetch task is executed and cleared by the like-list and login-prompt paths;
	 * onCreateOptionsMenu uses it to bring back the spinning refresh icon after the menu is
	 * rebuilt.
	 */
	boolean isFetching;
	/**
	 * Backing list of the current adapter; setupListView replaces it with a new list and a new
	 * adapter on every load.
	 */
	List<EpgRelatedParceItem> items;
	/**
	 * Deletion queue consumed from the front by deleteNextItem and emptied by onCancel; both lock
	 * on this list object.
	 */
	List<EpgRelatedParceItem> pendingItems;
	/**
	 * The items list from before the last setupListView call, read by mergePrevious so equal
	 * entries in the new list copy its state.
	 */
	private List<EpgRelatedParceItem> previousItems;
	LinearLayout loadingLayout;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	private com.draratro.tvsideview.common.alarm.AlarmScheduler alarmManager;
	FavoriteListAdapter adapter;
	/**
	 * Stays -1 until setupListView reads the expected like count; updateFooter compares the
	 * adapter count against it, so while it is -1 any count removes the footer.
	 */
	int favoriteCount = -1;
	/**
	 * Favorite EPG channels, loaded just before a new fetch task is created and used to resolve
	 * channel signals for airings; null until the first fetch.
	 */
	List<EpgChannel> favoriteChannels = null;
	/**
	 * Non-null while the clear selection mode is active; the adapter then shows checkboxes and row
	 * taps toggle them instead of opening the program.
	 */
	ActionMode actionMode;
	/**
	 * The last popup shown by showItemMenu, kept so onStop can dismiss it.
	 */
	PopupMenu popupMenu;
	/**
	 * Created lazily by fetchFromNetwork; refresh cancels and nulls it so the next fetch builds a
	 * new task.
	 */
	com.draratro.tvsideview.common.csx.task.ProgramFetchTask fetchTask;

	final ActionMode.Callback actionModeCallback = new DeleteModeCallback(this);

	Runnable refreshRunnable = new PeriodicRefreshRunnable(this);


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		loginManager = new com.draratro.tvsideview.functions.sns.login.LoginHelper(getActivity());
		handler = new Handler();
		// Login state and the alarm scheduler are set up once here, before any load.
		loggedIn = loginManager.isLoggedIn();
		alarmManager = new com.draratro.tvsideview.common.alarm.AlarmScheduler(getActivity());
		PocketSettings.setOpened(getActivity(), true);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pending update notifications are cleared before choosing between the cached list and a
		// network refresh.
		new UpdateNotifier(getActivity()).clear();

		// The cached path needs both no pending update flag and a non-empty local store; either
		// condition failing triggers a full refresh.
		if (!PocketSettings.isUpdateRequired(getActivity()) && LikeListDb.hasItems(getActivity())) {
			loadFromLikeList();
		} else {
			refresh();
		}

		// startUpdates posts refreshRunnable right away rather than after the one-minute delay.
		startUpdates();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the callbacks keeps refreshRunnable from running while the fragment is paused.
		stopUpdates();
	}

	@Override
	public void onStop() {
		super.onStop();

		// dismiss the popup menu and the action mode when stopped
		if (popupMenu != null) {
			popupMenu.dismiss();
		}
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	protected int getLayoutId() {

		return R.layout.social_user_page_fragment;
	}

	@Override
	protected int getFunctionType() {
		return 1;
	}

	@Override
	protected String getServiceId() {
		return "service:sony.com:tvsideview:pocket";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The menu is kept so buildMenu can repopulate it later; onDestroyOptionsMenu drops the
		// reference.
		this.menu = menu;
		buildMenu(false);

		// buildMenu creates refreshMenuItem without an action view, so the spinner is restarted
		// here when a fetch is still in progress.
		if (isFetching) {
			startRefreshAnimation();
		} else {
			stopRefreshAnimation();
		}

		super.onCreateOptionsMenu(this.menu, inflater);
	}

	/**
	 * Clears the held menu and adds the remote item when remote control is available, plus refresh
	 * and clear only when logged in. Nothing happens before onCreateOptionsMenu has stored a menu
	 * or while the fragment is detached. Clear takes menu_order_small minus 2 and refresh minus 1,
	 * so clear sorts ahead of refresh.
	 */
	private void buildMenu(boolean refreshMenu) {
		if (menu != null && isAdded()) {
			menu.clear();
			// Remote Control
			if (RemoteSupport.isAvailable(getActivity())) {
				MenuItem remote = menu.add(0, R.id.menu_id_remote, getResources().getInteger(R.integer.menu_order_remote), com.draratro.beamly.R.string.IDMR_TEXT_TOOLBAR_FUNC_REMOTE);
				remote.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_remote_white);
				remote.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (loggedIn) {
				// refresh
				refreshMenuItem = menu.add(0, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_small) - 1, com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);
				refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				refreshMenuItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_refresh_white);
				// clear
				MenuItem item = menu.add(0, R.id.menu_id_delete, getResources().getInteger(R.integer.menu_order_small) - 2, com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CLEAR_STRING);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_delete);
			}

			if (refreshMenu) {
				// Invalidating leads back to onCreateOptionsMenu, which calls buildMenu(false), so
				// the rebuild does not repeat.
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onDestroyOptionsMenu() {
		// With menu null, buildMenu stops touching a menu that has been torn down.
		this.menu = null;
		popupMenu = null;
		super.onDestroyOptionsMenu();
		// Stops the rotation and detaches the action view before the reference is dropped, so the
		// old item keeps no running animation.
		if (refreshMenuItem != null) {
			refreshMenuItem.setIcon(null);
			if (refreshMenuItem.getActionView() != null) {
				refreshMenuItem.getActionView().clearAnimation();
				refreshMenuItem.setActionView(null);
			}
			refreshMenuItem = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;

		switch (item.getItemId()) {
			case R.id.menu_id_delete:
				// The adapter's getView reads actionMode, so notifying it redraws every row with a
				// checkbox.
				actionMode = getActivity().startActionMode(actionModeCallback);
				adapter.notifyDataSetChanged();
				res = super.onOptionsItemSelected(item);
				break;
			case R.id.menu_id_refresh:
				refresh();
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}

		return res;
	}

	/**
	 * Each call discards the visible list: old items move to previousItems, and a new items list
	 * and adapter are built and bound. It returns early without a view; if the list view is
	 * missing, items and adapter have already been replaced but no listeners are wired. A
	 * logged-out user gets the login prompt; otherwise the list, the center loader and the spinner
	 * are shown.
	 */
	private void setupListView() {
		if (getActivity() == null || getView() == null) {
			return;
		}

		previousItems = items;
		items = new ArrayList<EpgRelatedParceItem>();
		adapter = new FavoriteListAdapter(getActivity(), items);
		ListView listView = (ListView)getView().findViewById(R.id.user_favorite_list);
		if (listView == null) {
			return;
		}
		// The expected like count from settings drives footer visibility in updateFooter.
		favoriteCount = PocketSettings.getLikeCount(getActivity());
		// The loading footer is attached before the adapter is set and stays until updateFooter
		// finds every expected like loaded.
		addFooter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		listView.setOnScrollListener(new ListScrollListener(this));
		TextView message = (TextView)getView().findViewById(R.id.empty_view);
		message.setVisibility(View.GONE);

		loadingLayout = (LinearLayout)getView().findViewById(R.id.center_loading_layout);

		if (loggedIn == false) {
			showLoginPrompt();
		} else {
			showFavoriteList();
			showLoading();
			startRefreshAnimation();
		}
	}

	/**
	 * Fills in a genre thumbnail for items that have none.
	 *
	 * @param items
	 */
	public void fillGenreThumbnails(List<EpgRelatedParceItem> items) {
		for (EpgRelatedParceItem item : items) {
			// Only a non-null, non-empty URL is kept; both null and an empty string fall through
			// and get a URL built from genre, sub-genre and program id, written into the program
			// in place.
			if (!"".equals(item.getProgram().getThumbnailUrl()) && item.getProgram().getThumbnailUrl() != null) {
				continue;
			}
			String url = GenreThumbnailUriCreator.createUriFromGenre(item.getProgram().getGenre(), item.getProgram().getSubGenre(), item.getProgram().getProgramId());
			item.getProgram().setThumbnailUrl(url);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Outside selection mode the tap opens the program; inside it the row checkbox is flipped,
		// and the adapter wires that checkbox to ItemCheckedChangeListener.
		if (actionMode == null) {
			onItemOpen(view, position);
		} else {
			CheckBox cb = (CheckBox)view.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
			cb.setChecked(!cb.isChecked());
		}
	}

	/**
	 * Requires an attached view; shows the list and hides the login prompt and empty text.
	 */
	private void showFavoriteList() {
		getView().findViewById(R.id.social_login_prompt).setVisibility(View.GONE);
		getView().findViewById(R.id.user_favorite_list).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
	}

	/**
	 * Clears the fetching flag, fills the prompt layout with its message, image, title and
	 * LoginPromptListener, hides the list, and stops every loading indicator.
	 */
	private void showLoginPrompt() {
		isFetching = false;
		View loginPrompt = getView().findViewById(R.id.social_login_prompt);
		loginPrompt.setVisibility(View.VISIBLE);

		LoginPromptBuilder builder = new LoginPromptBuilder(getActivity());
		builder.setLayout(R.layout.social_common_login_sequence_layout)
				.setMessage(com.draratro.beamly.R.string.IDMR_TEXT_MSG_LOGIN_NICE)
				.setImage(com.draratro.beamly.R.drawable.illust_welcome_nice_settings)
				.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_ENJOY_SOCIAL)
				.setListener(new LoginPromptListener(this));

		builder.applyTo(loginPrompt);

		getView().findViewById(R.id.user_favorite_list).setVisibility(View.GONE);
		getView().findViewById(R.id.empty_view).setVisibility(View.GONE);

		updateFooter();

		hideLoading();
		stopRefreshAnimation();
	}

	/**
	 * The footer is inflated once without a parent and reused on later calls.
	 */
	private View createFooterView() {
		return footerView != null
				? footerView
				: ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.draratro.beamly.R.layout.ui_common_listview_loading_footer, null);
	}

	final void showNoLikeMessage() {
		showEmptyMessage(com.draratro.beamly.R.string.IDMR_TEXT_NO_LIKE_MESSAGE);
	}

	/**
	 * Items are cleared first so showEmptyMessage's adapter-empty check passes and the failure
	 * text appears.
	 */
	final void showLoadFailure() {
		items.clear();
		adapter.notifyDataSetChanged();
		showEmptyMessage(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING);
	}

	/**
	 * The message appears only when the adapter has no rows, so showNoLikeMessage after a
	 * non-empty reload leaves the list as is.
	 */
	private void showEmptyMessage(int stringId) {
		if (!adapter.isEmpty() || getView() == null) {
			return;
		}

		TextView empty = (TextView)getView().findViewById(R.id.empty_view);
		if (empty != null) {
			empty.setText(stringId);
			empty.setVisibility(View.VISIBLE);
		}
	}

	private void showConfirmDialog(String message, final List<EpgRelatedParceItem> items) {
		// Nothing happens while another confirm dialog is showing or when the selection is null or
		// empty; OK hands the selection to DeleteConfirmClickListener.
		if (alertDialog != null && alertDialog.isShowing() || items == null || items.size() == 0) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new DeleteConfirmClickListener(this, items));
		builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * Any running fetch task is cancelled and nulled first so fetchFromNetwork creates a new one,
	 * then the list is rebuilt and fetched.
	 */
	final void refresh() {
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask = null;
		}
		if (getActivity() == null) {
			return;
		}
		setupListView();
		fetchFromNetwork();
	}

	/**
	 * Local path: no network fetch of the list itself, so the fetching state and loaders are
	 * cleared at once after reloading.
	 */
	final void loadFromLikeList() {
		setupListView();
		reloadLikeList();
		isFetching = false;
		updateFooter();
		hideLoading();
		stopRefreshAnimation();
	}

	/**
	 * Copies the stored likes into items, fills missing thumbnails, and requests program details
	 * for every id. For example, three stored items give a three-element id array; with no items
	 * an empty, non-null array is still passed to loadProgramDetails.
	 */
	final void reloadLikeList() {
		items.clear();
		items.addAll(LikeListDb.getItems(getActivity()));
		fillGenreThumbnails(items);
		adapter.notifyDataSetChanged();
		showNoLikeMessage();

		String[] programIds = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			programIds[i] = items.get(i).getProgram().getProgramId();
		}
		loadProgramDetails(programIds);

	}

	/**
	 * For each program, an alarm set on one of its airings supplies the airing; otherwise one is
	 * chosen from its airing list. Entries equal to one already in items are skipped, and new ones
	 * take state from the previous list before being appended.
	 */
	private void loadProgramItems(final List<ProgramDef> programs) {
		hideLoading();
		FragmentActivity activity = getActivity();

		if (activity == null) {
			return;
		}

		List<AlarmItem> alarmItems = AlarmUtils.getAlarmItems(activity);
		for (int i = 0; i < programs.size(); i++) {
			ProgramDef event = programs.get(i);
			AlarmItem alarmItem = findMatchingAlarm(event, alarmItems);
			EpgRelatedParceItem item = null;

			if (alarmItem == null) {
				item = createItem(event);
			} else {
				item = createItemFromAlarm(event, alarmItem);
			}

			// Both this check and mergePrevious depend on EpgRelatedParceItem.equals.
			if (!items.contains(item)) {
				mergePrevious(item);
				items.add(item);
				Logger.debug(TAG, event.title + ", " + event.programId);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void mergePrevious(EpgRelatedParceItem item) {
		if (previousItems == null) {
			return;
		}

		for (EpgRelatedParceItem pre : previousItems) {
			// Only the first equal entry in the previous list supplies state.
			if (pre.equals(item)) {
				item.copyStateFrom(pre);
				break;
			}
		}
	}

	// Returns the alarm set for one of the program's airings, or null
	private AlarmItem findMatchingAlarm(ProgramDef event, List<AlarmItem> alarmItems) {

		AlarmItem result = null;
		// Airings whose channel signal is still null get the signal found among favorite channels,
		// or an empty string when none matches.
		for (ParceAiring airing : toAirings(event.airings)) {
			if (airing.getChannelSignal() == null) {
				String channelName = DetailUtils.findChannelSignal(airing, favoriteChannels);
				if (channelName != null) {
					airing.setChannelSignal(channelName);
				} else {
					airing.setChannelSignal("");
				}
			}
			long airingDateTime = new AiringTime(getActivity(), airing.getStartTime()).toMillis();
			// Duration is in seconds here, so 1800 becomes 1,800,000 ms for the scheduler check.
			long duration = airing.getDuration() * 1000;

			for (AlarmItem alarmItem : alarmItems) {
				// An alarm matches only when its program id equals the program's and the scheduler
				// reports an alarm for this airing's channel, signal, start and duration.
				if (!event.programId.equals(alarmItem.getProgramId()) || !alarmManager.hasAlarm(airing.getChannelId(), airing.getChannelSignal(), airingDateTime, duration)) {
					continue;
				}

				result = alarmItem;
				// The matched alarm takes this airing's uuid, which toAiring later copies into the
				// rebuilt airing.
				result.setAiringUuid(airing.getAiringUuid());
				return result;
			}
		}

		return result;
	}

	private void updateOnUiThread(final List<ProgramIdDef> items) {
		// Skipped when detached or logged out; otherwise ProgramIdUpdateRunnable gets the ids on
		// the UI thread.
		if (getActivity() == null || loggedIn == false) {
			return;
		}

		getActivity().runOnUiThread(new ProgramIdUpdateRunnable(this, items));
	}

	/**
	 * The refresh item is re-enabled only when the loading layout exists, mirroring showLoading.
	 */
	final void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
			if (refreshMenuItem != null) {
				refreshMenuItem.setEnabled(true);
			}
		}
	}

	/**
	 * Disabling refresh while the center loader is visible keeps the user from starting another
	 * load from the menu.
	 */
	private void showLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			if (refreshMenuItem != null) {
				refreshMenuItem.setEnabled(false);
			}
		}
	}

	/**
	 * The dialog is created once and reused; cancelling it calls onCancel, which empties the queue
	 * so no further item starts after the one in progress.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			if (getActivity() == null) {
				return;
			}

			progressDialog = DialogHelper.createProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_DELETING));
		}
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(this);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * No-op until buildMenu has added the refresh item; the spinner view is inflated on demand and
	 * a fresh rotation is loaded each call.
	 */
	final void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			if (refreshMenuItem.getActionView() == null) {
				refreshMenuItem.setActionView(R.layout.action_bar_refresh);
			}

			Animation refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
			refreshMenuItem.getActionView().startAnimation(refreshAnimation);
		}
	}

	final void stopRefreshAnimation() {
		// Clearing the action view makes the item show its plain refresh icon again.
		if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
			refreshMenuItem.getActionView().clearAnimation();
			refreshMenuItem.setActionView(null);
		}
	}

	/**
	 * Example: with 5 likes expected and 3 rows loaded the footer stays; at 5 rows it is removed.
	 * Nothing happens before an adapter exists.
	 */
	final void updateFooter() {
		if (adapter == null) {
			return;
		}

		if (adapter.getCount() >= favoriteCount) {
			removeFooter();
		} else {
			addFooter();
		}
	}

	private void addFooter() {
		if (getView() == null) {
			return;
		}
		ListView listView = (ListView)getView().findViewById(R.id.user_favorite_list);
		if (listView == null) {
			return;
		}
		if (footerView == null) {
			footerView = createFooterView();
		}
		// At most one footer is attached, and it is added as non-selectable.
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerView, null, false);
			listView.setFooterDividersEnabled(true);
		}
	}

	private void removeFooter() {
		if (getView() == null) {
			return;
		}
		ListView listView = (ListView)getView().findViewById(R.id.user_favorite_list);
		if (listView == null) {
			return;
		}
		listView.removeFooterView(footerView);
		listView.setFooterDividersEnabled(false);
	}

	void startUpdates() {
		// Removing first guarantees refreshRunnable is queued at most once before it is posted
		// immediately.
		stopUpdates();
		handler.post(refreshRunnable);
	}

	void scheduleRefresh() {
		// Same single-queue rule, but the next run comes after REFRESH_INTERVAL_MS.
		stopUpdates();
		handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
	}

	void stopUpdates() {
		handler.removeCallbacks(refreshRunnable);
	}

	private void fetchFromNetwork() {
		// Items are cleared even when logged out, leaving an empty list.
		items.clear();

		if (loggedIn == false) {
			return;
		}

		// Offline, the loaders stop, the failure message replaces the list and a network caution
		// toast is shown, without starting a task.
		if (!NetworkUtil.isConnected(getActivity())) {
			hideLoading();
			stopRefreshAnimation();
			showLoadFailure();
			ToastHelper.show(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_NETWORK_STRING, Toast.LENGTH_SHORT);
			return;
		}

		if (fetchTask == null) {
			// Favorite channels are reloaded only when a new task is built, before any airings are
			// converted with them.
			favoriteChannels = (new EpgChannelCache(getActivity().getApplicationContext())).getFavoriteEpgChannelList();
			fetchTask = new com.draratro.tvsideview.common.csx.task.ProgramFetchTask(getContext(), getBroadcastTypeList(getActivity()), new FetchTaskListener(this));
		}
		fetchTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
		// The flag is set after execution is requested so a later menu rebuild restores the
		// spinner.
		isFetching = true;
	}

	private void fetchProgramImages(List<ProgramDef> defs) {
		if (defs == null) {
			return;
		}

		// Ids keep the order of the program list; a null list requests nothing.
		String[] ids = new String[defs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = defs.get(i).programId;
		}

		loadProgramDetails(ids);
	}

	private void loadProgramDetails(String[] ids) {
		if (ids == null) {
			return;
		}

		// Results go to ProgramDetailsListener; a null id array is ignored.
		ProgramDetailClient.fetch(getContext(), ids, new ProgramDetailsListener(this));
	}

	private void startDeletion(List<EpgRelatedParceItem> items) {
		showProgressDialog();
		// The caller's list itself becomes the queue, so deleteNextItem removes entries from that
		// same list.
		pendingItems = items;
		deleteNextItem();
	}

	final void deleteNextItem() {
		// Each call starts at most one deletion, taken from the head under the queue lock; an
		// empty queue does nothing.
		synchronized (pendingItems) {
			if (pendingItems.size() > 0) {
				deleteItem(pendingItems.remove(0));
				return;
			}
		}
	}

	private void deleteItem(final EpgRelatedParceItem item) {
		// The unlike is logged when the request starts, without waiting for the result.
		IntentionServiceAccessor.delete(getContext(), item.getProgram().getProgramId(), new DeleteItemListener(this, item));
		logUnlike(item);
	}

	private void logUnlike(EpgRelatedParceItem item) {
		if (getActivity() == null || item == null) {
			return;
		}
		// Program, airing and channel ids may each be null; the network type comes from the
		// channel's broadcasting type, empty when not cached.
		String programId = item.getProgram() == null ? null : item.getProgram().getProgramId();
		String airingId = null;
		String channelId = null;
		if (item.getAiring() != null) {
			airingId = item.getAiring().getAiringUuid();
			channelId = item.getAiring().getChannelId();
		}
		((TvSideViewApplication)getActivity().getApplication()).getActionLogger().logLike(TVSideViewActionLogger.Placement.NICE_LIST, //
				LikeFlag.UNLIKE, //
				programId, //
				airingId, //
				NetworkTypeUtil.toNetworkType(getBroadcastingType(getActivity(), channelId)));
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		synchronized (pendingItems) {
			// Emptying the queue means the next deleteNextItem call finds nothing to delete.
			pendingItems.clear();
		}
	}

	private void setDeletingUi(final boolean deleting) {
		if (getActivity() != null) {
			// Work is posted to the UI thread and skipped when the fragment is detached.
			getActivity().runOnUiThread(new DeletingUiRunnable(this, deleting));
		}
	}

	final void saveLikeList() {
		// Persists the current items so the next onStart can take the cached path.
		LikeListDb.saveItems(getActivity(), items);
	}

	private void onItemOpen(View view, int position) {
		if (getActivity() == null || items == null || position >= items.size() || items.get(position) == null) {
			return;
		}

		EpgRelatedParceItem item = items.get(position);

		// An airing counts as upcoming until it ends, so one already on air still qualifies.
		// Example: start 20:00 with 3600 seconds gives an end of 21:00, and at 20:30 now is below
		// the end.
		boolean isUpcoming = false;
		if (item.getAiring() != null) {
			long startTime = new AiringTime(getActivity(), item.getAiring().getStartTime()).toMillis();
			// The 1000L factor makes the seconds-to-milliseconds product a long.
			long endTime = startTime + (item.getAiring().getDuration() * 1000L);
			long nowTime = ProgramInfoUtils.getNow().getTimeInMillis();

			if (nowTime < endTime) {
				isUpcoming = true;
			}
		}

		// Upcoming airings with a start time open the airing detail through DetailLauncher;
		// anything else opens a title search in DetailActivity.
		if (getBroadcastTypeList(getActivity()) != null && hasAiringInfo(item.getAiring()) && isUpcoming) {
			ProgramLaunchParams params = new ProgramLaunchParams(item.getAiring().getAiringUuid(), item.getProgram().getTitle(), item.getProgram().getSubtitle());
			params.airing = item.getAiring();
			params.genre = item.getProgram().getGenre();
			DetailLauncher.launch(getActivity(), params, TVSideViewActionLogger.Placement.NICE_LIST);
		} else {
			openDetail(items.get(position).getProgram().getTitle());
		}
	}

	private boolean hasAiringInfo(ParceAiring airing) {
		// Requires a non-null airing with a non-null, non-empty start time string.
		return airing != null && airing.getStartTime() != null && !airing.getStartTime().isEmpty();
	}

	private void openDetail(String title) {
		if (getActivity() == null || title == null) {
			return;
		}

		Intent intent = new Intent(getActivity(), DetailActivity.class);
		// The title goes in the "query" extra; null titles and detached fragments open nothing.
		intent.putExtra("query", title);
		getActivity().startActivity(intent);
	}

	private String getProgramTitle(ProgramDef def) {
		// Uses the first content entry only; null when there are no contents or it has no title.
		return def.contents.size() > 0 && def.contents.get(0).getTitle() != null ? def.contents.get(0).getTitle().getValue() : null;
	}

	private String getProgramSubtitle(ProgramDef def) {
		return def.contents.size() > 0 && def.contents.get(0).getSubtitle() != null ? def.contents.get(0).getSubtitle().getValue() : null;
	}

	private EpgRelatedParceItem createItem(ProgramDef item) {
		// The airing is chosen by ProgramInfoUtils.selectAiring from the converted airings, and
		// the program is marked liked.
		EpgRelatedParceItem like = new EpgRelatedParceItem(new ProgramRelatedParceItem(item.programId, item.genre.name, item.title, item.description, null, getProgramTitle(item), getProgramSubtitle(item)), ProgramInfoUtils.selectAiring(toAirings(item.airings), true));
		like.getProgram().setLiked(true);
		return like;
	}

	private EpgRelatedParceItem createItemFromAlarm(ProgramDef item, AlarmItem alarmItem) {
		ParceAiring airing = toAiring(alarmItem);

		// Same as createItem, but the airing is rebuilt from the alarm instead of being chosen.
		EpgRelatedParceItem like = new EpgRelatedParceItem(new ProgramRelatedParceItem(item.programId, item.genre.name, item.title, item.description, null, getProgramTitle(item), getProgramSubtitle(item)), airing);
		like.getProgram().setLiked(true);
		return like;
	}

	private ParceAiring toAiring(AlarmItem alarm) {
		// The alarm's millisecond start is formatted in UTC, so 0 gives 1970-01-01T00:00:00Z, and
		// duration goes back to seconds, so 1,800,000 ms gives 1800.
		Date date = new Date(alarm.getStartTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String startDateTime = sdf.format(date);

		ParceAiring airing = new ParceAiring(startDateTime, (int)(alarm.getDuration() / 1000), alarm.getChannelid(), alarm.getChannelName(), alarm.getChannelSignal());
		airing.setAiringUuid(alarm.getAiringUuid());

		return airing;
	}

	private List<ParceAiring> toAirings(List<AiringDef> airingDefs) {
		List<ParceAiring> res = new ArrayList<ParceAiring>();
		for (AiringDef def : airingDefs) {
			// With an activity, the signal comes from the favorite channels and the airing uuid is
			// copied; without one, the signal stays empty and no uuid is set.
			ParceAiring airing = new ParceAiring(def.startTime, def.duration, def.channelId, def.channelName, "");
			if (getActivity() != null) {
				String channelName = DetailUtils.findChannelSignal(airing, favoriteChannels);
				airing = new ParceAiring(def.startTime, def.duration, def.channelId, def.channelName, channelName);
				airing.setAiringUuid(def.airingUuid);
				res.add(airing);
			} else {
				res.add(airing);
			}
		}
		return res;
	}

	final List<EpgRelatedParceItem> getSelectedItems() {
		// Both this method and countSelected scan items in list order and read each item's
		// selected flag.
		List<EpgRelatedParceItem> selected = new ArrayList<EpgRelatedParceItem>();
		for (EpgRelatedParceItem item : items) {
			if (item.isSelected()) {
				selected.add(item);
			}
		}
		return selected;
	}

	final int countSelected() {
		int count = 0;
		for (EpgRelatedParceItem item : items) {
			if (item.isSelected()) {
				count++;
			}
		}
		return count;
	}

	private void showItemMenu(EpgRelatedParceItem item, View anchor) {
		PopupMenu popup = new PopupMenu(getActivity(), anchor);
		ParceAiring airing = item.getAiring();
		// Alarm options appear only for airings whose start is still in the future, a stricter
		// test than onItemOpen's end-time check.
		if (hasAiringInfo(airing)
				&& new AiringTime(getActivity(), airing.getStartTime()).toMillis() > System.currentTimeMillis()) {
			if (AlarmUtils.isAlarmSet(getActivity(), airing.getChannelId(), airing.getChannelSignal(), airing.getStartTime(), airing.getDuration())) {
				// Menu ids are 1 for cancel alarm, 0 for set alarm and 2 for delete, handled by
				// ItemMenuClickListener.
				popup.getMenu().add(Menu.NONE, 1, Menu.NONE, com.draratro.beamly.R.string.IDMR_TEXT_CANCEL_ALARM);
			} else {
				popup.getMenu().add(Menu.NONE, 0, Menu.NONE, com.draratro.beamly.R.string.IDMR_TEXT_SET_ALARM);
			}
		}

		popup.getMenu().add(Menu.NONE, 2, Menu.NONE, com.draratro.beamly.R.string.IDMR_TEXT_DELETE_BOOKMARK);
		popup.show();
		popup.setOnMenuItemClickListener(new ItemMenuClickListener(this, item));
		// Kept so onStop can dismiss the popup.
		popupMenu = popup;
	}

	private boolean setAlarm(EpgRelatedParceItem item) {
		boolean succeeded = false;

		ParceAiring airing = item.getAiring();
		if (hasAiringInfo(airing)) {
			// Needs airing info; the toast comes from showAlarmResult, and only SUCCESS logs a
			// reservation and returns true, even though ALREADY_STORED shows the same message.
			AlarmUtils.AlarmResult result = AlarmUtils.setAlarm(
					getActivity().getApplicationContext(), //
					item.getProgram().getProgramId(), //
					item.getProgram().getTitle(), //
					item.getProgram().getSubtitle(), //
					airing.getStartTime(), //
					airing.getDuration(), //
					item.getProgram().getThumbnailUrl(), //
					airing.getChannelId(), //
					airing.getChannelSignal(), //
					DetailUtils.getChannelName(airing, getActivity()), //
					null //
					);

			showAlarmResult(result);
			if (result == AlarmUtils.AlarmResult.SUCCESS) {
				logReservation(item);
			}
			succeeded = result == AlarmUtils.AlarmResult.SUCCESS;
		}

		return succeeded;
	}

	void showAlarmResult(AlarmUtils.AlarmResult result) {
		Integer message = null;

		// Results not listed here show no toast.
		switch (result) {
			case SUCCESS:
			case ALREADY_STORED:
				message = com.draratro.beamly.R.string.IDMR_TEXT_MSG_ALARM_SET;
				break;
			case MAX_NUM_LIMITATION:
				message = com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_ALARM_FULL;
				break;
			case PARAM_ERROR:
				message = com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_CLIENT_SHORT_STRING;
				break;
			case ALREADY_STARTED:
			case ALREADY_FINISHED:
				message = com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_ALARM_PRGSTART;
				break;
		}

		if (message != null) {
			ToastHelper.show(getActivity(), message, Toast.LENGTH_SHORT);
		}
	}

	private boolean cancelAlarm(EpgRelatedParceItem item) {
		boolean succeeded = false;

		ParceAiring airing = item.getAiring();
		if (hasAiringInfo(airing)) {
			succeeded = AlarmUtils.cancelAlarm(getActivity(), airing.getChannelId(), airing.getChannelSignal(), airing.getStartTime(), airing.getDuration());

			if (succeeded) {
				logCancellation(item);
			}
		} else {
			// With no airing info there is nothing to cancel, so the call reports success.
			succeeded = true;
		}

		return succeeded;
	}

	private void logReservation(EpgRelatedParceItem item) {
		// Writes an alarm-on entry and a reservation entry, both under the same placement.
		LikeLogEntry logEntry = new LikeLogEntry(item.getProgram().getProgramId(), item.getProgram().getGenre());
		((TvSideViewApplication)getActivity().getApplicationContext()).getActionLogger().logAlarm(true, logEntry.build(), TVSideViewActionLogger.Placement.NICE_LIST);
		((TvSideViewApplication)getActivity().getApplicationContext()).getActionLogger().logReservation(//
				TVSideViewActionLogger.Placement.NICE_LIST, //
				ReservationFlag.RESERVATION, //
				item.getAiring().getAiringUuid(), //
				NetworkTypeUtil.toNetworkType(getBroadcastingType(getActivity(), item.getAiring().getChannelId())));
	}

	private void logCancellation(EpgRelatedParceItem item) {
		// Mirror of logReservation with the alarm-off flag and the cancellation reservation flag.
		LikeLogEntry logEntry = new LikeLogEntry(item.getProgram().getProgramId(), item.getProgram().getGenre());
		((TvSideViewApplication)getActivity().getApplicationContext()).getActionLogger().logAlarm(false, logEntry.build(), TVSideViewActionLogger.Placement.NICE_LIST);
		((TvSideViewApplication)getActivity().getApplicationContext()).getActionLogger().logReservation(//
				TVSideViewActionLogger.Placement.NICE_LIST, //
				ReservationFlag.CANCELLATION, //
				item.getAiring().getAiringUuid(), //
				NetworkTypeUtil.toNetworkType(getBroadcastingType(getActivity(), item.getAiring().getChannelId())));
	}

	private String getBroadcastingType(Context context, String channelId) {
		EpgChannelCache epgChannelCache = new EpgChannelCache(context.getApplicationContext());
		EpgChannel channel = epgChannelCache.getEpgChannel(channelId);
		// Empty string when the channel id is not in the channel cache.
		return channel != null ? channel.getBroadcastingType() : "";
	}

	private String getBroadcastTypeList(Context context) {
		List<String> broadcastingTypes = new ArrayList<String>();
		// The primary broadcast type is always included and the secondary one only when the device
		// supports a secondary region; the list is joined by DradaTecUtils.join.
		broadcastingTypes.add(EpgRegionUtil.getPrimaryBroadcastType(context));
		if (DeviceRecordUtil2.isSecondaryRegionSupported(context)) {
			broadcastingTypes.add(EpgRegionUtil.getSecondaryBroadcastType(context));
		}

		return DradaTecUtils.join(broadcastingTypes);
	}

	/**
	 * Inner adapter that reads the fragment's actionMode to switch each row between selection and
	 * edit layouts.
	 */
	class FavoriteListAdapter extends RelatedItemAdapter {

		public FavoriteListAdapter(Context context, List<EpgRelatedParceItem> items) {
			super(context, items);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Listeners are reattached on every bind because recycled row views would otherwise
			// keep another item's listeners.
			view = super.getView(position, view, parent);

			final EpgRelatedParceItem item = getRelatedItem(position);

			ImageView editButton = (ImageView)view.findViewById(com.draratro.beamly.R.id.edit_btn);
			View editButtonArea = view.findViewById(com.draratro.beamly.R.id.edit_btn_area);
			editButton.setOnClickListener(new EditButtonClickListener(this, item));

			CheckBox checkBox = (CheckBox)view.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
			// A non-focusable checkbox lets row taps still reach the list's item-click listener.
			checkBox.setFocusable(false);
			checkBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(this, item));
			// The listener is attached before the checked state is restored, so restoring calls it
			// for this same item when the recycled box's state differs.
			checkBox.setChecked(item.isSelected());

			if (actionMode != null) {
				checkBox.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.GONE);
				editButtonArea.setVisibility(View.GONE);
			} else {
				checkBox.setVisibility(View.GONE);
				// Outside selection mode each bound row's selection is reset, so leftovers are
				// cleared once the mode ends and rows rebind.
				item.setSelected(false);
				editButton.setVisibility(View.VISIBLE);
				editButtonArea.setVisibility(View.VISIBLE);
			}

			return view;
		}

		@Override
		protected void onRowClick(int position) {
			// Row clicks open the program only outside selection mode, passing no view.
			if (actionMode == null) {
				onItemOpen(null, position);
			}
		}
	}
}
