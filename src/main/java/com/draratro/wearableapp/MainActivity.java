/*
 * Main watch screen. It receives phone messages that MsgService rebroadcasts and dispatches them
 * in onNewIntent by the MessageType ordinal: TV status, TV list, toasts and progress. A received
 * TV list replaces tvsList, and updateView then picks the RemoteView page: controls when one TV is
 * known or selected, a pick list when several are present, or an empty page. A ViewAnimator
 * switches the top-level children, and background tasks run on a single-thread executor.
 */
package com.draratro.wearableapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WearableListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.draratro.tvsideview.phone.R;
import com.draratro.wearableapp.tvslist.TvsListAdapter;
import com.draratro.wearableapp.util.Logger;

import common.wearable.model.tv.TvInfo;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.app.base.BaseActivity;

public class MainActivity extends BaseActivity {
	private final String TAG = "MainActivity";
	Handler handler;
	RemoteView tvsView;
	StartEpgView startEpgView;
	private ViewAnimator animator;

	/*  ViewPager  */
	GridViewPager pager;
	DotsPageIndicator pageIndicator;
	OverlayVisibilityController pageListener;
	GridPagerAdapter pagerAdapter;
	boolean indicatorVisible;

	/*  Google Api  */
	WearConnection apiHelper;
	Executor executor;

	/*  tvsList  */
    ArrayList<TvInfo> tvsList;

	/**
	 * Senders store ordinal() as intentExtraType, so reordering these constants changes how
	 * MsgService's messages are read here; for example, 1 means BRAVIA_LIST.
	 */
	public enum MessageType {TV_STATUS, BRAVIA_LIST, TOAST, TOAST_SHORT, PROGRESS}

	/**
	 * Passes the phone messages that MsgService broadcasts on to onNewIntent.
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onNewIntent(intent);
		}
	}

	/**
	 * The listeners and pager adapter are built before onCreate so that onCreate can register
	 * them; the Handler binds to the looper of the thread that constructs the activity.
	 */
	public MainActivity() {
		super();
		handler = new Handler();
		// Single thread, so LoadTvsTask and CheckConnectionTask run one at a time in submit
		// order.
		executor = Executors.newSingleThreadExecutor();

		connectionCallbacks = new MainConnectionListener(this);
		tvsClickListener = new TvItemClickListener(this);
		pagerAdapter = new MainPagerAdapter(this);
	}

	/**
	 * Skips the call when the index is already shown, so the fade animations are not replayed; it
	 * does nothing until onCreate has set animator.
	 */
	final void showChild(int index) {
		if(animator != null && animator.getDisplayedChild() != index) {
			animator.setDisplayedChild(index);
		}
	}

