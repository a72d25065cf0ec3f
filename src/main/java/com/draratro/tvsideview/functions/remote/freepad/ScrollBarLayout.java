/*
 * Adds a scroll strip to the remote screen by inflating the bar layout. When the device record
 * supports scrolling, each touch goes to a ScrollGestureHandler and is also passed to the bar so
 * it shows a pressed state. Window visibility switches the bar and its listener on and off. When
 * scrolling is unsupported, the bar stays hidden and no touch listener is ever attached.
 */
package com.draratro.tvsideview.functions.remote.freepad;

import app.remote.RemoteTouchListener;

import app.remote2.ScrollGestureHandler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.remote.RemoteManager;

public class ScrollBarLayout extends LinearLayout {
	
	public final FrameLayout barView;
	
	public final RemoteTouchListener controller;
	
	private boolean scrollSupported;
	
	public ScrollBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(inflater.inflate(R.layout.remote_touch_pad_scrollbar, null), layoutParams);
		
		barView = (FrameLayout) findViewById(R.id.scrollbar);
		
		RemoteManager remoteManager = RemoteManager.getRemoteManager(context);
		controller = new ScrollGestureHandler(remoteManager.getRdisClient());
		
		// Read once at construction; later changes to the device record are not picked up.
		scrollSupported = remoteManager.getDeviceRecord().isScrollSupported();
		if (!scrollSupported) {
			barView.setVisibility(View.INVISIBLE);
			return;
		}
		
		setOnTouchListener(touchListener);
		// Applies the visible state immediately rather than waiting for the window to report it.
		onWindowVisibilityChanged(View.VISIBLE);
	}
	
	public final OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Stays false when there is no controller, so the touch is not consumed.
			boolean result = false;
			
			if (controller != null) {
				result = controller.onTouchEvent(v, event);
			}
			
			if (barView != null) {
				// Passes the raw event to the bar's own views, and setPressed drives its pressed
				// drawable state.
				barView.dispatchTouchEvent(event);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						barView.setPressed(true);
						break;
					case MotionEvent.ACTION_UP:
					// Any way a gesture can end clears the pressed state, so the bar does not stay
					// highlighted.
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						barView.setPressed(false);
						break;
				}
			}
			
			return result;
		}
	};
	
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		switch (visibility) {
			case View.VISIBLE:
				// Without scroll support the bar stays hidden and no listener is attached.
				if (!scrollSupported) {
					break;
				}
				barView.setVisibility(VISIBLE);
				setOnTouchListener(touchListener);
				break;
			case View.INVISIBLE:
				// Removing the listener while the window is hidden stops touches from reaching the
				// scroll controller. Visibility values other than these two leave the state
				// unchanged.
				barView.setVisibility(INVISIBLE);
				setOnTouchListener(null);
				break;
		}
		super.onWindowVisibilityChanged(visibility);
	}
}
