/*
 * ScrollView with the same on/off switch as AntiListView, settable only from code. When it is off,
 * touches are neither intercepted nor consumed and the scrollbar is hidden.
 */
package com.draratro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AntiScrollView extends android.widget.ScrollView {

	private boolean mScrollable = true;

	public AntiScrollView(final Context context) {
		super(context);
	}

	public AntiScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public AntiScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean getScrollable() {
		return mScrollable;
	}

	public AntiScrollView setScrollable(final boolean scrollable) {
		mScrollable = scrollable;

		setVerticalScrollBarEnabled(scrollable);

		return this;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// Evaluates to false when not scrollable, so the view neither intercepts nor consumes the
		// touch.
		return mScrollable ? super.onInterceptTouchEvent(ev) : mScrollable;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return mScrollable ? super.onTouchEvent(event) : mScrollable;
	}

}