	/**
	 * One receiver instance is kept so that the object registered in onStart is the same one
	 * unregistered in onStop.
	 */
	private final MessageReceiver messageReceiver = new MessageReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		pager = (GridViewPager) findViewById(R.id.pager);
		pageListener = new OverlayVisibilityController(this);
		pageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);

        animator = (ViewAnimator) findViewById(R.id.main_animator);
        // The animations are set after the first child is chosen, so that initial switch is not
        // animated.
        animator.setDisplayedChild(2);
		animator.setOutAnimation(this, android.R.anim.fade_out);
		animator.setInAnimation(this, android.R.anim.fade_in);

		apiHelper = WearConnection.getInstance(this);
		// The listener is removed again in onDestroy, before the reference is dropped.
		apiHelper.addListener(connectionCallbacks);

		tvsView = new RemoteView(this);
		tvsView.setOnTvsClickListener(tvsClickListener);
		startEpgView = new StartEpgView(this);
		tvsView.setGApiClient(apiHelper);
		startEpgView.setOnClickListener(new StartEpgClickListener(this));

		pager.setAdapter(pagerAdapter);
	}

	@Override
	public void onDestroy() {
		if(apiHelper.getClient().isConnected()) {
        	apiHelper.getClient().disconnect();
        }
		apiHelper.removeListener(connectionCallbacks);
		apiHelper = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.debug(TAG, "onNewIntent");
		if(intent.getExtras() != null) {
			MessageType[] types = MessageType.values();
			// A missing key reads as 0, which maps to TV_STATUS; values outside 0 to 4 are logged
			// and ignored.
			int typeIndex = intent.getExtras().getInt("intentExtraType");
			if(typeIndex < 0 || typeIndex >= types.length) {
				Logger.error(TAG, "unknown message type: " + typeIndex);
				super.onNewIntent(intent);
				return;
			}
			MessageType type = types[typeIndex];

			switch(type) {
				case TV_STATUS:
					try {
						String temp = intent.getStringExtra("intentExtraVALUE");
						// The payload must be a JSON object with tvStatusOnOff and tvStatusUuid; a
						// missing key throws JSONException, which is logged, and the view is not
						// updated.
						JSONObject extra = new JSONObject(temp);
						boolean status = extra.getBoolean("tvStatusOnOff");
						String uuid = extra.getString("tvStatusUuid");

						tvsView.notifyTvStatus(status, uuid);
					} catch (JSONException e) {
						Logger.error(TAG, e.getMessage());
					}
					break;
				case BRAVIA_LIST:
					try {
						String temp = intent.getStringExtra("intentExtraVALUE");
						// The whole list is parsed before tvsList is replaced, so a bad element
						// leaves the previous list and view unchanged.
						JSONArray extra = new JSONArray(temp);
                        ArrayList<TvInfo> list = new ArrayList<TvInfo>();
						for(int i = 0; i < extra.length(); i++){
							JSONObject tv = extra.getJSONObject(i);
							list.add(new TvInfo(tv));
						}
						tvsList = list;
	                    updateView();
					} catch (JSONException e) {
						Logger.error(TAG, e.getMessage());
					}
					break;
				case TOAST:
					Toast.makeText(this, intent.getStringExtra("intentExtraVALUE"), Toast.LENGTH_LONG).show();
					break;
				case TOAST_SHORT:
					Toast.makeText(this, intent.getStringExtra("intentExtraVALUE"), Toast.LENGTH_SHORT).show();
					break;
				case PROGRESS:
					// A missing extra reads as false, which dismisses the dialog.
					boolean visibility = intent.getBooleanExtra("intentExtraVALUE", false);
					if(visibility) {
						tvsView.showProgressDialog();
					} else {
						tvsView.dismissProgressDialog();
					}
					break;
				default:
					break;
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * Linear search by uuid; returns false when no list has arrived yet.
	 */
	private boolean containsTv(String tvId) {
		if(tvsList == null) {
			return false;
		} else {
			for(TvInfo tv : tvsList) {
				if(tv.uuid.equals(tvId)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		// The start-EPG button is made clickable again on every resume.
		startEpgView.findViewById(R.id.start_epg_button).setClickable(true);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!apiHelper.getClient().isConnected()) {
			apiHelper.getClient().connect();
        }
		IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("com.draratro.tvsideview.MOBILE_MSG_RECEIVED");
        // Registered only between onStart and onStop, so messages broadcast while the activity is
        // stopped never reach it.
        registerReceiver(messageReceiver, messageFilter);
	}

	@Override
	public void onStop() {
		if(apiHelper.getClient().isConnected()) {
        	apiHelper.getClient().disconnect();
        }
		unregisterReceiver(messageReceiver);
		super.onStop();
	}

	final void requestTvList() {
        // The single-thread executor queues this behind any running CheckConnectionTask.
        executor.execute(new LoadTvsTask(this));
	}

	/**
	 * Picks the view from the list size. With 0 TVs, tvsView shows child 1. With 1 TV, that TV's
	 * uuid becomes the node ID and child 0 is shown. With several TVs, child 0 is shown if the
	 * stored node ID is in the list. Otherwise a pick list is shown as child 2. Example: three TVs
	 * and a node ID matching the second gives child 0.
	 */
	final void updateView() {
        // Skips all view changes once the activity is finishing.
        if(isFinishing()) {
            return;
        }
        if(this.tvsList.size() != 0) {
            if(this.tvsList.size() == 1) {
                apiHelper.setNodeId(this.tvsList.get(0).uuid);
    			requestTvList();
    			showChild(0);
    		    this.tvsView.setDisplayedChild(0);
            } else {
                if(apiHelper.getNodeId() != null && containsTv(apiHelper.getNodeId())) {
                    requestTvList();
                    showChild(0);
    			    this.tvsView.setDisplayedChild(0);
                } else {
                    // no known TV selected yet: let the user pick one from the list
                    TvsListAdapter adapter = new TvsListAdapter(MainActivity.this, tvsList);
                    tvsView.setTvsListAdapter(adapter);
                    showChild(0);
    		        this.tvsView.setDisplayedChild(2);
                }
            }
        } else {
            showChild(0);
            this.tvsView.setDisplayedChild(1);
        }

        // The indicator is reattached on each update and synced to the pager's current row (y) and
        // column (x).
        pageIndicator.setPager(pager);
        pageIndicator.onPageSelected(pager.getCurrentItem().y, pager.getCurrentItem().x);
        pageIndicator.setOnPageChangeListener(pageListener);
    }

	WearConnection.ConnectionListener connectionCallbacks;

	public void checkConnectedDevices() {
		Logger.debug(TAG, "checkConnectedDevices");
		// The check task runs only on a connected client; otherwise the animator shows child 1.
		if(apiHelper.getClient().isConnected()) {
			Logger.debug(TAG, "GoogleApi connected");
			executor.execute(new CheckConnectionTask(this));
		} else {
			Logger.debug(TAG, "GoogleApi not connected");
			showChild(1);
		}
	}

    private WearableListView.ClickListener tvsClickListener;
}
