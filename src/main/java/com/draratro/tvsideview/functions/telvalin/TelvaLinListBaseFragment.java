/*
 * Shows a genre-filtered list of transferred recordings in a ListView backed by
 * RecordingListAdapter, with tap-to-open details, a sort dialog and a multi-select delete mode.
 * Subclasses supply only getGenreId. onStart reads the saved sort type and turns it into a sort
 * clause in sortOrder; it then either queries an existing TitleLoader directly or posts a refresh.
 * Tapping a row opens DetailActivity. The delete menu item or a long press enters selection mode,
 * which starts an ActionMode, notifies the SelectionListener and switches the adapter into
 * checkbox mode. List redraws are never done inline: refreshList, updateList and refreshItem post
 * runnables on the shared handler.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.recording.title.TitleLoader;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.title.event.OnTitleUpdatedListener;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.dialog.RequestPermissionDialog;
import com.draratro.util.ScreenUtil;

public abstract class TelvaLinListBaseFragment extends FunctionFragment
	implements AdapterView.OnItemClickListener
{
	final static String TAG = TelvaLinListBaseFragment.class.getSimpleName();

	private static final long DEFAULT_DELAY_MS = 100L;

	/**
	 * Told when selection mode is entered or left, with the same delay that is then passed to the
	 * adapter; the listener is called before the adapter changes mode.
	 */
	public interface SelectionListener {
		public void onSelectionChanged(boolean selectionMode, int delay);
	}

	/**
	 * One callback instance is reused for every ActionMode this fragment starts.
	 */
	private final ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

	protected ListView listView;
	protected RecordingListAdapter adapter;
	protected boolean selectionMode;
	protected TextView emptyView;
	protected TextView tapToRefreshView;

	private SelectionListener selectionListener;

	private Vibrator vibrator;

	/**
	 * Created with the Looper of the thread that builds the fragment; all list redraws are posted
	 * here, so they run after the current call returns.
	 */
	protected final Handler handler = new Handler();

	/**
	 * Last delay given to setSelectionMode; it stays -1 until selection mode is first toggled.
	 */
	int pendingDelay = -1;

	/**
	 * Sort clause passed to TitleLoader.find; this default holds only until onStart applies the
	 * saved sort type.
	 */
	protected String sortOrder = "starttime DESC";

	/**
	 * Set when setSelectionMode enters selection mode; handleKeyEvent and updateActionModeTitle
	 * check it for null before use.
	 */
	ActionMode actionMode;

	/** 保存されているソート種別のインデックス */
	static int sortTypeIndex = 0;
	
    @Override
    protected int getLayoutResId() {
        return R.layout.recording_fragment;
    }

    @Override
    protected boolean usesOptionsMenu() {
        return true;
    }

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.debug(TAG, "onCreate call");
	}

	@Override protected void initView(View view, Bundle savedInstanceState) {
		super.initView(view, savedInstanceState);

		adapter = new RecordingListAdapter(getActivity(), null);

		listView = (ListView) view.findViewById(R.id.rec_list_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        tapToRefreshView = (TextView) view.findViewById(R.id.tap_to_refresh_view);
        tapToRefreshView.setOnClickListener(new TapToRefreshListener(this));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));

		// Phones keep the layout padding; on larger screens with two columns the top padding is
		// halved, e.g. 32 becomes 16.
		if (!ScreenUtil.isPhoneScreen(getActivity())) {
			int topPadding = view.getPaddingTop();
			if(getColumnCount() == 2) {
				topPadding /= 2;
			}
			view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom());
		}
	}

    @Override public void onPrepareOptionsMenu(Menu menu) {
        Logger.debug(TAG, "onPrepareOptionsMenu");
        MenuItem item = menu.findItem(R.id.menu_id_delete);
        if(item != null) {
	        // The delete item is hidden only when an adapter exists and holds no rows; with no
	        // adapter yet it stays visible.
	        if(adapter == null || adapter.getCount() != 0) {
	            item.setVisible(true);
	        } else {
	            item.setVisible(false);
	        }
        }
    }

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		Logger.debug(TAG, "onOptionsItemSelected");

		switch (item.getItemId()) {
		case R.id.menu_id_delete:
			setSelectionMode(true, 100);
			break;
		case R.id.menu_id_sort:
			showSortDialog();
			break;
		}
		// Returns true for every item, so unhandled ids are also reported as consumed.
		return true;
	}

	@Override public void onStart() {
		super.onStart();

		Logger.debug(TAG, "onStart call ");

		// The saved index must be read before TitleLoader.find, because the loader is looked up by
		// genre together with the sort clause built from it.
		sortTypeIndex = RecordedTitleUtil.getSortTypeIndex(getActivity());

		// 保存されているソート順を反映
		setSortOrder(RecordedTitleUtil.getSortType(sortTypeIndex));

		TitleLoader loader = TitleLoader.find(
				getActivity(), getGenreId(), sortOrder);
		// Because isReady returns true, this depends only on whether a loader already exists: if
		// it does, its cursor is queried and swapped in at once; otherwise a refresh is posted.
		if (loader != null && isReady()) {
			Cursor cursor = loader.query(getActivity());
			adapter.swapCursor(cursor);
		} else {
			refreshList();
		}
	}

	@Override public void onResume() {
		super.onResume();
		Logger.debug(TAG, "onResume call ");

		// The vibrator is fetched here, so a long press before the first onResume gives no
		// vibration.
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		// Posts a refresh on every resume, including right after onStart swapped in a cursor.
		refreshList();
	}

	@Override public void onPause() {
		super.onPause();
		Logger.debug(TAG, "onPause call ");
	}

	@Override public void onStop() {
		super.onStop();
		Logger.debug(TAG, "onStop call ");
	}

	@Override public void onDestroy() {
		Logger.debug(TAG, "onDestroy call ");
		super.onDestroy();
	}

	/**
	 * Returning 2 makes initView halve the top padding on non-phone screens; a subclass returning
	 * another value keeps the full padding.
	 */
	@Override protected int getColumnCount() {
		return 2;
	}

	@Override protected String getServiceName() {
		// The two literals join into a single name ending in telvalinlist.
		return "service:sony.com:tvsideview:telvalin" + "list";
	}

	public abstract int getGenreId();

	public void updateList() {
		Logger.debug(TAG, "updateList() call");
		// Skips the reload when the view is not built, the fragment is detached or there is no
		// activity, since getLoaderManager needs an attached fragment.
		if (adapter == null || handler == null || !isAdded() || getActivity() == null || !isReady()) {
			return;
		}
		// Loader id 0 is restarted on each call, so earlier results are replaced; the list redraw
		// is posted afterwards.
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
		handler.post(new UpdateListRunnable(this));
	}

	public void refreshList() {
		Logger.debug(TAG, "refreshList call ");

		// Unlike updateList, this does not check getActivity or isReady before posting.
		if (adapter == null || handler == null || !isAdded()) {
			return;
		}

		handler.post(new RefreshListRunnable(this));
	}

	public int getItemCount() {
		// Reports 0 instead of failing when the view is not built or the fragment is detached.
		if (adapter == null || handler == null || !isAdded()) {
			return 0;
		}
		return adapter.getCount();
	}

	/** 指定位置の1アイテムのみ再描画を行う */
	final void refreshItem(int position) {
		// The single-row redraw runs later on the handler, not during this call, and no guard is
		// applied first.
		handler.post(new ItemRefreshRunnable(this, position));
	}

	/**
	 * 録画・受信リストのソート指定をする。
	 */
	private void showSortDialog() {
		String[] sortNames = RecordedTitleUtil.getSortTypeNames(this, false);
		final Context appContext = getActivity().getApplicationContext();
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		// Preselects the index currently stored for the application, so the dialog opens on the
		// active sort.
		dialogBuilder.setSingleChoiceItems(sortNames,
				RecordedTitleUtil.getSortTypeIndex(appContext), new SortChoiceListener(this, sortNames, appContext));
		dialogBuilder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new SortCancelListener(this));
		final AlertDialog dialog = dialogBuilder.create();
		// Touching outside closes the dialog without choosing a sort.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

    protected void setSortOrder(final RecordedTitleUtil.SortType sortType) {
    	// Each type sorts on one key and breaks ties on the others, e.g. DATE_DESC orders newest
    	// start time first, then title group and title, both descending.
    	switch(sortType) {
    	case TITLE_ATOZ:
    		sortOrder = "title_group ASC, title ASC, starttime ASC";
    		break;
    	case TITLE_ZTOA:
    		sortOrder = "title_group DESC, title DESC, starttime DESC";
    		break;
    	case DATE_ASC:
    		sortOrder = "starttime ASC, title_group ASC, title ASC";
    		break;
    	case DATE_DESC:
    		sortOrder = "starttime DESC, title_group DESC, title DESC";
    		break;
    	case TRANSFERRED_DATE_ASC:
    		sortOrder = "transferred_date ASC, starttime ASC, "
    		+ "title_group ASC, title ASC";
    		break;
    	case TRANSFERRED_DATE_DESC:
    		sortOrder = "transferred_date DESC, starttime DESC, "
    		+ "title_group DESC, title DESC";
    		break;
    	// An unmatched type leaves sortOrder as it was, initially starttime DESC.
    	default:
    		Logger.debug(TAG, "unknown sort type selecting for TitleInfo.");
    		break;
    	}
    }

	protected void showDetail(TransferContentInfo info) {
		// A null info does nothing, so no activity starts and no log is sent.
		if (info != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("REC_FRAGMENT_ID", 3);
			bundle.putInt("ARG_INFO_ID", info.getId());
			bundle.putString("detail_title", info.getTitle());
			bundle.putSerializable("service", DetailConfig.Service.EPG);
			bundle.putSerializable("info_type", DetailConfig.InfoType.TRANSFER);

			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("fragment_bundle", bundle);
			startActivity(intent);
			((TvSideView)getActivity().getApplication()).getActivityLogger().sendExecuteLog(ScreenID.CATEGORY_RECORDING, ExecuteType.recording);
		}
	}

	protected int getDeleteConfirmationText() {
		return com.draratro.beamly.R.string.IDMR_TEXT_DELETE_CONTENTS_CONFIRMATION;
	}

	final void updateActionModeTitle() {
		if (actionMode != null && getActivity() != null) {
			// Appending an empty string turns the count into text, e.g. 3 checked rows give the
			// title 3.
			actionMode.setTitle(adapter.getCheckedCount() + "");
		}
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In selection mode a tap toggles the row's checkbox instead of opening details.
		if (!selectionMode) {
			showDetail(adapter.getInfo(position));
		} else {
			CheckBox checkbox = (CheckBox) view.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
			checkbox.setChecked(!checkbox.isChecked());
		}
	}

	protected void onItemLongPress(View view, int position) {
		if (getActivity() == null) return;

		// The first long press enters selection mode with a 100 ms delay and vibrates for 100 ms;
		// later long presses toggle the pressed row's checkbox.
		if (!selectionMode) {
			setSelectionMode(true, 100);//FIXME Magic number
			if (vibrator != null) {
				vibrator.vibrate(100L);//FIXME Magic number
			}
		} else {
			final CheckBox checkbox = (CheckBox) view.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
			checkbox.setChecked(!checkbox.isChecked());
		}
	}

	public void setSelectionMode(final boolean selectionMode, final int delay) {
		// Does nothing before initView has set listView or after the fragment is detached.
		if (isDetached() || listView == null) {
			return;
		}

		Logger.debug(TAG, "getType : " + getGenreId());

		this.selectionMode = selectionMode;
		// Both fields are updated before the listener and adapter are told, so they already see
		// the new mode.
		pendingDelay = delay;

		if (selectionMode) {
			// Only entering the mode starts an ActionMode; leaving does not finish one here.
			actionMode =  getActivity().startActionMode(actionModeCallback);

			if (selectionListener != null) {
				selectionListener.onSelectionChanged(selectionMode, delay);
			}
			// The adapter switches into checkbox mode using the same delay the listener was given.
			adapter.startSelection(new SelectionActionCallback(this), delay);
		} else {
			if (selectionListener != null) {
				selectionListener.onSelectionChanged(selectionMode, delay);
			}
			adapter.endSelection();

		}
		// Both branches end with a posted refresh so the rows redraw in the new mode.
		refreshList();
	}

	public void setSelectionListener(SelectionListener selectListener) {
		selectionListener = selectListener;
	}

	protected int getEmptyMessageId() {
		// Because isReady returns true, this always returns the no-transferred-content message.
		if (isReady()) {
			return com.draratro.beamly.R.string.IDMR_TEXT_MSG_NO_TRANSFERRED_CONTENT;
		} else {
			return com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_CANNOTACCESS_STORAGE_PERMISSION;
		}
	}

	public void requestStoragePermission(FragmentActivity activity) {
        // The user's answer is delivered to permissionCallback.
        RequestPermissionDialog.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
	}

    /**
     * @return 常に{@code true}
     */
	final boolean isReady() {
        return true;
	}

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
    	// actionModeが起動している状態で戻り押下した場合はactionModeを閉じる。
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && actionMode != null) {
    		if (actionMode != null) {
    			actionMode.finish();
    		}
    		return true;
    	}
    	// Any other key, or back with no action mode, goes to the parent handling.
    	return super.handleKeyEvent(event);
    }

	final RequestPermissionDialog.PermissionResultListener permissionCallback = new PermissionResultHandler(this);

    final OnTitleUpdatedListener recordedTitleListener = new RecordedTitleListener(this);

    /**
     * Used by updateList, which restarts loader id 0 with these callbacks.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new TransferListLoaderCallbacks(this);
}
